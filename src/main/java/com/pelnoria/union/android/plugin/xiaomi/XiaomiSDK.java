/*
 * Bridges the union SDK's user, payment, role and real-name calls to the Xiaomi game center SDK
 * through one shared, lazily created instance that XiaomiUser, XiaomiPay and XiaomiRealName all
 * reach via getInstance. Each Xiaomi listener result code is mapped to a union callback code on
 * TowerUnionSDK, and some results, such as an operation already in progress, send no callback.
 * Payment requests are built from product data and the role TowerUnionSDK holds, shaped by the
 * MiPayType config parameter. initSDK must run first, because it stores the Activity that
 * sendRoleInfo later passes to Xiaomi.
 */
package com.pelnoria.union.android.plugin.xiaomi;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.pelnoria.union.android.TowerUnionConfig;
import com.pelnoria.union.android.TowerUnionSDK;
import com.pelnoria.union.android.callback.ActivityCallbackAdapter;
import com.pelnoria.union.android.entity.ProductInfo;
import com.pelnoria.union.android.entity.RealNameInfo;
import com.pelnoria.union.android.entity.RoleInfo;
import com.pelnoria.union.android.entity.UserInfo;
import com.pelnoria.union.android.util.JJJson;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.RoleData;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

/**
 * pay 对应XXXPay.java
 * <p>
 * user 对应XXXUser.java
 */

public class XiaomiSDK {
    private final String TAG = "XIAOMISDK";
    /**
     * Created on the first getInstance call and reused afterwards, so every wrapper class works on
     * the same stored Activity.
     */
    private static XiaomiSDK instance = null;
    /**
     * Set only by initSDK and read by sendRoleInfo, so a role submitted before initSDK passes null
     * as the context.
     */
    private Activity mContext;

    public static XiaomiSDK getInstance() {
        if (instance == null) {
            instance = new XiaomiSDK();
        }
        return instance;
    }

    /**
     * 初始化方法
     * 初始化接口由于多数渠道的初始化接口比较独立，有部分渠道要求初始化必须放在application中。
     * 为了方便打包，联运不统一处理渠道初始化MethodName以及方法传参参看具体渠道。
     */
    public void initSDK(Activity context) {
        Log.d(TAG, "initSDK");
        mContext = context;
        // MiCommplatform.Init runs in XiaomiApp.onProxyCreate, so here the union init callback
        // fires at once with code 1 instead of waiting on that init listener.
        TowerUnionSDK.getInstance().TowerUnionInitCallback(1, "");
        // Registers lifecycle hooks so that, when the host activity is destroyed, the Xiaomi
        // platform is told its main activity is gone, after the adapter's own onDestroy runs.
        TowerUnionSDK.getInstance().setActivityCallback(new ActivityCallbackAdapter() {
            @Override
            public void onCreate() {
                super.onCreate();
            }

            @Override
            public void onDestroy() {
                super.onDestroy();
                //游戏完全结束在销毁，非必须
                MiCommplatform.getInstance().onMainActivityDestory();
            }
        });
    }


    /**
     * 销毁方法，如果渠道sdk有的话可以调用，没有可以不调用
     */
    private void destroySDK() {
        Log.d(TAG, "destroySDK");
    }


    /**
     * 个人中心方法调用
     */
    public void accountCenter(Activity context) {
        // Only logs; Xiaomi is not called.
        Log.d(TAG, "accountCenter");
    }


    /**
     * 退出游戏时候调用。渠道退出框确认退出后回调联运的退出游戏接口。
     */
    public void exitGame(final Activity context) {
        Log.d(TAG, "exitGame");
        // Xiaomi shows its own exit dialog, and the code its listener reports decides whether the
        // union exit callback is sent.
        MiCommplatform.getInstance().miAppExit(context, new OnExitListner() {
            @Override
            public void onExit(int code) {
                // Only code 10001 forwards exit code 14 to the union SDK; any other code returns
                // without a callback.
                if (code == 10001) {
                    TowerUnionSDK.getInstance().TowerUnionExitGameCallback(14, "");
                }
            }
        });
    }
    /**
     * SDK有无退出框判断。返回true代表执行SDK退出框。返回false，代表执行联运退出框。
     */
    public boolean isUnionExitGame() {
        Log.d(TAG, "isUnionExitGame");
        return true;
    }

