package app.network;

/**
 * This is like ResponseCallback, but failures carry no error JSON.
 */
public interface SimpleResponseCallback {
    void onSuccess(Object response);

    void onFail(int code, String msg);
}
