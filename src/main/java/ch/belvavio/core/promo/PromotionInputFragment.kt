/*
 * Collects a promo token and returns it as a fragment result. Redeem sends fragment_finished_key
 * set to true and a Config with id 50 whose title is the cleaned token.
 */
package ch.belvavio.core.promo

import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import ch.belvavio.core.R
import ch.belvavio.core.config.Config
import ch.belvavio.core.config.SwipeDismissFragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import java.util.Locale

class PromotionInputFragment : SwipeDismissFragment(R.layout.promo_input_fragment) {

    private lateinit var btRedeem: MaterialButton
    private lateinit var etToken: TextInputEditText

    override fun inflateElements(inflatedView: View) {
        btRedeem = inflatedView.findViewById(R.id.btRedeem)
        etToken = inflatedView.findViewById(R.id.etToken)
        btRedeem.apply {
            setOnClickListener {
                // The token is trimmed and lower-cased with the device locale, so "  AbC " becomes
                // "abc". An empty field still sends an empty title.
                val validateToken = etToken.text.toString().trim().lowercase(Locale.getDefault())
                setFragmentResult("frag_result_request_key",
                        bundleOf(
                                "fragment_finished_key" to true,
                                "frag_result_bundle_key" to Config(id = 50, title = validateToken)
                        )
                )
            }
        }
    }

    /**
     * The empty body has no super call, so the base class's finishInit work does not run for this
     * fragment.
     */
    override fun finishInit() {}

}
