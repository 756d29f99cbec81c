package com.melvabex.sandbox.c.proxy;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.ixtatec.assistant.BuildFlags;
import com.melvabex.sandbox.core.client.ClientProcess;

/**
 * Stub provider of a client process slot. The activity manager calls it with
 * {@code _sandbox_|_initprocess_} to bring the slot's process up: the call sets up the sandbox
 * client of this process and answers a bundle once it is attached, or null when it could not be.
 * The slot is the number its authority ends with ({@code <sandboxName><slot>}).
 */
public class BaseProviderProxy extends ContentProvider {

    private int slot = -1;

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        super.attachInfo(context, info);
        if (info != null && info.authority != null && info.authority.startsWith(BuildFlags.sandboxName)) {
            slot = Integer.parseInt(info.authority.substring(BuildFlags.sandboxName.length()));
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if ("_sandbox_|_initprocess_".equals(method)) {
            // The process's client for this slot may not exist yet when the call comes in before
            // the application set it up (or, in a single-process host, another one is current).
            ClientProcess process = ClientProcess.getInstance();
            if (process == null || ClientProcess.getVpid() != slot) {
                process = ClientProcess.create(slot);
            }
            if (process.initProcess(getContext(), -1, null, null)) {
                return new Bundle();
            }
        }
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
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
