/*
 * Binds the profile settings layout: a LinearLayout root with eleven row layouts, three TextViews,
 * a MaterialCardView, an AppCompatImageView and a SmartRefreshLayout. inflate loads
 * LayoutIds.profileSettings and always finishes in bind. bind resolves seventeen children one by
 * one and passes them, with the root, to the private constructor. The constructor's parameter
 * order must match the fields it fills, and many parameters share the LinearLayout type, so a
 * swapped argument would still compile and wire the wrong row.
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

import com.google.android.material.card.MaterialCardView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ProfileSettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout rowOne;

  @NonNull
  public final LinearLayout rowTwo;

  @NonNull
  public final LinearLayout rowThree;

  @NonNull
  public final LinearLayout rowFour;

  @NonNull
  public final LinearLayout rowFive;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final MaterialCardView cardView;

  @NonNull
  public final LinearLayout rowSix;

  @NonNull
  public final LinearLayout rowSeven;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final LinearLayout rowEight;

  @NonNull
  public final TextView detailText;

  @NonNull
  public final LinearLayout rowNine;

  @NonNull
  public final LinearLayout rowTen;

  @NonNull
  public final LinearLayout rowEleven;

  @NonNull
  public final AppCompatImageView iconView;

  /**
   * Holds the SmartRefreshLayout found under ViewIds.refreshLayout, the same id that
   * RefreshListBinding reads from its own layout.
   */
  @NonNull
  public final SmartRefreshLayout refreshLayout;

  /**
   * Takes the root plus all seventeen children by position; only bind calls it, after every lookup
   * succeeded, so no argument is null.
   */
  private ProfileSettingsBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout rowOne,
      @NonNull LinearLayout rowTwo, @NonNull LinearLayout rowThree,
      @NonNull LinearLayout rowFour, @NonNull LinearLayout rowFive,
      @NonNull TextView titleText, @NonNull MaterialCardView cardView,
      @NonNull LinearLayout rowSix, @NonNull LinearLayout rowSeven,
      @NonNull TextView subtitleText, @NonNull LinearLayout rowEight,
      @NonNull TextView detailText, @NonNull LinearLayout rowNine,
      @NonNull LinearLayout rowTen, @NonNull LinearLayout rowEleven,
      @NonNull AppCompatImageView iconView, @NonNull SmartRefreshLayout refreshLayout) {
    this.rootView = rootView;
    this.rowOne = rowOne;
    this.rowTwo = rowTwo;
    this.rowThree = rowThree;
    this.rowFour = rowFour;
    this.rowFive = rowFive;
    this.titleText = titleText;
    this.cardView = cardView;
    this.rowSix = rowSix;
    this.rowSeven = rowSeven;
    this.subtitleText = subtitleText;
    this.rowEight = rowEight;
    this.detailText = detailText;
    this.rowNine = rowNine;
    this.rowTen = rowTen;
    this.rowEleven = rowEleven;
    this.iconView = iconView;
    this.refreshLayout = refreshLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProfileSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so the caller must add the returned root to a
    // container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProfileSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is left to the check below, because an attaching inflate would return the parent
    // instead of the new root that bind needs.
    View root = inflater.inflate(LayoutIds.profileSettings, parent, false);
    if (attachToParent) {
      // Throws NullPointerException when attachToParent is true and parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProfileSettingsBinding bind(@NonNull View rootView) {
    // Leaving the block means the view with the current id is missing.
    int id;
    missingId: {
      // id is set before every lookup, so a break leaves it naming the missing view. With
      // seventeen checks in sequence, the message names only the first absent one; for example, it
      // names profileRowTwo even if profileRowTen is also absent.
      id = ViewIds.profileRowOne;
      LinearLayout rowOne = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (rowOne == null) {
        break missingId;
      }

      id = ViewIds.profileRowTwo;
      LinearLayout rowTwo = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (rowTwo == null) {
        break missingId;
      }

      id = ViewIds.profileRowThree;
      LinearLayout rowThree = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (rowThree == null) {
        break missingId;
      }

      id = ViewIds.profileRowFour;
      LinearLayout rowFour = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (rowFour == null) {
        break missingId;
      }

      // The fifth row is found by ViewIds.settingsRow rather than a profile-prefixed id;
      // SwitchSettingsBinding reads the same id as its third row in its own layout.
      id = ViewIds.settingsRow;
      LinearLayout rowFive = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (rowFive == null) {
        break missingId;
      }

      id = ViewIds.profileTitleText;
      TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ViewIds.profileCardView;
      MaterialCardView cardView = (MaterialCardView) ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = ViewIds.profileRowSix;
      LinearLayout rowSix = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (rowSix == null) {
        break missingId;
      }

      id = ViewIds.profileRowSeven;
      LinearLayout rowSeven = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (rowSeven == null) {
        break missingId;
      }

      id = ViewIds.profileSubtitleText;
      TextView subtitleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = ViewIds.profileRowEight;
      LinearLayout rowEight = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (rowEight == null) {
        break missingId;
      }

      id = ViewIds.profileDetailText;
      TextView detailText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (detailText == null) {
        break missingId;
      }

      id = ViewIds.profileRowNine;
      LinearLayout rowNine = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (rowNine == null) {
        break missingId;
      }

      id = ViewIds.profileRowTen;
      LinearLayout rowTen = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (rowTen == null) {
        break missingId;
      }

      id = ViewIds.profileRowEleven;
      LinearLayout rowEleven = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (rowEleven == null) {
        break missingId;
      }

      id = ViewIds.profileIconView;
      AppCompatImageView iconView = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      // The last check, reached only after the sixteen earlier children were found.
      id = ViewIds.refreshLayout;
      SmartRefreshLayout refreshLayout = (SmartRefreshLayout) ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      // The root is cast only after all lookups pass; a root that is not a LinearLayout throws
      // ClassCastException here instead of the missing-view error.
      return new ProfileSettingsBinding((LinearLayout) rootView, rowOne, rowTwo, rowThree, rowFour,
          rowFive, titleText, cardView, rowSix, rowSeven, subtitleText, rowEight, detailText,
          rowNine, rowTen, rowEleven, iconView, refreshLayout);
    }
    // getResourceName converts the stored id to its package:type/entry form, and throws
    // Resources.NotFoundException for an id unknown to the resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
