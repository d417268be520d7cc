/*
 * Writes debug lines to Android's log under one fixed tag.
 */
package com.ixtalor.sdk.core.util;

import android.util.Log;

public final class LogHelper {
    private static final String TAG = "ixtalor";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
