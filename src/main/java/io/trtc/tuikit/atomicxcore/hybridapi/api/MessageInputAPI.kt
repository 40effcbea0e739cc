/*
 * Handles bridged message-input calls from a hybrid layer: callAPI routes a request to
 * sendMessage, which parses the payload (a map or a JSON string) into a typed SendMessagePayload
 * plus an optional SendMessageOption. On the main coroutine scope, media payloads then have their
 * local files copied into a "hybrid_media" cache folder under names taken from a SHA-256 of their
 * content. The rewritten payload is then passed to MessageInputStore.sendMessage. Concurrent
 * copies of the same path share one Deferred through copyingMap. Each failure before the store
 * call is answered through the callback as a chatFailure with the same error code.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.api

import android.content.Context
import android.net.Uri
import android.webkit.MimeTypeMap
import com.google.gson.reflect.TypeToken
import io.trtc.tuikit.atomicxcore.api.message.MessageInputStore
import io.trtc.tuikit.atomicxcore.api.message.SendMessageOption
import io.trtc.tuikit.atomicxcore.api.message.SendMessagePayload
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridRequest
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.chatCompletionHandler
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.chatFailure
import io.trtc.tuikit.atomicxcore.hybridapi.json.sharedGson
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Needs a Context for the cache directories and the content resolver, and holds a main-thread
 * scope plus the map of in-flight copies.
 */
