/*
 * Binds the config_menu_activity layout, exposing its settingView WearableRecyclerView beneath a
 * BoxInsetLayout root. inflate creates the views, bind resolves them once and holds them in final
 * fields, so every later access is a field read with no id search.
 */
package ch.belvavio.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.wear.widget.BoxInsetLayout;
import androidx.wear.widget.WearableRecyclerView;

import ch.belvavio.core.R;

public final class ConfigMenuActivityBinding implements ViewBinding {
  @NonNull
  private final BoxInsetLayout rootView;

  @NonNull
  public final WearableRecyclerView settingView;

  private ConfigMenuActivityBinding(@NonNull BoxInsetLayout rootView,
      @NonNull WearableRecyclerView settingView) {
    this.rootView = rootView;
    this.settingView = settingView;
  }

  @Override
  @NonNull
  public BoxInsetLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ConfigMenuActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ConfigMenuActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is left to the addView call below, so the returned binding wraps this layout's
    // root, not the parent.
    View root = inflater.inflate(R.layout.config_menu_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ConfigMenuActivityBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      id = R.id.settingView;
      // If settingView is absent, the break leads to a NullPointerException whose message is the
      // resource name of R.id.settingView.
      WearableRecyclerView settingView = ViewBindings.findChildViewById(rootView, id);
      if (settingView == null) {
        break missingId;
      }

      // Only reached after the lookup succeeded, so settingView is never null in a constructed
      // binding.
      return new ConfigMenuActivityBinding((BoxInsetLayout) rootView, settingView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
