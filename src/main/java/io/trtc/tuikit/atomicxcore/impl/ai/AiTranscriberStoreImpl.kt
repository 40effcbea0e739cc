/*
 * Holds one room's AI transcription and interpretation state as StateFlows and forwards user
 * commands to the engines that do the work. Most commands are turned into JSON and sent through
 * sendRequest to the room engine or the call engine, depending on the scene type. Realtime
 * transcriber commands instead go straight to the TRTC transcriber manager and park their handlers
 * in fields. handleStateEvent turns named state events carrying a JSON payload into flow updates.
 * beforeEnterRoom must run first to register the observers, and leaveRoom removes them and
 * restores every flow to its starting value.
 */
package io.trtc.tuikit.atomicxcore.impl.ai

import android.content.Context

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.tencent.cloud.tuikit.engine.call.TUICallEngine
import com.tencent.cloud.tuikit.engine.common.ContextProvider
import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.liteav.transcriber.AITranscriberManager
import com.tencent.trtc.TRTCCloud

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.ai.AITranscriberStore
import io.trtc.tuikit.atomicxcore.api.ai.AITranscriberStoreListener
import io.trtc.tuikit.atomicxcore.api.ai.InterpretationConfig
import io.trtc.tuikit.atomicxcore.api.ai.SourceLanguage
import io.trtc.tuikit.atomicxcore.api.ai.TranscriberConfig
import io.trtc.tuikit.atomicxcore.api.ai.TranscriberMessage
import io.trtc.tuikit.atomicxcore.api.ai.TranscriberState
import io.trtc.tuikit.atomicxcore.api.ai.TranscriptionConfig
import io.trtc.tuikit.atomicxcore.api.ai.TranslationLanguage
import io.trtc.tuikit.atomicxcore.api.view.LogFactory
import io.trtc.tuikit.atomicxcore.impl.common.AtomicMetrics
import io.trtc.tuikit.atomicxcore.impl.common.CompletionHandlerAdapter
import io.trtc.tuikit.atomicxcore.impl.common.DataReport
import io.trtc.tuikit.atomicxcore.impl.common.InternalStoreLifecycle
import io.trtc.tuikit.atomicxcore.impl.common.JsonUtil
import io.trtc.tuikit.atomicxcore.impl.common.SceneType
import io.trtc.tuikit.atomicxcore.impl.common.StoreFactory
import io.trtc.tuikit.atomicxcore.impl.common.WeakObserverList

import java.io.StringReader

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Store bound to one roomID; the room engine defaults to the shared instance, so tests or callers
 * can pass another engine.
 */
