/*
 * Gives each complication type a fixed integer code, with None as -1.
 */
package ch.belvavio.core.complication.custom

enum class ComplicationProviderId(val value: Int) {
    None(-1),
    WearBattery(1),
    PhoneBattery(2),
    Steps(3),
    Distance(4),
    Calories(5),
    Timezone(6),
    Date(7),
    Alarm(8),
    Notification(9),
    NextEvent(10),
    SunriseSunset(11),
    MoonPhase(12),
    Altitude(13),
    Pressure(14),
    Humidity(15),
    WindSpeed(16),
    WindGust(17),
    Precipitation(18),
    UvIndex(19),
    WaterCount(20),
    CoffeeCount(21);

    companion object {
        /**
         * Cached once because values() allocates a fresh array on every call.
         */
        private val VALUES = values()

        /**
         * Linear scan that returns null for any unmatched code, such as 0 or 22.
         */
        fun fromInt(value: Int) = VALUES.find { it.value == value }
    }
}
