package io.trtc.tuikit.atomicxcore.impl.common

/**
 * Failure of an SDK operation, carrying the SDK error code and its description.
 */
class OperationException(val code: Int, desc: String?) : Exception(desc) {
    val desc: String = desc ?: ""
    override val message: String get() = this.desc
    val errorCode: Int get() = code
    val errorType: Int get() = code
    val errorMessage: String get() = desc
    val errorMsg: String get() = desc
}
