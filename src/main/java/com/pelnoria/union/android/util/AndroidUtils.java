/*
 * Static helpers that read device details from Build, the app's version from PackageManager, and a
 * channel tag stored as an entry name inside the installed APK. Failures are printed and turned
 * into default return values rather than thrown.
 */
package com.pelnoria.union.android.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 获取android手机信息工具类
 *
 */
public class AndroidUtils {

    /**
     * 获取设备品牌
     */
    public static String getDeviceBrand() {
        return android.os.Build.BRAND;
    }

    /**
     * 获取设备型号
     */
    public static String getDeviceModel() {
        return android.os.Build.MODEL;
    }

    /**
     * SDK版本
     */
    public static String getSdkVersion() {
        return android.os.Build.VERSION.SDK;
    }
    /**
     * 系统版本
     */
    public static String getSystemVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    /**
     * Scans the APK's zip entries in order and takes the first name that starts with "channel" at
     * the root or with "META-INF/channel". It then returns everything after the first underscore.
     * For example, "META-INF/channel_abc_1" splits into three parts, so the result is "abc_1".
     */
    public static String getChannel(Context context){
        String channel = "";
        String sourceDir = context.getApplicationInfo().sourceDir;
        ZipFile zipfile = null;
        try {
            // sourceDir is the installed APK path, so the channel entry must be packed into the
            // APK itself.
            zipfile = new ZipFile(sourceDir);
            Enumeration<? extends ZipEntry> entries = zipfile.entries();
            while(entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String entryName = entry.getName();
                if (entryName.startsWith("channel")) {
                    channel = entryName;
                    break;
                }else if(entryName.startsWith("META-INF/channel")){
                    channel = entryName;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            try {
                if(zipfile!=null){
                    zipfile.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // A name without an underscore splits into one part, and the method returns empty.
        // "channel_" also gives one part, because split drops trailing empty strings.
        String[] strings = channel.split("_");
        if(strings!=null&&strings.length>=2){
            channel = channel.substring(strings[0].length()+1);
            return channel;
        }
        return "";
    }

    /**
     * Returns 0 if the package lookup fails.
     */
    public static int getVersionCode(Context context) {//获取版本号
        int version = 0;
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            version = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }
    public static String getVersionName(Context context) {//获取版本名
        String versionName= "";
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }
}
