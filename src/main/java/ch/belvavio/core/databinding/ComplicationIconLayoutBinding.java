/*
 * Gives typed access to the complication_icon_layout views: inflate builds the view tree and
 * passes its root to bind, which finds the background image and the icon button once and keeps
 * them in final fields. Callers then use those fields and getRoot instead of repeating id lookups.
 */
package ch.belvavio.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.belvavio.core.R;

public final class ComplicationIconLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView complicationBackground;

  @NonNull
  public final ImageButton complicationIcon;

  private ComplicationIconLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView complicationBackground, @NonNull ImageButton complicationIcon) {
    this.rootView = rootView;
    this.complicationBackground = complicationBackground;
    this.complicationIcon = complicationIcon;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ComplicationIconLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ComplicationIconLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters here; attaching is done separately, so bind
    // always gets the layout's own root, and attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.complication_icon_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ComplicationIconLayoutBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // Success returns inside this labeled block; every failed lookup breaks out, so reaching its
    // end means a required view was absent.
    missingId: {
      id = R.id.complication_background;
      ImageView complicationBackground = ViewBindings.findChildViewById(rootView, id);
      // Lookups run in a fixed order and stop at the first null, so if both views are missing only
      // complication_background is named.
      if (complicationBackground == null) {
        break missingId;
      }

      id = R.id.complication_icon;
      ImageButton complicationIcon = ViewBindings.findChildViewById(rootView, id);
      if (complicationIcon == null) {
        break missingId;
      }

      return new ComplicationIconLayoutBinding((RelativeLayout) rootView, complicationBackground,
          complicationIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
