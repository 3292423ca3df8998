package ch.belvavio.core.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.belvavio.core.R;

public final class LocationPermissionFragmentBinding implements ViewBinding {
    private final androidx.wear.widget.BoxInsetLayout rootView;
    public final com.google.android.material.button.MaterialButton btAllow;
    public final com.google.android.material.button.MaterialButton btOkay;
    public final androidx.appcompat.widget.AppCompatTextView info;
    public final androidx.appcompat.widget.AppCompatTextView title;

    private LocationPermissionFragmentBinding(
            androidx.wear.widget.BoxInsetLayout rootView,
            com.google.android.material.button.MaterialButton btAllow,
            com.google.android.material.button.MaterialButton btOkay,
            androidx.appcompat.widget.AppCompatTextView info,
            androidx.appcompat.widget.AppCompatTextView title) {
        this.rootView = rootView;
        this.btAllow = btAllow;
        this.btOkay = btOkay;
        this.info = info;
        this.title = title;
    }

    @Override
    public androidx.wear.widget.BoxInsetLayout getRoot() {
        return rootView;
    }

    public static LocationPermissionFragmentBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static LocationPermissionFragmentBinding inflate(
            LayoutInflater inflater,
            android.view.ViewGroup parent,
            boolean attachToParent) {
        // Inflating with attach false and adding the view afterwards keeps bind working on the
        // layout's own root, because inflating with attach true would return the parent instead.
        View root = inflater.inflate(
                ch.belvavio.core.R.layout.location_permission_fragment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static LocationPermissionFragmentBinding bind(View rootView) {
        // Set before each lookup so that, after a break, it holds the id of the view that was not
        // found.
        int id;
        missingId: {
            id = R.id.btAllow;
            com.google.android.material.button.MaterialButton btAllow = ViewBindings.findChildViewById(rootView, id);
            if (btAllow == null) {
                break missingId;
            }
            id = R.id.btOkay;
            com.google.android.material.button.MaterialButton btOkay = ViewBindings.findChildViewById(rootView, id);
            if (btOkay == null) {
                break missingId;
            }
            id = R.id.info;
            androidx.appcompat.widget.AppCompatTextView info = ViewBindings.findChildViewById(rootView, id);
            if (info == null) {
                break missingId;
            }
            id = R.id.title;
            androidx.appcompat.widget.AppCompatTextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            // The cast comes after all lookups, so a wrong root type surfaces as
            // ClassCastException only once every child exists.
            return new LocationPermissionFragmentBinding((androidx.wear.widget.BoxInsetLayout) rootView, btAllow, btOkay, info, title);
        }
        // For example, if info is absent, btAllow and btOkay succeed, id is left at R.id.info, and
        // its resource name ends the message.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
