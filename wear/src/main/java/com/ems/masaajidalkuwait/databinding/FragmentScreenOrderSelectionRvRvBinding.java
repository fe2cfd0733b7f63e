/*
 * Gives typed fields for the views of the fragment_screen_order_selection_rv_rv layout, which has
 * a LinearLayout root. inflate builds the view tree and hands it to bind. bind looks up back,
 * heading, recyclerView, save and switchhhhh in that order. It stops at the first one absent and
 * throws a NullPointerException naming that id; otherwise it builds the binding.
 */
package com.ems.masaajidalkuwait.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ems.masaajidalkuwait.R;

/**
 * Binds R.layout.fragment_screen_order_selection_rv_rv, the settings screen.
 */
public final class FragmentScreenOrderSelectionRvRvBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView back;

  @NonNull
  public final TextView heading;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView save;

  @NonNull
  public final Switch switchhhhh;

  private FragmentScreenOrderSelectionRvRvBinding(@NonNull LinearLayout rootView, @NonNull TextView back, @NonNull TextView heading, @NonNull RecyclerView recyclerView, @NonNull TextView save, @NonNull Switch switchhhhh) {
    this.rootView = rootView;
    this.back = back;
    this.heading = heading;
    this.recyclerView = recyclerView;
    this.save = save;
    this.switchhhhh = switchhhhh;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentScreenOrderSelectionRvRvBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentScreenOrderSelectionRvRvBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when a parent is given; the parent only supplies layout params,
    // and addView attaches the view, so a null parent with attachToParent true fails there.
    View root = inflater.inflate(R.layout.fragment_screen_order_selection_rv_rv, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentScreenOrderSelectionRvRvBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.back;
      TextView back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = R.id.heading;
      TextView heading = ViewBindings.findChildViewById(rootView, id);
      if (heading == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.save;
      TextView save = ViewBindings.findChildViewById(rootView, id);
      if (save == null) {
        break missingId;
      }

      id = R.id.switchhhhh;
      // If the view with this id is not a Switch, the assignment throws ClassCastException rather
      // than the missing-view error.
      Switch switchhhhh = ViewBindings.findChildViewById(rootView, id);
      if (switchhhhh == null) {
        break missingId;
      }

      // The root is cast only after all five lookups succeed, so a missing child is reported
      // before a root of the wrong type would be.
      return new FragmentScreenOrderSelectionRvRvBinding((LinearLayout) rootView, back, heading, recyclerView, save, switchhhhh);
    }
    // id holds the id of the failed lookup, and its resource name is put in the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
