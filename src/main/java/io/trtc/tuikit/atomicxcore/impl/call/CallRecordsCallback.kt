/*
 * Turns the engine's call-record query result into CallInfo objects, publishes them to the store's
 * callIdSet flow, then reports completion to the optional handler. On error only the handler is
 * told, and the store keeps its earlier value.
 */
package io.trtc.tuikit.atomicxcore.impl.call

import com.tencent.cloud.tuikit.engine.call.TUICallDefine
import com.tencent.cloud.tuikit.engine.common.TUICommonDefine

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.call.CallDirection
import io.trtc.tuikit.atomicxcore.api.call.CallInfo

/**
 * Callback that converts the received call records into call infos.
 */
class CallRecordsCallback(
    private val store: CallStoreImpl,
    private val completionHandler: CompletionHandler?
) : TUICommonDefine.ValueCallback<Any?> {

    @Suppress("UNCHECKED_CAST")
    override fun onSuccess(data: Any?) {
        // A null or empty list clears callIdSet and calls completionHandler right away.
        val records = data as List<TUICallDefine.CallRecords>?
        if (records.isNullOrEmpty()) {
            store.callIdSet.value = LinkedHashSet()
            completionHandler?.onSuccess()
            return
        }
        // Null string fields become empty strings and a null invite list becomes an empty set, so
        // every CallInfo holds non-null values; beginTime and totalTime are widened to Long.
        val infoList = records.map { r ->
            CallInfo(
                callId = r.callId ?: "",
                inviter = r.inviter ?: "",
                inviteList = r.inviteList?.toCollection(LinkedHashSet()) ?: LinkedHashSet(),
                groupId = r.groupId ?: "",
                mediaType = CallMediaTypeConverter.convert(r.mediaType),
                direction = when (r.result) {
                    // Each record result maps to the CallDirection of the same name.
                    TUICallDefine.CallRecords.Result.Unknown -> CallDirection.Unknown
                    TUICallDefine.CallRecords.Result.Missed -> CallDirection.Missed
                    TUICallDefine.CallRecords.Result.Incoming -> CallDirection.Incoming
                    TUICallDefine.CallRecords.Result.Outgoing -> CallDirection.Outgoing
                },
                beginTime = r.beginTime.toLong(),
                duration = r.totalTime.toLong()
            )
        }

        // Replaces the whole set rather than merging, so records from an earlier query are
        // dropped; the LinkedHashSet keeps query order.
        store.callIdSet.value = LinkedHashSet(infoList)
        completionHandler?.onSuccess()
    }

    /**
     * The store is not touched here, so the previous callIdSet stays visible.
     */
    override fun onError(code: Int, desc: String?) {
        completionHandler?.onFailure(code, desc ?: "")
    }
}
