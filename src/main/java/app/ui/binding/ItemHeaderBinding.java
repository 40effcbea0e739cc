/*
 * Gives typed access to the views of a header item layout: a root LinearLayout, title and subtitle
 * texts, an icon, an actions container, and left and right sections. Callers either inflate the
 * layout, optionally adding it to a parent, or bind an existing view. Both paths end in bind,
 * which resolves all six children by id in a fixed order and builds the object only when every
 * lookup succeeds. The instance keeps the root privately and exposes it through getRoot.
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

import app.resources.LayoutIds;
import app.resources.ViewIds;

public final class ItemHeaderBinding implements ViewBinding {
    @NonNull
    private final LinearLayout root;

    @NonNull
    public final LinearLayout actionsContainer;

    @NonNull
    public final AppCompatImageView iconView;

    @NonNull
    public final LinearLayout leftSection;

    @NonNull
    public final LinearLayout rightSection;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView subtitleText;

    private ItemHeaderBinding(@NonNull LinearLayout root, @NonNull TextView titleText,
            @NonNull LinearLayout actionsContainer, @NonNull AppCompatImageView iconView,
            @NonNull LinearLayout leftSection, @NonNull LinearLayout rightSection,
            @NonNull TextView subtitleText) {
        this.root = root;
        this.titleText = titleText;
        this.actionsContainer = actionsContainer;
        this.iconView = iconView;
        this.leftSection = leftSection;
        this.rightSection = rightSection;
        this.subtitleText = subtitleText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static ItemHeaderBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the inflater has no ViewGroup to build layout params from, so the root's
        // layout_ attributes are not applied until the view is added somewhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemHeaderBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The view is never attached during inflation; when attachToParent is true it is added
        // afterwards with addView, which needs parent to be non-null.
        View root = inflater.inflate(LayoutIds.itemHeader, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemHeaderBinding bind(@NonNull View rootView) {
        // id keeps the last looked-up view id so a missing view can be reported by name.
        int id;
        // Lookups run title, actions, icon, left, right, subtitle, and the first null breaks out
        // of the labeled block, so only that view is reported. For example, with the title present
        // but no actions container, id still holds ViewIds.actionsContainer when the exception is
        // built.
        missingId: {
            id = ViewIds.headerTitle;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = ViewIds.actionsContainer;
            LinearLayout actionsContainer = ViewBindings.findChildViewById(rootView, id);
            if (actionsContainer == null) {
                break missingId;
            }

            id = ViewIds.iconView;
            AppCompatImageView iconView = ViewBindings.findChildViewById(rootView, id);
            if (iconView == null) {
                break missingId;
            }

            id = ViewIds.leftSection;
            LinearLayout leftSection = ViewBindings.findChildViewById(rootView, id);
            if (leftSection == null) {
                break missingId;
            }

            id = ViewIds.rightSection;
            LinearLayout rightSection = ViewBindings.findChildViewById(rootView, id);
            if (rightSection == null) {
                break missingId;
            }

            id = ViewIds.headerSubtitle;
            TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }

            // The root is cast to LinearLayout, so binding a view whose root is another type fails
            // with ClassCastException even after all children were found.
            return new ItemHeaderBinding((LinearLayout) rootView, titleText, actionsContainer, iconView,
                    leftSection, rightSection, subtitleText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
