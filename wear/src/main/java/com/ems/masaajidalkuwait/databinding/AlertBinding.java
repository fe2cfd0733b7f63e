/*
 * Inflates or wraps the alert layout, a BoxInsetLayout root with a required close text view. bind
 * reuses the root as alertRoot and looks up close, throwing a NullPointerException named after
 * close if it is absent.
 */
package com.ems.masaajidalkuwait.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.wear.widget.BoxInsetLayout;

import com.ems.masaajidalkuwait.R;

/**
 * Holder for one alert view tree; alertRoot and getRoot return the same BoxInsetLayout.
 */
public final class AlertBinding implements ViewBinding {
  @NonNull
  private final BoxInsetLayout rootView;

  @NonNull
  public final BoxInsetLayout alertRoot;

  @NonNull
  public final TextView close;

  private AlertBinding(@NonNull BoxInsetLayout rootView, @NonNull BoxInsetLayout alertRoot,
      @NonNull TextView close) {
    this.rootView = rootView;
    this.alertRoot = alertRoot;
    this.close = close;
  }

  @Override
  @NonNull
  public BoxInsetLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AlertBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AlertBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The layout is inflated unattached so its own root is returned; attachment happens below on
    // request.
    View root = inflater.inflate(R.layout.alert, parent, false);
    // parent must not be null when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AlertBinding bind(@NonNull View rootView) {
    // Assigned only before the close lookup, so close is the only id that can reach the exception.
    int id;
    missingId: {
      // Taken from the root by a cast before any lookup, so a root that is not a BoxInsetLayout
      // throws ClassCastException ahead of the close check.
      BoxInsetLayout alertRoot = (BoxInsetLayout) rootView;

      id = R.id.close;
      TextView close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      return new AlertBinding((BoxInsetLayout) rootView, alertRoot, close);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
