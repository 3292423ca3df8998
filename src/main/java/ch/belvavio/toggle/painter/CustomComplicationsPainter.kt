/*
 * Draws complications through a core painter and, on a layout switch, fades from a snapshot of the
 * old layout to a snapshot of the new one. The theme colour, ambient mode and starting layout come
 * from preferences read at construction. updateMode captures the old image, relocates the
 * complications, captures the new image and starts the counters. drawActive then draws the
 * snapshots each frame until the counters finish, and live drawing resumes.
 */
package ch.belvavio.toggle.painter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.support.wearable.complications.rendering.ComplicationDrawable
import android.util.SparseArray

import ch.belvavio.core.complication.CoreComplicationsPainter
import ch.belvavio.core.complication.WearOsComplicationsManager
import ch.belvavio.core.painter.Scale
import ch.belvavio.toggle.AnnotationConstant.AmbientMode
import ch.belvavio.toggle.AnnotationConstant.WatchMode
import ch.belvavio.toggle.R
import ch.belvavio.toggle.config.PreferencesManagerCustom
import ch.belvavio.toggle.config.complication.ComplicationUtility
import ch.belvavio.toggle.theme.Theme
import ch.belvavio.toggle.theme.ThemeConstant

import java.util.Locale

class CustomComplicationsPainter(context: Context) : ICustomPainter(context) {
    private val TAG = this::class.java.simpleName

    private var manager: WearOsComplicationsManager
    private val corePainter: CoreComplicationsPainter
    private val selectedThemeId: String
    private var currentTheme: Theme
    private val isOwned: Boolean
    private var ambientMode: Int
    private var watchMode: Int
    private val paint: Paint
    private val circlePaint: Paint
    private val complicationPaint: Paint
    private var mComplicationDrawables: SparseArray<ComplicationDrawable>? = null

    var rectF1 = RectF()
    var rectF2 = RectF()
    var rectF3 = RectF()
    var rectF4 = RectF()

    init {
        this.manager = WearOsComplicationsManager.getInstance(context)
        this.corePainter = CoreComplicationsPainter(context)

        val themeKey = context.getString(R.string.key_theme_id)
        // The theme id is stored as text with "901" as the default; toInt throws
        // NumberFormatException on non-numeric text.
        this.selectedThemeId = PreferencesManagerCustom.getValue(context, themeKey, "901")
        this.currentTheme = ThemeConstant.getTheme(selectedThemeId.toInt())

        val premiumKey = context.getString(R.string.key_premium)
        this.isOwned = PreferencesManagerCustom.getValue(context, premiumKey, "0") == "1"

        val ambientModeKey = context.getString(R.string.key_ambient_mode)
        // Owners default to "full" and others to "time"; after trimming and lowercasing, only
        // "full" gives FULL and every other value gives TIME.
        this.ambientMode = when(PreferencesManagerCustom.getValue(context, ambientModeKey, (if (isOwned) "full" else "time"))?.trim()?.lowercase(Locale.getDefault())) {
            "full" -> AmbientMode.FULL
            else -> AmbientMode.TIME
        }

        val timeModeKey = context.getString(R.string.key_time_showing_mode)
        val timeMode = PreferencesManagerCustom.getValue(context, timeModeKey, "vertical").lowercase(Locale.getDefault())
        // Only "vertical" yields VERTICAL; any other text yields HORIZONTAL.
        this.watchMode = when(timeMode) {
            "vertical" -> WatchMode.VERTICAL
            else -> WatchMode.HORIZONTAL
        }

        this.paint = Paint().apply {
            color = Color.RED
            isAntiAlias = true
            style = Paint.Style.STROKE
            strokeWidth = 1f
        }
        this.circlePaint = Paint().apply {
            color = context.getColor(R.color.theme_second_color)
            isAntiAlias = true
            style = Paint.Style.STROKE
            strokeWidth = 5f
        }

        // Blits the fade snapshots; drawFadeAnimation sets its alpha before each bitmap.
        this.complicationPaint = Paint().apply {
            isAntiAlias = true
            isDither = true
            color = context.getColor(currentTheme.centerCircleColor)
            style = Paint.Style.FILL
        }
    }

    private var shouldPlayAnimation: Boolean = false

    private var currentComplicationBitmap: Bitmap? = null

    private var previousComplicationBitmap: Bitmap? = null

    override fun drawAmbient(canvas: Canvas) {
        // In TIME ambient mode nothing is drawn.
        if (ambientMode == AmbientMode.FULL) {
            corePainter.onDraw(canvas)
        }
    }

    override fun drawActive(canvas: Canvas) {
        // Ambient state overrides a pending animation, so the live complications are drawn
        // instead.
        if (!shouldPlayAnimation || isAmbient) {
            corePainter.onDraw(canvas)
        } else {
            drawFadeAnimation(canvas)
        }
    }

    /**
     * The fade runs in sequence, not as a cross-fade. Over 31 frames the old snapshot fades 247,
     * 239, ... 7, then clamps to 0, while the new one sits at alpha 0. The new one then rises by 8
     * per frame to 248, so the fade ends after about 62 frames.
     */
    private fun drawFadeAnimation(canvas: Canvas) {
        updateAlpha()
        previousComplicationBitmap?.let {
            complicationPaint.alpha = fadeOutValue
            canvas.drawBitmap(it, 0F, 0F, complicationPaint)
        }
        currentComplicationBitmap?.let {
            complicationPaint.alpha = fadeInValue
            canvas.drawBitmap(it, 0F, 0F, complicationPaint)
        }
        shouldPlayAnimation = shouldPlayAnimationBasedOnAlphaValue()
    }

    /**
     * Renders the complications off-screen into a full-face bitmap; centerX and centerY of 195
     * give a 390 by 390 pixel bitmap.
     */
    private fun getComplicationBitmap(): Bitmap {
        val bitmap = Bitmap.createBitmap(
                Scale.centerX.toInt() * 2,
                Scale.centerY.toInt() * 2,
                Bitmap.Config.ARGB_8888
        )

        val recordingCanvas = Canvas(bitmap)
        corePainter.onDraw(recordingCanvas)
        return bitmap
    }

    override fun updateAmbient(mode: Int) {
        ambientMode = mode
    }

    override fun updateMode(mode: Int) {
        watchMode = mode

        shouldPlayAnimation = true

        // The old snapshot is taken before the relocation and the new one after it, so the two
        // images bracket the layout change.
        previousComplicationBitmap = getComplicationBitmap()

        ComplicationUtility.updateComplicationsLocation(context, mode == WatchMode.HORIZONTAL)
        currentComplicationBitmap = getComplicationBitmap()
        initAnimation()
    }

    override fun updateTheme(theme: Theme) {

    }
}
