/*
 * Declares the search API: search runs a query from keywords and an option, searchMore asks for
 * more in one category, and state exposes results.
 */
package io.trtc.tuikit.atomicxcore.api.search

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.impl.search.SearchStoreImpl
import kotlin.jvm.JvmStatic

abstract class SearchStore {
    abstract val state: SearchState

    /**
     * 执行搜索。
     *
     * @param keywordList 搜索关键词列表
     * @param option 搜索配置选项
     * @param completion 完成回调
     */
    abstract fun search(
        keywordList: List<String>,
        option: SearchOption = SearchOption(),
        completion: CompletionHandler? = null
    )

    abstract fun searchMore(searchType: SearchType, completion: CompletionHandler? = null)

    companion object {
        // Each call returns a new SearchStoreImpl, callable from Java as a static method.
        @JvmStatic
        fun create(): SearchStore = SearchStoreImpl()
    }
}
