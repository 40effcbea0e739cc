/*
 * Binds a search list layout: a title, a subtitle, a header bar, an input field, an icon, a
 * refresh layout, a bottom bar and two recycler lists. inflate inflates the layout and hands the
 * root to bind. bind resolves nine required children in a fixed order and builds the binding only
 * if all of them are found. The first missing view stops the lookups and raises a
 * NullPointerException naming its resource.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import app.resources.ResourceIdsOne;
import app.resources.ResourceIdsTwo;

public final class SearchListBinding2 implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView title;

    @NonNull
    public final TextView subtitle;

    @NonNull
    public final RecyclerView list;

    @NonNull
    public final SmartRefreshLayout refreshLayout;

    @NonNull
    public final LinearLayout header;

    @NonNull
    public final AppCompatEditText input;

    /**
     * Resolved from the footer id, so this image view, not the footer field, is bound to that id.
     */
    @NonNull
    public final AppCompatImageView icon;

    /**
     * Resolved from the bottomBar id.
     */
    @NonNull
    public final LinearLayout footer;

    /**
     * A second RecyclerView, separate from list, found under its own secondList id.
     */
    @NonNull
    public final RecyclerView secondList;

    /**
     * Private; only bind builds instances, after null-checking each view.
     */
    private SearchListBinding2(
            @NonNull LinearLayout rootView,
            @NonNull TextView title,
            @NonNull TextView subtitle,
            @NonNull RecyclerView list,
            @NonNull SmartRefreshLayout refreshLayout,
            @NonNull LinearLayout header,
            @NonNull AppCompatEditText input,
            @NonNull AppCompatImageView icon,
            @NonNull LinearLayout footer,
            @NonNull RecyclerView secondList) {
        this.rootView = rootView;
        this.title = title;
        this.subtitle = subtitle;
        this.list = list;
        this.refreshLayout = refreshLayout;
        this.header = header;
        this.input = input;
        this.icon = icon;
        this.footer = footer;
        this.secondList = secondList;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SearchListBinding2 inflate(@NonNull LayoutInflater inflater) {
        // No parent and no attachment.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SearchListBinding2 inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The parent only provides layout params here. attachToParent true calls addView on it, so
        // parent must then be non-null.
        View root = inflater.inflate(ResourceIdsTwo.searchList, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SearchListBinding2 bind(@NonNull View rootView) {
        // Reassigned before each lookup, so a break leaves it at the failing id. For example, a
        // layout without the bottomBar view gets through icon, reports bottomBar and never looks
        // up secondList.
        int id;
        missingId:
        {
            id = ResourceIdsOne.headerTitle;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            id = ResourceIdsOne.headerSubtitle;
            TextView subtitle = ViewBindings.findChildViewById(rootView, id);
            if (subtitle == null) {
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

            id = ResourceIdsOne.headerBar;
            LinearLayout header = ViewBindings.findChildViewById(rootView, id);
            if (header == null) {
                break missingId;
            }

            id = ResourceIdsOne.input;
            AppCompatEditText input = ViewBindings.findChildViewById(rootView, id);
            if (input == null) {
                break missingId;
            }

            // The view under the footer id is assigned as an AppCompatImageView; any other view
            // type there throws ClassCastException at this assignment.
            id = ResourceIdsOne.footer;
            AppCompatImageView icon = ViewBindings.findChildViewById(rootView, id);
            if (icon == null) {
                break missingId;
            }

            id = ResourceIdsOne.bottomBar;
            LinearLayout footer = ViewBindings.findChildViewById(rootView, id);
            if (footer == null) {
                break missingId;
            }

            id = ResourceIdsOne.secondList;
            RecyclerView secondList = ViewBindings.findChildViewById(rootView, id);
            if (secondList == null) {
                break missingId;
            }

            // Reached only when all nine lookups succeed; the root must be a LinearLayout for the
            // cast.
            return new SearchListBinding2((LinearLayout) rootView, title, subtitle, list, refreshLayout, header, input, icon, footer, secondList);
        }
        // Builds the message from the full resource name of the missing id.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
