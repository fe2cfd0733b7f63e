/*
 * Inflates or wraps the fragment_page1 screen, a BoxInsetLayout holding a content container, two
 * divider views, a Hijri date, remaining-time texts, a settings icon and prayer name and time
 * texts. bind resolves ten references: nine by id lookup in declaration order, and one by reusing
 * the root as rootBIL. The first lookup that returns null stops the process and the exception
 * names that id, so a returned holder always has every field set.
 */
package com.ems.masaajidalkuwait.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.wear.widget.BoxInsetLayout;

import com.ems.masaajidalkuwait.R;

/**
 * Holder for one fragment_page1 view tree; all references are final and assigned only in the
 * private constructor.
 */
public final class FragmentPage1Binding implements ViewBinding {
  @NonNull
  private final BoxInsetLayout rootView;

  @NonNull
  public final ConstraintLayout contentCL;

  /**
   * Typed as plain View, so any view class may carry this id in the layout.
   */
  @NonNull
  public final View div1;

  @NonNull
  public final View div2;

  @NonNull
  public final TextView hijriDate;

  @NonNull
  public final TextView remaining;

  @NonNull
  public final TextView remainingSec;

  /**
   * Same object as getRoot, kept as a second field for the root itself.
   */
  @NonNull
  public final BoxInsetLayout rootBIL;

  @NonNull
  public final ImageView settings;

  @NonNull
  public final TextView textPrayerName;

  @NonNull
  public final TextView textViewPrayerTime;

  private FragmentPage1Binding(@NonNull BoxInsetLayout rootView,
      @NonNull ConstraintLayout contentCL, @NonNull View div1, @NonNull View div2,
      @NonNull TextView hijriDate, @NonNull TextView remaining, @NonNull TextView remainingSec,
      @NonNull BoxInsetLayout rootBIL, @NonNull ImageView settings,
      @NonNull TextView textPrayerName, @NonNull TextView textViewPrayerTime) {
    this.rootView = rootView;
    this.contentCL = contentCL;
    this.div1 = div1;
    this.div2 = div2;
    this.hijriDate = hijriDate;
    this.remaining = remaining;
    this.remainingSec = remainingSec;
    this.rootBIL = rootBIL;
    this.settings = settings;
    this.textPrayerName = textPrayerName;
    this.textViewPrayerTime = textViewPrayerTime;
  }

  @Override
  @NonNull
  public BoxInsetLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPage1Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPage1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with parent only for layout params, so the call returns this layout's root; it is
    // added to parent below on request.
    View root = inflater.inflate(R.layout.fragment_page1, parent, false);
    // parent must not be null when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPage1Binding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // The layout must contain every id below. For example, if only remainingSec is absent, the
    // first five lookups succeed and the exception names remainingSec.
    missingId: {
      // contentCL is looked up by id, so it is a child of the root, not the root itself.
      id = R.id.contentCL;
      ConstraintLayout contentCL = ViewBindings.findChildViewById(rootView, id);
      if (contentCL == null) {
        break missingId;
      }

      id = R.id.div1;
      View div1 = ViewBindings.findChildViewById(rootView, id);
      if (div1 == null) {
        break missingId;
      }

      id = R.id.div2;
      View div2 = ViewBindings.findChildViewById(rootView, id);
      if (div2 == null) {
        break missingId;
      }

      id = R.id.hijriDate;
      TextView hijriDate = ViewBindings.findChildViewById(rootView, id);
      if (hijriDate == null) {
        break missingId;
      }

      id = R.id.remaining;
      TextView remaining = ViewBindings.findChildViewById(rootView, id);
      if (remaining == null) {
        break missingId;
      }

      id = R.id.remainingSec;
      TextView remainingSec = ViewBindings.findChildViewById(rootView, id);
      if (remainingSec == null) {
        break missingId;
      }

      // Cast placed among the lookups, so a root that is not a BoxInsetLayout throws
      // ClassCastException after remainingSec is found and before settings is searched.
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

      // The last check; reaching the constructor means all nine lookups returned non-null views.
      id = R.id.textViewPrayerTime;
      TextView textViewPrayerTime = ViewBindings.findChildViewById(rootView, id);
      if (textViewPrayerTime == null) {
        break missingId;
      }

      return new FragmentPage1Binding((BoxInsetLayout) rootView, contentCL, div1, div2, hijriDate,
          remaining, remainingSec, rootBIL, settings, textPrayerName, textViewPrayerTime);
    }
    // id holds the id that failed; its full resource name becomes part of the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
