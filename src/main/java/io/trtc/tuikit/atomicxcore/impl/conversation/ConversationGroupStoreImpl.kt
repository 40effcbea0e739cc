/*
 * Keeps the user's list of conversation folder names in a state flow and forwards each folder
 * operation to the SDK conversation manager. Local state changes only after the SDK reports
 * success: create appends a name, delete removes it, and rename replaces it in place. Moving
 * conversations in or out of a folder leaves the name list unchanged. On SDK errors the state is
 * left as it was, and the error goes to the optional handler, with "Unknown error" standing in for
 * a null description.
 */
package io.trtc.tuikit.atomicxcore.impl.conversation

import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMConversationOperationResult
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMValueCallback
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.conversation.ConversationGroupState
import io.trtc.tuikit.atomicxcore.api.conversation.ConversationGroupStore
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

/**
 * The user's conversation folders (by name): load, create, delete, rename, and move conversations
 * in and out of them.
 */
internal class ConversationGroupStoreImpl : ConversationGroupStore() {
    /**
     * Starts empty until loadGroups succeeds, so observers see no folders before the first load.
     */
    override val state = ConversationGroupState(groupList = MutableStateFlow(emptyList()))

    override fun loadGroups(completion: CompletionHandler?) {
        V2TIMManager.getConversationManager().getConversationGroupList(object : V2TIMValueCallback<List<String>> {
            override fun onSuccess(groups: List<String>?) {
                // The whole list is replaced by the SDK's answer, not merged, and a null answer
                // clears it.
                state.groupList.value = groups.orEmpty()
                completion?.onSuccess()
            }

            override fun onError(code: Int, desc: String?) {
                completion?.onFailure(code, desc ?: "Unknown error")
            }
        })
    }

    override fun createGroup(groupName: String, conversationIDList: List<String>, completion: CompletionHandler?) {
        V2TIMManager.getConversationManager().createConversationGroup(
            groupName, conversationIDList, operation(completion) {
                // Appends only when the name is absent, so repeating a create for an existing
                // folder keeps a single entry: ["a"] plus "a" stays ["a"], and plus "b" gives
                // ["a","b"].
                state.groupList.update { if (groupName in it) it else it + groupName }
            }
        )
    }

    override fun deleteGroup(groupName: String, completion: CompletionHandler?) {
        V2TIMManager.getConversationManager().deleteConversationGroup(groupName, object : V2TIMCallback {
            override fun onSuccess() {
                // List minus an element removes its first occurrence; a name that is not in the
                // list leaves the list as it is.
                state.groupList.update { it - groupName }
                completion?.onSuccess()
            }

            override fun onError(code: Int, desc: String?) {
                completion?.onFailure(code, desc ?: "Unknown error")
            }
        })
    }

    override fun renameGroup(oldName: String, newName: String, completion: CompletionHandler?) {
        V2TIMManager.getConversationManager().renameConversationGroup(oldName, newName, object : V2TIMCallback {
            override fun onSuccess() {
                // Keeps the folder's position: ["a","b"] renamed b to c gives ["a","c"].
                state.groupList.update { list -> list.map { if (it == oldName) newName else it } }
                completion?.onSuccess()
            }

            override fun onError(code: Int, desc: String?) {
                completion?.onFailure(code, desc ?: "Unknown error")
            }
        })
    }

    override fun addConversationsToGroup(groupName: String, conversationIDList: List<String>, completion: CompletionHandler?) {
        // The empty step means success only reaches the handler; membership is read from each
        // conversation's own folder list, not from this store.
        V2TIMManager.getConversationManager().addConversationsToGroup(groupName, conversationIDList, operation(completion) {})
    }

    override fun deleteConversationsFromGroup(groupName: String, conversationIDList: List<String>, completion: CompletionHandler?) {
        V2TIMManager.getConversationManager().deleteConversationsFromGroup(groupName, conversationIDList, operation(completion) {})
    }

    /**
     * Shared callback for SDK calls that answer with per-conversation results; the results are not
     * read.
     */
    private fun operation(completion: CompletionHandler?, done: () -> Unit) =
        object : V2TIMValueCallback<List<V2TIMConversationOperationResult>> {
            override fun onSuccess(results: List<V2TIMConversationOperationResult>?) {
                // Runs the state change before the handler, so a caller reading state in onSuccess
                // already sees the new list.
                done()
                completion?.onSuccess()
            }

            override fun onError(code: Int, desc: String?) {
                completion?.onFailure(code, desc ?: "Unknown error")
            }
        }
}
