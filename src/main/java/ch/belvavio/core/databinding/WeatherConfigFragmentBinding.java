package ch.belvavio.core.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.belvavio.core.R;

public final class WeatherConfigFragmentBinding implements ViewBinding {
    /**
     * Kept private and exposed only through getRoot, which returns it typed as BoxInsetLayout.
     */
    private final androidx.wear.widget.BoxInsetLayout rootView;
    public final androidx.appcompat.widget.AppCompatCheckBox cbCustomLoc;
    /**
     * Declared as plain View, so any view type carrying the divider1 id passes the lookup without
     * a cast failure.
     */
    public final View divider1;
    public final androidx.appcompat.widget.AppCompatTextView locationInfo;
    public final android.widget.RelativeLayout rlSearchCustomLocation;
    public final android.widget.RelativeLayout rlUseCustomLocation;
    public final androidx.appcompat.widget.AppCompatTextView title;
    public final androidx.appcompat.widget.AppCompatTextView tvAddress;
    /**
     * Uses the same R.id.tvPrimaryAddress constant as the location search row binding, so both
     * look up one id value.
     */
    public final androidx.appcompat.widget.AppCompatTextView tvPrimaryAddress;
    public final androidx.appcompat.widget.AppCompatImageView weatherIcon;
    public final androidx.appcompat.widget.AppCompatTextView weatherInfo;

    /**
     * Arguments are positional and several share a type, so swapping two text views here compiles
     * but binds the wrong fields.
     */
    private WeatherConfigFragmentBinding(
            androidx.wear.widget.BoxInsetLayout rootView,
            androidx.appcompat.widget.AppCompatCheckBox cbCustomLoc,
            View divider1,
            androidx.appcompat.widget.AppCompatTextView locationInfo,
            android.widget.RelativeLayout rlSearchCustomLocation,
            android.widget.RelativeLayout rlUseCustomLocation,
            androidx.appcompat.widget.AppCompatTextView title,
            androidx.appcompat.widget.AppCompatTextView tvAddress,
            androidx.appcompat.widget.AppCompatTextView tvPrimaryAddress,
            androidx.appcompat.widget.AppCompatImageView weatherIcon,
            androidx.appcompat.widget.AppCompatTextView weatherInfo) {
        this.rootView = rootView;
        this.cbCustomLoc = cbCustomLoc;
        this.divider1 = divider1;
        this.locationInfo = locationInfo;
        this.rlSearchCustomLocation = rlSearchCustomLocation;
        this.rlUseCustomLocation = rlUseCustomLocation;
        this.title = title;
        this.tvAddress = tvAddress;
        this.tvPrimaryAddress = tvPrimaryAddress;
        this.weatherIcon = weatherIcon;
        this.weatherInfo = weatherInfo;
    }

    @Override
    public androidx.wear.widget.BoxInsetLayout getRoot() {
        return rootView;
    }

    public static WeatherConfigFragmentBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Passing parent with attach false lets the inflater build the root's layout params for
     * parent; the view joins parent only through the explicit addView.
     */
    public static WeatherConfigFragmentBinding inflate(
            LayoutInflater inflater,
            android.view.ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(
                ch.belvavio.core.R.layout.weather_config_fragment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static WeatherConfigFragmentBinding bind(View rootView) {
        int id;
        missingId: {
            // Children are checked in the order of the constructor parameters, so a layout lacking
            // both title and weatherIcon reports only title.
            id = R.id.cbCustomLoc;
            androidx.appcompat.widget.AppCompatCheckBox cbCustomLoc = ViewBindings.findChildViewById(rootView, id);
            if (cbCustomLoc == null) {
                break missingId;
            }
            id = R.id.divider1;
            // A null here means no view below rootView has the divider1 id; a hidden divider is
            // still found, since visibility does not affect findViewById.
            View divider1 = ViewBindings.findChildViewById(rootView, id);
            if (divider1 == null) {
                break missingId;
            }
            id = R.id.locationInfo;
            androidx.appcompat.widget.AppCompatTextView locationInfo = ViewBindings.findChildViewById(rootView, id);
            if (locationInfo == null) {
                break missingId;
            }
            id = R.id.rlSearchCustomLocation;
            android.widget.RelativeLayout rlSearchCustomLocation = ViewBindings.findChildViewById(rootView, id);
            if (rlSearchCustomLocation == null) {
                break missingId;
            }
            id = R.id.rlUseCustomLocation;
            android.widget.RelativeLayout rlUseCustomLocation = ViewBindings.findChildViewById(rootView, id);
            if (rlUseCustomLocation == null) {
                break missingId;
            }
            id = R.id.title;
            androidx.appcompat.widget.AppCompatTextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }
            id = R.id.tvAddress;
            androidx.appcompat.widget.AppCompatTextView tvAddress = ViewBindings.findChildViewById(rootView, id);
            if (tvAddress == null) {
                break missingId;
            }
            id = R.id.tvPrimaryAddress;
            androidx.appcompat.widget.AppCompatTextView tvPrimaryAddress = ViewBindings.findChildViewById(rootView, id);
            if (tvPrimaryAddress == null) {
                break missingId;
            }
            id = R.id.weatherIcon;
            androidx.appcompat.widget.AppCompatImageView weatherIcon = ViewBindings.findChildViewById(rootView, id);
            if (weatherIcon == null) {
                break missingId;
            }
            id = R.id.weatherInfo;
            androidx.appcompat.widget.AppCompatTextView weatherInfo = ViewBindings.findChildViewById(rootView, id);
            if (weatherInfo == null) {
                break missingId;
            }

            // The root cast happens only after all ten children are found, so a mismatched root
            // type appears as ClassCastException rather than as the missing-view error.
            return new WeatherConfigFragmentBinding((androidx.wear.widget.BoxInsetLayout) rootView, cbCustomLoc, divider1, locationInfo, rlSearchCustomLocation, rlUseCustomLocation, title, tvAddress, tvPrimaryAddress, weatherIcon, weatherInfo);
        }
        // Reached only via break; the message is the fixed prefix followed by the resource name of
        // id, for example the entry for cbCustomLoc when the check box is absent.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
