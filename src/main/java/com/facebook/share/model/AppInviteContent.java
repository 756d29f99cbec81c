/*
 * Carries a five-field app-invite share model through a Parcel, and its nested Builder holds a
 * large set of static helpers that share one group of static state. The startup calls fill that
 * state: setApplication, initPreferences, initImageLoader and initProcessIndex. Until they run,
 * the preference accessors do nothing or return defaults, getImageLoader throws, and the
 * sandbox-process calls do nothing. The helpers cover several areas: zip support, sandbox intent
 * wrappers and their parsers, data transfer between installs through a content provider and zip
 * files, HTTP cache-header parsing, Facebook share dialogs, ad event reporting, and
 * device-information JSON. Each builder puts its values under extras keys such as
 * "_sandbox_|_uid_", and the matching parser reads back the same keys. Both sides must keep those
 * names and types in step.
 */
package com.facebook.share.model;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Application;
import android.app.SearchableInfo;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.Parcel;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.bumptech.glide.Glide;
import com.facebook.FacebookActivity;
import com.facebook.FacebookException;
import com.facebook.internal.ServerProtocol;
import com.facebook.internal.Utility;
import com.facebook.internal.Validate;
import com.facebook.share.internal.ShareInternalUtility;
import com.ixtatec.assistant.AdClientInfo;
import com.ixtatec.assistant.AdConfig;
import com.ixtatec.assistant.AdEventCallback;
import com.ixtatec.assistant.AdEventHelper;
import com.ixtatec.assistant.AdEventNames;
import com.ixtatec.assistant.BackupUtils;
import com.ixtatec.assistant.BitmapCache;
import com.ixtatec.assistant.ClientBinding;
import com.ixtatec.assistant.IntentInfo;
import com.ixtatec.assistant.DebugLog;
import com.ixtatec.assistant.DeviceInfo;
import com.ixtatec.assistant.FusionAds;
import com.ixtatec.assistant.IntentRecord;
import com.ixtatec.assistant.LoginFeatureConfig;
import com.ixtatec.assistant.NetworkUtils;
import com.ixtatec.assistant.OfferInfo;
import com.ixtatec.assistant.HostPackageManager;
import com.ixtatec.assistant.PendingIntentData;
import com.ixtatec.assistant.BuildFlags;
import com.ixtatec.assistant.ResultIntent;
import com.ixtatec.assistant.SandboxManager;
import com.ixtatec.assistant.SandboxPackageManager;
import com.ixtatec.assistant.ServerAdsInfo;
import com.ixtatec.assistant.SystemPropertiesHelper;
import com.ixtatec.assistant.UrlInfo;
import com.ixtatec.assistant.ZipArchive;
import com.ixtatec.assistant.ZipConstants;
import com.ixtatec.assistant.ZipFileHeader;
import com.ixtatec.assistant.ZipModel;
import com.ixtatec.assistant.minecraft.R;
import com.ixtatec.assistant.sandbox.EmptyPackageInfo;
import com.ixtatec.assistant.sdk.BoxApplication;
import com.ixtatec.assistant.sdk.syncdata.OutputSyncDataProvider;
import com.melvabex.fusionads.formats.FusionAd;
import com.melvabex.sandbox.NativeUtils;
import com.melvabex.sandbox.core.client.ClientCallback;
import com.melvabex.sandbox.core.client.ClientProcess;
import com.melvabex.sandbox.hook.PackageParserBase;
import com.melvabex.sandbox.s.proxy.ContentProviderProxy;
import com.melvabex.sandbox.s.service.AltActivityManagerService;
import com.melvabex.sandbox.s.service.HostConfig;
import com.melvabex.sandbox.s.service.SandboxPackageService;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import org.apache.http.impl.cookie.DateParseException;
import org.apache.http.impl.cookie.DateUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Immutable share model. The fields are set only by the Parcel constructor in the code shown. Its
 * Parcel layout is a fixed sequence of five strings, and writeToParcel and the Parcel constructor
 * must keep that sequence identical.
 */
public final class AppInviteContent implements ShareModel {
    private final String applinkUrl;
    private final String previewImageUrl;
    private final String promoCode;
    private final String promoText;
    /**
     * Goes through the Parcel as the enum's lower-case display name, not its constant name. The
     * constructor upper-cases the name to rebuild the constant.
     */
    private final Builder.Destination destination;


    /**
     * Android calls this factory to rebuild instances from a Parcel. newArray only allocates an
     * array of nulls of the requested size.
     */
    public static final Creator<AppInviteContent> CREATOR = new Creator() {
        public AppInviteContent createFromParcel(Parcel in) {
            return new AppInviteContent(in);
        }

        public AppInviteContent[] newArray(int size) {
            return new AppInviteContent[size];
        }
    };

    /**
     * Reads the fields in the same order writeToParcel wrote them: applinkUrl, previewImageUrl,
     * promoText, promoCode, destination. Note that promoText comes before promoCode here even
     * though the fields are declared the other way round. It expects a non-null destination
     * string, which writeToParcel always writes.
     */
    AppInviteContent(Parcel in) {
        this.applinkUrl = in.readString();
        this.previewImageUrl = in.readString();
        this.promoText = in.readString();
        this.promoCode = in.readString();
        String destinationString = in.readString();
        // The enum's toString gives "messenger", so Locale.ROOT upper-casing turns it into
        // "MESSENGER" and valueOf finds the constant. The fixed locale keeps the mapping the same
        // on devices with Turkish-style case rules. An empty string falls back to FACEBOOK rather
        // than making valueOf throw.
        if (destinationString.length() > 0) {
            this.destination = Builder.Destination.valueOf(destinationString.toUpperCase(Locale.ROOT));
        } else {
            this.destination = Builder.Destination.FACEBOOK;
        }

    }

    /**
     * Returns 0 because the written fields are plain strings with no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Writes in the exact order the Parcel constructor reads. Adding or reordering a field means
     * changing both methods together.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.applinkUrl);
        out.writeString(this.previewImageUrl);
        out.writeString(this.promoText);
        out.writeString(this.promoCode);
        // Writes the display name ("facebook" or "messenger") through Destination.toString, not
        // name(). The reader depends on upper-casing that value.
        out.writeString(this.destination.toString());
    }

    /**
     * Mixes two roles. Its static members form the toolbox and hold process-wide state, while its
     * instance fields form an HTTP cache entry. parseCacheHeaders is the only shown code that
     * creates an instance.
     */
    public static final class Builder {
        /**
         * Volatile, so a value written on one thread is visible to getChannel on any other thread
         * without locking.
         */
        private static volatile String channel;
        /**
         * The private "boxsp" preferences file set by initPreferences. Every accessor below checks
         * it for null and does nothing, or returns its default, when initPreferences hasn't run
         * yet.
         */
        private static SharedPreferences preferences;
        /**
         * Volley queue created lazily by initImageLoader. Its disk cache also backs imageCache.
         */
        private static RequestQueue requestQueue;
        /**
         * Built by initImageLoader from requestQueue and imageCache. getImageLoader refuses to
         * hand it out while it is null.
         */
        private static com.android.volley.toolbox.ImageLoader imageLoader;
        private static BitmapCache imageCache;
        /**
         * Receives every ad event from reportEvent. While it is null the events are dropped
         * without notice.
         */
        private static AdEventCallback statsListener;
        /**
         * Index parsed from this process's name suffix by initProcessIndex. It stays 0 until that
         * runs and becomes -1 when no index can be parsed.
         */
        private static int processIndex;
        /**
         * Created only when processIndex is a valid slot. When it is null, initSandboxProcess and
         * ensureSandboxProcess do nothing.
         */
        private static ClientProcess sandboxManager;
        /**
         * Set by setApplication. initProcessIndex reads it in place of its own context argument,
         * so setApplication must be called first.
         */
        private static Application application;

        // Cache entry built by parseCacheHeaders
        public byte[] data;
        /**
         * Validator from the ETag header, or null when the response had none.
         */
        public String etag;
        /**
         * Server Date header in epoch milliseconds, or 0 when it is absent or can't be parsed.
         */
        public long serverDate;
        public long lastModified;
        /**
         * Absolute epoch-millisecond time of hard expiry. isExpired compares it with the clock,
         * and 0 means the entry is expired at once.
         */
        public long ttl;
        /**
         * Absolute time after which the entry should be refreshed even though it may still be
         * served. It is never later than ttl.
         */
        public long softTtl;
        /**
         * Starts as an immutable empty map, so reading headers from an entry that was never filled
         * gives no headers instead of a null.
         */
        public Map<String, String> responseHeaders = Collections.emptyMap();

        /**
         * Throws until initImageLoader has built the loader. initImageLoader swallows its own
         * exceptions, so a failed setup shows up here as IllegalStateException.
         */
        public static com.android.volley.toolbox.ImageLoader getImageLoader() {
            if (imageLoader == null) {
                throw new IllegalStateException("ImageLoader not initialized");
            }
            return imageLoader;
        }

        /**
         * Opens the system chooser for a plain-text ACTION_SEND. The context needs to be able to
         * start activities without FLAG_ACTIVITY_NEW_TASK, such as an Activity, because the flag
         * isn't added here.
         */
        public static void shareText(Context context, String text){
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, text);
            sendIntent.setType("text/plain");
            context.startActivity(Intent.createChooser(sendIntent, "share"));
        }

        /**
         * Builds the zip entry name for a path from the file's own name only. A directory gets a
         * trailing "/". A non-blank prefix is put in front as given. For example,
         * "/sdcard/a/b.txt" with prefix "x/" gives "x/b.txt", and directory "/sdcard/a" with no
         * prefix gives "a/". Throws ZipException when the input is blank or the result would be
         * blank.
         */
        public static String getRelativeFileName(String fileName, String prefix) throws ZipException {
            String newFileName = null;
            if (!isNotBlank(fileName)) {
                throw new ZipException("input file path/name is empty, cannot calculate relative file name");
            }
            // the root folder is always null here, so only the second branch runs
            if (isNotBlank(null)) {
                String rootFolderRef = (new File((String) null)).getPath();
                if (!rootFolderRef.endsWith(ZipConstants.FILE_SEPARATOR)) {
                    rootFolderRef = rootFolderRef + ZipConstants.FILE_SEPARATOR;
                }

                String relativeName = fileName.substring(rootFolderRef.length());
                if (relativeName.startsWith(System.getProperty("file.separator"))) {
                    relativeName = relativeName.substring(1);
                }

                File newFile = new File(fileName);
                if (newFile.isDirectory()) {
                    newFileName = relativeName.replaceAll("\\\\", "/") + "/";
                } else {
                    newFileName = relativeName.substring(0, relativeName.lastIndexOf(newFile.getName()))
                            .replaceAll("\\\\", "/") + newFile.getName();
                }
            } else {
                // Only File.getName is used, so parent folders are dropped. Two files with the
                // same name in different folders get the same entry name unless the caller
                // separates them with the prefix.
                File newFile = new File(fileName);
                if (newFile.isDirectory()) {
                    newFileName = newFile.getName() + "/";
                } else {
                    File plainFile = new File(fileName);
                    if (!plainFile.isDirectory()) {
                        newFileName = plainFile.getName();
                    }
                }
            }

            // Joined with no separator, so a folder prefix must already end in "/". Prefix "x"
            // with "b.txt" gives "xb.txt".
            if (isNotBlank(prefix)) {
                newFileName = prefix + newFileName;
            }

            if (!isNotBlank(newFileName)) {
                throw new ZipException("Error determining file name");
            }
            return newFileName;
        }

        /**
         * Whitespace-only strings count as blank: "  " gives false, " a " gives true, and null
         * gives false without throwing.
         */
        public static boolean isNotBlank(String str) {
            return str == null ? false : str.trim().length() > 0;
        }

        /**
         * Delay grows with |num|/multiple and is capped at 500. For num=1, multiple=4:
         * (0.25+1)*200 = 250. For num=3, multiple=2: (1.5+1)*200 = 500. num=0 always gives 0. If
         * multiple is 0 and num isn't, the float division gives Infinity, the int cast gives
         * Integer.MAX_VALUE, and the cap brings it back to 500.
         */
        public static int calculateBackoff(int num, int multiple) {
            int backoff = (int) (((float) Math.abs(num) / multiple + 1.0F) * 200.0F);
            return num == 0 ? 0 : Math.min(backoff, 500);
        }

        /**
         * Formats the message only when obj is null, so callers can pass format arguments without
         * paying for String.format on the normal path.
         */
        public static <T> T requireNonNull(T obj, String message, Object... objArr) {
            if (obj == null) {
                throw new NullPointerException(String.format(message, objArr));
            }
            return obj;
        }

        /**
         * Encodes with the charset that detectCharset finds to round-trip without loss. The effect
         * is Cp850 for text it can hold and UTF8 otherwise. A null string makes detectCharset
         * throw a ZipException, which the generic catch wraps in a second ZipException.
         */
        public static byte[] encodeWithCharset(String str) throws ZipException {
            byte[] rawData;
            try {
                String charset = detectCharset(str);
                if (charset.equals("Cp850")) {
                    rawData = str.getBytes("Cp850");
                } else if (charset.equals("UTF8")) {
                    rawData = str.getBytes("UTF8");
                } else {
                    rawData = str.getBytes();
                }
            } catch (UnsupportedEncodingException e) {
                // If the JVM lacks the chosen charset, it falls back to the platform default
                // instead of failing the zip operation.
                rawData = str.getBytes();
            } catch (Exception e2) {
                throw new ZipException(e2);
            }
            return rawData;
        }

        /**
         * Tests round-trips in order, so the narrow Cp850 wins whenever it can represent the text.
         * "abc" survives encoding and decoding in Cp850 and gives "Cp850". A string with
         * characters outside Cp850 comes back with '?' replacements, fails that check, and gives
         * "UTF8". Only a string that neither charset round-trips keeps
         * ZipConstants.CHARSET_DEFAULT.
         */
        public static String detectCharset(String name) throws ZipException {
            if (name == null) {
                throw new ZipException("input string is null, cannot detect charset");
            }
            String validCharset = ZipConstants.CHARSET_DEFAULT;
            try {
                if (name.equals(new String(name.getBytes("Cp850"), "Cp850"))) {
                    validCharset = "Cp850";
                } else if (name.equals(new String(name.getBytes("UTF8"), "UTF8"))) {
                    validCharset = "UTF8";
                }
            } catch (UnsupportedEncodingException e) {
                validCharset = ZipConstants.CHARSET_DEFAULT;
            } catch (Exception e2) {
                validCharset = ZipConstants.CHARSET_DEFAULT;
            }
            return validCharset;
        }

        /**
         * Rejects blank paths with a ZipException before touching the file system, then checks
         * existence through fileExists.
         */
        public static boolean pathExists(String filePath) throws ZipException {
            if (!isNotBlank(filePath)) {
                throw new ZipException("path is null");
            }
            return fileExists(new File(filePath));
        }

        /**
         * Checks in order: blank path, then existence (a missing file throws and gives no false),
         * then File.canRead. Any exception from canRead becomes a ZipException.
         */
        public static boolean checkFileReadable(String filePath) throws ZipException {
            if (!isNotBlank(filePath)) {
                throw new ZipException("path is null");
            }
            if (!pathExists(filePath)) {
                throw new ZipException("file does not exist: " + filePath);
            }
            try {
                return new File(filePath).canRead();
            } catch (Exception e) {
                throw new ZipException("cannot read zip file");
            }
        }

        /**
         * Assembles an int from the first four bytes, least significant byte first.
         * {0x01,0x02,0x03,0x04} gives 0x04030201. Masking with 255 stops sign extension of
         * negative bytes, and bytes after index 3 are ignored.
         */
        public static int readLittleEndianIntFromBytes(byte[] b) {
            int num4 = (b[3] & 255) << 8 | b[2] & 255;
            return (b[1] & 255) << 8 | b[0] & 255 | num4 << 16;
        }

        /**
         * Same little-endian rule over eight bytes. Each byte is masked and widened to long before
         * shifting, because shifting an int by 32 or more would wrap the shift count.
         */
        public static long readLittleEndianLong(byte[] bytes) {
            return (long) (bytes[7] & 255) << 56
                    | (long) (bytes[6] & 255) << 48
                    | (long) (bytes[5] & 255) << 40
                    | (long) (bytes[4] & 255) << 32
                    | (long) (bytes[3] & 255) << 24
                    | (long) (bytes[2] & 255) << 16
                    | (long) (bytes[1] & 255) << 8
                    | (long) (bytes[0] & 255);
        }

        /**
         * Fills the first four bytes of the caller's reusable buffer, which must hold at least
         * four, then decodes them. A short read or EOF from readFully becomes a ZipException.
         */
        public static int readLittleEndianIntFromStream(DataInput dataInput, byte[] buff) throws ZipException {
            try {
                dataInput.readFully(buff, 0, 4);
            } catch (IOException exception) {
                throw new ZipException(exception);
            }
            return readLittleEndianIntFromBytes(buff);
        }

        /**
         * Reads two bytes at offset i as an unsigned little-endian value in the range 0 to 65535.
         * {0x34,0x12} at i=0 gives 0x1234 = 4660.
         */
        public static int readUnsignedShort(byte[] bytes, int i) {
            int num = bytes[i + 1] & 255;
            return 0 | (bytes[i] & 255) | num << 8;
        }

        /**
         * Inverse of readLittleEndianLong. It writes the eight bytes low byte first into indexes 0
         * to 7 of buff, which must hold at least eight.
         */
        public static void writeLongLittleEndian(byte[] buff, long value) {
            buff[7] = (byte) (value >>> 56);
            buff[6] = (byte) (value >>> 48);
            buff[5] = (byte) (value >>> 40);
            buff[4] = (byte) (value >>> 32);
            buff[3] = (byte) (value >>> 24);
            buff[2] = (byte) (value >>> 16);
            buff[1] = (byte) (value >>> 8);
            buff[0] = (byte) (value & 255);
        }

        /**
         * Stores the low byte at index 0 and the high byte at index 1, the inverse of
         * readUnsignedShort at offset 0.
         */
        public static void writeShortLittleEndian(byte[] buff, short value) {
            buff[1] = (byte) (value >>> 8);
            buff[0] = (byte) value;
        }

        /**
         * Inverse of readLittleEndianIntFromBytes. The byte cast keeps only the low eight bits, so
         * using >> or >>> for the top byte gives the same result.
         */
        public static void writeIntLittleEndian(byte[] buff, int value) {
            buff[3] = (byte) (value >> 24);
            buff[2] = (byte) (value >>> 16);
            buff[1] = (byte) (value >>> 8);
            buff[0] = (byte) value;
        }

        /**
         * The message is a String.format pattern that gets the value boxed as a Long, so it should
         * use %d.
         */
        public static void checkArgument(boolean validExpression, String message, long value) {
            if (!validExpression) {
                throw new IllegalArgumentException(String.format(message, Long.valueOf(value)));
            }
        }

        /**
         * Like checkArgument, but the format arguments are passed through unchanged and formatting
         * happens only on failure.
         */
        public static void checkArgumentFormat(boolean validExpression, String errorMessageFormat, Object... errorMessageValues) {
            if (!validExpression) {
                throw new IllegalArgumentException(String.format(errorMessageFormat, errorMessageValues));
            }
        }

