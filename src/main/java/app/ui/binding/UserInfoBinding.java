/*
 * Binds the user info layout: a LinearLayout root with an AvatarView, four TextViews and a bottom
 * row layout. inflate loads LayoutIds.userInfo and always returns through bind. bind resolves the
 * six children in a fixed order and hands them, with the root, to the private constructor. A
 * missing child ends the lookups with a NullPointerException that names it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.resources.LayoutIds;
import app.resources.ViewIds;

import com.chat.base.ui.components.AvatarView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class UserInfoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final TextView idText;

  @NonNull
  public final AvatarView avatarView;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final TextView timeText;

  @NonNull
  public final LinearLayout bottomRow;

  private UserInfoBinding(@NonNull LinearLayout rootView, @NonNull TextView nameText,
      @NonNull TextView idText, @NonNull AvatarView avatarView, @NonNull TextView statusText,
      @NonNull TextView timeText, @NonNull LinearLayout bottomRow) {
    this.rootView = rootView;
    this.nameText = nameText;
    this.idText = idText;
    this.avatarView = avatarView;
    this.statusText = statusText;
    this.timeText = timeText;
    this.bottomRow = bottomRow;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the root that bind received, typed as LinearLayout, a narrower return type than
    // ViewBinding.getRoot() declares.
    return rootView;
  }

  @NonNull
  public static UserInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UserInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here; otherwise the inflater would return the parent, and bind
    // would search the container instead of this layout.
    View root = inflater.inflate(LayoutIds.userInfo, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true and parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UserInfoBinding bind(@NonNull View rootView) {
    // Leaving the block means the view with the current id is missing.
    int id;
    missingId: {
      id = ViewIds.userNameText;
      TextView nameText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      id = ViewIds.userIdText;
      TextView idText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (idText == null) {
        break missingId;
      }

      // Uses the same ViewIds.avatarView as ContactCardBinding; each lookup searches only the root
      // given here.
      id = ViewIds.avatarView;
      AvatarView avatarView = (AvatarView) ViewBindings.findChildViewById(rootView, id);
      if (avatarView == null) {
        break missingId;
      }

      id = ViewIds.userStatusText;
      TextView statusText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = ViewIds.userTimeText;
      TextView timeText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (timeText == null) {
        break missingId;
      }

      // Checked last, so a missing bottom row is reported only if all five earlier views were
      // found.
      id = ViewIds.userBottomRow;
      LinearLayout bottomRow = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (bottomRow == null) {
        break missingId;
      }

      return new UserInfoBinding((LinearLayout) rootView, nameText, idText, avatarView, statusText,
          timeText, bottomRow);
    }
    // getResourceName turns the id into a readable resource name, and throws
    // Resources.NotFoundException if the id is not defined.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
