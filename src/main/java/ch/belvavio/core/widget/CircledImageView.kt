package ch.belvavio.core.widget

import android.content.Context
import android.util.AttributeSet

/**
 * The circled image view used in the settings layouts, on the Wear widget.
 */
class CircledImageView(context: Context, attrs: AttributeSet?) :
    androidx.wear.widget.CircledImageView(context, attrs)
