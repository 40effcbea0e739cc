package com.galviren.easysdk.exception

/**
 * 未连接异常
 */
class WuKongNotConnectedException(message: String = "Not connected to server") : WuKongException(message)
