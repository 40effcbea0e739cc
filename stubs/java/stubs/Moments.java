package stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Plain stand-in for the app server's moments, in memory: posts (text ≤2000, ≤9 images or one
 * video), likes, comments and replies, each raising a notification for the post's author (and the
 * replied-to user); a profile per uid (cover, visible days). Others see a user's posts of the last
 * visible_days days only (0 = all). Pages: 10 posts, 20 notifications, cursor before_id.
 */
public final class Moments {
    private static final class Post {
        long id, createdAt;
        String uid, content;
        List<String> images = new ArrayList<>();
        Object video, location;
        final Set<String> likes = new LinkedHashSet<>();
        final List<Comment> comments = new ArrayList<>();
    }

    private static final class Comment {
        long id;
        String uid, replyUid, content;
    }

    private final Map<Long, Post> posts = new LinkedHashMap<>();
    private final Map<String, String> names = new HashMap<>();
    private final Map<String, String> covers = new HashMap<>();
    private final Map<String, Integer> visibleDays = new HashMap<>();
    private final List<Map<String, Object>> notifications = new ArrayList<>();
    private long nextId = 1;

    Moments(AppServer server) {
        server.route("GET", "moments/profile/{uid}", call -> profile(call.params.get("uid"), call.uid));
        server.route("PUT", "moments/profile", call -> updateProfile(call.uid, body(call)));
        server.route("GET", "moments/feed", call -> feed(call.query.get("uid"), call.uid, longOf(call.query.get("before_id"))));
        server.route("GET", "moments/posts/{id}", call -> getPost(Long.parseLong(call.params.get("id")), call.uid));
        server.route("POST", "moments/posts", call -> publish(call.uid, body(call)));
        server.route("DELETE", "moments/posts/{id}", call -> deletePost(Long.parseLong(call.params.get("id")), call.uid));
        server.route("POST", "moments/posts/{id}/like", call -> like(Long.parseLong(call.params.get("id")), call.uid, true));
        server.route("DELETE", "moments/posts/{id}/like", call -> like(Long.parseLong(call.params.get("id")), call.uid, false));
        server.route("POST", "moments/posts/{id}/comments", call -> comment(Long.parseLong(call.params.get("id")), call.uid, body(call)));
        server.route("DELETE", "moments/comments/{id}", call -> deleteComment(Long.parseLong(call.params.get("id")), call.uid));
        server.route("GET", "moments/notifications", call -> notifications(call.uid, longOf(call.query.get("before_id"))));
        server.route("PUT", "moments/notifications/read", call -> markRead(call.uid, body(call).getLongValue("up_to")));
        server.route("GET", "moments/notifications/unread", call -> unread(call.uid));
    }

    public synchronized void user(String uid, String name) {
        names.put(uid, name);
    }

    /** A post written at createdAt (epoch millis); returns its id. */
    public synchronized long post(String uid, String content, long createdAt) {
        Post p = new Post();
        p.id = nextId++;
        p.uid = uid;
        p.content = content;
        p.createdAt = createdAt;
        posts.put(p.id, p);
        return p.id;
    }

    /** The posts' ids, newest first. */
    public synchronized List<Long> postIds(String uid) {
        List<Long> ids = new ArrayList<>();
        for (Post p : posts.values()) if (p.uid.equals(uid)) ids.add(0, p.id);
        return ids;
    }

    /** A post as its author sees it, or null. */
    public synchronized Map<String, Object> postOf(long id) {
        Post p = posts.get(id);
        return p == null ? null : view(p, p.uid);
    }

    public synchronized int visibleDaysOf(String uid) {
        return visibleDays.getOrDefault(uid, 0);
    }

    private static JSONObject body(AppServer.Call call) {
        JSONObject body = JSON.parseObject(new String(call.body, StandardCharsets.UTF_8));
        return body == null ? new JSONObject() : body;
    }

    private static long longOf(String value) {
        return value == null || value.isEmpty() ? 0 : Long.parseLong(value);
    }

    private static AppServer.Reply ok() {
        return AppServer.Reply.json(200, Collections.singletonMap("status", 200));
    }

