/*
 * Shows a long toast unless the same resource id or text was shown within DURATION, measured on
 * TimeManager.currentTime.
 */
package ch.belvavio.core.utils

import android.content.Context
import android.widget.Toast

object RepeatSafeToast {

    private const val DURATION = 3500

    private val lastShown = hashMapOf<Any, Long>()

    private fun isRecent(obj:Any) : Boolean {
        val lastShownAt = lastShown[obj] ?: return false
        // For example, if shown at 1000, a repeat at 4500 is skipped and one at 4501 is shown.
        return (lastShownAt + DURATION >= TimeManager.currentTime)
    }

    @Synchronized
    fun show(context: Context, resId: Int) {
        if (isRecent(resId)) return
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show()
        lastShown[resId] = TimeManager.currentTime
    }

    @Synchronized
    fun show(context: Context, msg: String) {
        if (isRecent(msg)) return
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
        lastShown[msg] = TimeManager.currentTime
    }

}
