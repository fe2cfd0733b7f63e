/*
 * Inflates or wraps the fragment_masjid_list screen, a BoxInsetLayout holding a no-connection
 * message, a progress bar, a list, a settings icon and a prayer-name text. bind looks these up in
 * a fixed order, reuses the root as rootBIL, and either returns a holder with every reference set
 * or throws naming the first id not found. The list is found under R.id.recycler_view, which is a
 * different id from the recyclerView id used by the fragment_page2 binding.
 */
package com.ems.masaajidalkuwait.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.wear.widget.BoxInsetLayout;

import com.ems.masaajidalkuwait.R;

/**
 * Holder for one fragment_masjid_list view tree; each field is set once and the class is final.
 */
public final class FragmentMasjidListBinding implements ViewBinding {
  @NonNull
  private final BoxInsetLayout rootView;

  @NonNull
  public final TextView noInterNet;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Same object as the root returned by getRoot, not a separate child view.
   */
  @NonNull
  public final BoxInsetLayout rootBIL;

  @NonNull
  public final ImageView settings;

  @NonNull
  public final TextView textPrayerName;

  private FragmentMasjidListBinding(@NonNull BoxInsetLayout rootView, @NonNull TextView noInterNet,
      @NonNull ProgressBar progressBar, @NonNull RecyclerView recyclerView,
      @NonNull BoxInsetLayout rootBIL, @NonNull ImageView settings,
      @NonNull TextView textPrayerName) {
    this.rootView = rootView;
    this.noInterNet = noInterNet;
    this.progressBar = progressBar;
    this.recyclerView = recyclerView;
    this.rootBIL = rootBIL;
    this.settings = settings;
    this.textPrayerName = textPrayerName;
  }

  @Override
  @NonNull
  public BoxInsetLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMasjidListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMasjidListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the returned view is the BoxInsetLayout root; attaching is done below
    // only when requested.
    View root = inflater.inflate(R.layout.fragment_masjid_list, parent, false);
    // Requires a non-null parent whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMasjidListBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Order matters for the report. For example, with progressBar and settings both missing, the
    // message names progressBar, because that check comes first.
    missingId: {
      id = R.id.noInterNet;
      TextView noInterNet = ViewBindings.findChildViewById(rootView, id);
      if (noInterNet == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // Uses the recycler_view id; a layout that labels its list recyclerView instead would fail
      // this lookup.
      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // The root is cast between lookups, so a root of another type throws ClassCastException
      // before settings and textPrayerName are checked.
      BoxInsetLayout rootBIL = (BoxInsetLayout) rootView;

      id = R.id.settings;
      ImageView settings = ViewBindings.findChildViewById(rootView, id);
      if (settings == null) {
        break missingId;
      }

      id = R.id.textPrayerName;
      TextView textPrayerName = ViewBindings.findChildViewById(rootView, id);
      if (textPrayerName == null) {
        break missingId;
      }

      return new FragmentMasjidListBinding((BoxInsetLayout) rootView, noInterNet, progressBar,
          recyclerView, rootBIL, settings, textPrayerName);
    }
    // id holds the last value assigned before the break, so the name matches the view that was not
    // found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
