/*
 * Shows a scrolling feed of posts, each row with the author, text, an image grid or a single
 * image, a video cover with its duration, a location, like and comment buttons, a list of likers
 * and the comments. Whole lists enter through replaceAll or mergePosts, which merge by post id,
 * while updateLike, updatePost and removePost patch single rows in place. Taps are only forwarded
 * to MomentsListener; the adapter changes its data only when one of those update methods is
 * called. The likedIds set is written by the update methods and read in bind, where it decides
 * whether a row's like button is enabled.
 */
package com.chat.uikit.moments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.chat.base.act.PlayVideoActivity;
import com.chat.base.ui.components.AvatarView;
import com.chat.base.utils.DensityUtils;
import com.chat.base.utils.ImagePreviewUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Consumer;

import com.bumptech.glide.request.target.Target;

import imageloader.ImageLoader;
import resources.ResourceColors;
import resources.ResourceDrawables;
import app.resources.ResourceIds;
import resources.ResourceLayouts;
import resources.ResourceStrings;
import theme.ThemeColors;

public class MomentsAdapter extends RecyclerView.Adapter<MomentsAdapter.PostViewHolder> {
    /**
     * Display order of the posts; after mergePosts each post id appears once, and getItemId reads
     * ids from here.
     */
    private final List<MomentsData.Post> items = new ArrayList<>();
    // Post ids whose like button is shown disabled.
    private final Set<Long> likedIds = new HashSet<>();
    /**
     * Receives every user action from the rows; the adapter never changes its own data in response
     * to a tap.
     */
    private final MomentsListener listener;

    /**
     * onCommentClick gets a null comment when the post's own comment button is tapped, and the
     * tapped comment when an existing comment line is tapped.
     */
    public interface MomentsListener {
        void onUserClick(MomentsData.Post post);
        void onLikeClick(MomentsData.Post post);
        void onCommentClick(MomentsData.Post post, @Nullable MomentsData.Comment comment);
        void onCommentLongClick(MomentsData.Post post, MomentsData.Comment comment);
        void onDeleteClick(MomentsData.Post post);
    }

