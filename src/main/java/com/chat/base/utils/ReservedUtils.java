/*
 * Declares an empty abstract class with no members or behavior.
 */
package com.chat.base.utils;

public abstract class ReservedUtils {
}
