/*
 * Loads messages on both sides of a cursor. It builds older and newer get-options from one type
 * filter, fetches both at once, and merges them as older messages, then the cursor, then any newer
 * ones whose ID has not been seen. Failure is reported on Main only when both fetches fail.
 * Otherwise the merged list is converted, the load state is updated on Main, and quoted messages
 * are fetched last.
 */
package io.trtc.tuikit.atomicxcore.impl.message

import com.tencent.imsdk.v2.V2TIMMessage
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.message.MessageLoadDirection
import io.trtc.tuikit.atomicxcore.api.message.MessageLoadOption
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

internal class LoadMessagesAction(
    private val scope: CoroutineScope,
    private val repository: MessageListStoreImpl,
    private val option: MessageLoadOption,
    private val handler: CompletionHandler?,
) {
    suspend operator fun invoke() {
        val list = repository.messageTypeCodes(option)
        val olderOption = repository.buildGetOption(
            option = option,
            messageTypeList = list,
            direction = MessageLoadDirection.OLDER
        )
        val newerOption = repository.buildGetOption(
            option = option,
            messageTypeList = list,
            direction = MessageLoadDirection.NEWER
        )

        // Both fetches start before either is awaited, so they run concurrently in scope.
        val olderDeferred =
            scope.async { OlderMessagesFetch(scope, repository, olderOption).invoke() }
        val newerDeferred =
            scope.async { NewerMessagesFetch(scope, repository, newerOption).invoke() }

        val olderResult = olderDeferred.await()
        val newerResult = newerDeferred.await()

        // One successful side is enough to go on. For example, if older fails and newer returns 5
        // messages, the load continues with those 5 and an empty older list.
        if (olderResult.isFailure && newerResult.isFailure) {
            withContext(Dispatchers.Main) {
                LoadFailureLambda(
                    handler,
                    olderResult.exceptionOrNull()?.message ?: "Unknown",
                    newerResult.exceptionOrNull()?.message ?: "Unknown"
                ).invoke()
            }
            return
        }

        val older = olderResult.getOrElse { emptyList() }
        val newer = newerResult.getOrElse { emptyList() }
        // The cursor message sits between older and newer messages, but only when it has a
        // non-empty msgID.
        val cursor = option.cursor?.rawMessage
        val cursorId = cursor?.msgID
        val list1 = !cursorId.isNullOrEmpty()
        val list2 = ArrayList<V2TIMMessage>()
        list2.addAll(older)
        if (list1 && cursor != null) {
            list2.add(cursor)
        }
        // Holds the IDs of the older messages and the cursor. Messages without an ID are never
        // added, so they are never used to drop a duplicate.
        val linkedHashSet = LinkedHashSet<String>()
        for (logMessage in list2) {
            val logMsgId = logMessage.msgID
            if (!logMsgId.isNullOrEmpty()) {
                linkedHashSet.add(logMsgId)
            }
        }
        // Skip newer messages already present among the older ones or the cursor
        for (logMessage2 in newer) {
            val logMessage3 = logMessage2
            // A newer message with a null or empty ID is always kept, because it cannot be matched
            // against the set.
            if (logMessage3.msgID.isNullOrEmpty() || !linkedHashSet.contains(logMessage3.msgID)) {
                list2.add(logMessage2)
            }
        }
        var message2 =
            repository.toMessageInfoList(list2)
        var list3 = repository.attachQuoteInfos(message2)
        // The state update gets the merged list and also the converted older and newer lists on
        // their own, and it finishes on Main before quoted messages are fetched.
        withContext(Dispatchers.Main) {
            UpdateLoadStateLambda(
                repository,
                message2,
                repository.toMessageInfoList(older),
                option,
                repository.toMessageInfoList(newer),
                handler
            ).invoke()
        }
        // Runs after the state update, back in the caller's context, on the list that has the
        // quote infos attached.
        repository.fetchQuotedMessages(list3)
    }
}
