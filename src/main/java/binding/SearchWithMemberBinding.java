/*
 * View binding of the member-search screen. inflate creates the layout without a parent, checks
 * that the list is present, and keeps the root refresh layout and the list in final fields.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.sylavio.com.R;

/** Binds the member-search screen: a load-more list. */
public final class SearchWithMemberBinding implements ViewBinding {
    @NonNull
    public final SmartRefreshLayout refreshLayout;
    @NonNull
    public final RecyclerView recyclerView;

    private SearchWithMemberBinding(@NonNull SmartRefreshLayout refreshLayout, @NonNull RecyclerView recyclerView) {
        this.refreshLayout = refreshLayout;
        this.recyclerView = recyclerView;
    }

    @Override
    @NonNull
    public SmartRefreshLayout getRoot() {
        // The refresh layout is the root, so it is the view the screen shows.
        return refreshLayout;
    }

    @NonNull
    public static SearchWithMemberBinding inflate(@NonNull LayoutInflater inflater) {
        // The layout is inflated detached (null parent, not attached), so the caller must set the
        // root as content itself.
        View root = inflater.inflate(R.layout.act_search_with_member, null, false);
        // This searches the root's subtree by id. If the list is missing, inflate fails at once
        // with the id's resource name rather than on first use.
        RecyclerView recyclerView = ViewBindings.findChildViewById(root, R.id.recyclerView);
        if (recyclerView == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + root.getResources().getResourceName(R.id.recyclerView));
        }
        // The cast requires the layout's root element to be a SmartRefreshLayout; any other root
        // throws ClassCastException.
        return new SearchWithMemberBinding((SmartRefreshLayout) root, recyclerView);
    }
}