        /**
         * Throws IllegalArgumentException with a fixed message even though the method is named for
         * state checks. Callers that catch by type must expect that class.
         */
        public static void checkState(boolean validExpression) {
            if (!validExpression) {
                throw new IllegalArgumentException("The validated expression is false");
            }
        }

        /**
         * Returns the slot number from a name of the form BuildFlags.serviceProxy followed by
         * digits, or -1 when the prefix doesn't match, the suffix isn't numeric, or DeviceInfo
         * rejects the slot.
         */
        public static int parseServiceIndex(String str) {
            return parseSuffixIndex(str, BuildFlags.serviceProxy);
        }

        /**
         * Finds the first central-directory entry whose name matches the header's name, ignoring
         * case, so "A.txt" matches "a.txt". Returns -1 for no match or an empty list. Throws when
         * the model, directory or header list is null, or when the header's name is blank and the
         * list has entries.
         */
        public static int getIndexOfFileHeader(ZipModel zipModel, ZipFileHeader fileHeader) throws ZipException {
            if (zipModel == null || fileHeader == null) {
                throw new ZipException("input parameters is null, cannot determine index of file header");
            }
            if (zipModel.getCentralDirectory() == null) {
                throw new ZipException("central directory is null, ccannot determine index of file header");
            }
            if (zipModel.getCentralDirectory().getFileHeaders() == null) {
                throw new ZipException("file Headers are null, cannot determine index of file header");
            }
            if (zipModel.getCentralDirectory().getFileHeaders().size() > 0) {
                String fileName = fileHeader.getFileName();
                if (!isNotBlank(fileName)) {
                    throw new ZipException("file name in file header is empty or null, cannot determine index of file header");
                }
                ArrayList fileHeaders = zipModel.getCentralDirectory().getFileHeaders();
                for (int i = 0; i < fileHeaders.size(); i++) {
                    String headerName = ((ZipFileHeader) fileHeaders.get(i)).getFileName();
                    if (isNotBlank(headerName) && fileName.equalsIgnoreCase(headerName)) {
                        return i;
                    }
                }
                return -1;
            }
            return -1;
        }

        /**
         * Same case-insensitive scan as getIndexOfFileHeader, but it returns the header itself, or
         * null when nothing matches. A blank fileName throws even when the list is empty, because
         * that check comes first.
         */
        public static ZipFileHeader getFileHeader(ZipModel zipModel, String fileName) throws ZipException {
            if (zipModel == null) {
                throw new ZipException("zip model is null, cannot determine file header with exact match for fileName: "
                        + fileName);
            }
            if (!isNotBlank(fileName)) {
                throw new ZipException("file name is null, cannot determine file header with exact match for fileName: "
                        + fileName);
            }
            if (zipModel.getCentralDirectory() == null) {
                throw new ZipException("central directory is null, cannot determine file header with exact match for fileName: "
                        + fileName);
            }
            if (zipModel.getCentralDirectory().getFileHeaders() == null) {
                throw new ZipException("file Headers are null, cannot determine file header with exact match for fileName: "
                        + fileName);
            }
            if (zipModel.getCentralDirectory().getFileHeaders().size() > 0) {
                ArrayList fileHeaders = zipModel.getCentralDirectory().getFileHeaders();
                for (int i = 0; i < fileHeaders.size(); i++) {
                    ZipFileHeader fileHeader = (ZipFileHeader) fileHeaders.get(i);
                    String headerName = fileHeader.getFileName();
                    if (isNotBlank(headerName) && fileName.equalsIgnoreCase(headerName)) {
                        return fileHeader;
                    }
                }
                return null;
            }
            return null;
        }

        /**
         * Applies the header's packed modification time and read-only attribute to an extracted
         * file. A missing header or missing file throws a ZipException before anything changes.
         */
        public static void applyFileAttributes(ZipFileHeader fileHeader, File file) throws ZipException {
            if (fileHeader == null) {
                throw new ZipException("cannot set file properties: file header is null");
            } else if (!fileExists(file)) {
                throw new ZipException("cannot set file properties: file doesnot exist");
            } else {
                // A packed time of 0 or less is skipped, so the file keeps the modification time
                // it got when written.
                if (fileHeader.getLastModFileTime() > 0 && file.exists()) {
                    int lastModifiedFileTime = fileHeader.getLastModFileTime();
                    // Unpacks the bit fields: 7 bits of years added to 1980, 4 bits of month, 5 of
                    // day, 5 of hour, 6 of minute, and 5 of seconds counted in two-second steps. A
                    // month field of 1 becomes Calendar month 0 after the -1. A seconds field of
                    // 10 becomes 20 seconds.
                    int year = 1980 + (lastModifiedFileTime >> 25 & 127);
                    int month = (lastModifiedFileTime >> 21 & 15) - 1;
                    int day = lastModifiedFileTime >> 16 & 31;
                    int hour = lastModifiedFileTime >> 11 & 31;
                    int minute = lastModifiedFileTime >> 5 & 63;
                    int second = (lastModifiedFileTime & 31) * 2;
                    // Uses the default time zone and clears milliseconds, so the packed time is
                    // taken as local wall-clock time.
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(year, month, day, hour, minute, second);
                    calendar.set(Calendar.MILLISECOND, 0);
                    file.setLastModified(calendar.getTime().getTime());
                }

                if (fileHeader == null) {
                    throw new ZipException("invalid file header. cannot set file attributes");
                } else {
                    // Only the first byte of the external attributes is looked at. The listed
                    // values make the file read-only, any other value leaves it unchanged, and
                    // null attributes skip the step.
                    byte[] externalFileAttr = fileHeader.getExternalFileAttr();
                    if (externalFileAttr != null) {
                        switch (externalFileAttr[0]) {
                            case 1:
                            case 3:
                            case 33:
                            case 35:
                            case 38:
                                setReadOnlyIfNeeded(file);
                                return;
                            default:
                        }
                    }
                }
            }
        }

        /**
         * A null file throws. A file that doesn't exist is skipped without notice instead of
         * raising an error.
         */
        private static void setReadOnlyIfNeeded(File file) throws ZipException {
            if (file == null) {
                throw new ZipException("input file is null. cannot set read only file attribute");
            } else {
                if (file.exists()) {
                    file.setReadOnly();
                }

            }
        }

        /**
         * Returns true for an empty list. It stops at the first element that isn't a File and
         * returns false, so mixed lists are refused as a whole.
         */
        public static boolean containsOnlyFiles(ArrayList filesToAdd) throws ZipException {
            if (filesToAdd.size() > 0) {
                boolean hasNonFile = false;

                for (int i = 0; i < filesToAdd.size(); ++i) {
                    if (!(filesToAdd.get(i) instanceof File)) {
                        hasNonFile = true;
                        break;
                    }
                }

                return !hasNonFile;
            } else {
                return true;
            }
        }

        /**
         * The single null check shared by the other path helpers. A null File becomes a
         * ZipException, not a NullPointerException.
         */
        public static boolean fileExists(File file) throws ZipException {
            if (file == null) {
                throw new ZipException("cannot check if file exists: input file is null");
            } else {
                return file.exists();
            }
        }

        /**
         * Returns -1 for directories as a marker, because File.length gives no meaningful size for
         * them. A missing file gives 0 from File.length.
         */
        public static long getFileLength(File file) throws ZipException {
            if (file == null) {
                throw new ZipException("input file is null, cannot calculate file length");
            } else {
                return file.isDirectory() ? -1L : file.length();
            }
        }

        /**
         * Returns the byte count of input in the named encoding. "héllo" is 6 bytes in UTF8 but 5
         * in Cp850, because é takes two bytes in UTF-8. An encoding name the JVM doesn't know
         * falls back to the platform default length instead of failing.
         */
        public static int getEncodedByteLength(String input, String encoding) throws ZipException {
            if (!isNotBlank(input)) {
                throw new ZipException("input string is null, cannot calculate encoded String length");
            } else if (!isNotBlank(encoding)) {
                throw new ZipException("encoding is not defined, cannot calculate string length");
            } else {
                ByteBuffer rawData;

                try {
                    if (encoding.equals("Cp850")) {
                        rawData = ByteBuffer.wrap(input.getBytes("Cp850"));
                    } else if (encoding.equals("UTF8")) {
                        rawData = ByteBuffer.wrap(input.getBytes("UTF8"));
                    } else {
                        rawData = ByteBuffer.wrap(input.getBytes(encoding));
                    }
                } catch (UnsupportedEncodingException e) {
                    rawData = ByteBuffer.wrap(input.getBytes());
                } catch (Exception e2) {
                    throw new ZipException(e2);
                }

                return rawData.limit();
            }
        }

        /**
         * The parameter is the text being measured, not an encoding. Its charset is detected first
         * and then the bytes are counted: "abc" detects as Cp850 and gives 3.
         */
        public static int getEncodedLength(String encoding) throws ZipException {
            if (!isNotBlank(encoding)) {
                throw new ZipException("input string is null, cannot calculate encoded String length");
            } else {
                String str = detectCharset(encoding);
                return getEncodedByteLength(encoding, str);
            }
        }

        /**
         * Checks support by decoding a one-byte sample with the named charset.
         * UnsupportedEncodingException means unsupported, and any other failure is wrapped as a
         * ZipException.
         */
        public static boolean isCharsetSupported(String str) throws ZipException {
            if (!isNotBlank(str)) {
                throw new ZipException("charset is null or empty, cannot check if it is supported");
            } else {
                try {
                    new String("a".getBytes(), str);
                    return true;
                } catch (UnsupportedEncodingException e) {
                    return false;
                } catch (Exception e2) {
                    throw new ZipException(e2);
                }
            }
        }

