/*
 * Binds the chat_item layout to typed fields. inflate creates the view tree and hands its root to
 * bind, which looks up nine child views by id and throws as soon as one is absent. The resulting
 * object only holds references and keeps no other state. Callers read the public fields to fill
 * the row and return getRoot to a container.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import app.resources.R;

import com.chat.base.ui.components.AvatarView;

public final class ChatItemBinding implements androidx.viewbinding.ViewBinding {
  /**
   * Root of the inflated tree. bind casts it to LinearLayout, so the layout's top element must be
   * one.
   */
  private final LinearLayout rootView;

  public final TextView titleView;

  public final AvatarView avatarView;

  public final LinearLayout contentLayout;

  public final View divider;

  public final LinearLayout iconLayout;

  public final AppCompatImageView iconView;

  public final LinearLayout rowLayout;

  public final LinearLayout actionLayout;

  public final TextView subtitleView;

  private ChatItemBinding(LinearLayout rootView, TextView titleView,
      AvatarView avatarView, LinearLayout contentLayout, View divider,
      LinearLayout iconLayout, AppCompatImageView iconView, LinearLayout rowLayout,
      LinearLayout actionLayout, TextView subtitleView) {
    this.rootView = rootView;
    this.titleView = titleView;
    this.avatarView = avatarView;
    this.contentLayout = contentLayout;
    this.divider = divider;
    this.iconLayout = iconLayout;
    this.iconView = iconView;
    this.rowLayout = rowLayout;
    this.actionLayout = actionLayout;
    this.subtitleView = subtitleView;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static ChatItemBinding inflate(LayoutInflater inflater) {
    // Builds a view with no parent, so the root gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  public static ChatItemBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false still lets the parent supply layout params, and the view
    // is added by hand only when asked. With attachToParent true, parent must be non-null or
    // addView throws.
    View root = inflater.inflate(R.layout.chat_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ChatItemBinding bind(View rootView) {
    int id;
    // Each lookup stores its id before the null check, so after a break id names the first view
    // that was not found. Lookups run in the order below. Example: if the title is found but
    // avatar_view is absent, id holds R.id.avatar_view at the break and the message names that
    // resource.
    missingId: {
      id = R.id.item_title_view;
      TextView titleView = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = R.id.avatar_view;
      AvatarView avatarView = (AvatarView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (avatarView == null) {
        break missingId;
      }

      id = R.id.content_layout;
      LinearLayout contentLayout = (LinearLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.icon_layout;
      LinearLayout iconLayout = (LinearLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (iconLayout == null) {
        break missingId;
      }

      id = R.id.icon_view;
      AppCompatImageView iconView = (AppCompatImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      id = R.id.row_layout;
      LinearLayout rowLayout = (LinearLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (rowLayout == null) {
        break missingId;
      }

      id = R.id.action_layout;
      LinearLayout actionLayout = (LinearLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (actionLayout == null) {
        break missingId;
      }

      id = R.id.item_subtitle_view;
      TextView subtitleView = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (subtitleView == null) {
        break missingId;
      }

      // Reached only when all nine lookups returned a view.
      return new ChatItemBinding((LinearLayout) rootView, titleView, avatarView, contentLayout,
          divider, iconLayout, iconView, rowLayout, actionLayout, subtitleView);
    }
    // getResourceName turns the numeric id into its package:type/name form for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
