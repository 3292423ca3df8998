/*
 * Stores the battery level from each received broadcast in one shared object, then rings a Bell so
 * subscribed callbacks can read it through getValue.
 */
package ch.belvavio.core.provider

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.BatteryManager
import ch.belvavio.core.dataflow.Bell

object BatteryDataProvider : BroadcastReceiver() {
    private val TAG = BatteryDataProvider::class.java.simpleName
    private var batteryLevel = 0
    private val bell = Bell(TAG)
    override fun onReceive(context: Context?, intent: Intent?) {
        // A missing level extra yields -1, while a null intent yields 0.
        batteryLevel = intent?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) ?: 0
        bell.ring()
    }

    fun getValue():Int{
        return batteryLevel
    }

    fun subscribe(function: () -> Unit) {
        bell.listen(function)
    }

}
