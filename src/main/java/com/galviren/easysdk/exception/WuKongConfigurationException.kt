package com.galviren.easysdk.exception

/**
 * 配置错误异常
 */
class WuKongConfigurationException(message: String) : WuKongException(message)
