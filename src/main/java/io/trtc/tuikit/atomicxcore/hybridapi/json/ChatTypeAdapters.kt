/*
 * Extension that adds the chat module's type adapters and factories to a GsonBuilder and returns
 * that same builder for chaining.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.json

import com.google.gson.GsonBuilder
import io.trtc.tuikit.atomicxcore.api.search.SearchType

private const val MESSAGE_PAYLOAD_FIELD = "messagePayload"

/**
 * Register various adapters of IM module to [GsonBuilder].
 */
fun GsonBuilder.registerChatTypeAdapters(): GsonBuilder {
    // One factory instance is handed to TypedMessageAdapterFactory and is also registered on its
    // own below.
    val messagePayloadFactory = MessagePayloadHierarchyAdapterFactory()
    registerTypeAdapterFactory(GroupTipsInfoTypeAdapterFactory())
    registerTypeAdapterFactory(TypedMessageAdapterFactory(messagePayloadFactory))
    registerTypeAdapterFactory(messagePayloadFactory)
    registerTypeAdapterFactory(MessageBaseElementTypeAdapter())
    registerTypeAdapter(SearchType::class.java, SearchTypeTypeAdapter())
    return this
}
