package com.galviren.easysdk.exception

/**
 * 认证失败异常
 */
class WuKongAuthenticationException(message: String = "Authentication failed") : WuKongException(message)
