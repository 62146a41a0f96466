/*
 * Initializes the Xiaomi game center when the union application proxy is created. It reads AppId
 * and AppKey from the union SDK config and passes the application object that TowerUnionSDK holds.
 * The init listener only logs, so nothing waits on or reports the outcome, and the other two
 * lifecycle hooks do nothing.
 */
package com.pelnoria.union.android.plugin.xiaomi;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import com.pelnoria.union.android.TowerUnionConfig;
import com.pelnoria.union.android.TowerUnionSDK;
import com.pelnoria.union.android.callback.IApplicationListener;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnInitProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;

import java.util.List;

public class XiaomiApp implements IApplicationListener {
    private final String TAG = "XIAOMISDK";
    @Override
    public void onProxyCreate() {
        Log.d(TAG, "ApplicationInit");
        MiAppInfo appInfo = new MiAppInfo();
        appInfo.setAppId(TowerUnionConfig.getInstance().getSDKParamValue("AppId"));
        appInfo.setAppKey(TowerUnionConfig.getInstance().getSDKParamValue("AppKey"));
        MiCommplatform.Init(TowerUnionSDK.getInstance().getApplication(), appInfo, new OnInitProcessListener() {

            @Override
            public void onMiSplashEnd() {
            }

            @Override
            public void finishInitProcess(List<String> list, int code) {
                // Logged whatever code and list Xiaomi passes in; neither value is checked.
                Log.i(TAG, "init success");
            }
        });


    }

    /**
     * Application创建时候
     */
    @Override
    public void onProxyAttachBaseContext(Context base) {
    }

    /**
     * 当配置发生变化的时候就是屏幕旋转的回调方法
     * @param newConfig
     */
    @Override
    public void onProxyConfigurationChanged(Configuration newConfig) {
    }
}
