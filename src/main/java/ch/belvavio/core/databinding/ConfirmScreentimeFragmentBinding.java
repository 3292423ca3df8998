/*
 * Binds the confirm_screentime_fragment layout: a BoxInsetLayout root with a title and a message
 * text view and two CircledImageView controls, close and ok. bind resolves all four children in a
 * set order and builds the binding only when every one is present. Otherwise it throws a
 * NullPointerException naming the first missing id. inflate creates the views and feeds the root
 * to bind.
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
import ch.belvavio.core.widget.CircledImageView;

public final class ConfirmScreentimeFragmentBinding implements ViewBinding {
  @NonNull
  private final BoxInsetLayout rootView;

  @NonNull
  public final CircledImageView closeBtn;

  @NonNull
  public final AppCompatTextView messageView;

  @NonNull
  public final CircledImageView okBtn;

  @NonNull
  public final AppCompatTextView titleView;

  private ConfirmScreentimeFragmentBinding(@NonNull BoxInsetLayout rootView,
      @NonNull CircledImageView closeBtn, @NonNull AppCompatTextView messageView,
      @NonNull CircledImageView okBtn, @NonNull AppCompatTextView titleView) {
    this.rootView = rootView;
    this.closeBtn = closeBtn;
    this.messageView = messageView;
    this.okBtn = okBtn;
    this.titleView = titleView;
  }

  @Override
  @NonNull
  public BoxInsetLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ConfirmScreentimeFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ConfirmScreentimeFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout parameters; with attachToParent true it must not be null.
    View root = inflater.inflate(R.layout.confirm_screentime_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ConfirmScreentimeFragmentBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // Order matters for errors: closeBtn, messageView, okBtn, titleView. If messageView and
    // titleView were both missing, the message would name messageView, because the block breaks at
    // the first failure.
    missingId: {
      id = R.id.closeBtn;
      CircledImageView closeBtn = ViewBindings.findChildViewById(rootView, id);
      if (closeBtn == null) {
        break missingId;
      }

      id = R.id.messageView;
      AppCompatTextView messageView = ViewBindings.findChildViewById(rootView, id);
      if (messageView == null) {
        break missingId;
      }

      id = R.id.okBtn;
      // okBtn and closeBtn share the CircledImageView type, so only the id tells them apart.
      CircledImageView okBtn = ViewBindings.findChildViewById(rootView, id);
      if (okBtn == null) {
        break missingId;
      }

      id = R.id.titleView;
      AppCompatTextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      // All four locals are non-null here, which is what the @NonNull fields promise.
      return new ConfirmScreentimeFragmentBinding((BoxInsetLayout) rootView, closeBtn, messageView,
          okBtn, titleView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
