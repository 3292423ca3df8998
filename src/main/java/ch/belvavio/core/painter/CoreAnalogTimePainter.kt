/*
 * Draws analog hour, minute and second hands rotated about the Scale centre, in both active and
 * ambient modes. The constructor subscribes to second-movement changes and reads the current
 * setting, which decides how many steps the second hand takes per second and which frame rate is
 * requested. initiateAssets must run before any draw or tap, because it fills the lateinit hand
 * fields and loads their scaled bitmaps. Each draw recomputes the angles from TimeManager unless a
 * debug flag is set; in that case a tap places the chosen hand at the touched angle. A tap also
 * starts a fade of the hands' alpha, down and back up, which drawActive advances one frame at a
 * time.
 */
package ch.belvavio.core.painter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint

import ch.belvavio.core.Core
import ch.belvavio.core.enums.SecondMovement
import ch.belvavio.core.utils.BitmapUtility
import ch.belvavio.core.utils.CorePreferenceHelper
import ch.belvavio.core.utils.FrameRateManager
import ch.belvavio.core.utils.TimeManager
import ch.belvavio.core.utils.UpdateChecker

import kotlin.math.atan2

class CoreAnalogTimePainter(context: Context) : CorePainter(context), Core.Connector.IOnSecondMovementUpdated {
    private val TAG = javaClass.simpleName
    private val bmpUtil: BitmapUtility = BitmapUtility(context, Scale.scaleFactor)
    private val matrix: Matrix = Matrix()
    /**
     * Angles are in degrees and applied with Canvas.rotate about the centre. Each hand bitmap is
     * drawn above the centre, so 0 points at twelve and positive angles turn clockwise.
     */
    private var secondsRotation: Float = 0f
    private var minutesRotation: Float = 0f
    private var hoursRotation: Float = 0f
    /**
     * Set only by onSecondMovementUpdated to 1, 5 or 30. secondHandRotation rounds time down to
     * steps of 1000 / ticksPerSecond ms.
     */
    private var ticksPerSecond: Int = 1
    private lateinit var hourHand: HandAssets
    private lateinit var minuteHand: HandAssets
    private lateinit var secondHand: HandAssets
    private lateinit var assets: AnalogAssets
    private var fadeAnimation = false
    private var fadeOut: Boolean = false
    /**
     * Kept equal to paint.alpha through setAlpha, so the fade applies to every hand drawn with the
     * shared paint.
     */
    private var handsAlpha = 255
    private var fadeTimer: Long = 0
    /**
     * Gates the fade-in steps in drawActive. onTap calls hasUpdated on it when a fade starts.
     */
    private val timer = UpdateChecker(3)
    /**
     * Shared by all hands. Its alpha carries the fade, and drawShadowHand lowers it only for the
     * length of one shadow draw.
     */
    private val paint = Paint().apply { isFilterBitmap = true }


    /**
     * Subscribes first and then applies the current setting, so ticksPerSecond and the frame rate
     * are correct before the first draw.
     */
    init { subscribe(); onSecondMovementUpdated(); }

    private fun subscribe() {
        Core.Connector.connectToSecondMovement(this)
    }

    fun initiateAssets(assets: AnalogAssets) {
        this.assets = assets
        hourHand = assets.hourHand
        expandAsset(hourHand)
        minuteHand = assets.minuteHand
        expandAsset(minuteHand)
        secondHand = assets.secondHand
        expandAsset(secondHand)
    }

    /**
     * Always loads the active bitmap. Ambient and shadow bitmaps load only when flagged, and the
     * draw methods skip any bitmap that is null.
     */
    private fun expandAsset(asset: HandAssets) {
        asset.apply {
            handBmp = bmpUtil.getScaledBitmapFromRes(handRes)
            if (hasAmbient) {
                ambientHandBmp = bmpUtil.getScaledBitmapFromRes(ambientHandRes)
            }
            if (hasShadow) {
                shadowHandBmp = bmpUtil.getScaledBitmapFromRes(shadowHandRes)
            }
        }
    }

