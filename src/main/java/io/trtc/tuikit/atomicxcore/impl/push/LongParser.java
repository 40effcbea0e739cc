/*
 * Parses a decimal long after trimming whitespace and returns 0 for null, blank, non-numeric or
 * out-of-range input; " 42 " gives 42.
 */
package io.trtc.tuikit.atomicxcore.impl.push;

import kotlin.text.StringsKt;

public abstract class LongParser {
    public static long parseLong(String str) {
        Long longOrNull;
        if (str != null && (longOrNull = StringsKt.toLongOrNull(StringsKt.trim((CharSequence) str).toString())) != null) {
            return longOrNull.longValue();
        }
        return 0L;
    }
}
