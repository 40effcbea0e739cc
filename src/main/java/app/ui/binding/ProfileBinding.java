/*
 * Gives typed access to a profile layout: a root LinearLayout with name and subtitle texts, an
 * avatar, a badge icon, a post list, a SmartRefreshLayout, a more button and a footer container.
 * The two inflate overloads inflate the layout and pass its root to bind, which resolves eight
 * children by id, one after another, and constructs the binding only when all are present. A
 * missing child ends binding with a NullPointerException naming that view's resource.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources.LayoutIds;
import app.resources.ViewIds;
import com.chat.base.ui.components.AvatarView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public final class ProfileBinding implements ViewBinding {
    @NonNull
    private final LinearLayout root;

    @NonNull
    public final TextView subtitleText;

    @NonNull
    public final LinearLayout footerContainer;

    @NonNull
    public final AppCompatImageView badgeIcon;

    @NonNull
    public final RecyclerView postList;

    @NonNull
    public final TextView nameText;

    @NonNull
    public final SmartRefreshLayout refreshLayout;

    @NonNull
    public final AppCompatImageView moreButton;

    @NonNull
    public final AvatarView avatar;

    /**
     * The constructor only stores references; all checks happen in bind, so it stays private and
     * every instance comes through bind.
     */
    private ProfileBinding(@NonNull LinearLayout root, @NonNull TextView nameText,
            @NonNull AvatarView avatar, @NonNull TextView subtitleText,
            @NonNull AppCompatImageView badgeIcon, @NonNull RecyclerView postList,
            @NonNull SmartRefreshLayout refreshLayout, @NonNull AppCompatImageView moreButton,
            @NonNull LinearLayout footerContainer) {
        this.root = root;
        this.nameText = nameText;
        this.avatar = avatar;
        this.subtitleText = subtitleText;
        this.badgeIcon = badgeIcon;
        this.postList = postList;
        this.refreshLayout = refreshLayout;
        this.moreButton = moreButton;
        this.footerContainer = footerContainer;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static ProfileBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ProfileBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot is false here, so the returned view is the layout's own root and not the
        // parent. Adding it happens next, only on request, and then parent must not be null.
        View root = inflater.inflate(LayoutIds.profile, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ProfileBinding bind(@NonNull View rootView) {
        // id keeps the last looked-up view id so a missing view can be reported by name.
        int id;
        missingId: {
            id = ViewIds.nameText;
            TextView nameText = ViewBindings.findChildViewById(rootView, id);
            if (nameText == null) {
                break missingId;
            }

            id = ViewIds.avatar;
            AvatarView avatar = ViewBindings.findChildViewById(rootView, id);
            if (avatar == null) {
                break missingId;
            }

            id = ViewIds.subtitleText;
            TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }

            // badgeIcon is found under ViewIds.iconView, the same id ItemHeaderBinding uses for
            // its icon. Each lookup searches only below its own rootView, so sharing the id across
            // layouts does not clash as long as this layout holds one such view.
            id = ViewIds.iconView;
            AppCompatImageView badgeIcon = ViewBindings.findChildViewById(rootView, id);
            if (badgeIcon == null) {
                break missingId;
            }

            id = ViewIds.recyclerView;
            RecyclerView postList = ViewBindings.findChildViewById(rootView, id);
            if (postList == null) {
                break missingId;
            }

            id = ViewIds.refreshLayout;
            SmartRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
            if (refreshLayout == null) {
                break missingId;
            }

            id = ViewIds.moreButton;
            AppCompatImageView moreButton = ViewBindings.findChildViewById(rootView, id);
            if (moreButton == null) {
                break missingId;
            }

            id = ViewIds.footerContainer;
            LinearLayout footerContainer = ViewBindings.findChildViewById(rootView, id);
            if (footerContainer == null) {
                break missingId;
            }

            // Arguments follow the constructor's parameter order, which differs from the field
            // declaration order. Both TextViews share a type, as do both image views, so swapping
            // them would compile and bind the wrong views.
            return new ProfileBinding((LinearLayout) rootView, nameText, avatar, subtitleText, badgeIcon,
                    postList, refreshLayout, moreButton, footerContainer);
        }
        // getResourceName turns the last id into its package:type/entry name for the message; it
        // runs only after a failed lookup.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
