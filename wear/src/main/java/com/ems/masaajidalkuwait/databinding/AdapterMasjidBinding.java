/*
 * Inflates or wraps the adapter_masjid layout, a ConstraintLayout holding a divider view and three
 * text views. bind finds line0, m1, p1 and t1 in that order, and the first one absent ends the
 * lookup with a NullPointerException carrying that id's resource name.
 */
package com.ems.masaajidalkuwait.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ems.masaajidalkuwait.R;

/**
 * Holder for one adapter_masjid view tree; all four children and the root are fixed at
 * construction.
 */
public final class AdapterMasjidBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as a plain View, so the layout may use any view class under this id.
   */
  @NonNull
  public final View line0;

  @NonNull
  public final TextView m1;

  @NonNull
  public final TextView p1;

  @NonNull
  public final TextView t1;

  private AdapterMasjidBinding(@NonNull ConstraintLayout rootView, @NonNull View line0,
      @NonNull TextView m1, @NonNull TextView p1, @NonNull TextView t1) {
    this.rootView = rootView;
    this.line0 = line0;
    this.m1 = m1;
    this.p1 = p1;
    this.t1 = t1;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdapterMasjidBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdapterMasjidBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with parent for layout params but without attaching, so the returned view is this
    // layout's root.
    View root = inflater.inflate(R.layout.adapter_masjid, parent, false);
    // A null parent with attachToParent true would fail at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdapterMasjidBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Fixed lookup order: if both p1 and t1 are missing, only p1 is reported, because the block
    // exits at the first miss.
    missingId: {
      id = R.id.line0;
      View line0 = ViewBindings.findChildViewById(rootView, id);
      if (line0 == null) {
        break missingId;
      }

      id = R.id.m1;
      TextView m1 = ViewBindings.findChildViewById(rootView, id);
      if (m1 == null) {
        break missingId;
      }

      id = R.id.p1;
      TextView p1 = ViewBindings.findChildViewById(rootView, id);
      if (p1 == null) {
        break missingId;
      }

      id = R.id.t1;
      TextView t1 = ViewBindings.findChildViewById(rootView, id);
      if (t1 == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout; a different root type throws ClassCastException
      // after all four children were found.
      return new AdapterMasjidBinding((ConstraintLayout) rootView, line0, m1, p1, t1);
    }
    // The message uses the resource name of the id in effect at the break, such as t1's full name
    // when only t1 is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
