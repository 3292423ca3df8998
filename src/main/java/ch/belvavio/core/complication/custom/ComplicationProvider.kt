/*
 * Abstract base for a source that publishes CustomComplication values through an RxJava
 * Observable; its receiver, tick, tap and destroy hooks do nothing unless overridden.
 */
package ch.belvavio.core.complication.custom

import io.reactivex.Observable

abstract class ComplicationProvider {

    var title = ""
    var subtitle = ""
    var iconId = 0

    open fun registerReceiver() { }
    open fun unregisterReceiver() { }

    abstract fun init()
    abstract fun getData(): Observable<CustomComplication>
    abstract fun getComplicationID(): ComplicationProviderId
    abstract fun updateData()

    open fun onTimeTick() {}
    open fun onTap() {}
    open fun onDestroy() { }
}
