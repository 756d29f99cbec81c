/*
 * Adapts inserts into the platform download provider for sandboxed apps. A static map keyed by
 * package name hands out a DownloadInterceptor, and it holds only one key, so forPackage returns
 * null for every other name. An interceptor can build a fresh ContentValues row from a caller's
 * values, copying only chosen columns and forcing destination and visibility. It can also spot a
 * newly inserted download whose URI names a package installed in the sandbox and delete that row
 * shortly afterwards through DeleteDownloadTask. copyValue is the shared helper that moves one
 * typed value between two ContentValues.
 */
package com.ixtatec.assistant;

import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.melvabex.sandbox.r.android.provider.Downloads;

import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DownloadCompat {

    /**
     * Filled once in the static initializer; nothing in this file writes to it afterwards.
     */
    private static ArrayMap<String, DownloadInterceptor> handlers;

    static {
        handlers = new ArrayMap<String, DownloadInterceptor>();
        handlers.put("com.android.vending", new DownloadInterceptor());
    }

    public static DownloadInterceptor forPackage(String packageName) {
        return handlers.get(packageName);
    }

    // Copies a value of a supported type; a null value is only written as null when keepNull is set and the key exists
    static void copyValue(ContentValues results, ContentValues values, String key, boolean keepNull) {
        // A value whose type is not among those tested below is dropped without notice. With
        // keepNull false, a null value or a missing key leaves results untouched.
        Object value = values.get(key);
        if (value != null) {
            if (value instanceof String) {
                results.put(key, (String) value);
            } else if (value instanceof Integer) {
                results.put(key, (Integer) value);
            } else if (value instanceof Boolean) {
                results.put(key, (Boolean) value);
            } else if (value instanceof Long) {
                results.put(key, (Long) value);
            } else if (value instanceof Byte) {
                results.put(key, (Byte) value);
            } else if (value instanceof Short) {
                results.put(key, (Short) value);
            } else if (value instanceof byte[]) {
                results.put(key, (byte[]) value);
            } else if (value instanceof Float) {
                results.put(key, (Float) value);
            } else if (value instanceof Double) {
                results.put(key, (Double) value);
            }
        } else if (keepNull && values.containsKey(key)) {
            results.putNull(key);
        }
    }

    public static final class DownloadInterceptor {

        /**
         * Matches the text after packageName= up to the next & or the end of the string; the
         * lookbehind keeps the key itself out of the match.
         */
        private Pattern packagePattern;

        public DownloadInterceptor() {
            packagePattern = Pattern.compile("(?<=packageName\\=)[^\\&]*");
        }

        /**
         * Builds the values for a download provider insert from the given values.
         */
        public static ContentValues buildDownloadValues(ContentValues values, String packageName) {
            // When Downloads.Impl.Class is null, no row is built and the caller gets null instead
            // of values.
            if (Downloads.Impl.Class == null) {
                return null;
            }

            ContentValues results = new ContentValues();

            copyValue(results, values, Downloads.Impl.COLUMN_URI.get(), false);

            // Every row is marked as coming from the public API and tied to packageName for
            // notifications, whatever the incoming values say.
            results.put(Downloads.Impl.COLUMN_IS_PUBLIC_API.get(), Boolean.valueOf(true));

            results.put(Downloads.Impl.COLUMN_NOTIFICATION_PACKAGE.get(), packageName);

            // Example: a String hint "a.apk" sends the row to DESTINATION_FILE_URI and keeps that
            // hint, while a missing or non-String hint picks the purgeable cache partition
            // instead.
            Object value = values.get(Downloads.Impl.COLUMN_FILE_NAME_HINT.get());
            if (value instanceof String) {
                results.put(Downloads.Impl.COLUMN_DESTINATION.get(), Downloads.Impl.DESTINATION_FILE_URI.get());
                results.put(Downloads.Impl.COLUMN_FILE_NAME_HINT.get(), (String) value);
            } else {
                results.put(Downloads.Impl.COLUMN_DESTINATION.get(),
                        Downloads.Impl.DESTINATION_CACHE_PARTITION_PURGEABLE.get());
            }

            copyValue(results, values, Downloads.Impl.COLUMN_MEDIA_SCANNED.get(), true);

            // Request headers arrive as separate keys that share INSERT_KEY_PREFIX; each such key
            // is copied with explicit nulls kept. The loop is skipped when the prefix field itself
            // is null.
            if (Downloads.Impl.RequestHeaders.INSERT_KEY_PREFIX != null) {
                String INSERT_KEY_PREFIX = Downloads.Impl.RequestHeaders.INSERT_KEY_PREFIX.get();
                Set<String> keys = values.keySet();
                for (String key : keys) {
                    if (key.startsWith(INSERT_KEY_PREFIX)) {
                        copyValue(results, values, key, true);
                    }
                }
            }

            copyValue(results, values, Downloads.Impl.COLUMN_TITLE.get(), false);

            copyValue(results, values, Downloads.Impl.COLUMN_DESCRIPTION.get(), false);

            copyValue(results, values, Downloads.Impl.COLUMN_MIME_TYPE.get(), false);

            {
                // Visibility is set to hidden here but overwritten with visible further down, so the
                // inserted row is always visible.
                results.put(Downloads.Impl.COLUMN_VISIBILITY.get(), Integer.valueOf(DownloadManager.Request.VISIBILITY_HIDDEN));

                // A missing allowed-network-types key becomes -1 rather than staying absent; a key
                // that is present, even with a null value, is copied as it is.
                if (values.containsKey(Downloads.Impl.COLUMN_ALLOWED_NETWORK_TYPES.get())) {
                    copyValue(results, values, Downloads.Impl.COLUMN_ALLOWED_NETWORK_TYPES.get(), true);
                } else {
                    results.put(Downloads.Impl.COLUMN_ALLOWED_NETWORK_TYPES.get(), Integer.valueOf(-1));
                }
            }

            copyValue(results, values, Downloads.Impl.COLUMN_ALLOW_ROAMING.get(), true);

            // allow_metered is copied only on versions above ICE_CREAM_SANDWICH_MR1; on older
            // versions the key is left out even if it was supplied.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                final String COLUMN_ALLOW_METERED = "allow_metered";
                copyValue(results, values, COLUMN_ALLOW_METERED, true);
            }

            copyValue(results, values, Downloads.Impl.COLUMN_IS_VISIBLE_IN_DOWNLOADS_UI.get(), true);

            // Example: cookiedata "id=1" becomes the key http_header_Cookie with the value
            // "Cookie:id=1"; referer is turned into a header the same way further down.
            if (values.containsKey("cookiedata")) {
                results.put("http_header_Cookie", "Cookie:" + values.getAsString("cookiedata"));
            }

            // Replaces whatever was copied for this column a few lines above, so the row always
            // shows in the downloads UI.
            results.put(Downloads.Impl.COLUMN_IS_VISIBLE_IN_DOWNLOADS_UI.get(), true);
            results.put(Downloads.Impl.COLUMN_VISIBILITY.get(), Integer.valueOf(DownloadManager.Request.VISIBILITY_VISIBLE));

            if (values.containsKey("referer")) {
                results.put("http_header_Referer", "Referer:" + values.getAsString("referer"));
            }

            return results;
        }

        public boolean interceptInsert(final Context context, ContentValues values, final long id) {
            try {
                // Example: a URI ending in ?packageName=com.example.app&x=1 yields
                // com.example.app. A missing URI makes the matcher throw, and the catch turns that
                // into false.
                final String uriValue = values.getAsString(Downloads.Impl.COLUMN_URI.get());
                final Matcher matcher = packagePattern.matcher(uriValue);
                if (matcher.find()) {
                    String packageName = matcher.group();
                    // Only a non-empty name that the sandbox package manager knows triggers
                    // removal; any other download is left alone and false is returned.
                    if (!TextUtils.isEmpty(packageName) && SandboxPackageManager.getInstance()
                            .getSandboxApplicationInfo(packageName) != null) {
                        // delayed delete of the download record
                        new Handler(Looper.getMainLooper()).postDelayed(new DeleteDownloadTask(context, id, packageName), 200L);
                        // true tells the caller the insert was intercepted, but the row still
                        // exists until DeleteDownloadTask runs about 200 ms later on the main
                        // thread.
                        return true;
                    }
                }
            } catch (Exception ignore) {
                // ignore
            }
            return false;
        }

        /**
         * A null array does nothing. An empty array is still passed to removeDownloads, only without the
         * log line.
         */
        public static void cancelDownloads(long... ids) {
            if (ids != null) {
                if (ids.length > 0) {
                    DebugLog.trace();
                }
                SandboxManager.getInstance().removeDownloads(ids);
            }
        }

    }

}
