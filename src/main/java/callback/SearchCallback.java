package callback;

import com.chat.base.entity.GlobalSearch;

import kotlin.Unit;

/**
 * Result of a local search: code 200 with the result, or 400 with an error text and no result.
 */
public interface SearchCallback {
    Unit invoke(Short code, String message, GlobalSearch search);
}
