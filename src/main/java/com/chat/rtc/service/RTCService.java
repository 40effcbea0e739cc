/*
 * Retrofit declarations of the app server's one-to-one call endpoints, each a POST with a map body
 * that returns an RxJava Observable. prepare and invoke parse into their entities; the other four
 * return a fastjson JSONObject, of which RTCModel uses only success or failure.
 */
package com.chat.rtc.service;

import com.alibaba.fastjson.JSONObject;
import com.chat.rtc.entity.RtcCallInvite;
import com.chat.rtc.entity.RtcCallPrepare;

import java.util.Map;

import io.reactivex.rxjava3.core.Observable;
import retrofit2.http.Body;
import retrofit2.http.POST;

/** The app server's one-to-one call signalling. */
public interface RTCService {
    @POST("rtc/p2p/prepare")
    Observable<RtcCallPrepare> prepare(@Body Map<String, Object> body);

    @POST("rtc/p2p/invoke")
    Observable<RtcCallInvite> invoke(@Body Map<String, Object> body);

    @POST("rtc/p2p/accept")
    Observable<JSONObject> accept(@Body Map<String, Object> body);

    @POST("rtc/p2p/refuse")
    Observable<JSONObject> refuse(@Body Map<String, Object> body);

    @POST("rtc/p2p/cancel")
    Observable<JSONObject> cancel(@Body Map<String, Object> body);

    @POST("rtc/p2p/hangup")
    Observable<JSONObject> hangup(@Body Map<String, Object> body);
}
