/*
 * Binds the chat options layout: a LinearLayout root holding three SwitchView toggles, four text
 * labels, two row layouts, a horizontal scroll view and a card. inflate creates the tree from
 * LayoutIds.chatOptions and always finishes in bind. bind resolves the eleven children in a fixed
 * order and returns a holder whose public final fields keep pointing at those views. The
 * constructor is private, so bind is the only way to create an instance.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.resources.LayoutIds;
import app.resources.ViewIds;

import com.chat.base.ui.components.SwitchView;
import com.google.android.material.card.MaterialCardView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ChatOptionsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SwitchView switchOne;

  @NonNull
  public final TextView labelOne;

  @NonNull
  public final SwitchView switchTwo;

  @NonNull
  public final TextView labelTwo;

  @NonNull
  public final LinearLayout rowOne;

  @NonNull
  public final HorizontalScrollView scrollView;

  @NonNull
  public final TextView labelThree;

  @NonNull
  public final SwitchView switchThree;

  @NonNull
  public final LinearLayout rowTwo;

  @NonNull
  public final TextView labelFour;

  @NonNull
  public final MaterialCardView cardView;

  private ChatOptionsBinding(@NonNull LinearLayout rootView, @NonNull SwitchView switchOne,
      @NonNull TextView labelOne, @NonNull SwitchView switchTwo, @NonNull TextView labelTwo,
      @NonNull LinearLayout rowOne, @NonNull HorizontalScrollView scrollView,
      @NonNull TextView labelThree, @NonNull SwitchView switchThree,
      @NonNull LinearLayout rowTwo, @NonNull TextView labelFour,
      @NonNull MaterialCardView cardView) {
    this.rootView = rootView;
    this.switchOne = switchOne;
    this.labelOne = labelOne;
    this.switchTwo = switchTwo;
    this.labelTwo = labelTwo;
    this.rowOne = rowOne;
    this.scrollView = scrollView;
    this.labelThree = labelThree;
    this.switchThree = switchThree;
    this.rowTwo = rowTwo;
    this.labelFour = labelFour;
    this.cardView = cardView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatOptionsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no layout params from a container and is left
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach, because with attachment it would return the parent
    // instead of the new root; the parent still supplies layout params.
    View root = inflater.inflate(LayoutIds.chatOptions, parent, false);
    if (attachToParent) {
      // If attachToParent is true, parent must be non-null, or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatOptionsBinding bind(@NonNull View rootView) {
    // Leaving the block means the view with the current id is missing.
    int id;
    missingId: {
      // Each id is stored before its lookup, so after a break id still holds the first missing
      // view. For example, if chatLabelTwo and chatCardView are both absent, the fourth check
      // breaks first and the message names chatLabelTwo's resource.
      id = ViewIds.chatSwitchOne;
      SwitchView switchOne = (SwitchView) ViewBindings.findChildViewById(rootView, id);
      if (switchOne == null) {
        break missingId;
      }

      id = ViewIds.chatLabelOne;
      TextView labelOne = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (labelOne == null) {
        break missingId;
      }

      id = ViewIds.chatSwitchTwo;
      SwitchView switchTwo = (SwitchView) ViewBindings.findChildViewById(rootView, id);
      if (switchTwo == null) {
        break missingId;
      }

      id = ViewIds.chatLabelTwo;
      TextView labelTwo = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (labelTwo == null) {
        break missingId;
      }

      id = ViewIds.chatRowOne;
      LinearLayout rowOne = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (rowOne == null) {
        break missingId;
      }

      id = ViewIds.chatScrollView;
      HorizontalScrollView scrollView = (HorizontalScrollView) ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = ViewIds.chatLabelThree;
      TextView labelThree = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (labelThree == null) {
        break missingId;
      }

      id = ViewIds.chatSwitchThree;
      SwitchView switchThree = (SwitchView) ViewBindings.findChildViewById(rootView, id);
      if (switchThree == null) {
        break missingId;
      }

      id = ViewIds.chatRowTwo;
      LinearLayout rowTwo = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (rowTwo == null) {
        break missingId;
      }

      id = ViewIds.chatLabelFour;
      TextView labelFour = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (labelFour == null) {
        break missingId;
      }

      id = ViewIds.chatCardView;
      MaterialCardView cardView = (MaterialCardView) ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      // The root is cast only after every child was found; a root that is not a LinearLayout
      // throws ClassCastException here.
      return new ChatOptionsBinding((LinearLayout) rootView, switchOne, labelOne, switchTwo,
          labelTwo, rowOne, scrollView, labelThree, switchThree, rowTwo, labelFour, cardView);
    }
    // getResourceName turns the numeric id into its package:type/entry name for the message, and
    // throws Resources.NotFoundException if the id is not a resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
