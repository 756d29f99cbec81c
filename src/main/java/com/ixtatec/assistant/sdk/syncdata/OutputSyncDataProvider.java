/*
 * Exposes sync data to other processes through a content provider whose only working entry point
 * is call; the insert, query, update, delete and type methods are stubs that return null or zero.
 * call routes on the "action" string in the extras bundle: a check action hands the context, the
 * extras and this provider's authority to AppInviteContent.Builder.checkDataTransferSupport, and a
 * get-data action hands the context and extras to extractBackupData. Anything else falls back to
 * the superclass.
 */
package com.ixtatec.assistant.sdk.syncdata;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.facebook.share.model.AppInviteContent;
import com.ixtatec.assistant.sdk.BoxApplication;

public class OutputSyncDataProvider extends ContentProvider {

    /**
     * Built once, when the class loads, from the application's package name, so BoxApplication's
     * instance must already exist by then; for a package a.b the value is
     * a.b.syncdata.OutputSyncDataProvider.
     */
    private static String authority = BoxApplication.getInstance().getPackageName() + ".syncdata.OutputSyncDataProvider";

    @Override
    public boolean onCreate() {
        // Returning true reports a successful start, since there is no state to set up.
        return true;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        return null;
    }

    @Override
    public int update(@NonNull Uri uri,
                      @Nullable ContentValues values,
                      @Nullable String selection,
                      @Nullable String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(@NonNull Uri uri,
                      @Nullable String selection,
                      @Nullable String[] selectionArgs) {
        return 0;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri,
                        @Nullable String[] projection,
                        @Nullable String selection,
                        @Nullable String[] selectionArgs,
                        @Nullable String sortOrder) {
        return null;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    /**
     * Dispatches sync-data requests by the "action" extra.
     */
    @Nullable
    @Override
    public Bundle call(@NonNull String method,
                       @Nullable String arg,
                       @Nullable Bundle extras) {
        // Missing extras, or an action that is null or empty, means the request is not one this
        // provider routes, so the base ContentProvider handles it.
        if (extras == null) {
            return super.call(method, arg, extras);
        }
        String action = extras.getString("action");
        if (TextUtils.isEmpty(action)) {
            return super.call(method, arg, extras);
        }
        switch (action) {
            case  "action_check":
                // Only this branch passes the authority, so the helper can tell which provider it
                // is answering for.
                return AppInviteContent.Builder.checkDataTransferSupport(getContext(), extras,authority);
            case "action_get_data":
                return AppInviteContent.Builder.extractBackupData(getContext(), extras);
            default:
                return super.call(method, arg, extras);
        }
    }

}
