package com.melvabex.sandbox.s.proxy;

import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.ContentProviderNative;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import com.melvabex.sandbox.core.client.ClientProcess;
import com.melvabex.sandbox.s.service.AltActivityManagerService;

import java.io.FileNotFoundException;
import java.util.List;

/**
 * Main-process provider that lets the outside world reach a sandboxed app's provider: a URI of
 * the app's authority handed out of the sandbox is rewritten by buildProxyUri to
 * content://&lt;host&gt;.sandbox.proxy/&lt;vuid&gt;/&lt;authority&gt;/&lt;path&gt;, and each call here is
 * forwarded to the app's provider, started in its stub process.
 */
public class ContentProviderProxy extends ContentProvider {
    public static Uri buildProxyUri(int vuid, String authority, Uri uri) {
        Uri.Builder builder = new Uri.Builder().scheme("content")
                .authority(ClientProcess.getHostedPackage() + ".sandbox.proxy")
                .appendPath(Integer.toString(vuid)).appendPath(authority);
        for (String segment : uri.getPathSegments()) {
            builder.appendPath(segment);
        }
        return builder.encodedQuery(uri.getEncodedQuery()).encodedFragment(uri.getEncodedFragment()).build();
    }

    /** The app's own URI behind a proxy URI, or null for one that is not. */
    private static Uri targetUri(Uri uri) {
        // Segment 0 is the vuid and segment 1 the app's authority. Fewer than two segments means
        // the URI is not a proxy URI.
        List<String> segments = uri.getPathSegments();
        if (segments.size() < 2) {
            return null;
        }
        Uri.Builder builder = new Uri.Builder().scheme("content").authority(segments.get(1));
        for (String segment : segments.subList(2, segments.size())) {
            builder.appendPath(segment);
        }
        return builder.encodedQuery(uri.getEncodedQuery()).encodedFragment(uri.getEncodedFragment()).build();
    }

    private ContentProviderClient client(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() < 2) {
            return null;
        }
        int vuid;
        try {
            // A first segment that is not a number gives no client, so the call gets its fallback.
            vuid = Integer.parseInt(segments.get(0));
        } catch (NumberFormatException e) {
            return null;
        }
        AltActivityManagerService service = AltActivityManagerService.getInstance(getContext());
        ProviderInfo info = service.getPackageManager().resolveContentProvider(vuid, null, segments.get(1), 0);
        // If the provider can't be resolved or acquired for that user, there is no client.
        IBinder binder = info == null ? null : service.acquireProvider(vuid, info);
        return binder == null ? null
                : new ContentProviderClient(getContext().getContentResolver(), ContentProviderNative.asInterface(binder), segments.get(1), true);
    }

    /** One call forwarded to the app's provider, on the app's own URI. */
    private interface Call<T> {
        T on(ContentProviderClient client, Uri target) throws RemoteException;
    }

    /** The call's answer from the app's provider behind uri, or fallback without one or when it fails. */
    private <T> T forward(Uri uri, T fallback, Call<T> call) {
        ContentProviderClient client = client(uri);
        try {
            // targetUri is reached only after client(uri) found two segments, so it is not null
            // here.
            return client == null ? fallback : call.on(client, targetUri(uri));
        } catch (RemoteException e) {
            // Only RemoteException turns into the fallback; other exceptions from the app's
            // provider propagate.
            return fallback;
        } finally {
            // The client is closed on every path, including after a failure.
            if (client != null) {
                client.close();
            }
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return forward(uri, null, (client, target) -> client.query(target, projection, selection, selectionArgs, sortOrder));
    }

    @Override
    public String getType(Uri uri) {
        return forward(uri, null, (client, target) -> client.getType(target));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return forward(uri, null, (client, target) -> client.insert(target, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // An unreachable provider counts as 0 rows deleted; update does the same.
        return forward(uri, 0, (client, target) -> client.delete(target, selection, selectionArgs));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return forward(uri, 0, (client, target) -> client.update(target, values, selection, selectionArgs));
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // openFile has no null fallback. An unknown or unreachable provider, or a RemoteException,
        // becomes FileNotFoundException naming the proxy URI.
        ContentProviderClient client = client(uri);
        if (client == null) {
            throw new FileNotFoundException(uri.toString());
        }
        try {
            return client.openFile(targetUri(uri), mode);
        } catch (RemoteException e) {
            throw new FileNotFoundException(uri.toString());
        } finally {
            client.close();
        }
    }
}
