/*
 * Gives typed access to a search result layout under a LinearLayout root: title, subtitle and
 * count texts, a header container, an empty-state container, a loading container with a
 * ProgressBar, a RecyclerView and a SmartRefreshLayout. Inflating or binding both end in bind,
 * which resolves nine children by id and builds the binding only if all are found. The stored
 * fields are the only state and are never reassigned.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources.LayoutIds;
import app.resources.ViewIds;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public final class SearchResultBinding implements ViewBinding {
    @NonNull
    private final LinearLayout root;

    @NonNull
    public final TextView countText;

    @NonNull
    public final FrameLayout emptyContainer;

    @NonNull
    public final SmartRefreshLayout refreshLayout;

    @NonNull
    public final FrameLayout loadingContainer;

    @NonNull
    public final ProgressBar loadingBar;

    @NonNull
    public final LinearLayout headerContainer;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final TextView title;

    @NonNull
    public final TextView subtitle;

    /**
     * Parameters follow the lookup order in bind, not the field order. Three TextViews share a
     * type, as do two FrameLayouts, so misplaced arguments would compile but bind the wrong views.
     */
    private SearchResultBinding(@NonNull LinearLayout root, @NonNull TextView title,
            @NonNull TextView subtitle, @NonNull LinearLayout headerContainer,
            @NonNull TextView countText, @NonNull FrameLayout emptyContainer,
            @NonNull ProgressBar loadingBar, @NonNull FrameLayout loadingContainer,
            @NonNull RecyclerView recyclerView, @NonNull SmartRefreshLayout refreshLayout) {
        this.root = root;
        this.title = title;
        this.subtitle = subtitle;
        this.headerContainer = headerContainer;
        this.countText = countText;
        this.emptyContainer = emptyContainer;
        this.loadingBar = loadingBar;
        this.loadingContainer = loadingContainer;
        this.recyclerView = recyclerView;
        this.refreshLayout = refreshLayout;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static SearchResultBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SearchResultBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The view is inflated without attaching and, if attachToParent is true, added with
        // addView, so the parent is required in that case.
        View root = inflater.inflate(LayoutIds.searchResult, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SearchResultBinding bind(@NonNull View rootView) {
        // id keeps the last looked-up view id so a missing view can be reported by name.
        int id;
        // Lookups stop at the first null. If, say, emptyContainer is absent, id holds
        // ViewIds.emptyContainer and the later lookups for progress, container, list and refresh
        // layout never run.
        missingId: {
            id = ViewIds.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            id = ViewIds.subtitle;
            TextView subtitle = ViewBindings.findChildViewById(rootView, id);
            if (subtitle == null) {
                break missingId;
            }

            id = ViewIds.headerContainer;
            LinearLayout headerContainer = ViewBindings.findChildViewById(rootView, id);
            if (headerContainer == null) {
                break missingId;
            }

            id = ViewIds.countText;
            TextView countText = ViewBindings.findChildViewById(rootView, id);
            if (countText == null) {
                break missingId;
            }

            id = ViewIds.emptyContainer;
            FrameLayout emptyContainer = ViewBindings.findChildViewById(rootView, id);
            if (emptyContainer == null) {
                break missingId;
            }

            // loadingBar is found under ViewIds.progress, which ProgressButtonBinding resolves to
            // a RadialProgressView. Because findChildViewById casts to the assigned type, a view
            // of another type here throws ClassCastException rather than being reported as
            // missing.
            id = ViewIds.progress;
            ProgressBar loadingBar = ViewBindings.findChildViewById(rootView, id);
            if (loadingBar == null) {
                break missingId;
            }

            // loadingContainer is found under ViewIds.actionView, the id RegistrationFormBinding
            // uses for its Button. The lookup is limited to this rootView, so this layout must
            // hold a FrameLayout under that id.
            id = ViewIds.actionView;
            FrameLayout loadingContainer = ViewBindings.findChildViewById(rootView, id);
            if (loadingContainer == null) {
                break missingId;
            }

            id = ViewIds.recyclerView;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            id = ViewIds.refreshLayout;
            SmartRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
            if (refreshLayout == null) {
                break missingId;
            }

            return new SearchResultBinding((LinearLayout) rootView, title, subtitle, headerContainer,
                    countText, emptyContainer, loadingBar, loadingContainer, recyclerView,
                    refreshLayout);
        }
        // Reached only through a break, with id naming the view that was null; the message carries
        // its package:type/entry resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