    /**
     * The early return leaves tapped debug angles in place. The minute hand turns 6° per minute
     * and the hour hand 30° per hour plus minute/2; at 3:30 that gives 90 + 15 = 105°.
     */
    private fun computeAngles() {
        if (assets.debugHourHand || assets.debugSecondHand || assets.debugMinuteHand) return
        secondsRotation = secondHandRotation()
        minutesRotation = TimeManager.minute * 6f
        val offsetH = TimeManager.minute / 2f
        hoursRotation = offsetH + TimeManager.getHour12() * 30f
    }

    /**
     * Rounds down to the last tick. At 12.37 s with 5 ticks the step is 200 ms, so 12370 − 170 =
     * 12200 ms, which gives 73.2°. With 1 tick the result is 12000 ms, or 72°.
     */
    private fun secondHandRotation(): Float {
        val secondOffsetFloat = TimeManager.second + TimeManager.getMilliSecond() / 1000f
        val secondOffsetMillis = secondOffsetFloat * 1000f
        val preciseSeconds = secondOffsetMillis - secondOffsetMillis % (1000f / ticksPerSecond)
        return preciseSeconds / 1000f * 6f
    }

    /**
     * Ambient mode shows only the hour and minute hands, with no shadows. A debug flag for one
     * hand hides the other.
     */
    override fun drawAmbient(canvas: Canvas) {
        computeAngles()
        canvas.save()
        if (!assets.debugMinuteHand) drawAmbientHand(canvas, hourHand, hoursRotation)
        if (!assets.debugHourHand) drawAmbientHand(canvas, minuteHand, minutesRotation)
        canvas.restore()
    }

    private fun drawAmbientHand(canvas: Canvas, hand: HandAssets, rotation: Float) {
        val bitmap = hand.ambientHandBmp
        if (bitmap != null)
            drawHand(canvas, bitmap, rotation, hand.ambientYOffset)
    }

    /**
     * A fade drops alpha by 16 per frame until it reaches 50 or below: from 255 that is 13 frames,
     * ending at 47. Alpha then rises by 8 each time the timer allows; 26 steps reach exactly 255.
     * At that point the fade ends and the frame-rate request drops back to 1.
     */
    override fun drawActive(canvas: Canvas) {

        // fadeAnimation
        if (fadeAnimation) {
            if (fadeOut) {
                setAlpha(handsAlpha - 16)
                if (handsAlpha <= 50) fadeOut = false
            } else if (timer.canUpdate()) {
                setAlpha(handsAlpha + 8)
                if (handsAlpha >= 255) {
                    setAlpha(255)
                    fadeAnimation = false
                    FrameRateManager.setFrameRate("hands_fade_update", 1)
                }
            }
        }

        // All shadows are drawn before any hand, so no shadow falls on top of a hand. Each
        // condition passes when no debug flag is set, or when only that hand's own flag is set.
        computeAngles()
        if (!assets.debugMinuteHand && !assets.debugSecondHand)
            drawShadowHand(canvas, hourHand, hoursRotation)
        if (!assets.debugHourHand && !assets.debugSecondHand)
            drawShadowHand(canvas, minuteHand, minutesRotation)
        if (!assets.debugMinuteHand && !assets.debugHourHand)
            drawShadowHand(canvas, secondHand, secondsRotation)

        // active bitmaps
        if (!assets.debugMinuteHand && !assets.debugSecondHand)
            drawActiveHand(canvas, hourHand, hoursRotation)
        if (!assets.debugHourHand && !assets.debugSecondHand)
            drawActiveHand(canvas, minuteHand, minutesRotation)
        if (!assets.debugMinuteHand && !assets.debugHourHand)
            drawActiveHand(canvas, secondHand, secondsRotation)
    }

    /**
     * When debugAmbient is set, the ambient bitmap is drawn over the active one at its own offset.
     */
    private fun drawActiveHand(canvas: Canvas, hand: HandAssets, rotation: Float) {
        val bitmap = hand.handBmp
        if (bitmap != null)
            drawHand(canvas, bitmap, rotation, hand.activeYOffset)
        if (assets.debugAmbient) {
            val ambientBitmap = hand.ambientHandBmp
            if (ambientBitmap != null)
                drawHand(canvas, ambientBitmap, rotation, hand.ambientYOffset)
        }
    }

