/*
 * Stand-in for the Xiaomi game SDK (a sign-in and billing service that no public registry serves):
 * just the members that plugin/xiaomi calls, so that the channel package builds and runs here.
 */
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Signs in one account for this install (its uid kept on the device, a new session each login),
 * confirms exit with 10001, and answers every payment unpaid (-18003) unless a test's own call
 * sets another answer. Each call is logged under the tag "MiCommplatform".
 */
public class MiCommplatform {
    private static final String TAG = "MiCommplatform";
    private static MiCommplatform instance;
    private static int payAnswer = -18003;
    private static int loginAnswer = 0;

    public static MiCommplatform getInstance() {
        if (instance == null) {
            instance = new MiCommplatform();
        }
        return instance;
    }

    public static void Init(Context context, MiAppInfo appInfo, OnInitProcessListener listener) {
        Log.i(TAG, "Init appId=" + appInfo.getAppId() + " appKey=" + appInfo.getAppKey());
        listener.finishInitProcess(new ArrayList<String>(), appInfo.getAppId() == null ? -1 : 0);
    }

    /** For tests only: the code that the next payments answer with. */
    public static void setPayAnswerForTest(int code) {
        payAnswer = code;
    }

    /** For tests only: the code that the next logins answer with (0 signs in). */
    public static void setLoginAnswerForTest(int code) {
        loginAnswer = code;
    }

    public void onUserAgreed(Activity activity) {
        Log.i(TAG, "onUserAgreed");
    }

    public void miLogin(Activity activity, OnLoginProcessListener listener) {
        if (loginAnswer != 0) {
            Log.i(TAG, "miLogin code=" + loginAnswer);
            listener.finishLoginProcess(loginAnswer, null);
            return;
        }
        SharedPreferences preferences = activity.getSharedPreferences("mi_stand_in", 0);
        String uid = preferences.getString("uid", "");
        if (uid.isEmpty()) {
            uid = String.valueOf(Math.abs(UUID.randomUUID().getMostSignificantBits() % 100000000L) + 100000000L);
            preferences.edit().putString("uid", uid).commit();
        }
        Log.i(TAG, "miLogin uid=" + uid);
        listener.finishLoginProcess(0, new MiAccountInfo(uid, UUID.randomUUID().toString()));
    }

    public void miUniPay(Activity activity, MiBuyInfo buyInfo, OnPayProcessListener listener) {
        Log.i(TAG, "miUniPay " + buyInfo + " code=" + payAnswer);
        listener.finishPayProcess(payAnswer);
    }

    public void miAppExit(Activity activity, OnExitListner listener) {
        Log.i(TAG, "miAppExit");
        listener.onExit(10001);
    }

    public void submitRoleData(Activity activity, RoleData data) {
        Log.i(TAG, "submitRoleData " + data);
    }

    public void onMainActivityDestory() {
        Log.i(TAG, "onMainActivityDestory");
    }
}
