/*
 * Serves one SQLite table of grouped key/value rows to any process through content URIs. The
 * authority, content URI, matcher patterns and directory MIME type are static state filled once by
 * initAuthorityAndUris. Both onCreate and SpContract.getContentUri call it, so URIs resolve only
 * after one of them has run in that process. Each of the three matched patterns acts on the whole
 * table, and the caller's selection picks the rows. Writes that change at least one row notify
 * observers of the request URI; unmatched URIs make insert and query throw, but delete and update
 * return 0.
 */
package com.melvabex.fusionads.multiprocesspreferences.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.annotation.Nullable;

public class MultiProcessDataProvider extends ContentProvider {
    /**
     * Starts with no patterns; initAuthorityAndUris registers them, so before that every match
     * returns NO_MATCH.
     */
    private static final UriMatcher uriMatcher;
    private SQLiteOpenHelper dbHelper;
    /**
     * Stays null until the first initialization and doubles as the flag that keeps the patterns
     * from being registered twice.
     */
    private static String authority;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    }

    private void notifyChange(Uri uri) {
        if (getContext() != null) {
            ContentResolver resolver = getContext().getContentResolver();
            if (resolver != null) {
                resolver.notifyChange(uri, null);
            }
        }
    }

    private static void initAuthorityAndUris(Context context) {
        if (authority == null) {
            authority = context.getPackageName() + ".fusionads.sp";
            SpContract.contentUri = Uri.withAppendedPath(Uri.parse("content://" + authority), "sp");
            // Codes: 1 for the bare collection path, 2 for one extra segment, and 3 for two extra
            // segments, the shape SpProviderUtil.buildUri produces.
            uriMatcher.addURI(authority, "sp/*", 2);
            uriMatcher.addURI(authority, "sp", 1);
            uriMatcher.addURI(authority, "sp/*/*", 3);
            SpContract.dirMimeType = "vnd.android.cursor.dir/" + authority;
        }
    }

    public static final class SpContract {
        private static String idColumn = "_id";
        public static String keyColumn = "sp_key";
        public static String valueColumn = "sp_value";
        public static String tagColumn = "sp_tag";
        public static String nameColumn = "sp_name";
        public static String tableName = "sp_form";
        /**
         * No uniqueness constraint covers name and key, so keeping one entry per key depends on
         * callers updating an existing row rather than inserting another.
         */
        public static String createTableSql = "CREATE TABLE if not exists " + tableName + " (" + idColumn + " INTEGER PRIMARY KEY AUTOINCREMENT, " + keyColumn + " TEXT, " + valueColumn + " TEXT ," + tagColumn + " TEXT ," + nameColumn + " TEXT )";
        public static final String dropTableSql = "DROP TABLE IF EXISTS " + tableName;
        private static Uri contentUri;
        private static String dirMimeType;

        /**
         * Readers index columns by this order: 0 key, 1 value, 2 tag.
         */
        public static final String[] projection = new String[]{keyColumn, valueColumn, tagColumn};

        /**
         * Initializes on demand, so a client process that never created the provider still gets
         * the URI.
         */
        public static Uri getContentUri(Context context) {
            initAuthorityAndUris(context);
            return contentUri;
        }

    }

    /**
     * Opens the writable database before matching; an unmatched URI deletes nothing and returns 0.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int deletedRows = 0;
        switch (uriMatcher.match(uri)) {
            case 2:
            case 1:
            case 3:
                deletedRows = db.delete(SpContract.tableName, selection, selectionArgs);
                break;
        }
        if (deletedRows > 0) {
            notifyChange(uri);
        }
        return deletedRows;
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case 2:
            case 1:
            case 3:
                return SpContract.dirMimeType;
            default:
                return null;
        }
    }

    /**
     * SQLiteDatabase.insert returns -1 on failure, which gives null here; a new row 7 inserted on
     * .../sp/prefs/token yields .../sp/prefs/token/7.
     */
    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            case 2:
            case 1:
            case 3:
                long rowId = db.insert(SpContract.tableName, null, values);
                if (rowId > 0) {
                    notifyChange(uri);
                }
                return rowId > 0 ? ContentUris.withAppendedId(uri, rowId) : null;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /**
     * Sets up the URIs before any request can arrive, since match would otherwise find no
     * patterns.
     */
    @Override
    public boolean onCreate() {
        MultiProcessDataProvider.initAuthorityAndUris(getContext());
        dbHelper = new MultiProcessDbHelper(getContext());
        return true;
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        switch (uriMatcher.match(uri)) {
            case 2:
            case 1:
            case 3:
                builder.setTables(SpContract.tableName);
                return builder.query(dbHelper.getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int updatedRows = 0;
        switch (uriMatcher.match(uri)) {
            case 2:
            case 1:
            case 3:
                updatedRows = db.update(SpContract.tableName, values, selection, selectionArgs);
                break;
        }
        if (updatedRows > 0) {
            notifyChange(uri);
        }
        return updatedRows;
    }


}
