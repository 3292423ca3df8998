/*
 * Holds the fade-in and fade-out alpha counters for layout transitions: initAnimation resets them,
 * updateAlpha steps one of them by 8, and the check clamps them and reports whether fading
 * continues.
 */
package ch.belvavio.toggle.painter

abstract class FadeAnimation {
    protected var fadeInValue: Int = 0
    protected var fadeOutValue: Int = 0

    protected fun shouldPlayAnimationBasedOnAlphaValue(): Boolean {
        if (fadeInValue >= 255) {
            fadeInValue = 255
        }
        if (fadeOutValue <= 10) {
            fadeOutValue = 0
        }
        return fadeInValue < 245 || fadeOutValue > 10
    }

    protected fun initAnimation() {
        fadeInValue = 0
        fadeOutValue = 255
    }

    protected fun updateAlpha() {
        if (fadeOutValue <= 10) {
            fadeInValue += 8
        } else {
            fadeOutValue -= 8
        }
    }
}
