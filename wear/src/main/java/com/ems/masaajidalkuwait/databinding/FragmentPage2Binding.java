/*
 * Inflates or wraps the fragment_page2 screen, a BoxInsetLayout holding a Hijri date text, a list
 * and a settings icon. bind finds these by id in that order and reuses the root as rootBIL. It
 * stops at the first id it cannot find and throws a NullPointerException naming that id.
 */
package com.ems.masaajidalkuwait.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.wear.widget.BoxInsetLayout;

import com.ems.masaajidalkuwait.R;

/**
 * Holder for one fragment_page2 view tree; every field is final and filled only by bind.
 */
public final class FragmentPage2Binding implements ViewBinding {
  @NonNull
  private final BoxInsetLayout rootView;

  @NonNull
  public final TextView hijriDate;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Refers to the same BoxInsetLayout returned by getRoot.
   */
  @NonNull
  public final BoxInsetLayout rootBIL;

  @NonNull
  public final ImageView settings;

  private FragmentPage2Binding(@NonNull BoxInsetLayout rootView, @NonNull TextView hijriDate,
      @NonNull RecyclerView recyclerView, @NonNull BoxInsetLayout rootBIL,
      @NonNull ImageView settings) {
    this.rootView = rootView;
    this.hijriDate = hijriDate;
    this.recyclerView = recyclerView;
    this.rootBIL = rootBIL;
    this.settings = settings;
  }

  @Override
  @NonNull
  public BoxInsetLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPage2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPage2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the layout's own root comes back; it is attached below only when
    // requested.
    View root = inflater.inflate(R.layout.fragment_page2, parent, false);
    // A null parent with attachToParent true would fail at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPage2Binding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // hijriDate is checked first, so if it and settings are both missing, only hijriDate is
    // reported.
    missingId: {
      id = R.id.hijriDate;
      TextView hijriDate = ViewBindings.findChildViewById(rootView, id);
      if (hijriDate == null) {
        break missingId;
      }

      // Uses the recyclerView id, not the recycler_view id looked up in the masjid list binding.
      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // A root that is not a BoxInsetLayout throws ClassCastException here, after the two child
      // lookups succeed.
      BoxInsetLayout rootBIL = (BoxInsetLayout) rootView;

      id = R.id.settings;
      ImageView settings = ViewBindings.findChildViewById(rootView, id);
      if (settings == null) {
        break missingId;
      }

      return new FragmentPage2Binding((BoxInsetLayout) rootView, hijriDate, recyclerView, rootBIL,
          settings);
    }
    // The resource name of the id in effect at the break goes into the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
