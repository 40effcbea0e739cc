/*
 * Binds the act_waiting_answer_layout resource, whose root is a LinearLayout, to seven required
 * child views: three image views, two text views and two nested LinearLayouts. inflate creates the
 * tree and bind resolves each child, so a returned instance has every field set. The first child
 * that cannot be found stops bind with an exception naming its ID.
 */
package com.chat.rtc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.chat.rtc.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ActWaitingAnswerLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView answerIv;

  @NonNull
  public final AppCompatImageView avatarIv;

  /**
   * Here an AppCompatImageView, unlike the LinearLayout field of the same name in the call-screen
   * binding.
   */
  @NonNull
  public final AppCompatImageView hangUpIv;

  @NonNull
  public final TextView nameTv;

  @NonNull
  public final TextView otherTv;

  @NonNull
  public final LinearLayout userLayout;

  /**
   * A separate view from userLayout, looked up under its own ID.
   */
  @NonNull
  public final LinearLayout userLayout1;

  /**
   * Private, so instances exist only after bind has found all seven views.
   */
  private ActWaitingAnswerLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView answerIv, @NonNull AppCompatImageView avatarIv,
      @NonNull AppCompatImageView hangUpIv, @NonNull TextView nameTv, @NonNull TextView otherTv,
      @NonNull LinearLayout userLayout, @NonNull LinearLayout userLayout1) {
    this.rootView = rootView;
    this.answerIv = answerIv;
    this.avatarIv = avatarIv;
    this.hangUpIv = hangUpIv;
    this.nameTv = nameTv;
    this.otherTv = otherTv;
    this.userLayout = userLayout;
    this.userLayout1 = userLayout1;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActWaitingAnswerLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActWaitingAnswerLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only provides layout params for the root; attaching is done below with addView,
    // so bind is always handed the layout's root.
    View root = inflater.inflate(R.layout.act_waiting_answer_layout, parent, false);
    // With attachToParent true, parent must be non-null, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActWaitingAnswerLayoutBinding bind(@NonNull View rootView) {
    // Every child view is required; the first one missing is reported by its resource name.
    int id;
    // id always carries the ID of the current lookup, so a break leaves the missing view's ID in
    // place. With both otherTv and userLayout1 absent, otherTv is reported because it is checked
    // first.
    missingId: {
      id = R.id.answerIv;
      AppCompatImageView answerIv = ViewBindings.findChildViewById(rootView, id);
      if (answerIv == null) {
        break missingId;
      }

      id = R.id.avatarIv;
      AppCompatImageView avatarIv = ViewBindings.findChildViewById(rootView, id);
      if (avatarIv == null) {
        break missingId;
      }

      id = R.id.hangUpIv;
      AppCompatImageView hangUpIv = ViewBindings.findChildViewById(rootView, id);
      if (hangUpIv == null) {
        break missingId;
      }

      id = R.id.nameTv;
      TextView nameTv = ViewBindings.findChildViewById(rootView, id);
      if (nameTv == null) {
        break missingId;
      }

      id = R.id.otherTv;
      TextView otherTv = ViewBindings.findChildViewById(rootView, id);
      if (otherTv == null) {
        break missingId;
      }

      id = R.id.userLayout;
      LinearLayout userLayout = ViewBindings.findChildViewById(rootView, id);
      if (userLayout == null) {
        break missingId;
      }

      id = R.id.userLayout1;
      LinearLayout userLayout1 = ViewBindings.findChildViewById(rootView, id);
      if (userLayout1 == null) {
        break missingId;
      }

      return new ActWaitingAnswerLayoutBinding((LinearLayout) rootView, answerIv, avatarIv, hangUpIv,
          nameTv, otherTv, userLayout, userLayout1);
    }
    // Resolves the numeric ID to its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
