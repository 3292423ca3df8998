/*
 * Paints the active-mode background: it clears the canvas, fills a centre circle and draws two
 * divider segments whose direction follows the layout mode. The theme id and the mode are read
 * from preferences once, at construction. After that, updateTheme and updateMode change them.
 * updateMode turns on shouldPlayAnimation and restarts the inherited animation, so later
 * drawActive calls use drawLineWithAnimation, which cross-fades the old and new dividers. When the
 * inherited alpha check ends the animation, the plain drawLine path takes over.
 */
package ch.belvavio.toggle.painter

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff

import ch.belvavio.core.painter.Scale.centerX
import ch.belvavio.core.painter.Scale.centerY
import ch.belvavio.core.painter.Scale.scaleFactor
import ch.belvavio.toggle.AnnotationConstant.WatchMode
import ch.belvavio.toggle.R
import ch.belvavio.toggle.config.PreferencesManagerCustom
import ch.belvavio.toggle.theme.Theme
import ch.belvavio.toggle.theme.ThemeConstant

import java.util.Locale

class BackgroundPainter(
    context: Context
) : ICustomPainter(context) {

    /**
     * The theme id is stored as text, with "901" as the default. The toInt on the next line throws
     * NumberFormatException if the stored text is not a number.
     */
    private val selectedThemeId = PreferencesManagerCustom.getValue(context,context.getString(R.string.key_theme_id), "901")
    private var selectedMode: Int
    private var currentTheme = ThemeConstant.getTheme(selectedThemeId.toInt())
    /**
     * The colour is resolved once, from the theme in use at construction.
     */
    private val bgColor = context.getColor(currentTheme.bgColor)
    private var circlePaint: Paint
    private var dividerPaint: Paint
    private var shouldPlayAnimation: Boolean = false

    init {
        val mode = PreferencesManagerCustom.getValue(context,context.getString(R.string.key_time_showing_mode),"vertical").lowercase(Locale.getDefault())
        // Same mapping as PreferencesManagerCustom.getCurrentMode: only "vertical" gives VERTICAL.
        selectedMode = if(mode == "vertical") WatchMode.VERTICAL else WatchMode.HORIZONTAL
        circlePaint = Paint().apply{
            isAntiAlias = true
            isDither = true
            color = context.getColor(currentTheme.centerCircleColor)
            style = Paint.Style.FILL
        }
        dividerPaint = Paint().apply{
            isAntiAlias = true
            isDither = true
            color = context.getColor(currentTheme.secondaryColor)
            style = Paint.Style.STROKE
            // textScale is inherited from ICustomPainter. It keeps the stroke width in proportion
            // to the other painted text.
            strokeWidth = 1.5F * textScale
        }
    }

    /**
     * In VERTICAL mode the horizontal segments get fadeInValue and the vertical ones get
     * fadeOutValue, so the horizontal dividers appear while the vertical ones vanish. HORIZONTAL
     * mode reverses this. Each frame first advances the fade with updateAlpha.
     */
    private fun drawLineWithAnimation(canvas: Canvas, length: Float) {
        updateAlpha()
        when(selectedMode){
            WatchMode.VERTICAL -> {
                dividerPaint.alpha = fadeInValue
                canvas.drawLine((15 * scaleFactor), centerY, (110 * scaleFactor), centerY, dividerPaint)
                canvas.drawLine(centerX + length + (10 * scaleFactor), centerY,centerX * 2  - (15 * scaleFactor), centerY, dividerPaint)
                dividerPaint.alpha = fadeOutValue
                canvas.drawLine(centerX, (15 * scaleFactor), centerX, (110 * scaleFactor),dividerPaint)
                canvas.drawLine(centerX, centerY + length + (10 * scaleFactor), centerX, centerX * 2 - (15 * scaleFactor), dividerPaint)
            }
            WatchMode.HORIZONTAL ->{
                dividerPaint.alpha =  fadeInValue
                canvas.drawLine(centerX, (15 * scaleFactor), centerX, (110 * scaleFactor), dividerPaint)
                canvas.drawLine(centerX, centerY + length + (10 * scaleFactor),centerX, centerX * 2  - (15 * scaleFactor), dividerPaint)
                dividerPaint.alpha =  fadeOutValue
                canvas.drawLine((15 * scaleFactor), centerY, (110 * scaleFactor), centerY, dividerPaint)
                canvas.drawLine(centerX + length + (10 * scaleFactor), centerY,centerX * 2  - (15 * scaleFactor), centerY, dividerPaint)

            }
        }
        // When the fade finishes, alpha is reset to 255, so drawLine then paints the final
        // dividers fully opaque.
        shouldPlayAnimation = shouldPlayAnimationBasedOnAlphaValue()
        if(!shouldPlayAnimation)  dividerPaint.alpha = 255
    }

    /**
     * HORIZONTAL mode draws the vertical pair and VERTICAL mode draws the horizontal pair. These
     * are the same segments the animation fades in.
     */
    private fun drawLine(canvas: Canvas, length: Float) {
        when(selectedMode) {
            WatchMode.HORIZONTAL -> {
                canvas.drawLine(centerX, (15 * scaleFactor), centerX, (110 * scaleFactor), dividerPaint)
                canvas.drawLine(centerX, centerY + length + (10 * scaleFactor), centerX, centerX * 2  - (15 * scaleFactor), dividerPaint)
            }
            WatchMode.VERTICAL -> {
                canvas.drawLine((15 * scaleFactor), centerY, (110 * scaleFactor), centerY, dividerPaint)
                canvas.drawLine(centerX + length + (10 * scaleFactor), centerY,centerX * 2  - (15 * scaleFactor), centerY, dividerPaint)
            }
        }
    }

    /**
     * Nothing is painted in ambient mode.
     */
    override fun drawAmbient(canvas: Canvas) {
    }

    override fun updateMode(mode: Int) {
        selectedMode = mode
        // Setting the flag and restarting the fade values together makes the next drawActive
        // animate from the start.
        shouldPlayAnimation = true
        initAnimation()
    }

    override fun drawActive(canvas: Canvas) {
        // length equals the circle's radius. The segment's outer start is 15 units from the edge.
        // Its inner end is 110 units, which stops 10 units short of the circle edge at 120 units.
        // The far segment starts at centre + length + 10, which is also 10 units past the circle.
        // For example, with centerX 200 and scaleFactor 1 it runs from 290 to 385.
        val length = centerX - (120 * scaleFactor)
        // PorterDuff CLEAR sets every pixel to transparent before the circle and the lines are
        // drawn.
        canvas.drawColor(bgColor, PorterDuff.Mode.CLEAR)
        canvas.drawCircle(centerX, centerY, centerX -  (120 * scaleFactor), circlePaint)
        if(shouldPlayAnimation) {
            drawLineWithAnimation(canvas,length)
        } else {
            drawLine(canvas,length)
        }
    }

    override fun updateTheme(theme: Theme) {
        currentTheme = theme
        circlePaint.color = context.getColor(currentTheme.centerCircleColor)
        dividerPaint.color = context.getColor(currentTheme.secondaryColor)
        // Alpha is set after the colours because setColor also replaces the alpha. 153 of 255 is
        // 60% opacity.
        dividerPaint.alpha = 153
    }

}
