package app.network;

/**
 * 响应回调
 *
 */
public interface ResponseCallback {
    /**
     * 正常回调
     * @param response 结果
     */
    void onSuccess(Object response);

    /**
     * 错误回调
     * @param code 错误码
     * @param msg 错误信息
     * @param errJson 错误json
     */
    void onFail(int code, String msg, String errJson);
}