class MessageInputAPI(
    private val context: Context
) {
    /**
     * The SupervisorJob keeps one failed child coroutine from cancelling the scope's other
     * launches. Work starts on Main, and file copying switches to IO.
     */
    private val mainScope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    // In-flight copies keyed by trimmed source path, so concurrent requests for the same file share one copy.
    private val copyingMap = ConcurrentHashMap<String, Deferred<String>>()
    companion object {
        // Digit table for toHexString, indexed by a 4-bit value from 0 to 15.
        private val HEX_CHARS = "0123456789ABCDEF".toCharArray()
    }

    /**
     * Wire names the bridge sends in the payload's "type" field. They select the typed branch in
     * parseSendMessagePayload.
     */
    enum class SendMessagePayloadType(val type: String) {
        TEXT("text"),
        IMAGE("image"),
        VIDEO("video"),
        AUDIO("audio"),
        FILE("file"),
        FACE("face"),
        CUSTOM("custom");

        companion object {
            fun parse(value: Any?): SendMessagePayloadType? {
                // Trims and lowercases first, so " Image " becomes IMAGE. A non-string, blank or
                // unknown value gives null, which the caller reports as an invalid payload.
                val raw = (value as? String)?.trim()?.lowercase()?.takeIf { it.isNotEmpty() } ?: return null
                return entries.firstOrNull { it.type == raw }
            }
        }
    }

    fun callAPI(store: MessageInputStore, request: HybridRequest, callback: (String) -> Unit) {
        // Only "sendMessage" is routed. Any other api name is answered at once with a failure, and
        // nothing is sent.
        when (request.api) {
            "sendMessage" -> {
                sendMessage(store, request, callback)
            }

            else -> {
                callback.invoke(
                    chatFailure(
                        request = request,
                        code = 6017,
                        message = "Unknown api: ${request.api} in MessageInput"
                    )
                )
            }
        }
    }

    private fun sendMessage(store: MessageInputStore, request: HybridRequest, callback: (String) -> Unit) {
        val payloadAny = request.params?.get("payload")
        // A null params map, a missing "payload" key and an explicit null value all end here.
        if (payloadAny == null) {
            callback.invoke(
                chatFailure(
                    request = request,
                    code = 6017,
                    message = "payload is empty"
                )
            )
            return
        }
        sendPayloadMessage(
            store = store,
            request = request,
            callback = callback,
            payloadAny = payloadAny
        )
    }

    private fun sendPayloadMessage(
        store: MessageInputStore,
        request: HybridRequest,
        callback: (String) -> Unit,
        payloadAny: Any
    ) {
        // A payload that is not a map or JSON object, has an unknown type, or lacks its required
        // fields yields null.
        val payload = parseSendMessagePayload(payloadAny)
        if (payload == null) {
            callback.invoke(
                chatFailure(
                    request = request,
                    code = 6017,
                    message = "payload is invalid"
                )
            )
            return
        }
        // The option is not required: an absent value or one that is neither a map nor a string
        // gives a null option.
        val option = parseSendMessageOption(request.params?.get("option"))
        // The callback is invoked later from inside this coroutine, not before sendPayloadMessage
        // returns.
        mainScope.launch {
            // Any exception raised while preparing files, such as a cache directory that can't be
            // created or an unreadable or unsupported path, becomes the failure reply below, and
            // the store is not called.
            runCatching {
                preparePayloadForSend(payload)
            }.onSuccess { sendReadyPayload ->
                store.sendMessage(
                    payload = sendReadyPayload,
                    option = option,
                    completion = chatCompletionHandler(request, callback)
                )
            }.onFailure { throwable ->
                callback.invoke(
                    chatFailure(
                        request = request,
                        code = 6017,
                        message = "prepare sendMessage failed: ${throwable.message.orEmpty()}"
                    )
                )
            }
        }
    }

    // Media payloads get their local files copied into the app cache before sending.
    private suspend fun preparePayloadForSend(payload: SendMessagePayload): SendMessagePayload {
        // Text, face and custom payloads return unchanged without touching the disk or leaving the
        // main thread.
        when (payload) {
            is SendMessagePayload.ImageSendMessagePayload,
            is SendMessagePayload.AudioSendMessagePayload,
            is SendMessagePayload.VideoSendMessagePayload,
            is SendMessagePayload.FileSendMessagePayload -> Unit

            else -> return payload
        }
        return withContext(Dispatchers.IO) {
            // Falls back to the internal cacheDir when externalCacheDir is null.
            val outputDir = File(context.externalCacheDir ?: context.cacheDir, "hybrid_media").apply {
                if (!exists() && !mkdirs()) {
                    throw IllegalStateException("Failed to create cache dir")
                }
            }
            when (payload) {
                is SendMessagePayload.ImageSendMessagePayload -> {
                    val imagePath = copyToCacheIfNeeded(outputDir, payload.imagePath)
                    // copyToCacheIfNeeded returns null only when it is given null, so this
                    // fallback keeps the original null value.
                    payload.copy(imagePath = imagePath ?: payload.imagePath)
                }

                is SendMessagePayload.AudioSendMessagePayload -> {
                    val audioPath = copyToCacheIfNeeded(outputDir, payload.audioFilePath)
                    payload.copy(audioFilePath = audioPath ?: payload.audioFilePath)
                }

                is SendMessagePayload.VideoSendMessagePayload -> {
                    // Both the video file and its snapshot are copied, one after the other, and
                    // each goes through the shared in-flight map.
                    val videoPath = copyToCacheIfNeeded(outputDir, payload.videoFilePath) ?: payload.videoFilePath
                    val snapshotPath = copyToCacheIfNeeded(outputDir, payload.snapshotPath) ?: payload.snapshotPath
                    payload.copy(videoFilePath = videoPath, snapshotPath = snapshotPath)
                }

                is SendMessagePayload.FileSendMessagePayload -> {
                    val filePath = copyToCacheIfNeeded(outputDir, payload.filePath)
                    payload.copy(filePath = filePath ?: payload.filePath)
                }

                else -> payload
            }
        }
    }

    private suspend fun copyToCacheIfNeeded(outputDir: File, rawPath: String?): String? {
        // A null or blank path is returned unchanged, so "  " stays "  ". Otherwise the trimmed
        // path is both the map key and the path that is copied.
        val path = rawPath?.trim()?.takeIf { it.isNotEmpty() } ?: return rawPath
        // Fast path: this call joins a copy already running for the same path. If that copy fails,
        // await rethrows its exception here.
        copyingMap[path]?.let { return it.await() }
        val deferred = CompletableDeferred<String>()
        // putIfAbsent settles the race in which two callers both missed the check above. Only one
        // installs its deferred and does the copy, and the other awaits it.
        val existing = copyingMap.putIfAbsent(path, deferred)
        if (existing != null) return existing.await()
        return try {
            copyToCacheInternal(outputDir, path).also { deferred.complete(it) }
        } catch (e: Exception) {
            deferred.completeExceptionally(e)
            throw e
        } finally {
            // The two-argument remove deletes the entry only if it still maps to this deferred.
            // After that, a later request for the same path copies again, and copyToCacheInternal
            // reuses the hashed file.
            copyingMap.remove(path, deferred)
        }
    }

    // Copies the source into outputDir under its SHA-256 name; files already in outputDir are reused.
    private fun copyToCacheInternal(outputDir: File, rawPath: String): String {
        // A path already inside outputDir is returned as is, so a cached file is never copied onto
        // itself.
        tryResolveCachedPath(outputDir, rawPath)?.let { return it }
        val uri = Uri.parse(rawPath)
        val isAndroidUri = !uri.scheme.isNullOrBlank()
        // A relative path with no scheme is not copied and is sent as given. A scheme other than
        // file or content passes this check but later throws "Unsupported path" in
        // openInputStream.
        if (!isAndroidUri && !rawPath.startsWith("/") && !File(rawPath).isAbsolute) {
            return rawPath
        }
        val sourceName = resolveSourceFileName(rawPath, uri)
        val ext = resolveFileExtension(sourceName, uri)
        // Data goes into a temp file first because the final name depends on the hash, which is
        // known only after the last byte has been read.
        val tmpFile = File.createTempFile("tmp_", ".tmp", outputDir)
        val digest = MessageDigest.getInstance("SHA-256")
        try {
            openInputStream(rawPath, uri).use { input ->
                FileOutputStream(tmpFile).use { output ->
                    val buffer = ByteArray(8192)
                    var read: Int
                    // read returns -1 at end of stream, and the loop stops on anything not above
                    // 0. Each chunk is hashed and written in the same pass.
                    while (input.read(buffer).also { read = it } > 0) {
                        digest.update(buffer, 0, read)
                        output.write(buffer, 0, read)
                    }
                }
            }
            val hash = toHexString(digest.digest())
            // For example, a ".jpg" source becomes 64 hex characters plus ".jpg", so identical
            // content always maps to the same name.
            val targetName = buildFinalFileName(hash, ext)
            val targetFile = File(outputDir, targetName)
            // An existing target with the same byte length is taken as the same content, and the
            // temp file is dropped. A different length means the target is replaced.
            if (targetFile.exists()) {
                if (targetFile.length() == tmpFile.length()) {
                    tmpFile.delete()
                    return targetFile.absolutePath
                }
                targetFile.delete()
            }
            // If the rename fails, the bytes are copied across and the temp file is deleted
            // afterwards.
            if (!tmpFile.renameTo(targetFile)) {
                tmpFile.inputStream().use { input ->
                    targetFile.outputStream().use { output -> input.copyTo(output) }
                }
                tmpFile.delete()
            }
            return targetFile.absolutePath
        } catch (e: Exception) {
            tmpFile.delete()
            throw e
        }
    }

    /**
     * The name is used only to derive an extension. Slash paths and file URIs give their last
     * segment, content URIs ask the provider for a display name, and anything else falls back to
     * the last segment of the raw string.
     */
    private fun resolveSourceFileName(rawPath: String, uri: Uri): String? {
        return when {
            rawPath.startsWith("/") -> File(rawPath).name
            uri.scheme.equals("file", ignoreCase = true) -> uri.path?.let { File(it).name }
            uri.scheme.equals("content", ignoreCase = true) -> queryContentDisplayName(uri)
            else -> File(rawPath).name
        }
    }

    private fun queryContentDisplayName(uri: Uri): String? {
        // If query returns null, there is no name, and the extension falls back to the MIME type.
        val cursor = context.contentResolver.query(uri, arrayOf(android.provider.OpenableColumns.DISPLAY_NAME), null, null, null)
            ?: return null
        cursor.use {
            val columnIndex = it.getColumnIndex(android.provider.OpenableColumns.DISPLAY_NAME)
            // A missing column or an empty cursor gives null. use closes the cursor on every
            // return.
            if (columnIndex < 0 || !it.moveToFirst()) return null
            return it.getString(columnIndex)
        }
    }

    private fun resolveFileExtension(sourceName: String?, uri: Uri): String? {
        // The file name is tried first, so "clip.MP4" gives "MP4". Next comes the MIME type, which
        // works only for content URIs. Otherwise there is no extension.
        extractExtension(sourceName)?.let { return it }
        guessExtensionFromMimeType(uri)?.takeIf { it.isNotBlank() }?.let { return it }
        return null
    }

    private fun buildFinalFileName(hash: String, ext: String?): String {
        // Surrounding whitespace is trimmed, and a blank extension leaves the bare hash as the
        // name.
        val cleanExt = ext?.trim()?.takeIf { it.isNotEmpty() }
        return if (cleanExt != null) "$hash.$cleanExt" else hash
    }

    private fun extractExtension(fileName: String?): String? {
        if (fileName.isNullOrBlank()) return null
        val dotIndex = fileName.lastIndexOf('.')
        // Rejects a leading dot (".nomedia") and a trailing dot ("a."), neither of which counts as
        // an extension here.
        if (dotIndex <= 0 || dotIndex == fileName.lastIndex) return null
        val ext = fileName.substring(dotIndex + 1)
        // Only 1 to 12 letters or digits are kept, so "a.tar.gz" gives "gz" but "x.jp-g" gives
        // null.
        if (ext.isBlank() || ext.length > 12 || !ext.all { ch -> ch.isLetterOrDigit() }) {
            return null
        }
        return ext
    }

    private fun guessExtensionFromMimeType(uri: Uri): String? {
        if (!uri.scheme.equals("content", ignoreCase = true)) return null
        val mimeType = context.contentResolver.getType(uri) ?: return null
        // Returns null when the MIME type has no known extension.
        return MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType)
    }

    private fun openInputStream(rawPath: String, uri: Uri): InputStream {
        // Checks run in the same order as resolveSourceFileName: a leading slash first, then the
        // file and content schemes, then any other absolute path.
        if (rawPath.startsWith("/")) {
            val file = File(rawPath)
            if (!file.exists() || !file.canRead()) {
                throw IllegalArgumentException("File not found: ${file.absolutePath}")
            }
            return file.inputStream()
        }
        when {
            uri.scheme.equals("file", ignoreCase = true) -> {
                val path = uri.path?.takeIf { it.isNotBlank() }
                    ?: throw IllegalArgumentException("Invalid file uri: $rawPath")
                val file = File(path)
                if (!file.exists() || !file.canRead()) {
                    throw IllegalArgumentException("File not found: ${file.absolutePath}")
                }
                return file.inputStream()
            }

            uri.scheme.equals("content", ignoreCase = true) -> {
                // ContentResolver.openInputStream may itself throw FileNotFoundException, which
                // propagates like the exceptions below.
                return context.contentResolver.openInputStream(uri)
                    ?: throw IllegalArgumentException("Cannot open content uri: $uri")
            }
        }
        // Reached by scheme-less paths that don't start with a slash and by other schemes. Only
        // absolute paths are opened.
        val file = File(rawPath)
        if (!file.isAbsolute) {
            throw IllegalArgumentException("Unsupported path: $rawPath")
        }
        if (!file.exists() || !file.canRead()) {
            throw IllegalArgumentException("File not found: ${file.absolutePath}")
        }
        return file.inputStream()
    }

    // Returns the canonical path if rawPath already points to a readable file inside outputDir.
    private fun tryResolveCachedPath(outputDir: File, rawPath: String): String? {
        val cacheDirPath = outputDir.absolutePath
        // Only slash-leading paths and file URIs are checked. Content and other URIs return null
        // and are always copied.
        val file = when {
            rawPath.startsWith(cacheDirPath) -> File(rawPath)
            rawPath.startsWith("/") -> File(rawPath)
            else -> {
                val uri = Uri.parse(rawPath)
                if (!uri.scheme.equals("file", ignoreCase = true)) {
                    return null
                }
                uri.path?.takeIf { it.isNotBlank() }?.let { File(it) } ?: return null
            }
        }
        if (!file.exists() || !file.canRead()) return null
        // Canonical forms resolve ".." and symlinks, so "<dir>/../x" is not treated as inside the
        // cache folder.
        val canonicalDir = outputDir.canonicalFile.absolutePath
        val canonicalFile = file.canonicalFile.absolutePath
        // The trailing separator stops a sibling such as "hybrid_media2/f" from matching the
        // "hybrid_media" prefix.
        val normalizedDir = canonicalDir.trimEnd(File.separatorChar) + File.separator
        val isInCacheDir = canonicalFile == canonicalDir || canonicalFile.startsWith(normalizedDir)
        if (isInCacheDir) return canonicalFile
        return null
    }

    private fun toHexString(bytes: ByteArray): String {
        // The capacity is two characters per byte, so SHA-256's 32 bytes give 64 characters.
        val hex = StringBuilder(bytes.size * 2)
        for (byte in bytes) {
            // Masking maps the byte into 0..255. For 0xAB, the Byte value is -85 and the masked
            // value is 171; 171 ushr 4 is 10, giving 'A', and 171 and 0x0F is 11, giving 'B'.
            val unsigned = byte.toInt() and 0xFF
            hex.append(HEX_CHARS[unsigned ushr 4])
            hex.append(HEX_CHARS[unsigned and 0x0F])
        }
        return hex.toString()
    }

    private fun parseSendMessagePayload(value: Any?): SendMessagePayload? {
        // Unparseable input or an unknown type yields null.
        val map = parseAnyMap(value) ?: return null
        val type = SendMessagePayloadType.parse(map["type"]) ?: return null
        return when (type) {
            SendMessagePayloadType.TEXT -> parseTextPayload(map)
            SendMessagePayloadType.IMAGE -> parseImagePayload(map)
            SendMessagePayloadType.VIDEO -> parseVideoPayload(map)
            SendMessagePayloadType.AUDIO -> parseAudioPayload(map)
            SendMessagePayloadType.FILE -> parseFilePayload(map)
            SendMessagePayloadType.FACE -> parseFacePayload(map)
            SendMessagePayloadType.CUSTOM -> parseCustomPayload(map)
        }
    }

    private fun parseTextPayload(map: Map<String, Any?>): SendMessagePayload.TextSendMessagePayload? {
        // toString accepts any non-null value, so a number arrives as its string form.
        val text = map["text"]?.toString() ?: return null
        return SendMessagePayload.TextSendMessagePayload(text = text)
    }

    private fun parseImagePayload(map: Map<String, Any?>): SendMessagePayload.ImageSendMessagePayload? {
        // Alias keys are tried in order and the first non-null one wins. With no path at all, the
        // payload is invalid.
        val imagePath = map["imagePath"]?.toString()
            ?: map["originalImagePath"]?.toString()
            ?: return null
        return SendMessagePayload.ImageSendMessagePayload(
            imagePath = imagePath,
            imageWidth = toIntOrDefault(map["imageWidth"]),
            imageHeight = toIntOrDefault(map["imageHeight"])
        )
    }

    private fun parseVideoPayload(map: Map<String, Any?>): SendMessagePayload.VideoSendMessagePayload? {
        // Both a video path and a snapshot path are required, and either one missing invalidates
        // the payload. A missing videoType becomes "".
        val videoPath = map["videoFilePath"]?.toString() ?: map["videoPath"]?.toString() ?: return null
        val snapshotPath = map["snapshotPath"]?.toString()
            ?: map["videoSnapshotPath"]?.toString()
            ?: return null
        return SendMessagePayload.VideoSendMessagePayload(
            videoFilePath = videoPath,
            videoType = map["videoType"]?.toString().orEmpty(),
            duration = toIntOrDefault(map["duration"] ?: map["videoDuration"]),
            snapshotPath = snapshotPath,
            snapshotWidth = toIntOrDefault(map["snapshotWidth"] ?: map["videoSnapshotWidth"]),
            snapshotHeight = toIntOrDefault(map["snapshotHeight"] ?: map["videoSnapshotHeight"])
        )
    }

    private fun parseAudioPayload(map: Map<String, Any?>): SendMessagePayload.AudioSendMessagePayload? {
        // Three alias keys are accepted for the path, and the first non-null one wins.
        val audioPath = map["audioFilePath"]?.toString()
            ?: map["audioPath"]?.toString()
            ?: map["soundPath"]?.toString()
            ?: return null
        return SendMessagePayload.AudioSendMessagePayload(
            audioFilePath = audioPath,
            duration = toIntOrDefault(map["duration"] ?: map["soundDuration"])
        )
    }

    private fun parseFilePayload(map: Map<String, Any?>): SendMessagePayload.FileSendMessagePayload? {
        // The return null inside the argument list exits parseFilePayload before construction if
        // filePath or fileName is missing.
        return SendMessagePayload.FileSendMessagePayload(
            filePath = map["filePath"]?.toString() ?: return null,
            fileName = map["fileName"]?.toString() ?: return null,
            fileSize = toIntOrDefault(map["fileSize"])
        )
    }

    private fun parseFacePayload(map: Map<String, Any?>): SendMessagePayload.FaceSendMessagePayload? {
        // data is required, while index defaults to 0.
        return SendMessagePayload.FaceSendMessagePayload(
            index = toIntOrDefault(map["index"]),
            data = map["data"]?.toString() ?: return null
        )
    }

    private fun parseCustomPayload(map: Map<String, Any?>): SendMessagePayload.CustomSendMessagePayload? {
        // customData falls back to "data", and description and extensionInfo stay null when
        // neither of their keys is present.
        return SendMessagePayload.CustomSendMessagePayload(
            customData = (map["customData"] ?: map["data"])?.toString() ?: return null,
            description = map["description"]?.toString() ?: map["desc"]?.toString(),
            extensionInfo = map["extensionInfo"]?.toString() ?: map["extension"]?.toString()
        )
    }

    private fun parseSendMessageOption(value: Any?): SendMessageOption? {
        return when {
            value == null -> null
            // A map goes through a JSON round trip, so Gson maps its fields by name exactly as it
            // does for string input.
            value is Map<*, *> -> sharedGson.fromJson(sharedGson.toJson(value), SendMessageOption::class.java)
            value is String -> sharedGson.fromJson(value, SendMessageOption::class.java)
            else -> null
        }
    }

    private fun parseAnyMap(value: Any?): Map<String, Any?>? {
        return when (value) {
            is Map<*, *> -> value.entries.associate { entry -> entry.key.toString() to entry.value }
            is String -> sharedGson.fromJson(
                value,
                object : TypeToken<Map<String, Any?>>() {}.type
            )

            else -> null
        }
    }

    /**
     * Examples: "12" gives 12, "12.5" gives the default, the number 12.7 is truncated to 12, and
     * null or a boolean gives 0.
     */
    private fun toIntOrDefault(value: Any?, defaultValue: Int = 0): Int {
        return when (value) {
            is Number -> value.toInt()
            is String -> value.toIntOrNull() ?: defaultValue
            else -> defaultValue
        }
    }
}
