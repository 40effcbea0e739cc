/*
 * Routes chat requests from the hybrid bridge to store handlers, keeping one live store for each
 * distinct set of creation parameters. The createStoreParams JSON of a request or listener key is
 * turned into a sorted string that keys storeEntryMap. This means createStore, destroyStore, plain
 * API calls and listener changes with equal parameters all reach the same entry. handleChatAPI
 * handles createStore and destroyStore itself and passes every other call, with its store, to the
 * matching API object. Dispatchers are built beside stores and hold listener keys, and a store
 * must exist before calls or listeners for it succeed.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.bridge

import android.content.Context
import android.util.Log

import io.trtc.tuikit.atomicxcore.api.contact.ContactStore
import io.trtc.tuikit.atomicxcore.api.conversation.ConversationGroupStore
import io.trtc.tuikit.atomicxcore.api.conversation.ConversationListStore
import io.trtc.tuikit.atomicxcore.api.group.GroupMemberStore
import io.trtc.tuikit.atomicxcore.api.group.GroupStore
import io.trtc.tuikit.atomicxcore.api.message.MessageActionStore
import io.trtc.tuikit.atomicxcore.api.message.MessageInfo
import io.trtc.tuikit.atomicxcore.api.message.MessageInputStore
import io.trtc.tuikit.atomicxcore.api.message.MessageListStore
import io.trtc.tuikit.atomicxcore.api.search.SearchStore
import io.trtc.tuikit.atomicxcore.hybridapi.api.ContactAPI
import io.trtc.tuikit.atomicxcore.hybridapi.api.ConversationGroupAPI
import io.trtc.tuikit.atomicxcore.hybridapi.api.ConversationListAPI
import io.trtc.tuikit.atomicxcore.hybridapi.api.GroupAPI
import io.trtc.tuikit.atomicxcore.hybridapi.api.GroupMemberAPI
import io.trtc.tuikit.atomicxcore.hybridapi.api.MessageActionAPI
import io.trtc.tuikit.atomicxcore.hybridapi.api.MessageInputAPI
import io.trtc.tuikit.atomicxcore.hybridapi.api.MessageListAPI
import io.trtc.tuikit.atomicxcore.hybridapi.api.SearchAPI
import io.trtc.tuikit.atomicxcore.hybridapi.dispatcher.ContactDispatcher
import io.trtc.tuikit.atomicxcore.hybridapi.dispatcher.ConversationGroupDispatcher
import io.trtc.tuikit.atomicxcore.hybridapi.dispatcher.ConversationListDispatcher
import io.trtc.tuikit.atomicxcore.hybridapi.dispatcher.Dispatcher
import io.trtc.tuikit.atomicxcore.hybridapi.dispatcher.GroupDispatcher
import io.trtc.tuikit.atomicxcore.hybridapi.dispatcher.GroupMemberDispatcher
import io.trtc.tuikit.atomicxcore.hybridapi.dispatcher.MessageActionDispatcher
import io.trtc.tuikit.atomicxcore.hybridapi.dispatcher.MessageListDispatcher
import io.trtc.tuikit.atomicxcore.hybridapi.dispatcher.SearchDispatcher
import io.trtc.tuikit.atomicxcore.hybridapi.json.sharedGson

/**
 * onEvent is handed to every dispatcher built here, and context is only passed on to
 * MessageInputAPI.
 */
