/*
 * Rounds a Float to an Int by adding 0.5, then truncating toward zero.
 */
package ch.belvavio.core.extensions

fun Float.toRoundedInt(): Int {
    return (this + 0.5).toInt()
}
