package ch.belvavio.core.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.belvavio.core.R;

public final class ItemLocationSearchBinding implements ViewBinding {
    private final android.widget.RelativeLayout rootView;
    public final android.widget.RelativeLayout itemRoot;
    public final androidx.appcompat.widget.AppCompatTextView tvPrimaryAddress;
    public final androidx.appcompat.widget.AppCompatTextView tvSecondaryAddress;

    private ItemLocationSearchBinding(
            android.widget.RelativeLayout rootView,
            android.widget.RelativeLayout itemRoot,
            androidx.appcompat.widget.AppCompatTextView tvPrimaryAddress,
            androidx.appcompat.widget.AppCompatTextView tvSecondaryAddress) {
        this.rootView = rootView;
        this.itemRoot = itemRoot;
        this.tvPrimaryAddress = tvPrimaryAddress;
        this.tvSecondaryAddress = tvSecondaryAddress;
    }

    @Override
    public android.widget.RelativeLayout getRoot() {
        return rootView;
    }

    public static ItemLocationSearchBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * parent supplies layout params even when attachToParent is false; with attachToParent true,
     * parent must be non-null or addView fails.
     */
    public static ItemLocationSearchBinding inflate(
            LayoutInflater inflater,
            android.view.ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(
                ch.belvavio.core.R.layout.item_location_search, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ItemLocationSearchBinding bind(View rootView) {
        // Holds the id of the current lookup, so after a break it names the view that was not
        // found.
        int id;
        // The root layout itself serves as the item root.
        android.widget.RelativeLayout itemRoot = (android.widget.RelativeLayout) rootView;
        // The root cast above runs before these lookups, so a root that is not a RelativeLayout
        // throws ClassCastException first. tvPrimaryAddress is checked first, so if both children
        // are absent only it is reported.
        missingId: {
            id = R.id.tvPrimaryAddress;
            androidx.appcompat.widget.AppCompatTextView tvPrimaryAddress = ViewBindings.findChildViewById(rootView, id);
            if (tvPrimaryAddress == null) {
                break missingId;
            }
            id = R.id.tvSecondaryAddress;
            androidx.appcompat.widget.AppCompatTextView tvSecondaryAddress = ViewBindings.findChildViewById(rootView, id);
            if (tvSecondaryAddress == null) {
                break missingId;
            }

            return new ItemLocationSearchBinding(itemRoot, itemRoot, tvPrimaryAddress, tvSecondaryAddress);
        }
        // Reached only through a break; the message ends with the full resource name of the
        // missing id.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
