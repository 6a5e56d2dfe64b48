/*
 * Binds the pop_bottom_menu_layout layout, whose root doubles as the bg field, and the seven
 * RTextView menu entries under it. inflate turns the resource into a view tree, adds it to a
 * parent only when asked, and delegates to bind. bind takes bg straight from the root, then looks
 * up clear_cache, copy, exit, home, pyq, refresh and wechat in that order. The first absent one
 * stops the search and is reported by resource name in a NullPointerException.
 */
package com.veltator.e.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.veltator.e.R;
import com.ruffian.library.widget.RTextView;

public final class PopBottomMenuLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout bg;

  @NonNull
  public final RTextView clearCache;

  @NonNull
  public final RTextView copy;

  @NonNull
  public final RTextView exit;

  @NonNull
  public final RTextView home;

  @NonNull
  public final RTextView pyq;

  @NonNull
  public final RTextView refresh;

  @NonNull
  public final RTextView wechat;

  /**
   * rootView and bg receive the same object from bind, so both refer to the layout's root.
   */
  private PopBottomMenuLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout bg, @NonNull RTextView clearCache, @NonNull RTextView copy,
      @NonNull RTextView exit, @NonNull RTextView home, @NonNull RTextView pyq,
      @NonNull RTextView refresh, @NonNull RTextView wechat) {
    this.rootView = rootView;
    this.bg = bg;
    this.clearCache = clearCache;
    this.copy = copy;
    this.exit = exit;
    this.home = home;
    this.pyq = pyq;
    this.refresh = refresh;
    this.wechat = wechat;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopBottomMenuLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopBottomMenuLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching is done separately below, and a null
    // parent with attachToParent true throws at addView.
    View root = inflater.inflate(R.layout.pop_bottom_menu_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopBottomMenuLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // bg needs no lookup and so no missing-id check; the cast throws ClassCastException if the
      // root is not a ConstraintLayout.
      ConstraintLayout bg = (ConstraintLayout) rootView;

      id = R.id.clear_cache;
      RTextView clearCache = ViewBindings.findChildViewById(rootView, id);
      if (clearCache == null) {
        break missingId;
      }

      id = R.id.copy;
      RTextView copy = ViewBindings.findChildViewById(rootView, id);
      if (copy == null) {
        break missingId;
      }

      id = R.id.exit;
      RTextView exit = ViewBindings.findChildViewById(rootView, id);
      if (exit == null) {
        break missingId;
      }

      id = R.id.home;
      RTextView home = ViewBindings.findChildViewById(rootView, id);
      if (home == null) {
        break missingId;
      }

      id = R.id.pyq;
      RTextView pyq = ViewBindings.findChildViewById(rootView, id);
      if (pyq == null) {
        break missingId;
      }

      id = R.id.refresh;
      RTextView refresh = ViewBindings.findChildViewById(rootView, id);
      if (refresh == null) {
        break missingId;
      }

      id = R.id.wechat;
      RTextView wechat = ViewBindings.findChildViewById(rootView, id);
      if (wechat == null) {
        break missingId;
      }

      return new PopBottomMenuLayoutBinding((ConstraintLayout) rootView, bg, clearCache, copy, exit,
          home, pyq, refresh, wechat);
    }
    // Reached only via a break, so id is the first id whose lookup returned null; getResourceName
    // turns it into a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
