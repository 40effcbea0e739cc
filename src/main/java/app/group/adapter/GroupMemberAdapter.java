/*
 * Shows a member list in two row kinds chosen by each item's type. Type 1 rows show a member's
 * name and avatar. Type 2 rows use their own layout and a fixed label.
 */
package app.group.adapter;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.chat.base.ui.components.AvatarView;
import com.chat.groupmanage.entity.GroupMemberEntity;

import java.util.List;

import resources.Layouts;
import resources.Strings;
import resources.ViewIds;

public class GroupMemberAdapter extends BaseMultiItemQuickAdapter {
    public GroupMemberAdapter(List list) {
        super(list);
        // Each item's getItemType must return 1 or 2 to match one of these two registered layouts.
        addItemType(1, Layouts.itemGroupMember);
        addItemType(2, Layouts.itemGroupMemberExtra);
    }

    @Override // com.chad.library.adapter.base.BaseQuickAdapter
    protected void convert(BaseViewHolder helper, Object obj) {
        bindGroupMember(helper, (GroupMemberEntity) obj);
    }

    protected void bindGroupMember(BaseViewHolder helper, GroupMemberEntity item) {
        if (item.getItemType() == 1) {
            helper.setText(ViewIds.nameText, item.channelMember.memberName);
            ((AvatarView) helper.getView(ViewIds.avatarView)).showAvatar(item.channelMember.memberUID, (byte) 1, item.channelMember.memberAvatarCacheKey);
            // This list shows no roles, so the role label is removed from the layout.
            helper.setGone(ViewIds.roleText, true);
            return;
        }
        // Any item whose type is not 1 reaches here and shows the fixed extra-row label instead of
        // member data.
        helper.setText(ViewIds.nameText, Strings.extraItemLabel);
    }
}
