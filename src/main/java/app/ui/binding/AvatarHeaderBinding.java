/*
 * Holds typed references to the views of the avatar header layout, so callers do not have to look
 * each one up by id. Either inflate overload inflates the layout resource and hands the new root
 * to bind. bind can also be called directly on a root inflated elsewhere. It looks up seven
 * required child views in a fixed order and builds the final binding only when all of them are
 * found; at the first null lookup it stops and throws, so no binding is built with an absent view.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.chat.base.ui.components.AvatarView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import app.resources.ResourceIdsOne;
import app.resources.ResourceIdsTwo;

/**
 * Every field is final and is set once by the private constructor, so instances only come from
 * bind.
 */
public final class AvatarHeaderBinding implements ViewBinding {
    /**
     * Kept private and exposed through getRoot; it is the same LinearLayout object that bind
     * received.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final AvatarView avatar;

    @NonNull
    public final TextView name;

    @NonNull
    public final AppCompatImageView badge;

    @NonNull
    public final TextView time;

    @NonNull
    public final SmartRefreshLayout refreshLayout;

    /**
     * Looked up under the actions id, not under a footer id.
     */
    @NonNull
    public final LinearLayout footer;

    @NonNull
    public final TextView emptyText;

    private AvatarHeaderBinding(
            @NonNull LinearLayout rootView,
            @NonNull AvatarView avatar,
            @NonNull TextView name,
            @NonNull AppCompatImageView badge,
            @NonNull TextView time,
            @NonNull SmartRefreshLayout refreshLayout,
            @NonNull LinearLayout footer,
            @NonNull TextView emptyText) {
        this.rootView = rootView;
        this.avatar = avatar;
        this.name = name;
        this.badge = badge;
        this.time = time;
        this.refreshLayout = refreshLayout;
        this.footer = footer;
        this.emptyText = emptyText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AvatarHeaderBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes no parent, so the root gets no layout params from a parent and is returned
        // unattached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AvatarHeaderBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Passing false means the inflater uses parent only to build layout params. Attaching is
        // done by the addView call below, which needs a non-null parent whenever attachToParent is
        // true.
        View root = inflater.inflate(ResourceIdsTwo.avatarHeader, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AvatarHeaderBinding bind(@NonNull View rootView) {
        // id keeps the last id tried, so after a break it names the first missing view. For
        // example, if avatar and name are found but badge is null, the message names the badge
        // resource and the later lookups never run.
        int id;
        missingId:
        {
            id = ResourceIdsOne.avatar;
            AvatarView avatar = ViewBindings.findChildViewById(rootView, id);
            if (avatar == null) {
                break missingId;
            }

            id = ResourceIdsOne.name;
            TextView name = ViewBindings.findChildViewById(rootView, id);
            if (name == null) {
                break missingId;
            }

            id = ResourceIdsOne.badge;
            AppCompatImageView badge = ViewBindings.findChildViewById(rootView, id);
            if (badge == null) {
                break missingId;
            }

            id = ResourceIdsOne.time;
            TextView time = ViewBindings.findChildViewById(rootView, id);
            if (time == null) {
                break missingId;
            }

            id = ResourceIdsOne.refreshLayout;
            SmartRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
            if (refreshLayout == null) {
                break missingId;
            }

            id = ResourceIdsOne.actions;
            LinearLayout footer = ViewBindings.findChildViewById(rootView, id);
            if (footer == null) {
                break missingId;
            }

            id = ResourceIdsOne.emptyText;
            TextView emptyText = ViewBindings.findChildViewById(rootView, id);
            if (emptyText == null) {
                break missingId;
            }

            // The root must be a LinearLayout, or this cast throws ClassCastException.
            return new AvatarHeaderBinding((LinearLayout) rootView, avatar, name, badge, time, refreshLayout, footer, emptyText);
        }
        // getResourceName turns the int id into its full resource name for the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
