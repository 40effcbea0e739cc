package io.trtc.tuikit.atomicxcore.impl.common

/**
 * Failure of an SDK operation, carrying the SDK error code and its description.
 */
class OperationException(val code: Int, val desc: String) : Exception(desc) {
    override val message: String get() = desc
    val errorCode: Int get() = code
    val errorType: Int get() = code
    val errorMessage: String get() = desc
    val errorMsg: String get() = desc
}
