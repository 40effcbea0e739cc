/*
 * Translates string-named hybrid requests into calls on a GroupStore and reports each outcome as a
 * string through the caller's callback. callAPI picks a private handler by request.api. Each
 * handler reads its arguments from the loosely typed request.params map, applying casts, defaults
 * or one of the parse helpers, and then calls the store. Results pass through
 * chatCompletionHandler, or through an inline handler that wraps the returned value in
 * chatSuccess. Structured arguments may arrive either as maps or as JSON text, and both forms are
 * turned into SDK types with sharedGson.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.api

import io.trtc.tuikit.atomicxcore.api.group.CreateGroupCompletionHandler
import io.trtc.tuikit.atomicxcore.api.group.GetGroupInfoCompletionHandler
import io.trtc.tuikit.atomicxcore.api.group.GroupApplicationInfo
import io.trtc.tuikit.atomicxcore.api.group.GroupCreateParams
import io.trtc.tuikit.atomicxcore.api.group.GroupInfo
import io.trtc.tuikit.atomicxcore.api.group.GroupInviteOption
import io.trtc.tuikit.atomicxcore.api.group.GroupJoinOption
import io.trtc.tuikit.atomicxcore.api.group.GroupStore
import io.trtc.tuikit.atomicxcore.api.group.GroupType
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridRequest
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.chatCompletionHandler
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.chatFailure
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.chatSuccess
import io.trtc.tuikit.atomicxcore.hybridapi.json.sharedGson

/**
 * Needed for the unchecked `as Map<String, Any?>` cast in parseGroupCreateParams.
 */
@Suppress("UNCHECKED_CAST")
class GroupAPI {
    /**
     * Dispatch is by exact, case-sensitive api name. An unrecognised name is answered at once with
     * failure code 6017, and the store is never touched.
     */
    fun callAPI(store: GroupStore, request: HybridRequest, callback: (String) -> Unit) {
        when (request.api) {
                "updateProfile" -> updateProfile(store, request, callback)
                "changeOwner" -> changeOwner(store, request, callback)
                "setInviteOption" -> setInviteOption(store, request, callback)
                "getGroupInfo" -> getGroupInfo(store, request, callback)
                "loadJoinedGroups" -> loadJoinedGroups(store, request, callback)
                "loadGroupAttributes" -> loadGroupAttributes(store, request, callback)
                "refuseApplication" -> refuseApplication(store, request, callback)
                "joinGroup" -> joinGroup(store, request, callback)
                "createGroup" -> createGroup(store, request, callback)
                "clearApplicationUnreadCount" -> clearApplicationUnreadCount(store, request, callback)
                "dismissGroup" -> dismissGroup(store, request, callback)
                "loadApplications" -> loadApplications(store, request, callback)
                "acceptApplication" -> acceptApplication(store, request, callback)
                "quitGroup" -> quitGroup(store, request, callback)
                "muteAllMembers" -> muteAllMembers(store, request, callback)
                "setJoinOption" -> setJoinOption(store, request, callback)
                else -> callback.invoke(chatFailure(request, 6017, "Unknown api: ${request.api} in Group"))
            }
    }

    /**
     * groupInfo may be a map or a JSON string. If it cannot be parsed, the request fails with 6017
     * before the store is called.
     */
    private fun updateProfile(store: GroupStore, request: HybridRequest, callback: (String) -> Unit) {
        val groupInfo = parseGroupInfo(request.params?.get("groupInfo"))
        if (groupInfo == null) {
                callback.invoke(chatFailure(request, 6017, "groupInfo is invalid"))
                return
            }
        store.updateProfile(groupInfo, chatCompletionHandler(request, callback))
    }

    private fun changeOwner(store: GroupStore, request: HybridRequest, callback: (String) -> Unit) {
        // A missing or non-String groupID or newOwnerID becomes an empty string and is passed to
        // the store rather than being rejected here.
        store.changeOwner((request.params?.get("groupID") as? String?) ?: "", (request.params?.get("newOwnerID") as? String?) ?: "", chatCompletionHandler(request, callback))
    }

    private fun setInviteOption(store: GroupStore, request: HybridRequest, callback: (String) -> Unit) {
        // The option always resolves to an enum value, because parseGroupInviteOption falls back
        // to ANY for anything it cannot match.
        store.setInviteOption((request.params?.get("groupID") as? String?) ?: "", parseGroupInviteOption(request.params?.get("option")), chatCompletionHandler(request, callback))
    }

