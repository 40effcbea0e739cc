/*
 * Turns the SDK's friend-check result list into a map from user ID to relation type and resumes
 * the waiting coroutine, or resumes it with an OperationException on error.
 */
package io.trtc.tuikit.atomicxcore.impl.contact

import com.tencent.imsdk.v2.V2TIMFriendCheckResult
import com.tencent.imsdk.v2.V2TIMValueCallback
import io.trtc.tuikit.atomicxcore.impl.common.OperationException
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * 好友关系校验回调。
 */
internal class FriendCheckCallback(
    private val continuation: Continuation<Map<String, Int>>,
  ) : V2TIMValueCallback<List<V2TIMFriendCheckResult>> {
    override fun onSuccess(result: List<V2TIMFriendCheckResult>) {
      // Entries whose resultCode is not 0 are dropped, so callers find no key for them; if a
      // userID repeats, the last entry wins.
      val map = result.filter { it.resultCode == 0 }.associate { it.userID to it.resultType }
      continuation.resume(map)
    }

    override fun onError(code: Int, desc: String) {
      continuation.resumeWithException(OperationException(code, desc))
    }
  }
