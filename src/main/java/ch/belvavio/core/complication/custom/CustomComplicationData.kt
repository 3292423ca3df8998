/*
 * Holds the title and text shown for one complication.
 */
package ch.belvavio.core.complication.custom

data class CustomComplicationData(val title: String, val text: String) {

    /**
     * Declared in the body, so equals, hashCode and copy ignore it.
     */
    var hasUnit = false
}
