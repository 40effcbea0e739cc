/*
 * Turns the one-to-one call endpoints of RTCService into callback calls. Each method builds a map
 * body, creates the service and hands the observable to the inherited request(). Success is
 * reported as code 200 with an empty message; failure passes on the code and message from the
 * response callback. prepare and invoke hand back their parsed entity, while accept, refuse,
 * cancel and hangup share callBody for their common fields and report only a code through send.
 */
package com.chat.rtc.service;

import com.chat.base.base.WKBaseModel;
import com.chat.rtc.entity.RtcCallInvite;
import com.chat.rtc.entity.RtcCallPrepare;

import java.util.HashMap;
import java.util.Map;

import app.network.SimpleResponseCallback;
import io.reactivex.rxjava3.core.Observable;

/**
 * One-to-one call signalling with the app server. Every answer reaches its callback on the main
 * thread; code 200 means the server took the request.
 */
public class RTCModel extends WKBaseModel {
    public interface IPrepareBack {
        void onResult(RtcCallPrepare prepare, int code, String msg);
    }

    public interface IInviteBack {
        void onResult(RtcCallInvite invite, int code, String msg);
    }

    public interface ICommonBack {
        void onResult(int code, String msg);
    }

    /**
     * Created eagerly, once per process, and shared by every caller.
     */
    private static final RTCModel INSTANCE = new RTCModel();

    public static RTCModel getInstance() {
        return INSTANCE;
    }

    /** Gets this user's provider and credential for a call of callType with uid. */
    public void prepareP2PCall(int callType, String uid, IPrepareBack back) {
        Map<String, Object> body = new HashMap<>();
        body.put("call_type", callType);
        body.put("uid", uid);
        request(createService(RTCService.class).prepare(body), new SimpleResponseCallback<RtcCallPrepare>() {
            @Override
            public void onSuccess(RtcCallPrepare response) {
                // 200 is set here on success, not read from the response.
                back.onResult(response, 200, "");
            }

            @Override
            public void onFail(int code, String msg) {
                // The entity is null on failure, so a caller has to check the code before reading
                // it.
                back.onResult(null, code, msg);
            }
        });
    }

    /** Starts a call to uid; the server rings uid and answers with the call and room ids. */
    public void invokeP2PCall(int callType, String uid, IInviteBack back) {
        Map<String, Object> body = new HashMap<>();
        body.put("call_type", callType);
        // This endpoint names the callee to_uid, where the others use uid.
        body.put("to_uid", uid);
        request(createService(RTCService.class).invoke(body), new SimpleResponseCallback<RtcCallInvite>() {
            @Override
            public void onSuccess(RtcCallInvite response) {
                back.onResult(response, 200, "");
            }

            @Override
            public void onFail(int code, String msg) {
                back.onResult(null, code, msg);
            }
        });
    }

    /**
     * Accept, refuse and cancel differ only in the endpoint they post to; each body holds the four
     * fields callBody puts in.
     */
    public void acceptP2PCall(int callType, String uid, String callId, String roomId, ICommonBack back) {
        send(createService(RTCService.class).accept(callBody(callType, uid, callId, roomId)), back);
    }

    public void refuseP2PCall(int callType, String uid, String callId, String roomId, ICommonBack back) {
        send(createService(RTCService.class).refuse(callBody(callType, uid, callId, roomId)), back);
    }

    public void cancelP2PCall(int callType, String uid, String callId, String roomId, ICommonBack back) {
        send(createService(RTCService.class).cancel(callBody(callType, uid, callId, roomId)), back);
    }

    /** Ends a connected call after second seconds; isCaller is 1 for the caller, 0 for the callee. */
    public void hangupP2PCall(String uid, int second, int callType, int isCaller, String callId, String roomId,
                              ICommonBack back) {
        Map<String, Object> body = callBody(callType, uid, callId, roomId);
        // A 65-second call ended by the caller, for example, sends second 65 and is_caller 1 on
        // top of the four common fields.
        body.put("second", second);
        body.put("is_caller", isCaller);
        send(createService(RTCService.class).hangup(body), back);
    }

    /**
     * Returns a new mutable map on each call, so hangupP2PCall can add its own keys to it.
     */
    private static Map<String, Object> callBody(int callType, String uid, String callId, String roomId) {
        Map<String, Object> body = new HashMap<>();
        body.put("call_type", callType);
        body.put("uid", uid);
        body.put("call_id", callId);
        body.put("room_id", roomId);
        return body;
    }

    /**
     * back may be null here, and the result is then dropped.
     */
    private void send(Observable<?> observable, ICommonBack back) {
        request(observable, new SimpleResponseCallback<Object>() {
            @Override
            public void onSuccess(Object response) {
                if (back != null) back.onResult(200, "");
            }

            @Override
            public void onFail(int code, String msg) {
                if (back != null) back.onResult(code, msg);
            }
        });
    }
}
