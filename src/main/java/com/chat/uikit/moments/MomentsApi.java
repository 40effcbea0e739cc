/*
 * Retrofit interface for the moments HTTP calls, each returning an RxJava Observable of the parsed
 * body. Path segments carry post or comment ids, and request bodies are maps built by the caller
 * with the server's snake_case keys.
 */
package com.chat.uikit.moments;

import java.util.Map;

import io.reactivex.rxjava3.core.Observable;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/** The app server's moments endpoints. Answers without data are read as a plain JSON object. */
interface MomentsApi {
    @GET("moments/profile/{uid}")
    Observable<MomentsData.Profile> getProfile(@Path("uid") String uid);

    /**
     * The body carries cover_url and visible_days.
     */
    @PUT("moments/profile")
    Observable<Object> updateProfile(@Body Map<String, Object> body);

    /**
     * before_id pages backwards; 0 asks for the newest page, and next_before_id from a response
     * asks for the following one.
     */
    @GET("moments/feed")
    Observable<MomentsData.FeedResponse> getFeed(@Query("uid") String uid, @Query("before_id") long beforeId);

    @GET("moments/posts/{id}")
    Observable<MomentsData.Post> getPost(@Path("id") long id);

    @POST("moments/posts")
    Observable<MomentsData.Post> publish(@Body Map<String, Object> body);

    @DELETE("moments/posts/{id}")
    Observable<Object> deletePost(@Path("id") long id);

    /**
     * Liking and unliking share this path and differ only by POST versus DELETE.
     */
    @POST("moments/posts/{id}/like")
    Observable<Object> like(@Path("id") long id);

    @DELETE("moments/posts/{id}/like")
    Observable<Object> unlike(@Path("id") long id);

    /**
     * The body carries content and parent_id, with 0 for a top-level comment.
     */
    @POST("moments/posts/{id}/comments")
    Observable<Object> addComment(@Path("id") long postId, @Body Map<String, Object> body);

    @DELETE("moments/comments/{id}")
    Observable<Object> deleteComment(@Path("id") long id);

    /**
     * Pages like the feed, by before_id.
     */
    @GET("moments/notifications")
    Observable<MomentsData.NotificationResponse> getNotifications(@Query("before_id") long beforeId);

    /**
     * The body carries up_to, the highest notification id to mark read.
     */
    @PUT("moments/notifications/read")
    Observable<Object> markRead(@Body Map<String, Object> body);

    @GET("moments/notifications/unread")
    Observable<MomentsData.Unread> getUnread();
}
