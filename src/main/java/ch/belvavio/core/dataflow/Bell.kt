package ch.belvavio.core.dataflow

import android.util.Log

/**
 * Rings every listener. A listener given a non-empty tag replaces the previous one with the same
 * tag; untagged listeners are all kept.
 */
class Bell(private val tag: String) {

    private val listeners = mutableListOf<Pair<String, () -> Unit>>()

    fun listen(function: () -> Unit, tag: String = "") {
        synchronized(listeners) {
            val index = if (tag.isEmpty()) -1 else listeners.indexOfFirst { it.first == tag }
            if (index >= 0) {
                listeners[index] = tag to function
            } else {
                listeners.add(tag to function)
            }
        }
    }

    fun ring() {
        // A copy is rung, so a listener may subscribe while the bell rings.
        val functions = synchronized(listeners) { listeners.map { it.second } }
        Log.d(tag, "Ringing ${functions.size} listener(s)")
        functions.forEach { it() }
    }
}
