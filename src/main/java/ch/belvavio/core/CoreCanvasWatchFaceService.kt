/*
 * Declares a file-private time-update message code with value zero.
 */
package ch.belvavio.core

private const val MSG_UPDATE_TIME = 0
