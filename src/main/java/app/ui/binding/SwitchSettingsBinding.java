/*
 * Binds the switch settings layout: a LinearLayout root holding rows, a title and two more
 * TextViews, a SwitchView and two image views. inflate loads LayoutIds.switchSettings and
 * delegates to bind, which looks up ten children in order and builds the holder. Unlike the other
 * fields, rowTwo is not looked up; it is set to the root itself, so rowTwo and getRoot() return
 * the same object.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import app.resources.LayoutIds;
import app.resources.ViewIds;

import com.chat.base.ui.components.SwitchView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class SwitchSettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout rowOne;

  /**
   * Always the same object as rootView, so changes made through this field, such as visibility or
   * padding, apply to the whole layout.
   */
  @NonNull
  public final LinearLayout rowTwo;

  @NonNull
  public final LinearLayout rowThree;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final SwitchView switchView;

  @NonNull
  public final AppCompatImageView iconOne;

  @NonNull
  public final AppCompatImageView iconTwo;

  @NonNull
  public final LinearLayout rowFour;

  @NonNull
  public final TextView labelText;

  @NonNull
  public final TextView valueText;

  @NonNull
  public final LinearLayout rowFive;

  private SwitchSettingsBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout rowOne,
      @NonNull LinearLayout rowTwo, @NonNull LinearLayout rowThree,
      @NonNull TextView titleText, @NonNull SwitchView switchView,
      @NonNull AppCompatImageView iconOne, @NonNull AppCompatImageView iconTwo,
      @NonNull LinearLayout rowFour, @NonNull TextView labelText, @NonNull TextView valueText,
      @NonNull LinearLayout rowFive) {
    this.rootView = rootView;
    this.rowOne = rowOne;
    this.rowTwo = rowTwo;
    this.rowThree = rowThree;
    this.titleText = titleText;
    this.switchView = switchView;
    this.iconOne = iconOne;
    this.iconTwo = iconTwo;
    this.rowFour = rowFour;
    this.labelText = labelText;
    this.valueText = valueText;
    this.rowFive = rowFive;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SwitchSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as calling inflate with a null parent and false; the root is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SwitchSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never told to attach, so the call returns the new root that bind expects;
    // the parent only supplies layout params.
    View root = inflater.inflate(LayoutIds.switchSettings, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null, or this throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SwitchSettingsBinding bind(@NonNull View rootView) {
    // Leaving the block means the view with the current id is missing.
    int id;
    missingId: {
      // id tracks the view being looked up, so a break leaves the first missing one in id. For
      // example, a layout lacking both switchIconOne and switchRowFive reports switchIconOne,
      // which is checked fifth.
      id = ViewIds.switchRowOne;
      LinearLayout rowOne = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (rowOne == null) {
        break missingId;
      }

      // The root itself also serves as the second row.
      LinearLayout root = (LinearLayout) rootView;

      // The root was cast above, after rowOne but before this lookup, so a root that is not a
      // LinearLayout fails with ClassCastException even when later views are missing. The third
      // row uses ViewIds.settingsRow, the id ProfileSettingsBinding reads for its fifth row.
      id = ViewIds.settingsRow;
      LinearLayout rowThree = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (rowThree == null) {
        break missingId;
      }

      id = ViewIds.switchTitleText;
      TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ViewIds.settingsSwitchView;
      SwitchView switchView = (SwitchView) ViewBindings.findChildViewById(rootView, id);
      if (switchView == null) {
        break missingId;
      }

      id = ViewIds.switchIconOne;
      AppCompatImageView iconOne = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (iconOne == null) {
        break missingId;
      }

      id = ViewIds.switchIconTwo;
      AppCompatImageView iconTwo = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (iconTwo == null) {
        break missingId;
      }

      id = ViewIds.switchRowFour;
      LinearLayout rowFour = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (rowFour == null) {
        break missingId;
      }

      id = ViewIds.switchLabelText;
      TextView labelText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (labelText == null) {
        break missingId;
      }

      id = ViewIds.switchValueText;
      TextView valueText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (valueText == null) {
        break missingId;
      }

      id = ViewIds.switchRowFive;
      LinearLayout rowFive = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (rowFive == null) {
        break missingId;
      }

      // root is passed twice, as the root and as rowTwo, so the rootView and rowTwo fields point
      // to the same LinearLayout.
      return new SwitchSettingsBinding(root, rowOne, root, rowThree, titleText, switchView, iconOne,
          iconTwo, rowFour, labelText, valueText, rowFive);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
