/*
 * Typed success/failure callback pair, unlike ResponseCallback without error JSON.
 */
package app.network;

public interface SimpleResponseCallback<T> {
    void onSuccess(T response);

    void onFail(int code, String msg);
}
