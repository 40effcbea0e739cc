package com.galviren.easysdk.exception

/**
 * 连接超时异常
 */
class WuKongConnectionTimeoutException(message: String = "Connection timeout") : WuKongException(message)
