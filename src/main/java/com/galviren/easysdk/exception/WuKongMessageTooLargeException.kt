package com.galviren.easysdk.exception

/**
 * 消息过大异常
 */
class WuKongMessageTooLargeException(message: String = "Message payload too large") : WuKongException(message)
