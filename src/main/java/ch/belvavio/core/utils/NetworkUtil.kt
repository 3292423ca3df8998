/*
 * Reports, from the active network's capabilities, whether it uses Wi-Fi or cellular transport;
 * other transports and no active network count as unavailable or None.
 */
package ch.belvavio.core.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

object NetworkUtil {
    enum class NetworkType {
        Wifi, Cellular, None
    }

    fun isNetworkAvailable(context: Context): Boolean {

        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        connectivityManager?.let {
            val capabilities =
                it.getNetworkCapabilities(it.activeNetwork)
            capabilities?.let {
                // True only for Wi-Fi or cellular; an active network on another transport alone,
                // such as Ethernet, returns false.
                return (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                        || (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))
                        )
            }
        }
        return false
    }

    fun getConnectionType(context: Context): NetworkType {
        // Stays None when the service, the active network or its capabilities are missing.
        var result = NetworkType.None
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        connectivityManager?.let {
            val capabilities =
                it.getNetworkCapabilities(it.activeNetwork)
            capabilities?.let {
                // Wi-Fi is checked first, so a network with both transports reports Wifi.
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    result = NetworkType.Wifi
                } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    result = NetworkType.Cellular
                }
            }
        }
        return result
    }
}
