package com.chat.uikit.moments;

import java.util.List;

/**
 * The app server's moments payloads, read and written as JSON with these field names.
 */
public final class MomentsData {
    private MomentsData() {
    }

    public static class Post {
        public long id;
        public String uid;
        public String user_name;
        /** Epoch milliseconds. */
        public long created_at;
        public String content;
        public int liked;
        public int can_delete;
        public List<String> images;
        public Video video;
        public Location location;
        public List<Like> likes;
        public List<Comment> comments;
    }

    public static class Comment {
        public long id;
        public String uid;
        public String user_name;
        public String reply_uid;
        public String reply_user_name;
        public String content;
        public int can_delete;
    }

    public static class Like {
        public String uid;
        public String user_name;
    }

    public static class Video {
        public String url;
        public String cover_url;
        /** Seconds. */
        public int duration;
    }

    public static class Location {
        public String name;
        public String address;
        public double latitude;
        public double longitude;
    }

    public static class Profile {
        public String uid;
        public String user_name;
        public String cover_url;
        /** 0 shows all posts, else only those of the last 3, 30 or 180 days. */
        public int visible_days;
        public int can_edit;
    }

    public static class FeedResponse {
        public List<Post> list;
        /** 0 when there are no older posts. */
        public long next_before_id;
    }

    /** Someone liked or commented on one of the user's posts, or replied to their comment. */
    public static class Notification {
        public long id;
        public long post_id;
        public long comment_id;
        public String uid;
        public String user_name;
        /** "like" or "comment". */
        public String type;
        public String content;
        public long created_at;
        public int is_read;
    }

    public static class NotificationResponse {
        public List<Notification> list;
        public long next_before_id;
    }

    public static class Unread {
        public int count;
    }
}
