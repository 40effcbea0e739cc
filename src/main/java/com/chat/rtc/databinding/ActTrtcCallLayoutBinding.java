/*
 * Wraps the act_trtc_call_layout resource: inflate builds the view tree and bind walks it to find
 * seventeen required child views, storing each in a public final field next to the RelativeLayout
 * root. Both inflate overloads end in bind, so any instance holds a non-null reference in every
 * field, and a missing view stops construction with an exception. Callers reach the two
 * TXCloudVideoView surfaces, the control layouts and icons and the text views through these
 * fields, and attach the tree to a screen through getRoot().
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
import com.tencent.rtmp.ui.TXCloudVideoView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ActTrtcCallLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final View audioCoverView;

  @NonNull
  public final LinearLayout audioLayout;

  @NonNull
  public final AppCompatImageView avatarIv;

  @NonNull
  public final LinearLayout hangUpIv;

  @NonNull
  public final TXCloudVideoView localVideoView;

  @NonNull
  public final AppCompatImageView minimizeIv;

  @NonNull
  public final AppCompatImageView muteIV;

  @NonNull
  public final LinearLayout muteLayout;

  @NonNull
  public final TextView nameTv;

  @NonNull
  public final TXCloudVideoView remoteVideoView;

  @NonNull
  public final AppCompatImageView speakerIV;

  @NonNull
  public final TextView statusTv;

  @NonNull
  public final LinearLayout switchCameraLayout;

  @NonNull
  public final TextView timeTv;

  @NonNull
  public final LinearLayout userLayout;

  @NonNull
  public final AppCompatImageView videoIV;

  @NonNull
  public final LinearLayout videoLayout;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null
   * before calling this.
   */
  private ActTrtcCallLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull View audioCoverView, @NonNull LinearLayout audioLayout,
      @NonNull AppCompatImageView avatarIv, @NonNull LinearLayout hangUpIv,
      @NonNull TXCloudVideoView localVideoView, @NonNull AppCompatImageView minimizeIv,
      @NonNull AppCompatImageView muteIV, @NonNull LinearLayout muteLayout,
      @NonNull TextView nameTv, @NonNull TXCloudVideoView remoteVideoView,
      @NonNull AppCompatImageView speakerIV, @NonNull TextView statusTv,
      @NonNull LinearLayout switchCameraLayout, @NonNull TextView timeTv,
      @NonNull LinearLayout userLayout, @NonNull AppCompatImageView videoIV,
      @NonNull LinearLayout videoLayout) {
    this.rootView = rootView;
    this.audioCoverView = audioCoverView;
    this.audioLayout = audioLayout;
    this.avatarIv = avatarIv;
    this.hangUpIv = hangUpIv;
    this.localVideoView = localVideoView;
    this.minimizeIv = minimizeIv;
    this.muteIV = muteIV;
    this.muteLayout = muteLayout;
    this.nameTv = nameTv;
    this.remoteVideoView = remoteVideoView;
    this.speakerIV = speakerIV;
    this.statusTv = statusTv;
    this.switchCameraLayout = switchCameraLayout;
    this.timeTv = timeTv;
    this.userLayout = userLayout;
    this.videoIV = videoIV;
    this.videoLayout = videoLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActTrtcCallLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActTrtcCallLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.act_trtc_call_layout, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActTrtcCallLayoutBinding bind(@NonNull View rootView) {
    // Every child view is required; the first one missing is reported by its resource name.
    int id;
    // id always holds the ID of the lookup in progress, so breaking out leaves it naming the view
    // that was not found. Lookups run in field order: if muteIV and videoIV were both absent,
    // muteIV would be reported.
    missingId: {
      id = R.id.audioCoverView;
      // Each result is assigned to its declared type, so a view of a different class under this ID
      // throws ClassCastException instead of counting as missing.
      View audioCoverView = ViewBindings.findChildViewById(rootView, id);
      if (audioCoverView == null) {
        break missingId;
      }

      id = R.id.audioLayout;
      LinearLayout audioLayout = ViewBindings.findChildViewById(rootView, id);
      if (audioLayout == null) {
        break missingId;
      }

      id = R.id.avatarIv;
      AppCompatImageView avatarIv = ViewBindings.findChildViewById(rootView, id);
      if (avatarIv == null) {
        break missingId;
      }

      id = R.id.hangUpIv;
      LinearLayout hangUpIv = ViewBindings.findChildViewById(rootView, id);
      if (hangUpIv == null) {
        break missingId;
      }

      id = R.id.localVideoView;
      TXCloudVideoView localVideoView = ViewBindings.findChildViewById(rootView, id);
      if (localVideoView == null) {
        break missingId;
      }

      id = R.id.minimizeIv;
      AppCompatImageView minimizeIv = ViewBindings.findChildViewById(rootView, id);
      if (minimizeIv == null) {
        break missingId;
      }

      id = R.id.muteIV;
      AppCompatImageView muteIV = ViewBindings.findChildViewById(rootView, id);
      if (muteIV == null) {
        break missingId;
      }

      id = R.id.muteLayout;
      LinearLayout muteLayout = ViewBindings.findChildViewById(rootView, id);
      if (muteLayout == null) {
        break missingId;
      }

      id = R.id.nameTv;
      TextView nameTv = ViewBindings.findChildViewById(rootView, id);
      if (nameTv == null) {
        break missingId;
      }

      id = R.id.remoteVideoView;
      TXCloudVideoView remoteVideoView = ViewBindings.findChildViewById(rootView, id);
      if (remoteVideoView == null) {
        break missingId;
      }

      id = R.id.speakerIV;
      AppCompatImageView speakerIV = ViewBindings.findChildViewById(rootView, id);
      if (speakerIV == null) {
        break missingId;
      }

      id = R.id.statusTv;
      TextView statusTv = ViewBindings.findChildViewById(rootView, id);
      if (statusTv == null) {
        break missingId;
      }

      id = R.id.switchCameraLayout;
      LinearLayout switchCameraLayout = ViewBindings.findChildViewById(rootView, id);
      if (switchCameraLayout == null) {
        break missingId;
      }

      id = R.id.timeTv;
      TextView timeTv = ViewBindings.findChildViewById(rootView, id);
      if (timeTv == null) {
        break missingId;
      }

      id = R.id.userLayout;
      LinearLayout userLayout = ViewBindings.findChildViewById(rootView, id);
      if (userLayout == null) {
        break missingId;
      }

      id = R.id.videoIV;
      AppCompatImageView videoIV = ViewBindings.findChildViewById(rootView, id);
      if (videoIV == null) {
        break missingId;
      }

      id = R.id.videoLayout;
      LinearLayout videoLayout = ViewBindings.findChildViewById(rootView, id);
      if (videoLayout == null) {
        break missingId;
      }

      // Reached only when all seventeen lookups returned a view.
      return new ActTrtcCallLayoutBinding((RelativeLayout) rootView, audioCoverView, audioLayout,
          avatarIv, hangUpIv, localVideoView, minimizeIv, muteIV, muteLayout, nameTv,
          remoteVideoView, speakerIV, statusTv, switchCameraLayout, timeTv, userLayout, videoIV,
          videoLayout);
    }
    // Converts the numeric ID into its package:type/name form so the message names the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
