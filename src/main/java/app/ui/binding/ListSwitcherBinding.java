/*
 * Gives typed access to a list screen layout: a title, two icons, a header, a progress bar, a
 * message, a recycler list, a refresh layout, a frame, a footer and a text switcher. inflate
 * inflates the layout resource and hands the root to bind. bind resolves all eleven children in a
 * fixed order and constructs the binding only when every one of them is present. The first missing
 * view stops the lookups with a NullPointerException that carries its resource name, so no partial
 * binding is ever returned.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import app.resources.ResourceIdsOne;
import app.resources.ResourceIdsTwo;

public final class ListSwitcherBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView title;

    @NonNull
    public final AppCompatImageView leftIcon;

    /**
     * Resolved from the titleBar id.
     */
    @NonNull
    public final LinearLayout header;

    @NonNull
    public final AppCompatImageView rightIcon;

    @NonNull
    public final ProgressBar progress;

    @NonNull
    public final TextView message;

    @NonNull
    public final RecyclerView list;

    @NonNull
    public final SmartRefreshLayout refreshLayout;

    @NonNull
    public final FrameLayout frame;

    @NonNull
    public final LinearLayout footer;

    /**
     * Typed as TextSwitcher, so the view under the switcher id must be a TextSwitcher, or the
     * assignment in bind fails with ClassCastException.
     */
    @NonNull
    public final TextSwitcher switcher;

    /**
     * Only bind calls this, after each argument has been null-checked.
     */
    private ListSwitcherBinding(
            @NonNull LinearLayout rootView,
            @NonNull TextView title,
            @NonNull AppCompatImageView leftIcon,
            @NonNull LinearLayout header,
            @NonNull AppCompatImageView rightIcon,
            @NonNull ProgressBar progress,
            @NonNull TextView message,
            @NonNull RecyclerView list,
            @NonNull SmartRefreshLayout refreshLayout,
            @NonNull FrameLayout frame,
            @NonNull LinearLayout footer,
            @NonNull TextSwitcher switcher) {
        this.rootView = rootView;
        this.title = title;
        this.leftIcon = leftIcon;
        this.header = header;
        this.rightIcon = rightIcon;
        this.progress = progress;
        this.message = message;
        this.list = list;
        this.refreshLayout = refreshLayout;
        this.frame = frame;
        this.footer = footer;
        this.switcher = switcher;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ListSwitcherBinding inflate(@NonNull LayoutInflater inflater) {
        // Detached inflation with no parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ListSwitcherBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The inflater never attaches, because false is passed. attachToParent true with a null
        // parent fails at addView.
        View root = inflater.inflate(ResourceIdsTwo.listSwitcher, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ListSwitcherBinding bind(@NonNull View rootView) {
        // id is reassigned before each of the eleven lookups, so the error path can name the one
        // that failed. For example, a layout missing only the message view gets through title to
        // progress and then reports message.
        int id;
        missingId:
        {
            id = ResourceIdsOne.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            id = ResourceIdsOne.leftIcon;
            AppCompatImageView leftIcon = ViewBindings.findChildViewById(rootView, id);
            if (leftIcon == null) {
                break missingId;
            }

            // The header field is looked up under the titleBar id.
            id = ResourceIdsOne.titleBar;
            LinearLayout header = ViewBindings.findChildViewById(rootView, id);
            if (header == null) {
                break missingId;
            }

            id = ResourceIdsOne.rightIcon;
            AppCompatImageView rightIcon = ViewBindings.findChildViewById(rootView, id);
            if (rightIcon == null) {
                break missingId;
            }

            id = ResourceIdsOne.progress;
            ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
            if (progress == null) {
                break missingId;
            }

            id = ResourceIdsOne.message;
            TextView message = ViewBindings.findChildViewById(rootView, id);
            if (message == null) {
                break missingId;
            }

            id = ResourceIdsOne.list;
            RecyclerView list = ViewBindings.findChildViewById(rootView, id);
            if (list == null) {
                break missingId;
            }

            id = ResourceIdsOne.refreshLayout;
            SmartRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
            if (refreshLayout == null) {
                break missingId;
            }

            // frame comes from the contentFrame id.
            id = ResourceIdsOne.contentFrame;
            FrameLayout frame = ViewBindings.findChildViewById(rootView, id);
            if (frame == null) {
                break missingId;
            }

            id = ResourceIdsOne.footer;
            LinearLayout footer = ViewBindings.findChildViewById(rootView, id);
            if (footer == null) {
                break missingId;
            }

            id = ResourceIdsOne.switcher;
            TextSwitcher switcher = ViewBindings.findChildViewById(rootView, id);
            if (switcher == null) {
                break missingId;
            }

            // Reached only when all eleven lookups succeed; the root must be a LinearLayout for
            // the cast.
            return new ListSwitcherBinding((LinearLayout) rootView, title, leftIcon, header, rightIcon, progress, message, list, refreshLayout, frame, footer, switcher);
        }
        // Builds the error text from the full resource name of the id that failed.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
