/*
 * Draws a watch face's time as text on a Canvas: hour and seconds as two-digit pairs in boxes
 * placed left/right or above/below the centre, and minutes in the middle. An AM/PM label goes
 * under the minutes when the 12-hour format is set. Each frame, drawActive or drawAmbient first
 * formats the current time with getTime, splits it on colons and measures the minutes into the
 * shared minuteRect, which the later drawing steps use for vertical placement. Calling updateMode
 * starts a fade between the two layouts: drawFadeAnimation runs on later active frames until the
 * base class's alpha values report the fade is done.
 */
package ch.belvavio.toggle.painter

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import ch.belvavio.core.enums.TimeFormat
import ch.belvavio.core.painter.Scale
import ch.belvavio.core.utils.CorePreferenceHelper
import ch.belvavio.toggle.AnnotationConstant.WatchMode
import ch.belvavio.toggle.R
import ch.belvavio.toggle.config.PreferencesManagerCustom
import ch.belvavio.toggle.theme.Theme
import ch.belvavio.toggle.theme.ThemeConstant
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Colour, typeface and layout state is read from preferences once at construction; the update*
 * overrides change it later.
 */
class TimePainter(context: Context) : ICustomPainter(context) {
    private val TAG = javaClass.simpleName
    private val sansRegular = Typeface.createFromAsset(context.assets, "object_sans_regular.otf")

    /**
     * All four digit boxes sit outside a circle of this radius around the centre, offset further
     * by the margins below.
     */
    private val radius = Scale.centerX - 120 * Scale.scaleFactor
    private var verticalMarginFromCenter = 15f * Scale.scaleFactor
    private var horizontalMarginFromCenter = 10f * Scale.scaleFactor
    private var timeElementRectWidth = 98f * Scale.scaleFactor
    private var timeElementRectHeight = 70f * Scale.scaleFactor

    /**
     * Replaced by updateTimeFormat; getTime and drawAmPm read it on every frame.
     */
    private var timeFormat: TimeFormat = CorePreferenceHelper.getTimeFormat(context)

    /**
     * Falls back to "901" when unset; toInt throws if the stored id is not numeric.
     */
    private val selectedThemeId: String = PreferencesManagerCustom.getValue(context, context.getString(R.string.key_theme_id), "901")
    private var currentTheme: Theme = ThemeConstant.getTheme(selectedThemeId.toInt())
    private var shouldPlayAnimation = false
    /**
     * The stored text is lowercased, so any casing of "vertical" gives VERTICAL and every other
     * value gives HORIZONTAL.
     */
    private var selectedMode: Int = PreferencesManagerCustom.getValue(context, context.getString(R.string.key_time_showing_mode), "vertical").lowercase(Locale.getDefault()).let {
        when(it) {
            "vertical" -> WatchMode.VERTICAL
            else -> WatchMode.HORIZONTAL
        }
    }

    /**
     * Shared by hour and seconds; updateMode raises both paints to 38 times textScale.
     */
    private val hourSecondTextSize: Float = 37f * textScale
    // Paint
    private val hourPaint = Paint().apply {
        color = context.getColor(currentTheme.primaryColor)
        typeface = sansRegular
        isAntiAlias = true
        style = Paint.Style.FILL
        textSize = hourSecondTextSize
    }
    private val secondPaint = Paint().apply {
        color = context.getColor(R.color.theme_second_color)
        typeface = sansRegular
        isAntiAlias = true
        style = Paint.Style.FILL
        textSize = hourSecondTextSize
    }
    private val paint = Paint().apply {
        color = Color.RED
        typeface = sansRegular
        isAntiAlias = true
        style = Paint.Style.STROKE
        strokeWidth = 1f
    }
    private val minutePaint = Paint().apply {
        color = context.getColor(currentTheme.secondaryColor)
        typeface = sansRegular
        isAntiAlias = true
        textSize = 70f * textScale
        textAlign = Paint.Align.CENTER
    }
    private val amPmPaint = Paint().apply {
        color = context.getColor(R.color.theme_second_color)
        typeface = sansRegular
        isAntiAlias = true
        textSize = 10f * textScale
        textAlign = Paint.Align.CENTER
    }

    // Paint Ambient
    private val ambientPaint = Paint().apply {
        color = context.getColor(currentTheme.primaryColor)
        typeface = sansRegular
        isAntiAlias = true
        style = Paint.Style.STROKE
        strokeWidth = 1f * Scale.scaleFactor
        textSize = 52f * textScale
    }

