/*
 * Each constant's value equals the number in its name, and fromInt throws for any other integer,
 * such as 25.
 */
package ch.belvavio.core.enums

enum class ScreenTime (val value : Int) {
    Time5(5),
    Time10(10),
    Time15(15),
    Time20(20),
    Time30(30),
    Time60(60);

    companion object{
        fun fromInt(value: Int): ScreenTime = values().first { it.value == value }
    }
}
