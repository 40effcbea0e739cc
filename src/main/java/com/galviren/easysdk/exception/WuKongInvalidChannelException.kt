package com.galviren.easysdk.exception

/**
 * 无效频道异常
 */
class WuKongInvalidChannelException(message: String = "Invalid channel or no permission") : WuKongException(message)
