package app.network;

/**
 * 网络请求失败回调
 *
 */
public interface FailureCallback {
    /**
     * 失败回调
     * @param code 错误码
     * @param msg 错误信息
     */
    void onFail(int code, String msg);
}
