/*
 * Reports lifecycle and payment tracking events to the configured ads URL as a POST request. init
 * must run first. It stores the Context that onAppLaunch and the device lookups use, and it
 * enables sending only for the three channel IDs in channels. Each public on* method passes one
 * fixed type code into pushTrackData, which builds the device and game fields and sends them
 * asynchronously, logging the outcome only.
 */
package com.pelnoria.union.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.pelnoria.union.android.TowerUnionConfig;
import com.pelnoria.union.android.network.NetworkManager;
import com.pelnoria.union.android.network.StringCallback;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class AdsTrack {
    private static final String TAG = "AdsTrack";
    private static AdsTrack instance;

    private AdsTrack() {
    }

    public static AdsTrack getInstance() {
        if (instance == null) {
            instance = new AdsTrack();
        }
        return instance;
    }

    private static String[] channels ={"12000186","12100186","12003886"};
    private boolean isInit;
    private Context mContext;
//    0：激活 1：注册 2：充值 3：登录 4：创角
    private void pushTrackData(String type,String userId,String payMoney){
        Log.d(TAG,"pushTrackData");
        // Returning here discards the event silently; nothing is queued for a later send.
        if (!isInit){
            return;
        }
        Map<String, String> params = new HashMap<>();
        // userId and payMoney are added only when non-empty, so an activation event carries
        // neither field.
        if(!SDKTools.isNullOrEmpty(userId)){
            params.put("userId", userId);
        }
        params.put("channelId", TowerUnionConfig.getInstance().getChannelId());
        params.put("gameId", TowerUnionConfig.getInstance().getGameId());
        params.put("mac", SDKTools.getMacAddress(mContext));
        params.put("idfa", "");
        params.put("uuid", "");
        params.put("imei", SDKTools.getTrueIMEI(mContext));
        params.put("androidId", SDKTools.getAndroidId(mContext));
        params.put("oaid", "");
        params.put("os", "1");
        params.put("type", type);
        if(!SDKTools.isNullOrEmpty(payMoney)){
            params.put("payMoney", payMoney);
        }
        // A new NetworkManager is built for each event, and the callback only logs, so a failed
        // send is not retried.
        NetworkManager nm = new NetworkManager(TowerUnionConfig.getInstance().getAdsUrl(), NetworkManager.NetworkMode.POST);
        nm.addParams(params);
        nm.execute(new StringCallback() {
            @Override
            public void onFailure(Exception e) {
                Log.e(TAG,"pushTrackData失败，检查网络");
            }

            @Override
            public void onSuccess(String data) {
                Log.d(TAG,"pushTrackData   "+data);
            }

        });
    }

    public void init(String channelId, Context mContext) {
        this.mContext = mContext;
        // The match is on the exact string. A channel outside the list leaves isInit false, but
        // the Context is still stored.
        if(Arrays.asList(channels).contains(channelId)){
            this.isInit = true;
        }
    }
    public void onAppLaunch(){
        // init must be called first, because mContext is null until then.
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("pelnoRia",0);

        String adsTag = sharedPreferences.getString("adsTag","");
        // 如果该字符窜内容为空则视为首次登录游戏
        if (TextUtils.isEmpty(adsTag)){
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("adsTag","adsTag");
            editor.commit();
            pushTrackData("0",null,null);
        }
    }
    public void onUnionLogin(String userId){
        pushTrackData("3",userId,null);
    }
    public void onUnionRegister(String userId){

        pushTrackData("1",userId,null);
    }
    public void onUnionCreateRole(String userId){

        pushTrackData("4",userId,null);
    }
    /**
     * The parameter order is payMoney then userId, the reverse of pushTrackData's order.
     */
    public void onUnionPay(String payMoney,String userId){

        pushTrackData("2",userId,payMoney);
    }

}
