/*
 * Binds a layout whose root is a DefaultAddView, exposing its add icon and add label as typed
 * fields. inflate builds the tree, and bind looks up the icon, then the label. bind throws naming
 * the first one absent, so a returned binding holds both.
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

import rtc.easyfloat.widget.DefaultAddView;

public final class RtcDefaultAddLayoutBinding implements ViewBinding {
  @NonNull
  private final DefaultAddView rootView;

  @NonNull
  public final ImageView ivAdd;

  @NonNull
  public final TextView tvAdd;

  private RtcDefaultAddLayoutBinding(@NonNull DefaultAddView rootView, @NonNull ImageView ivAdd,
      @NonNull TextView tvAdd) {
    this.rootView = rootView;
    this.ivAdd = ivAdd;
    this.tvAdd = tvAdd;
  }

  @Override
  @NonNull
  public DefaultAddView getRoot() {
    return rootView;
  }

  @NonNull
  public static RtcDefaultAddLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RtcDefaultAddLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent serves only for layout params; attachToParent true with a null parent fails on
    // addView.
    View root = inflater.inflate(R.layout.rtc_default_add_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RtcDefaultAddLayoutBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which names it in the error below.
    int id;
    missingId: {
      id = R.id.iv_add;
      ImageView ivAdd = ViewBindings.findChildViewById(rootView, id);
      if (ivAdd == null) {
        break missingId;
      }

      id = R.id.tv_add;
      TextView tvAdd = ViewBindings.findChildViewById(rootView, id);
      if (tvAdd == null) {
        break missingId;
      }

      // The cast requires the root to be a DefaultAddView; any other view throws
      // ClassCastException.
      return new RtcDefaultAddLayoutBinding((DefaultAddView) rootView, ivAdd, tvAdd);
    }
    // If iv_add is missing, tv_add is never checked and the message names iv_add.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
