/*
 * Binds a layout holding one avatar image under a LinearLayout root. With a single child to find,
 * bind checks it directly rather than through a labeled block, then builds the binding.
 */
package com.chat.rtc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.chat.rtc.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemWaitingAnswerUserLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView avatarIv;

  private ItemWaitingAnswerUserLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView avatarIv) {
    this.rootView = rootView;
    this.avatarIv = avatarIv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemWaitingAnswerUserLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, leaving the view unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemWaitingAnswerUserLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching goes through addView, so attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.item_waiting_answer_user_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemWaitingAnswerUserLayoutBinding bind(@NonNull View rootView) {
    AppCompatImageView avatarIv = ViewBindings.findChildViewById(rootView, R.id.avatarIv);
    if (avatarIv == null) {
      // Since avatarIv is the only lookup, the error always names it, with the name taken from the
      // root's Resources.
      String missingId = rootView.getResources().getResourceName(R.id.avatarIv);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // Throws ClassCastException here if the root is not a LinearLayout.
    return new ItemWaitingAnswerUserLayoutBinding((LinearLayout) rootView, avatarIv);
  }
}
