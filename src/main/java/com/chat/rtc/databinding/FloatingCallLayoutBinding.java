/*
 * Binds the floating_call_layout resource, a LinearLayout root with an image view, an org.webrtc
 * SurfaceViewRenderer and a time text view inside its own LinearLayout. inflate produces the tree
 * and hands it to bind, which resolves all four children by ID before building the binding. If any
 * child is absent, bind throws an exception naming that child's ID instead of returning a partly
 * filled binding.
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

import org.webrtc.SurfaceViewRenderer;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FloatingCallLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView floatingCallIv;

  /**
   * Typed as SurfaceViewRenderer, so the layout must declare that class under surfaceView or bind
   * throws ClassCastException.
   */
  @NonNull
  public final SurfaceViewRenderer surfaceView;

  @NonNull
  public final TextView timeTv;

  @NonNull
  public final LinearLayout timeView;

  /**
   * Private, so instances come only from bind after all four views have been found.
   */
  private FloatingCallLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView floatingCallIv, @NonNull SurfaceViewRenderer surfaceView,
      @NonNull TextView timeTv, @NonNull LinearLayout timeView) {
    this.rootView = rootView;
    this.floatingCallIv = floatingCallIv;
    this.surfaceView = surfaceView;
    this.timeTv = timeTv;
    this.timeView = timeView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FloatingCallLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FloatingCallLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only provides layout params; attaching is done by addView, so bind always gets
    // the layout root.
    View root = inflater.inflate(R.layout.floating_call_layout, parent, false);
    // parent must be non-null whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FloatingCallLayoutBinding bind(@NonNull View rootView) {
    // Every child view is required; the first one missing is reported by its resource name.
    int id;
    // id holds the ID currently being looked up, so a break reports that view. If timeTv and
    // timeView were both absent, timeTv would be named because it is checked first.
    missingId: {
      id = R.id.floatingCallIv;
      AppCompatImageView floatingCallIv = ViewBindings.findChildViewById(rootView, id);
      if (floatingCallIv == null) {
        break missingId;
      }

      id = R.id.surfaceView;
      SurfaceViewRenderer surfaceView = ViewBindings.findChildViewById(rootView, id);
      if (surfaceView == null) {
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

      return new FloatingCallLayoutBinding((LinearLayout) rootView, floatingCallIv, surfaceView,
          timeTv, timeView);
    }
    // Turns the numeric ID into its package:type/name string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
