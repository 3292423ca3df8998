package ch.belvavio.core.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.belvavio.core.R;

public final class PromotionSuccessFragmentBinding implements ViewBinding {
    private final androidx.wear.widget.BoxInsetLayout rootView;
    /**
     * The four child fields are set once in the constructor and never reassigned, though the views
     * themselves can still be changed.
     */
    public final com.google.android.material.button.MaterialButton btOkay;
    public final androidx.appcompat.widget.AppCompatImageView iconView;
    public final androidx.appcompat.widget.AppCompatTextView messageView;
    public final androidx.appcompat.widget.AppCompatTextView titleView;

    private PromotionSuccessFragmentBinding(
            androidx.wear.widget.BoxInsetLayout rootView,
            com.google.android.material.button.MaterialButton btOkay,
            androidx.appcompat.widget.AppCompatImageView iconView,
            androidx.appcompat.widget.AppCompatTextView messageView,
            androidx.appcompat.widget.AppCompatTextView titleView) {
        this.rootView = rootView;
        this.btOkay = btOkay;
        this.iconView = iconView;
        this.messageView = messageView;
        this.titleView = titleView;
    }

    @Override
    public androidx.wear.widget.BoxInsetLayout getRoot() {
        return rootView;
    }

    public static PromotionSuccessFragmentBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static PromotionSuccessFragmentBinding inflate(
            LayoutInflater inflater,
            android.view.ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(
                ch.belvavio.core.R.layout.promotion_success_fragment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static PromotionSuccessFragmentBinding bind(View rootView) {
        int id;
        // Lookup order is btOkay, icon_view, messageView, titleView; the first missing one ends
        // the block with id pointing at it.
        missingId: {
            id = R.id.btOkay;
            com.google.android.material.button.MaterialButton btOkay = ViewBindings.findChildViewById(rootView, id);
            if (btOkay == null) {
                break missingId;
            }
            // The layout id is icon_view while the field is iconView, so renaming the id in the
            // layout requires changing this R.id reference, not the field.
            id = R.id.icon_view;
            androidx.appcompat.widget.AppCompatImageView iconView = ViewBindings.findChildViewById(rootView, id);
            if (iconView == null) {
                break missingId;
            }
            id = R.id.messageView;
            androidx.appcompat.widget.AppCompatTextView messageView = ViewBindings.findChildViewById(rootView, id);
            if (messageView == null) {
                break missingId;
            }
            id = R.id.titleView;
            androidx.appcompat.widget.AppCompatTextView titleView = ViewBindings.findChildViewById(rootView, id);
            if (titleView == null) {
                break missingId;
            }

            // The cast is deferred until all children are known to exist; getRoot returns this
            // same BoxInsetLayout.
            return new PromotionSuccessFragmentBinding((androidx.wear.widget.BoxInsetLayout) rootView, btOkay, iconView, messageView, titleView);
        }
        // Example: a layout without messageView gets past btOkay and icon_view, then the message
        // here names messageView's resource.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