    /**
     * Post ids serve as stable ids, so RecyclerView can match rows across the full refreshes that
     * mergePosts triggers; RecyclerView rejects setHasStableIds once observers are registered, so
     * it is set here in the constructor.
     */
    public MomentsAdapter(MomentsListener listener) {
        this.listener = listener;
        setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).id;
    }

    @Override
    public PostViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(ResourceLayouts.moments_item_post, parent, false);
        return new PostViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PostViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    /**
     * Clearing both collections first makes the result exactly the deduplicated input, with no
     * disabled like buttons; a null or empty list leaves the feed empty and still refreshes it.
     */
    public void replaceAll(List<MomentsData.Post> posts) {
        likedIds.clear();
        items.clear();
        mergePosts(posts);
    }

    /**
     * Merges by id and keeps order: with items [A, B] and input [B', C], the map holds A, then B
     * replaced by B' in B's old slot, then C, giving [A, B', C]. A repeated id in the input keeps
     * its first position but takes the last value. Null entries are skipped. A null or empty input
     * changes nothing but still notifies.
     */
    public void mergePosts(List<MomentsData.Post> posts) {
        if (posts == null || posts.isEmpty()) {
            notifyDataSetChanged();
            return;
        }
        java.util.LinkedHashMap<Long, MomentsData.Post> byId = new java.util.LinkedHashMap<>();
        for (MomentsData.Post post : items) {
            byId.put(post.id, post);
        }
        for (MomentsData.Post post : posts) {
            if (post != null) {
                byId.put(post.id, post);
            }
        }
        items.clear();
        items.addAll(byId.values());
        // A full refresh is used because a merge can add rows anywhere and replace any row.
        notifyDataSetChanged();
    }

    /**
     * Mutates the stored post's liked flag in place and adds or removes its id in likedIds, then
     * redraws only that row. Only the first post with a matching id is touched; an unknown id does
     * nothing.
     */
    public void updateLike(long postId, int liked, boolean disableLike) {
        for (int i = 0; i < items.size(); i++) {
            MomentsData.Post post = items.get(i);
            if (post.id == postId) {
                post.liked = liked;
                if (disableLike) {
                    likedIds.add(postId);
                } else {
                    likedIds.remove(postId);
                }
                notifyItemChanged(i);
                return;
            }
        }
    }

    /**
     * Swaps in the new object for the first post with the same id and re-enables its like button.
     * A post whose id is not already listed is ignored, not added.
     */
    public void updatePost(@Nullable MomentsData.Post post) {
        if (post == null) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).id == post.id) {
                items.set(i, post);
                likedIds.remove(post.id);
                notifyItemChanged(i);
                return;
            }
        }
    }

    /**
     * Removes only the first match and signals a single removal, so the other rows keep their
     * positions and views.
     */
    public void removePost(long postId) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).id == postId) {
                items.remove(i);
                notifyItemRemoved(i);
                return;
            }
        }
    }

    /**
     * Non-static so bind can read likedIds and reach the listener; the views are looked up once
     * per holder and reused for every post it shows.
     */
    final class PostViewHolder extends RecyclerView.ViewHolder {
        final AvatarView avatar;
        final TextView nameView;
        final View deleteView;
        final TextView contentView;
        final GridLayout imagesGrid;
        final View videoContainer;
        final ImageView videoCover;
        final TextView durationView;
        final View locationContainer;
        final TextView locationName;
        final TextView locationAddress;
        final TextView timeView;
        final View likeButton;
        final ImageView likeIcon;
        final TextView likeText;
        final View commentButton;
        final View interactionsContainer;
        final TextView likesText;
        final View divider;
        final LinearLayout commentsContainer;

        PostViewHolder(@NonNull View itemView) {
            super(itemView);
            avatar = itemView.findViewById(ResourceIds.avatar_view);
            nameView = itemView.findViewById(ResourceIds.name_tv);
            deleteView = itemView.findViewById(ResourceIds.delete_view);
            contentView = itemView.findViewById(ResourceIds.content_tv);
            imagesGrid = itemView.findViewById(ResourceIds.images_grid);
            videoContainer = itemView.findViewById(ResourceIds.video_layout);
            videoCover = itemView.findViewById(ResourceIds.video_cover_iv);
            durationView = itemView.findViewById(ResourceIds.video_duration_tv);
            locationContainer = itemView.findViewById(ResourceIds.location_layout);
            locationName = itemView.findViewById(ResourceIds.location_name_tv);
            locationAddress = itemView.findViewById(ResourceIds.location_address_tv);
            timeView = itemView.findViewById(ResourceIds.time_tv);
            likeButton = itemView.findViewById(ResourceIds.like_layout);
            likeIcon = itemView.findViewById(ResourceIds.like_iv);
            likeText = itemView.findViewById(ResourceIds.like_tv);
            commentButton = itemView.findViewById(ResourceIds.comment_layout);
            interactionsContainer = itemView.findViewById(ResourceIds.interaction_layout);
            likesText = itemView.findViewById(ResourceIds.likes_tv);
            divider = itemView.findViewById(ResourceIds.divider_view);
            commentsContainer = itemView.findViewById(ResourceIds.comments_layout);
            avatar.setSize(42f, 8f);
        }

        /**
         * Because holders are recycled, every view state and click listener is set again on each
         * bind, and each listener captures the post being bound now, not an earlier one.
         */
        void bind(MomentsData.Post post) {
            Context context = itemView.getContext();
            avatar.showAvatar(post.uid, (byte) 1);
            nameView.setText(userDisplayName(post.user_name, post.uid));
            nameView.setTextColor(ThemeColors.accentColor);
            timeView.setText(TimeFormatter.formatTime(post.created_at));
            deleteView.setVisibility(post.can_delete == 1 ? View.VISIBLE : View.GONE);
            contentView.setText(safeText(post.content));
            // A null or empty content hides the text view; safeText keeps setText from getting
            // null.
            contentView.setVisibility(TextUtils.isEmpty(post.content) ? View.GONE : View.VISIBLE);

            // Only liked == 1 counts as liked; any other value is drawn as not liked.
            likeText.setText(post.liked == 1 ? ResourceStrings.liked : ResourceStrings.like);
            int likeColor = post.liked == 1 ? ThemeColors.accentColor : context.getColor(ResourceColors.secondary_text_color);
            likeText.setTextColor(likeColor);
            likeIcon.setColorFilter(likeColor);

            // Here "liked" means the id is in likedIds, which greys the button to 55% opacity and
            // disables it, whatever the liked flag says.
            boolean liked = likedIds.contains(post.id);
            likeButton.setEnabled(!liked);
            likeButton.setAlpha(liked ? 0.55f : 1f);

            avatar.setOnClickListener(v -> listener.onUserClick(post));
            nameView.setOnClickListener(v -> listener.onUserClick(post));
            deleteView.setOnClickListener(v -> listener.onDeleteClick(post));
            likeButton.setOnClickListener(v -> listener.onLikeClick(post));
            commentButton.setOnClickListener(v -> listener.onCommentClick(post, null));

            bindImages(context, post);
            bindVideo(context, post);
            bindLocation(post);
            bindInteractions(context, post);
        }

        private void bindImages(Context context, MomentsData.Post post) {
            // A recycled holder may still hold the previous post's images, so the grid is emptied
            // first.
            imagesGrid.removeAllViews();
            List<String> images = post.images == null ? new ArrayList<>() : post.images;
            imagesGrid.setVisibility(images.isEmpty() ? View.GONE : View.VISIBLE);
            if (images.isEmpty()) {
                return;
            }
            // One image gets one column, exactly four get a 2x2 grid, and any other count uses
            // three columns.
            int columns = images.size() == 1 ? 1 : (images.size() == 4 ? 2 : 3);
            imagesGrid.setColumnCount(columns);
            int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            int horizontalPadding = DensityUtils.dpToPx(92f);
            int gap = DensityUtils.dpToPx(4f);
            // Example at 3 px per dp on a 1080 px screen: padding is 276 px and the gap is 12 px,
            // so three columns give (1080 - 276 - 24) / 3 = 260 px cells, above the 216 px floor.
            // A single image gets min(804, 690) = 690 px wide.
            int size = images.size() == 1
                    ? Math.min(screenWidth - horizontalPadding, DensityUtils.dpToPx(230f))
                    : Math.max(DensityUtils.dpToPx(72f), (screenWidth - horizontalPadding - gap * (columns - 1)) / columns);
            List<View> photoViews = new ArrayList<>();
            List<String> urls = new ArrayList<>();
            for (int i = 0; i < images.size(); i++) {
                String url = MomentsRepository.getInstance().resolveUrl(images.get(i));
                ImageView image = new ImageView(context);
                image.setBackgroundColor(Color.rgb(238, 241, 242));
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                params.width = size;
                params.height = images.size() == 1 ? DensityUtils.dpToPx(218f) : size;
                // Every cell gets a bottom gap, and a right gap unless it sits in the last column;
                // with three columns, indices 2, 5 and 8 get no right margin.
                params.setMargins(0, 0, (i % columns) == columns - 1 ? 0 : gap, gap);
                image.setLayoutParams(params);
                image.setBackgroundResource(ResourceDrawables.image_round_bg);
                image.setClipToOutline(true);
                // A single image is loaded through Glide so its view can be resized to the
                // picture's shape once it loads; grid cells stay fixed squares.
                if (images.size() == 1) {
                    loadImage(context, url, image);
                } else {
                    ImageLoader.getInstance().load(context, url, image);
                }
                imagesGrid.addView(image);
                photoViews.add(image);
                urls.add(url);
            }
            // Listeners are attached in a second pass so every preview receives the complete lists
            // of urls and views; position is copied into an effectively final local for the
            // lambda.
            for (int i = 0; i < photoViews.size(); i++) {
                int position = i;
                photoViews.get(i).setOnClickListener(v -> ImagePreviewUtils.getInstance().showPreview(
                        context,
                        urls,
                        photoViews,
                        (ImageView) photoViews.get(position),
                        position,
                        new ArrayList<>(),
                        null,
                        null
                ));
            }
        }

        /**
         * On success the view is resized to the drawable's aspect ratio; returning false in both
         * callbacks lets Glide carry on and set the result or error into the view. A failed load
         * keeps the size bindImages assigned.
         */
        private void loadImage(Context context, String url, ImageView image) {
            com.bumptech.glide.Glide.with(context).load(url).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    sizeImageView(context, image, resource.getIntrinsicWidth(), resource.getIntrinsicHeight());
                    return false;
                }

                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    return false;
                }
            }).into(image);
        }

        /**
         * Any pending Glide or BitmapLoader load on the cover is cancelled and the old image
         * cleared before anything else, so a late result from this holder's previous post cannot
         * land on this one.
         */
        private void bindVideo(Context context, MomentsData.Post post) {
            boolean hasVideo = post.video != null && !TextUtils.isEmpty(post.video.url);
            videoContainer.setVisibility(hasVideo ? View.VISIBLE : View.GONE);
            com.bumptech.glide.Glide.with(context).clear(videoCover);
            BitmapLoader.cancelLoad(videoCover);
            videoCover.setImageDrawable(null);
            if (!hasVideo) {
                durationView.setVisibility(View.GONE);
                return;
            }
            String videoUrl = MomentsRepository.getInstance().resolveUrl(post.video.url);
            String coverUrl = MomentsRepository.getInstance().resolveUrl(post.video.cover_url);
            // The container first takes a default box, then is resized when the cover or bitmap
            // arrives.
            sizeVideoContainer(context);
            if (!TextUtils.isEmpty(coverUrl)) {
                com.bumptech.glide.Glide.with(context).load(coverUrl).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        sizeVideoView(context, resource.getIntrinsicWidth(), resource.getIntrinsicHeight());
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }
                }).into(videoCover);
            } else {
                // With no cover url, BitmapLoader is given the video url, and the bitmap it
                // returns drives the resize.
                BitmapLoader.loadImage(videoCover, videoUrl, (Consumer<Bitmap>) bitmap -> sizeVideoFromBitmap(context, bitmap));
            }
            durationView.setText(formatDuration(post.video.duration));
            // A duration of zero or less hides the label.
            durationView.setVisibility(post.video.duration > 0 ? View.VISIBLE : View.GONE);
            // PlayVideoActivity receives the resolved video url under "url" and the cover under
            // "coverImg", which may be empty.
            videoContainer.setOnClickListener(v -> {
                Intent intent = new Intent(context, PlayVideoActivity.class);
                intent.putExtra("url", videoUrl);
                intent.putExtra("coverImg", coverUrl);
                context.startActivity(intent);
            });
        }

        /**
         * Example at 3 px per dp on a 1080 px screen: maxWide = min(768, 816) = 768. A 4000x3000
         * picture (ratio 1.333) gets width 768 and height 576, which lies inside [444, 756]. A
         * 3000x4000 picture (ratio 0.75) gets height 756 and width 567, which lies inside [468,
         * 768].
         */
        private void sizeImageView(Context context, ImageView image, int bitmapWidth, int bitmapHeight) {
            // Drawables without an intrinsic size report -1, so such results leave the view
            // unchanged.
            if (bitmapWidth <= 0 || bitmapHeight <= 0) {
                return;
            }
            int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            int maxWide = Math.min(screenWidth - DensityUtils.dpToPx(104f), DensityUtils.dpToPx(272f));
            float ratio = (float) bitmapWidth / (float) bitmapHeight;
            int width;
            int height;
            if (ratio >= 1f) {
                width = maxWide;
                height = clampInt(Math.round(width / ratio), DensityUtils.dpToPx(148f), DensityUtils.dpToPx(252f));
            } else {
                height = DensityUtils.dpToPx(252f);
                width = clampInt(Math.round(height * ratio), DensityUtils.dpToPx(156f), maxWide);
            }
            ViewGroup.LayoutParams params = image.getLayoutParams();
            // Only GridLayout params are resized, which are the ones bindImages creates for each
            // cell.
            if (params instanceof GridLayout.LayoutParams) {
                ((GridLayout.LayoutParams) params).width = width;
                ((GridLayout.LayoutParams) params).height = height;
                image.setLayoutParams(params);
            }
        }

        /**
         * Default box before the cover size is known: at 3 px per dp on a 1080 px screen it is
         * min(768, 840) = 768 wide by 564 high.
         */
        private void sizeVideoContainer(Context context) {
            int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            int width = Math.min(screenWidth - DensityUtils.dpToPx(104f), DensityUtils.dpToPx(280f));
            ViewGroup.LayoutParams params = videoContainer.getLayoutParams();
            params.width = width;
            params.height = DensityUtils.dpToPx(188f);
            videoContainer.setLayoutParams(params);
        }

        private void sizeVideoFromBitmap(Context context, Bitmap bitmap) {
            sizeVideoView(context, bitmap.getWidth(), bitmap.getHeight());
        }

        /**
         * Same shape logic as sizeImageView with the video's own bounds: landscape height is
         * clamped to 158 to 244 dp, while portrait height is fixed at 260 dp. Example at 3 px per
         * dp on a 1080 px screen: a 1920x1080 frame gives width 768 and height 432, which is
         * raised to the 474 px floor.
         */
        private void sizeVideoView(Context context, int bitmapWidth, int bitmapHeight) {
            if (bitmapWidth <= 0 || bitmapHeight <= 0) {
                return;
            }
            int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            int maxWide = Math.min(screenWidth - DensityUtils.dpToPx(104f), DensityUtils.dpToPx(280f));
            float ratio = (float) bitmapWidth / (float) bitmapHeight;
            int width;
            int height;
            if (ratio >= 1f) {
                width = maxWide;
                height = clampInt(Math.round(width / ratio), DensityUtils.dpToPx(158f), DensityUtils.dpToPx(244f));
            } else {
                height = DensityUtils.dpToPx(260f);
                width = clampInt(Math.round(height * ratio), DensityUtils.dpToPx(166f), maxWide);
            }
            ViewGroup.LayoutParams params = videoContainer.getLayoutParams();
            params.width = width;
            params.height = height;
            videoContainer.setLayoutParams(params);
        }

        private void bindLocation(MomentsData.Post post) {
            // A location shows only when it has a name; the address line is optional within it.
            boolean hasLocation = post.location != null && !TextUtils.isEmpty(post.location.name);
            locationContainer.setVisibility(hasLocation ? View.VISIBLE : View.GONE);
            if (hasLocation) {
                locationName.setText(post.location.name);
                boolean showAddress = !TextUtils.isEmpty(post.location.address);
                locationAddress.setText(showAddress ? post.location.address : "");
                locationAddress.setVisibility(showAddress ? View.VISIBLE : View.GONE);
            }
        }

        private void bindInteractions(Context context, MomentsData.Post post) {
            List<MomentsData.Like> likes = post.likes == null ? new ArrayList<>() : post.likes;
            List<MomentsData.Comment> comments = post.comments == null ? new ArrayList<>() : post.comments;
            // The whole likes-and-comments box is hidden only when both lists are empty, and the
            // divider shows only when both have entries.
            interactionsContainer.setVisibility(likes.isEmpty() && comments.isEmpty() ? View.GONE : View.VISIBLE);

            likesText.setVisibility(likes.isEmpty() ? View.GONE : View.VISIBLE);
            divider.setVisibility(!likes.isEmpty() && !comments.isEmpty() ? View.VISIBLE : View.GONE);
            if (!likes.isEmpty()) {
                SpannableStringBuilder builder = new SpannableStringBuilder("♥ ");
                for (MomentsData.Like like : likes) {
                    // The builder starts with the two characters of the heart prefix, so any
                    // length above 2 means a name is already present: likes from A and B give "♥
                    // A、B", with each name coloured.
                    if (builder.length() > 2) {
                        builder.append("、");
                    }
                    appendWithColor(builder, userDisplayName(like.user_name, like.uid));
                }
                likesText.setText(builder);
            }

            // Comment lines are built fresh on each bind, so views left from a previous post are
            // removed first.
            commentsContainer.removeAllViews();
            for (MomentsData.Comment comment : comments) {
                TextView commentView = new TextView(context);
                commentView.setTextColor(context.getColor(ResourceColors.comment_text_color));
                commentView.setTextSize(13f);
                commentView.setGravity(Gravity.START);
                commentView.setPadding(0, DensityUtils.dpToPx(4f), 0, DensityUtils.dpToPx(4f));
                SpannableStringBuilder builder = new SpannableStringBuilder();
                appendWithColor(builder, userDisplayName(comment.user_name, comment.uid));
                // A reply reads "Author reply Target：content", with both names coloured and the
                // middle word taken from the string resources.
                if (!TextUtils.isEmpty(comment.reply_uid)) {
                    builder.append(" ").append(context.getString(ResourceStrings.reply)).append(" ");
                    appendWithColor(builder, userDisplayName(comment.reply_user_name, comment.reply_uid));
                }
                builder.append("：").append(safeText(comment.content));
                commentView.setText(builder);
                commentView.setOnClickListener(v -> listener.onCommentClick(post, comment));
                // Only deletable comments get a long-press handler; returning true consumes the
                // long press, so the plain click does not also fire.
                if (comment.can_delete == 1) {
                    commentView.setOnLongClickListener(v -> {
                        listener.onCommentLongClick(post, comment);
                        return true;
                    });
                }
                commentsContainer.addView(commentView, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                ));
            }
        }
    }

    /**
     * The span covers only the newly appended text, and SPAN_EXCLUSIVE_EXCLUSIVE keeps it from
     * growing over text appended afterwards.
     */
    private static void appendWithColor(SpannableStringBuilder builder, String value) {
        int start = builder.length();
        builder.append(value);
        builder.setSpan(new ForegroundColorSpan(ThemeColors.accentColor), start, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * The max is applied first and the min last, so if min exceeds max the result is min; on a
     * narrow screen where maxWide is below 156 dp, a portrait image still gets 156 dp.
     */
    private static int clampInt(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Falls back to the uid when the name is null or empty, and to an empty string when both are
     * missing.
     */
    private static String userDisplayName(String name, String uid) {
        return TextUtils.isEmpty(name) ? safeText(uid) : name;
    }

    private static String safeText(@Nullable String text) {
        return text == null ? "" : text;
    }

    /**
     * Negative input is treated as 0; minutes are not split into hours, so 75 gives "1:15" and
     * 3725 gives "62:05".
     */
    private static String formatDuration(int seconds) {
        int safeSeconds = Math.max(0, seconds);
        return String.format(Locale.US, "%d:%02d", safeSeconds / 60, safeSeconds % 60);
    }
}
