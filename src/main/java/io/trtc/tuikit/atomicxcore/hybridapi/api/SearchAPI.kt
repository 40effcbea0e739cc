package io.trtc.tuikit.atomicxcore.hybridapi.api

import io.trtc.tuikit.atomicxcore.api.search.SearchOption
import io.trtc.tuikit.atomicxcore.api.search.SearchStore
import io.trtc.tuikit.atomicxcore.api.search.SearchType
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridRequest
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.chatCompletionHandler
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.chatFailure
import io.trtc.tuikit.atomicxcore.hybridapi.json.sharedGson
import callback.OneArgFunction

internal class SearchAPI {
    fun callAPI(store: SearchStore, request: HybridRequest, callback: OneArgFunction) {
        when (request.api) {
            "search" -> search(store, request, callback)
            "searchMore" -> searchMore(store, request, callback)
            else -> callback.invoke(chatFailure(request, 6017, "Unknown api: ${request.api} in Search"))
        }
    }

    private fun search(store: SearchStore, request: HybridRequest, callback: OneArgFunction) {
        val params = request.params
        // Non-string entries are dropped, and anything else becomes an empty keyword list.
        val keywordList = parseStringList(params?.get("keywordList"))
        // A missing or malformed option falls back to a default SearchOption.
        val option = parseSearchOption(params?.get("option")) ?: SearchOption()
        store.search(keywordList, option, chatCompletionHandler(request, callback))
    }

    private fun searchMore(store: SearchStore, request: HybridRequest, callback: OneArgFunction) {
        val params = request.params
        val searchType = parseSearchType(params?.get("searchType"))
        // searchMore is only called once the type resolves, and every unresolvable input fails
        // with 6017.
        if (searchType == null) {
            callback.invoke(chatFailure(request, 6017, "searchType is invalid"))
            return
        }
        store.searchMore(searchType, chatCompletionHandler(request, callback))
    }

    private fun parseStringList(value: Any?): List<String> {
        return when (value) {
            is List<*> -> value.filterIsInstance<String>()
            is String -> sharedGson.fromJson(value, Array<String>::class.java)?.toList() ?: emptyList()
            else -> emptyList()
        }
    }

    /**
     * Numbers are truncated by toInt, so 2.0 becomes 2. A map is unwrapped through its "value"
     * key.
     */
    private fun parseSearchType(value: Any?): SearchType? {
        return when (value) {
            is Number -> SearchType.parse(value.toInt())
            is String -> {
                // Tried in order: numeric string, exact name ignoring case, then name with
                // underscores removed. With the last rule, a name like A_B matches "ab".
                value.toIntOrNull()?.let { SearchType.parse(it) }
                    ?: SearchType.entries.find { it.name.equals(value, ignoreCase = true) }
                    ?: SearchType.entries.find { it.name.replace("_", "").equals(value, ignoreCase = true) }
            }
            is Map<*, *> -> parseSearchType(value["value"])
            else -> null
        }
    }

    private fun parseSearchOption(value: Any?): SearchOption? {
        return when (value) {
            is Map<*, *> -> {
                val json = sharedGson.toJson(value)
                try {
                    sharedGson.fromJson(json, SearchOption::class.java)
                } catch (_: Exception) {
                    null
                }
            }
            is String -> {
                try {
                    sharedGson.fromJson(value, SearchOption::class.java)
                } catch (_: Exception) {
                    null
                }
            }
            else -> null
        }
    }
}
