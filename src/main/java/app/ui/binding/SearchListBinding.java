/*
 * Binds a search layout with a LinearLayout root, an AppCompatEditText for the query, a
 * RecyclerView and a SmartRefreshLayout. Both inflate overloads go through bind, which finds the
 * list, refresh layout and search field by id in that order. It throws a NullPointerException
 * naming the first one missing; otherwise it returns a binding holding the four references.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources.LayoutIds;
import app.resources.ViewIds;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public final class SearchListBinding implements ViewBinding {
    @NonNull
    private final LinearLayout root;

    @NonNull
    public final RecyclerView list;

    @NonNull
    public final AppCompatEditText searchEdit;

    @NonNull
    public final SmartRefreshLayout refreshLayout;

    private SearchListBinding(@NonNull LinearLayout root, @NonNull RecyclerView list,
            @NonNull SmartRefreshLayout refreshLayout, @NonNull AppCompatEditText searchEdit) {
        this.root = root;
        this.list = list;
        this.refreshLayout = refreshLayout;
        this.searchEdit = searchEdit;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static SearchListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SearchListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflating without attaching keeps the return value the layout root; when attachToParent
        // is true the view is added afterwards, so parent must not be null then.
        View root = inflater.inflate(LayoutIds.searchList, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SearchListBinding bind(@NonNull View rootView) {
        // id keeps the last looked-up view id so a missing view can be reported by name.
        int id;
        missingId: {
            // The list uses the ViewIds.recyclerView and ViewIds.refreshLayout ids that
            // ProfileBinding and SearchResultBinding also use. Lookups stay within this rootView,
            // so the same names in other layouts do not interfere.
            id = ViewIds.recyclerView;
            RecyclerView list = ViewBindings.findChildViewById(rootView, id);
            if (list == null) {
                break missingId;
            }

            id = ViewIds.refreshLayout;
            SmartRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
            if (refreshLayout == null) {
                break missingId;
            }

            id = ViewIds.searchEdit;
            AppCompatEditText searchEdit = ViewBindings.findChildViewById(rootView, id);
            if (searchEdit == null) {
                break missingId;
            }

            // Reached only when all three lookups returned a view; the root must be a LinearLayout
            // for the cast.
            return new SearchListBinding((LinearLayout) rootView, list, refreshLayout, searchEdit);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
