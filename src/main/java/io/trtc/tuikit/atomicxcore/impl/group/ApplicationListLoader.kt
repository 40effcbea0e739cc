/*
 * Waits delayMs, then asks the IM group manager for the group application list and hands the reply
 * to GroupApplicationListCallback along with the store, completion handler and shared counter.
 */
package io.trtc.tuikit.atomicxcore.impl.group

import com.tencent.imsdk.v2.V2TIMManager

import io.trtc.tuikit.atomicxcore.api.CompletionHandler

import kotlinx.coroutines.delay

import kotlin.jvm.internal.Ref

internal class ApplicationListLoader(
    private val delayMs: Long,
    private val store: GroupStoreImpl,
    private val completionHandler: CompletionHandler,
    private val counter: Ref.IntRef,
) {
    suspend fun load() {
        delay(delayMs)
        V2TIMManager.getGroupManager().getGroupApplicationList(
            GroupApplicationListCallback(store, completionHandler, counter),
        )
    }
}
