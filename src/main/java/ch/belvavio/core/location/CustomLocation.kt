/*
 * Holds a place's id and its full, primary and secondary address text.
 */
package ch.belvavio.core.location

data class CustomLocation(var placeId:String = "" , var address:String? = null, var primaryAddress:String = "", var secondaryAddress:String = "")
