/*
 * Passes a finished GlobalSearch to the callback with code 200 and an empty message string.
 */
package app.search

import callback.SearchCallback
import com.chat.base.entity.GlobalSearch
import io.reactivex.rxjava3.functions.Consumer

internal class SearchSuccessConsumer(
    private val back: SearchCallback,
) : Consumer<GlobalSearch> {
    override fun accept(t: GlobalSearch) {
        onSearchResult(t)
    }

    private fun onSearchResult(search: GlobalSearch) {
        back.invoke(200.toShort(), "", search)
    }
}
