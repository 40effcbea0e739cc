/*
 * Receives clicks on a whole BaseQuickAdapter item, with its view and position.
 */
package app.ui.click;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

public interface ItemClickListener {
    void onItemClick(BaseQuickAdapter adapter, View view, int position);
}
