package ch.belvavio.core.utils

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF

/**
 * Utils for Texts
 */
object TextUtils {


    /**
     * Draw text on the bottom-left of a Rect
     */
    fun drawTextInRectBottomLeft(canvas: Canvas, text: String, rect: Rect, paint: Paint) {
        // drawText takes y as the text baseline, so descenders extend below rect.bottom.
        canvas.drawText(text, rect.left.toFloat(), rect.bottom.toFloat(), paint)
    }

    /**
     * Draw text on the bottom-left of a RectF
     */
    fun drawTextInRectBottomLeft(canvas: Canvas, text: String, rect: RectF, paint: Paint) {
        canvas.drawText(text, rect.left, rect.bottom, paint)
    }

    /**
     * Draw text on the bottom-right of a Rect
     */
    fun drawTextInRectBottomRight(canvas: Canvas, text: String, rect: Rect, paint: Paint) {
        // The text ends at rect.right only when the paint's textAlign is Paint.Align.RIGHT; with
        // the default LEFT it starts there.
        canvas.drawText(text, rect.right.toFloat(), rect.bottom.toFloat(), paint)
    }

    /**
     * Draw text on the bottom-center of a Rect
     */
    fun drawTextInRectBottomCenter(canvas: Canvas, text: String, rect: Rect, paint: Paint) {
        // rect.width() / 2 is integer division, e.g. width 7 gives 3. The text is centred on that
        // x only with Paint.Align.CENTER.
        canvas.drawText(
            text,
            rect.left.toFloat() + rect.width() / 2,
            rect.bottom.toFloat(),
            paint
        )
    }

    /**
     * Draw text on the bottom-center of a RectF
     */
    fun drawTextInRectBottomCenter(canvas: Canvas, text: String, rect: RectF, paint: Paint) {
        canvas.drawText(
            text,
            rect.left + rect.width() / 2,
            rect.bottom,
            paint
        )
    }


    /**
     * Shorten a String to fit the width
     */
    fun shortenTextToFitWidth(originalString: String, maxWidth: Float, paint: Paint): String {
        // Each pass drops three characters and appends "..", a net loss of one, e.g. "abcdef"
        // becomes "abc..". It stops at "..", and a string of one or two characters is kept whole.
        var newString = originalString
        while (getTextWidth(newString, paint) > maxWidth && newString.length > 2) {
            newString = newString.substring(0, newString.length - 1 - 2) + ".."
        }
        return newString
    }

    /**
     * Get the width of a text
     */
    fun getTextWidth(originalString: String, paint: Paint): Int {
        // getTextBounds gives the bounds of the drawn pixels, not the advance width; an empty
        // string measures 0.
        val rect = Rect()
        paint.getTextBounds(originalString, 0, originalString.length, rect)
        return rect.width()
    }

    /**
     * Convert a String to a Camel Case Text
     */
    fun toCamelCase(text: String): String {
        // Example: "hELLO wORLD" becomes "Hello World"; title case is used, not upper case, for
        // characters that have a distinct title form.
        val stringBuilder = StringBuilder(text)
        var nextTitleCase = true

        for (i in 0 until stringBuilder.length) {
            var currentChar = stringBuilder[i]

            if (nextTitleCase) {
                if (!Character.isWhitespace(currentChar)) {
                    currentChar = Character.toTitleCase(currentChar)
                    stringBuilder.setCharAt(i, currentChar)
                    nextTitleCase = false
                }
            } else {
                if (Character.isWhitespace(currentChar)) {
                    nextTitleCase = true
                } else {
                    stringBuilder.setCharAt(i, Character.toLowerCase(currentChar))
                }
            }
        }
        return stringBuilder.toString()
    }
}