class AiTranscriberStoreImpl(
    val roomID: String,
    val roomEngine: TUIRoomEngine = TUIRoomEngine.sharedInstance()
) : AITranscriberStore(), InternalStoreLifecycle {

    /**
     * Mutable backing flows behind the read-only TranscriberState; resetState writes these same
     * starting values back.
     */
    val _selfLanguage = MutableStateFlow(SourceLanguage.ENGLISH)
    val _messageList = MutableStateFlow<List<TranscriberMessage>>(emptyList())
    val _transcriptionRunning = MutableStateFlow(false)
    val _transcriptionConfig = MutableStateFlow(TranscriptionConfig())
    val _interpretationRunning = MutableStateFlow(false)
    val _interpretationConfig = MutableStateFlow(InterpretationConfig())
    /**
     * Interpretation volume starts at 80, and resetState restores 80.
     */
    val _interpretationVolume = MutableStateFlow(80)
    /**
     * Nothing in this class fills pendingTasks; leaveRoom empties it.
     */
    val pendingTasks = mutableMapOf<String, String>()

    /**
     * The application context is used to reach the shared TRTCCloud and to create the call engine
     * instance.
     */
    val appContext: Context = ContextProvider.getApplicationContext()
    val logger = LogFactory.createLogger(
        "AITranscriberStoreImpl",
        "file",
        "AtomicXCore-Common",
        "AITranscriberStoreImpl"
    )
    /**
     * Taken from the shared TRTCCloud, so it is the same manager instance that beforeEnterRoom and
     * leaveRoom attach and detach managerListener on.
     */
    val transcriberManager: AITranscriberManager = TRTCCloud.sharedInstance(appContext).getAITranscriberManager()
    /**
     * Each of these four observers is built with this store, is registered in beforeEnterRoom and
     * is unregistered in leaveRoom.
     */
    internal val managerListener = TranscriberListenerImpl(this)
    internal val trtcListener = TrtcCloudListener(this)
    internal val roomObserver = RoomJsonObserver(this)
    internal val callObserver = CallJsonObserver(this)
    val callEngine: TUICallEngine = TUICallEngine.createInstance(appContext)
    /**
     * Holds the caller's handler from startRealtimeTranscriber, because the manager's start call
     * takes no callback.
     */
    var startHandler: CompletionHandler? = null
    val imManager = V2TIMManager.getInstance()
    /**
     * updateHandler and stopHandler likewise hold caller handlers for the realtime update and stop
     * paths.
     */
    var updateHandler: CompletionHandler? = null
    var stopHandler: CompletionHandler? = null
    /**
     * Store listeners are kept in a weak observer list.
     */
    val listeners = WeakObserverList<AITranscriberStoreListener>()

    /**
     * Built once, so every read of transcriberState returns the same object with asStateFlow views
     * over the backing flows.
     */
    private val state = TranscriberState(
        selfLanguage = _selfLanguage.asStateFlow(),
        messageList = _messageList.asStateFlow(),
        transcriptionRunning = _transcriptionRunning.asStateFlow(),
        transcriptionConfig = _transcriptionConfig.asStateFlow(),
        interpretationRunning = _interpretationRunning.asStateFlow(),
        interpretationConfig = _interpretationConfig.asStateFlow(),
        interpretationVolume = _interpretationVolume.asStateFlow(),
    )

    override fun addAITranscriberListener(listener: AITranscriberStoreListener?) {
        listeners.addObserver(listener)
    }

    override fun afterEnterRoom(info: Any) {
        logger.sendLog(0, "afterEnterRoom info: $info")
    }

    /**
     * The roomID parameter shadows the property and is only logged; this method attaches the room,
     * call, TRTC and transcriber-manager listeners.
     */
    override fun beforeEnterRoom(roomID: String) {
        logger.sendLog(0, "beforeEnterRoom roomID: $roomID")
        roomEngine.addObserver(roomObserver)
        callEngine.addObserver(callObserver)
        TRTCCloud.sharedInstance(appContext).addListener(trtcListener)
        transcriberManager.addListener(managerListener)
    }

    override val transcriberState: TranscriberState get() = state

    override fun removeAITranscriberListener(listener: AITranscriberStoreListener?) {
        listeners.removeObserver(listener)
    }

    /**
     * For example, volume 80 is sent as {"volume":80}; no range check happens here, so any Int is
     * passed on to the engine.
     */
    override fun setInterpretationVolume(volume: Int, handler: CompletionHandler?) {
        logger.sendLog(0, "setInterpretationVolume volume: $volume")
        val params = mapOf<String, Any?>("volume" to volume)
        val jsonData = JsonUtil.gson.toJson(params)
        val roomEngineHandler = CompletionHandlerAdapter(handler)
        sendRequest("aiTranscriberStore.setInterpretationVolume", jsonData, roomEngineHandler)
    }

    /**
     * Detaches managerListener before sending, so manager callbacks stop reaching this store while
     * interpretation is starting or running, and stopInterpretation attaches it again.
     */
    override fun startInterpretation(myLanguage: SourceLanguage, config: InterpretationConfig, handler: CompletionHandler?) {
        logger.sendLog(0, "startInterpretation myLanguage: ${myLanguage.value}, config: $config")
        transcriberManager.removeListener(managerListener)
        // The payload nests only the voice value, giving {"myLanguage":<language
        // value>,"config":{"voice":<voice value>}}.
        val configMap = mapOf<String, Any?>("voice" to config.voice.value)
        val params = mapOf<String, Any?>("myLanguage" to myLanguage.value, "config" to configMap)
        val jsonData = JsonUtil.gson.toJson(params)
        val roomEngineHandler = CompletionHandlerAdapter(handler)
        sendRequest("aiTranscriberStore.startInterpretation", jsonData, roomEngineHandler)
    }

    /**
     * Unlike the other start calls, this one bypasses sendRequest and reports a usage metric
     * before talking to the manager.
     */
    override fun startRealtimeTranscriber(config: TranscriberConfig, handler: CompletionHandler?) {
        logger.sendLog(0, "startRealtimeTranscriber: ${JsonUtil.gson.toJson(config)}")
        DataReport.reportAtomicMetrics(AtomicMetrics.AI_TRANSCRIBER)
        startHandler = handler
        // Enum configs are flattened to their string values, so a config with two translation
        // languages becomes a list of two value strings.
        val params = AITranscriberManager.TranscriberParams().apply {
            sourceLanguage = config.sourceLanguage.value
            translationLanguages = config.translationLanguages.map { it.value }
        }
        transcriberManager.startRealtimeTranscriber(params)
    }

    override fun startTranscription(myLanguage: SourceLanguage, config: TranscriptionConfig, handler: CompletionHandler?) {
        logger.sendLog(0, "startTranscription myLanguage: ${myLanguage.value}, config: $config")
        // Mirrors startInterpretation by detaching managerListener, and stopTranscription
        // re-attaches it.
        transcriberManager.removeListener(managerListener)
        // Only enableTranslation goes into the nested config object.
        val configMap = mapOf<String, Any?>("enableTranslation" to config.enableTranslation)
        val params = mapOf<String, Any?>("myLanguage" to myLanguage.value, "config" to configMap)
        val jsonData = JsonUtil.gson.toJson(params)
        val roomEngineHandler = CompletionHandlerAdapter(handler)
        sendRequest("aiTranscriberStore.startTranscription", jsonData, roomEngineHandler)
    }

    override fun stopInterpretation(handler: CompletionHandler?) {
        logger.sendLog(0, "stopInterpretation")
        transcriberManager.addListener(managerListener)
        val roomEngineHandler = CompletionHandlerAdapter(handler)
        // Stop requests carry an empty parameter string.
        sendRequest("aiTranscriberStore.stopInterpretation", "", roomEngineHandler)
    }

    override fun stopRealtimeTranscriber(handler: CompletionHandler?) {
        logger.sendLog(0, "stopRealtimeTranscriber")
        stopHandler = handler
        // The manager stop call is given an empty string, and the caller's handler waits in
        // stopHandler.
        transcriberManager.stopRealtimeTranscriber("")
    }

    override fun stopTranscription(handler: CompletionHandler?) {
        logger.sendLog(0, "stopTranscription")
        transcriberManager.addListener(managerListener)
        val roomEngineHandler = CompletionHandlerAdapter(handler)
        sendRequest("aiTranscriberStore.stopTranscription", "", roomEngineHandler)
    }

    override fun updateInterpretation(myLanguage: SourceLanguage, config: InterpretationConfig, handler: CompletionHandler?) {
        logger.sendLog(0, "updateInterpretation myLanguage: ${myLanguage.value}, config: $config")
        val configMap = mapOf<String, Any?>("voice" to config.voice.value)
        val params = mapOf<String, Any?>("myLanguage" to myLanguage.value, "config" to configMap)
        val jsonData = JsonUtil.gson.toJson(params)
        val roomEngineHandler = CompletionHandlerAdapter(handler)
        sendRequest("aiTranscriberStore.updateInterpretation", jsonData, roomEngineHandler)
    }

    /**
     * Works as a stop followed by a start with the new config; the restart runs whether the stop
     * succeeds or fails.
     */
    override fun updateRealtimeTranscriber(config: TranscriberConfig, handler: CompletionHandler?) {
        logger.sendLog(0, "updateRealtimeTranscriber: ${JsonUtil.gson.toJson(config)}")
        updateHandler = handler
        stopRealtimeTranscriber(object : CompletionHandler {
            override fun onSuccess() {
                // The restart passes a null handler, so startHandler is overwritten with null,
                // while the caller's handler stays in updateHandler.
                startRealtimeTranscriber(config, handler = null)
            }

            override fun onFailure(code: Int, desc: String) {
                startRealtimeTranscriber(config, handler = null)
            }
        })
    }

    override fun updateTranscription(myLanguage: SourceLanguage, config: TranscriptionConfig, handler: CompletionHandler?) {
        logger.sendLog(0, "updateTranscription myLanguage: ${myLanguage.value}, config: $config")
        val configMap = mapOf<String, Any?>("enableTranslation" to config.enableTranslation)
        val params = mapOf<String, Any?>("myLanguage" to myLanguage.value, "config" to configMap)
        val jsonData = JsonUtil.gson.toJson(params)
        val roomEngineHandler = CompletionHandlerAdapter(handler)
        sendRequest("aiTranscriberStore.updateTranscription", jsonData, roomEngineHandler)
    }

    /**
     * ROOM and LIVE scenes go to the room engine and CALL goes to the call engine; for any other
     * scene nothing is sent and the handler is never invoked.
     */
    fun sendRequest(api: String, param: String, handler: CompletionHandlerAdapter) {
        val sceneType = StoreFactory.shared.sceneType
        when (sceneType) {
            SceneType.ROOM, SceneType.LIVE -> roomEngine.call(api, param, handler)
            SceneType.CALL -> callEngine.call(api, param, handler)
            else -> {}
        }
    }

    /**
     * Undoes beforeEnterRoom in the same order, then clears state, so a later beforeEnterRoom
     * starts from defaults.
     */
    override fun leaveRoom(roomID: String) {
        logger.sendLog(0, "leaveRoom roomID: $roomID")
        roomEngine.removeObserver(roomObserver)
        callEngine.removeObserver(callObserver)
        TRTCCloud.sharedInstance(appContext).removeListener(trtcListener)
        transcriberManager.removeListener(managerListener)
        resetState()
        pendingTasks.clear()
    }

    /**
     * Uses the same defaults as the field initializers: ENGLISH, an empty list, not running,
     * default-constructed configs and volume 80.
     */
    fun resetState() {
        _selfLanguage.value = SourceLanguage.ENGLISH
        _messageList.update { emptyList() }
        _transcriptionRunning.value = false
        _transcriptionConfig.value = TranscriptionConfig()
        _interpretationRunning.value = false
        _interpretationConfig.value = InterpretationConfig()
        _interpretationVolume.value = 80
    }

    /**
     * Event names that are not matched here are ignored.
     */
    fun handleStateEvent(stateEvent: String, stateJson: String) {
        when (stateEvent) {
            "aiTranscriberState.onRealtimeMessageListChanged" -> {
                // A missing or unreadable changeType falls back to 0 through parseField before it
                // is mapped.
                val changeTypeInt = parseField<Int>(stateJson, "changeType")
                when (MessageChangeType.fromValue(changeTypeInt)) {
                    MessageChangeType.FULL -> {
                        // FULL replaces the whole list; array entries that are not objects, or
                        // that lack a segmentID, are dropped, and a missing array gives an empty
                        // list.
                        val arr = JsonParser.parseString(stateJson).asJsonObject.get("messageList")?.takeIf { it.isJsonArray }?.asJsonArray
                        val messages = if (arr != null) {
                            arr.mapNotNull { parseTranscriberMessage(it.takeIf { e -> e.isJsonObject }?.asJsonObject) }
                        } else emptyList()
                        _messageList.update { messages }
                    }
                    MessageChangeType.ADD -> {
                        val newMessage = parseTranscriberMessage(
                            JsonParser.parseString(stateJson).asJsonObject.get("message")?.takeIf { it.isJsonObject }?.asJsonObject
                        )
                        if (newMessage != null) {
                            // ADD appends without checking for an existing segmentID, so a
                            // repeated ADD leaves two entries with the same ID.
                            _messageList.update { it + newMessage }
                        }
                    }
                    MessageChangeType.REMOVE -> {
                        // REMOVE drops every message with the matching segmentID; a missing field
                        // becomes "" and removes only messages whose segmentId is empty.
                        val segId = parseField<String>(stateJson, "segmentID")
                        _messageList.update { list -> list.filter { it.segmentId != segId } }
                    }
                    MessageChangeType.REPLACE -> {
                        val replaceMessage = parseTranscriberMessage(
                            JsonParser.parseString(stateJson).asJsonObject.get("message")?.takeIf { it.isJsonObject }?.asJsonObject
                        )
                        if (replaceMessage != null) {
                            // REPLACE swaps matching entries in place and keeps list order; if no
                            // segmentID matches, the list is left unchanged rather than appended
                            // to.
                            _messageList.update { list ->
                                list.map {
                                    if (it.segmentId == replaceMessage.segmentId) replaceMessage else it
                                }
                            }
                        }
                    }
                    else -> {}
                }
            }
            "aiTranscriberState.onTranscriptionRunningStatusChanged" -> {
                // A missing or malformed isRunning reads as false.
                _transcriptionRunning.value = parseField<Boolean>(stateJson, "isRunning")
            }
            "aiTranscriberState.onTranscriptionConfigChanged" -> {
                // A missing config falls back to a TranscriptionConfig built through
                // defaultValue's no-argument constructor path.
                _transcriptionConfig.value = parseField<TranscriptionConfig>(stateJson, "config")
            }
            "aiTranscriberState.onInterpretationRunningStatusChanged" -> {
                _interpretationRunning.value = parseField<Boolean>(stateJson, "isRunning")
            }
            "aiTranscriberState.onInterpretationConfigChanged" -> {
                _interpretationConfig.value = parseField<InterpretationConfig>(stateJson, "config")
            }
            "aiTranscriberState.onInterpreterVolumeChanged" -> {
                _interpretationVolume.value = parseField<Int>(stateJson, "interpretationVolume")
            }
            "aiTranscriberState.onSelfLanguageChanged" -> {
                // An unknown language string leaves the current self language unchanged instead of
                // resetting it.
                val raw = parseField<String>(stateJson, "myLanguage")
                SourceLanguage.entries.firstOrNull { it.value == raw }?.let { _selfLanguage.value = it }
            }
        }
    }

    // Reads a single top-level field of a JSON object; falls back to the type's default on absence or failure.
    private inline fun <reified T : Any> parseField(json: String, key: String): T {
        // Reading with a streaming reader scans only top-level keys and skips nested values whole.
        // For example, {"a":{"b":1},"isRunning":true} skips "a" and decodes true.
        val gson = JsonUtil.gson
        return runCatching {
            JsonReader(StringReader(json)).use { reader ->
                if (reader.peek() != JsonToken.BEGIN_OBJECT) {
                    return@use defaultValue<T>()
                }
                reader.beginObject()
                while (reader.hasNext()) {
                    if (reader.nextName() == key) {
                        // The first matching key wins, and a JSON null value decodes to null,
                        // which is replaced by the default.
                        return@use gson.fromJson(reader, T::class.java) ?: defaultValue<T>()
                    }
                    reader.skipValue()
                }
                // The object is closed only when the key is absent; a parse error anywhere is
                // caught by runCatching and also gives the default.
                reader.endObject()
                defaultValue<T>()
            }
        }.getOrElse { defaultValue<T>() }
    }

    /**
     * Primitive types get fixed zero values. Any other type needs a public no-argument
     * constructor; otherwise an IllegalStateException is thrown, and it escapes parseField because
     * the getOrElse fallback calls this again.
     */
    @Suppress("UNCHECKED_CAST")
    private inline fun <reified T : Any> defaultValue(): T = when (T::class) {
        String::class -> "" as T
        Int::class -> 0 as T
        Long::class -> 0L as T
        Boolean::class -> false as T
        Float::class -> 0f as T
        Double::class -> 0.0 as T
        else -> try {
            T::class.java.getDeclaredConstructor().newInstance()
        } catch (e: Exception) {
            throw IllegalStateException("Cannot create default instance for ${T::class.simpleName}", e)
        }
    }

    companion object {
        /**
         * Returns null when there is no object or no non-null segmentID, since segmentID is the
         * key that REMOVE and REPLACE match on. Every other field falls back to an empty string, 0
         * or false.
         */
        fun parseTranscriberMessage(json: JsonObject?): TranscriberMessage? {
            if (json == null) return null
            val segmentId = json.get("segmentID")?.takeUnless { it.isJsonNull }?.asString ?: return null
            val speakerUserID = json.get("speakerUserID")?.takeUnless { it.isJsonNull }?.asString ?: ""
            val speakerUserName = json.get("speakerUserName")?.takeUnless { it.isJsonNull }?.asString ?: ""
            val sourceText = json.get("sourceText")?.takeUnless { it.isJsonNull }?.asString ?: ""
            val timestamp = json.get("timestamp")?.takeUnless { it.isJsonNull }?.asLong ?: 0L
            val isCompleted = json.get("isCompleted")?.takeUnless { it.isJsonNull }?.asBoolean ?: false

            // A translationTexts value that is not an object is treated as having no translations.
            val translationTextsJson = json.get("translationTexts")?.takeIf { it.isJsonObject }?.asJsonObject
            val translationTexts = mutableMapOf<TranslationLanguage, String>()
            if (translationTextsJson != null) {
                // Keys are matched against TranslationLanguage values. An entry with a null or
                // empty text, or a key that matches no value, is skipped, so {"<unknown>":"text"}
                // adds nothing.
                for ((langStr, value) in translationTextsJson.entrySet()) {
                    val text = value?.takeUnless { it.isJsonNull }?.asString ?: continue
                    if (text.isNotEmpty()) {
                        TranslationLanguage.entries
                            .firstOrNull { it.value == langStr }
                            ?.let { translationTexts[it] = text }
                    }
                }
            }

            // translationTexts holds only the entries that survived the filtering above, and it
            // may be empty.
            return TranscriberMessage(
                segmentId = segmentId,
                speakerUserId = speakerUserID,
                speakerUserName = speakerUserName,
                sourceText = sourceText,
                translationTexts = translationTexts,
                timestamp = timestamp,
                isCompleted = isCompleted
            )
        }
    }
}
