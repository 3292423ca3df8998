@file:JvmName("ConfigKt")

package ch.belvavio.core.config

/**
 * NO_ID is 0, the value Bundle.getInt returns for a missing key.
 */
const val NO_ID: Int = 0
/**
 * Values for Config.type; entries default to TYPE_ITEM.
 */
const val TYPE_HEADER: Int = 1
const val TYPE_ITEM: Int = 2
