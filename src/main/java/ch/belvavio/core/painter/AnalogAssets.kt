/*
 * Groups the assets for the second, minute and hour hands with the shadow offsets and debug
 * switches for each hand.
 */
package ch.belvavio.core.painter

/**
 * Only createShadow can change after construction; both offsets default to zero and every flag
 * defaults to false.
 */
data class AnalogAssets(
    val secondHand: HandAssets,
    val minuteHand: HandAssets,
    val hourHand: HandAssets,
    val shadowXOffset: Float = 0f,
    val shadowYOffset: Float = 0f,
    var createShadow: Boolean = false,
    val debugAmbient: Boolean = false,
    val debugMinuteHand: Boolean = false,
    val debugHourHand: Boolean = false,
    val debugSecondHand: Boolean = false,

    )
