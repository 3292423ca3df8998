/*
 * Wraps a subclass layout in a SwipeDismissFrameLayout so that a dismiss swipe posts a fragment
 * result with "fragment_finished_key" set true under "frag_result_request_key". onCreateView
 * inflates the layout and passes it to inflateElements before attaching it. It then registers the
 * callback and calls finishInit, so subclasses look up views first and wire up behaviour second.
 */
package ch.belvavio.core.config

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResult
import androidx.wear.widget.SwipeDismissFrameLayout

abstract class SwipeDismissFragment(private val layoutId: Int) : Fragment() {
    private val TAG = javaClass.simpleName

    protected lateinit var parentLayout: SwipeDismissFrameLayout
    protected lateinit var fragContext: Context

    private val swipeDismissCallback = object : SwipeDismissFrameLayout.Callback() {
        override fun onDismissed(layout: SwipeDismissFrameLayout) {
            super.onDismissed(layout)
            setFragmentResult("frag_result_request_key", bundleOf("fragment_finished_key" to true))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        parentLayout = SwipeDismissFrameLayout(activity as Context)
        fragContext = parentLayout.context
        // Passing false returns the inflated layout itself, so it can be added after
        // inflateElements has run.
        val inflatedElements = inflater.inflate(layoutId, parentLayout, false)
        inflateElements(inflatedElements)
        parentLayout.addView(inflatedElements)
        parentLayout.addCallback(swipeDismissCallback)

        finishInit()

        return parentLayout
    }

    open fun inflateElements(inflatedView: View) {

    }

    open fun finishInit() {

    }
}
