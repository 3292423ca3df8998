/*
 * Shows the promotion success screen. Its okay button sends fragment_finished_key set to true
 * under frag_result_request_key to the listener on the same FragmentManager. The click listener is
 * attached during inflation.
 */
package ch.belvavio.core.promo

import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import ch.belvavio.core.R
import ch.belvavio.core.config.SwipeDismissFragment
import com.google.android.material.button.MaterialButton

class PromoCodeSuccessFragment : SwipeDismissFragment(R.layout.promotion_success_fragment) {

    private lateinit var btOkay: MaterialButton

    override fun inflateElements(inflatedView: View) {
        btOkay = inflatedView.findViewById<MaterialButton>(R.id.btOkay).apply {
            setOnClickListener {
                setFragmentResult("frag_result_request_key",
                    bundleOf(
                        "fragment_finished_key" to true
                    )
                )
            }
        }
    }

}