    private String name(String uid) {
        return names.getOrDefault(uid, uid);
    }

    private synchronized AppServer.Reply profile(String uid, String viewer) {
        Map<String, Object> profile = new LinkedHashMap<>();
        profile.put("uid", uid);
        profile.put("user_name", name(uid));
        profile.put("cover_url", covers.getOrDefault(uid, ""));
        profile.put("visible_days", visibleDays.getOrDefault(uid, 0));
        profile.put("can_edit", uid.equals(viewer) ? 1 : 0);
        return AppServer.Reply.json(200, profile);
    }

    private synchronized AppServer.Reply updateProfile(String uid, JSONObject body) {
        int days = body.getIntValue("visible_days");
        if (days != 0 && days != 3 && days != 30 && days != 180) return AppServer.Reply.error(400, "可见范围无效");
        covers.put(uid, body.getString("cover_url") == null ? "" : body.getString("cover_url"));
        visibleDays.put(uid, days);
        return ok();
    }

    private boolean visible(Post p, String viewer) {
        int days = visibleDays.getOrDefault(p.uid, 0);
        return p.uid.equals(viewer) || days == 0 || System.currentTimeMillis() - p.createdAt <= days * 86_400_000L;
    }

    private synchronized AppServer.Reply feed(String uid, String viewer, long beforeId) {
        List<Post> list = new ArrayList<>();
        for (Post p : posts.values()) {
            if ((uid == null || uid.isEmpty() || p.uid.equals(uid)) && (beforeId == 0 || p.id < beforeId) && visible(p, viewer)) {
                list.add(0, p);
            }
        }
        List<Object> page = new ArrayList<>();
        for (int i = 0; i < list.size() && i < 10; i++) page.add(view(list.get(i), viewer));
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("list", page);
        result.put("next_before_id", list.size() > 10 ? list.get(9).id : 0);
        return AppServer.Reply.json(200, result);
    }

    private Map<String, Object> view(Post p, String viewer) {
        Map<String, Object> v = new LinkedHashMap<>();
        v.put("id", p.id);
        v.put("uid", p.uid);
        v.put("user_name", name(p.uid));
        v.put("created_at", p.createdAt);
        v.put("content", p.content);
        v.put("liked", p.likes.contains(viewer) ? 1 : 0);
        v.put("can_delete", p.uid.equals(viewer) ? 1 : 0);
        v.put("images", p.images);
        v.put("video", p.video);
        v.put("location", p.location);
        List<Object> likes = new ArrayList<>();
        for (String uid : p.likes) {
            Map<String, Object> like = new LinkedHashMap<>();
            like.put("uid", uid);
            like.put("user_name", name(uid));
            likes.add(like);
        }
        v.put("likes", likes);
        List<Object> comments = new ArrayList<>();
        for (Comment c : p.comments) {
            Map<String, Object> comment = new LinkedHashMap<>();
            comment.put("id", c.id);
            comment.put("uid", c.uid);
            comment.put("user_name", name(c.uid));
            comment.put("reply_uid", c.replyUid == null ? "" : c.replyUid);
            comment.put("reply_user_name", c.replyUid == null ? "" : name(c.replyUid));
            comment.put("content", c.content);
            comment.put("can_delete", c.uid.equals(viewer) || p.uid.equals(viewer) ? 1 : 0);
            comments.add(comment);
        }
        v.put("comments", comments);
        return v;
    }

    private synchronized AppServer.Reply getPost(long id, String viewer) {
        Post p = posts.get(id);
        if (p == null || !visible(p, viewer)) return AppServer.Reply.error(404, "动态不存在");
        return AppServer.Reply.json(200, view(p, viewer));
    }

