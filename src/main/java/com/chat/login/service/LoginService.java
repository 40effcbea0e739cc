package com.chat.login.service;

import com.chat.login.entity.LoginResult;

import java.util.Map;

import io.reactivex.rxjava3.core.Observable;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.PUT;

public interface LoginService {
    /** Body: username and password. */
    @POST("user/login")
    Observable<LoginResult> login(@Body Map<String, String> body);

    /** Body: name, the signed-in user's display name. */
    @PUT("user/current")
    Observable<Object> updateName(@Body Map<String, String> body);
}
