/*
 * RecyclerView adapter that shows each moment notification as one padded TextView: name, action
 * text and relative time, dimmed once read. The screen loads a first page through replaceItems and
 * later pages through mergeItems. Merging dedupes by id and keeps the order in which ids were
 * first seen. getLatestId reports the highest id held, and a tap passes the bound notification to
 * the consumer given to the constructor.
 */
package com.chat.uikit.moments;

import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.chat.base.utils.DensityUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.function.Consumer;

/** Rows of moment notifications, newest first; a tap hands the notification to the screen. */
final class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.Holder> {
    private final List<MomentsData.Notification> items = new ArrayList<>();
    private final Consumer<MomentsData.Notification> onClick;

    static final class Holder extends RecyclerView.ViewHolder {
        final TextView text;

        Holder(TextView text) {
            super(text);
            this.text = text;
        }
    }

    NotificationAdapter(Consumer<MomentsData.Notification> onClick) {
        this.onClick = onClick;
    }

    /**
     * Clearing first makes the merge a plain load, so a null or empty list leaves the adapter
     * empty.
     */
    void replaceItems(List<MomentsData.Notification> list) {
        items.clear();
        mergeItems(list);
    }

    /** Same id replaces in place, new ids are appended. */
    void mergeItems(List<MomentsData.Notification> list) {
        // Putting to an existing key keeps its position in a LinkedHashMap. For example, items [5,
        // 4] merged with [4', 3] become [5, 4', 3].
        LinkedHashMap<Long, MomentsData.Notification> byId = new LinkedHashMap<>();
        for (MomentsData.Notification item : items) byId.put(item.id, item);
        if (list != null) {
            // Null entries are skipped. A null list leaves the items unchanged but still triggers
            // a refresh.
            for (MomentsData.Notification item : list) if (item != null) byId.put(item.id, item);
        }
        items.clear();
        items.addAll(byId.values());
        // Refreshes every row, because any position may have been replaced.
        notifyDataSetChanged();
    }

    /** The highest id shown, 0 when empty. */
    long getLatestId() {
        long latest = 0;
        // For ids 7, 9 and 3 this gives 9. Ids all at or below 0 give 0.
        for (MomentsData.Notification item : items) latest = Math.max(latest, item.id);
        return latest;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView text = new TextView(parent.getContext());
        int padding = DensityUtils.dp(12);
        text.setPadding(padding, padding, padding, padding);
        text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new Holder(text);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        MomentsData.Notification item = items.get(position);
        // Falls back to the uid when the name is null or empty.
        String name = TextUtils.isEmpty(item.user_name) ? item.uid : item.user_name;
        // Any type other than "like" is shown as a comment, with a null content shown as empty.
        String action = "like".equals(item.type) ? "赞了你的动态" : "评论：" + (item.content == null ? "" : item.content);
        holder.text.setText(name + " " + action + "  " + TimeFormatter.formatTime(item.created_at));
        // Read rows show at 60% opacity.
        holder.text.setAlpha(item.is_read == 1 ? 0.6f : 1f);
        // The listener is set on every bind because holders are reused; it captures this
        // position's notification.
        holder.itemView.setOnClickListener(v -> onClick.accept(item));
    }
}
