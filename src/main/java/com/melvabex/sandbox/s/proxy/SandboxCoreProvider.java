package com.melvabex.sandbox.s.proxy;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.melvabex.sandbox.core.client.AltClientInfo;
import com.melvabex.sandbox.s.service.AltActivityManagerService;
import com.melvabex.sandbox.s.service.AltClientConfig;

/**
 * The core process's provider (authority BuildFlags.sandboxName) through which the stub processes
 * attach to the activity manager and hand it the activities and services they can't start
 * themselves.
 */
public class SandboxCoreProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // A call without extras returns null, the same as an unknown method.
        if (extras == null) {
            return null;
        }
        // The class loader is set so the sandbox's own Parcelables, such as AltClientInfo, can be
        // read from the bundle.
        extras.setClassLoader(getClass().getClassLoader());
        AltActivityManagerService service = AltActivityManagerService.getInstance(getContext());
        Bundle result = new Bundle();
        if ("_sandbox_|_initprocess_".equals(method)) {
            AltClientInfo info = extras.getParcelable("info");
            // A missing vuid defaults to -1 here, while the start methods default to 0.
            AltClientConfig config = info == null ? null : service.attachClient(extras.getInt("vpid"), info,
                    extras.getInt("vuid", -1), extras.getString("package_name"), extras.getString("process_name"));
            // A missing info or a refused attach is reported as err_code -1 in a non-null bundle.
            if (config == null) {
                result.putInt("err_code", -1);
            } else {
                result.putParcelable("config", config);
            }
        } else if ("_sandbox_|_start_activity_".equals(method)) {
            // A start request is answered with an empty bundle even when no intent came with it.
            Intent intent = extras.getParcelable("intent");
            if (intent != null) {
                service.startActivity(extras.getInt("vuid"), intent);
            }
        } else if ("_sandbox_|_start_service_".equals(method)) {
            Intent intent = extras.getParcelable("intent");
            if (intent != null) {
                service.startServiceInternal(extras.getInt("vuid"), intent);
            }
        } else {
            return null;
        }
        return result;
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
