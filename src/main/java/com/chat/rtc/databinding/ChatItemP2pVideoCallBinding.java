/*
 * Binds the chat_item_p2p_video_call resource to a LinearLayout root holding a BubbleLayout, a
 * text view and an image view. bind finds three of these by ID, and the fourth field,
 * contentLayout, is the root itself. inflate builds the tree and passes it to bind, which throws
 * an exception naming the first ID it cannot find.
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

import com.chat.base.views.BubbleLayout;
import com.chat.rtc.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ChatItemP2pVideoCallBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final BubbleLayout callView;

  /**
   * Refers to the same object as rootView, so changes made through it also affect getRoot().
   */
  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final TextView contentTv;

  @NonNull
  public final AppCompatImageView typeIv;

  private ChatItemP2pVideoCallBinding(@NonNull LinearLayout rootView,
      @NonNull BubbleLayout callView, @NonNull LinearLayout contentLayout,
      @NonNull TextView contentTv, @NonNull AppCompatImageView typeIv) {
    this.rootView = rootView;
    this.callView = callView;
    this.contentLayout = contentLayout;
    this.contentTv = contentTv;
    this.typeIv = typeIv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatItemP2pVideoCallBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatItemP2pVideoCallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; attaching is done by addView below, so bind receives
    // the item's own root.
    View root = inflater.inflate(R.layout.chat_item_p2p_video_call, parent, false);
    // attachToParent true needs a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatItemP2pVideoCallBinding bind(@NonNull View rootView) {
    // Every child view is required; the first one missing is reported by its resource name.
    int id;
    missingId: {
      id = R.id.callView;
      BubbleLayout callView = ViewBindings.findChildViewById(rootView, id);
      if (callView == null) {
        break missingId;
      }

      // The root is cast rather than searched for, so this field needs no missing-view check. A
      // root that is not a LinearLayout throws ClassCastException here.
      LinearLayout contentLayout = (LinearLayout) rootView;

      // Because id is not reassigned for contentLayout, a break here still reports contentTv.
      id = R.id.contentTv;
      TextView contentTv = ViewBindings.findChildViewById(rootView, id);
      if (contentTv == null) {
        break missingId;
      }

      id = R.id.typeIv;
      AppCompatImageView typeIv = ViewBindings.findChildViewById(rootView, id);
      if (typeIv == null) {
        break missingId;
      }

      return new ChatItemP2pVideoCallBinding((LinearLayout) rootView, callView, contentLayout,
          contentTv, typeIv);
    }
    // Converts the numeric ID into the package:type/name string used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
