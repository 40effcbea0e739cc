/*
 * Null-safe emptiness checks for lists, where a null list counts as empty.
 */
package com.chat.base.utils;

import java.util.List;

public abstract class ListUtils {

    public static boolean isNotEmpty(List l) {
        return !isEmpty(l);
    }


    public static boolean isEmpty(List l) {
        return l == null || l.isEmpty();
    }
}
