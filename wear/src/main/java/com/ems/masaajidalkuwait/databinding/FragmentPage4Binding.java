/*
 * Gives typed fields for the views of the fragment_page4 layout. Each inflate overload inflates
 * the layout and passes the root to bind. bind checks hijriDate, settings and t11 through t555 in
 * that order, stopping at the first absent id and throwing a NullPointerException that names it.
 * rootBIL is not found by id but is the root view cast, so it is the same object that getRoot
 * returns.
 */
package com.ems.masaajidalkuwait.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.wear.widget.BoxInsetLayout;

import com.ems.masaajidalkuwait.R;

/**
 * Binds R.layout.fragment_page4 (shown by Page5Fragment); rootBIL is the root itself.
 */
public final class FragmentPage4Binding implements ViewBinding {
  @NonNull
  private final BoxInsetLayout rootView;

  @NonNull
  public final TextView hijriDate;

  @NonNull
  public final BoxInsetLayout rootBIL;

  @NonNull
  public final ImageView settings;

  @NonNull
  public final TextView t11;

  @NonNull
  public final TextView t111;

  @NonNull
  public final TextView t222;

  @NonNull
  public final TextView t333;

  @NonNull
  public final TextView t444;

  @NonNull
  public final TextView t555;

  private FragmentPage4Binding(@NonNull BoxInsetLayout rootView, @NonNull TextView hijriDate, @NonNull BoxInsetLayout rootBIL, @NonNull ImageView settings, @NonNull TextView t11, @NonNull TextView t111, @NonNull TextView t222, @NonNull TextView t333, @NonNull TextView t444, @NonNull TextView t555) {
    this.rootView = rootView;
    this.hijriDate = hijriDate;
    this.rootBIL = rootBIL;
    this.settings = settings;
    this.t11 = t11;
    this.t111 = t111;
    this.t222 = t222;
    this.t333 = t333;
    this.t444 = t444;
    this.t555 = t555;
  }

  @Override
  @NonNull
  public BoxInsetLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPage4Binding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the inflated root takes no layout params from a container and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPage4Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params; attachToRoot stays false and addView attaches
    // afterwards, which needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_page4, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPage4Binding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.hijriDate;
      // Lookups skip rootView itself and search its descendants, so each id must be on a child
      // view.
      TextView hijriDate = ViewBindings.findChildViewById(rootView, id);
      if (hijriDate == null) {
        break missingId;
      }

      // A root that is not a BoxInsetLayout fails here with ClassCastException once hijriDate has
      // been found, before the remaining ids are checked.
      BoxInsetLayout rootBIL = (BoxInsetLayout) rootView;

      id = R.id.settings;
      ImageView settings = ViewBindings.findChildViewById(rootView, id);
      if (settings == null) {
        break missingId;
      }

      id = R.id.t11;
      TextView t11 = ViewBindings.findChildViewById(rootView, id);
      if (t11 == null) {
        break missingId;
      }

      id = R.id.t111;
      TextView t111 = ViewBindings.findChildViewById(rootView, id);
      if (t111 == null) {
        break missingId;
      }

      id = R.id.t222;
      TextView t222 = ViewBindings.findChildViewById(rootView, id);
      if (t222 == null) {
        break missingId;
      }

      id = R.id.t333;
      TextView t333 = ViewBindings.findChildViewById(rootView, id);
      if (t333 == null) {
        break missingId;
      }

      id = R.id.t444;
      TextView t444 = ViewBindings.findChildViewById(rootView, id);
      if (t444 == null) {
        break missingId;
      }

      id = R.id.t555;
      TextView t555 = ViewBindings.findChildViewById(rootView, id);
      if (t555 == null) {
        break missingId;
      }

      // The same cast as rootBIL, so both fields refer to the one root object.
      return new FragmentPage4Binding((BoxInsetLayout) rootView, hijriDate, rootBIL, settings, t11, t111, t222, t333, t444, t555);
    }
    // After the break, id is the first id whose lookup returned null, and its resource name
    // becomes the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
