/*
 * Supplies a one-row RecyclerView header showing the profile's cover image, avatar and name. Until
 * setProfile provides data, the uid passed to the constructor stands in for both the avatar and
 * the name. setProfile rebinds row 0, and every bind resets the cover before loading a new one, so
 * a missing cover URL leaves the cover empty.
 */
package com.chat.uikit.moments;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.chat.base.ui.components.AvatarView;

import imageloader.ImageLoader;
import app.resources.ResourceIdsOne;
import app.resources.ResourceIdsTwo;

final class MomentsHeaderAdapter extends RecyclerView.Adapter<MomentsHeaderAdapter.HeaderViewHolder> {
    private final String fallbackUid;
    private final View.OnClickListener clickListener;
    private MomentsData.Profile profile;

    static final class HeaderViewHolder extends RecyclerView.ViewHolder {
        final ImageView coverImage;
        final AvatarView avatarView;
        final TextView nameText;

        HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(ResourceIdsOne.momentsCover);
            avatarView = itemView.findViewById(ResourceIdsOne.momentsAvatar);
            nameText = itemView.findViewById(ResourceIdsOne.momentsName);
            avatarView.setSize(66f, 10f);
        }
    }

    MomentsHeaderAdapter(@NonNull String fallbackUid, @NonNull View.OnClickListener clickListener) {
        this.fallbackUid = fallbackUid;
        this.clickListener = clickListener;
        setHasStableIds(true);
    }

    @NonNull
    @Override
    public HeaderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(ResourceIdsTwo.momentsHeader, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull HeaderViewHolder holder, int position) {
        // Empty profile fields fall back in a chain: uid falls back to fallbackUid, and the name
        // falls back to that uid.
        String uid = profile != null && !TextUtils.isEmpty(profile.uid) ? profile.uid : fallbackUid;
        String userName = profile != null && !TextUtils.isEmpty(profile.user_name) ? profile.user_name : uid;
        holder.nameText.setText(userName);
        holder.avatarView.showAvatar(uid, (byte) 1);
        // Cancelling any Glide request on the view and blanking the drawable keeps an earlier
        // cover from remaining when this bind has no cover URL.
        Glide.with(holder.coverImage).clear(holder.coverImage);
        holder.coverImage.setImageDrawable(null);
        // Without a profile the URL stays empty, so no load is started.
        String coverUrl = profile == null ? "" : MomentsRepository.getInstance().resolveUrl(profile.cover_url);
        if (!TextUtils.isEmpty(coverUrl)) {
            ImageLoader.getInstance().load(holder.itemView.getContext(), coverUrl, holder.coverImage);
        }
        holder.itemView.setOnClickListener(clickListener);
    }

    void setProfile(MomentsData.Profile profile) {
        this.profile = profile;
        // The adapter has only one row, so position 0 is always the header.
        notifyItemChanged(0);
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    // The single header row keeps a fixed stable id.
    @Override
    public long getItemId(int position) {
        return Long.MIN_VALUE;
    }
}
