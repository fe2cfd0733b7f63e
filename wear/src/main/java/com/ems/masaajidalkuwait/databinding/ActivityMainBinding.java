/*
 * Inflates or wraps the activity_main layout and exposes its page indicator, view pager and root
 * frame as typed fields that are never null. Both inflate overloads end in bind, which finds each
 * required child by id and either builds the holder or throws naming the first id it could not
 * find. A holder therefore exists only when every view was located.
 */
package com.ems.masaajidalkuwait.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.ems.masaajidalkuwait.R;
import com.rd.PageIndicatorView;

/**
 * Holder whose fields are each set once in the private constructor, so bind is the only way to
 * obtain one.
 */
public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final PageIndicatorView pageIndicatorView;

  @NonNull
  public final FrameLayout rootFL;

  @NonNull
  public final ViewPager viewPager;

  private ActivityMainBinding(@NonNull FrameLayout rootView,
      @NonNull PageIndicatorView pageIndicatorView, @NonNull FrameLayout rootFL,
      @NonNull ViewPager viewPager) {
    this.rootView = rootView;
    this.pageIndicatorView = pageIndicatorView;
    this.rootFL = rootFL;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the parent supply layout params while inflate still returns
    // this layout's own root; attaching inside inflate would return the parent instead.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    // When attachToParent is true, parent must not be null, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.pageIndicatorView;
      PageIndicatorView pageIndicatorView = ViewBindings.findChildViewById(rootView, id);
      if (pageIndicatorView == null) {
        break missingId;
      }

      // rootFL is the root cast rather than a child lookup, so it is the same object getRoot
      // returns; a root that is not a FrameLayout fails here with ClassCastException.
      FrameLayout rootFL = (FrameLayout) rootView;

      id = R.id.viewPager;
      ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      return new ActivityMainBinding((FrameLayout) rootView, pageIndicatorView, rootFL, viewPager);
    }
    // Example: with pageIndicatorView found but viewPager absent, id still holds R.id.viewPager at
    // the break, so the message carries that id's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
