/*
 * Keeps a frame rate per id; the highest one sets the frame duration.
 */
package ch.belvavio.core.utils

import android.util.ArrayMap

object FrameRateManager {

    const val DefaultValue = 1
    private val TAG = FrameRateManager.javaClass.simpleName
    private val frameRateArray = ArrayMap<String, Int>()

    fun setFrameRate(id : String, framesPerSecond : Int = DefaultValue){
        frameRateArray[id] = framesPerSecond
    }

    /**
     * Rates below 1 are ignored; e.g. 30 and 60 give 1000 / 60 = 16, and an empty map gives 1000.
     */
    fun frameDuration() = 1000.div(
        run {
            var result = 1
            frameRateArray.entries.forEach{
                if (it.value > result) result = it.value
            }
            result
        }
    )
}
