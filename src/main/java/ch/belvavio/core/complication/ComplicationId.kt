/*
 * Maps each complication slot position to a fixed integer id and looks a slot up from its integer.
 */
package ch.belvavio.core.complication

/**
 * Representation of each complication id.
 */
enum class ComplicationId(val value: Int) {
    NONE(0),
    LEFT(1),
    RIGHT(2),
    TOP(3),
    BOTTOM(4),
    CENTER(5),
    TOP_LEFT(6),
    TOP_RIGHT(7),
    BOTTOM_LEFT(8),
    BOTTOM_RIGHT(9);

    companion object {
        /**
         * Cached once, because values() builds a new array on every call.
         */
        private val VALUES = values()

        /**
         * Linear scan that returns null when no entry matches, e.g. fromInt(5) gives CENTER and
         * fromInt(10) gives null.
         */
        fun fromInt(value: Int) = VALUES.firstOrNull{ it.value == value}
    }
}