    // left, top, right, bottom
    private val leftRectF = RectF(Scale.centerX - (horizontalMarginFromCenter + radius + timeElementRectWidth),
            Scale.centerY - timeElementRectHeight / 2,
            Scale.centerX - (horizontalMarginFromCenter + radius),
            Scale.centerY + timeElementRectHeight / 2)
    /**
     * Worked example with scaleFactor 1 and centerX 200: radius is 80, so leftRectF spans x 12 to
     * 110 and rightRectF spans x 290 to 388, each 70 tall around centerY.
     */
    private val rightRectF = RectF(Scale.centerX + radius + horizontalMarginFromCenter, Scale.centerY - timeElementRectHeight / 2,
        Scale.centerX + radius + horizontalMarginFromCenter + timeElementRectWidth,
            Scale.centerY + timeElementRectHeight / 2)
    // left, top, right, bottom
    private val topRectF =  RectF(Scale.centerX - timeElementRectWidth / 2, Scale.centerY - (verticalMarginFromCenter + radius + timeElementRectHeight),
            Scale.centerX +timeElementRectWidth / 2, Scale.centerY - (verticalMarginFromCenter + radius))
    /**
     * topRectF and bottomRectF mirror the side boxes vertically, with the 15-unit vertical margin
     * instead of the 10-unit horizontal one.
     */
    private val bottomRectF = RectF(Scale.centerX - timeElementRectWidth / 2, Scale.centerY + radius + verticalMarginFromCenter,
            Scale.centerX +timeElementRectWidth / 2, Scale.centerY + radius + verticalMarginFromCenter + timeElementRectHeight)
    /**
     * middleRectF is a square of twice this half-width around the centre, used only for tap tests
     * around the minutes.
     */
    private val middleRectHalfWidth = 100 * Scale.scaleFactor
    private val middleRectF = RectF(Scale.centerX -middleRectHalfWidth, Scale.centerY -middleRectHalfWidth, Scale.centerX +middleRectHalfWidth, Scale.centerY +middleRectHalfWidth)

    /**
     * Reused every frame so that drawAmPm and drawMinute can position text from the last measured
     * minute glyph height without allocating.
     */
    private val minuteRect = Rect()

    /**
     * Index 2 needs the seconds field, which getTime appends only when the ambient flag is false.
     */
    override fun drawActive(canvas: Canvas) {
        val timeElements = getTime(calendar, isAmbient).split(":")
        val minutes = timeElements[1]
        minutePaint.getTextBounds(minutes, 0, minutes.length, minuteRect)

        when (shouldPlayAnimation) {
            true -> {
                drawFadeAnimation(canvas, timeElements)
            }
            else -> {
                drawNormal(canvas, timeElements)
            }
        }
    }

    /**
     * Draws hour and minute as one string separated by two spaces, with no seconds, using the
     * stroked ambient paint.
     */
    override fun drawAmbient(canvas: Canvas) {
        val timeElements = getTime(calendar, isAmbient).split(":")

        val minutes = timeElements[1]
        minutePaint.getTextBounds(minutes, 0, minutes.length, minuteRect)

        // draw - hour  minute
        val text = "${timeElements[0]}  ${timeElements[1]}"
        val textRect = Rect()
        ambientPaint.getTextBounds(text, 0, text.length, textRect)
        // ambientPaint uses the default left alignment, so half the measured width (integer
        // division) is subtracted to centre the text horizontally.
        canvas.drawText(text, Scale.centerX - textRect.width() / 2, Scale.centerY + textRect.height() / 2, ambientPaint)

        // Draw AM/PM
        drawAmPm(canvas)
    }

    /**
     * Draws at full opacity in the boxes of the current mode only, then the minutes and AM/PM
     * label.
     */
    private fun drawNormal(canvas: Canvas, timeElements: List<String>) {
        when (selectedMode) {
            WatchMode.HORIZONTAL -> {
                // hour
                drawDigitInsideRect(leftRectF, canvas, timeElements[0])
                // seconds
                drawDigitInsideRect(rightRectF, canvas, timeElements[2], true)
            }
            WatchMode.VERTICAL -> {
                // hour
                drawDigitInsideRect(topRectF, canvas, timeElements[0])
                // seconds
                drawDigitInsideRect(bottomRectF, canvas, timeElements[2], true)
            }
        }
        // minutes
        drawMinute(canvas, timeElements[1])
        // Draw AM/PM
        drawAmPm(canvas)

    }

