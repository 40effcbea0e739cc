package com.galviren.easysdk.exception

/**
 * 悟空IM异常基类
 */
open class WuKongException(message: String, cause: Throwable? = null) : Exception(message, cause)
