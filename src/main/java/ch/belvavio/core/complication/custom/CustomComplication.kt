/*
 * Pairs a provider id with its replaceable display data.
 */
package ch.belvavio.core.complication.custom

data class CustomComplication(
    val id: ComplicationProviderId,
    var complicationData: CustomComplicationData
)
