/*
 * Binds the fit_permission_fragment layout: a BoxInsetLayout root with a header text, an info text
 * and two MaterialButton views, login and logout. bind resolves the four children once, in order.
 * It either returns a binding holding all of them or throws naming the first id it could not find.
 * inflate creates the views and hands the root to bind.
 */
package ch.belvavio.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.wear.widget.BoxInsetLayout;

import ch.belvavio.core.R;

import com.google.android.material.button.MaterialButton;

public final class FitPermissionFragmentBinding implements ViewBinding {
  @NonNull
  private final BoxInsetLayout rootView;

  @NonNull
  public final AppCompatTextView info;

  @NonNull
  public final MaterialButton login;

  @NonNull
  public final MaterialButton logout;

  @NonNull
  public final AppCompatTextView txtHeader;

  private FitPermissionFragmentBinding(@NonNull BoxInsetLayout rootView,
      @NonNull AppCompatTextView info, @NonNull MaterialButton login,
      @NonNull MaterialButton logout, @NonNull AppCompatTextView txtHeader) {
    this.rootView = rootView;
    this.info = info;
    this.login = login;
    this.logout = logout;
    this.txtHeader = txtHeader;
  }

  @Override
  @NonNull
  public BoxInsetLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FitPermissionFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FitPermissionFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps the returned view as this layout's root; attachment,
    // if requested, happens next and needs a non-null parent.
    View root = inflater.inflate(R.layout.fit_permission_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FitPermissionFragmentBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // Lookup order is info, login, logout, txtHeader; a layout lacking both login and txtHeader
    // reports only login.
    missingId: {
      id = R.id.info;
      AppCompatTextView info = ViewBindings.findChildViewById(rootView, id);
      if (info == null) {
        break missingId;
      }

      id = R.id.login;
      // login and logout are both MaterialButton, so swapping their ids in the layout would still
      // bind without error.
      MaterialButton login = ViewBindings.findChildViewById(rootView, id);
      if (login == null) {
        break missingId;
      }

      id = R.id.logout;
      MaterialButton logout = ViewBindings.findChildViewById(rootView, id);
      if (logout == null) {
        break missingId;
      }

      id = R.id.txtHeader;
      AppCompatTextView txtHeader = ViewBindings.findChildViewById(rootView, id);
      if (txtHeader == null) {
        break missingId;
      }

      // Each field is non-null here, because any null lookup left the block earlier.
      return new FitPermissionFragmentBinding((BoxInsetLayout) rootView, info, login, logout,
          txtHeader);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
