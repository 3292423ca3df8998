package ch.belvavio.core.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.belvavio.core.R;

public final class PromoInputFragmentBinding implements ViewBinding {
    private final androidx.wear.widget.BoxInsetLayout rootView;
    public final com.google.android.material.button.MaterialButton btRedeem;
    public final com.google.android.material.textfield.TextInputEditText etToken;
    public final com.google.android.material.textfield.TextInputLayout input;
    public final androidx.appcompat.widget.AppCompatTextView title;

    private PromoInputFragmentBinding(
            androidx.wear.widget.BoxInsetLayout rootView,
            com.google.android.material.button.MaterialButton btRedeem,
            com.google.android.material.textfield.TextInputEditText etToken,
            com.google.android.material.textfield.TextInputLayout input,
            androidx.appcompat.widget.AppCompatTextView title) {
        this.rootView = rootView;
        this.btRedeem = btRedeem;
        this.etToken = etToken;
        this.input = input;
        this.title = title;
    }

    @Override
    public androidx.wear.widget.BoxInsetLayout getRoot() {
        return rootView;
    }

    public static PromoInputFragmentBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * When attachToParent is true, the view is added at the end of parent's children; passing a
     * null parent with true throws at addView.
     */
    public static PromoInputFragmentBinding inflate(
            LayoutInflater inflater,
            android.view.ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(
                ch.belvavio.core.R.layout.promo_input_fragment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static PromoInputFragmentBinding bind(View rootView) {
        int id;
        // Each step writes id before searching, so the throw below can name whichever view broke
        // out.
        missingId: {
            id = R.id.btRedeem;
            com.google.android.material.button.MaterialButton btRedeem = ViewBindings.findChildViewById(rootView, id);
            if (btRedeem == null) {
                break missingId;
            }
            id = R.id.etToken;
            com.google.android.material.textfield.TextInputEditText etToken = ViewBindings.findChildViewById(rootView, id);
            if (etToken == null) {
                break missingId;
            }
            id = R.id.input;
            // input and etToken are each looked up from rootView, and findChildViewById searches
            // the views below rootView, so how they are nested inside each other does not change
            // the result.
            com.google.android.material.textfield.TextInputLayout input = ViewBindings.findChildViewById(rootView, id);
            if (input == null) {
                break missingId;
            }
            id = R.id.title;
            androidx.appcompat.widget.AppCompatTextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            return new PromoInputFragmentBinding((androidx.wear.widget.BoxInsetLayout) rootView, btRedeem, etToken, input, title);
        }
        // Thrown only after a break; the message, for example the resource name of R.id.input,
        // tells which view was missing.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
