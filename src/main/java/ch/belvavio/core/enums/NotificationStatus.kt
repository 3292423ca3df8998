/*
 * Stores four display choices as the integers 1 to 4, with a localized label for each. The order
 * in the when does not matter, because it is exhaustive over the enum.
 */
package ch.belvavio.core.enums

import android.content.Context
import ch.belvavio.core.R

enum class NotificationStatus (val value : Int) {
    ShowTop (1),
    ShowBottom (2),
    ShowBoth (3),
    ShowNone (4);

    fun toString(context: Context) : String {
        return when(this) {
            ShowBoth -> context.getString(R.string.setting_notif_show_both)
            ShowNone -> context.getString(R.string.setting_notif_show_none)
            ShowTop -> context.getString(R.string.setting_notif_show_top)
            ShowBottom -> context.getString(R.string.setting_notif_show_bottom)
        }
    }

    companion object{
        /**
         * first throws NoSuchElementException for values outside 1 to 4, for example 0.
         */
        fun fromInt(value: Int): NotificationStatus = values().first { it.value == value }
    }
}
