/*
 * Shared mutable values; FpsMeter scales its text offset by scaleFactor.
 */
package ch.belvavio.core.painter

object Scale {
    var scaleFactor = 1f
    var centerX = 0f
    var centerY = 0f
}
