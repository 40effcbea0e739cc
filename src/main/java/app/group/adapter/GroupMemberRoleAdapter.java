/*
 * Shows group members with their role badge and a manage control whose visibility depends on the
 * viewer's role. The viewer role starts at 0 until setViewerRole sets it, and that call redraws
 * every row so the manage controls match. Rows that are not type 1 are left as their layout
 * defines them.
 */
package app.group.adapter;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.chat.base.ui.components.AvatarView;
import com.chat.base.ui.components.RoundTextView;
import com.chat.groupmanage.entity.GroupMemberEntity;

import java.util.List;

import resources.ColorRes;
import resources.Layouts;
import resources.Strings;
import resources.ViewIds;
import theme.ThemeColors;

public class GroupMemberRoleAdapter extends BaseMultiItemQuickAdapter {
    /**
     * Role of the person viewing the list; bindGroupMemberWithRole reads it to decide whether the
     * manage control is shown.
     */
    private int viewerRole;

    public GroupMemberRoleAdapter(List list) {
        super(list);
        addItemType(1, Layouts.itemGroupMember);
        addItemType(2, Layouts.itemGroupMemberExtra);
    }

    @Override // com.chad.library.adapter.base.BaseQuickAdapter
    protected void convert(BaseViewHolder helper, Object obj) {
        bindGroupMemberWithRole(helper, (GroupMemberEntity) obj);
    }

    public void setViewerRole(int viewerRole) {
        this.viewerRole = viewerRole;
        // Rebinds every row, because each row's manage control depends on this value.
        notifyItemRangeChanged(0, getData().size());
    }

    protected void bindGroupMemberWithRole(BaseViewHolder helper, GroupMemberEntity item) {
        // Type 2 rows have nothing bound, so they keep whatever their layout sets.
        if (item.getItemType() != 1) {
            return;
        }

        helper.setText(ViewIds.nameText, item.channelMember.memberName);
        ((AvatarView) helper.getView(ViewIds.avatarView)).showAvatar(item.channelMember.memberUID, (byte) 1, item.channelMember.memberAvatarCacheKey);

        // A role-1 member never shows the manage control; any other member shows it only when
        // viewerRole is 1.
        if (item.channelMember.role == 1) {
            helper.setGone(ViewIds.manageView, true);
        } else {
            helper.setGone(ViewIds.manageView, viewerRole != 1);
        }
        // Role 0 hides the badge; role 1 gets the owner label and color; any other role gets the
        // manager label and the default theme color.
        helper.setGone(ViewIds.roleText, item.channelMember.role == 0);
        helper.setText(ViewIds.roleText, item.channelMember.role == 1 ? Strings.ownerLabel : Strings.managerLabel);
        ((RoundTextView) helper.getView(ViewIds.roleText)).setBackGroundColor(item.channelMember.role == 1
                ? ContextCompat.getColor(getContext(), ColorRes.ownerRoleColor)
                : ThemeColors.defaultColor);
    }
}
