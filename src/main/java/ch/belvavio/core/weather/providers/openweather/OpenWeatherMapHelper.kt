/*
 * Builds the One Call URL from coordinates, units and key, then fetches it on a new thread with
 * HttpURLConnection. The answer is parsed into OneCallRaw with Gson. Each call ends with exactly
 * one post to the main looper, either onSuccess or onFailure. Calls do not share a thread and
 * cannot be cancelled.
 */
package ch.belvavio.core.weather.providers.openweather

import android.os.Handler
import android.os.Looper

import ch.belvavio.core.location.GeoCoordinates
import ch.belvavio.core.weather.model.Units
import ch.belvavio.core.weather.providers.openweather.callbacks.OWMRawDataListener
import ch.belvavio.core.weather.providers.openweather.rawData.OneCallRaw

import com.google.gson.Gson

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * Fetches the One Call data off the main thread and answers the listener on the main thread.
 */
class OpenWeatherMapHelper(private val apiKey: String) {

    /**
     * Read when the URL is built, so setUnits only affects calls made after it.
     */
    private var units: String = Units.METRIC

    private val mainHandler = Handler(Looper.getMainLooper())

    fun setUnits(units: String) {
        this.units = units
    }

    fun getOneCallByGeoCoordinates(coordinates: GeoCoordinates, listener: OWMRawDataListener) {
        // baseUrl is read at each call. Latitude and longitude are inserted as their plain string
        // form, while units and key are URL-encoded.
        val url = "${baseUrl}data/2.5/onecall" +
                "?lat=${coordinates.latitude}" +
                "&lon=${coordinates.longitude}" +
                "&units=${URLEncoder.encode(units, "UTF-8")}" +
                "&appid=${URLEncoder.encode(apiKey, "UTF-8")}"

        Thread {
            try {
                // Gson returns null for an empty body, which is turned into an IOException here.
                val rawData = Gson().fromJson(get(url), OneCallRaw::class.java)
                        ?: throw IOException("Empty One Call answer")
                mainHandler.post { listener.onSuccess(rawData) }
            } catch (throwable: Throwable) {
                mainHandler.post { listener.onFailure(throwable) }
            }
        }.start()
    }

    private fun get(url: String): String {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = TIMEOUT_MILLISECONDS
            connection.readTimeout = TIMEOUT_MILLISECONDS
            // Reading responseCode opens the connection and sends the request.
            val code = connection.responseCode
            if (code != HttpURLConnection.HTTP_OK) {
                // For example, a 401 answer fails with the message "HTTP 401" followed by the
                // server's reason phrase.
                throw IOException("HTTP $code ${connection.responseMessage}")
            }
            return connection.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
        } finally {
            // Runs after both a read and a thrown error, so the connection is released either way.
            connection.disconnect()
        }
    }

    companion object {
        /**
         * Applied separately to connecting and to each read.
         */
        private const val TIMEOUT_MILLISECONDS = 15_000

        /**
         * Root of the API, ending with "/". A run or test points it at another server.
         */
        @Volatile
        var baseUrl = "https://api.openweathermap.org/"
    }
}
