package ch.belvavio.core.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.belvavio.core.R;

public final class LocationSearchFragmentBinding implements ViewBinding {
    private final androidx.wear.widget.BoxInsetLayout rootView;
    public final com.google.android.material.textfield.TextInputEditText etSearch;
    public final androidx.wear.widget.WearableRecyclerView suggestionView;

    private LocationSearchFragmentBinding(
            androidx.wear.widget.BoxInsetLayout rootView,
            com.google.android.material.textfield.TextInputEditText etSearch,
            androidx.wear.widget.WearableRecyclerView suggestionView) {
        this.rootView = rootView;
        this.etSearch = etSearch;
        this.suggestionView = suggestionView;
    }

    @Override
    public androidx.wear.widget.BoxInsetLayout getRoot() {
        return rootView;
    }

    /**
     * Short form with no parent; attachToParent is false, so parent is never touched.
     */
    public static LocationSearchFragmentBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static LocationSearchFragmentBinding inflate(
            LayoutInflater inflater,
            android.view.ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(
                ch.belvavio.core.R.layout.location_search_fragment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * A null result from findChildViewById, meaning no view with that id below rootView, sends
     * control to the throw with id naming that child.
     */
    public static LocationSearchFragmentBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.etSearch;
            com.google.android.material.textfield.TextInputEditText etSearch = ViewBindings.findChildViewById(rootView, id);
            if (etSearch == null) {
                break missingId;
            }
            id = R.id.suggestionView;
            androidx.wear.widget.WearableRecyclerView suggestionView = ViewBindings.findChildViewById(rootView, id);
            if (suggestionView == null) {
                break missingId;
            }

            // The root is cast last, and any root type other than BoxInsetLayout fails with
            // ClassCastException here.
            return new LocationSearchFragmentBinding((androidx.wear.widget.BoxInsetLayout) rootView, etSearch, suggestionView);
        }
        // If both children are missing, only etSearch is reported.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
