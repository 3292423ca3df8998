/*
 * Holds a mutable latitude and longitude pair, with fixed companion constants used for any value
 * left out.
 */
package ch.belvavio.core.location

data class GeoCoordinates(
    var latitude: Double = DEFAULT_LAT,
    var longitude: Double = DEFAULT_LON
) {
    override fun toString(): String {
        return "Latitude: $latitude, Longitude: $longitude"
    }

    companion object {
        const val DEFAULT_LAT = 37.386
        const val DEFAULT_LON = -122.083
    }
}
