/*
 * Abstract type with only a public no-argument constructor and no other members.
 */
package com.chat.base.utils;

public abstract class AbstractUtils {
    public AbstractUtils() {
    }
}
