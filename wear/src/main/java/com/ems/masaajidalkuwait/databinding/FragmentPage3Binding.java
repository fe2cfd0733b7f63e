/*
 * Gives typed fields for the views of the fragment_page3 layout, so callers find each view once
 * instead of on every use. Both inflate overloads end in bind, which looks up each required child
 * by id in a fixed order and builds the binding only when every lookup succeeds. The first id that
 * is absent is turned into its resource name and thrown as a NullPointerException. The root is
 * cast rather than looked up, so rootView and rootBIL hold the same object.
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
 * Binds R.layout.fragment_page3 (shown by Page4Fragment); rootBIL is the root itself.
 */
public final class FragmentPage3Binding implements ViewBinding {
  @NonNull
  private final BoxInsetLayout rootView;

  @NonNull
  public final TextView hijriDate;

  @NonNull
  public final TextView p1;

  @NonNull
  public final TextView p2;

  @NonNull
  public final BoxInsetLayout rootBIL;

  @NonNull
  public final ImageView settings;

  @NonNull
  public final TextView t1;

  @NonNull
  public final TextView t11;

  @NonNull
  public final TextView t13;

  @NonNull
  public final TextView t2;

  private FragmentPage3Binding(@NonNull BoxInsetLayout rootView, @NonNull TextView hijriDate, @NonNull TextView p1, @NonNull TextView p2, @NonNull BoxInsetLayout rootBIL, @NonNull ImageView settings, @NonNull TextView t1, @NonNull TextView t11, @NonNull TextView t13, @NonNull TextView t2) {
    this.rootView = rootView;
    this.hijriDate = hijriDate;
    this.p1 = p1;
    this.p2 = p2;
    this.rootBIL = rootBIL;
    this.settings = settings;
    this.t1 = t1;
    this.t11 = t11;
    this.t13 = t13;
    this.t2 = t2;
  }

  @Override
  @NonNull
  public BoxInsetLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPage3Binding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is not attached to
    // anything.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPage3Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the parent supply layout params without adding
    // the view; addView below does the attaching, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_page3, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPage3Binding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.hijriDate;
      // findChildViewById searches only below rootView and skips rootView itself, so an id that
      // sits on the root does not count as found.
      TextView hijriDate = ViewBindings.findChildViewById(rootView, id);
      if (hijriDate == null) {
        break missingId;
      }

      id = R.id.p1;
      TextView p1 = ViewBindings.findChildViewById(rootView, id);
      if (p1 == null) {
        break missingId;
      }

      id = R.id.p2;
      TextView p2 = ViewBindings.findChildViewById(rootView, id);
      if (p2 == null) {
        break missingId;
      }

      // This cast happens before settings is checked, so a root of another type throws
      // ClassCastException here, ahead of any missing-view error for the views after it.
      BoxInsetLayout rootBIL = (BoxInsetLayout) rootView;

      id = R.id.settings;
      ImageView settings = ViewBindings.findChildViewById(rootView, id);
      if (settings == null) {
        break missingId;
      }

      id = R.id.t1;
      TextView t1 = ViewBindings.findChildViewById(rootView, id);
      if (t1 == null) {
        break missingId;
      }

      id = R.id.t11;
      TextView t11 = ViewBindings.findChildViewById(rootView, id);
      if (t11 == null) {
        break missingId;
      }

      id = R.id.t13;
      TextView t13 = ViewBindings.findChildViewById(rootView, id);
      if (t13 == null) {
        break missingId;
      }

      id = R.id.t2;
      TextView t2 = ViewBindings.findChildViewById(rootView, id);
      if (t2 == null) {
        break missingId;
      }

      return new FragmentPage3Binding((BoxInsetLayout) rootView, hijriDate, p1, p2, rootBIL, settings, t1, t11, t13, t2);
    }
    // id still holds the last id tried, which is the missing one; getResourceName turns it into a
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
