/*
 * Shows a tap animation made of twelve bitmaps named feedback_sequence_0 to feedback_sequence_11,
 * loaded and passed through bitmapUtility.getScaledBitmap when the painter is built. A tap stores
 * its position and restarts the sequence. Each later active draw paints the next frame centered on
 * that point, so the animation moves forward one frame per draw at the raised frame rate. Ambient
 * mode draws nothing. A change to the tap preference shows or hides the painter.
 */
package ch.belvavio.core.painter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint

import androidx.core.content.ContextCompat

import ch.belvavio.core.Core
import ch.belvavio.core.R
import ch.belvavio.core.utils.CorePreferenceHelper
import ch.belvavio.core.utils.FrameRateManager

/**
 * Plays a short bitmap sequence at the tapped position.
 */
class FeedbackPainter(context: Context) : CorePainter(context), Core.Connector.IOnTapFeedbackChanged {
    private val TAG = javaClass.simpleName

    /**
     * Loaded while the object is built, before the init block subscribes, so frames are ready
     * before any callback can arrive.
     */
    private val feedbackSequences = createFeedbackSequence()
    /**
     * Index of the next frame to draw; reaching feedbackSequences.size marks the sequence as
     * finished.
     */
    private var feedbackSequenceIndex: Int = 0
    private var shouldPlayFeedbackSequence = false
    private var touchCoordX: Float = 0f
    private var touchCoordY: Float = 0f

    private val mBackgroundPaint: Paint = Paint().apply {
        color = ContextCompat.getColor(context, R.color.background)
    }

    init {
        subscribe()
    }

    private fun subscribe() {
        Core.Connector.connectToTapFeedbackChanged(this)
    }

    private fun createFeedbackSequence(): ArrayList<Bitmap> {
        val feedbackSequence = ArrayList<Bitmap>()
        for (i in 0..11) {
            val resID = context.resources.getIdentifier("feedback_sequence_$i", "drawable", context.packageName)
            val feedbackBitmap = BitmapFactory.decodeResource(context.resources, resID)
            feedbackSequence.add(bitmapUtility.getScaledBitmap(feedbackBitmap))
        }
        return feedbackSequence
    }

    private fun startTapFeedback(x: Int, y: Int) {
        // Runs at 60 fps only while the sequence plays. drawActive drops the rate back to 1 fps
        // once it has played, so with the preference off the rate is left as it is.
        if (CorePreferenceHelper.shouldShowTap(context)) FrameRateManager.setFrameRate(TAG, 60)
        // A tap during playback starts the sequence again at frame 0 at the new position.
        feedbackSequenceIndex = 0
        // With the preference off, the tap only moves the stored position and draws nothing.
        shouldPlayFeedbackSequence = CorePreferenceHelper.shouldShowTap(context)
        touchCoordX = x.toFloat()
        touchCoordY = y.toFloat()
    }

    override fun drawActive(canvas: Canvas) {
        if (shouldPlayFeedbackSequence) {
            canvas.save()
            // The stop takes one more draw after the last frame: with 12 frames, draws 1 to 12
            // paint indices 0 to 11, and draw 13 ends playback and lowers the rate.
            if (feedbackSequenceIndex >= feedbackSequences.size) {
                shouldPlayFeedbackSequence = false
                feedbackSequenceIndex = 0
                FrameRateManager.setFrameRate(TAG, 1)
            } else {
                // Integer halving centers the frame on the tap: a 101 px wide bitmap at x = 200
                // gives left = 200 - 50 = 150.
                val left = touchCoordX - feedbackSequences[feedbackSequenceIndex].width / 2
                val top = touchCoordY - feedbackSequences[feedbackSequenceIndex].height / 2
                canvas.drawBitmap(feedbackSequences[feedbackSequenceIndex], left, top, mBackgroundPaint)
                feedbackSequenceIndex++
            }
            canvas.restore()
        }
    }

    override fun drawAmbient(canvas: Canvas) {
    }

    override fun onTap(x: Int, y: Int) {
        startTapFeedback(x, y)
    }

    override fun onTapFeedbackChanged() {
        onVisibilityChanged(CorePreferenceHelper.shouldShowTap(context))
    }
}