    private fun getGroupInfo(store: GroupStore, request: HybridRequest, callback: (String) -> Unit) {
        // An explicit handler is used here because success carries a GroupInfo, which is returned
        // under the key "groupInfo".
        store.getGroupInfo((request.params?.get("groupID") as? String?) ?: "", object : GetGroupInfoCompletionHandler {
                override fun onSuccess(groupInfo: GroupInfo) {
                    callback.invoke(chatSuccess(request, mapOf("groupInfo" to groupInfo)))
                }
                override fun onFailure(code: Int, desc: String) {
                    callback.invoke(chatFailure(request, code, desc))
                }
            })
    }

    private fun loadJoinedGroups(store: GroupStore, request: HybridRequest, callback: (String) -> Unit) {
        store.loadJoinedGroups(chatCompletionHandler(request, callback))
    }

    private fun loadGroupAttributes(store: GroupStore, request: HybridRequest, callback: (String) -> Unit) {
        // When "keys" is absent, null is passed to the store. A present value of an unusable type
        // becomes an empty list instead.
        store.loadGroupAttributes((request.params?.get("groupID") as? String?) ?: "", parseStringListOrNull(request.params?.get("keys")), chatCompletionHandler(request, callback))
    }

    private fun refuseApplication(store: GroupStore, request: HybridRequest, callback: (String) -> Unit) {
        // Follows the same validation as acceptApplication: an unparseable "info" fails with 6017
        // and skips the store.
        val info = parseGroupApplicationInfo(request.params?.get("info"))
        if (info == null) {
                callback.invoke(chatFailure(request, 6017, "info is invalid"))
                return
            }
        store.refuseApplication(info, chatCompletionHandler(request, callback))
    }

    private fun joinGroup(store: GroupStore, request: HybridRequest, callback: (String) -> Unit) {
        // Unlike groupID, the message is left as null when absent or non-String.
        store.joinGroup((request.params?.get("groupID") as? String?) ?: "", request.params?.get("message") as? String, chatCompletionHandler(request, callback))
    }

    private fun createGroup(store: GroupStore, request: HybridRequest, callback: (String) -> Unit) {
        // The create parameters may be nested under "params". Otherwise the whole params map is
        // used, so a request such as {"groupType": ...} with no wrapper is also accepted.
        val params = parseGroupCreateParams(request.params?.get("params") ?: request.params)
        if (params == null) {
                callback.invoke(chatFailure(request, 6017, "params is invalid"))
                return
            }
        // On success, only the new group's ID is returned, under the key "groupID".
        store.createGroup(params, object : CreateGroupCompletionHandler {
                override fun onSuccess(groupID: String) {
                    callback.invoke(chatSuccess(request, mapOf("groupID" to groupID)))
                }
                override fun onFailure(code: Int, desc: String) {
                    callback.invoke(chatFailure(request, code, desc))
                }
            })
    }

    private fun clearApplicationUnreadCount(store: GroupStore, request: HybridRequest, callback: (String) -> Unit) {
        store.clearApplicationUnreadCount(chatCompletionHandler(request, callback))
    }

    private fun dismissGroup(store: GroupStore, request: HybridRequest, callback: (String) -> Unit) {
        store.dismissGroup((request.params?.get("groupID") as? String?) ?: "", chatCompletionHandler(request, callback))
    }

    private fun loadApplications(store: GroupStore, request: HybridRequest, callback: (String) -> Unit) {
        store.loadApplications(chatCompletionHandler(request, callback))
    }

    private fun acceptApplication(store: GroupStore, request: HybridRequest, callback: (String) -> Unit) {
        val info = parseGroupApplicationInfo(request.params?.get("info"))
        if (info == null) {
                callback.invoke(chatFailure(request, 6017, "info is invalid"))
                return
            }
        store.acceptApplication(info, chatCompletionHandler(request, callback))
    }

    private fun quitGroup(store: GroupStore, request: HybridRequest, callback: (String) -> Unit) {
        store.quitGroup((request.params?.get("groupID") as? String?) ?: "", chatCompletionHandler(request, callback))
    }

    private fun muteAllMembers(store: GroupStore, request: HybridRequest, callback: (String) -> Unit) {
        // A missing or non-Boolean isMuted defaults to false.
        store.muteAllMembers((request.params?.get("groupID") as? String?) ?: "", (request.params?.get("isMuted") as? Boolean?) ?: false, chatCompletionHandler(request, callback))
    }

