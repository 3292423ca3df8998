package ch.belvavio.core.painter

import android.graphics.Bitmap

import androidx.annotation.DrawableRes

/**
 * Holder that holds resources and bitmap of watchface assets.
 * Notice that each asset can have different Y offsets for active, ambient and shadow assets.
 */
data class HandAssets(
    @DrawableRes val handRes: Int,
    var handBmp: Bitmap? = null,
    @DrawableRes val ambientHandRes: Int = 0,
    var ambientHandBmp: Bitmap? = null,
    @DrawableRes val shadowHandRes: Int = 0,
    var shadowHandBmp: Bitmap? = null,
    val activeYOffset: Float = 0f,
    val ambientYOffset: Float = 0f,
    val shadowYOffset: Float = 0f,
    var alpha: Int = 255,
    val shadowAlpha: Int = 255,
    val hasAmbient: Boolean = ambientHandRes != 0,
    val hasShadow: Boolean = shadowHandRes != 0
)
