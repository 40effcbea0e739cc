/*
 * Fetches the block list from the friendship manager by suspending until BlackListCallback resumes
 * the coroutine, replaces the store's blackList with the result, then reports to the optional
 * handler.
 */
package io.trtc.tuikit.atomicxcore.impl.contact

import com.tencent.imsdk.v2.V2TIMManager
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.contact.ContactInfo
import io.trtc.tuikit.atomicxcore.impl.common.OperationException
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.jvm.internal.Ref

/**
 * 刷新黑名单。
 */
internal class BlackListLoader(
    private val store: ContactStoreImpl,
    private val handler: CompletionHandler?
  ) {
    suspend fun load() {
      try {
        // Every load starts with no retries. Only the map's values are kept, so its keys
        // never reach blackList.
        val blackMap = suspendCancellableCoroutine { cont: CancellableContinuation<Map<String, ContactInfo>> ->
          V2TIMManager.getFriendshipManager().getBlackList(BlackListCallback(cont, store, 0))
        }
        // The list is replaced rather than merged, so any entry missing from this response
        // disappears from the store.
        store.blackList.value = blackMap.values.toList()
        handler?.onSuccess()
      } catch (e: OperationException) {
        // Only OperationException reaches the handler; any other exception, including
        // cancellation, propagates to the caller of load.
        handler?.onFailure(e.code, e.desc)
      }
    }
  }
