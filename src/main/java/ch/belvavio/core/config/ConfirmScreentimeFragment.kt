/*
 * Shows a confirmation screen whose title and message come from the fragment arguments, and
 * reports the choice with setFragmentResult under "frag_result_request_key". Both buttons set
 * "fragment_finished_key" to true. Only OK also puts a Config with id CONFIG_CONFIRM_SCREEN under
 * "frag_result_bundle_key", so a listener can tell confirm from close by whether that entry is
 * present.
 */
package ch.belvavio.core.config

import android.view.View

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult

import ch.belvavio.core.R
import ch.belvavio.core.widget.CircledImageView

class ConfirmScreentimeFragment: SwipeDismissFragment(R.layout.confirm_screentime_fragment) {

    private lateinit var titleView: AppCompatTextView
    private lateinit var messageView: AppCompatTextView

    private lateinit var okBtn: CircledImageView
    private lateinit var closeBtn: CircledImageView

    private val TAG = javaClass.simpleName

    companion object {
        /**
         * Argument keys a caller puts in the fragment's arguments bundle to fill the two text
         * views.
         */
        const val CONFIRM_FRAG_TITLE = "title"
        const val CONFIRM_FRAG_MESSAGE = "message"
    }

    /**
     * finishInit reads these lateinit views, so it must run after this method or it throws
     * UninitializedPropertyAccessException.
     */
    override fun inflateElements(inflatedView: View) {
        titleView = inflatedView.findViewById(R.id.titleView)
        messageView = inflatedView.findViewById(R.id.messageView)

        okBtn = inflatedView.findViewById(R.id.okBtn)
        closeBtn = inflatedView.findViewById(R.id.closeBtn)
    }

    override fun finishInit() {
        // With no arguments, both text views keep whatever the layout gives them.
        arguments?.let {
            titleView.text = it.getString(CONFIRM_FRAG_TITLE)
            messageView.text = it.getString(CONFIRM_FRAG_MESSAGE)
        }

        okBtn.setOnClickListener {
            setFragmentResult(
                "frag_result_request_key",
                bundleOf("fragment_finished_key" to true,
                    "frag_result_bundle_key" to Config(id = CONFIG_CONFIRM_SCREEN)
                )
            )
        }

        closeBtn.setOnClickListener {
            setFragmentResult(
                "frag_result_request_key",
                bundleOf("fragment_finished_key" to true)
            )
        }
    }
}
