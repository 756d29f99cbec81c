/*
 * Stores and reads typed values for named groups through MultiProcessDataProvider's content URI,
 * so every call goes through the ContentResolver and can be made from any process. Each row holds
 * a group name, a key, a text value and a MetaTag string naming the original type. putValue
 * encodes values into text plus a tag, and parseValue turns them back into Integer, Long, Float,
 * Boolean, String or a HashSet of strings. Each data method catches exceptions and returns null or
 * false instead, so a missing key and a failed request look the same to the caller.
 */
package com.melvabex.fusionads.multiprocesspreferences.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.database.DatabaseUtilsCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public final class SpProviderUtil {
    private SpProviderUtil() {

    }

    private static SpProviderUtil instance = null;

    /**
     * Lazily creates the single instance under the class lock; the data methods are static and do
     * not use it.
     */
    public synchronized static SpProviderUtil getInstance() {
        if (instance == null) {
            instance = new SpProviderUtil();
        }
        return instance;
    }

    /**
     * Takes the first row matching group and key, and returns null when no row exists or any step
     * throws, including a stored value that fails to parse.
     */
    public static Object getValue(Context context, String spName, String key) {
        Cursor cursor = null;
        try {
            // concatenateWhere joins the two clauses with AND, each in parentheses, and the two
            // placeholders take spName and then key.
            String where = DatabaseUtilsCompat.concatenateWhere(
                    MultiProcessDataProvider.SpContract.nameColumn + " = ? ",
                    MultiProcessDataProvider.SpContract.keyColumn + "= ?");
            cursor = context.getContentResolver().query(
                    MultiProcessDataProvider.SpContract.getContentUri(context),
                    MultiProcessDataProvider.SpContract.projection, where,
                    new String[]{spName, key}, null);
            if (cursor != null && cursor.moveToNext()) {
                String value = cursor.getString(1);
                String tag = cursor.getString(2);
                return parseValue(value, tag);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * The tag picks the decoder, and an unrecognised tag string falls back to String. Numeric
     * parse failures throw to the caller's catch, while malformed set JSON is printed and leaves
     * the result null.
     */
    private static Object parseValue(String value, String tag) {
        Object result = null;
        MetaTag tags = MetaTag.getTag(tag);
        switch (tags) {
            case TAG_BOOLEAN:
                // Booleans are stored as "1" or "0", so "1" gives true and "0" or any other
                // integer gives false.
                result = Integer.valueOf(value) == 1;
                break;
            case TAG_FLOAT:
                result = Float.valueOf(value);
                break;
            case TAG_INTEGER:
                result = Integer.valueOf(value);
                break;
            case TAG_LONG:
                result = Long.valueOf(value);
                break;
            case TAG_SET:
                try {
                    JSONArray array = new JSONArray(value);
                    HashSet<String> set = new HashSet<>();
                    for (int index = 0; index < array.length(); index++) {
                        set.add((String) array.get(index));
                    }
                    result = set;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case TAG_STRING:
                result = String.valueOf(value);
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Returns null rather than an empty map when the group has no rows; if a row fails to parse
     * partway through, the entries read so far are returned.
     */
    public static Map<String, Object> getAll(Context context, String spName) {
        Cursor cursor = null;
        Map<String, Object> result = null;
        try {
            String selection = MultiProcessDataProvider.SpContract.nameColumn + " = ? ";
            cursor = context.getContentResolver().query(
                    MultiProcessDataProvider.SpContract.getContentUri(context),
                    MultiProcessDataProvider.SpContract.projection, selection, new String[]{spName},
                    null);
            while (cursor != null && cursor.moveToNext()) {
                if (result == null) {
                    result = new HashMap<>();
                }
                // Rows with the same key in one group overwrite each other, so the last one read
                // wins.
                result.put(cursor.getString(0), parseValue(cursor.getString(1), cursor.getString(2)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Checks types in the order Integer, String, Float, Long, Set, Boolean. Any other type,
     * including null, is tagged as string and stored via String.valueOf, so null becomes the text
     * "null".
     */
    public static boolean putValue(Context context, String spName, String key, Object value) {
        Cursor cursor = null;
        boolean result = false;
        try {
            MetaTag tag;
            if (value instanceof Integer) {
                tag = MetaTag.TAG_INTEGER;
            } else if (value instanceof String) {
                tag = MetaTag.TAG_STRING;
            } else if (value instanceof Float) {
                tag = MetaTag.TAG_FLOAT;
            } else if (value instanceof Long) {
                tag = MetaTag.TAG_LONG;
            } else if (value instanceof Set) {
                tag = MetaTag.TAG_SET;
            } else if (value instanceof Boolean) {
                tag = MetaTag.TAG_BOOLEAN;
            } else {
                tag = MetaTag.TAG_STRING;
            }
            String content;
            if (value instanceof Set) {
                @SuppressWarnings("unchecked")
                Set<String> temp = (Set<String>) value;
                // A set of "a" and "b" is stored as a JSON array such as ["a","b"] in the set's
                // iteration order; the cast assumes string elements.
                content = new JSONArray(new ArrayList<>(temp)).toString();
            } else if (value instanceof Boolean) {
                content = ((Boolean) value) ? "1" : "0";
            } else {
                content = String.valueOf(value);
            }
            String selection = DatabaseUtilsCompat.concatenateWhere(
                    MultiProcessDataProvider.SpContract.nameColumn + " = ? ",
                    MultiProcessDataProvider.SpContract.keyColumn + "= ?");
            ContentValues contentValues = new ContentValues();
            contentValues.put(MultiProcessDataProvider.SpContract.keyColumn, key);
            contentValues.put(MultiProcessDataProvider.SpContract.valueColumn, content);
            contentValues.put(MultiProcessDataProvider.SpContract.tagColumn, tag.getTagValue());
            contentValues.put(MultiProcessDataProvider.SpContract.nameColumn, spName);
            ContentResolver resolver = context.getContentResolver();
            // Looks for an existing row first and updates it if found, otherwise inserts a new
            // one, which keeps one row per group and key for writes made here.
            cursor = resolver.query(MultiProcessDataProvider.SpContract.getContentUri(context),
                    MultiProcessDataProvider.SpContract.projection, selection,
                    new String[]{spName, key}, null);
            if (cursor != null && cursor.moveToNext()) {
                // The extra path segments only select matcher code 3; the selection alone limits
                // which rows change.
                Uri uri = buildUri(context, spName, key);
                result = resolver.update(uri, contentValues, selection,
                        new String[]{spName, key}) > 0;
            } else {
                Uri uri = buildUri(context, spName, key);
                Uri resultUri = resolver.insert(uri, contentValues);
                result = resultUri != null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Deletes every row of the group and returns true only if at least one row was removed.
     */
    public static boolean removeAll(Context context, String spName) {
        boolean result = false;
        try {
            String selection = MultiProcessDataProvider.SpContract.nameColumn + " = ? ";
            result = context.getContentResolver().delete(
                    MultiProcessDataProvider.SpContract.getContentUri(context), selection,
                    new String[]{spName}) > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * True only if at least one row matches the group and key; a failed query gives false.
     */
    public static boolean contains(Context context, String spName, String key) {
        Cursor cursor = null;
        boolean result = false;
        try {
            String where = DatabaseUtilsCompat.concatenateWhere(
                    MultiProcessDataProvider.SpContract.nameColumn + " = ? ",
                    MultiProcessDataProvider.SpContract.keyColumn + "= ?");
            cursor = context.getContentResolver().query(
                    MultiProcessDataProvider.SpContract.getContentUri(context),
                    MultiProcessDataProvider.SpContract.projection, where,
                    new String[]{spName, key}, null);
            if (cursor != null && cursor.moveToNext()) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Unlike the other methods, a failure here returns false without printing the stack trace.
     */
    public static boolean removeKey(Context context, String spName, String key) {
        boolean result = false;
        try {
            String selection = DatabaseUtilsCompat.concatenateWhere(
                    MultiProcessDataProvider.SpContract.nameColumn + " = ? ",
                    MultiProcessDataProvider.SpContract.keyColumn + "= ?");
            Uri uri = buildUri(context, spName, key);
            result = context.getContentResolver().delete(uri, selection,
                    new String[]{spName, key}) > 0;
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    private static Uri buildUri(Context context, String spName, String key) {
        return MultiProcessDataProvider.SpContract.getContentUri(context).buildUpon()
                .appendEncodedPath(spName)
                .appendEncodedPath(key).build();
    }

    /**
     * 元数据标签
     */
    enum MetaTag {
        /**
         * These strings are written to the tag column, so changing one makes getTag's fallback
         * decode existing rows as String.
         */
        TAG_INTEGER("tag_integer"),
        TAG_SET("tag_set"),
        TAG_BOOLEAN("tag_boolean"),
        TAG_LONG("tag_long"),
        TAG_FLOAT("tag_float"),
        TAG_STRING("tag_string");

        private String tagValue;

        /**
         * Maps a stored tag string back to its constant; unknown values become TAG_STRING, and a
         * null value throws NullPointerException from the string switch.
         */
        public static MetaTag getTag(String value) {
            MetaTag result;
            switch (value) {
                case "tag_integer":
                    result = TAG_INTEGER;
                    break;
                case "tag_set":
                    result = TAG_SET;
                    break;
                case "tag_boolean":
                    result = TAG_BOOLEAN;
                    break;
                case "tag_long":
                    result = TAG_LONG;
                    break;
                case "tag_float":
                    result = TAG_FLOAT;
                    break;
                case "tag_string":
                    result = TAG_STRING;
                    break;
                default:
                    result = TAG_STRING;
                    break;
            }
            return result;
        }

        MetaTag(String tagValue) {

            this.tagValue = tagValue;
        }

        public final String getTagValue() {
            return tagValue;
        }
    }
}
