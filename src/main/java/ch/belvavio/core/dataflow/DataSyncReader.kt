/*
 * A singleton whose one function takes a path and a buffer of data events, and returns nothing.
 */
package ch.belvavio.core.dataflow

import com.google.android.gms.wearable.DataEventBuffer

object DataSyncReader {
    private val TAG = javaClass.simpleName

    fun isDataOnPath(path: String, buffer: DataEventBuffer) {



    }
}
