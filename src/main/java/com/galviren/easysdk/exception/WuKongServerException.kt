package com.galviren.easysdk.exception

/**
 * 服务器错误异常
 */
class WuKongServerException(message: String, val errorCode: Int? = null) : WuKongException(message)
