package adapters;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.chat.base.entity.GlobalMessage;
import com.chat.base.ui.components.AvatarView;
import com.sylavio.com.R;

/**
 * Rows of one member's messages: every row shows that member's name and avatar, then the text of
 * the message (a file message shows its file name).
 */
public class MemberSearchAdapter extends BaseQuickAdapter<GlobalMessage, BaseViewHolder> {
    private final String name;
    private final String avatarCacheKey;

    public MemberSearchAdapter(String name, String avatarCacheKey) {
        super(R.layout.item_member_search);
        this.name = name;
        this.avatarCacheKey = avatarCacheKey;
    }

    @Override
    protected void convert(BaseViewHolder holder, GlobalMessage item) {
        holder.setText(R.id.nameTv, name);
        ((AvatarView) holder.getView(R.id.avatarView)).showAvatar(item.from_uid, (byte) 1, avatarCacheKey);
        Object text = item.payload.containsKey("content") ? item.payload.get("content") : item.payload.get("name");
        holder.setText(R.id.contentTv, text == null ? "" : text.toString());
    }
}