    private fun setJoinOption(store: GroupStore, request: HybridRequest, callback: (String) -> Unit) {
        // The option always resolves to an enum value, with ANY as the fallback.
        store.setJoinOption((request.params?.get("groupID") as? String?) ?: "", parseGroupJoinOption(request.params?.get("option")), chatCompletionHandler(request, callback))
    }

    /**
     * List input keeps only its String elements, so ["a", 1, "b"] gives ["a", "b"]. String input
     * is read as a JSON array. Any other type gives an empty list.
     */
    private fun parseStringList(value: Any?): List<String> = when (value) {
            is List<*> -> value.filterIsInstance<String>()
            is String -> sharedGson.fromJson(value, Array<String>::class.java)?.toList() ?: emptyList()
            else -> emptyList()
        }

    /**
     * Keeps an absent value (null) distinct from a present value, which becomes a possibly empty
     * list.
     */
    private fun parseStringListOrNull(value: Any?): List<String>? = when (value) {
            null -> null
            else -> parseStringList(value)
        }

    /**
     * A map is serialised back to JSON and then read as GroupInfo, so both input forms share
     * Gson's field mapping. Any exception during parsing yields null.
     */
    private fun parseGroupInfo(value: Any?): GroupInfo? = when (value) {
            is Map<*, *> -> runCatching { sharedGson.fromJson(sharedGson.toJson(value), GroupInfo::class.java) }.getOrNull()
            is String -> runCatching { sharedGson.fromJson(value, GroupInfo::class.java) }.getOrNull()
            else -> null
        }

    /**
     * Any non-String value, including null, selects WORK. Strings are resolved by GroupType.parse.
     */
    private fun parseGroupType(value: Any?): GroupType = when (value) {
            is String -> GroupType.parse(value)
            else -> GroupType.WORK
        }

    private fun parseGroupCreateParams(value: Any?): GroupCreateParams? = when (value) {
            is Map<*, *> -> runCatching {
                // The map is copied so that rewriting groupType does not change the caller's
                // request.params. The groupType entry is replaced with the .value of the parsed
                // GroupType before Gson reads the map.
                val map = (value as Map<String, Any?>).toMutableMap()
                map["groupType"] = parseGroupType(map["groupType"]).value
                sharedGson.fromJson(sharedGson.toJson(map), GroupCreateParams::class.java)
            }.getOrNull()
            is String -> runCatching { sharedGson.fromJson(value, GroupCreateParams::class.java) }.getOrNull()
            else -> null
        }

    private fun parseGroupApplicationInfo(value: Any?): GroupApplicationInfo? = when (value) {
            is Map<*, *> -> runCatching {
                sharedGson
                    .fromJson(sharedGson.toJson(value), GroupApplicationInfo::class.java)
            }.getOrNull()
            is String -> runCatching {
                sharedGson
                    .fromJson(value, GroupApplicationInfo::class.java)
            }.getOrNull()
            else -> null
        }?.apply {
            // rawApplication is always cleared on a successfully parsed result, so any value
            // supplied in the request never reaches the store.
            rawApplication = null
        }

    /**
     * Matching is tried in this order: a number is truncated and passed to parse (3.7 becomes 3);
     * a numeric string is parsed as an Int; then the enum name is compared ignoring case; then the
     * name is compared with underscores removed, so "x_y" is matched by "XY". Anything else,
     * including null, gives ANY.
     */
    private fun parseGroupInviteOption(value: Any?): GroupInviteOption = when (value) {
            is Number -> GroupInviteOption.parse(value.toInt())
            is String -> value
                .toIntOrNull()
                ?.let { GroupInviteOption.parse(it) }
                ?: GroupInviteOption.entries.firstOrNull { it.name.equals(value, ignoreCase = true) }
                ?: GroupInviteOption.entries.firstOrNull { it.name.replace("_", "").equals(value, ignoreCase = true) }
                ?: GroupInviteOption.ANY
            else -> GroupInviteOption.ANY
        }

    /**
     * Uses the same matching order as parseGroupInviteOption: number, numeric string,
     * case-insensitive name, name without underscores, and finally ANY.
     */
    private fun parseGroupJoinOption(value: Any?): GroupJoinOption = when (value) {
            is Number -> GroupJoinOption.parse(value.toInt())
            is String -> value
                .toIntOrNull()
                ?.let { GroupJoinOption.parse(it) }
                ?: GroupJoinOption.entries.firstOrNull { it.name.equals(value, ignoreCase = true) }
                ?: GroupJoinOption.entries.firstOrNull { it.name.replace("_", "").equals(value, ignoreCase = true) }
                ?: GroupJoinOption.ANY
            else -> GroupJoinOption.ANY
        }
}
