/*
 * Retrofit interface whose call performs GET rtc/config, yielding one RtcCredential per
 * subscription.
 */
package com.sylavio.com.call;

import com.chat.base.entity.RtcCredential;

import io.reactivex.rxjava3.core.Observable;

import retrofit2.http.GET;

public interface RtcConfigService {
    @GET("rtc/config")
    Observable<RtcCredential> getRtcConfig();
}
