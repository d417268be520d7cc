/*
 * Tells whether a string has characters; null counts as empty.
 */
package com.ixtalor.sdk.core.util;

public final class TextHelper {

    public static boolean isNotEmpty(String text) {
        return text != null && !text.isEmpty();
    }
}
