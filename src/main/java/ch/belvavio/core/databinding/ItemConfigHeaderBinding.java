/*
 * Wraps the item_config_header layout, whose root is itself a single AppCompatTextView, so
 * rootView and titleView hold the same object. Both inflate overloads create the view and hand it
 * to bind. bind only checks for null and casts the root, with no child lookup needed.
 */
package ch.belvavio.core.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.viewbinding.ViewBinding;

public final class ItemConfigHeaderBinding implements ViewBinding {
    private final androidx.appcompat.widget.AppCompatTextView rootView;
    public final androidx.appcompat.widget.AppCompatTextView titleView;

    private ItemConfigHeaderBinding(
            androidx.appcompat.widget.AppCompatTextView rootView,
            androidx.appcompat.widget.AppCompatTextView titleView) {
        this.rootView = rootView;
        this.titleView = titleView;
    }

    @Override
    public androidx.appcompat.widget.AppCompatTextView getRoot() {
        return rootView;
    }

    /**
     * Inflates without a parent, so the root's XML layout params are ignored and the view is not
     * attached anywhere.
     */
    public static ItemConfigHeaderBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ItemConfigHeaderBinding inflate(
            LayoutInflater inflater,
            android.view.ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(
                ch.belvavio.core.R.layout.item_config_header, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ItemConfigHeaderBinding bind(View rootView) {
        java.util.Objects.requireNonNull(rootView, "rootView");
        // A root of any other type fails here with ClassCastException.
        androidx.appcompat.widget.AppCompatTextView typedRoot = (androidx.appcompat.widget.AppCompatTextView) rootView;
        return new ItemConfigHeaderBinding(typedRoot, typedRoot);
    }
}
