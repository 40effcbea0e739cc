/*
 * Binds the act_trtc_incoming_layout resource to eight typed child-view fields under a
 * RelativeLayout root. Both inflate overloads funnel into bind, which checks each child in turn
 * and either builds the binding or throws, naming the first absent ID. Callers use the answer,
 * answer-audio and refuse layouts, the avatar and icon images and the name and status text through
 * these fields.
 */
package com.chat.rtc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.chat.rtc.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ActTrtcIncomingLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout answerAudioIv;

  @NonNull
  public final AppCompatImageView answerIconIv;

  @NonNull
  public final LinearLayout answerIv;

  @NonNull
  public final AppCompatImageView avatarIv;

  @NonNull
  public final TextView nameTv;

  @NonNull
  public final LinearLayout refuseIv;

  @NonNull
  public final TextView statusTv;

  @NonNull
  public final LinearLayout userLayout;

  /**
   * Reachable only from bind, after every view has been found.
   */
  private ActTrtcIncomingLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout answerAudioIv, @NonNull AppCompatImageView answerIconIv,
      @NonNull LinearLayout answerIv, @NonNull AppCompatImageView avatarIv,
      @NonNull TextView nameTv, @NonNull LinearLayout refuseIv, @NonNull TextView statusTv,
      @NonNull LinearLayout userLayout) {
    this.rootView = rootView;
    this.answerAudioIv = answerAudioIv;
    this.answerIconIv = answerIconIv;
    this.answerIv = answerIv;
    this.avatarIv = avatarIv;
    this.nameTv = nameTv;
    this.refuseIv = refuseIv;
    this.statusTv = statusTv;
    this.userLayout = userLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActTrtcIncomingLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActTrtcIncomingLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params, and attaching happens through addView, so bind gets
    // the inflated root itself.
    View root = inflater.inflate(R.layout.act_trtc_incoming_layout, parent, false);
    // A true attachToParent needs a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActTrtcIncomingLayoutBinding bind(@NonNull View rootView) {
    // Every child view is required; the first one missing is reported by its resource name.
    int id;
    // id is updated before each lookup, so after a break it identifies the missing view. For
    // example, if refuseIv and statusTv were both absent, refuseIv is checked first and is the one
    // reported.
    missingId: {
      id = R.id.answerAudioIv;
      // A view of another class under this ID fails the typed assignment with ClassCastException.
      LinearLayout answerAudioIv = ViewBindings.findChildViewById(rootView, id);
      if (answerAudioIv == null) {
        break missingId;
      }

      id = R.id.answerIconIv;
      AppCompatImageView answerIconIv = ViewBindings.findChildViewById(rootView, id);
      if (answerIconIv == null) {
        break missingId;
      }

      id = R.id.answerIv;
      LinearLayout answerIv = ViewBindings.findChildViewById(rootView, id);
      if (answerIv == null) {
        break missingId;
      }

      id = R.id.avatarIv;
      AppCompatImageView avatarIv = ViewBindings.findChildViewById(rootView, id);
      if (avatarIv == null) {
        break missingId;
      }

      id = R.id.nameTv;
      TextView nameTv = ViewBindings.findChildViewById(rootView, id);
      if (nameTv == null) {
        break missingId;
      }

      id = R.id.refuseIv;
      LinearLayout refuseIv = ViewBindings.findChildViewById(rootView, id);
      if (refuseIv == null) {
        break missingId;
      }

      id = R.id.statusTv;
      TextView statusTv = ViewBindings.findChildViewById(rootView, id);
      if (statusTv == null) {
        break missingId;
      }

      id = R.id.userLayout;
      LinearLayout userLayout = ViewBindings.findChildViewById(rootView, id);
      if (userLayout == null) {
        break missingId;
      }

      return new ActTrtcIncomingLayoutBinding((RelativeLayout) rootView, answerAudioIv,
          answerIconIv, answerIv, avatarIv, nameTv, refuseIv, statusTv, userLayout);
    }
    // getResourceName gives the full package:type/name string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
