/*
 * Inflates or wraps the adapter_1 layout, a FrameLayout holding a label text and a time text. bind
 * finds both texts by id and uses the root itself as rootFL, throwing with the missing id's
 * resource name if either text is absent.
 */
package com.ems.masaajidalkuwait.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ems.masaajidalkuwait.R;

/**
 * Holder for one adapter_1 view tree; rootFL and the root returned by getRoot are the same object.
 */
public final class Adapter1Binding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView p1Label;

  @NonNull
  public final TextView p1Time;

  @NonNull
  public final FrameLayout rootFL;

  private Adapter1Binding(@NonNull FrameLayout rootView, @NonNull TextView p1Label,
      @NonNull TextView p1Time, @NonNull FrameLayout rootFL) {
    this.rootView = rootView;
    this.p1Label = p1Label;
    this.p1Time = p1Time;
    this.rootFL = rootFL;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static Adapter1Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static Adapter1Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Returns the layout's own root while taking layout params from parent; attachment is left to
    // the check below.
    View root = inflater.inflate(R.layout.adapter_1, parent, false);
    // Requires a non-null parent whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static Adapter1Binding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // p1Label is checked before p1Time, so if both are absent the message names p1Label.
    missingId: {
      id = R.id.p1Label;
      TextView p1Label = ViewBindings.findChildViewById(rootView, id);
      if (p1Label == null) {
        break missingId;
      }

      id = R.id.p1Time;
      TextView p1Time = ViewBindings.findChildViewById(rootView, id);
      if (p1Time == null) {
        break missingId;
      }

      // Not searched for: the root view is reused, so a root that is not a FrameLayout throws
      // ClassCastException here instead of the missing-view exception.
      FrameLayout rootFL = (FrameLayout) rootView;

      return new Adapter1Binding((FrameLayout) rootView, p1Label, p1Time, rootFL);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
