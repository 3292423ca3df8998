/*
 * Maps the two data sources to stored integers and localized labels. fromInt reverses the value,
 * and it throws NoSuchElementException for anything other than 1 or 2.
 */
package ch.belvavio.core.enums

import android.content.Context
import ch.belvavio.core.R

enum class DataSource (val value : Int) {
    Wear (1),
    Phone (2);

    fun toString(context: Context): String {
        return when(this) {
            Wear -> context.getString(R.string.fit_data_source_wear)
            Phone -> context.getString(R.string.fit_data_source_phone)
        }
    }

    companion object{
        fun fromInt(value: Int): DataSource = values().first { it.value == value }
    }
}
