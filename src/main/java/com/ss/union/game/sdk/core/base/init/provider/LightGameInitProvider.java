package com.ss.union.game.sdk.core.base.init.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * Created by Android when the app starts, before any activity: it runs the SDK's automatic start.
 * It serves no data.
 */
public class LightGameInitProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        // Runs on the main thread before the Application's onCreate, so the SDK starts without any
        // call from the game.
        LightGameSdkInitializer.startSplashInit(getContext());
        // True tells Android the provider loaded.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // It serves no data: queries and inserts return null, deletes and updates zero.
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