    private synchronized AppServer.Reply publish(String uid, JSONObject body) {
        String content = body.getString("content") == null ? "" : body.getString("content").trim();
        JSONArray images = body.getJSONArray("images");
        Object video = body.get("video");
        int imageCount = images == null ? 0 : images.size();
        if (content.length() > 2000) return AppServer.Reply.error(400, "内容不能超过2000字");
        if (imageCount > 9 || imageCount > 0 && video != null) return AppServer.Reply.error(400, "最多9张图片或1个视频");
        if (content.isEmpty() && imageCount == 0 && video == null) return AppServer.Reply.error(400, "内容不能为空");
        Post p = posts.get(post(uid, content, System.currentTimeMillis()));
        if (images != null) p.images = images.toJavaList(String.class);
        p.video = video;
        p.location = body.get("location");
        return AppServer.Reply.json(200, view(p, uid));
    }

    private synchronized AppServer.Reply deletePost(long id, String uid) {
        Post p = posts.get(id);
        if (p == null) return AppServer.Reply.error(404, "动态不存在");
        if (!p.uid.equals(uid)) return AppServer.Reply.error(403, "无权删除");
        posts.remove(id);
        notifications.removeIf(n -> n.get("post_id").equals(id));
        return ok();
    }

    private synchronized AppServer.Reply like(long id, String uid, boolean add) {
        Post p = posts.get(id);
        if (p == null) return AppServer.Reply.error(404, "动态不存在");
        if (add && p.likes.add(uid)) notify(p.uid, uid, p.id, 0, "like", "");
        if (!add) p.likes.remove(uid);
        return ok();
    }

    private synchronized AppServer.Reply comment(long postId, String uid, JSONObject body) {
        Post p = posts.get(postId);
        if (p == null) return AppServer.Reply.error(404, "动态不存在");
        String content = body.getString("content") == null ? "" : body.getString("content").trim();
        if (content.isEmpty()) return AppServer.Reply.error(400, "评论内容不能为空");
        Comment c = new Comment();
        c.id = nextId++;
        c.uid = uid;
        c.content = content;
        long parentId = body.getLongValue("parent_id");
        for (Comment parent : p.comments) if (parent.id == parentId) c.replyUid = parent.uid;
        p.comments.add(c);
        notify(p.uid, uid, p.id, c.id, "comment", content);
        if (c.replyUid != null && !c.replyUid.equals(p.uid)) notify(c.replyUid, uid, p.id, c.id, "comment", content);
        return ok();
    }

    private synchronized AppServer.Reply deleteComment(long id, String uid) {
        for (Post p : posts.values()) {
            for (Comment c : p.comments) {
                if (c.id != id) continue;
                if (!c.uid.equals(uid) && !p.uid.equals(uid)) return AppServer.Reply.error(403, "无权删除");
                p.comments.remove(c);
                return ok();
            }
        }
        return AppServer.Reply.error(404, "评论不存在");
    }

    private void notify(String to, String from, long postId, long commentId, String type, String content) {
        if (to.equals(from)) return;
        Map<String, Object> n = new LinkedHashMap<>();
        n.put("id", nextId++);
        n.put("to", to);
        n.put("post_id", postId);
        n.put("comment_id", commentId);
        n.put("uid", from);
        n.put("user_name", name(from));
        n.put("type", type);
        n.put("content", content);
        n.put("created_at", System.currentTimeMillis());
        n.put("is_read", 0);
        notifications.add(n);
    }

    private synchronized AppServer.Reply notifications(String uid, long beforeId) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> n : notifications) {
            if (n.get("to").equals(uid) && (beforeId == 0 || (long) n.get("id") < beforeId)) list.add(0, n);
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("list", list.subList(0, Math.min(20, list.size())));
        result.put("next_before_id", list.size() > 20 ? list.get(19).get("id") : 0);
        return AppServer.Reply.json(200, result);
    }

    private synchronized AppServer.Reply markRead(String uid, long upTo) {
        for (Map<String, Object> n : notifications) {
            if (n.get("to").equals(uid) && (long) n.get("id") <= upTo) n.put("is_read", 1);
        }
        return ok();
    }

    private synchronized AppServer.Reply unread(String uid) {
        int count = 0;
        for (Map<String, Object> n : notifications) if (n.get("to").equals(uid) && n.get("is_read").equals(0)) count++;
        return AppServer.Reply.json(200, Collections.singletonMap("count", count));
    }
}
