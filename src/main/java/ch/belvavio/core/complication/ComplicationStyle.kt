/*
 * Optional colors, visibility and alpha for one complication; setStyle applies each non-null field
 * and skips null ones.
 */
package ch.belvavio.core.complication

/**
 * Every field has a default, so a style can be built empty.
 */
data class ComplicationStyle(
    var isVisible: Boolean = true,
    var activeIcon: Int? = null,
    var ambientIcon: Int? = null,
    var activeText: Int? = null,
    var ambientText: Int? = null,
    var activeTitle: Int? = null,
    var ambientTitle: Int? = null,
    var activeBackground: Int? = null,
    var ambientBackground: Int? = null,
    var alpha: Int? = null
)
