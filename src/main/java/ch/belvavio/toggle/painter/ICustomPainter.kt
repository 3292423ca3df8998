/*
 * Base for this face's painters, with no-op hooks for mode, ambient and theme changes plus the
 * same fade counters as FadeAnimation. It raises the frame rate while a fade runs.
 */
package ch.belvavio.toggle.painter

import android.content.Context

import ch.belvavio.core.painter.CorePainter
import ch.belvavio.core.utils.FrameRateManager
import ch.belvavio.toggle.theme.Theme

abstract class ICustomPainter(context: Context) : CorePainter(context) {
    protected var fadeInValue: Int = 0
    protected var fadeOutValue: Int = 0
    protected var textScale: Float = 1.75f

    open fun updateMode(mode: Int) {

    }

    protected fun shouldPlayAnimationBasedOnAlphaValue(): Boolean {
        if (fadeInValue >= 255) {
            fadeInValue = 255
        }
        if (fadeOutValue <= 10) {
            fadeOutValue = 0
        }
        // When the fade ends, the "animation" frame-rate request drops back to 1; initAnimation
        // had raised it to 60.
        return (fadeInValue < 245 || fadeOutValue > 10).apply {
            if (!this) {
                FrameRateManager.setFrameRate("animation", 1)
            }
        }
    }

    protected fun initAnimation() {
        FrameRateManager.setFrameRate("animation", 60)
        fadeInValue = 0
        fadeOutValue = 255
    }

    /**
     * Fade-out runs first; fade-in starts only once fade-out is at or below 10.
     */
    protected fun updateAlpha() {
        if (fadeOutValue <= 10) {
            fadeInValue += 8
        } else {
            fadeOutValue -= 8
        }
    }

    open fun updateAmbient(mode: Int) {

    }

    open fun updateTheme(theme: Theme) {

    }
}
