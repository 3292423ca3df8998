/*
 * Declares one top-level mutable Boolean flag that starts as false.
 */
package ch.belvavio.toggle.utility

var shouldChangeOnTap = false