    /**
     * The label's baseline sits below the minutes' baseline: with a minute glyph height of 50,
     * minutes sit at centerY + 25 and AM/PM at centerY + about 45.5.
     */
    private fun drawAmPm(canvas: Canvas) {
        if (timeFormat == TimeFormat.Format12) {
            // The AM/PM value comes from a new Calendar instance, not from the calendar that
            // getTime filled.
            val amPmText = (if (Calendar.getInstance().get(Calendar.AM_PM) == Calendar.AM) "am" else "pm").uppercase()
            canvas.drawText(amPmText, Scale.centerX, Scale.centerY + minuteRect.height() / 1.1f, amPmPaint)
        }
    }

    /**
     * minutePaint centres on x, and the baseline is half the measured glyph height below centre,
     * so the digits appear vertically centred.
     */
    private fun drawMinute(canvas: Canvas, minutes: String) {
        canvas.drawText(minutes, Scale.centerX, Scale.centerY + minuteRect.height() / 2, minutePaint)
    }

    /**
     * Draw a two-digit hour or seconds value inside the timeElementRect
     */
    private fun drawDigitInsideRect(timeElementRect: RectF, canvas: Canvas, time: String, second: Boolean = false) {
        // separate in half [left & right]
        val leftRectF = RectF(timeElementRect.left, timeElementRect.top, timeElementRect.right - timeElementRect.width()/2 - 1.0f * Scale.scaleFactor, timeElementRect.bottom)
        // Each digit gets half the box with a gap of 1 scaled unit on each side of the midline;
        // for a 98-wide box the left half ends at 48 and the right half starts at 50.
        val rightRectF = RectF(timeElementRect.left + timeElementRect.width()/2 + 1.0f * Scale.scaleFactor, timeElementRect.top, timeElementRect.right, timeElementRect.bottom)

        // Special left and right adjustment for 0 & 1
        if (time[0] == '0') {
            // A leading '0' moves the first digit 8 scaled units left. A leading '1' moves both
            // digits 5 units towards each other, narrowing the gap around the narrow glyph.
            leftRectF.left -= 8 * Scale.scaleFactor
        } else if (time[0] == '1') {
            leftRectF.left += 5f * Scale.scaleFactor
            rightRectF.left -= 5f * Scale.scaleFactor
        }

        canvas.drawText(time[0].toString(), leftRectF.left, leftRectF.bottom, if (second) secondPaint else hourPaint)
        canvas.drawText(time[1].toString(), rightRectF.left, rightRectF.bottom, if (second) secondPaint else hourPaint)
    }

    /**
     * Draws the digits twice per frame: fading in at the new mode's boxes and fading out at the
     * other mode's boxes, both with the same shared paints.
     */
    private fun drawFadeAnimation(canvas: Canvas, timeElements: List<String>) {
        updateAlpha()

        // The alpha set just before each pair of draws applies only to that pair, because the
        // paints are changed again before the next pair.
        when (selectedMode) {
            WatchMode.HORIZONTAL -> {
                // ---------------------------------- Horizontal -------------------------------
                // Fade in
                hourPaint.alpha = fadeInValue
                secondPaint.alpha = fadeInValue
                drawDigitInsideRectWithAlpha(leftRectF, canvas, hourPaint, timeElements[0],)
                drawDigitInsideRectWithAlpha(rightRectF, canvas, secondPaint, timeElements[2])
                // Fade out

                hourPaint.alpha = fadeOutValue
                secondPaint.alpha = fadeOutValue
                drawDigitInsideRectWithAlpha(topRectF, canvas, hourPaint, timeElements[0])
                drawDigitInsideRectWithAlpha(bottomRectF, canvas, secondPaint, timeElements[2])

                // ---------------------------------- Horizontal end------------------------------

            }
            WatchMode.VERTICAL -> {
                // --------------------------------- Vertical --------------------------
                // Fade in
                hourPaint.alpha = fadeInValue
                secondPaint.alpha = fadeInValue
                drawDigitInsideRectWithAlpha(topRectF, canvas, hourPaint, timeElements[0],)
                drawDigitInsideRectWithAlpha(bottomRectF, canvas, secondPaint, timeElements[2])

                // Fade out

                hourPaint.alpha = fadeOutValue
                secondPaint.alpha = fadeOutValue
                drawDigitInsideRectWithAlpha(leftRectF, canvas, hourPaint, timeElements[0])
                drawDigitInsideRectWithAlpha(rightRectF, canvas, secondPaint, timeElements[2])
            }
        }

        // Minute
        drawMinute(canvas, timeElements[1])

        drawAmPm(canvas)

        // Stop the animation and restore full opacity once the fade has finished
        shouldPlayAnimation = shouldPlayAnimationBasedOnAlphaValue()
        // The paints are shared with drawNormal, so without this reset later normal frames would
        // keep the last fade alpha.
        if (!shouldPlayAnimation) {
            hourPaint.alpha = 255
            secondPaint.alpha = 255
        }
    }

