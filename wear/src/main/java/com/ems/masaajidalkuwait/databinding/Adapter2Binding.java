/*
 * Inflates or wraps the adapter_2 layout, a ConstraintLayout holding one required text view,
 * order1. bind returns the holder when that text is found and otherwise throws a
 * NullPointerException naming it.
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
 * Holder for one adapter_2 view tree, created only through bind.
 */
public final class Adapter2Binding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView order1;

  private Adapter2Binding(@NonNull ConstraintLayout rootView, @NonNull TextView order1) {
    this.rootView = rootView;
    this.order1 = order1;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static Adapter2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static Adapter2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached so this returns the layout itself; it is added to parent
    // below only on request.
    View root = inflater.inflate(R.layout.adapter_2, parent, false);
    // parent must be non-null when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static Adapter2Binding bind(@NonNull View rootView) {
    // Keeps the id being looked up so the code after the labeled block can name it in the
    // exception.
    int id;
    missingId: {
      id = R.id.order1;
      TextView order1 = ViewBindings.findChildViewById(rootView, id);
      if (order1 == null) {
        break missingId;
      }

      // Casting the root means a layout whose root is not a ConstraintLayout fails with
      // ClassCastException, not the missing-view message.
      return new Adapter2Binding((ConstraintLayout) rootView, order1);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
