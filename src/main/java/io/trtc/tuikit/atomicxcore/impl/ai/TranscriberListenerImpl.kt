/*
 * Receives the transcription engine's callbacks and turns them into store state and listener
 * events. Start, stop and error callbacks settle the store's pending start, update or stop
 * handlers. They clear each handler they settle and then notify listeners through the notifier
 * objects. Message callbacks merge each segment into the store's message list by segmentId and
 * notify only when an entry was stored.
 */
package io.trtc.tuikit.atomicxcore.impl.ai

import com.tencent.liteav.transcriber.AITranscriberManager

import io.trtc.tuikit.atomicxcore.api.ai.TranscriberMessage
import io.trtc.tuikit.atomicxcore.api.ai.TranslationLanguage

import kotlinx.coroutines.flow.update

internal class TranscriberListenerImpl(
    private val store: AiTranscriberStoreImpl,
) : AITranscriberManager.AITranscriberListener {

    override fun onRealtimeTranscriberError(
        roomId: String?,
        transcriberRobotId: String?,
        errorCode: Int,
        errorInfo: String?
    ) {
        store.logger.sendLog(
            0,
            "onRealtimeTranscriberError roomId:$roomId transcriberRobotId:$transcriberRobotId error:$errorCode errorInfo:$errorInfo"
        )

        // An error fails every pending request with the same code and text, because the callback
        // carries no request identity. All three are then cleared, so a later started or stopped
        // callback cannot settle them again.
        store.startHandler?.onFailure(errorCode, errorInfo ?: "")
        store.updateHandler?.onFailure(errorCode, errorInfo ?: "")
        store.stopHandler?.onFailure(errorCode, errorInfo ?: "")
        store.updateHandler = null
        store.startHandler = null
        store.stopHandler = null

        store.listeners.notify(
            RealtimeTranscriberErrorNotifier(roomId, transcriberRobotId, errorCode, errorInfo)
        )
    }

    override fun onRealtimeTranscriberStarted(
        roomId: String?,
        transcriberRobotId: String?
    ) {
        store.logger.sendLog(
            0,
            "onRealtimeTranscriberStarted roomId:$roomId transcriberRobotId:$transcriberRobotId"
        )
        // A started callback completes both a pending start and a pending update. An update ends
        // through StartCompletionHandler, which restarts with no handler, so this is where its
        // updateHandler succeeds.
        store.startHandler?.onSuccess()
        store.startHandler = null
        store.updateHandler?.onSuccess()
        store.updateHandler = null
        store.listeners.notify(RealtimeTranscriberStartedNotifier(roomId, transcriberRobotId))
    }

    override fun onRealtimeTranscriberStopped(
        roomId: String?,
        transcriberRobotId: String?,
        reason: Int
    ) {
        store.logger.sendLog(
            0,
            "onRealtimeTranscriberStopped roomId:$roomId transcriberRobotId:$transcriberRobotId reason:$reason"
        )
        // Only the stop handler is settled here; a pending start or update handler stays set until
        // a started or error callback.
        store.stopHandler?.onSuccess()
        store.stopHandler = null
        store.listeners.notify(
            RealtimeTranscriberStoppedNotifier(
                roomId,
                transcriberRobotId,
                reason
            )
        )
    }

    override fun onReceiveTranscriberMessage(
        roomId: String?,
        message: AITranscriberManager.TranscriberMessage?
    ) {
        // A message without a segmentId cannot be matched to an entry, so it is logged and dropped
        // with no list change or notification.
        if (message == null || message.segmentId.isNullOrEmpty()) {
            ErrorLogWriter.logWithCheck(
                store.logger,
                "onReceiveTranscriberMessage message or segmentId is null",
                "message",
                2,
                "onReceiveTranscriberMessage message or segmentId is null"
            )
            return
        }
        // Example: with entries for segments A and B, a message for B with empty sourceText leaves
        // only A, and listeners hear nothing.
        val newMessage: TranscriberMessage? = if (message.sourceText.isNullOrEmpty()) {
            // An empty source text removes the segment
            store._messageList.update { current ->
                current.filterNot { it.segmentId == message.segmentId }
            }
            null
        } else {
            // Holds the entry computed by the update that was finally stored
            var storedMessage: TranscriberMessage? = null
            store._messageList.update { current ->
                val existingIndex = current.indexOfFirst { it.segmentId == message.segmentId }
                if (existingIndex < 0) {
                    val translationTexts = mutableMapOf<TranslationLanguage, String>()
                    fillTranslationTexts(translationTexts, message)
                    val updated = current + TranscriberMessage(
                        segmentId = message.segmentId,
                        speakerUserId = message.speakerUserId,
                        speakerUserName = store.pendingTasks.getOrPut(message.speakerUserId) {
                            store.imManager.getUsersInfo(
                                listOf(message.speakerUserId),
                                UserNameCallback(store, message.speakerUserId)
                            )
                            ""
                        },
                        sourceText = message.sourceText,
                        translationTexts = translationTexts,
                        timestamp = message.timestamp,
                        isCompleted = message.isCompleted
                    )
                    storedMessage = updated.last()
                    updated
                } else {
                    val existing = current[existingIndex]
                    // Merging starts from the stored translations, so a language absent or empty
                    // in this update keeps its earlier text. speakerUserName stays as stored, and
                    // the entry keeps its index.
                    val translationTexts = existing.translationTexts.toMutableMap()
                    fillTranslationTexts(translationTexts, message)
                    val updatedItem = existing.copy(
                        speakerUserId = message.speakerUserId,
                        sourceText = message.sourceText,
                        translationTexts = translationTexts,
                        timestamp = message.timestamp,
                        isCompleted = message.isCompleted
                    )
                    val updated = current.toMutableList()
                    updated[existingIndex] = updatedItem
                    storedMessage = updated[existingIndex]
                    updated
                }
            }
            storedMessage
        }

        // Only a removal reaches here with null; added or updated entries go to listeners as the
        // exact object placed in the list.
        if (newMessage == null) { return }
        store.listeners.notify(ReceiveTranscriberMessageNotifier(roomId, newMessage))
    }

    companion object {
        /**
         * Copies string-keyed translations into textMap under the TranslationLanguage entry whose
         * value equals the key. Unknown keys and null or empty texts are skipped, so they never
         * erase an existing translation.
         */
        fun fillTranslationTexts(
            textMap: MutableMap<TranslationLanguage, String>,
            message: AITranscriberManager.TranscriberMessage,
        ) {
            message.translationTexts?.forEach { (stringKey, value) ->
                if (value.isNullOrEmpty()) return@forEach
                val key = TranslationLanguage.entries.find { it.value == stringKey } ?: return@forEach
                textMap[key] = value
            }
        }
    }
}
