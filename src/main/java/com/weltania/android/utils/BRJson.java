/*
 * Turns an object into JSON text with one shared Gson instance.
 */
package com.weltania.android.utils;

import com.google.gson.Gson;

public final class BRJson {
    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
