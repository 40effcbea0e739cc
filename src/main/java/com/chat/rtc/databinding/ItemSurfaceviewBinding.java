/*
 * Binds a layout item built around a WebRTC SurfaceViewRenderer to typed fields. These cover an
 * avatar image, microphone and speaker containers, and a loading container with its LoadingView.
 * inflate creates the item under a FrameLayout root, and bind resolves the six children by id in
 * declared order. The first child not found stops the lookup and is named in the thrown error.
 */
package com.chat.rtc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.chat.rtc.R;

import org.webrtc.SurfaceViewRenderer;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import rtc.view.LoadingView;

public final class ItemSurfaceviewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AppCompatImageView avatarIv;

  @NonNull
  public final FrameLayout closeMicrophoneIv;

  @NonNull
  public final FrameLayout loadingLayout;

  @NonNull
  public final LoadingView loadingView;

  @NonNull
  public final FrameLayout speakerIv;

  @NonNull
  public final SurfaceViewRenderer surfaceView;

  private ItemSurfaceviewBinding(@NonNull FrameLayout rootView,
      @NonNull AppCompatImageView avatarIv, @NonNull FrameLayout closeMicrophoneIv,
      @NonNull FrameLayout loadingLayout, @NonNull LoadingView loadingView,
      @NonNull FrameLayout speakerIv, @NonNull SurfaceViewRenderer surfaceView) {
    this.rootView = rootView;
    this.avatarIv = avatarIv;
    this.closeMicrophoneIv = closeMicrophoneIv;
    this.loadingLayout = loadingLayout;
    this.loadingView = loadingView;
    this.speakerIv = speakerIv;
    this.surfaceView = surfaceView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSurfaceviewBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the item gets no container layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSurfaceviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false lets the inflater build params for it while addView below
    // controls attaching; a null parent with attachToParent true throws.
    View root = inflater.inflate(R.layout.item_surfaceview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSurfaceviewBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which names it in the error below.
    int id;
    missingId: {
      id = R.id.avatarIv;
      AppCompatImageView avatarIv = ViewBindings.findChildViewById(rootView, id);
      if (avatarIv == null) {
        break missingId;
      }

      id = R.id.closeMicrophoneIv;
      FrameLayout closeMicrophoneIv = ViewBindings.findChildViewById(rootView, id);
      if (closeMicrophoneIv == null) {
        break missingId;
      }

      id = R.id.loadingLayout;
      FrameLayout loadingLayout = ViewBindings.findChildViewById(rootView, id);
      if (loadingLayout == null) {
        break missingId;
      }

      id = R.id.loadingView;
      LoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.speakerIv;
      FrameLayout speakerIv = ViewBindings.findChildViewById(rootView, id);
      if (speakerIv == null) {
        break missingId;
      }

      id = R.id.surfaceView;
      SurfaceViewRenderer surfaceView = ViewBindings.findChildViewById(rootView, id);
      if (surfaceView == null) {
        break missingId;
      }

      // Reached only when all six lookups succeed; the FrameLayout cast throws ClassCastException
      // for any other root type.
      return new ItemSurfaceviewBinding((FrameLayout) rootView, avatarIv, closeMicrophoneIv,
          loadingLayout, loadingView, speakerIv, surfaceView);
    }
    // Example: with loadingView absent, id was last set to its id before the break, so the message
    // names loadingView and speakerIv and surfaceView are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
