/*
 * A thread that pushes one DataMap to the Wearable data layer under a given path once it is
 * started. Its run calls sendDataMap, which stamps the caller's map with a time-based ID, copies
 * it into a PutDataMapRequest that is marked urgent when asked, and submits it through the data
 * client. The outcome is only logged, so callers get no result back.
 */
package ch.belvavio.core.dataflow

import android.content.Context
import android.util.Log
import com.google.android.gms.wearable.DataMap
import com.google.android.gms.wearable.PutDataMapRequest
import com.google.android.gms.wearable.Wearable

/**
 * Key that is read back only to enrich the success log.
 */
const val dataSpecifier = "data_specifier"
const val idFlag = "ensure_flag"
class DataSender (private var path : String, private var dataMap : DataMap, private val context: Context, private val isUrgent: Boolean = false) : Thread() {
    val TAG = javaClass.simpleName

    override fun run() {
        sendDataMap(path, dataMap)
    }

    private fun sendDataMap(path: String, dataMap: DataMap) {

        // Tag the map with an ID taken from the current time
        val ensureFlag = System.currentTimeMillis().toString().substring(6)
        // This writes into the caller's own map; for example, a clock of 1700000123456 gives the
        // ID 0123456.
        dataMap.putString(idFlag, ensureFlag)

        Log.d(TAG, "Sending data to $path, with ID $ensureFlag")

        val putDataRequest = PutDataMapRequest.create(path).run {
            if (isUrgent) {
                setUrgent()
            }
            // The explicit this is needed because the bare dataMap resolves to the function
            // parameter, not to the request's map.
            this.dataMap.putAll(dataMap)
            asPutDataRequest()
        }
        Wearable.getDataClient(context)
            .putDataItem(putDataRequest)
            .addOnCompleteListener {
                if (it.isSuccessful) {
                    var log = "DataMap successfully sent to $path"
                    val specifier = dataMap.getString(dataSpecifier)
                    if (specifier != null) {
                        log += " with data specifier $specifier"
                    }
                    // The ID is read back from the caller's map, which still holds the value
                    // written above.
                    log += ", with ID ${dataMap.getString(idFlag)}"
                    Log.d(TAG, log)
                } else {
                    Log.e(TAG, "DataMap sync failed")
                }
            }
            .addOnFailureListener {
                Log.e(TAG, "DataMap sync failed")
            }
    }

    private fun sendMessage(path: String) {
        Wearable.getMessageClient(context).sendMessage(path, "", null) }
}
