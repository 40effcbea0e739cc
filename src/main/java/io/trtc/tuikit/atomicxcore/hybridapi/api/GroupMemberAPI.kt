/*
 * Routes bridge requests for group member operations to a GroupMemberStore that the caller
 * supplies with each call. callAPI picks a private handler by the request's api name. Each handler
 * pulls loosely typed values out of request.params, coerces them into typed arguments with
 * fallbacks, calls the store, and hands the store's outcome back to the caller as a string through
 * callback. The class keeps no state of its own.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.api

import io.trtc.tuikit.atomicxcore.api.group.GetMemberInfoCompletionHandler
import io.trtc.tuikit.atomicxcore.api.group.GroupMember
import io.trtc.tuikit.atomicxcore.api.group.GroupMemberFilterRole
import io.trtc.tuikit.atomicxcore.api.group.GroupMemberRole
import io.trtc.tuikit.atomicxcore.api.group.GroupMemberStore
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridRequest
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridResponse
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.chatCompletionHandler
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.chatFailure
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.chatSuccess
import io.trtc.tuikit.atomicxcore.hybridapi.json.sharedGson

internal class GroupMemberAPI {

    private fun addMember(
        store: GroupMemberStore,
        request: HybridRequest,
        callback: (String) -> Unit
    ) {
        // A missing or unparseable userIDList becomes an empty list, and the store is still called
        // with it.
        val userIDList = parseStringList(request.params?.get("userIDList"))
        store.addMember(userIDList, chatCompletionHandler(request, callback))
    }

    private fun deleteMember(
        store: GroupMemberStore,
        request: HybridRequest,
        callback: (String) -> Unit
    ) {
        val userIDList = parseStringList(request.params?.get("userIDList"))
        store.deleteMember(userIDList, chatCompletionHandler(request, callback))
    }

    private fun getMemberInfo(
        store: GroupMemberStore,
        request: HybridRequest,
        callback: (String) -> Unit
    ) {
        val userIDList = parseStringList(request.params?.get("userIDList"))
        // A dedicated handler is needed here because success carries data: the member list is
        // returned in the response under the key memberInfoList.
        store.getMemberInfo(userIDList, object : GetMemberInfoCompletionHandler {
            override fun onFailure(code: Int, desc: String) {
                callback.invoke(chatFailure(request, code, desc))
            }

            override fun onSuccess(memberInfoList: List<GroupMember>) {
                callback.invoke(chatSuccess(request, mapOf("memberInfoList" to memberInfoList)))
            }
        })
    }

    private fun loadMembers(
        store: GroupMemberStore,
        request: HybridRequest,
        callback: (String) -> Unit
    ) {
        // If no usable roles are given, this still yields a single-entry list with ALL, so the
        // store always gets at least one filter role.
        val roleList = parseGroupMemberFilterRoleList(request.params?.get("roleList"))
        store.loadMembers(roleList, chatCompletionHandler(request, callback))
    }

    private fun loadMoreMembers(
        store: GroupMemberStore,
        request: HybridRequest,
        callback: (String) -> Unit
    ) {
        // Unlike the other handlers, this one reads nothing from request.params.
        store.loadMoreMembers(chatCompletionHandler(request, callback))
    }

    private fun muteMember(
        store: GroupMemberStore,
        request: HybridRequest,
        callback: (String) -> Unit
    ) {
        // A missing or non-string userID falls back to "", and a missing time falls back to 0. A
        // fractional number is truncated, so 1.9 becomes 1.
        val userID = request.params?.get("userID") as? String ?: ""
        val time = (request.params?.get("time") as? Number)?.toLong() ?: 0L
        store.muteMember(userID, time, chatCompletionHandler(request, callback))
    }

    /**
     * Accepts either a numeric code or a role name. A JSON number such as 2.0 becomes parse(2),
     * and a string such as "2" becomes parse(2). Any other string is matched case-insensitively
     * against the enum names, so "all" matches ALL. Anything else gives null, so that the list
     * parser can drop it.
     */
    private fun parseGroupMemberFilterRole(value: Any?): GroupMemberFilterRole? {
        return when (value) {
            is Number -> GroupMemberFilterRole.parse(value.toInt())
            is String -> value.toIntOrNull()?.let { GroupMemberFilterRole.parse(it) }
                ?: GroupMemberFilterRole.entries.firstOrNull {
                    it.name.equals(value, ignoreCase = true)
                }
            else -> null
        }
    }

    /**
     * Accepts a list, a single numeric string, or a JSON array string. For example, "abc" is not
     * an int, Gson fails on it inside runCatching, the result is empty, and the method returns
     * [ALL]. For the list ["all", true], the true entry is dropped.
     */
    private fun parseGroupMemberFilterRoleList(value: Any?): List<GroupMemberFilterRole> {
        val parsed = when (value) {
            is List<*> -> value.mapNotNull { parseGroupMemberFilterRole(it) }
            is String -> {
                val intValue = value.toIntOrNull()
                if (intValue != null) {
                    listOf(GroupMemberFilterRole.parse(intValue))
                } else {
                    runCatching {
                        sharedGson.fromJson(value, Array<Any>::class.java)?.mapNotNull {
                            parseGroupMemberFilterRole(it)
                        }.orEmpty()
                    }.getOrDefault(emptyList())
                }
            }
            else -> emptyList()
        }
        // Nothing usable parsed: load all members
        return parsed.ifEmpty { listOf(GroupMemberFilterRole.ALL) }
    }

    /**
     * Never returns a fallback of null. A number is used as the role value directly. A string is
     * used as its int value, or matched case-insensitively to an enum name whose value is then
     * taken. Any other value, including null, becomes MEMBER's value before parse is applied.
     */
    private fun parseGroupMemberRole(value: Any?): GroupMemberRole {
        val intValue = when (value) {
            is Number -> value.toInt()
            is String -> value.toIntOrNull()
                ?: GroupMemberRole.entries.firstOrNull { it.name.equals(value, ignoreCase = true) }?.value
                ?: GroupMemberRole.MEMBER.value
            else -> GroupMemberRole.MEMBER.value
        }
        return GroupMemberRole.parse(intValue)
    }

    private fun parseStringList(value: Any?): List<String> {
        return when (value) {
            is List<*> -> value.filterIsInstance<String>()
            is String -> sharedGson.fromJson(value, Array<String>::class.java)?.toList() ?: emptyList()
            else -> emptyList()
        }
    }

    private fun setMemberRole(
        store: GroupMemberStore,
        request: HybridRequest,
        callback: (String) -> Unit
    ) {
        val userID = request.params?.get("userID") as? String ?: ""
        val role = parseGroupMemberRole(request.params?.get("role"))
        store.setMemberRole(userID, role, chatCompletionHandler(request, callback))
    }

    private fun setSelfNameCard(
        store: GroupMemberStore,
        request: HybridRequest,
        callback: (String) -> Unit
    ) {
        val nameCard = request.params?.get("nameCard") as? String ?: ""
        store.setSelfNameCard(nameCard, chatCompletionHandler(request, callback))
    }

    /**
     * Each request gets exactly one callback invocation, either from the store's handler or
     * immediately for an unknown api name.
     */
    fun callAPI(store: GroupMemberStore, request: HybridRequest, callback: (String) -> Unit) {
        when (request.api) {
            "addMember" -> addMember(store, request, callback)
            "deleteMember" -> deleteMember(store, request, callback)
            "getMemberInfo" -> getMemberInfo(store, request, callback)
            "loadMembers" -> loadMembers(store, request, callback)
            "loadMoreMembers" -> loadMoreMembers(store, request, callback)
            "muteMember" -> muteMember(store, request, callback)
            "setMemberRole" -> setMemberRole(store, request, callback)
            "setSelfNameCard" -> setSelfNameCard(store, request, callback)
            else -> callback.invoke(
                chatFailure(request, 6017, "Unknown api: ${request.api} in GroupMember")
            )
        }
    }
}