class ChatStoreManager(
    private val context: Context,
    private val onEvent: (String, String) -> Unit,
) {
    /**
     * There is one API object per store type, shared by every store of that type; dispatchRequest
     * picks among them by the runtime class of the stored instance.
     */
    private val contactAPI = ContactAPI()
    private val groupAPI = GroupAPI()
    private val groupMemberAPI = GroupMemberAPI()
    private val conversationGroupAPI = ConversationGroupAPI()
    private val conversationListAPI = ConversationListAPI()
    private val messageActionAPI = MessageActionAPI()
    private val messageInputAPI = MessageInputAPI(context)
    private val messageListAPI = MessageListAPI()
    private val searchAPI = SearchAPI()

    /**
     * Keys are the sorted JSON of createStoreParams, so
     * {"storeName":"MessageList","conversationID":"c1"} and the same pairs in reverse order both
     * become {"conversationID":"c1","storeName":"MessageList"}. mutableMapOf keeps insertion
     * order, which fillRawMessage relies on when it searches stores.
     */
    private val storeEntryMap: MutableMap<String, StoreEntry> = mutableMapOf()

    /**
     * Builds at most one entry per canonical key: a repeat with equal params reports success
     * without making a new store or dispatcher.
     */
    fun createStoreAndDispatcher(request: HybridRequest, callback: (String) -> Unit) {
        // A missing or unparseable createStoreParams makes this throw, and through handleChatAPI
        // that is answered as a 6017 failure.
        val createStoreParams = request.parseCreateStoreParams()!!

        if (storeEntryMap.containsKey(createStoreParams)) {
            callback.invoke(chatSuccess(request))
            return
        }

        val storeName = request.parseStoreName()!!
        val createStoreParamsMap = request.parseCreateStoreParamsMap()
        // Unknown store names, and MessageAction params without a usable message, come back as
        // null here.
        val store = createStore(storeName, createStoreParamsMap)

        if (store == null) {
            callback.invoke(chatFailure(request, code = 6017, message = "Invalid params for createStore($storeName)"))
            return
        }

        // The dispatcher can be null, as for MessageInput, and the entry is saved anyway so API
        // calls still reach the store.
        val dispatcher = createDispatcher(store, createStoreParams)
        storeEntryMap[createStoreParams] = StoreEntry(
            store = store,
            dispatcher = dispatcher,
        )
        callback.invoke(chatSuccess(request))
    }

    fun destroyStoreAndDispatcher(request: HybridRequest, callback: (String) -> Unit) {
        val createStoreParams = request.parseCreateStoreParams()
        // The entry is removed before anything else, so a second destroyStore with the same params
        // answers store not found.
        val entry = storeEntryMap.remove(createStoreParams)
        if (entry == null) {
            callback.invoke(
                chatFailure(
                    request,
                    code = 6017,
                    message = "store not found",
                )
            )
            return
        }

        val dispatcher = entry.dispatcher
        // Entries saved with a null dispatcher skip this step.
        dispatcher?.stopObserving()
        callback.invoke(chatSuccess(request))
    }

    /**
     * Looks up by the same canonical key as createStore, so key order in the request's params does
     * not matter; null means nothing was created for it.
     */
    fun getStore(request: HybridRequest): Any? {
        val createStoreParams = request.parseCreateStoreParams()
        val entry = storeEntryMap[createStoreParams]
        return entry?.store
    }

    /**
     * Returns false for requests that do not name a chat store, leaving them to other handlers.
     * Any throwable raised while handling is sent to callback as code 6017, and the request counts
     * as handled.
     */
    fun handleChatAPI(request: HybridRequest, callback: (String) -> Unit): Boolean {
        return try {
            // createStore and destroyStore are tried first, and any other api name on a chat store
            // goes to that store's API object.
            if (request.isChatStoreRequest) {
                Log.d(TAG, "handleChatAPI $request")
                val handled = handleChatStoreLifecycleAPI(request, callback)
                if (!handled) {
                    dispatchRequest(request, callback)
                }
                true
            } else {
                false
            }
        } catch (exception: Throwable) {
            Log.e(TAG, "handleChatAPI failed: ${exception.message}")
            callback.invoke(
                chatFailure(
                    request,
                    code = 6017,
                    message = exception.message ?: "unknown error",
                )
            )
            true
        }
    }

    /**
     * Returns true for every chat-store key even when no dispatcher exists, so the key counts as
     * handled and the missing dispatcher is only logged.
     */
    fun addListenerForChatStore(listenerKey: HybridListenerKey): Boolean {
        if (!listenerKey.isChatStoreListenerKey) {
            return false
        }

        Log.d(TAG, "addListenerForChatStore $listenerKey")
        val createStoreParams = listenerKey.parseCreateStoreParams()
        val dispatcher = storeEntryMap[createStoreParams]?.dispatcher
        if (dispatcher == null) {
            Log.e(TAG, "addListenerForChatStore failed for key: $listenerKey, dispatcher not found")
        } else {
            dispatcher.addListener(listenerKey)
        }
        return true
    }

    /**
     * Follows the same rules as addListenerForChatStore: true for every chat-store key, with a
     * missing dispatcher only logged.
     */
    fun removeListenerForChatStore(listenerKey: HybridListenerKey): Boolean {
        if (!listenerKey.isChatStoreListenerKey) {
            return false
        }

        Log.d(TAG, "removeListenerForChatStore $listenerKey")
        val createStoreParams = listenerKey.parseCreateStoreParams()
        val dispatcher = storeEntryMap[createStoreParams]?.dispatcher
        if (dispatcher == null) {
            Log.e(TAG, "removeListenerForChatStore failed for key: $listenerKey, dispatcher not found")
        } else {
            dispatcher.removeListener(listenerKey)
        }
        return true
    }

    /**
     * Contact, Group and ConversationGroup return their shared instances, so several keys can hold
     * the same object, while the other names build a new store from params.
     */
    private fun createStore(storeName: String, params: Map<String, Any>?): Any? {
        return when (storeName) {
            "Contact" -> ContactStore.shared

            "Group" -> GroupStore.shared

            "GroupMember" -> {
                val groupId = params?.get("groupID") as? String
                // A blank ID is treated like a missing one
                GroupMemberStore.create(groupId?.takeIf { it.isNotBlank() }.orEmpty())
            }

            "ConversationGroup" -> ConversationGroupStore.shared

            "ConversationList" -> ConversationListStore.create(params?.get("conversationGroup") as? String)

            "MessageList" -> MessageListStore.create((params?.get("conversationID") as? String)?.takeIf { it.isNotBlank() } ?: "")

            "MessageInput" -> MessageInputStore.create(conversationID = (params?.get("conversationID") as? String)?.takeIf { it.isNotBlank() } ?: "")

            "MessageAction" -> {
                // Missing params, a missing message entry, or a message that is neither a map nor
                // a string all return null, and createStore then reports invalid params.
                params ?: return null
                val message = parseMessageInfo(params["message"] ?: return null) ?: return null
                // The parsed message may lack rawMessage, which fillRawMessage tries to take from
                // an already loaded message list.
                MessageActionStore.create(fillRawMessage(message))
            }

            "Search" -> SearchStore.create()

            else -> null
        }
    }

    /**
     * Every dispatcher gets a key whose params carry the canonical createStoreParams. store is
     * set per type.
     */
    private fun createDispatcher(store: Any, createStoreParams: String): Dispatcher? {
        val listenerParams = mapOf(
            "createStoreParams" to createStoreParams,
        )
        val listenerKey = HybridListenerKey(
            store = "",
            name = "",
            params = listenerParams,
        )

        // MessageInputStore has no branch here, so it and any other unlisted type get a null
        // dispatcher.
        return when (store) {
            is ContactStore -> ContactDispatcher(store, listenerKey.copy(store = "Contact"), onEvent)
            is GroupStore -> GroupDispatcher(store, listenerKey.copy(store = "Group"), onEvent)
            is GroupMemberStore -> GroupMemberDispatcher(
                store,
                listenerKey.copy(store = "GroupMember"),
                onEvent,
            )

            is ConversationGroupStore -> ConversationGroupDispatcher(
                store,
                listenerKey.copy(store = "ConversationGroup"),
                onEvent,
            )

            is ConversationListStore -> ConversationListDispatcher(
                store,
                listenerKey.copy(store = "ConversationList"),
                onEvent,
            )

            is MessageActionStore -> MessageActionDispatcher(
                store,
                listenerKey.copy(store = "MessageAction"),
                onEvent,
            )

            is MessageListStore -> MessageListDispatcher(
                store,
                listenerKey.copy(store = "MessageList"),
                onEvent,
            )

            is SearchStore -> SearchDispatcher(store, listenerKey.copy(store = "Search"), onEvent)

            else -> null
        }
    }

    /**
     * Reached only for api names other than createStore and destroyStore. It fails with 6017 when
     * no entry matches the request's key, for example a call sent before createStore or with
     * different params.
     */
    private fun dispatchRequest(request: HybridRequest, callback: (String) -> Unit) {
        val store = getStore(request)
        if (store == null) {
            callback.invoke(
                chatFailure(
                    request,
                    code = 6017,
                    message = "Chat store instance not found, call createStore first or check the parameters",
                )
            )
            return
        }

        // Every type createStore can return has a branch, so the else case only covers a store of
        // some other type.
        when (store) {
            is ConversationListStore -> conversationListAPI.callAPI(store, request, callback)
            is ConversationGroupStore -> conversationGroupAPI.callAPI(store, request, callback)
            is MessageListStore -> messageListAPI.callAPI(store, request, callback)
            is MessageInputStore -> messageInputAPI.callAPI(store, request, callback)
            is MessageActionStore -> messageActionAPI.callAPI(store, request, callback)
            is ContactStore -> contactAPI.callAPI(store, request, callback)
            is GroupStore -> groupAPI.callAPI(store, request, callback)
            is GroupMemberStore -> groupMemberAPI.callAPI(store, request, callback)
            is SearchStore -> searchAPI.callAPI(store, request, callback)
            else -> callback.invoke(
                chatFailure(
                    request,
                    code = 6017,
                    message = "Unknown store type",
                )
            )
        }
    }

    private fun handleChatStoreLifecycleAPI(
        request: HybridRequest,
        callback: (String) -> Unit,
    ): Boolean {
        // True only for createStore and destroyStore, which answer through callback themselves.
        return when (request.api) {
            "createStore" -> {
                createStoreAndDispatcher(request, callback)
                true
            }

            "destroyStore" -> {
                destroyStoreAndDispatcher(request, callback)
                true
            }

            else -> false
        }
    }

    /**
     * A rawMessage already present is kept. Otherwise the first match by msgID is copied from the
     * current lists of all MessageList stores, searched in the order the stores were created, and
     * with no match the message is returned unchanged.
     */
    private fun fillRawMessage(message: MessageInfo): MessageInfo {
        if (message.rawMessage != null) return message
        val messageListStores = storeEntryMap.values.mapNotNull { it.store as? MessageListStore }
        val allMessages = messageListStores.flatMap { it.state.messageList.value }
        val rawMessage = allMessages.find { it.msgID == message.msgID }?.rawMessage
        return rawMessage?.let { message.copy(rawMessage = it) } ?: message
    }

    /**
     * A map is written to JSON and parsed back so both forms go through the same Gson mapping;
     * text Gson cannot parse throws, which handleChatAPI reports as 6017.
     */
    private fun parseMessageInfo(value: Any): MessageInfo? {
        return when (value) {
            is Map<*, *> -> sharedGson.fromJson(sharedGson.toJson(value), MessageInfo::class.java)
            is String -> sharedGson.fromJson(value, MessageInfo::class.java)
            else -> null
        }
    }
}
