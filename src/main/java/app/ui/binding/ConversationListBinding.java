/*
 * Binds the conversation_list layout, a LinearLayout root and twelve child views, to public final
 * fields for a screen with a refreshable list, loading area, empty text and footer. inflate
 * produces the view tree and passes its root to bind. bind resolves each id in turn and either
 * builds the binding or throws, naming the absent view. Fields are set once in the private
 * constructor, so a binding stays tied to the tree it was bound to.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resources.R;

import com.chat.base.ui.components.AvatarView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public final class ConversationListBinding implements androidx.viewbinding.ViewBinding {
  private final LinearLayout rootView;

  public final AvatarView avatarView;

  public final TextView countView;

  public final ImageView coverView;

  public final TextView emptyTextView;

  /**
   * Filled from the view found under R.id.loading_layout, which bind passes as the constructor's
   * loadingLayout argument.
   */
  public final LinearLayout actionLayout;

  public final TextView subtitleView;

  public final ProgressBar progressBar;

  public final RecyclerView recyclerView;

  public final SmartRefreshLayout refreshLayout;

  public final ImageView iconView;

  public final LinearLayout footerLayout;

  public final TextView titleView;

  /**
   * Private, so instances come only from bind, which has already checked that every argument is
   * non-null.
   */
  private ConversationListBinding(LinearLayout rootView, AvatarView avatarView,
      TextView countView, ImageView coverView, TextView emptyTextView,
      LinearLayout loadingLayout, TextView subtitleView, ProgressBar progressBar,
      RecyclerView recyclerView, SmartRefreshLayout refreshLayout, ImageView iconView,
      LinearLayout footerLayout, TextView titleView) {
    this.rootView = rootView;
    this.avatarView = avatarView;
    this.countView = countView;
    this.coverView = coverView;
    this.emptyTextView = emptyTextView;
    this.actionLayout = loadingLayout;
    this.subtitleView = subtitleView;
    this.progressBar = progressBar;
    this.recyclerView = recyclerView;
    this.refreshLayout = refreshLayout;
    this.iconView = iconView;
    this.footerLayout = footerLayout;
    this.titleView = titleView;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static ConversationListBinding inflate(LayoutInflater inflater) {
    // Same as the three-argument form with no parent and attachToParent false. The root comes back
    // unattached and without parent-derived layout params.
    return inflate(inflater, null, false);
  }

  public static ConversationListBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Attach is always false here. When attachToParent is true the root is added through
    // parent.addView afterwards, which needs a non-null parent.
    View root = inflater.inflate(R.layout.conversation_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ConversationListBinding bind(View rootView) {
    int id;
    // Breaking out of this labeled block skips the constructor and lands on the throw, with id
    // still holding the first view that came back null. ViewBindings.findChildViewById searches
    // only below rootView, so every id must belong to a descendant. Example: if recycler_view is
    // missing, the first seven lookups pass, id is R.id.recycler_view at the break, and the
    // exception carries that name.
    missingId: {
      id = R.id.avatar_view;
      AvatarView avatarView = (AvatarView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (avatarView == null) {
        break missingId;
      }

      id = R.id.count_view;
      TextView countView = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (countView == null) {
        break missingId;
      }

      id = R.id.cover_view;
      ImageView coverView = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (coverView == null) {
        break missingId;
      }

      id = R.id.empty_text_view;
      TextView emptyTextView = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (emptyTextView == null) {
        break missingId;
      }

      id = R.id.loading_layout;
      LinearLayout loadingLayout = (LinearLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (loadingLayout == null) {
        break missingId;
      }

      id = R.id.list_subtitle_view;
      TextView subtitleView = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (subtitleView == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = (ProgressBar) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = (RecyclerView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.refresh_layout;
      SmartRefreshLayout refreshLayout = (SmartRefreshLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = R.id.list_icon_view;
      ImageView iconView = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      id = R.id.footer_layout;
      LinearLayout footerLayout = (LinearLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (footerLayout == null) {
        break missingId;
      }

      id = R.id.list_title_view;
      TextView titleView = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      // Reached only when all twelve lookups returned a view. rootView is cast to LinearLayout
      // here, so a layout with a different root type fails with ClassCastException.
      return new ConversationListBinding((LinearLayout) rootView, avatarView, countView,
          coverView, emptyTextView, loadingLayout, subtitleView, progressBar, recyclerView,
          refreshLayout, iconView, footerLayout, titleView);
    }
    // Resolves the numeric id to its resource name so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
