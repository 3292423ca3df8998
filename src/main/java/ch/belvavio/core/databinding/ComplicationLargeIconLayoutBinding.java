/*
 * Gives typed access to the complication_large_icon_layout views. It looks up the same two ids as
 * the regular icon binding, complication_background and complication_icon, so both expose
 * identical fields over different layout resources. inflate creates the views and calls bind,
 * which resolves each child once.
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

public final class ComplicationLargeIconLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView complicationBackground;

  @NonNull
  public final ImageButton complicationIcon;

  private ComplicationLargeIconLayoutBinding(@NonNull RelativeLayout rootView,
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
  public static ComplicationLargeIconLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so no container layout parameters apply and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ComplicationLargeIconLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.complication_large_icon_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ComplicationLargeIconLayoutBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // A null lookup breaks out of this block; the success path returns inside it, so code after
    // the block runs only on failure.
    missingId: {
      id = R.id.complication_background;
      ImageView complicationBackground = ViewBindings.findChildViewById(rootView, id);
      if (complicationBackground == null) {
        break missingId;
      }

      id = R.id.complication_icon;
      ImageButton complicationIcon = ViewBindings.findChildViewById(rootView, id);
      if (complicationIcon == null) {
        break missingId;
      }

      // The root must be a RelativeLayout; another root type throws ClassCastException here, after
      // both lookups have passed.
      return new ComplicationLargeIconLayoutBinding((RelativeLayout) rootView,
          complicationBackground, complicationIcon);
    }
    // Only the first missing id is reported, so a layout lacking both views names
    // complication_background.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
