/*
 * Keeps, for each event, a list of weakly held listeners in a concurrent map and delivers events
 * to them on the main looper. Adding and removing change these lists, and a list that becomes
 * empty is dropped from the map. emitEvent takes the event's current list and posts a task, and
 * dispatchEvent later gathers the listeners still alive and calls each one. A listener that
 * nothing else holds strongly can be garbage-collected and then silently stops getting events.
 */
package com.galviren.easysdk.internal

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.galviren.easysdk.enums.WuKongEvent
import com.galviren.easysdk.listener.WuKongEventListener
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 事件管理器
 *
 * 负责事件的注册、移除和分发。监听器以弱引用保存。
 */
internal class EventManager {

    // 事件监听器映射表
    private val listenersByEvent = ConcurrentHashMap<WuKongEvent, CopyOnWriteArrayList<WeakReference<WuKongEventListener<Any?>>>>()

    // 主线程 Handler，用于回调分发
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * 添加事件监听器
     * @param event 要监听的事件类型
     * @param listener 监听器回调
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> addEventListener(event: WuKongEvent, listener: WuKongEventListener<T>) {
        // 使用弱引用保存监听器
        listenersByEvent.compute(event) { _, existing ->
            (existing ?: CopyOnWriteArrayList()).apply {
                // The unchecked cast erases T. Adding the same listener twice stores two entries,
                // so it is called twice for each event.
                add(WeakReference(listener as WuKongEventListener<Any?>))
            }
        }

        // 清理已被回收的弱引用
        cleanupListeners(event)
    }

    /**
     * 移除指定事件的指定监听器
     * @param event 事件类型
     * @param listener 要移除的监听器
     */
    fun <T> removeEventListener(event: WuKongEvent, listener: WuKongEventListener<T>) {
        listenersByEvent[event]?.let { listeners ->
            listeners.removeAll { 
                val current = it.get()
                // This removes every entry equal to the listener, duplicates included, along with
                // entries already cleared by the collector.
                current == null || current == listener 
            }
            if (listeners.isEmpty()) {
                // computeIfPresent checks emptiness again atomically, so a listener added by
                // another thread after the isEmpty check is not dropped.
                listenersByEvent.computeIfPresent(event) { _, current -> if (current.isEmpty()) null else current }
            }
        }
    }

    /**
     * 移除指定事件的所有监听器
     * @param event 事件类型
     */
    fun removeAllEventListeners(event: WuKongEvent) {
        // Dispatches already posted keep their own reference to the removed list, so they still
        // run.
        listenersByEvent.remove(event)
    }

    /**
     * 移除所有事件的所有监听器
     */
    fun removeAllEventListeners() {
        listenersByEvent.clear()
    }

    /**
     * 分发事件到所有监听器
     * 确保在主线程回调
     *
     * @param event 事件类型
     * @param data 事件数据
     */
    fun <T> emitEvent(event: WuKongEvent, data: T) {
        // An event with no list at this moment is dropped. The posted task reads the list as it
        // stands when it runs on the main thread.
        val listeners = listenersByEvent[event] ?: return

        // 在主线程执行回调
        mainHandler.post {
            dispatchEvent(listeners, data, event)
        }
    }

    /**
     * 实际分发事件给监听器
     *
     * @param eventListeners 监听器列表
     * @param data 事件数据
     * @param event 事件类型（用于日志）
     */
    @Suppress("UNCHECKED_CAST")
    private fun dispatchEvent(
        eventListeners: CopyOnWriteArrayList<WeakReference<WuKongEventListener<Any?>>>,
        data: Any?,
        event: WuKongEvent
    ) {
        // 先将所有有效的监听器收集到列表中
        val validListeners = mutableListOf<WuKongEventListener<Any?>>()

        // 遍历并收集有效的弱引用
        val iterator = eventListeners.iterator()
        // The copy-on-write iterator walks a snapshot, so removing items from the list during the
        // loop is allowed.
        while (iterator.hasNext()) {
            val weakRef = iterator.next()
            val strongRef = weakRef.get()

            if (strongRef != null) {
                validListeners.add(strongRef)
            } else {
                // 自动清理已被回收的监听器（CopyOnWriteArrayList 的迭代器不支持 remove）
                eventListeners.remove(weakRef)
            }
        }

        // 在安全的列表上分发事件
        for (listener in validListeners) {
            // Each call has its own catch, so one failing listener does not stop the rest. Errors
            // are not caught.
            try {
                listener.onEvent(data)
            } catch (e: Exception) {
                Log.e("EventManager", "Error in event listener for ${event.eventName}", e)
            }
        }
    }

    /**
     * 清理指定事件的已被回收的弱引用
     * @param event 事件类型
     */
    private fun cleanupListeners(event: WuKongEvent) {
        listenersByEvent[event]?.let { listeners ->
            listeners.removeAll { it.get() == null }
            if (listeners.isEmpty()) {
                listenersByEvent.computeIfPresent(event) { _, current -> if (current.isEmpty()) null else current }
            }
        }
    }

    /**
     * 获取指定事件的监听器数量
     * @param event 事件类型
     * @return 监听器数量
     */
    fun getListenerCount(event: WuKongEvent): Int {
        return listenersByEvent[event]?.let { listeners ->
            cleanupListeners(event)
            // The size is read after cleanup, but more listeners can be collected right after.
            listeners.size
        } ?: 0
    }
}
