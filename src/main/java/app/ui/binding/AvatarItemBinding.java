/*
 * Binds the avatar item layout to typed fields. The inflate overloads inflate the layout and pass
 * the root to bind, which resolves five required children and wraps them, with the root, in a
 * final binding. bind checks the views one at a time and throws at the first one it cannot find,
 * naming that id.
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

import app.resources.ResourceIdsOne;
import app.resources.ResourceIdsTwo;

public final class AvatarItemBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final AvatarView avatar;

    @NonNull
    public final TextView title;

    @NonNull
    public final TextView subtitle;

    @NonNull
    public final AppCompatImageView icon;

    @NonNull
    public final LinearLayout actions;

    private AvatarItemBinding(
            @NonNull LinearLayout rootView,
            @NonNull AvatarView avatar,
            @NonNull TextView title,
            @NonNull TextView subtitle,
            @NonNull AppCompatImageView icon,
            @NonNull LinearLayout actions) {
        this.rootView = rootView;
        this.avatar = avatar;
        this.title = title;
        this.subtitle = subtitle;
        this.icon = icon;
        this.actions = actions;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AvatarItemBinding inflate(@NonNull LayoutInflater inflater) {
        // Shortcut for inflating with no parent and no attachment.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AvatarItemBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // parent only supplies layout params here. With attachToParent true, addView is called on
        // parent, so parent must then be non-null.
        View root = inflater.inflate(ResourceIdsTwo.avatarItem, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AvatarItemBinding bind(@NonNull View rootView) {
        // Holds the id of the current lookup, so the error path after the block can report which
        // view was absent.
        int id;
        missingId:
        {
            id = ResourceIdsOne.avatar;
            AvatarView avatar = ViewBindings.findChildViewById(rootView, id);
            if (avatar == null) {
                break missingId;
            }

            // The title field is resolved from the name id, and further down icon is resolved from
            // the badge id, so the layout ids and the field names differ here.
            id = ResourceIdsOne.name;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            id = ResourceIdsOne.subtitle;
            TextView subtitle = ViewBindings.findChildViewById(rootView, id);
            if (subtitle == null) {
                break missingId;
            }

            id = ResourceIdsOne.badge;
            AppCompatImageView icon = ViewBindings.findChildViewById(rootView, id);
            if (icon == null) {
                break missingId;
            }

            id = ResourceIdsOne.actions;
            LinearLayout actions = ViewBindings.findChildViewById(rootView, id);
            if (actions == null) {
                break missingId;
            }

            // Reached only when all five lookups succeed; the root must be a LinearLayout for the
            // cast.
            return new AvatarItemBinding((LinearLayout) rootView, avatar, title, subtitle, icon, actions);
        }
        // Example: with avatar, title and subtitle present but the badge view absent, id still
        // holds the badge id here, and the exception message names it.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
