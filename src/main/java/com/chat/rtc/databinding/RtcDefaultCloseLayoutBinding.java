/*
 * Binds a layout whose root is a DefaultCloseView, exposing its delete icon and delete label as
 * typed fields. Inflating creates the tree and calls bind, which finds the icon and then the label
 * by id. bind throws naming the first missing one, so a returned binding has both set.
 */
package com.chat.rtc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chat.rtc.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import rtc.easyfloat.widget.DefaultCloseView;

public final class RtcDefaultCloseLayoutBinding implements ViewBinding {
  @NonNull
  private final DefaultCloseView rootView;

  @NonNull
  public final ImageView ivDelete;

  @NonNull
  public final TextView tvDelete;

  private RtcDefaultCloseLayoutBinding(@NonNull DefaultCloseView rootView,
      @NonNull ImageView ivDelete, @NonNull TextView tvDelete) {
    this.rootView = rootView;
    this.ivDelete = ivDelete;
    this.tvDelete = tvDelete;
  }

  @Override
  @NonNull
  public DefaultCloseView getRoot() {
    return rootView;
  }

  @NonNull
  public static RtcDefaultCloseLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the close view is created detached and without container layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RtcDefaultCloseLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent true the root is added by addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.rtc_default_close_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RtcDefaultCloseLayoutBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which names it in the error below.
    int id;
    missingId: {
      id = R.id.iv_delete;
      ImageView ivDelete = ViewBindings.findChildViewById(rootView, id);
      if (ivDelete == null) {
        break missingId;
      }

      id = R.id.tv_delete;
      TextView tvDelete = ViewBindings.findChildViewById(rootView, id);
      if (tvDelete == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a DefaultCloseView.
      return new RtcDefaultCloseLayoutBinding((DefaultCloseView) rootView, ivDelete, tvDelete);
    }
    // Example: with iv_delete present but tv_delete absent, id was last set to tv_delete, so the
    // message names tv_delete.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
