/*
 * Produces new bitmaps from drawable resources or given bitmaps by scaling, mirroring, rotating,
 * tinting, overlaying and masking to a pie slice. Instance methods default to the scale passed at
 * construction. The resource helpers decode through getScaledBitmapFromRes, so scaling happens
 * before the other transforms. The companion functions work on a given bitmap without a Context.
 */
package ch.belvavio.core.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.RectF
import android.util.DisplayMetrics
import android.util.Log
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat

class BitmapUtility(
    private val context: Context,
    private val scale: Float = 1f,
) {

    private val TAG = this.javaClass.simpleName


    fun getScaledBitmapFromRes(resId: Int, scaleFactor: Float = scale): Bitmap {
        val options = BitmapFactory.Options()
        // Turns off density scaling at decode, so the file's pixel size is kept and only
        // scaleFactor resizes it.
        options.inScaled = false  /*To have the scale applied after*/
        val originalBitmap = BitmapFactory.decodeResource(context.resources, resId, options)
        return getScaledBitmap(originalBitmap,scaleFactor)
    }

    fun getScaledBitmapFromXml(resId: Int, scaleFactor: Float = scale): Bitmap {
        val drawable = ContextCompat.getDrawable(context, resId)
        if (drawable == null) {
            Log.w(TAG, "Empty bitmap from XML")
            return Bitmap.createBitmap(0, 0, Bitmap.Config.ARGB_8888)
        }

        // The target is sized from the drawable's intrinsic size, e.g. 24 x 24 at scaleFactor 2
        // gives 48 x 48, and the drawable is stretched over it.
        val bitmap = Bitmap.createBitmap(
            (scaleFactor * drawable.intrinsicWidth).toInt(), (scaleFactor * drawable.intrinsicHeight).toInt(), Bitmap.Config.ARGB_8888
        )

        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)

        return bitmap
    }

    fun getScaledBitmap(bitmap: Bitmap, scaleFactor: Float = scale): Bitmap {
        // toInt truncates, e.g. width 101 at 0.5 becomes 50; filtering smooths the resample.
        return Bitmap.createScaledBitmap(bitmap,(scaleFactor * bitmap.width).toInt(),
            (scaleFactor * bitmap.height).toInt(), true)
    }

    fun getScaledBitmapFromResSymmetry(resId : Int, scaleFactor: Float = scale) : Bitmap {
        val matrix = Matrix()
        matrix.preScale(-1.0f, 1.0f) /* Apply transformation */
        val bitmap = getScaledBitmapFromRes(resId, scaleFactor)
        // Mirrors the already scaled bitmap left to right with the -1 x-scale. It then sets
        // density to DisplayMetrics.DENSITY_DEFAULT, so density-aware drawing uses that value.
        return Bitmap.createBitmap(
            bitmap,
            0,
            0,
            bitmap.width,
            bitmap.height,
            matrix,
            false
        ).apply { density = DisplayMetrics.DENSITY_DEFAULT }
    }

    fun getScaledBitmapFromResRotated(resId: Int, angle:Float, scaleFactor: Float = scale): Bitmap {
        val bitmap = getScaledBitmapFromRes(resId, scaleFactor)

        // Create a new bitmap with the desired dimensions
        val rotatedBitmap = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)

        // Create a canvas for drawing on the new bitmap
        val canvas = Canvas(rotatedBitmap)

        // Rotate the canvas
        canvas.run {
            save()
            // The target keeps the source size and rotation is about its centre, so a non-square
            // bitmap turned by 90 degrees is cut. For example, 100 x 50 shows only the middle half
            // of its rotated height.
            rotate(angle, rotatedBitmap.width / 2f, rotatedBitmap.height / 2f)
            drawBitmap(bitmap, 0f, 0f, Paint().apply {isFilterBitmap = true ; isAntiAlias = true })
            restore()
        }

        return rotatedBitmap.apply { density = DisplayMetrics.DENSITY_DEFAULT }
    }

    fun getColoredBitmap(
        bitmap: Bitmap,
        @ColorInt color: Int,
        filterMode: ColorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN),
    ): Bitmap {
        // SRC_IN keeps each source pixel's alpha and replaces its colour, so the default filter
        // gives a solid silhouette in color; a custom filterMode leaves color unused.
        val resultBitmap = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        val paint = Paint().apply {
            isAntiAlias = true
            isFilterBitmap = true
            isDither = true
            setColorFilter(filterMode)
        }
        with(Canvas(resultBitmap)) { drawBitmap(bitmap, 0f, 0f, paint)
        return resultBitmap }
    }

    fun mergeBitmaps(backBitmap: Bitmap, backPaint: Paint?, frontBitmap: Bitmap, frontPaint: Paint?): Bitmap {
        // The result has the back bitmap's size and config, so front is clipped to it.
        val result = Bitmap.createBitmap(backBitmap.width, backBitmap.height, backBitmap.config)
        val canvas = Canvas(result)
        // One offset, half the width difference, is used on both axes. For example, back 100 and
        // front 60 wide put front at (20, 20), and a wider front gives a negative offset.
        val startPoint = ((backBitmap.width - frontBitmap.width) / 2).toFloat()
        canvas.drawBitmap(backBitmap, 0f, 0f, backPaint)
        canvas.drawBitmap(frontBitmap, startPoint, startPoint, frontPaint)
        return result
    }

    fun mergeBitmaps(
        back: Bitmap,
        front: Bitmap,
    ): Bitmap {
        return mergeBitmaps(back,null,front,null )
    }

    fun getColoredBitmapFromRes(drawableRes : Int, color: Int): Bitmap {
        return getColoredBitmap(getScaledBitmapFromRes(drawableRes), color)
    }

    companion object {
        /**
         * Flips the source Bitmap horizontally
         *
         */
        fun flipBitmap(source: Bitmap): Bitmap {
            val matrix = Matrix()
            matrix.preScale(-1f, 1f)
            val bitmap = Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, false)
            bitmap.density = DisplayMetrics.DENSITY_DEFAULT
            return bitmap
        }


         /**
          * Keeps src only inside a pie wedge of the ellipse filling its bounds; angles are in
          * degrees, with 0 at 3 o'clock and positive sweep clockwise.
          */
         fun applyPieMask(src: Bitmap, startAngle: Float, sweepAngle: Float): Bitmap {
            // Get dimensions of the source image
            val width = src.width
            val height = src.height

            // Create a transparent bitmap of the same size
            val mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(mask)
            canvas.drawColor(0x00000000) // Fully transparent background

            // Paint for drawing the mask
            val paint = Paint().apply {
                color = Color.WHITE
                isAntiAlias = true
            }

            // Draw the pie slice onto the mask
            val rect = RectF(0f, 0f, width.toFloat(), height.toFloat())
            canvas.drawArc(rect, startAngle, sweepAngle, true, paint)

            // Apply the mask to the source image
            val result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            // The mask is opaque white inside the wedge and transparent outside, so the bitwise
            // AND keeps the source pixel there and gives 0 elsewhere, with one getPixel and
            // setPixel call per pixel.
            for (x in 0 until width) {
                for (y in 0 until height) {
                    // Keep the source pixel where the mask is set
                    result.setPixel(x, y, mask.getPixel(x, y) and src.getPixel(x, y))
                }
            }

            return result
        }

    }


}
