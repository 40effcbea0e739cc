package com.chat.base.msgitem;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.chat.base.config.AccountConfig;

import java.util.List;
import java.util.function.BiPredicate;

/**
 * The chat list: each message is rendered by the provider CallViewController holds for its type
 * (the unknown-message text when none), on the sent side when the current user sent it.
 */
public class ChatMsgAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final WKChatBaseProvider UNKNOWN = new WKUnknownProvider();
    private final List<UiChatMsgItemEntity> data;
    private BiPredicate<View, UiChatMsgItemEntity> longClickListener;

    public ChatMsgAdapter(List<UiChatMsgItemEntity> data) {
        this.data = data;
    }

    public List<UiChatMsgItemEntity> getData() {
        return data;
    }

    /** The chat screen's message menu; returns whether it took the long press. */
    public void setOnItemLongClickListener(BiPredicate<View, UiChatMsgItemEntity> listener) {
        longClickListener = listener;
    }

    boolean onLongClick(View view, UiChatMsgItemEntity entity) {
        return longClickListener != null && longClickListener.test(view, entity);
    }

    private static WKChatIteMsgFromType fromType(UiChatMsgItemEntity entity) {
        String uid = AccountConfig.getInstance().getUid();
        return uid != null && !uid.isEmpty() && uid.equals(entity.wkMsg.fromUID)
                ? WKChatIteMsgFromType.SEND : WKChatIteMsgFromType.RECEIVED;
    }

    /** The type's provider; a type nobody registered shows the unknown-message text. */
    private static WKChatBaseProvider provider(int type) {
        WKChatBaseProvider provider = CallViewController.getInstance().getProvider(type);
        return provider == null ? UNKNOWN : provider;
    }

    /** The message type, doubled, plus one on the sent side. */
    @Override
    public int getItemViewType(int position) {
        UiChatMsgItemEntity entity = data.get(position);
        return entity.wkMsg.type * 2 + (fromType(entity) == WKChatIteMsgFromType.SEND ? 1 : 0);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        WKChatBaseProvider provider = provider(viewType / 2);
        provider.attach(parent.getContext(), this);
        View view = provider.getChatViewItem(parent,
                viewType % 2 == 1 ? WKChatIteMsgFromType.SEND : WKChatIteMsgFromType.RECEIVED);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        UiChatMsgItemEntity entity = data.get(position);
        WKChatBaseProvider provider = provider(entity.wkMsg.type);
        WKChatIteMsgFromType from = fromType(entity);
        provider.setData(position, holder.itemView, entity, from);
        provider.setMsgTimeAndStatus(entity, holder.itemView, from);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
