package ch.belvavio.core.enums

/**
 * Enum to store the movement of the second hand of the watch
 */
enum class SecondMovement (val value : Int) {
    /**
     * Numbering starts at 0 here, unlike the other enums in this package.
     */
    OnePerSecond(0),
    FivePerSecond(1),
    Fluid(2);

    companion object{
        fun fromInt(value: Int): SecondMovement = values().first { it.value == value }
    }
}