        /**
         * Gets a slot number from a name made of prefix plus digits: prefix + "12" gives 12 when
         * DeviceInfo accepts slot 12. A wrong prefix, a non-numeric suffix (logged) or a rejected
         * slot gives -1.
         */
        private static int parseSuffixIndex(String str, String prefix) {
            if (str.startsWith(prefix)) {
                try {
                    int index = Integer.parseInt(str.substring(prefix.length()));
                    if (DeviceInfo.isValidSlot(index)) {
                        return index;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return -1;
        }

        /**
         * Tries the activity proxy prefix first and the dialog proxy prefix only when that fails,
         * so a name matching both resolves through the activity prefix.
         */
        public static int parseSandboxIndex(String str) {
            int i = parseSuffixIndex(str, BuildFlags.activityProxy);
            if (i < 0) {
                i = parseSuffixIndex(str, BuildFlags.dialogProxy);
            }

            return i;
        }


        /**
         * Inverse of toDisplayValue, with 0 kept as a fixed point in both. For example, 230.2
         * gives (230.2-194)/3.62+30 = 40.
         */
        public static double fromDisplayValue(double percent) {
            return percent != 0 ? (percent - 194.0D) / 3.62D + 30.0D : 0D;
        }

        /**
         * Linear map in which 0 stays 0 instead of following the formula. 40 gives
         * (40-30)*3.62+194 = 230.2, and 30 gives 194.
         */
        public static double toDisplayValue(double value) {
            return value != 0 ? (value - 30.0D) * 3.62D + 194.0D : 0D;
        }

        /**
         * Linear map in which 0 stays 0: 10 gives (10-8)*3+25 = 31. fromScaledValue undoes it.
         */
        public static double toScaledValue(double percent) {
            return percent != 0 ? (percent - 8.0D) * 3.0D + 25.0D : 0D;
        }

        /**
         * Inverse of toScaledValue: 31 gives (31-25)/3+8 = 10. Here too an input of 0 gives 0
         * instead of the formula's value.
         */
        public static double fromScaledValue(double percent) {
            return percent != 0 ? (percent - 25.0D) / 3.0D + 8.0D : 0D;
        }

        /**
         * Decodes as Cp850 and falls back to the platform charset when the JVM lacks Cp850.
         */
        private static String decodeCp850(byte[] data) {
            try {
                return new String(data, "Cp850");
            } catch (UnsupportedEncodingException e) {
                return new String(data);
            }
        }

        /**
         * The flag picks the decoding side of encodeWithCharset's choice: UTF8 when set, Cp850
         * otherwise. Callers must pass the flag that matches how the name bytes were written.
         */
        public static String decodeBytes(byte[] buff, boolean useUtf8) {
            if (useUtf8) {
                try {
                    return new String(buff, "UTF8");
                } catch (UnsupportedEncodingException e) {
                    return new String(buff);
                }
            }
            return decodeCp850(buff);
        }

        /**
         * Walks from the object's runtime class up through its superclasses and returns the first
         * declared field with that name, made accessible. A field in a subclass therefore hides
         * one with the same name further up. Throws NoSuchFieldException when no class in the
         * chain declares it.
         */
        public static Field findField(Object instance, String name) throws NoSuchFieldException {
            for (Class<?> aClass = instance.getClass(); aClass != null; aClass = aClass.getSuperclass()) {
                try {
                    Field field = aClass.getDeclaredField(name);
                    if (!field.isAccessible()) {
                        field.setAccessible(true);
                    }
                    return field;
                } catch (NoSuchFieldException e) {
                }

            }
            throw new NoSuchFieldException("Field " + name + " not found in " + instance.getClass());
        }

        /**
         * Same hierarchy walk as findField, starting from a class loaded by name.
         * ClassNotFoundException from Class.forName reaches the caller unchanged.
         */
        public static Field findFieldByClassName(String className, String name) throws NoSuchFieldException, ClassNotFoundException {
            for (Class<?> aClass = Class.forName(className); aClass != null; aClass = aClass.getSuperclass()) {
                try {
                    Field field = aClass.getDeclaredField(name);
                    if (!field.isAccessible()) {
                        field.setAccessible(true);
                    }
                    return field;
                } catch (NoSuchFieldException e) {
                }

            }
            throw new NoSuchFieldException("Field " + name + " not found in " + className);
        }


        /**
         * Decodes the wrapper made by wrapIntentForSandbox: a sandbox uid plus the original intent
         * stored as a URI string. Returns null when the uid extra is missing or negative, or when
         * the string can't be parsed back into an Intent.
         */
        public static ResultIntent parseUidIntent(Intent intent) {
            int uid = intent.getIntExtra("_sandbox_|_uid_", -1);
            ResultIntent redirectIntent = null;
            if (uid >= 0) {
                try {
                    Intent originalIntent = Intent.parseUri(intent.getStringExtra("_sandbox_|_intent_"), 0);
                    redirectIntent = new ResultIntent(uid, originalIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return redirectIntent;
        }

        /**
         * Asks other installed, non-system packages whether they can supply data for pkgName at
         * version vcode. Only their providers whose authority ends with OutputSyncDataProvider's
         * simple class name are called, with method "action_check". Only replies that contain
         * support=true are returned. checkDataTransferSupport builds such a reply on the answering
         * side.
         */
        public static List<Bundle> collectProviderBundles(Context context, String pkgName, int vcode) {
            List<Bundle> bundles = new ArrayList<>();
            String myPkgName = context.getPackageName();

            myPkgName.substring(0, myPkgName.lastIndexOf("."));

            List<PackageInfo> packages = getInstalledNonSystemPackages(context);

            for (PackageInfo packageInfo : packages) {
                // Compares with the full name from getPackageName, which keeps this app from
                // querying its own provider.
                if (TextUtils.equals(packageInfo.packageName, myPkgName)) {
                    continue;
                }
                ProviderInfo[] providers = packageInfo.providers;
                if (providers != null && providers.length != 0) {
                    for (ProviderInfo providerInfo : providers) {
                        if (providerInfo.authority.endsWith(OutputSyncDataProvider.class.getSimpleName())) {
                            Bundle extra = new Bundle();
                            extra.putString("pkg_name", pkgName);
                            extra.putInt("version_code", vcode);
                            extra.putString("action", "action_check");
                            try {
                                // Each provider call is caught on its own, so one provider that is
                                // missing or throws doesn't stop the scan of the rest.
                                Bundle support = context.getContentResolver().call(Uri.parse("content://" + providerInfo.authority), "action_check", "action_check", extra);

                                if (support != null && support.getBoolean("support", false)) {
                                    bundles.add(support);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
            return bundles;
        }

        /**
         * GET_PROVIDERS is needed so that each PackageInfo.providers array is filled in for
         * collectProviderBundles. Packages flagged FLAG_SYSTEM are dropped. Any failure returns
         * whatever was collected so far, possibly an empty list.
         */
        private static synchronized List<PackageInfo> getInstalledNonSystemPackages(Context context) {
            List<PackageInfo> resultPackages = new ArrayList<>();
            try {
                PackageManager packageManager = context.getPackageManager();
                List<PackageInfo> packages = packageManager.getInstalledPackages(PackageManager.GET_PROVIDERS);

                for (int i = 0; i < packages.size(); i++) {
                    PackageInfo packageInfo = packages.get(i);
                    if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                        resultPackages.add(packageInfo);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return resultPackages;
        }

        /**
         * Pulls data from another install's provider with method "action_get_data" for a
         * hard-coded package name. It can receive up to three zip byte arrays under "data",
         * "SdcardData" and "SdcardRoot", the same keys extractBackupData produces. Each array is
         * written to a cache file and unpacked into its sandbox location. Every failure is logged
         * and swallowed, so the caller gets no result.
         */
        public static void fetchDataFromProvider(Context context, String authority) {
            try {
                Bundle requestBundle = new Bundle();
                requestBundle.putString("action", "action_get_data");
                requestBundle.putString("pkg_name", "com.mojang.minecraftpe");
                Bundle bundle = context.getContentResolver().call(Uri.parse("content://" + authority), "action_get_data", "action_get_data", requestBundle);
                if (bundle != null) {
                    byte[] dataBytes = bundle.getByteArray("data");
                    byte[] sdData = bundle.getByteArray("SdcardData");
                    byte[] sdRoot = bundle.getByteArray("SdcardRoot");
                    if (dataBytes != null) {
                        // Fixed cache file name, so each call overwrites the previous archive.
                        // deleteOnExit only removes it when the VM exits, not when this method
                        // returns.
                        File tmpFile = new File(context.getCacheDir(), "data.zip");
                        writeBytesToFile(dataBytes, tmpFile);
                        try {
                            String destPath = resolveSandboxPath("com.mojang.minecraftpe");
                            // Unpacks only if every entry resolves inside destPath. A null path
                            // from resolveSandboxPath also skips the unpack.
                            if (zipEntriesStayInside(tmpFile, destPath)) {
                                BackupUtils.extractZip(destPath, tmpFile.getAbsolutePath());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        tmpFile.deleteOnExit();
                    }

                    if (sdData != null) {
                        File tmpFile = new File(context.getCacheDir(), "SdcardData.zip");
                        writeBytesToFile(sdData, tmpFile);
                        try {
                            // The second archive goes to the sandbox user's external data
                            // directory for the same package.
                            String destPath = SandboxPackageManager.getExternalDataDir(BoxApplication.getInstance().getUserId(), "com.mojang.minecraftpe");
                            if (zipEntriesStayInside(tmpFile, destPath)) {
                                BackupUtils.extractZip(destPath, tmpFile.getAbsolutePath());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        tmpFile.deleteOnExit();
                    }

                    if (sdRoot != null) {
                        File tmpFile = new File(context.getCacheDir(), "SdcardRoot.zip");
                        writeBytesToFile(sdRoot, tmpFile);
                        try {
                            // The third archive is unpacked under "Android/data/" of the sandbox
                            // user's external storage root, so its entry names must start from
                            // package folders.
                            String destPath = SandboxPackageManager.getExternalUserDir(BoxApplication.getInstance().getUserId()) + "Android/data/";
                            if (zipEntriesStayInside(tmpFile, destPath)) {
                                BackupUtils.extractZip(destPath, tmpFile.getAbsolutePath());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        tmpFile.deleteOnExit();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Returns true only when every entry of the archive, resolved against destPath, stays
         * inside it. Both sides are canonicalized and given a trailing separator, so "/x/data" is
         * not accepted for an entry that resolves to "/x/database". An entry "../other/f" resolves
         * to "/x/other/f/", fails the prefix test and gives false. A null path or any read error
         * also gives false.
         */
        private static boolean zipEntriesStayInside(File zipFile, String destPath) {
            if (destPath == null) {
                return false;
            }
            try {
                String base = new File(destPath).getCanonicalPath() + File.separator;
                for (Object header : new ZipArchive(zipFile).getFileHeaders()) {
                    String target = new File(destPath, ((FileHeader) header).getFileName()).getCanonicalPath() + File.separator;
                    if (!target.startsWith(base)) {
                        return false;
                    }
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        /**
         * Public form of resolveSandboxPath. It returns the current sandbox user's private
         * directory for the package, or null after logging when the lookup throws.
         */
        public static String resolveSandboxPackageDir(String packageName) {
            String packageDir = null;
            try {
                packageDir = SandboxPackageManager.getUserPackageDir(BoxApplication.getInstance().getUserId(), packageName);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return packageDir;
        }

        private static String resolveSandboxPath(String packageName) {
            String path;
            try {
                path = SandboxPackageManager.getUserPackageDir(BoxApplication.getInstance().getUserId(), packageName);
            } catch (Exception e) {
                e.printStackTrace();
                path = null;
            }
            return path;
        }

        /**
         * Writes the bytes to destFile, replacing what was there. A failed createNewFile is only
         * logged, because FileOutputStream creates the file anyway. Write errors are logged, not
         * thrown, so the caller can't tell a partial write from success.
         */
        private static void writeBytesToFile(byte[] data, File destFile) {
            destFile.deleteOnExit();
            try {
                destFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            FileOutputStream fileOutputStream = null;
            BufferedOutputStream bufferedOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(destFile);
                bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
                bufferedOutputStream.write(data);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closes the buffered stream first so its buffer is flushed into the file stream.
                // Closing the underlying stream a second time afterwards has no further effect.
                if (bufferedOutputStream != null) {
                    try {
                        bufferedOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * Produces the reply for "action_get_data". BackupUtils.backup is given a timestamp-named
         * path in the cache. The code then expects that path to have become a directory of zip
         * files, and it maps each known file name to the matching bundle key. If the path ended up
         * as a regular file, or can't be listed, the empty bundle is returned early. In that case
         * neither the cleanup nor the transfer-time record happens.
         */
        public static Bundle extractBackupData(Context context, Bundle extra) {
            Bundle outputBundle = new Bundle();
            File tempFile = new File(context.getCacheDir(), String.valueOf(System.currentTimeMillis()) + ".zip");
            tempFile.deleteOnExit();
            try {
                BackupUtils.backup(context, tempFile, "com.mojang.minecraftpe");
                if (tempFile.exists() && tempFile.length() > 0L) {
                    if (tempFile.isFile()) {
                        return outputBundle;
                    }
                    File[] files = tempFile.listFiles();
                    if (files == null) {
                        return outputBundle;
                    }
                    for (File eachFile : files) {
                        // These file-name-to-key pairs must stay in step with the keys
                        // fetchDataFromProvider reads on the receiving side.
                        switch (eachFile.getName()) {
                            case "data.zip":
                                outputBundle.putByteArray("data", readFileBytes(eachFile));
                                break;
                            case "SdcardData.zip":
                                outputBundle.putByteArray("SdcardData", readFileBytes(eachFile));
                                break;
                            case "SdcardRoot.zip":
                                outputBundle.putByteArray("SdcardRoot", readFileBytes(eachFile));
                                break;
                            default:
                                break;
                        }
                    }
                    deleteRecursively(tempFile);
                }
                String pkgName = extra.getString("pkg_name");
                // Records when data for pkg_name was handed out. checkDataTransferSupport refuses
                // further transfers until a game exit is recorded after this time.
                if (!TextUtils.isEmpty(pkgName) && preferences != null) {
                    preferences.edit().putLong("data_transfer_time_" + pkgName, System.currentTimeMillis()).apply();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return outputBundle;
        }

        /**
         * Reads the whole file in 1000-byte chunks into memory. Returns null after logging when
         * the file is missing or a read fails, and putByteArray then stores that null.
         */
        private static byte[] readFileBytes(File sourceFile) {
            byte[] dataBytes = null;
            try {
                InputStream inputStream = new FileInputStream(sourceFile);
                ByteArrayOutputStream bos = new ByteArrayOutputStream(1000);
                byte[] buffer = new byte[1000];
                int len;
                while ((len = inputStream.read(buffer)) != -1) {
                    bos.write(buffer, 0, len);
                }
                inputStream.close();
                bos.close();
                dataBytes = bos.toByteArray();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return dataBytes;
        }

        /**
         * First tries a plain delete, which works for files and empty directories, and recurses
         * into children only when the entry still exists. After the children are gone, the second
         * delete removes the now-empty directory.
         */
        private static void deleteRecursively(File deleteFile) {
            if (deleteFile != null) {
                deleteFile.delete();
                if (deleteFile.exists()) {
                    if (deleteFile.isDirectory()) {
                        File[] childFiles = deleteFile.listFiles();
                        for (File childFile : childFiles) {
                            deleteRecursively(childFile);
                        }
                    }
                    deleteFile.delete();
                }
            }
        }

        /**
         * Answers "action_check" with support=false unless every condition holds: the fixed game
         * package is installed in the sandbox, its host PackageInfo exists, pkg_name matches it,
         * version_code is equal, and the last transfer time is strictly before the last recorded
         * game exit. With a transfer at 1000 and an exit at 2000, support is true. After a new
         * transfer at 3000, it stays false until an exit later than 3000 is saved.
         */
        public static Bundle checkDataTransferSupport(Context context, Bundle extra, String auth) {
            long dataTransferTime = 0L;
            Bundle outputBundle = new Bundle();
            outputBundle.putBoolean("support", false);

            if (isInstalledInSandbox("com.mojang.minecraftpe")) {
                // Looks up the package through HostPackageManager. A missing package is logged and
                // leaves packageInfo null, which keeps support false.
                HostPackageManager packageInfoSource = new HostPackageManager(context);
                PackageInfo packageInfo;
                try {
                    packageInfo = packageInfoSource.getPackageInfo("com.mojang.minecraftpe", 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    packageInfo = null;
                }

                if (packageInfo != null) {
                    String pkgName = extra.getString("pkg_name");
                    int vCode = extra.getInt("version_code");
                    if (preferences != null) {
                        dataTransferTime = preferences.getLong("data_transfer_time_" + pkgName, 0L);
                    }
                    if (TextUtils.equals(packageInfo.packageName, pkgName) && vCode == packageInfo.versionCode && dataTransferTime < getLastExitGameTime()) {
                        outputBundle.putBoolean("support", true);
                        // A positive reply also carries this app's label, the exit time used in
                        // the comparison, and the caller's authority echoed back.
                        outputBundle.putString("restore_name", context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString());
                        outputBundle.putLong("last_exit_game_time", getLastExitGameTime());
                        outputBundle.putString("auth", auth);
                    }
                }
            }
            return outputBundle;
        }

        /**
         * Makes a "FloatWindow" directory in the package's sandbox folder follow the
         * SystemFloatWindow preference. An existing directory is deleted first, which succeeds
         * only when it is empty. It is recreated only when the preference is true. Failures are
         * logged and ignored.
         */
        public static void updateFloatWindow(String packageName) {
            try {
                boolean present = isSystemFloatWindow();
                String packagePath = SandboxPackageManager.getUserPackageDir(BoxApplication.getInstance().getUserId(), packageName);
                File floatWindowFile = new File(packagePath, "FloatWindow");
                if (floatWindowFile.exists() && floatWindowFile.isDirectory()) {
                    floatWindowFile.delete();
                }
                if (present) {
                    floatWindowFile.mkdirs();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Defaults to 0 before any exit is saved or before preferences are set. Because
         * checkDataTransferSupport compares with a strict "<", no transfer is offered until an
         * exit time greater than the last transfer time exists.
         */
        private static long getLastExitGameTime() {
            return preferences != null ? preferences.getLong("exitGameTime", 0L) : 0L;
        }

        /**
         * Parses an HTTP date header into epoch milliseconds. An unparseable value gives 0, which
         * parseCacheHeaders treats the same as a missing header.
         */
        private static long parseHttpDate(String dateStr) {
            try {
                return DateUtils.parseDate(dateStr).getTime();
            } catch (DateParseException e) {
                return 0;
            }
        }

        /**
         * Read-and-clear: returns true once for each time the flag was set, then resets it to
         * false.
         */
        public static boolean consumeRefreshFlag() {
            if (isRefreshed()) {
                setRefreshFlag(false);
                return true;
            }
            return false;
        }

        /**
         * Sets the refresh flag only if it isn't already set, so repeated calls leave it true
         * until consumeRefreshFlag clears it.
         */
        public static void setRefreshIfUnset() {
            if (!isRefreshed()) {
                setRefreshFlag(true);
            }
        }

        /**
         * Like every setter below, it writes asynchronously with apply() and does nothing if
         * initPreferences hasn't run.
         */
        public static void setDisclaimer(String disclaimer) {
            if (preferences != null) {
                preferences.edit().putString("Disclaimer", disclaimer).apply();
            }
        }

        public static String getDisclaimer() {
            return preferences != null ? preferences.getString("Disclaimer", null) : null;
        }

        /**
         * Checks for a marker file in the app's files directory instead of the preferences, so it
         * works even before initPreferences.
         */
        public static boolean isDisclaimerShown(Context context) {
            return new File(context.getFilesDir(), "isShowDisclaimer").exists();
        }

        /**
         * Uses the Intent copy constructor, so later changes to the wrapper's own fields don't
         * affect the caller's intent.
         */
        private static Intent copyIntent(Intent originalIntent) {
            return new Intent(originalIntent);
        }

        /**
         * parseReceiverIntent strips this prefix with substring(19), which is the length of
         * "_sandbox_protected_". Changing the prefix means changing that offset too.
         */
        public static String wrapProtectedAction(String action) {
            return "_sandbox_protected_" + action;
        }

        /**
         * Splits the milliseconds into hours, minutes and seconds and zero-pads each part to two
         * digits. 3723000 gives 1 h, 2 min and 3 s, which formats as "01:02:03". Leftover
         * milliseconds are dropped, hours of 100 or more print with three digits, and a null
         * argument fails on unboxing.
         */
        public static String formatDuration(Long millis) {
            final Integer Second = Integer.valueOf(1000);
            final Integer Minute = Integer.valueOf(Second.intValue() * 60);
            final Integer Hour = Integer.valueOf(Minute.intValue() * 60);
            Long hour = millis / Hour.intValue();
            Long minute = (millis - (hour * Hour.intValue())) / Minute.intValue();
            Long second = (millis - (hour * Hour.intValue()) - (minute * Minute.intValue())) / Second.intValue();
            StringBuffer sb = new StringBuffer();
            if (hour < 10) {
                sb.append("0");
            }
            sb.append(hour + ":");
            if (minute < 10) {
                sb.append("0");
            }
            sb.append(minute + ":");
            if (second < 10) {
                sb.append("0");
            }
            sb.append(second);
            return sb.toString();
        }

        /**
         * Boxes the int so the pattern can use %d. It uses the default locale's digits.
         */
        public static String formatWithInt(String format, int value) {
            return String.format(format, Integer.valueOf(value));
        }

        public static void setShareDesc(String shareDesc) {
            if (preferences != null) {
                preferences.edit().putString("shareDesc", shareDesc).apply();
            }
        }

        public static String getShareDesc() {
            return preferences != null ? preferences.getString("shareDesc", null) : null;
        }

        public static void setToken(String token) {
            if (preferences != null) {
                preferences.edit().putString("token", token).apply();
            }
        }

        public static String getToken() {
            return preferences != null ? preferences.getString("token", null) : null;
        }

        public static void setAccountName(String accountName) {
            if (preferences != null) {
                preferences.edit().putString("accountName", accountName).apply();
            }
        }

        public static String getAccountName() {
            return preferences != null ? preferences.getString("accountName", null) : null;
        }

        public static void setShareUrl(String shareUrl) {
            if (preferences != null) {
                preferences.edit().putString("shareurl", shareUrl).apply();
            }
        }

        public static String getShareUrl() {
            return preferences != null ? preferences.getString("shareurl", null) : null;
        }

        public static void setShareBannerUrl(String sharebannerurl) {
            if (preferences != null) {
                preferences.edit().putString("sharebannerurl", sharebannerurl).apply();
            }
        }

        public static String getShareBannerUrl() {
            // Returns a built-in default address when the key was never set, but null when
            // preferences aren't initialized. Callers must handle both.
            return preferences != null ? preferences.getString("sharebannerurl", "http://cdn.example/box/account/%E7%AD%BE%E5%88%B06%E5%A4%A9%E6%9C%AA%E9%80%89%E4%B8%AD.png") : null;
        }

        public static void setShareIcon(String shareIcon) {
            if (preferences != null) {
                preferences.edit().putString("shareIcon", shareIcon).apply();
            }
        }

        public static String getShareIcon() {
            return preferences != null ? preferences.getString("shareIcon", null) : null;
        }

        public static void setShareTitle(String shareTitle) {
            if (preferences != null) {
                preferences.edit().putString("shareTitle", shareTitle).apply();
            }
        }

        public static String getShareTitle() {
            return preferences != null ? preferences.getString("shareTitle", null) : null;
        }

        public static void setFaceBookPage(String faceBookPage) {
            if (preferences != null) {
                preferences.edit().putString("FaceBookPage", faceBookPage).apply();
            }
        }

        public static String getFaceBookPage() {
            // The default is an empty string when preferences exist but null when they don't,
            // unlike the other string getters, which default to null.
            return preferences != null ? preferences.getString("FaceBookPage", "") : null;
        }

        public static void setFbPageId(String fbPageId) {
            if (preferences != null) {
                preferences.edit().putString("fbPageId", fbPageId).apply();
            }
        }

        public static String getFbPageId() {
            // Same empty-versus-null default rule as getFaceBookPage.
            return preferences != null ? preferences.getString("fbPageId", "") : null;
        }

        public static boolean isBuyTry() {
            return preferences != null ? preferences.getBoolean("isBuyTry", false) : false;
        }

        public static void setLevelInstructionUrl(String levelInstructionUrl) {
            if (preferences != null) {
                preferences.edit().putString("levelInstructionUrl", levelInstructionUrl).apply();
            }
        }

        public static void setScore(int score) {
            if (preferences != null) {
                preferences.edit().putInt("score", score).apply();
            }
        }

        public static int getScore() {
            return preferences != null ? preferences.getInt("score", 0) : 0;
        }

        public static String getLevelInstructionUrl() {
            return preferences != null ? preferences.getString("levelInstructionUrl", null) : null;
        }

        public static void setAboutUsUrl(String aboutUsUrl) {
            if (preferences != null) {
                preferences.edit().putString("AboutUsUrl", aboutUsUrl).apply();
            }
        }

        public static String getAboutUsUrl() {
            return preferences != null ? preferences.getString("AboutUsUrl", null) : null;
        }

        public static void setFloatWindowTitle(String title) {
            if (preferences != null) {
                preferences.edit().putString("floatWindowTitle", title).apply();
            }
        }

        public static String getFloatWindowTitle() {
            return preferences != null ? preferences.getString("floatWindowTitle", null) : null;
        }

        public static void setFloatWindowDesc(String desc) {
            if (preferences != null) {
                preferences.edit().putString("floatWindowDesc", desc).apply();
            }
        }

        public static String getFloatWindowDesc() {
            return preferences != null ? preferences.getString("floatWindowDesc", null) : null;
        }

        /**
         * Only setShowDataTransfer writes this flag, and only to true, so nothing in this class
         * resets it.
         */
        public static boolean isShowDataTransfer() {
            return preferences != null ? preferences.getBoolean("isShowDataTransfer", false) : false;
        }

        public static void setShowDataTransfer() {
            if (preferences != null) {
                preferences.edit().putBoolean("isShowDataTransfer", true).apply();
            }
        }

        public static void setSystemFloatWindow(boolean isSystemFloatWindow) {
            if (preferences != null) {
                preferences.edit().putBoolean("SystemFloatWindow", isSystemFloatWindow).apply();
            }
        }

        public static boolean isSystemFloatWindow() {
            return preferences != null ? preferences.getBoolean("SystemFloatWindow", false) : false;
        }

        public static void setGuideWindowShown() {
            if (preferences != null) {
                preferences.edit().putBoolean("GuideWindow", true).apply();
            }
        }

        public static boolean isGuideWindowShown() {
            return preferences != null ? preferences.getBoolean("GuideWindow", false) : false;
        }

        public static void setBackupRule(String backupRule) {
            if (preferences != null) {
                preferences.edit().putString("BackupRule", backupRule).apply();
            }
        }

        public static String getBackupRule() {
            return preferences != null ? preferences.getString("BackupRule", null) : null;
        }

        private static boolean isRefreshed() {
            return preferences != null ? preferences.getBoolean("isRefresh", false) : false;
        }

        private static void setRefreshFlag(boolean flag) {
            if (preferences != null) {
                preferences.edit().putBoolean("isRefresh", flag).apply();
            }
        }

        public static void setExitGameTime(long time) {
            if (preferences != null) {
                preferences.edit().putLong("exitGameTime", time).apply();
            }
        }

        /**
         * Must run before any preference accessor has an effect. It opens the private "boxsp" file
         * through the application context so the reference doesn't hold an Activity.
         */
        public static void initPreferences(Application app) {
            preferences = app.getApplicationContext().getSharedPreferences("boxsp", Context.MODE_PRIVATE);
        }

        /**
         * Builds the Volley queue, bitmap cache and image loader, each only if still null, so
         * repeated calls reuse them. The cache depends on the queue and the loader on both, so
         * this order matters. Any exception is swallowed, leaving later pieces null and making
         * getImageLoader throw.
         */
        public static void initImageLoader(Context context) {

            try {
                if (requestQueue == null) {
                    requestQueue = createRequestQueue(context, null);
                }
                if (imageCache == null) {
                    imageCache = new BitmapCache(context, requestQueue.getCache());
                }
                if (imageLoader == null) {
                    imageLoader = new com.android.volley.toolbox.ImageLoader(requestQueue, imageCache);
                }
            } catch (Exception e) {
            }
        }

        /**
         * Gets the package names installed for the current sandbox user into a set and checks
         * membership. Any failure is logged and counts as not installed.
         */
        public static boolean isInstalledInSandbox(String pkgName) {
            try {
                int uid = BoxApplication.getInstance().getUserId();
                SandboxPackageService packageService = AltActivityManagerService.getInstance(BoxApplication.getInstance()).getPackageManager();
                Set<String> installed = new HashSet<>();
                Collections.addAll(installed, packageService.getInstalledPackageNames(uid));
                return installed.contains(pkgName);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        public static void setStatsListener(AdEventCallback status) {
            statsListener = status;
        }

        /**
         * Creates and starts a Volley queue with a disk cache under cacheDir/volley. It uses
         * HurlStack when no stack is given. The queue is started before it is returned, and
         * stopping it is left to the caller.
         */
        public static RequestQueue createRequestQueue(Context context, com.android.volley.toolbox.HttpStack stack) {
            File cacheDir = new File(context.getCacheDir(), "volley");
            if (stack == null) {
                stack = new com.android.volley.toolbox.HurlStack();
            }
            com.android.volley.toolbox.BasicNetwork network = new com.android.volley.toolbox.BasicNetwork(stack);
            RequestQueue result = new RequestQueue(new com.android.volley.toolbox.DiskBasedCache(cacheDir, (byte) 0), network, (byte) 0);
            result.start();
            return result;
        }

        /**
         * Turns response headers into a cache entry with absolute times. no-cache or no-store
         * returns null so the response isn't cached. With Cache-Control max-age=60 and
         * stale-while-revalidate=30, softTtl = now+60000 and ttl = now+90000. With
         * must-revalidate, ttl = softTtl. Without Cache-Control, Date D and Expires D+120000 give
         * both times as now+120000. Otherwise both are 0 and the entry counts as expired at once.
         */
        public static Builder parseCacheHeaders(com.android.volley.NetworkResponse response) {
            long now = System.currentTimeMillis();
            Map<String, String> headers = response.headers;
            long serverDate = 0L;
            long maxAge = 0L;
            long staleWhileRevalidate = 0L;
            String dateHeader = headers.get("Date");
            if (dateHeader != null) {
                serverDate = parseHttpDate(dateHeader);
            }
            String cacheControl = headers.get("Cache-Control");
            boolean mustRevalidate = false;
            boolean hasCacheControl = false;
            if (cacheControl != null) {
                String[] tokens = cacheControl.split(",");
                for (int i = 0; i < tokens.length; i++) {
                    // Each comma-separated directive is trimmed so "public, max-age=60" parses.
                    // The matching is case-sensitive, so "Max-Age" is ignored.
                    String token = tokens[i].trim();
                    if (token.equals("no-cache") || token.equals("no-store")) {
                        return null;
                    }
                    if (token.startsWith("max-age=")) {
                        try {
                            // A malformed number leaves maxAge at 0 instead of failing the parse.
                            maxAge = Long.parseLong(token.substring(8));
                        } catch (Exception e) {
                        }
                    } else if (token.startsWith("stale-while-revalidate=")) {
                        try {
                            staleWhileRevalidate = Long.parseLong(token.substring(23));
                        } catch (Exception e) {
                        }
                    } else if (token.equals("must-revalidate") || token.equals("proxy-revalidate")) {
                        mustRevalidate = true;
                    }
                }
                // Set only after the loop finishes without an early return, so a header with no
                // max-age still uses the Cache-Control branch and gets softTtl = now.
                hasCacheControl = true;
            }
            String expiresHeader = headers.get("Expires");
            long serverExpires = expiresHeader != null ? parseHttpDate(expiresHeader) : 0L;
            String lastModifiedHeader = headers.get("Last-Modified");
            long lastModified = lastModifiedHeader != null ? parseHttpDate(lastModifiedHeader) : 0L;
            String etag = headers.get("ETag");
            long softExpire;
            long finalExpire;
            if (hasCacheControl) {
                softExpire = now + 1000L * maxAge;
                finalExpire = mustRevalidate ? softExpire : 1000L * staleWhileRevalidate + softExpire;
            } else if (serverDate > 0L && serverExpires >= serverDate) {
                finalExpire = serverExpires - serverDate + now;
                softExpire = finalExpire;
            } else {
                finalExpire = 0L;
                softExpire = 0L;
            }
            // The Builder instance serves as the cache entry. Only the instance fields are filled,
            // and the static state is untouched.
            Builder entry = new Builder();
            entry.data = response.data;
            entry.etag = etag;
            entry.softTtl = softExpire;
            entry.ttl = finalExpire;
            entry.serverDate = serverDate;
            entry.lastModified = lastModified;
            entry.responseHeaders = headers;
            return entry;
        }

        /**
         * Compares the hard expiry with the current wall clock. An entry whose ttl is 0 always
         * reports expired.
         */
        public final boolean isExpired() {
            return ttl < System.currentTimeMillis();
        }

        public static String getChannel() {
            return channel;
        }

        /**
         * Reads the "gg_channel" manifest meta-data. It returns "" when the key is absent, and
         * also when the app has no meta-data at all, because that NullPointerException is caught
         * and logged.
         */
        public static String getChannelFromMeta(Context context) {
            String result = "";
            try {
                result = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).applicationInfo.metaData
                        .getString("gg_channel", "");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * Builds {pkgName, channel, verCode}, with the channel taken from "gg_channel" meta-data
         * or defaultChannel when the key is absent. Any failure, including an app with no
         * meta-data bundle, returns null instead of a partial object.
         */
        public static JSONObject getAppInfoJson(Context context, String defaultChannel) {
            JSONObject appInfo;
            try {
                String appChannel = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).applicationInfo.metaData
                        .getString("gg_channel", defaultChannel);
                appInfo = new JSONObject();
                appInfo.put("pkgName", context.getPackageName());
                appInfo.put("channel", appChannel);
                appInfo.put("verCode",
                        context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
            } catch (Exception e) {
                appInfo = null;
            }
            return appInfo;
        }

        public static int getProcessIndex() {
            return processIndex;
        }

        /**
         * Finds this process in the running-process list by pid and reads a slot from a name such
         * as "pkg:P3", which gives 3. It needs exactly one ':' and a suffix of 'P' plus at least
         * one more character, so "pkg:P" or "pkg" gives -1. If the pid isn't in the list at all,
         * the process logs and exits.
         */
        private static int parseProcessIndex(Context context) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == android.os.Process.myPid()) {
                    int index = -1;
                    String[] splits = info.processName.split(":");
                    if (splits != null && splits.length == 2 && splits[1].length() > 1 && splits[1].charAt(0) == 'P') {
                        try {
                            index = Integer.parseInt(splits[1].substring(1));
                        } catch (Exception e) {
                        }
                    }

                    return index;
                }
            }

            DebugLog.logFatal();
            System.exit(0);
            return -1;
        }

        /**
         * Runs the sandbox client's setup for this process and ignores whether it succeeded. It
         * does nothing when no ClientProcess was created.
         */
        public static void initSandboxProcess(Context context) {
            if (sandboxManager != null) {
                sandboxManager.initProcess(context, -1, null, null);
            }
        }

        /**
         * Same setup as initSandboxProcess, but a failed initProcess logs and ends the process
         * instead of continuing half set up.
         */
        public static void ensureSandboxProcess(Context context) {
            if (sandboxManager != null && !sandboxManager.initProcess(context, -1, null, null)) {
                DebugLog.logFatal();
                System.exit(0);
            }
        }

        /**
         * Reads the process name through the stored application, not the context argument, so it
         * depends on setApplication having run. Only a valid slot gets a ClientProcess. Any other
         * index leaves sandboxManager null.
         */
        public static void initProcessIndex(Context context) {
            processIndex = parseProcessIndex(application);
            if (DeviceInfo.isValidSlot(processIndex)) {
                sandboxManager = ClientProcess.create(processIndex);
            } else {
                new HostPackageManager(context, -1).getInstalledPackages(PackageManager.MATCH_UNINSTALLED_PACKAGES);
                DeviceInfo.getBluetoothAddress();
            }
        }

        /**
         * Decides from the start count read from the default shared preferences whether this start
         * should show an ad. With every-3-starts, counts 0, 3 and 6 give true and 7 gives false. A
         * value of 0 or less means every start. A null or disabled config never shows one. This
         * class only reads "app_start"; it never increments it.
         */
        public static boolean isAdDueAtThisStart(Context context, AdConfig conf) {
            if (conf != null && conf.isEnabled()) {
                int startsPerAd = conf.getStartAppCountsOpenAd();
                if (startsPerAd <= 0) {
                    return true;
                } else {
                    return (getAppStartCount(context) % startsPerAd) == 0;
                }
            }
            return false;
        }

        private static int getAppStartCount(Context context) {
            SharedPreferences prefs =
                    PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getInt("app_start", 0);
        }

        /**
         * Decodes the launch intent made by buildActivityLaunchIntent. The target component is
         * carried as the flattened MIME type and the rest as extras. Returns null unless the type,
         * the "info" ActivityInfo and the inner "intent" are all present. A missing vuid defaults
         * to 0, and an inner intent with no component gets the decoded one.
         */
        public static PendingIntentData parseCallerIntent(Intent intent) {
            String pendingLocalFlat = intent.getType();
            if (pendingLocalFlat == null) {
                return null;
            }

            ComponentName pendingComponent = ComponentName.unflattenFromString(pendingLocalFlat);
            ActivityInfo pendingInfo = intent.getParcelableExtra("info");
            Intent pendingIntent = intent.getParcelableExtra("intent");
            String callerPkg = intent.getStringExtra("caller_package");
            String callerCls = intent.getStringExtra("caller_activity");
            int vuid = intent.getIntExtra("vuid", 0);
            String targetPkg = intent.getStringExtra("affinity");
            Intent pendingIntent2 = intent.getParcelableExtra("task_root");
            int clearTarget = intent.getIntExtra("clear_target", 0);
            if (pendingInfo != null && pendingIntent != null && pendingComponent != null) {
                if (pendingIntent.getComponent() == null) {
                    pendingIntent.setComponent(pendingComponent);
                }
                return new PendingIntentData(vuid, pendingIntent, pendingComponent, pendingInfo, callerPkg, callerCls, targetPkg, pendingIntent2, clearTarget);
            }
            return null;
        }

        /**
         * A protocol version of -1 means no installed app offers a compatible version of this
         * dialog.
         */
        public static boolean isDialogEnabled(com.facebook.internal.DialogFeature feature) {
            return getDialogParams(feature).getProtocolVersion() != -1;
        }

        public static String getContentCharset(Map<String, String> headers) {
            return getContentCharset(headers, "ISO-8859-1");
        }

        /**
         * Finds the charset parameter in Content-Type and skips the media type before the first
         * ';'. "text/html; charset=UTF-8" gives "UTF-8". The key match is case-sensitive and
         * allows no spaces around '=', so "charset = x" falls back to defaultCharset. The header
         * key lookup is exact too.
         */
        public static String getContentCharset(Map<String, String> headers, String defaultCharset) {
            String contentType = headers.get("Content-Type");
            if (contentType != null) {
                String[] params = contentType.split(";");
                for (int i = 1; i < params.length; i++) {
                    String[] pair = params[i].trim().split("=");
                    if (pair.length == 2 && pair[0].equals("charset")) {
                        return pair[1];
                    }
                }
            }

            return defaultCharset;
        }

        public static boolean hasDialogUri(com.facebook.internal.DialogFeature feature) {
            Uri uri = getDialogUri(feature);
            return uri != null;
        }

        /**
         * Looks up the server-side dialog config using the app id, the feature's action, then its
         * enum name, and returns the config's fallback URL. With no config the result is null.
         */
        private static Uri getDialogUri(com.facebook.internal.DialogFeature feature) {
            String actionName = feature.name();
            String featureName = feature.getAction();
            com.facebook.internal.DialogFeatureConfig dialogConfig = LoginFeatureConfig.lookupDialogConfig(com.facebook.FacebookSdk.getApplicationId(), featureName, actionName);
            return dialogConfig != null ? dialogConfig.getFallbackUrl() : null;
        }

        /**
         * Linear interpolation without clamping: progress 0.25 between 10 and 30 gives 15, and 1.5
         * gives 40.
         */
        public static double interpolate(double progress, double lowerBound, double upperBound) {
            return (upperBound - lowerBound) * progress + lowerBound;
        }

        /**
         * Follows the chain of "android.app.default_searchable" meta-data starting at component.
         * The activity's own meta-data is checked first, then its application's. When there is no
         * pointer, or the pointer names the same component, that activity's searchable XML is
         * loaded. "*" ends with null. A value starting with '.' is relative to the package, so
         * ".Search" in package "p" becomes "p.Search".
         */
        public static SearchableInfo findSearchableInfo(ComponentName component) {
            while (true) {
                ActivityInfo activityInfo = SandboxPackageManager.getInstance().getActivityInfo(component, PackageManager.GET_META_DATA);
                Bundle metaData = activityInfo.metaData;
                String searchable;
                if (metaData != null) {
                    searchable = metaData.getString("android.app.default_searchable");
                } else {
                    searchable = null;
                }
                if (searchable == null) {
                    Bundle appMetaData = activityInfo.applicationInfo.metaData;
                    if (appMetaData != null) {
                        searchable = appMetaData.getString("android.app.default_searchable");
                    }
                }
                if (searchable == null) {
                    return loadSearchableInfo(SandboxManager.getInstance().getContext(), activityInfo);
                }
                if (searchable.equals("*")) {
                    break;
                }
                String packageName = component.getPackageName();
                ComponentName next;
                if (searchable.charAt(0) == '.') {
                    next = new ComponentName(packageName, packageName + searchable);
                } else {
                    next = new ComponentName(packageName, searchable);
                }
                if (next.equals(component)) {
                    return loadSearchableInfo(SandboxManager.getInstance().getContext(), activityInfo);
                }
                component = next;
            }
            return null;
        }

        /**
         * Loads the "android.app.searchable" XML through a context for the "system" package and
         * passes it to SearchableInfo.getActivityMetaData through a reflection accessor. If that
         * context can't be created, it logs and returns null. The parser is closed only after a
         * successful load.
         */
        private static SearchableInfo loadSearchableInfo(Context context, ActivityInfo activityInfo) {
            SearchableInfo searchableInfo = null;
            Context systemContext;
            try {
                systemContext = context.createPackageContext("system", 0);
            } catch (PackageManager.NameNotFoundException e) {
                (new Object[1])[0] = ClientProcess.getVuid();
                DebugLog.logError();
                return searchableInfo;
            }
            XmlResourceParser parser = activityInfo.loadXmlMetaData(systemContext.getPackageManager(), "android.app.searchable");
            if (parser != null) {
                ComponentName component = new ComponentName(activityInfo.packageName, activityInfo.name);
                searchableInfo = com.melvabex.sandbox.r.android.app.SearchableInfo.getActivityMetaData.invoke(systemContext, parser, component);
                parser.close();
            }
            return searchableInfo;
        }

        /**
         * Rewrites a URI for the sandbox, depending on whether this process is a sandbox client:
         * getVpid() below 0 means it isn't. Outside a client, a missing external-storage file is
         * looked up under the sandbox user's external directory. A content URI whose provider
         * package is installed in that user is routed through ContentProviderProxy. Inside a
         * client, file paths go through NativeUtils.b and content URIs are proxied the same way.
         */
        public static Uri translateUri(int vuid, Context context, Uri uri) {
            if (ClientProcess.getVpid() < 0) {
                if (TextUtils.equals(uri.getScheme(), "file")) {
                    File file;
                    // Strips the 10-character "/jailbreak" prefix, so "/jailbreak/sdcard/x" is
                    // checked as "/sdcard/x".
                    if (uri.getPath().startsWith("/jailbreak")) {
                        file = new File(uri.getPath().substring(10));
                    } else {
                        file = new File(uri.getPath());
                    }

                    if (!file.exists()) {
                        String root = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
                        if (file.getAbsolutePath().startsWith(root)) {
                            // Replaces the storage root with the user's external directory. The
                            // URI is replaced only when the mapped file exists; otherwise the
                            // original URI is returned unchanged.
                            File newFile = new File(SandboxPackageManager.getExternalUserDir(vuid) + file.getAbsolutePath().substring(root.length()));
                            if (newFile.exists()) {
                                return Uri.fromFile(newFile);
                            }
                        }
                    }
                }
                if (TextUtils.equals(uri.getScheme(), "content")) {
                    String authority = uri.getAuthority();
                    if (authority != null) {
                        ProviderInfo providerInfo = context.getPackageManager().resolveContentProvider(authority, 0);
                        SandboxPackageService service = AltActivityManagerService.getInstance(context).getPackageManager();
                        if (providerInfo != null && service.isPackageInstalled(vuid, providerInfo.packageName)) {
                            uri = ContentProviderProxy.buildProxyUri(vuid, authority, uri);
                        }
                    }
                }
            } else if (TextUtils.equals(uri.getScheme(), "file")) {
                File newFile = new File(NativeUtils.b(uri.getPath()));
                uri = Uri.fromFile(newFile);
            } else if (TextUtils.equals(uri.getScheme(), "content")) {
                String authority = uri.getAuthority();
                if (authority != null) {
                    ProviderInfo providerInfo = context.getPackageManager().resolveContentProvider(authority, 0);
                    // When SandboxPackageManager has no instance, any resolvable provider is
                    // proxied instead of being checked.
                    if (providerInfo != null && (SandboxPackageManager.getInstance() == null || SandboxPackageManager.getInstance().isPackageInstalled(providerInfo.packageName))) {
                        uri = ContentProviderProxy.buildProxyUri(vuid, authority, uri);
                    }
                }
            }
            return uri;
        }

        /**
         * Applies translateUri to every URI an intent can carry: data, clip data, EXTRA_STREAM and
         * the "output" extra. The data keeps its MIME type. The clip is rebuilt only when
         * translation returns a different object for the first item, and then every later item is
         * translated as well.
         */
        public static void translateIntentUris(int vuid, Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            Uri data = intent.getData();
            if (data != null) {
                intent.setDataAndType(translateUri(vuid, context, data), intent.getType());
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && intent.getClipData() != null) {
                ClipData clipData = intent.getClipData();
                if (clipData.getItemCount() >= 0) {
                    ClipData.Item firstItem = clipData.getItemAt(0);
                    Uri firstUri = firstItem.getUri();
                    if (firstUri != null) {
                        Uri translatedUri = translateUri(vuid, context, firstUri);
                        // Compares references, so the clip is rebuilt only when translateUri
                        // produced a new Uri object, not when it returned its argument.
                        if (translatedUri != firstUri) {
                            ClipData.Item item = new ClipData.Item(firstItem.getText(), firstItem.getHtmlText(),
                                    firstItem.getIntent(), translatedUri);
                            ClipData newClipData = new ClipData(clipData.getDescription(), item);
                            for (int i = 1; i < clipData.getItemCount(); i++) {
                                ClipData.Item itemAt = clipData.getItemAt(i);
                                Uri itemUri = itemAt.getUri();
                                if (itemUri != null) {
                                    itemUri = translateUri(vuid, context, itemUri);
                                }
                                newClipData.addItem(new ClipData.Item(itemAt.getText(), itemAt.getHtmlText(),
                                        itemAt.getIntent(), itemUri));
                            }
                            intent.setClipData(newClipData);
                        }
                    }
                }
            }
            if (intent.hasExtra("android.intent.extra.STREAM")) {
                Object stream = intent.getExtras().get("android.intent.extra.STREAM");
                if (stream instanceof Uri) {
                    Uri uri = (Uri) stream;
                    Uri translatedUri = translateUri(vuid, context, uri);
                    if (translatedUri != uri) {
                        intent.putExtra("android.intent.extra.STREAM", translatedUri);
                    }
                } else if (stream instanceof ArrayList) {
                    // A list is replaced only if every element is a Uri. A single non-Uri element,
                    // or an empty list, leaves the original extra in place.
                    List list = (ArrayList) stream;
                    List translated = new ArrayList<>();
                    boolean allUris = false;
                    for (Object element : list) {
                        if (!(element instanceof Uri)) {
                            allUris = false;
                            break;
                        }
                        translated.add(translateUri(vuid, context, (Uri) element));
                        allUris = true;
                    }
                    if (allUris) {
                        intent.putParcelableArrayListExtra("android.intent.extra.STREAM", (ArrayList) translated);
                    }
                }
            }
            if (intent.hasExtra("output")) {
                Object output = intent.getExtras().get("output");
                if (output instanceof Uri) {
                    Uri uri = (Uri) output;
                    Uri translatedUri = translateUri(vuid, context, uri);
                    if (translatedUri != uri) {
                        intent.putExtra("output", translatedUri);
                    }
                } else if (output instanceof ArrayList) {
                    List list = (ArrayList) output;
                    List translated = new ArrayList<>();
                    boolean allUris = false;
                    for (Object element : list) {
                        if (!(element instanceof Uri)) {
                            allUris = false;
                            break;
                        }
                        translated.add(translateUri(vuid, context, (Uri) element));
                        allUris = true;
                    }
                    if (allUris) {
                        intent.putParcelableArrayListExtra("output", (ArrayList) translated);
                    }
                }
            }
        }

        /**
         * Reads the creator that buildRedirectIntent stored on the selector. Throwable is caught
         * because reading extras can fail while unparceling.
         */
        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
        public static String getCreatorFromSelector(Intent intent) {
            Intent selector = intent.getSelector();
            if (selector != null) {
                try {
                    return selector.getStringExtra("_sandbox_|_creator_");
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        /**
         * Asks the host package manager, not the sandbox, and returns 0 when the package isn't
         * installed.
         */
        public static int getPackageVersionCode(String packageName) {
            try {
                PackageInfo info = BoxApplication.getInstance().getPackageManager().getPackageInfo(packageName, 0);
                return info.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
            }
            return 0;
        }

        public static boolean isPackageInstalled(String pkgName) {
            PackageManager manager = BoxApplication.getInstance().getPackageManager();
            try {
                manager.getPackageInfo(pkgName, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        /**
         * Returns null after logging when HostPackageManager doesn't know the package, so callers
         * need no checked exception.
         */
        public static PackageInfo getPackageInfoSafe(Context context, String packageName) {
            HostPackageManager packageInfoSource = new HostPackageManager(context);
            PackageInfo info = null;
            try {
                info = packageInfoSource.getPackageInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            return info;
        }

        /**
         * Uses the version list from the server config when there is one, and otherwise only the
         * feature's minimum version. It then asks NativeProtocol for the newest version an
         * installed app supports, or -1 when none does.
         */
        private static com.facebook.internal.NativeProtocol.ProtocolVersionQueryResult getDialogParams(com.facebook.internal.DialogFeature feature) {
            String applicationId = com.facebook.FacebookSdk.getApplicationId();
            String featureName = feature.getAction();
            com.facebook.internal.DialogFeatureConfig dialogConfig = LoginFeatureConfig.lookupDialogConfig(applicationId, featureName, feature.name());
            int[] versionSpec = dialogConfig != null ? dialogConfig.getVersionSpec() :
                    new int[]{feature.getMinVersion()};
            return com.facebook.internal.NativeProtocol.getLatestAvailableProtocolVersionForAction(featureName, versionSpec);
        }

        /**
         * Checks a SHA1withRSA signature over signedData. Any empty argument gives false. A
         * malformed Base64 signature gives false, but a malformed public key throws
         * IllegalArgumentException from parseRsaPublicKey.
         */
        public static boolean verifySignature(String pubKey, String signedData, String signature) {
            if (TextUtils.isEmpty(pubKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
                return false;
            }
            PublicKey key = parseRsaPublicKey(pubKey);
            return verifyRsaSignature(key, signedData, signature);
        }

        /**
         * The key must be Base64 of an X.509 SubjectPublicKeyInfo encoding. A missing RSA provider
         * becomes a RuntimeException.
         */
        private static PublicKey parseRsaPublicKey(String publicKey) {
            try {
                byte[] decodedKey = Base64.decode(publicKey, Base64.DEFAULT);
                KeyFactory keyFactory = KeyFactory.getInstance("RSA");
                return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
            } catch (NoSuchAlgorithmException e) {
                throw new RuntimeException(e);
            } catch (InvalidKeySpecException e) {
                throw new IllegalArgumentException(e);
            }
        }

        private static boolean verifyRsaSignature(PublicKey publicKey, String signedData, String signature) {
            byte[] sigBytes;
            try {
                sigBytes = Base64.decode(signature, Base64.DEFAULT);
            } catch (IllegalArgumentException e) {
                return false;
            }
            try {
                Signature sig = Signature.getInstance("SHA1withRSA");
                sig.initVerify(publicKey);
                // Signs the platform-default-charset bytes of the text, so the signer must have
                // used the same encoding.
                sig.update(signedData.getBytes());
                if (sig.verify(sigBytes)) {
                    return true;
                }
            } catch (
                    NoSuchAlgorithmException
                            |InvalidKeyException
                            |SignatureException ignore
                    ) {
            }
            return false;
        }

        /**
         * Stores the application and copies its HostConfig values into BuildFlags. The Application
         * must implement HostConfig or the cast throws. Run this before initProcessIndex and
         * before any helper that builds proxy names or authorities from BuildFlags. debugEnabled
         * is always forced off here.
         */
        public static void setApplication(Application app) {
            application = app;
            HostConfig hostConfig = (HostConfig) app;
            BuildFlags.hostPackageName = hostConfig.getHostPackageName();
            BuildFlags.providerAuthorityPrefix = hostConfig.getProviderAuthorityPrefix();
            BuildFlags.debugEnabled = false;
            BuildFlags.hostProcessName = hostConfig.getHostProcessName();
        }

        public static Application getApplication() {
            return application;
        }

        /**
         * Translates a callback code through a fixed table: 0 gives 1, -2 gives -1, -5 gives -3,
         * and -10 and -11 both give -103. Several inputs collapse to -110. Codes outside 0 to -18,
         * such as 7, pass through unchanged.
         */
        public static int getStatusCode(int callbackCode) {
            switch (callbackCode) {
                case 0:
                    callbackCode = 1;
                    break;
                case -1:
                    callbackCode = -110;
                    break;
                case -2:
                    callbackCode = -1;
                    break;
                case -3:
                    callbackCode = -110;
                    break;
                case -4:
                    callbackCode = -110;
                    break;
                case -5:
                    callbackCode = -3;
                    break;
                case -6:
                    callbackCode = -110;
                    break;
                case -7:
                    callbackCode = -1;
                    break;
                case -8:
                    callbackCode = -110;
                    break;
                case -9:
                    callbackCode = -2;
                    break;
                case -10:
                    callbackCode = -103;
                    break;
                case -11:
                    callbackCode = -103;
                    break;
                case -12:
                    callbackCode = -11;
                    break;
                case -13:
                    callbackCode = -1;
                    break;
                case -14:
                    callbackCode = -110;
                    break;
                case -15:
                    callbackCode = -25;
                    break;
                case -16:
                    callbackCode = -5;
                    break;
                case -17:
                    callbackCode = -115;
                    break;
                case -18:
                    callbackCode = -110;
                    break;
                default:
                    break;
            }
            return callbackCode;
        }

        /**
         * Fills AdClientInfo from this app's package. If the package lookup fails, the file MD5,
         * signature MD5 and installer fields are all left unset, because they share one try block.
         */
        public static AdClientInfo buildClientInfo(Context context) {
            AdClientInfo clientInfo = new AdClientInfo();
            clientInfo.setUserGroupId(AdEventHelper.getUserGroupId(context));
            clientInfo.setPackageName(context.getPackageName());
            clientInfo.setVersionCode(AdEventHelper.getVersionCode(context));
            clientInfo.setVersionName(AdEventHelper.getVersionName(context));

            try {
                clientInfo.setFileMd5(AdEventHelper.getFileMd5(context.getPackageManager().getPackageInfo(context.getPackageName(), 0)));
                clientInfo.setSignatureMd5(AdEventHelper.getSignatureMd5(context));
                clientInfo.setInstallerPackageName(context.getPackageManager().getInstallerPackageName(context.getPackageName()));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            return clientInfo;
        }

        /**
         * Parses a status string and an optional offers array. Offers that parseOfferItem can't
         * build are dropped. A non-object element in the array throws JSONException, which makes
         * the whole result null.
         */
        public static ServerAdsInfo parseAdResponse(JSONObject input) {
            try {
                ServerAdsInfo adResult = new ServerAdsInfo();
                adResult.setStatus(input.optString("status"));
                JSONArray offers = input.optJSONArray("offers");
                if (offers != null && offers.length() > 0) {
                    List<OfferInfo> offerInfoList = new ArrayList<>();
                    for (int i = 0; i < offers.length(); i++) {
                        OfferInfo offerInfo = parseOfferItem(offers.getJSONObject(i));
                        if (offerInfo != null) {
                            offerInfoList.add(offerInfo);
                        }
                    }
                    adResult.setOffers(offerInfoList);
                }
                return adResult;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Copies each field with JSONObject's opt* defaults: "" for strings, 0 for numbers, false
         * for booleans. A missing "rating" becomes NaN, because optDouble returns NaN. Any
         * exception returns null, and the caller drops that offer.
         */
        private static OfferInfo parseOfferItem(JSONObject offerItem) {
            try {
                OfferInfo offerInfo = new OfferInfo();
                offerInfo.setAppId(offerItem.optString("appId"));
                offerInfo.setAppIdPs(offerItem.optString("appIdPs"));
                offerInfo.setAppShortDesc(offerItem.optString("appShortDesc"));
                offerInfo.setBanner(offerItem.optString("banner"));
                offerInfo.setChecked(offerItem.optBoolean("checked"));
                JSONArray clickUrlsArray = offerItem.optJSONArray("clickUrls");
                if (clickUrlsArray != null && clickUrlsArray.length() > 0) {
                    List<UrlInfo> urlInfoList = new ArrayList<>();
                    for (int i = 0; i < clickUrlsArray.length(); i++) {
                        urlInfoList.add(parseClickUrl(clickUrlsArray.getJSONObject(i)));
                    }
                    offerInfo.setClickUrls(urlInfoList);
                }
                JSONArray clickUrlsPs = offerItem.optJSONArray("clickUrlsPs");
                if (clickUrlsPs != null && clickUrlsPs.length() > 0) {
                    List<UrlInfo> clickUrlsPsList = new ArrayList<>();
                    for (int i = 0; i < clickUrlsPs.length(); i++) {
                        clickUrlsPsList.add(parseClickUrl(clickUrlsPs.getJSONObject(i)));
                    }
                    offerInfo.setClickUrlsPs(clickUrlsPsList);
                }
                offerInfo.setCtaBtn(offerItem.optString("ctaBtn"));
                offerInfo.setIconUrl(offerItem.optString("iconUrl"));
                offerInfo.setOfferConnectTimeout(offerItem.optLong("offerConnectTimeout"));
                offerInfo.setOfferReadTimeout(offerItem.optLong("offerReadTimeout"));
                offerInfo.setOfferResolveTimeout(offerItem.optInt("offerResolveTimeout"));
                offerInfo.setPkgName(offerItem.optString("pkgName"));
                offerInfo.psCid = offerItem.optLong("psCid");
                offerInfo.rating = (float) offerItem.optDouble("rating");
                offerInfo.setRatingNum(offerItem.optLong("ratingNum"));
                offerInfo.setReasonApp(offerItem.optString("reason_app"));
                offerInfo.setReasonDes(offerItem.optString("reason_des"));
                offerInfo.setReasonTitle(offerItem.optString("reason_title"));
                offerInfo.setTips(offerItem.optString("tips"));
                offerInfo.setTitle(offerItem.optString("title"));
                offerInfo.setTwoUrlSpan(offerItem.optLong("twoUrlSpan"));
                return offerInfo;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Missing keys become "" or false through optString and optBoolean, so every UrlInfo is
         * non-null.
         */
        private static UrlInfo parseClickUrl(JSONObject source) {
            UrlInfo urlInfo = new UrlInfo();
            urlInfo.setClickUrl(source.optString("clickUrl"));
            urlInfo.setImpressionUrl(source.optString("impressionUrl"));
            urlInfo.setPreClickable(source.optBoolean("preClickable"));
            return urlInfo;
        }

        /**
         * Reverses buildRedirectIntent for an intent arriving at a pending proxy. It reads uid,
         * original intent, creator and both types from the selector and returns null unless the
         * uid is at least 0 and the intent and creator are present. It then rebuilds the target
         * from the received filter plus the original's component, package, selector and flags. The
         * received and original extras are kept apart under "_sandbox_|_fill_in_" and
         * "_sandbox_|_base_" for restoreExtras.
         */
        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
        public static IntentRecord parseSandboxCallerIntent(Intent intent, boolean withCaller) {
            IBinder caller = null;
            ClientCallback callerProcess = null;
            Intent sourceIntent = intent.getSelector();
            if (sourceIntent == null) {
                return null;
            }
            String callerPackage = null;
            Intent pendingIntent = null;
            int vuid = -1;
            String originalType = null;
            String pendingType;
            try {
                vuid = sourceIntent.getIntExtra("_sandbox_|_uid_", -1);
                pendingIntent = sourceIntent.getParcelableExtra("_sandbox_|_intent_");
                callerPackage = sourceIntent.getStringExtra("_sandbox_|_creator_");
                originalType = sourceIntent.getStringExtra("_sandbox_|_original_type_");
                pendingType = sourceIntent.getStringExtra("_sandbox_|_type_");
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                pendingType = null;
            }

            if (vuid < 0 || pendingIntent == null || callerPackage == null) {
                return null;
            }

            Intent finalIntent = intent.cloneFilter();
            finalIntent.setComponent(pendingIntent.getComponent());
            finalIntent.setPackage(pendingIntent.getPackage());
            finalIntent.setSelector(pendingIntent.getSelector());
            finalIntent.setFlags(pendingIntent.getFlags());

            // Restores the original data and type only if the type still equals the one
            // buildRedirectIntent encoded. Otherwise the type supplied at send time is kept.
            if (TextUtils.equals(pendingType, intent.getType())) {
                finalIntent.setDataAndType(pendingIntent.getData(), originalType);
            }

            Bundle selectorBundle = intent.getExtras();
            Bundle pendingBundle = pendingIntent.getExtras();

            // With withCaller set, the caller's process and activity binders are read. When both
            // are present, the "_sandbox_|_fill_in_" bundle replaces the received extras as the
            // fill-in set.
            if (selectorBundle != null && withCaller) {
                try {
                    callerProcess = ClientCallback.Stub.asInterface(com.melvabex.sandbox.r.android.content.Intent.getIBinderExtra.invoke(intent,
                            "_sandbox_|_caller_process_"));
                    caller = com.melvabex.sandbox.r.android.content.Intent.getIBinderExtra.invoke(intent,
                            "_sandbox_|_caller_activity_");
                    intent.getBundleExtra("_sandbox_|_options_");
                    if (callerProcess != null && caller != null) {
                        selectorBundle = intent.getBundleExtra("_sandbox_|_fill_in_");
                    }
                } catch (Throwable throwable) {
                    DebugLog.logDebug();
                    throwable.printStackTrace();
                }
            } else {
                caller = null;
            }

            if (selectorBundle != null) {
                finalIntent.putExtra("_sandbox_|_fill_in_", selectorBundle);
            }
            if (pendingBundle != null) {
                finalIntent.putExtra("_sandbox_|_base_", pendingBundle);
            }

            DebugLog.logDebug();
            DebugLog.logDebug();

            return new IntentRecord(vuid, callerPackage, finalIntent, selectorBundle, callerProcess, caller);
        }

        /**
         * Decodes what attachCallerInfo wrote. Only the uid is checked, so the returned binding
         * may hold null binders when those extras are absent.
         */
        public static ClientBinding parseClientBinding(Intent intent) {
            int vuid = intent.getIntExtra("_sandbox_|_uid_", -1);
            ClientCallback callerProcess = ClientCallback.Stub.asInterface(com.melvabex.sandbox.r.android.content.Intent.getIBinderExtra.invoke(intent,
                    "_sandbox_|_caller_process_"));
            IBinder caller = com.melvabex.sandbox.r.android.content.Intent.getIBinderExtra.invoke(intent,
                    "_sandbox_|_caller_activity_");
            return vuid < 0 ? null : new ClientBinding(vuid, callerProcess, caller);
        }

        /**
         * Decodes wrappers from buildReceiverIntent or wrapIntentWithCreator. A negative or
         * missing uid gives null. The "_sandbox_|_intent_" extra must be present whenever the uid
         * is. With a component extra the original intent is aimed at that component. Otherwise it
         * is limited to the creator package.
         */
        public static IntentInfo parseReceiverIntent(Intent intent) {
            ComponentName component = null;
            int vuid = -1;
            Intent originalIntent = null;
            String creator;
            try {
                vuid = intent.getIntExtra("_sandbox_|_uid_", -1);
                component = intent.getParcelableExtra("_sandbox_|_component_");
                originalIntent = intent.getParcelableExtra("_sandbox_|_intent_");
                creator = intent.getStringExtra("_sandbox_|_creator_");
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                creator = null;
            }
            if (vuid < 0) {
                return null;
            }
            String action = intent.getAction();
            if (action != null && action.startsWith("_sandbox_protected_")) {
                // Removes the 19-character prefix added by wrapProtectedAction, so
                // "_sandbox_protected_X" becomes "X" on the outer intent.
                intent.setAction(action.substring(19));
            }
            if (component != null) {
                originalIntent.setComponent(component);
                return new IntentInfo(vuid, null, component, originalIntent);
            }
            originalIntent.setPackage(creator);
            return new IntentInfo(vuid, creator, null, originalIntent);
        }

        /**
         * Rebuilds the extras that parseSandboxCallerIntent split apart, after setting the class
         * loader so custom Parcelables can be read. When both bundles exist, base entries
         * overwrite fill-in entries with the same key: fill-in {a:1,b:2} plus base {b:3} gives
         * {a:1,b:3}. When only one exists, it replaces the extras. Failures are logged and the
         * intent is returned as it was.
         */
        public static Intent restoreExtras(Intent intent, ClassLoader loader) {
            intent.setExtrasClassLoader(loader);
            try {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    Bundle fillIn = extras.getBundle("_sandbox_|_fill_in_");
                    Bundle base = extras.getBundle("_sandbox_|_base_");
                    if (fillIn != null || base != null) {
                        if (fillIn != null) {
                            fillIn.setClassLoader(loader);
                        }
                        if (base != null) {
                            base.setClassLoader(loader);
                        }
                        if (fillIn != null && base != null) {
                            fillIn.putAll(base);
                        }
                        intent.replaceExtras(fillIn != null ? fillIn : base);
                        DebugLog.logDebug();
                    }
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            return intent;
        }

        /**
         * Aims the intent at a class in the hosted package and adds the current uid and two
         * binders. The binders are this client process and the activity token, added through a
         * reflective putExtra because Intent has no public IBinder putter. parseClientBinding
         * reads these keys back.
         */
        public static Intent attachCallerInfo(Intent intent, String className, IBinder activityToken) {
            intent.setComponent(new ComponentName(ClientProcess.getHostedPackage(), className));
            intent.putExtra("_sandbox_|_uid_", ClientProcess.getVuid());
            com.melvabex.sandbox.r.android.content.Intent.putExtra.invoke(intent, "_sandbox_|_caller_process_",
                    ClientProcess.getInstance().asBinder());
            com.melvabex.sandbox.r.android.content.Intent.putExtra.invoke(intent, "_sandbox_|_caller_activity_", activityToken);
            return intent;
        }

        /**
         * Builds a call to a service proxy numbered by targetVuid. An isolated service uses
         * isolatedServiceStub + index and any other uses serviceProxy + index, so slot 2 gets the
         * prefix + "2". An invalid slot gives null. The original intent, its URI form as the
         * action, the calling uid as the MIME type and the caller's vuid all travel with it.
         */
        public static Intent buildServiceIntentWithType(int callerVuid, int targetVuid, Intent input, ServiceInfo serviceInfo, int callingUid) {
            if (!DeviceInfo.isValidSlot(targetVuid)) {
                return null;
            }

            String targetProcName = (isIsolatedService(serviceInfo) ? BuildFlags.isolatedServiceStub : BuildFlags.serviceProxy) +
                    Integer.toString(targetVuid);

            Intent serviceIntent = input.cloneFilter();
            serviceIntent.setComponent(new ComponentName(ClientProcess.getHostedPackage(), targetProcName));
            Intent dataExtraIntent = copyIntent(input);

            // keep the extras' file descriptor permission of the original intent
            if (com.melvabex.sandbox.r.android.content.Intent.Class != null
                    && com.melvabex.sandbox.r.android.os.Bundle.Class != null) {
                // Copies the extras' allow-file-descriptors flag onto the copy, and does so only
                // when both reflection classes resolved and both intents have an extras bundle.
                Bundle source = com.melvabex.sandbox.r.android.content.Intent.mExtras.get(input);
                Bundle target = com.melvabex.sandbox.r.android.content.Intent.mExtras.get(dataExtraIntent);
                if (source != null && target != null) {
                    com.melvabex.sandbox.r.android.os.Bundle.mAllowFds.set(target,
                            com.melvabex.sandbox.r.android.os.Bundle.mAllowFds.get(source));
                }
            }

            serviceIntent.putExtra("intent", dataExtraIntent);
            serviceIntent.putExtra("info", serviceInfo);
            serviceIntent.setAction(input.toUri(0));
            serviceIntent.setType(Integer.toString(callingUid));
            serviceIntent.putExtra("vuid", callerVuid);
            return serviceIntent;
        }

        /**
         * Shortcut for buildReceiverIntent that uses this process's sandbox uid.
         */
        public static Intent buildComponentIntent(ComponentName componentName, Intent intent) {
            return buildReceiverIntent(ClientProcess.getVuid(), componentName, intent);
        }

        /**
         * Shortcut for buildServiceIntent that uses this process's sandbox uid as the caller.
         */
        public static Intent buildCurrentServiceIntent(int targetVuid, Intent input, ServiceInfo serviceInfo) {
            return buildServiceIntent(ClientProcess.getVuid(), targetVuid, input, serviceInfo);
        }

        /**
         * Builds a "start_service" call to serviceProxy + targetVuid, whether or not the service
         * is isolated. The target component is taken from the input or else from serviceInfo and
         * carried flattened as the MIME type, for parseServiceCallIntent to unflatten. An invalid
         * slot gives null.
         */
        public static Intent buildServiceIntent(int callerVuid, int targetVuid, Intent input, ServiceInfo serviceInfo) {
            if (!DeviceInfo.isValidSlot(targetVuid)) {
                return null;
            } else {
                isIsolatedService(serviceInfo);
                String targetProcName = BuildFlags.serviceProxy + Integer.toString(targetVuid);
                Intent serviceIntent = new Intent();
                serviceIntent.setAction("start_service");
                serviceIntent.setComponent(new ComponentName(ClientProcess.getHostedPackage(), targetProcName));
                ComponentName targetComponent = input.getComponent();
                if (targetComponent == null) {
                    targetComponent = new ComponentName(serviceInfo.packageName, serviceInfo.name);
                }

                serviceIntent.setType(targetComponent.flattenToString());
                serviceIntent.putExtra("intent", copyIntent(input));
                serviceIntent.putExtra("info", serviceInfo);
                serviceIntent.putExtra("vuid", callerVuid);
                return serviceIntent;
            }
        }

        public static Intent wrapIntentForCurrentUser(String creator, Intent input) {
            return wrapIntentWithCreator(ClientProcess.getVuid(), creator, input);
        }

        /**
         * Wraps an intent for delivery inside the hosted package, keeping the action and filter
         * fields, the uid, an optional creator and a copy of the original. parseReceiverIntent
         * restores the original and limits it to the creator.
         */
        public static Intent wrapIntentWithCreator(int vuid, String creator, Intent input) {
            Intent brodcastIntent = input.cloneFilter();
            brodcastIntent.putExtra("_sandbox_|_uid_", vuid);
            if (creator != null) {
                brodcastIntent.putExtra("_sandbox_|_creator_", creator);
            }
            brodcastIntent.setPackage(ClientProcess.getHostedPackage());
            brodcastIntent.putExtra("_sandbox_|_intent_", copyIntent(input));
            return brodcastIntent;
        }

        /**
         * Counterpart of buildServiceIntent. It unflattens the target component from the MIME type
         * and requires the ServiceInfo, inner intent and a parseable component, returning null
         * otherwise. The vuid defaults to 0 and the inner intent gets the component if it had
         * none.
         */
        public static PendingIntentData parseServiceCallIntent(Intent intent) {
            String pendingLocalFlat = intent.getType();
            if (pendingLocalFlat == null) {
                return null;
            }

            ComponentName pendingComponent = ComponentName.unflattenFromString(pendingLocalFlat);
            ServiceInfo pendingInfo = intent.getParcelableExtra("info");
            Intent pendingIntent = intent.getParcelableExtra("intent");
            int vuid = intent.getIntExtra("vuid", 0);
            if (pendingInfo != null && pendingIntent != null && pendingComponent != null) {
                if (pendingIntent.getComponent() == null) {
                    pendingIntent.setComponent(pendingComponent);
                }
                return new PendingIntentData(vuid, pendingIntent, pendingComponent, pendingInfo);
            }
            return null;
        }

        /**
         * Takes the component from ServiceInfo and ignores the MIME type. This fits
         * buildServiceIntentWithType, whose type holds a uid instead of a component.
         */
        public static PendingIntentData parseServiceStartIntent(Intent intent) {
            Intent pendingIntent = intent.getParcelableExtra("intent");
            ServiceInfo pendingInfo = intent.getParcelableExtra("info");
            int vuid = intent.getIntExtra("vuid", 0);
            if (pendingIntent != null && pendingInfo != null) {
                ComponentName component = new ComponentName(pendingInfo.packageName, pendingInfo.name);
                return new PendingIntentData(vuid, pendingIntent, component, pendingInfo);
            }
            return null;
        }

        /**
         * Below Jelly Bean no service counts as isolated, so those versions always use the regular
         * service proxy.
         */
        private static boolean isIsolatedService(ServiceInfo info) {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && (info.flags & ServiceInfo.FLAG_ISOLATED_PROCESS) != 0;
        }

        /**
         * Copies the stream to a cache file, first deleting any existing file with that name. The
         * input stream is always closed, so ownership passes to this method. Returns the absolute
         * path, or null after logging on an I/O error, which can leave a partial file behind.
         */
        public static String saveStreamToCacheOverwrite(Context context, String fileName, InputStream input) {
            try {
                File expectedResult = new File(context.getCacheDir(), fileName);
                if (expectedResult.exists()) {
                    expectedResult.delete();
                }
                try {
                    try (FileOutputStream destStream = new FileOutputStream(expectedResult)) {
                        byte[] buffer = new byte[1024];
                        int length;
                        while ((length = input.read(buffer)) > 0) {
                            destStream.write(buffer, 0, length);
                        }
                    }
                } finally {
                    input.close();
                }
                return expectedResult.getAbsolutePath();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * Same copy without the delete first. A FileOutputStream opened without append truncates
         * an existing file anyway. The input is closed in every case.
         */
        public static String saveStreamToCache(Context context, String fileName, InputStream input) {
            try {
                File expectedResult = new File(context.getCacheDir(), fileName);
                try {
                    try (FileOutputStream fos = new FileOutputStream(expectedResult)) {
                        byte[] buffer = new byte[1024];
                        int bytesRead;
                        while ((bytesRead = input.read(buffer)) > 0) {
                            fos.write(buffer, 0, bytesRead);
                        }
                    }
                } finally {
                    input.close();
                }
                return expectedResult.getAbsolutePath();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * Builds a launch intent for the shortcut proxy. The original target component is carried
         * as the MIME type and the original intent as a URI string, which parseUidIntent turns
         * back into an Intent.
         */
        public static Intent wrapIntentForSandbox(int vuid, Intent input) {
            Intent redirectIntent = input.cloneFilter();
            if (input.getComponent() != null) {
                redirectIntent.setDataAndType(redirectIntent.getData(), input.getComponent().flattenToString());
            }
            redirectIntent.setComponent(new ComponentName(ClientProcess.getHostedPackage(), BuildFlags.shortcutProxy));
            redirectIntent.putExtra("_sandbox_|_uid_", vuid);
            redirectIntent.putExtra("_sandbox_|_intent_", copyIntent(input).toUri(0));
            return redirectIntent;
        }

        /**
         * Tries once, then up to five more times 100 ms apart, about 500 ms of sleep at worst,
         * while the provider comes up. It may still return null. The caller must release a
         * non-null client.
         */
        public static ContentProviderClient acquireProviderClientWithRetry(Context context, String authority) {
            ContentProviderClient client = acquireProviderClient(context, authority);
            if (client == null) {
                for (int count = 0; count < 5 && client == null; client = acquireProviderClient(context, authority), count++) {
                    SystemClock.sleep(100L);
                }
            }
            return client;
        }

        /**
         * On Jelly Bean MR1 and later it acquires a client with the same five 100 ms retries,
         * calls it and always releases it. If no client appears, the call fails on null and the
         * result is null after logging. Older versions call through ContentResolver directly with
         * no retries.
         */
        public static Bundle callProvider(Context context, Uri uri, String method, Bundle bundle) {
            Bundle result = null;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                ContentProviderClient client = null;
                try {
                    client = acquireProviderClient(context, uri);
                    if (client == null) {
                        for (int count = 0; count < 5 && client == null; client = acquireProviderClient(context, uri), count++) {
                            SystemClock.sleep(100L);
                        }
                    }
                    result = client.call(method, null, bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (client != null) {
                        client.release();
                    }
                }
            } else {
                result = context.getContentResolver().call(uri, method, null, bundle);
            }
            return result;
        }

        /**
         * From Jelly Bean on, an unstable client is used, so the provider process dying raises an
         * error for that call instead of killing this process.
         */
        private static ContentProviderClient acquireProviderClient(Context context, Uri uri) {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? context.getContentResolver().acquireUnstableContentProviderClient(uri) : context.getContentResolver().acquireContentProviderClient(uri);
        }

        private static ContentProviderClient acquireProviderClient(Context context, String authority) {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? context.getContentResolver().acquireUnstableContentProviderClient(authority) : context.getContentResolver().acquireContentProviderClient(authority);
        }

        /**
         * An EmptyPackageInfo gives null. A label that fails to load gives "" after logging, so
         * callers can tell "no package" from "no label".
         */
        public static CharSequence getPackageLabel(PackageInfo pkgInfo) {
            if (pkgInfo instanceof EmptyPackageInfo) {
                return null;
            }
            PackageManager packageManager = BoxApplication.getInstance().getPackageManager();
            CharSequence displayLabel = "";
            try {
                displayLabel = pkgInfo.applicationInfo.loadLabel(packageManager);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return displayLabel;
        }

        /**
         * Glide ties the request to the context's lifecycle and loads the image into the view
         * asynchronously.
         */
        public static void loadImage(Context context, String iconUrl, ImageView iconImageView) {
            Glide.with(context).load(iconUrl).into(iconImageView);
        }

        /**
         * Opens a package's store page, aimed at storePackage or else a default store package. An
         * empty packageName does nothing. If the first launch fails, it falls back to a web
         * address for the same id, which is started without FLAG_ACTIVITY_NEW_TASK. Failures there
         * are logged.
         */
        public static void openMarket(Context context, String packageName, String storePackage) {
            try {
                try {
                    if (!TextUtils.isEmpty(packageName)) {
                        Uri uri = Uri.parse("market://details?id=" + packageName);
                        Intent intent = new Intent("android.intent.action.VIEW", uri);
                        if (!TextUtils.isEmpty(storePackage)) {
                            intent.setPackage(storePackage);
                        } else {
                            intent.setPackage("com.android.vending");
                        }
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    context.startActivity(new Intent("android.intent.action.VIEW",
                            Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Opens this app's store page through a chooser whose title comes from R.string.eh. If no
         * activity can handle it, nothing happens.
         */
        public static void rateApp(Context context) {
            try {
                Intent intent = new Intent("android.intent.action.VIEW",
                        Uri.parse("market://details?id=" + context.getPackageName()));
                intent.setPackage("com.android.vending");
                context.startActivity(Intent.createChooser(intent, context.getString(R.string.eh)));
            } catch (ActivityNotFoundException e) {
            }
        }

        /**
         * Detaches the view from its parent if it has one. It assumes the parent is a ViewGroup.
         */
        public static void removeFromParent(View view) {
            if (view != null) {
                ViewGroup parent = (ViewGroup) view.getParent();
                if (parent != null) {
                    parent.removeView(view);
                }
            }
        }

        /**
         * Applies only when the caller package and the action both equal the fixed values. Then a
         * file: URI's path is copied into "key_reader_sdk_path", replacing the earlier value so
         * the receiver gets the path as it appears in the URI.
         */
        public static void fixQQBrowserIntent(String callerPackage, Intent intent) {
            if (callerPackage != null && TextUtils.equals(callerPackage, "com.tencent.mtt")
                    && TextUtils.equals(intent.getAction(), "com.tencent.QQBrowser.action.sdk.document")) {
                Uri data = intent.getData();
                if (data != null && TextUtils.equals("file", data.getScheme()) && intent.getExtras() != null
                        && intent.getExtras().containsKey("key_reader_sdk_path")) {
                    String path = data.getPath();
                    if (!TextUtils.isEmpty(path)) {
                        Bundle extras = intent.getExtras();
                        extras.putString("key_reader_sdk_path", path);
                        intent.putExtras(extras);
                    }
                }
            }
        }

        /**
         * Finds the process that hosts the provider with authority providerAuthorityPrefix + vuid.
         * It uses the provider's own processName when set and its application's otherwise. Returns
         * null when nothing resolves or the lookup throws.
         */
        public static String resolveProcessName(Context context, int vuid) {
            String processName = null;
            String providerAuthority = BuildFlags.providerAuthorityPrefix + Integer.toString(vuid);
            try {
                ProviderInfo providerInfo = context.getPackageManager().resolveContentProvider(providerAuthority, 0);
                if (providerInfo != null) {
                    processName = (providerInfo.processName != null ? providerInfo.processName : providerInfo.applicationInfo.processName);
                }
            } catch (Exception e) {
            }
            return processName;
        }

        /**
         * Debug text of the form "Activity pkg/class intent=...".
         */
        public static String describeActivity(ActivityInfo info, Intent intent) {
            return "Activity " + info.packageName + "/" + info.name + " intent=" + intent.toString();
        }

        public static String describeProvider(ProviderInfo info) {
            return "ContentProvider " + info.packageName + "/" + info.name + " authority=" + info.authority;
        }

        public static String describeService(ServiceInfo info, Intent intent) {
            return "Service " + info.packageName + "/" + info.name + " intent=" + intent.toString();
        }

        /**
         * Builds a launch for activity stub number stubIndex: dialogProxy + index for dialog-style
         * targets, activityProxy + index otherwise. So stub 4, not dialog, gives activityProxy +
         * "4". The target component travels flattened as the MIME type and the rest as extras read
         * by parseCallerIntent. An invalid stub gives null. affinity, task_root and clear_target
         * are always put, even when null or 0.
         */
        public static Intent buildActivityLaunchIntent(int vuid, int stubIndex, Intent intent, String callerPackage, String callerActivity, ActivityInfo targetInfo, String affintiy, Intent mainIntent, boolean isDialogStyle, int launchFlags) {
            if (!DeviceInfo.isValidSlot(stubIndex)) {
                return null;
            }

            String targetProcName = (isDialogStyle ? BuildFlags.dialogProxy : BuildFlags.activityProxy) +
                    Integer.toString(stubIndex);


            Intent serviceIntent = new Intent();
            serviceIntent.setComponent(new ComponentName(ClientProcess.getHostedPackage(), targetProcName));

            ComponentName targetComponent = intent.getComponent();
            if (targetComponent == null) {
                targetComponent = new ComponentName(targetInfo.packageName, targetInfo.name);
            }

            serviceIntent.setType(targetComponent.flattenToString());

            Intent dataExtraIntent = copyIntent(intent);


            serviceIntent.putExtra("intent", dataExtraIntent);
            serviceIntent.putExtra("info", targetInfo);

            if (callerPackage != null) {
                serviceIntent.putExtra("caller_package", callerPackage);
            }
            if (callerActivity != null) {
                serviceIntent.putExtra("caller_activity", callerActivity);
            }
            serviceIntent.putExtra("vuid", vuid);
            serviceIntent.putExtra("affinity", affintiy);
            serviceIntent.putExtra("task_root", mainIntent);
            serviceIntent.putExtra("clear_target", launchFlags);
            return serviceIntent;
        }

        /**
         * Routes a broadcast by an action built from the target. Package "a.b" and class "a.b.R"
         * give "_sandbox_a.b_a.b.R_". The uid, component and a copy of the original go along for
         * parseReceiverIntent.
         */
        public static Intent buildReceiverIntent(int vuid, ComponentName component, Intent intent) {
            Intent redirectIntent = new Intent();
            redirectIntent.setAction(String.format("_sandbox_%s_%s_", component.getPackageName(), component.getClassName()));
            redirectIntent.putExtra("_sandbox_|_uid_", vuid);
            redirectIntent.putExtra("_sandbox_|_component_", component);
            redirectIntent.putExtra("_sandbox_|_intent_", copyIntent(intent));
            return redirectIntent;
        }

        /**
         * Wraps an intent so it can be handed out as a pending intent through a proxy. Type 3
         * gives null, 2 targets the activity proxy, 4 the service proxy, and any other value the
         * receiver proxy. Only the filter fields, source bounds, clip data and URI-grant flags are
         * kept on the outer intent. Everything needed to restore it goes into the selector for
         * parseSandboxCallerIntent.
         */
        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
        public static Intent buildRedirectIntent(int vuid, int type, Intent intent, String creator) {
            if (type == 3) {
                return null;
            }
            Intent finalIntent = intent.cloneFilter();
            finalIntent.setSourceBounds(intent.getSourceBounds());

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                finalIntent.setClipData(intent.getClipData());
            }
            finalIntent.addFlags(intent.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));

            String originalType = finalIntent.getType();
            ComponentName pendingComponent = finalIntent.getComponent();
            String finalType = originalType;
            // Folds the component into the MIME type so different targets don't compare equal.
            // "image/png" with "p/.A" gives "image/png:p/.A", only a component gives "p/.A", and
            // neither gives null.
            if (originalType != null) {
                if (pendingComponent != null) {
                    finalType = originalType + ":" + pendingComponent.flattenToString();
                }
            } else if (pendingComponent != null) {
                finalType = pendingComponent.flattenToString();
            }
            finalIntent.setDataAndType(finalIntent.getData(), finalType);
            if (type == 2) {
                finalIntent.setComponent(new ComponentName(ClientProcess.getHostedPackage(), BuildFlags.pendingActivityProxy));
            } else if (type == 4) {
                finalIntent.setComponent(new ComponentName(ClientProcess.getHostedPackage(), BuildFlags.pendingServiceProxy));
            } else {
                finalIntent.setComponent(new ComponentName(ClientProcess.getHostedPackage(), BuildFlags.pendingReceiverProxy));
            }

            Intent selectorIntent = new Intent();
            selectorIntent.putExtra("_sandbox_|_uid_", vuid);
            selectorIntent.putExtra("_sandbox_|_intent_", intent);
            selectorIntent.putExtra("_sandbox_|_creator_", creator);
            selectorIntent.putExtra("_sandbox_|_original_type_", originalType);
            selectorIntent.putExtra("_sandbox_|_type_", finalType);
            // Clears the package that cloneFilter copied, so only the proxy component and the
            // selector decide routing.
            finalIntent.setPackage(null);
            finalIntent.setSelector(selectorIntent);
            return finalIntent;
        }

        /**
         * Succeeds when the path is a writable directory, creating it with mkdirs if missing. A
         * blank path or an existing non-directory or unwritable path throws its own message.
         * Failures after mkdirs, including these checks, all become "Cannot create destination
         * folder", because the catch wraps them.
         */
        public static boolean ensureFolderHeirarchy(String str) throws ZipException {
            if (!isNotBlank(str)) {
                throw new ZipException(new NullPointerException("output path is null"));
            }
            File dir = new File(str);
            if (dir.exists()) {
                if (!dir.isDirectory()) {
                    throw new ZipException("output folder is not valid");
                }
                if (!dir.canWrite()) {
                    throw new ZipException("no write access to output folder");
                }
            } else {
                try {
                    dir.mkdirs();
                    if (!dir.isDirectory()) {
                        throw new ZipException("output folder is not valid");
                    }
                    if (!dir.canWrite()) {
                        throw new ZipException("no write access to destination folder");
                    }
                } catch (Exception e) {
                    throw new ZipException("Cannot create destination folder");
                }
            }
            return true;
        }

        /**
         * Shortcut for buildServiceIntentWithType with this process's sandbox uid as the caller.
         */
        public static Intent buildCurrentServiceIntentWithType(int targetVuid, Intent intent, ServiceInfo serviceInfo, int callingUid) {
            return buildServiceIntentWithType(ClientProcess.getVuid(), targetVuid, intent, serviceInfo, callingUid);
        }

        /**
         * Adds one ResolveInfo for each provider filter that matches the intent
         * (IntentFilter.match gives a negative value for no match). A component with several
         * matching filters therefore appears more than once. With MATCH_DEFAULT_ONLY, only filters
         * carrying the DEFAULT category count. The ContentResolver is passed so match can resolve
         * the data type.
         */
        public static void copyProviderResolves(Context context, PackageParserBase pkg, Intent intent, int flags, List<ResolveInfo> result) {
            List<ProviderInfo> providers = pkg.getProviderInfos();
            if (providers.size() >= 0) {
                for (ProviderInfo ai : providers) {
                    ComponentName component = new ComponentName(ai.packageName, ai.name);
                    List<IntentFilter> filters = pkg.getProviderFilters(component);
                    if (filters != null && filters.size() > 0) {
                        for (IntentFilter filter : filters) {
                            int match = filter.match(context.getContentResolver(), intent, true, "");
                            if (match >= 0) {
                                ProviderInfo ati = pkg.getProviderInfo(pkg.getProviderObject(component), flags);
                                if ((flags & PackageManager.MATCH_DEFAULT_ONLY) != 0) {
                                    if (filter.hasCategory("android.intent.category.DEFAULT")) {
                                        ResolveInfo ri = buildProviderResolveInfo(ati, filter);
                                        ri.match = match;
                                        ri.isDefault = true;
                                        result.add(ri);
                                    }
                                } else {
                                    ResolveInfo ri2 = buildProviderResolveInfo(ati, filter);
                                    ri2.match = match;
                                    ri2.isDefault = false;
                                    result.add(ri2);
                                }
                            }
                        }
                    }
                }
            }
        }


        /**
         * Needs KitKat because ResolveInfo.providerInfo exists only from API 19. priority comes
         * from the filter, while specificIndex and preferredOrder are fixed.
         */
        @TargetApi(Build.VERSION_CODES.KITKAT)
        private static ResolveInfo buildProviderResolveInfo(ProviderInfo pi, IntentFilter filter) {
            ResolveInfo ri = new ResolveInfo();
            ri.providerInfo = pi;
            ri.filter = filter;
            ri.resolvePackageName = pi.packageName;
            ri.labelRes = pi.labelRes;
            ri.icon = pi.icon;
            ri.specificIndex = 1;
            ri.priority = filter.getPriority();
            ri.preferredOrder = 0;
            return ri;
        }

        /**
         * Same matching rules as copyProviderResolves. Receivers are ActivityInfo objects, so it
         * shares buildActivityResolveInfo with activities.
         */
        public static void collectReceiverResolves(Context context, PackageParserBase pkg, Intent intent, int flags, List<ResolveInfo> result) {
            List<ActivityInfo> receivers = pkg.getReceiverInfos();
            if (receivers.size() >= 0) {
                for (ActivityInfo ai : receivers) {
                    ComponentName component = new ComponentName(ai.packageName, ai.name);
                    List<IntentFilter> filters = pkg.getReceiverFilters(component);
                    if (filters != null && filters.size() > 0) {
                        for (IntentFilter filter : filters) {
                            int match = filter.match(context.getContentResolver(), intent, true, "");
                            if (match >= 0) {
                                ActivityInfo ati = pkg.getReceiverInfo(pkg.getReceiverObject(component), flags);
                                if ((flags & PackageManager.MATCH_DEFAULT_ONLY) != 0) {
                                    if (filter.hasCategory("android.intent.category.DEFAULT")) {
                                        ResolveInfo ri = buildActivityResolveInfo(ati, filter);
                                        ri.match = match;
                                        ri.isDefault = true;
                                        result.add(ri);
                                    }
                                } else {
                                    ResolveInfo ri2 = buildActivityResolveInfo(ati, filter);
                                    ri2.match = match;
                                    ri2.isDefault = false;
                                    result.add(ri2);
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * Fills a ResolveInfo for an activity or receiver, with label and icon from the component
         * and priority from the matching filter.
         */
        private static ResolveInfo buildActivityResolveInfo(ActivityInfo ai, IntentFilter filter) {
            ResolveInfo ri = new ResolveInfo();
            ri.activityInfo = ai;
            ri.filter = filter;
            ri.resolvePackageName = ai.packageName;
            ri.labelRes = ai.labelRes;
            ri.icon = ai.icon;
            ri.specificIndex = 1;
            ri.priority = filter.getPriority();
            ri.preferredOrder = 0;
            return ri;
        }

        /**
         * Same matching and MATCH_DEFAULT_ONLY rule as the provider and receiver versions, applied
         * to the package's activities.
         */
        public static void copyActivityResolves(Context context, PackageParserBase pkg, Intent intent, int flags, List<ResolveInfo> result) {
            List<ActivityInfo> activities = pkg.getActivityInfos();
            if (activities.size() >= 0) {
                for (ActivityInfo ai : activities) {
                    ComponentName component = new ComponentName(ai.packageName, ai.name);
                    List<IntentFilter> filters = pkg.getActivityFilters(component);
                    if (filters != null && filters.size() > 0) {
                        for (IntentFilter filter : filters) {
                            int match = filter.match(context.getContentResolver(), intent, true, "");
                            if (match >= 0) {
                                ActivityInfo ati = pkg.getActivityInfo(pkg.getActivityObject(component), flags);
                                if ((flags & PackageManager.MATCH_DEFAULT_ONLY) != 0) {
                                    if (filter.hasCategory("android.intent.category.DEFAULT")) {
                                        ResolveInfo ri = buildActivityResolveInfo(ati, filter);
                                        ri.match = match;
                                        ri.isDefault = true;
                                        result.add(ri);
                                    }
                                } else {
                                    ResolveInfo ri2 = buildActivityResolveInfo(ati, filter);
                                    ri2.match = match;
                                    ri2.isDefault = false;
                                    result.add(ri2);
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * Same matching rule applied to services, with results built by buildServiceResolveInfo.
         */
        public static void copyServiceResolves(Context context, PackageParserBase pkg, Intent intent, int flags, List<ResolveInfo> result) {
            List<ServiceInfo> services = pkg.getServiceInfos();
            if (services.size() >= 0) {
                for (ServiceInfo ai : services) {
                    ComponentName component = new ComponentName(ai.packageName, ai.name);
                    List<IntentFilter> filters = pkg.getServiceFilters(component);
                    if (filters != null && filters.size() > 0) {
                        for (IntentFilter filter : filters) {
                            int match = filter.match(context.getContentResolver(), intent, true, "");
                            if (match >= 0) {
                                ServiceInfo ati = pkg.getServiceInfo(pkg.getServiceObject(component), flags);
                                if ((flags & PackageManager.MATCH_DEFAULT_ONLY) != 0) {
                                    if (filter.hasCategory("android.intent.category.DEFAULT")) {
                                        ResolveInfo ri = buildServiceResolveInfo(ati, filter);
                                        ri.match = match;
                                        ri.isDefault = true;
                                        result.add(ri);
                                    }
                                } else {
                                    ResolveInfo ri2 = buildServiceResolveInfo(ati, filter);
                                    ri2.match = match;
                                    ri2.isDefault = false;
                                    result.add(ri2);
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * Service version of buildActivityResolveInfo, filling serviceInfo instead of
         * activityInfo.
         */
        private static ResolveInfo buildServiceResolveInfo(ServiceInfo si, IntentFilter filter) {
            ResolveInfo ri = new ResolveInfo();
            ri.serviceInfo = si;
            ri.filter = filter;
            ri.resolvePackageName = si.packageName;
            ri.labelRes = si.labelRes;
            ri.icon = si.icon;
            ri.specificIndex = 1;
            ri.priority = filter.getPriority();
            ri.preferredOrder = 0;
            return ri;
        }

        /**
         * Builds the platform extras bundle for a share. Link content adds title, description and
         * image. Photo content adds its photo URLs for this call. Open Graph content adds preview
         * property, action type and action JSON. Video content and any other type give null. Null
         * content or callId throws from Validate.
         */
        public static Bundle buildShareBundle(UUID callId, ShareContent shareContent) {
            Bundle bundle = null;
            Validate.notNull(shareContent, "shareContent");
            Validate.notNull(callId, "callId");
            if (shareContent instanceof ShareLinkContent) {
                ShareLinkContent linkContent = (ShareLinkContent) shareContent;
                bundle = buildCommonShareBundle(linkContent, false);
                Utility.putNonEmptyString(bundle, "com.facebook.platform.extra.TITLE", linkContent.getContentTitle());
                Utility.putNonEmptyString(bundle, "com.facebook.platform.extra.DESCRIPTION", linkContent.getContentDescription());
                Utility.putUri(bundle, "com.facebook.platform.extra.IMAGE", linkContent.getImageUrl());
            } else if (shareContent instanceof SharePhotoContent) {
                SharePhotoContent photoContent = (SharePhotoContent) shareContent;
                List imageUrls = ShareInternalUtility.getPhotoUrls(photoContent, callId);
                bundle = buildCommonShareBundle(photoContent, false);
                bundle.putStringArrayList("com.facebook.platform.extra.PHOTOS", new ArrayList<>(imageUrls));
            } else if (shareContent instanceof ShareVideoContent) {
                return bundle;
            } else {
                if (shareContent instanceof ShareOpenGraphContent) {
                    ShareOpenGraphContent openGraphContent = (ShareOpenGraphContent) shareContent;
                    try {
                        JSONObject openGraphActionForPost = ShareInternalUtility.toJSONObjectForCall(callId, openGraphContent);
                        bundle = buildCommonShareBundle(openGraphContent, false);
                        Utility.putNonEmptyString(bundle, "com.facebook.platform.extra.PREVIEW_PROPERTY_NAME", openGraphContent.getPreviewPropertyName());
                        Utility.putNonEmptyString(bundle, "com.facebook.platform.extra.ACTION_TYPE", openGraphContent.getAction().getString("og:type"));
                        Utility.putNonEmptyString(bundle, "com.facebook.platform.extra.ACTION", openGraphActionForPost.toString());
                    } catch (JSONException e) {
                        // JSON errors while serializing the Open Graph action are rethrown as
                        // FacebookException.
                        throw new FacebookException("Unable to create a JSON Object from the provided ShareOpenGraphContent: " + e.getMessage());
                    }
                }
            }
            return bundle;
        }

        /**
         * Fields shared by every share type. Empty strings and null URIs are skipped by the
         * Utility putters, the friends list is added only when non-empty, and DATA_FAILURES_FATAL
         * is always false.
         */
        private static Bundle buildCommonShareBundle(ShareContent shareContent, boolean canFailSilently) {
            Bundle bundle = new Bundle();
            Utility.putUri(bundle, "com.facebook.platform.extra.LINK", shareContent.getContentUrl());
            Utility.putNonEmptyString(bundle, "com.facebook.platform.extra.PLACE", shareContent.getPlaceId());
            Utility.putNonEmptyString(bundle, "com.facebook.platform.extra.REF", shareContent.getRef());
            bundle.putBoolean("com.facebook.platform.extra.DATA_FAILURES_FATAL", false);
            List peopleIds = shareContent.getPeopleIds();
            if (!Utility.isNullOrEmpty(peopleIds)) {
                bundle.putStringArrayList("com.facebook.platform.extra.FRIENDS", new ArrayList<>(peopleIds));
            }
            return bundle;
        }

        /**
         * Converts one value recursively. Null becomes JSONObject.NULL, and String, Boolean,
         * Double, Float, Integer and Long pass through. Photos go through photoHandler, or become
         * null without one, which JSONObject.put then treats as removing the key. Open Graph
         * objects become nested objects and Lists become arrays. Anything else, such as a Short,
         * throws IllegalArgumentException.
         */
        private static Object toJsonValue(Object value, com.facebook.share.internal.PhotoJSONProcessor photoHandler) throws JSONException {
            if (value == null) {
                return JSONObject.NULL;
            }
            if (value instanceof String || value instanceof Boolean || value instanceof Double
                    || value instanceof Float || value instanceof Integer || value instanceof Long) {
                return value;
            }
            if (value instanceof SharePhoto) {
                return photoHandler != null ? photoHandler.toJSONObject((SharePhoto) value) : null;
            }
            if (value instanceof ShareOpenGraphObject) {
                ShareOpenGraphObject graphObject = (ShareOpenGraphObject) value;
                JSONObject json = new JSONObject();
                for (String key : graphObject.keySet()) {
                    json.put(key, toJsonValue(graphObject.get(key), photoHandler));
                }
                return json;
            }
            if (!(value instanceof List)) {
                throw new IllegalArgumentException("Invalid object found for JSON serialization: "
                        + value.toString());
            }
            return toJsonArray((List) value, photoHandler);
        }

        private static JSONArray toJsonArray(List list, com.facebook.share.internal.PhotoJSONProcessor photoHandler) throws JSONException {
            JSONArray array = new JSONArray();
            for (Object element : list) {
                array.put(toJsonValue(element, photoHandler));
            }
            return array;
        }

        /**
         * Top-level entry that maps each key of the action through toJsonValue.
         */
        public static JSONObject toJsonObject(ShareOpenGraphAction action, com.facebook.share.internal.PhotoJSONProcessor photoHandler) throws JSONException {
            JSONObject json = new JSONObject();
            for (String key : action.keySet()) {
                json.put(key, toJsonValue(action.get(key), photoHandler));
            }
            return json;
        }

        /**
         * Builds the web fallback for a dialog into the AppCall's request intent. A relative
         * fallback URL is resolved against the dialog authority, while an absolute one keeps its
         * authority and path. Either way the query becomes the generated parameters. The result
         * goes to FacebookActivity with action "FacebookDialogFragment". Missing URL or key-hash
         * parameters throw FacebookException.
         */
        public static void showWebDialog(com.facebook.internal.AppCall callContext, Bundle webParams, com.facebook.internal.DialogFeature feature) {
            Validate.hasFacebookActivity(com.facebook.FacebookSdk.getApplicationContext());
            Validate.hasInternetPermissions(com.facebook.FacebookSdk.getApplicationContext());
            String actionName = feature.name();
            Uri fallbackUri = getDialogUri(feature);
            if (fallbackUri == null) {
                throw new FacebookException("Unable to fetch the Url for the DialogFeature : '" + actionName + "'");
            }
            int webDialogProtocolVersion = com.facebook.internal.NativeProtocol.getLatestKnownVersion();
            Bundle fallbackParameters = ServerProtocol.getQueryParamsForPlatformActivityIntentWebFallback(callContext.getCallId().toString(), webDialogProtocolVersion, webParams);
            if (fallbackParameters == null) {
                throw new FacebookException("Unable to fetch the app's key-hash");
            }
            if (fallbackUri.isRelative()) {
                fallbackUri = Utility.buildUri(ServerProtocol.getDialogAuthority(), fallbackUri.toString(), fallbackParameters);
            } else {
                fallbackUri = Utility.buildUri(fallbackUri.getAuthority(), fallbackUri.getPath(), fallbackParameters);
            }
            Bundle webDialogParams = new Bundle();
            webDialogParams.putString("url", fallbackUri.toString());
            webDialogParams.putBoolean("is_fallback", true);
            Intent intent = new Intent();
            com.facebook.internal.NativeProtocol.setupProtocolRequestIntent(intent, callContext.getCallId().toString(), feature.getAction(), com.facebook.internal.NativeProtocol.getLatestKnownVersion(), webDialogParams);
            intent.setClass(com.facebook.FacebookSdk.getApplicationContext(), FacebookActivity.class);
            intent.setAction("FacebookDialogFragment");
            callContext.setRequestIntent(intent);
        }

        /**
         * Puts an intent into the AppCall that makes FacebookActivity pass the given exception
         * straight back as a cancel result.
         */
        public static void showError(com.facebook.internal.AppCall appCall, FacebookException exception) {
            Validate.hasFacebookActivity(com.facebook.FacebookSdk.getApplicationContext());
            Intent errorResultIntent = new Intent();
            errorResultIntent.setClass(com.facebook.FacebookSdk.getApplicationContext(), FacebookActivity.class);
            errorResultIntent.setAction(FacebookActivity.PASS_THROUGH_CANCEL_ACTION);
            com.facebook.internal.NativeProtocol.setupProtocolRequestIntent(errorResultIntent, appCall.getCallId().toString(), null, com.facebook.internal.NativeProtocol.getLatestKnownVersion(),
                    com.facebook.internal.NativeProtocol.createBundleForException(exception));
            appCall.setRequestIntent(errorResultIntent);
        }

        /**
         * Throws when no installed app supports any needed version. Otherwise it picks bucketed or
         * legacy parameters according to that version, uses an empty bundle when the provider
         * returns null, and stores the platform intent in the AppCall.
         */
        public static void showNativeDialog(com.facebook.internal.AppCall appCall, com.facebook.internal.ParameterProvider processArgs, com.facebook.internal.DialogFeature feature) {
            Context context = com.facebook.FacebookSdk.getApplicationContext();
            String action = feature.getAction();
            com.facebook.internal.NativeProtocol.ProtocolVersionQueryResult dialogParams = getDialogParams(feature);
            int protocolVersion = dialogParams.getProtocolVersion();
            if (protocolVersion == -1) {
                throw new FacebookException("Cannot present this dialog. This likely means that the Facebook app is not installed.");
            }
            Bundle methodArgs;
            if (com.facebook.internal.NativeProtocol.isVersionCompatibleWithBucketedIntent(protocolVersion)) {
                methodArgs = processArgs.getParameters();
            } else {
                methodArgs = processArgs.getLegacyParameters();
            }
            if (methodArgs == null) {
                methodArgs = new Bundle();
            }
            Intent nativeDialogIntent = com.facebook.internal.NativeProtocol.createPlatformActivityIntent(context, appCall.getCallId().toString(), action, dialogParams, methodArgs);
            if (nativeDialogIntent == null) {
                throw new FacebookException("Unable to create Intent; this likely means theFacebook app is not installed.");
            }
            appCall.setRequestIntent(nativeDialogIntent);
        }

        /**
         * Wraps the action name and its parameters into a bundle and sends it to FacebookActivity
         * with the same "FacebookDialogFragment" action as showWebDialog.
         */
        public static void showActionDialog(com.facebook.internal.AppCall callContext, String action, Bundle webParams) {
            Validate.hasFacebookActivity(com.facebook.FacebookSdk.getApplicationContext());
            Validate.hasInternetPermissions(com.facebook.FacebookSdk.getApplicationContext());
            Bundle fallbackParameters = new Bundle();
            fallbackParameters.putString("action", action);
            fallbackParameters.putBundle("params", webParams);
            Intent webActionIntent = new Intent();
            com.facebook.internal.NativeProtocol.setupProtocolRequestIntent(webActionIntent, callContext.getCallId().toString(), action, com.facebook.internal.NativeProtocol.getLatestKnownVersion(), fallbackParameters);
            webActionIntent.setClass(com.facebook.FacebookSdk.getApplicationContext(), FacebookActivity.class);
            webActionIntent.setAction("FacebookDialogFragment");
            callContext.setRequestIntent(webActionIntent);
        }

        /**
         * Collects device identifiers, build data, display metrics, locale, network type and
         * carrier into one JSON object. currentAndroidId and firstAndroidId come from the same
         * call, and so do imei and firstImei. Any exception, for example a SecurityException from
         * the direct getSubscriberId call at the end, discards the whole object and returns null.
         */
        public static JSONObject collectDeviceInfo(Context context) {
            JSONObject deviceInfo;
            try {
                deviceInfo = new JSONObject();
                deviceInfo.put("mac", getMacAddress(context));
                // When FINGERPRINT has fewer than two '/'-separated parts, a fingerprint in the
                // same layout is put together from the separate Build fields.
                if (Build.FINGERPRINT.split("/").length < 2) {
                    deviceInfo.put("fingerprint",
                            Build.BRAND + "/" + Build.PRODUCT + "/" + Build.DEVICE + ":" + Build.VERSION.RELEASE + "/"
                            + Build.ID + "/" + Build.VERSION.INCREMENTAL + ":" + Build.TYPE + "/" + Build.TAGS);
                } else {
                    deviceInfo.put("fingerprint", Build.FINGERPRINT);
                }
                deviceInfo.put("model", Build.MODEL);
                deviceInfo.put("product", Build.PRODUCT);
                deviceInfo.put("vendor", Build.MANUFACTURER);
                deviceInfo.put("sdk", Build.VERSION.SDK_INT);
                deviceInfo.put("prop", getSystemProperties());
                deviceInfo.put("imei", getDeviceId(context));
                Display defaultDisplay = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                DisplayMetrics metrics = new DisplayMetrics();
                defaultDisplay.getMetrics(metrics);
                deviceInfo.put("widthPixels", metrics.widthPixels);
                deviceInfo.put("heightPixels", metrics.heightPixels);
                deviceInfo.put("density", metrics.densityDpi);
                deviceInfo.put("currentAndroidId", getAndroidId(context));
                deviceInfo.put("firstAndroidId", getAndroidId(context));
                deviceInfo.put("firstBoot", SystemPropertiesHelper.get("ro.runtime.firstboot"));
                deviceInfo.put("firstImei", getDeviceId(context));
                deviceInfo.put("language", Locale.getDefault().getLanguage());
                deviceInfo.put("country", Locale.getDefault().getCountry());
                deviceInfo.put("connectionType", NetworkUtils.getNetworkTypeName(context));
                deviceInfo.put("carrier", getCarrierName(context));
                deviceInfo.put("imsi", ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId());
            } catch (Exception e) {
                e.printStackTrace();
                deviceInfo = null;
            }
            return deviceInfo;
        }

        /**
         * Reads each listed key through the hidden SystemProperties.get by reflection. The loop
         * bound of 21 must match the array length. Any failure, including reflection being
         * blocked, returns null for the whole set.
         */
        private static JSONObject getSystemProperties() {
            JSONObject properties;
            try {
                properties = new JSONObject();
                Method getMethod = Class.forName("android.os.SystemProperties")
                        .getDeclaredMethod("get", String.class);
                getMethod.setAccessible(true);
                String[] keys = {"ro.product.brand", "ro.product.name", "ro.product.model", "ro.build.fingerprint",
                        "ro.build.version.sdk", "ro.build.version.release", "ro.build.date", "ro.build.date.utc",
                        "ro.boot.cpuid", "ro.btconfig.vendor", "persist.sys.timezone", "persist.sys.country",
                        "persist.sys.language", "persist.sys.dalvik.vm.lib", "ro.build.description",
                        "ro.runtime.firstboot", "ro.serialno", "ro.product.device", "ro.kernel.qemu", "ro.hardware",
                        "ro.product.cpu.abi"};
                for (int index = 0; index < 21; index++) {
                    String key = keys[index];
                    properties.put(key, (String) getMethod.invoke(null, key));
                }
            } catch (Exception e) {
                properties = null;
            }
            return properties;
        }

        /**
         * Returns "UNKNOWN" when the call throws. The call itself may return null, and that null
         * is passed on unchanged.
         */
        private static String getDeviceId(Context context) {
            String deviceId = "UNKNOWN";
            try {
                deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            } catch (Exception e) {
            }
            return deviceId;
        }

        /**
         * Defaults to "0" only when the lookup throws. A null value from Settings is returned as
         * null.
         */
        private static String getAndroidId(Context context) {
            String androidId = "0";
            try {
                androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return androidId;
        }

        /**
         * Tries the Wi-Fi connection's MAC first. A throw or missing connection info falls back to
         * the Bluetooth adapter's address, and to "" when there is no adapter.
         */
        private static String getMacAddress(Context context) {
            try {
                WifiInfo connectionInfo = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
                if (connectionInfo != null) {
                    return connectionInfo.getMacAddress();
                }
            } catch (Exception e) {
            }
            BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
            return defaultAdapter != null ? defaultAdapter.getAddress() : "";
        }

        /**
         * Picks a label from fixed operator codes, using the subscriber ID prefix when it is
         * available and otherwise the SIM operator code when the SIM is ready. Codes not listed,
         * and any exception, give "Unknown".
         */
        private static String getCarrierName(Context context) {
            String carrier = "Unknown";
            try {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                String subscriberId = telephonyManager.getSubscriberId();
                if (subscriberId == null) {
                    if (TelephonyManager.SIM_STATE_READY == telephonyManager.getSimState()) {
                        String simOperator = telephonyManager.getSimOperator();
                        if (simOperator != null) {
                            if (simOperator.equals("46000") || simOperator.equals("46002")
                                    || simOperator.equals("46007")) {
                                return "\u4e2d\u56fd\u79fb\u52a8";
                            }
                            if (simOperator.equals("46001")) {
                                return "\u4e2d\u56fd\u8054\u901a";
                            }
                            if (simOperator.equals("46003")) {
                                return "\u4e2d\u56fd\u7535\u4fe1";
                            }
                        }
                        carrier = "Unknown";
                    }
                } else if (!subscriberId.startsWith("46000") && !subscriberId.startsWith("46002")
                        && !subscriberId.startsWith("46007")) {
                    if (subscriberId.startsWith("46001")) {
                        carrier = "\u4e2d\u56fd\u8054\u901a";
                    } else if (subscriberId.startsWith("46003")) {
                        carrier = "\u4e2d\u56fd\u7535\u4fe1";
                    }
                } else {
                    carrier = "\u4e2d\u56fd\u79fb\u52a8";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return carrier;
        }

        /**
         * Reports a failed ad load as adLoadEvent with result "false", the timing, page and policy
         * ids, and the channel.
         */
        public static void reportAdException(int policyId, long loadTime, int pageId, String exception) {
            Map<String, String> map = new HashMap<>();
            map.put("exception", exception);
            map.put("loadTime", String.valueOf(loadTime));
            map.put("pageId", String.valueOf(pageId));
            map.put("policyId", String.valueOf(policyId));
            map.put("result", "false");
            putChannel(map);
            reportEvent(AdEventNames.adLoadEvent, map);
        }

        /**
         * Reports a successful load with the placement key under the key for the ad's source.
         * Sources 5, 6 and 7 share one event. Sources not listed send nothing.
         */
        public static void reportAdLoaded(long loadTime, FusionAd ad) {
            switch (ad.getAdSource()) {
                case 4: {
                    Map<String, String> map = new HashMap<>();
                    map.put("fbPlacementId", ad.getPlacementKey());
                    map.put("result", "true");
                    map.put("loadTime", String.valueOf(loadTime));
                    putAdParams(map, ad);
                    putChannel(map);
                    reportEvent(AdEventNames.fbLoadResultEvent, map);
                    break;
                }
                case 5:
                case 6:
                case 7: {
                    Map<String, String> map = new HashMap<>();
                    map.put("result", "true");
                    map.put("loadTime", String.valueOf(loadTime));
                    map.put("adMobUnitId", ad.getPlacementKey());
                    putAdParams(map, ad);
                    putChannel(map);
                    reportEvent(AdEventNames.admobLoadResultEvent, map);
                    break;
                }
                case 8: {
                    Map<String, String> map = new HashMap<>();
                    map.put("result", "true");
                    map.put("mobVistaUnitId", ad.getPlacementKey());
                    map.put("loadTime", String.valueOf(loadTime));
                    putAdParams(map, ad);
                    putChannel(map);
                    reportEvent(AdEventNames.adServerLoadResultEvent, map);
                    break;
                }
                case 9: {
                    Map<String, String> map = new HashMap<>();
                    map.put("mobVistaUnitId", ad.getPlacementKey());
                    map.put("loadTime", String.valueOf(loadTime));
                    map.put("result", "true");
                    putAdParams(map, ad);
                    putChannel(map);
                    reportEvent(AdEventNames.mvLoadResultEvent, map);
                    break;
                }
                case 10: {
                    Map<String, String> map = new HashMap<>();
                    map.put("kikaoid", ad.getPlacementKey());
                    map.put("loadTime", String.valueOf(loadTime));
                    map.put("result", "true");
                    putAdParams(map, ad);
                    putChannel(map);
                    reportEvent(AdEventNames.kikaLoadResultEvent, map);
                    break;
                }
                default:
                    break;
            }
        }

        /**
         * Identical parameters to reportAdImpression. Only the event name differs, so the two
         * events count the same display separately.
         */
        public static void reportAdShown(FusionAd ad, long shownTime) {
            Map<String, String> map = new HashMap<>();
            map.put("impressiontime", String.valueOf(shownTime));
            putAdParams(map, ad);
            putPlacementParams(map, ad);
            putChannel(map);
            reportEvent(AdEventNames.adShowEvent, map);
        }

        /**
         * Shown-for-business counterpart of reportAdShown, sent as adShowForBizEvent.
         */
        public static void reportAdImpression(FusionAd ad, long impressionTime) {
            Map<String, String> map = new HashMap<>();
            map.put("impressiontime", String.valueOf(impressionTime));
            putAdParams(map, ad);
            putPlacementParams(map, ad);
            putChannel(map);
            reportEvent(AdEventNames.adShowForBizEvent, map);
        }

        /**
         * Click report with the click time plus the same ad and placement parameters as the show
         * events.
         */
        public static void reportAdClick(FusionAd ad, long clickTime) {
            Map<String, String> map = new HashMap<>();
            map.put("clicktime", String.valueOf(clickTime));
            putAdParams(map, ad);
            putPlacementParams(map, ad);
            putChannel(map);
            reportEvent(AdEventNames.adClickEvent, map);
        }

        /**
         * Mirrors reportAdLoaded's source mapping for failures. Sources 5, 6 and 7 share one
         * event, 4, 8, 9 and 10 each have their own, and any other source sends nothing.
         */
        public static void reportAdLoadError(int adSource, int errorCode, String errorMessage, int pageId, long loadTime, String placementId) {
            if (adSource != 6 && adSource != 5 && adSource != 7) {
                if (adSource == 4) {
                    Map<String, String> map = new HashMap<>();
                    map.put("fbPlacementId", placementId);
                    putErrorParams(map, errorCode, errorMessage, pageId, loadTime, adSource);
                    putChannel(map);
                    reportEvent(AdEventNames.fbLoadResultEvent, map);
                } else if (adSource == 8) {
                    Map<String, String> map = new HashMap<>();
                    map.put("mobVistaUnitId", placementId);
                    putErrorParams(map, errorCode, errorMessage, pageId, loadTime, adSource);
                    putChannel(map);
                    reportEvent(AdEventNames.adServerLoadResultEvent, map);
                } else if (adSource == 9) {
                    Map<String, String> map = new HashMap<>();
                    map.put("mobVistaUnitId", placementId);
                    putErrorParams(map, errorCode, errorMessage, pageId, loadTime, adSource);
                    putChannel(map);
                    reportEvent(AdEventNames.mvLoadResultEvent, map);
                } else if (adSource == 10) {
                    Map<String, String> map = new HashMap<>();
                    map.put("kikaoid", placementId);
                    putErrorParams(map, errorCode, errorMessage, pageId, loadTime, adSource);
                    putChannel(map);
                    reportEvent(AdEventNames.kikaLoadResultEvent, map);
                }
            } else {
                Map<String, String> map = new HashMap<>();
                map.put("adMobUnitId", placementId);
                putErrorParams(map, errorCode, errorMessage, pageId, loadTime, adSource);
                putChannel(map);
                reportEvent(AdEventNames.admobLoadResultEvent, map);
            }
        }

        /**
         * Reports a batch as parallel JSON arrays, where index i of each array describes the same
         * ad. If a getter throws partway through an ad, the arrays end up different lengths and
         * the indexes stop lining up.
         */
        public static void reportAdBatch(List<FusionAd> ads, int policyId, int pageId, long loadTime) {
            Map<String, String> msg = new HashMap<>();
            msg.put("loadTime", String.valueOf(loadTime));
            msg.put("pageId", String.valueOf(pageId));
            msg.put("policyId", String.valueOf(policyId));
            JSONArray adTypeList = new JSONArray();
            JSONArray adSourceList = new JSONArray();
            JSONArray adTitleList = new JSONArray();
            JSONArray placementIdList = new JSONArray();
            JSONArray priorityIdList = new JSONArray();
            JSONArray vadsizelList = new JSONArray();
            for (FusionAd ad : ads) {
                try {
                    adTypeList.put(ad.getAdType());
                    adSourceList.put(ad.getAdSource());
                    adTitleList.put(ad.getPlacementName());
                    placementIdList.put(ad.getPlacementKey());
                    priorityIdList.put(ad.getPriority());
                    vadsizelList.put(ad.getVadSize());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            msg.put("adType", adTypeList.toString());
            msg.put("adSource", adSourceList.toString());
            msg.put("adTitle", adTitleList.toString());
            msg.put("placementId", placementIdList.toString());
            msg.put("result", "true");
            msg.put("priority", priorityIdList.toString());
            msg.put("vadsize", vadsizelList.toString());
            putChannel(msg);
            reportEvent(AdEventNames.adLoadEvent, msg);
        }

        /**
         * Common ad fields as strings. The "pkgName" key carries the ad's request id.
         */
        private static void putAdParams(Map<String, String> map, FusionAd ad) {
            map.put("pageId", String.valueOf(ad.getPageId()));
            map.put("adTitle", ad.getPlacementName());
            map.put("adType", String.valueOf(ad.getAdType()));
            map.put("adSource", String.valueOf(ad.getAdSource()));
            map.put("priority", String.valueOf(ad.getPriority()));
            map.put("vadsize", String.valueOf(ad.getVadSize()));
            map.put("pkgName", ad.getRequestId());
        }

        /**
         * Adds the placement key under the source-specific name for sources 4, 5, 6, 7, 9 and 10.
         * Source 8 gets no key here, although reportAdLoaded sends one for it.
         */
        private static void putPlacementParams(Map<String, String> map, FusionAd ad) {
            if (ad.getAdSource() == 4) {
                map.put("fbPlacementId", ad.getPlacementKey());
            } else if (ad.getAdSource() != 6 && ad.getAdSource() != 5 && ad.getAdSource() != 7) {
                if (ad.getAdSource() == 10) {
                    map.put("kikaoid", ad.getPlacementKey());
                } else if (ad.getAdSource() == 9) {
                    map.put("mobVistaUnitId", ad.getPlacementKey());
                }
            } else {
                map.put("adMobUnitId", ad.getPlacementKey());
            }
        }

        /**
         * Takes the channel from FusionAds, not from this class's own channel field.
         */
        private static void putChannel(Map<String, String> map) {
            map.put("channel", FusionAds.getChannel());
        }

        private static void putErrorParams(Map<String, String> map, int errorCode, String errorMessage, int pageId, long loadTime, int adSource) {
            map.put("adSource", String.valueOf(adSource));
            map.put("errorCode", String.valueOf(errorCode));
            map.put("pageId", String.valueOf(pageId));
            map.put("loadTime", String.valueOf(loadTime));
            map.put("result", "false");
            map.put("errorMessage", errorMessage);
        }

        /**
         * The single exit point for ad events. With no listener set, events are dropped.
         */
        private static void reportEvent(String eventName, Map<String, String> param) {
            if (statsListener != null) {
                statsListener.onEvent(eventName, param);
            }
        }

        /**
         * Each constant keeps a lower-case name that toString returns. The Parcel stores that name
         * and upper-cases it to find the constant again.
         */
        public enum Destination {
            FACEBOOK("facebook"), MESSENGER("messenger");

            private final String name;

            Destination(String name) {
                this.name = name;
            }

            @Override
            public String toString() {
                return name;

            }

            /**
             * Case-sensitive comparison with the lower-case name: "messenger" matches MESSENGER,
             * while "MESSENGER" and null don't.
             */
            public boolean equalsName(String otherName) {
                return otherName == null ? false : name.equals(otherName);
            }
        }
    }

}
