/*
 * Binds a floating call layout to typed fields for its call icon, remote video view, time text and
 * time container. Both inflate overloads create the view tree and hand its root to bind. bind
 * looks up each child by id in a fixed order and either builds the binding or throws naming the
 * first missing id. The fields are set once in the private constructor and never change.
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
import com.tencent.rtmp.ui.TXCloudVideoView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FloatingTrtcCallLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView floatingCallIv;

  @NonNull
  public final TXCloudVideoView remoteVideoView;

  @NonNull
  public final TextView timeTv;

  @NonNull
  public final LinearLayout timeView;

  private FloatingTrtcCallLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView floatingCallIv, @NonNull TXCloudVideoView remoteVideoView,
      @NonNull TextView timeTv, @NonNull LinearLayout timeView) {
    this.rootView = rootView;
    this.floatingCallIv = floatingCallIv;
    this.remoteVideoView = remoteVideoView;
    this.timeTv = timeTv;
    this.timeView = timeView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FloatingTrtcCallLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FloatingTrtcCallLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent only supplies layout params here, and attaching happens through addView, so
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.floating_trtc_call_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FloatingTrtcCallLayoutBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which names it in the error below.
    int id;
    missingId: {
      id = R.id.floatingCallIv;
      AppCompatImageView floatingCallIv = ViewBindings.findChildViewById(rootView, id);
      if (floatingCallIv == null) {
        break missingId;
      }

      id = R.id.remoteVideoView;
      TXCloudVideoView remoteVideoView = ViewBindings.findChildViewById(rootView, id);
      if (remoteVideoView == null) {
        break missingId;
      }

      id = R.id.timeTv;
      TextView timeTv = ViewBindings.findChildViewById(rootView, id);
      if (timeTv == null) {
        break missingId;
      }

      id = R.id.timeView;
      LinearLayout timeView = ViewBindings.findChildViewById(rootView, id);
      if (timeView == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root passed in is not a LinearLayout.
      return new FloatingTrtcCallLayoutBinding((LinearLayout) rootView, floatingCallIv,
          remoteVideoView, timeTv, timeView);
    }
    // id still holds the failed lookup: if timeTv is absent, the message ends with its resource
    // name, such as id/timeTv, and timeView is never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