    /**
     * Same half-box split and '0'/'1' offsets as drawDigitInsideRect, but the caller supplies the
     * paint so its alpha can vary.
     */
    private fun drawDigitInsideRectWithAlpha(timeElementRect: RectF, canvas: Canvas, paint: Paint, time: String) {
        // separate in half [left & right]
        val leftRectF = RectF(timeElementRect.left, timeElementRect.top, timeElementRect.right - timeElementRect.width()/2 - 1.0f * Scale.scaleFactor, timeElementRect.bottom)
        val rightRectF = RectF(timeElementRect.left + timeElementRect.width()/2 + 1.0f * Scale.scaleFactor, timeElementRect.top, timeElementRect.right, timeElementRect.bottom)

        // Special left and right adjustment for 0 & 1, as in drawDigitInsideRect
        if (time[0] == '0') {
            leftRectF.left -= 8 * Scale.scaleFactor
        } else if (time[0] == '1') {
            leftRectF.left += 5 * Scale.scaleFactor
            rightRectF.left -= 5 * Scale.scaleFactor
        }

        canvas.drawText(time[0].toString(), leftRectF.left, leftRectF.bottom, paint)
        canvas.drawText(time[1].toString(), rightRectF.left, rightRectF.bottom, paint)
    }

    /**
     * Sets the calendar to the current time, so the passed calendar is changed in place. Format12
     * or any other non-24 value gives "hh:mm", so 13:05:09 is formatted as "01:05:09".
     */
    private fun getTime(calendar: Calendar, ambient: Boolean): String {
        calendar.timeInMillis = System.currentTimeMillis()
        var pattern = when (timeFormat) {
            TimeFormat.Format24 -> "HH:mm"
            else -> "hh:mm"
        }

        // Seconds are added only for active drawing. Ambient output has two fields, "HH:mm" or
        // "hh:mm".
        if (!ambient) {
            pattern += ":ss"
        }

        // Locale.ENGLISH keeps the digits ASCII whatever the device locale is, which the
        // per-character digit drawing depends on.
        val dateFormat = SimpleDateFormat(pattern, Locale.ENGLISH)
        return dateFormat.format(calendar.time)
    }

    override fun updateTimeFormat() {
        super.updateTimeFormat()
        timeFormat = CorePreferenceHelper.getTimeFormat(context)
    }

    /**
     * secondPaint and amPmPaint keep their fixed colour resource and do not follow the theme.
     */
    override fun updateTheme(theme: Theme) {
        currentTheme = theme
        minutePaint.color = context.getColor(currentTheme.secondaryColor)
        hourPaint.color = context.getColor(currentTheme.primaryColor)
        ambientPaint.color = context.getColor(currentTheme.primaryColor)
    }

    /**
     * Does not check whether the mode actually changed, so each call restarts the fade.
     */
    override fun updateMode(mode: Int) {
        this.selectedMode = mode
        val hourSecondTextSize = 38f * textScale
        hourPaint.textSize = hourSecondTextSize
        secondPaint.textSize = hourSecondTextSize

        // drawActive reads this flag on the next frame, and initAnimation prepares the alpha
        // values that updateAlpha moves on.
        shouldPlayAnimation = true
        this.initAnimation()
    }

    /**
     * Hit-tests only the boxes of the current mode plus the central square; any other mode value
     * returns false.
     */
    fun isTapOnTime(x: Float, y: Float): Boolean = when (selectedMode) {
        WatchMode.HORIZONTAL -> (leftRectF.contains(x, y) || rightRectF.contains(x, y) || middleRectF.contains(x, y))
        WatchMode.VERTICAL -> topRectF.contains(x, y)  || bottomRectF.contains(x, y) || middleRectF.contains(x, y)
        else -> false
    }

    override fun updateAmbient(mode: Int) {
    }
}
