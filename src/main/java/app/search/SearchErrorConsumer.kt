/*
 * Reports a failed search to the callback as code 400 with the error's message, or a fixed
 * fallback text, and no result.
 */
package app.search

import callback.SearchCallback
import io.reactivex.rxjava3.functions.Consumer

internal class SearchErrorConsumer(
    private val back: SearchCallback,
) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        onSearchError(t)
    }

    private fun onSearchError(error: Throwable) {
        back.invoke(400.toShort(), error.message ?: "本地搜索失败", null)
    }
}
