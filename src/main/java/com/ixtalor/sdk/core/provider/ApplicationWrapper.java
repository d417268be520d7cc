package com.ixtalor.sdk.core.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Registered in the manifest, so Android creates it at start and it keeps the application's
 * Context for code that is handed none. It serves no data.
 */
public class ApplicationWrapper extends ContentProvider {
    /**
     * Null until Android calls onCreate.
     */
    private static Context context;

    public static Context context() {
        return context;
    }

    @Override
    public boolean onCreate() {
        // The application context is kept, so the static field holds nothing with a shorter life.
        context = getContext().getApplicationContext();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Every data call does nothing: queries give null and changes report 0 rows.
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
