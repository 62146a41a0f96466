/*
 * Static helpers the SDK calls for device ids, manifest meta-data, connectivity, version
 * comparison, timestamps and external-storage files. The class keeps no state of its own.
 * getAndroidId persists a generated id in shared preferences so it stays the same across launches.
 * Most helpers turn failure into a neutral value ("", null, false or the package name) rather than
 * throwing.
 */
package com.pelnoria.union.android.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Device, package and storage helpers of the SDK.
 */
public class SDKTools {

    private static final String TAG = "SDKTools";

    /**
     * A meta-data value of the application as text (aapt stores numbers as numbers), or null.
     */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // Typed meta-data comes back as Integer, Boolean or Float, so an integer value 10 is
            // returned as "10".
            Object value = metaData == null ? null : metaData.get(key);
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean isNullOrEmpty(String value) {
        return TextUtils.isEmpty(value);
    }

    /**
     * The device's IMEI where the platform gives it, else its Android id.
     */
    public static String GetIMEI(Context context) {
        String imei = getTrueIMEI(context);
        // Falls back whenever getTrueIMEI gives "", whether the id is withheld or the lookup
        // threw.
        return isNullOrEmpty(imei) ? getAndroidId(context) : imei;
    }

    /**
     * The IMEI as the platform gives it; "" where it is withheld.
     */
    public static String getTrueIMEI(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Without the phone permission this throws SecurityException, which the catch turns
            // into "".
            String imei = manager.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The Android id; where the platform gives none, an id made once and kept on the device.
     */
    public static String getAndroidId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!isNullOrEmpty(androidId)) {
            return androidId;
        }
        // Fallback for a missing Android id: reuse the id saved earlier, or make one of 16 hex
        // characters from a random UUID with the dashes removed. commit writes it before
        // returning, so later calls and launches read the same id.
        SharedPreferences preferences = context.getSharedPreferences("pelnoRia", 0);
        androidId = preferences.getString("deviceId", "");
        if (isNullOrEmpty(androidId)) {
            androidId = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            preferences.edit().putString("deviceId", androidId).commit();
        }
        return androidId;
    }

    public static String getMacAddress(Context context) {
        try {
            WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // Gives "" both when the address is null and when the Wi-Fi service or connection info
            // is missing and the call throws.
            String mac = manager.getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The name of this process, which is the package name for the main process.
     */
    public static String getAppProcessName(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Looks up this process by pid. A null list, or one without this pid, falls back to the
        // package name.
        List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == android.os.Process.myPid()) {
                    return process.processName;
                }
            }
        }
        return context.getPackageName();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String GetCPSID(Context context) {
        return AndroidUtils.getChannel(context);
    }

    public static String GetVersionName(Context context) {
        return AndroidUtils.getVersionName(context);
    }

    /**
     * True when remote is a newer version than local, compared number by number ("1.10" is newer
     * than "1.9"; a missing number counts as 0).
     */
    public static boolean CompareVersion(String local, String remote) {
        // An empty or null remote version never counts as newer; a null local is treated as "".
        if (isNullOrEmpty(remote)) {
            return false;
        }
        String[] localParts = (local == null ? "" : local).split("\\.");
        String[] remoteParts = remote.split("\\.");
        // Runs to the longer part count, with missing parts as 0, and the first differing part
        // decides. "1.9" vs "1.10": 1 equals 1, then 10 > 9 gives true. "1.0" vs "1" compares 0
        // with 0 and gives false.
        for (int i = 0; i < Math.max(localParts.length, remoteParts.length); i++) {
            long localPart = i < localParts.length ? versionNumber(localParts[i]) : 0;
            long remotePart = i < remoteParts.length ? versionNumber(remoteParts[i]) : 0;
            if (localPart != remotePart) {
                return remotePart > localPart;
            }
        }
        return false;
    }

    private static long versionNumber(String part) {
        // Keeps only the part's leading digits: "3-beta" gives 3, and "rc1" has none, so it counts
        // as 0.
        String digits = part.trim().replaceAll("\\D.*$", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    public static String GetTime() {
        // Fourteen digits of local time, year first, so the strings sort in time order.
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
    }

    /**
     * The text of a file on external storage, or "" when there is none.
     */
    public static String getFromSDCard(String fileName) {
        File file = new File(Environment.getExternalStorageDirectory(), fileName);
        if (!file.exists()) {
            return "";
        }
        try {
            FileInputStream input = new FileInputStream(file);
            // The buffer is sized to the file length; one read call fills it, and only the bytes
            // that call returned are decoded.
            byte[] data = new byte[(int) file.length()];
            int read = input.read(data);
            input.close();
            // An empty file, where read gives -1 or 0, returns "".
            return read <= 0 ? "" : new String(data, 0, read, "UTF-8");
        } catch (Exception e) {
            Log.e(TAG, "getFromSDCard " + fileName + ": " + e.getMessage());
            return "";
        }
    }

    public static void saveToSDCard(String fileName, String data) {
        try {
            // Replaces any existing file. Failures are only logged, so the caller can't tell
            // whether the data was saved.
            FileOutputStream output = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), fileName));
            output.write(data.getBytes("UTF-8"));
            output.close();
        } catch (Exception e) {
            Log.e(TAG, "saveToSDCard " + fileName + ": " + e.getMessage());
        }
    }
}
