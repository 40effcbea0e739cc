/*
 * Binds ForbiddenTime items into rows of one layout: each row shows the item's text, and shows its
 * check mark only when the item is checked.
 */
package app.group.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.chat.groupmanage.entity.ForbiddenTime;

import resources.Layouts;
import resources.ViewIds;

public class ForbiddenTimeAdapter extends BaseQuickAdapter {
    public ForbiddenTimeAdapter() {
        super(Layouts.itemForbiddenTime);
    }

    @Override // com.chad.library.adapter.base.BaseQuickAdapter
    protected void convert(BaseViewHolder helper, Object obj) {
        // Every item in this adapter must be a ForbiddenTime, or this cast throws
        // ClassCastException.
        bindForbiddenTime(helper, (ForbiddenTime) obj);
    }

    protected void bindForbiddenTime(BaseViewHolder helper, ForbiddenTime forbiddenTime) {
        helper.setText(ViewIds.forbiddenTimeText, forbiddenTime.text);
        // In this library, setVisible with false makes the view invisible rather than gone, so the
        // row keeps the check mark's space.
        helper.setVisible(ViewIds.checkedView, forbiddenTime.isChecked);
    }
}
