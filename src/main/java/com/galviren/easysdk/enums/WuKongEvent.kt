package com.galviren.easysdk.enums

/**
 * 事件类型，eventName 用于日志
 */
enum class WuKongEvent(val eventName: String)