    /**
     * 登录
     *
     * @param context
     */
    public void login(final Activity context) {
        Log.d(TAG, "login");

        // User consent is reported to Xiaomi before miLogin on every login call.
        MiCommplatform.getInstance().onUserAgreed(context);

        //登录
        MiCommplatform.getInstance().miLogin(context, new OnLoginProcessListener() {
            @Override
            public void finishLoginProcess(int code, MiAccountInfo miAccountInfo) {
                // Code 0 sends union code 4 with a built UserInfo, -102 and any unlisted code send
                // 5, -12 sends 6, and -18006 sends nothing.
                switch (code) {
                    case 0://登录成功
                        Log.d(TAG, "登录成功");
                        // The Xiaomi uid becomes the channel user id and the session id becomes
                        // the token, while username, nickname and extension are set to empty
                        // strings.
                        String uid = miAccountInfo.getUid();
                        String session = miAccountInfo.getSessionId();
                        // 该处代码为客户端登录逻辑，出于安全考虑游戏务必上传userid和sessionid到服务端去验证。

                        final UserInfo user = new UserInfo();
                        user.setChannelId(TowerUnionConfig.getInstance().getChannelId());
                        user.setChannelUsername("");
                        user.setChannelNickname("");
                        user.setExtension("");
                        user.setToken(session);
                        user.setGameId(TowerUnionConfig.getInstance().getGameId());
                        user.setChannelUserId(uid);
                        Log.d(TAG, "登录成功 channelUserId = " + user.getChannelUserId());
                        // Only the success callback is posted to the UI thread; the failure and
                        // cancel callbacks below run on whatever thread Xiaomi calls this listener
                        // from.
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                TowerUnionSDK.getInstance().TowerUnionLoginCallback(4, "", user);
                            }
                        });
                        break;
                    case -102://登录失败
                        Log.d(TAG, "登录失败");
                        TowerUnionSDK.getInstance().TowerUnionLoginCallback(5, "登录失败", null);
                        break;
                    case -12://取消登录
                        Log.d(TAG, "取消登录");
                        TowerUnionSDK.getInstance().TowerUnionLoginCallback(6, "登录取消", null);
                        break;
                    case -18006://登录操作正在进行中
                        Log.d(TAG, "登录操作正在进行中");
                        break;
                    default:
                        Log.d(TAG, "登录失败");
                        TowerUnionSDK.getInstance().TowerUnionLoginCallback(5, "登录失败", null);
                        break;
                }
            }
        });
    }

    //登出
    public void logout(Activity context) {
        Log.d(TAG, "logout");
        // Xiaomi is not called; logout only reports union code 9 to TowerUnionSDK.
        TowerUnionSDK.getInstance().TowerUnionLogoutCallback(9, "");
    }


    /**
     * 支付
     *
     * @param context
     * @param productInfo
     */
    public void pay(final Activity context, final ProductInfo productInfo) {
        Log.d(TAG, "pay productInfo" + productInfo);
        // MiPayType must be a numeric config value; it is parsed before the try block, so a
        // missing or non-numeric value throws out of pay instead of reaching the failure callback.
        int payType = Integer.parseInt(TowerUnionConfig.getInstance().getSDKParamValue("MiPayType"));

        final MiBuyInfo miBuyInfo = new MiBuyInfo();
        // Type 1 pays a plain amount with role details in an extra bundle, type 2 buys a product
        // code in the requested quantity, and type 3 buys one unit of a product code. Any other
        // value leaves the MiBuyInfo unset and still sends it to miUniPay.
        switch (payType) {
            case 1:
                miBuyInfo.setCpOrderId(productInfo.getOrderId());//订单号唯一
                miBuyInfo.setCpUserInfo("cpUserInfo");//CP的用户信息，用于支付通知回调全样原样返回，该字段可不填
                // Price must be an integer string: "600" becomes amount 600, while "6.00" throws
                // NumberFormatException here, outside the try.
                miBuyInfo.setAmount(Integer.valueOf(productInfo.getPrice()));
                Bundle mBundle = new Bundle();
                mBundle.putString("balance", productInfo.getCoinNum());//账户余额
                // Each of these fields is read from the role TowerUnionSDK holds at the moment pay
                // is called.
                mBundle.putString("vip", TowerUnionSDK.getInstance().getRoleInfo().getVipLevel());//vip等级
                mBundle.putString("lv", TowerUnionSDK.getInstance().getRoleInfo().getRoleLevel());//角色等级
                mBundle.putString("partyName", TowerUnionSDK.getInstance().getRoleInfo().getLaborunion());//所属帮派
                mBundle.putString("roleName", TowerUnionSDK.getInstance().getRoleInfo().getRoleName());//游戏角色名
                mBundle.putString("roleId", TowerUnionSDK.getInstance().getRoleInfo().getRoleId());//游戏角色id
                mBundle.putString("serverName", TowerUnionSDK.getInstance().getRoleInfo().getClientName());//所在游戏区服名
                miBuyInfo.setExtraInfo(mBundle);// 设置游戏角色帐户信息
                break;
            case 2:
                miBuyInfo.setCpOrderId(productInfo.getOrderId());
                miBuyInfo.setProductCode(productInfo.getProductId());
                // The buy quantity must be an integer string, parsed outside the try like the
                // price.
                miBuyInfo.setCount(Integer.valueOf(productInfo.getBuyNum()));//设置购买数量
                break;
            case 3:
                miBuyInfo.setCpOrderId(productInfo.getOrderId());
                miBuyInfo.setProductCode(productInfo.getProductId());
                miBuyInfo.setCount(1);//设置购买数量
                break;
            default:
                break;
        }

        // Only exceptions thrown synchronously by miUniPay reach the catch, which reports union
        // pay code 12, the same as a -18003 result.
        try {
            MiCommplatform.getInstance().miUniPay(context, miBuyInfo, new OnPayProcessListener() {
                @Override
                public void finishPayProcess(int code) {
                    // Codes 0, -18004 and -18003 map to union codes 11, 13 and 12; -18006 and any
                    // other code send no pay callback.
                    switch (code) {
                        case 0://支付成功
                            TowerUnionSDK.getInstance().TowerUnionPayCallback(11, "支付成功");
                            break;
                        case -18004://支付取消
                            TowerUnionSDK.getInstance().TowerUnionPayCallback(13, "支付取消");
                            break;
                        case -18003://支付失败
                            TowerUnionSDK.getInstance().TowerUnionPayCallback(12, "支付失败");
                            break;
                        case -18006:
                            //支付已有一个正在进行，不需要关注。
                            break;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "小米支付失败！");
            TowerUnionSDK.getInstance().TowerUnionPayCallback(12, "支付失败");
        }

    }


    /**
     * 发送用户角色信息方法，一般游戏里角色等级或名称变更，游戏自行判断是否调用，或每隔几分钟调用一次
     *
     * @param roleInfo
     * @param userInfo
     */
    public void sendRoleInfo(RoleInfo roleInfo, UserInfo userInfo) {
        Log.d(TAG, "sendRoleInfo");
        // The Xiaomi server and zone both get the union client id and name, so the two always
        // carry the same values.
        RoleData data = new RoleData();
        data.setLevel(roleInfo.getRoleLevel());
        data.setRoleId(roleInfo.getRoleId());
        data.setRoleName(roleInfo.getRoleName());
        data.setServerId(roleInfo.getClientId());
        data.setServerName(roleInfo.getClientName());
        data.setZoneId(roleInfo.getClientId());
        data.setZoneName(roleInfo.getClientName());
        // Submits with the Activity stored by initSDK, not one supplied by the caller.
        MiCommplatform.getInstance().submitRoleData(mContext, data);

    }

    /**
     * 悬浮框接口调用，如果有调用弹出悬浮框接口就必须实现，没有悬浮框接口则可以不必实现。
     *
     * @param context
     * @param show    true代表显示，false代表隐藏
     */
    public void showWindowManager(Activity context, boolean show) {
        // Only logs; no floating window is shown or hidden.
        Log.d(TAG, "showWindowManager");
    }

    /**
     * 获取渠道的实名信息
     *
     * @return RealNameInfo
     */
    public RealNameInfo getRealNameInfo() {
        // The real-name data is the JSON string stored in the current user's extension, so this
        // method reads it rather than querying Xiaomi.
        UserInfo userInfo = TowerUnionSDK.getInstance().getUserInfo();
        RealNameInfo realNameInfo;
        Log.d(TAG, "小米服务端返回实名制信息："+userInfo.getExtension());
        try {
            JJJson json = new JJJson(userInfo.getExtension());
            // Only errcode 200 yields a result; any other errcode, or a parse error caught below,
            // returns null.
            if (200 == json.JsonInt("errcode")) {
                int age = json.JsonInt("age");
                int adult = json.JsonInt("adult");
                //更多参数根据小米返回参数自行添加
                int ageRange = 4;
                // When adult is 408 the range comes from age: age 12 gives range 2, age 17 gives
                // range 3, and age 18 or more keeps range 4. When adult is 409 the method returns
                // null, and any other adult value keeps range 4.
                if (408 == adult) {
                    if (age < 8) {
                        ageRange = 1;
                    } else if (age < 16) {
                        ageRange = 2;
                    } else if (age < 18) {
                        ageRange = 3;
                    }
                } else if (409 == adult) {
                    return null;
                }
                realNameInfo = new RealNameInfo();
                // Every returned result is marked type 2, whatever its age range.
                realNameInfo.setRealNameType(2);//是否是已实名用户，1：是；2：否
                realNameInfo.setAgeRange(ageRange);// 玩家所在年龄段，1：小于8周岁，2： 8-15周岁，3：16-17周岁，4：大于18周岁，
                return realNameInfo;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }
}