    /**
     * The bitmap is centred horizontally on centerX, and its bottom edge sits at centerY + offset.
     * For a 40×200 bitmap with the centre at (200, 200) and an offset of 20, the top-left is (180,
     * 20), so the pivot lies 20 px above the bottom. save/restore keeps the rotation from leaking
     * into later draws.
     */
    private fun drawHand(canvas: Canvas, bitmap: Bitmap, rotation: Float, offset: Float) =
            canvas.run {
                save()
                rotate(rotation, Scale.centerX, Scale.centerY)
                drawBitmap(bitmap,
                        Scale.centerX - bitmap.width / 2,
                        Scale.centerY - bitmap.height + offset,
                        paint)
                restore()
            }

    /**
     * preTranslate places the bitmap as drawHand would, and setRotate turns it about the centre.
     * postTranslate then shifts it by the shared shadow offset in screen axes, so every shadow
     * moves the same way whatever the angle. Alpha is capped at shadowAlpha only while drawing, so
     * a fade lower than the cap still applies.
     */
    private fun drawShadowHand(canvas: Canvas, hand: HandAssets, rotation: Float) {
        val bitmap = hand.shadowHandBmp
        if (bitmap != null) {
            matrix.reset()
            matrix.setRotate(rotation, Scale.centerX, Scale.centerY)
            matrix.preTranslate(Scale.centerX - bitmap.width / 2,
                    Scale.centerY - bitmap.height + hand.shadowYOffset)
            matrix.postTranslate(assets.shadowXOffset, assets.shadowYOffset)
            val currentAlpha = paint.alpha
            if (currentAlpha > hand.shadowAlpha) {
                paint.alpha = hand.shadowAlpha
                canvas.drawBitmap(bitmap, matrix, paint)
                paint.alpha = currentAlpha
            } else {
                canvas.drawBitmap(bitmap, matrix, paint)
            }
        }
    }

    /**
     * Fluid maps to 30, FivePerSecond to 5 and every other value to 1. The same number sets both
     * the tick count and the frame rate requested under this key.
     */
    override fun onSecondMovementUpdated() {
        val secondMovement = CorePreferenceHelper.getSecondMovement(context)
        ticksPerSecond = when (secondMovement) {
            SecondMovement.Fluid -> 30
            SecondMovement.FivePerSecond -> 5
            else -> 1
        }
        val fps = when (secondMovement) {
            SecondMovement.Fluid -> 30
            SecondMovement.FivePerSecond -> 5
            else -> 1
        }
        FrameRateManager.setFrameRate("second hand movement", fps)
    }

    /**
     * Only the hand whose debug flag is checked first takes the tapped angle. A fade starts only
     * if none is running, and requests 60 fps while it runs.
     */
    override fun onTap(x: Int, y: Int) {
        val rotation = getAngleFromCoordinates(x, y)
        when {
            assets.debugHourHand -> hoursRotation = rotation
            assets.debugMinuteHand -> minutesRotation = rotation
            assets.debugSecondHand -> secondsRotation = rotation
        }

        if (!fadeAnimation) {
            fadeAnimation = true
            fadeOut = true
            timer.hasUpdated()
            FrameRateManager.setFrameRate("hands_fade_update", 60)
        }
    }

    private fun setAlpha(alpha: Int) {
        handsAlpha = alpha
        paint.alpha = alpha
    }

    /**
     * Screen y grows downward, so negating dy makes up positive; passing dx first measures from
     * twelve clockwise. Taps above, right of, below and left of the centre give 0°, 90°, 180° and
     * −90°.
     */
    private fun getAngleFromCoordinates(x: Int, y: Int): Float {
        val angleRad = atan2((x - Scale.centerX).toDouble(), -(y - Scale.centerY).toDouble())
        return (angleRad * (180 / Math.PI)).toFloat()
    }
}
