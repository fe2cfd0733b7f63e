/*
 * Inflates or wraps the watch-face configuration screen, a ScrollView whose form holds a
 * color-style button, a minute-hand length slider and label, a ticks switch, spacers and an
 * embedded preview. bind checks the nine children in a fixed order and stops at the first id it
 * cannot find, reporting that id in a NullPointerException. The preview child is not kept as a raw
 * view. Its found view is handed to WatchFaceAndComplicationsPreviewBinding.bind, and the nested
 * binding is stored, so callers reach the preview's inner views through that field.
 */
package com.ems.masaajidalkuwait.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ems.masaajidalkuwait.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.slider.Slider;
import com.google.android.material.switchmaterial.SwitchMaterial;

/**
 * Holder whose references are all fixed in the private constructor; instances come only from bind.
 */
public final class ActivityWatchFaceConfigBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton colorStylePickerButton;

  @NonNull
  public final ConstraintLayout formLayout;

  @NonNull
  public final Slider minuteHandLengthSlider;

  @NonNull
  public final ImageView moreOptionsImageView;

  @NonNull
  public final Space postContentSpacer;

  @NonNull
  public final Space preSliderSpacer;

  /**
   * Holds a nested binding for the included preview layout rather than the view itself; the nested
   * binding's own root is the view found under R.id.preview.
   */
  @NonNull
  public final WatchFaceAndComplicationsPreviewBinding preview;

  @NonNull
  public final TextView sliderLabel;

  @NonNull
  public final SwitchMaterial ticksEnabledSwitch;

  private ActivityWatchFaceConfigBinding(@NonNull ScrollView rootView,
      @NonNull MaterialButton colorStylePickerButton, @NonNull ConstraintLayout formLayout,
      @NonNull Slider minuteHandLengthSlider, @NonNull ImageView moreOptionsImageView,
      @NonNull Space postContentSpacer, @NonNull Space preSliderSpacer,
      @NonNull WatchFaceAndComplicationsPreviewBinding preview, @NonNull TextView sliderLabel,
      @NonNull SwitchMaterial ticksEnabledSwitch) {
    this.rootView = rootView;
    this.colorStylePickerButton = colorStylePickerButton;
    this.formLayout = formLayout;
    this.minuteHandLengthSlider = minuteHandLengthSlider;
    this.moreOptionsImageView = moreOptionsImageView;
    this.postContentSpacer = postContentSpacer;
    this.preSliderSpacer = preSliderSpacer;
    this.preview = preview;
    this.sliderLabel = sliderLabel;
    this.ticksEnabledSwitch = ticksEnabledSwitch;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWatchFaceConfigBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWatchFaceConfigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With false, the inflated ScrollView is returned while still taking layout params from
    // parent; it is attached by hand below only when asked.
    View root = inflater.inflate(R.layout.activity_watch_face_config, parent, false);
    // parent must be non-null whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWatchFaceConfigBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // The lookup order sets which id is reported when several are absent. For example, if both
    // slider_label and ticks_enabled_switch are missing, only slider_label is named, because the
    // break happens there first.
    missingId: {
      id = R.id.color_style_picker_button;
      MaterialButton colorStylePickerButton = ViewBindings.findChildViewById(rootView, id);
      if (colorStylePickerButton == null) {
        break missingId;
      }

      id = R.id.form_layout;
      ConstraintLayout formLayout = ViewBindings.findChildViewById(rootView, id);
      if (formLayout == null) {
        break missingId;
      }

      id = R.id.minute_hand_length_slider;
      Slider minuteHandLengthSlider = ViewBindings.findChildViewById(rootView, id);
      if (minuteHandLengthSlider == null) {
        break missingId;
      }

      id = R.id.more_options_image_view;
      ImageView moreOptionsImageView = ViewBindings.findChildViewById(rootView, id);
      if (moreOptionsImageView == null) {
        break missingId;
      }

      id = R.id.post_content_spacer;
      Space postContentSpacer = ViewBindings.findChildViewById(rootView, id);
      if (postContentSpacer == null) {
        break missingId;
      }

      id = R.id.pre_slider_spacer;
      Space preSliderSpacer = ViewBindings.findChildViewById(rootView, id);
      if (preSliderSpacer == null) {
        break missingId;
      }

      id = R.id.preview;
      // Looked up as a plain View because it is the root of an included layout, which is bound
      // separately on the next step.
      View preview = ViewBindings.findChildViewById(rootView, id);
      if (preview == null) {
        break missingId;
      }
      // Runs only after the preview view is found, so the nested bind never sees null; any failure
      // it raises comes before the later lookups run.
      WatchFaceAndComplicationsPreviewBinding previewBinding = WatchFaceAndComplicationsPreviewBinding.bind(preview);

      id = R.id.slider_label;
      TextView sliderLabel = ViewBindings.findChildViewById(rootView, id);
      if (sliderLabel == null) {
        break missingId;
      }

      id = R.id.ticks_enabled_switch;
      SwitchMaterial ticksEnabledSwitch = ViewBindings.findChildViewById(rootView, id);
      if (ticksEnabledSwitch == null) {
        break missingId;
      }

      // The root is cast to ScrollView here, so a layout with a different root type fails with
      // ClassCastException even after every child was found.
      return new ActivityWatchFaceConfigBinding((ScrollView) rootView, colorStylePickerButton,
          formLayout, minuteHandLengthSlider, moreOptionsImageView, postContentSpacer,
          preSliderSpacer, previewBinding, sliderLabel, ticksEnabledSwitch);
    }
    // id holds the last value assigned before the break, which is the id that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
