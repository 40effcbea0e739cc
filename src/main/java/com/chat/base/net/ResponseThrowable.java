package com.chat.base.net;

/**
 * A failed request as the app reports it: an HTTP status or a negative local code, the message to
 * show and the error body the server sent.
 */
public class ResponseThrowable extends Exception {
    private final int code;
    private final String errJson;

    public ResponseThrowable(int code, String message, String errJson, Throwable cause) {
        super(message, cause);
        this.code = code;
        this.errJson = errJson;
    }

    public int getCode() {
        return code;
    }

    public String getErrJson() {
        return errJson;
    }
}
