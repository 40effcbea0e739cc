package com.galviren.easysdk.exception

/**
 * 网络异常
 */
class WuKongNetworkException(message: String, cause: Throwable? = null) : WuKongException(message, cause)
