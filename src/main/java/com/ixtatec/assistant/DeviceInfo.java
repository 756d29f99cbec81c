/*
 * Static device helpers with four jobs. They read identifiers such as the device ID, Android ID,
 * SIM serial and the Bluetooth and Wi-Fi addresses. They produce random hex strings, digit strings
 * and MAC-style addresses. They also convert dip to pixels and copy, rename, read and write files.
 * The only shared state is two class fields: the ABI list, filled once when the class loads, and a
 * cached screen width. Several identifier readers return null when a lookup fails or a permission
 * is missing.
 */
package com.ixtatec.assistant;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

public final class DeviceInfo {
    private static String[] supportedAbis;
    /**
     * -1 marks a width not yet measured. The first measured width is kept for the life of the
     * process, so later size changes are not seen.
     */
    private static int screenWidthCache = -1;

    static {
        // On API 21 and later the 32-bit ABI list is copied. Older releases get the primary and
        // secondary ABI fields instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.SUPPORTED_32_BIT_ABIS != null) {
            supportedAbis = new String[Build.SUPPORTED_32_BIT_ABIS.length];
            System.arraycopy(Build.SUPPORTED_32_BIT_ABIS, 0, supportedAbis, 0, supportedAbis.length);
        } else {
            supportedAbis = new String[]{Build.CPU_ABI, Build.CPU_ABI2};
        }
    }

    public final static boolean isSupported(){
        return true;
    }

    public final static boolean isAvailable(){
        return isSupported();
    }

    public final static int getScreenWidth(final Context context){
        if (screenWidthCache < 0){
            WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            screenWidthCache = dm.widthPixels;
        }
        return screenWidthCache;
    }

    /**
     * Rounds to the nearest pixel. For example, density 1.5 and 3 dip give 4.5 + 0.5 = 5 px.
     */
    public final static int dipToPx(final Context context, final int dip){
        return (int)(context.getResources().getDisplayMetrics().density * dip + 0.5f);
    }

    /**
     * Streams in 8 KB chunks and overwrites the target. Both streams are closed in finally, and
     * close errors are swallowed so they cannot replace a copy error.
     */
    public final static void copyFile(String source, String target) throws IOException {
        BufferedInputStream reader = null;
        BufferedOutputStream writer = null;
        try{
            int count = 0;
            byte[] buffer = new byte[8192];
            reader = new BufferedInputStream(new FileInputStream(source));
            writer = new BufferedOutputStream(new FileOutputStream(target));
            while ((count = reader.read(buffer)) != -1)
                writer.write(buffer, 0, count);
        }finally {
            if (reader != null) {
                try {reader.close();} catch(Exception ex) {}
            }

            if (writer != null){
                try {writer.close();} catch (Exception ex) {}
            }
        }
    }

    /**
     * Returns the result of File.renameTo, where false means nothing was moved.
     */
    public final static boolean renameFile(String name1, String name2){
        return new File(name1).renameTo(new File(name2));
    }

    /**
     * Any exception, such as a missing phone-state permission, yields null.
     */
    public final static String getDeviceId(final Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = null;
        try {
            deviceId = tm.getDeviceId();
        } catch (final Exception e) {}
        return deviceId;
    }

    public final static String getAndroidId(final Context context) {
        String androidID = null;
        try {
            androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (final Exception e){}
        return androidID;
    }

    /**
     * Checks READ_PHONE_STATE first and returns null without it.
     */
    public final static String getSimSerialNumber2(Context context){
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED){
            return null;
        }else{
            return ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getSimSerialNumber();
        }
    }

    public final static String getBluetoothAddress(){
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null){
            return adapter.getAddress();
        }
        return null;
    }

    public final static String getWifiMacAddress(Context context){
        WifiManager manager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = manager.getConnectionInfo();
        if (info != null){
            return info.getMacAddress();
        }
        return null;
    }

    /**
     * Builds 16 lowercase hex digits. Values 10 to 15 become the character 87 + n, so 10 gives 'a'
     * and 15 gives 'f'.
     */
    public final static String randomHexString() {
        Random r = new Random();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < 16; i++) {
            int n = r.nextInt(16);
            if (n < 10) {
                sb.append(n);
            } else {
                sb.append((char) (87 + n));
            }
        }

        return sb.toString();
    }

    /**
     * A zero or negative length gives an empty string.
     */
    public final static String randomDigits(final int length){
        Random rand = new Random();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++)
            sb.append(rand.nextInt(10));
        return sb.toString();
    }

    //产生随机的MAC地址
    public final static String generateDeviceMac() {
        return generateMacAddress();
    }

    /**
     * 产生MAC地址
     *
     * @return 返回MAC地址
     */
    public final static String generateMacAddress() {
        // Emits 12 hex digits with a colon after the 2nd, 4th, 6th, 8th and 10th. That makes five
        // colons and 17 characters, in the form 0a:1b:2c:3d:4e:5f.
        Random r = new Random();
        StringBuffer mac = new StringBuffer();
        for (int i = 0; i < 12; i++) {
            int n = r.nextInt(16);
            if (n < 10) {
                mac.append(n);
            } else {
                mac.append((char) (87 + n));
            }
            if (i == 1 || i == 3 || i == 5 || i == 7 || i == 9 && i != 11) {
                mac.append(":");
            }
        }
        return mac.toString();
    }

    public final static String joinIfRelative(final String value, final String base) {
        if (!TextUtils.isEmpty(value)) {
            if (value.startsWith(":")) {
                return base + value;
            } else {
                return value;
            }
        }
        return base;
    }

    /**
     * Valid slots are 0 to 4 inclusive.
     */
    public final static boolean isValidSlot(final int slot) {
        return slot >= 0 && slot < 5;
    }

    /**
     * Replaces any existing content of the file, and close errors are ignored.
     */
    public final static void writeFile(final File file, final byte[] data) throws IOException {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            fos.write(data);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (final IOException e) {}
            }
        }
    }

    /**
     * Reads the whole file into memory in 512-byte chunks. A close error is printed, not thrown.
     */
    public final static byte[] readFile(File file) throws IOException {
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            final byte[] buffer = new byte[512];
            int len;
            while ((len = fis.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return baos.toByteArray();
    }

    public DeviceInfo(){
    }

}
