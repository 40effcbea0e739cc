/*
 * Single-method listener usable as a Kotlin lambda, receiving event data of type T.
 */
package com.galviren.easysdk.listener

/**
 * 事件监听器，在主线程收到事件数据
 */
fun interface WuKongEventListener<T> {
    fun onEvent(data: T)
}
