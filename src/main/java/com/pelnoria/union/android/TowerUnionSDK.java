package com.pelnoria.union.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pelnoria.union.android.callback.IActivityCallback;
import com.pelnoria.union.android.callback.ITowerUnionListener;
import com.pelnoria.union.android.constant.BreakPointTag;
import com.pelnoria.union.android.entity.ProductInfo;
import com.pelnoria.union.android.entity.RealNameInfo;
import com.pelnoria.union.android.entity.RoleInfo;
import com.pelnoria.union.android.entity.UserInfo;
import com.pelnoria.union.android.mock.MockView;
import com.pelnoria.union.android.mock.utils.FloatUtil;
import com.pelnoria.union.android.network.NetworkManager;
import com.pelnoria.union.android.network.StringCallback;
import com.pelnoria.union.android.plugin.PayRepository;
import com.pelnoria.union.android.plugin.RealNameRepository;
import com.pelnoria.union.android.plugin.UserRepository;
import com.pelnoria.union.android.util.AdsTrack;
import com.pelnoria.union.android.util.AndroidUtils;
import com.pelnoria.union.android.util.IDCardUtils;
import com.pelnoria.union.android.util.JJJson;
import com.pelnoria.union.android.util.NetUtils;
import com.pelnoria.union.android.util.SDKTools;
import com.pelnoria.union.android.view.SimpleDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 聚合SDK入口类
 */
public class TowerUnionSDK {

    // 游客体验周期：15天（毫秒）
    private static final long FIFTEENDAYS = 1296000000L;

    private final String TAG = "TowerUnionSDK";

    /**
     * Created on the first getInstance call and never replaced afterwards, so user, role and
     * real-name state lasts until a code-9 logout clears it.
     */
    private static TowerUnionSDK instance;

    /**
     * Bound to the main looper in the constructor, so runOnMainThread can queue work even before
     * init has stored an activity.
     */
    private Handler mainThreadHandler;

    /**
     * The Activity given to init; dialogs, toasts, startActivity and device-point device lookups
     * all use it, so it is null until init runs.
     */
    private Activity context;
    /**
     * Only stored and returned here; it is filled by setApplication for channels that require an
     * Application.
     */
    private Application application;

    /**
     * Game-side receiver of every result; each forwarding method checks it for null, so results
     * are dropped silently while no listener is set.
     */
    private ITowerUnionListener listener;
    /**
     * In beta mode it holds the channel's object as given on code 4; otherwise it is replaced by a
     * new UserInfo built from the server's token-check reply (code 100). A code-9 logout resets it
     * to null; pay refuses to start while it is null.
     */
    private UserInfo userInfo;
    /**
     * Set only by sendRoleInfo after validation passes; pay refuses to run without it, and doPay
     * reads its client and role ids.
     */
    private RoleInfo roleInfo;
    /**
     * Drives purchase limits and the timer: an age range of 0 is handled as a tourist, 4 skips
     * every limit, and any other value goes through the server checks.
     */
    private RealNameInfo realNameInfo;
    /**
     * Last product passed to pay, read again by TowerUnionPayCallback on code 11 to report the
     * price to AdsTrack.
     */
    private ProductInfo productInfo;

    /**
     * Lazy creation on first call; later calls return the same object.
     */
    public static TowerUnionSDK getInstance() {
        if(instance == null){
            instance = new TowerUnionSDK();
        }
        return instance;
    }

    /**
     * The handler is the only state set here; everything else waits for init and the callbacks.
     */
    private TowerUnionSDK(){
        mainThreadHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * 初始化SDK
     * @param activity 上下文
     */
    public void init(Activity activity) {
        // Steps run in order: the activity is stored, each stage is tagged with a device point,
        // and the real-name modes are read last.
        Log.d(TAG, "init");
        // When the configured base URL equals the review URL, a toast tells the developer the
        // build points at the review environment; initialization still continues.
        if(TowerUnionConfig.getInstance().ReviewUrl.equals(TowerUnionConfig.getInstance().getBaseUrl())) {
            Toast.makeText(activity, "当前SDK为提审环境，如需上线请配置正式环境", Toast.LENGTH_SHORT).show();
        }

        // Must be stored before the first sendDevicePoint, which reads device, network and package
        // details from this context.
        this.context = activity;
        // The points bracket the stages: UNION_INIT_START, CHANNEL_INIT_START after the kit
        // starts, CHANNEL_INIT_END after the three repositories start, and UNION_INIT_END at the
        // end.
        sendDevicePoint(context, BreakPointTag.UNION_INIT_START);

        TowerUnionKit.getInstance().init(activity);
        sendDevicePoint(context, BreakPointTag.CHANNEL_INIT_START);

        // User, pay and real-name repositories are started in sequence; the real-name modes below
        // are read only after RealNameRepository has been initialized.
        UserRepository.getInstance().init();
        PayRepository.getInstance().init();
        RealNameRepository.getInstance().init();
        sendDevicePoint(context, BreakPointTag.CHANNEL_INIT_END);

        TowerUnionKit.getInstance().DataBreakPoint(BreakPointTag.SDK_CREATE,"");
        TowerUnionKit.getInstance().RotatingNetwork();
        sendDevicePoint(context, BreakPointTag.UNION_INIT_END);
        // Both modes are static and are re-read on every init, so a later init with a different
        // channel configuration changes how later logins and purchases are checked.
        antiAddictionMode= RealNameRepository.getInstance().getFcmType();
        realNameSource= RealNameRepository.getInstance().getSmrzType();
    }

    // 防沉迷模式，0和1表示不做实名与防沉迷处理
    private static int antiAddictionMode = 0;
    // 实名信息获取方式，2和3表示由渠道绑定实名信息
    private static int realNameSource = 0;

    // 设置SDK回调监听
    public void setSDKListener(ITowerUnionListener listener) {
        this.listener = listener;
    }

    /*
     * 初始化结果回调,调用setSDKListener后,在初始化结果通过ITowerUnionListener回调
     * */
    public void TowerUnionInitCallback(int code, String result) {
        // Forwards the channel's init result unchanged; nothing is stored.
        Log.d(TAG, "TowerUnionInitCallback");
        if (listener != null)
            listener.TowerUnionInitCallback(code, result);
    }

    /*
     * 调用登录接口后,在登录结果通过ITowerUnionListener回调
     * code 4
     * result 登录成功
     * code 5
     * result 登录失败
     *
     * userInfo 登录成功回调结果
     * */
    public void TowerUnionLoginCallback(int code, String result, UserInfo userInfo) {
        Log.d(TAG, "TowerUnionLoginCallback");
        // Beta mode skips the server token check, break points and all real-name handling: a
        // code-4 user is kept as given and every code goes to the listener at once.
        if (TowerUnionConfig.getInstance().isBeta()) {
            if (code == 4) {
                this.userInfo = userInfo;
            }
            if (listener != null) {
                listener.TowerUnionLoginCallback(code, result, userInfo);
            }
            return;
        }
        // 添加渠道登录结束节点
        sendDevicePoint(context, BreakPointTag.CHANNEL_LOGIN_END);

        // 渠道登录完成，判断实名
        if(code == 4)
        {
            // Shown on the stored activity and dismissed at the start of both onFailure and
            // onSuccess, so it stays up only while the token check runs.
            final ProgressDialog prodialog = ProgressDialog.show(context, "加载数据","获取用户信息");
            // Channel and game ids are overwritten from config before the request, so the server
            // always receives the configured values rather than the ones the channel filled in.
            userInfo.setChannelId(TowerUnionConfig.getInstance().getChannelId());
            userInfo.setGameId(TowerUnionConfig.getInstance().getGameId());

            // 添加渠道用户查询结束节点
            TowerUnionKit.getInstance().DataBreakPoint(BreakPointTag.SDK_LOGIN_OK,"");

            // 走SDK的验证程序
            String url = TowerUnionConfig.getInstance().getCheckTokenUrl();
            // The token-check request carries the channel identity and token plus device, OS and
            // app version details collected here.
            Map<String, String> params = new HashMap<>();
            params.put("channel_uid",userInfo.getChannelUserId());
            params.put("imei", SDKTools.GetIMEI(context));
            params.put("token", userInfo.getToken());
            params.put("gameid", userInfo.getGameId());
            params.put("channelid", userInfo.getChannelId());
            params.put("channel_username", userInfo.getChannelUsername());
            params.put("channel_nickname", userInfo.getChannelNickname());
            params.put("extension",userInfo.getExtension());
            params.put("cpsid", AndroidUtils.getChannel(context));
            params.put("brand",AndroidUtils.getDeviceBrand());
            params.put("device", AndroidUtils.getDeviceModel());
            params.put("os", AndroidUtils.getSystemVersion());
            params.put("versionname", AndroidUtils.getVersionName(context));
            params.put("versioncode", String.valueOf(AndroidUtils.getVersionCode(context)));
            NetworkManager manager = new NetworkManager(url, NetworkManager.NetworkMode.POST);
            // Only the key names are logged, so the token and device id stay out of the log.
            Log.d(TAG, "Login getCheckToken params = " + params.keySet().toString());
            manager.addParams(params);
            manager.execute(new StringCallback() {
                @Override
                public void onFailure(Exception e) {
                    prodialog.dismiss();
                    Log.d(TAG, "TowerUnionLoginCallback fail ");
                    loginCallbackFail("登录服务器维护中，请稍后再试");
                }

                @Override
                public void onSuccess(String result) {
                    prodialog.dismiss();
                    Log.d(TAG, "TowerUnionLoginCallback " + result);
                    // Server code 100 means the token was accepted; any other code, or a network
                    // failure, ends the login with a failure callback.
                    JJJson json = new JJJson(result);
                    int code = json.JsonInt("code");
                    if (code == 100) {
                        // A fresh UserInfo is built from the server's data; inside this anonymous
                        // class the bare name userInfo refers to the method's parameter, so only
                        // the avatar URL is copied from the channel's object.
                        TowerUnionSDK.this.userInfo = new UserInfo();
                        JJJson json_data = new JJJson(json.JsonString("data"));
                        TowerUnionSDK.this.userInfo.setUserId(json_data.JsonString("uid"));
                        TowerUnionSDK.this.userInfo.setChannelUserId(json_data.JsonString("channel_uid"));
                        TowerUnionSDK.this.userInfo.setGameId(json_data.JsonString("gameid"));
                        TowerUnionSDK.this.userInfo.setChannelId(json_data.JsonString("channelid"));
                        TowerUnionSDK.this.userInfo.setToken(json_data.JsonString("token"));
                        TowerUnionSDK.this.userInfo.setAvatarUrl(userInfo.getAvatarUrl());
                        TowerUnionSDK.this.userInfo.setChannelUsername(json_data.JsonString("channel_username"));
                        TowerUnionSDK.this.userInfo.setChannelNickname(json_data.JsonString("channel_nickname"));
                        TowerUnionSDK.this.userInfo.setExtension(json_data.JsonString("extension"));
                        // A first_login value of exactly "1" marks a newly registered account and
                        // is reported once to AdsTrack.
                        String firstlogin = json_data.JsonString("first_login");
                        if(!SDKTools.isNullOrEmpty(firstlogin) && "1".equals(firstlogin)) {
                            //新用户注册
                            AdsTrack.getInstance().onUnionRegister(TowerUnionSDK.this.userInfo.getUserId());
                        }
                        // 根据防沉迷模式决定后续的实名处理
                        if(antiAddictionMode == 0 || antiAddictionMode == 1)
                        {
                            // Modes 0 and 1 end the login here, with no real-name info stored.
                            loginCallbackSuccess("登录认证成功");
                        } else if(antiAddictionMode == 2 || antiAddictionMode ==3)
                        {
                            // 实名+防沉迷规则都以此为主
                            realNameInfo = RealNameRepository.getInstance().getRealNameInfo();
                            // With no channel real-name info, real-name sources 2 and 3 ask the
                            // channel repository to bind it; other sources fall back to a tourist
                            // record (age range 0, type 2) and the local tourist check.
                            if(realNameInfo == null){
                                if(realNameSource == 2 || realNameSource ==3)
                                {
                                    //获取并更新实名信息
                                    RealNameRepository.getInstance().BindRealNameInfo();
                                } else
                                {
                                    // 未获取到实名信息，按游客处理
                                    RealNameInfo tourist = new RealNameInfo();
                                    tourist.setAgeRange(0);
                                    tourist.setRealNameType(2);
                                    realNameInfo = tourist;
                                    antiAddiction();
                                }

                            }else{
                                // 需要上报实名
                                doReportRealInfo();
                            }
                        } else if(antiAddictionMode == 4)
                        {
                            // Mode 4 asks the union server for the account's real-name record
                            // instead of the channel.
                            doCheckRealInfo();
                        }

                    } else {
                        // The channel login succeeded but the server rejected the token.
                        loginCallbackFail("登录认证失败");
                    }

                }
            });
        }else{
            // Any channel code other than 4 counts as a channel failure; the SDK_LOGIN_FAIL point
            // is recorded before the game is told.
            Log.d(TAG, "TowerUnionLoginCallback 第三方登录失败 ");
            TowerUnionKit.getInstance().DataBreakPoint(BreakPointTag.SDK_LOGIN_FAIL,"");
            loginCallbackFail("第三方登录异常");
        }
    }

    /*
     * 登出结果回调
     * code 9 时清除当前登录状态
     */
    public void TowerUnionLogoutCallback(int code, String result) {
        // Code 9 stops the two-minute online timer and drops user, role and real-name state, so
        // pay and onlineTime see a logged-out state; other codes are only forwarded.
        if (code == 9) {
            if (updateTimer != null) {
                updateTimer.cancel();
                updateTimer = null;
            }
            roleInfo = null;
            userInfo = null;
            realNameInfo = null;
        }
        if (listener != null)
            listener.TowerUnionLogoutCallback(code, result);
    }

    /*
     * 支付结果回调
     * 游戏所有的支付请求完成后，都会回调这里。
     *  11/渠道支付成功
     *  12/渠道支付失败
     * */
    public void TowerUnionPayCallback(int code, String result) {
        // Logged at error level so every payment result shows up in release logs.
        Log.e(TAG, "pay callback, code = " + code + ", result = " + result);
        if (listener != null)
            listener.TowerUnionPayCallback(code, result);
        // 公共广告支付成功回调
        if (code == 11) {
            // On channel success the price stored by pay and the current user id go to AdsTrack;
            // this call runs after the game's listener has already been notified.
            AdsTrack.getInstance().onUnionPay(productInfo.getPrice(),userInfo.getUserId());
        }
    }

    /*
     * 绑定手机结果回调
     * */
    public void TowerUnionBindPhoneCallback(int code, String result) {
        // Forwarded unchanged; no state is kept.
        if (listener != null)
            listener.TowerUnionBindPhoneCallback(code, result);
    }

    /*
     * 游戏退出中心回调
     * */
    public void TowerUnionExitGameCallback(int code, String result) {
        // Forwarded unchanged; no state is kept.
        if (listener != null)
            listener.TowerUnionExitGameCallback(code, result);
    }

    /**
     * 渠道实名认证回调
     * @param code 19 按游客处理，18 获取到实名信息，其他表示失败
     * @param info 实名认证信息，为空时从渠道缓存中获取
     */
    public void TowerUnionRealNameCallback(int code, RealNameInfo info) {
        // Code 19 builds the same tourist record used during login (age range 0, type 2) and goes
        // straight to the local tourist check without reporting to the server.
        if(19 == code) {
            RealNameInfo tourist = new RealNameInfo();
            tourist.setAgeRange(0);
            tourist.setRealNameType(2);
            realNameInfo = tourist;
            antiAddiction();
        } else if(18 == code) {
            // Code 18 prefers the info passed in; when it is null the repository cache is tried,
            // and if that is also empty the login fails.
            if(info != null) {
                realNameInfo = info;
            }else {
                RealNameInfo cache = RealNameRepository.getInstance().getRealNameInfo();
                if (cache == null) {
                    loginCallbackFail("获取实名信息失败！");
                    return;
                }
                realNameInfo = cache;
            }
            // 获取到实名信息，进行上报判断
            doReportRealInfo();
        } else {
            // Any other code is a channel failure: the user sees a toast and the game receives a
            // login failure.
            Toast.makeText(context, "实名信息更新失败，请尝试重新登录", Toast.LENGTH_SHORT).show();
            loginCallbackFail("未收到渠道的实名认证信息");
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////
    // 以下为SDK提供的接口帮助类
    ///////////////////////////////////////////////////////////////////////////////////
    private IActivityCallback activityCallback;

    /**
     * onActivityResult的回调函数
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This and every lifecycle hook below do nothing until a channel registers
        // activityCallback through setActivityCallback.
        if (activityCallback != null) {
            activityCallback.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * onBackPressed的回调函数
     */
    public void onBackPressed() {
        if (activityCallback != null) {
            activityCallback.onBackPressed();
        }
    }

    /**
     * 配置切换方法
     * @param newConfig
     */
    public void onConfigurationChanged(Configuration newConfig) {
        if(activityCallback != null) {
            activityCallback.onConfigurationChanged(newConfig);
        }
    }

    /**
     * 销毁方法
     */
    public void onDestroy() {
        if(activityCallback != null) {
            activityCallback.onDestroy();
        }
    }

    /**
     * Activity onNewIntent的回调函数
     * @param intent
     */
    public void onNewIntent(Intent intent) {
        if(activityCallback != null) {
            activityCallback.onNewIntent(intent);
        }
    }

    /**
     * onPause的回调函数
     */
    public void onPause() {
        if(activityCallback != null) {
            activityCallback.onPause();
        }
    }

    /**
     * onRequestPermissionsResult的回调函数
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(activityCallback != null) {
            activityCallback.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * onRestart的回调函数
     */
    public void onRestart() {
        if(activityCallback != null) {
            activityCallback.onRestart();
        }
    }

    /**
     * onResume的回调函数
     */
    public void onResume() {
        if(activityCallback != null){
            activityCallback.onResume();
        }
    }

    /**
     * onStart的回调函数
     */
    public void onStart() {
        if(activityCallback != null) {
            activityCallback.onStart();
        }
    }

    /**
     * onStop的回调函数
     */
    public void onStop() {
        if(activityCallback != null) {
            activityCallback.onStop();
        }
    }

    /**
     * 如果要获取Application
     * @return Application
     */
    public Application getApplication() {
        // Null unless setApplication was called.
        return application;
    }

    /**
     * 部分渠道必须继承Application的情况下，要求从Application中调用并保存Application
     * ，否则请完成无视该函数
     * @param application
     */
    public void setApplication(Application application) {
        // Only stored here; this class never reads it apart from getApplication.
        this.application = application;
    }

    /**
     * Activity的回调接口类，部分渠道要求对Activity提供回调，同理，大部分渠道，请完全
     * 无视
     * @param activityCallback 回调类
     */
    public void setActivityCallback(IActivityCallback activityCallback) {
        // Replaces any earlier callback; passing null turns the lifecycle hooks back into no-ops.
        this.activityCallback = activityCallback;
    }

    /**
     * 更多游戏
     */
    public void moreGames() {
        Log.d(TAG, "ShowMoreGames");
        // Posted to the main looper, so the channel UI opens after the current call returns.
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                UserRepository.getInstance().MoreGames();
            }
        });
    }

    /**
     * 是否显示更多游戏
     */
    public boolean isShowMoreGames() {
        Log.d(TAG, "isShowMoreGames");
        // Runs on the caller's thread, unlike the UI calls, and returns the channel's answer
        // directly.
        return UserRepository.getInstance().IsShowMoreGames();
    }

    /**
     * 返回渠道的音乐设置
     */
    public int isMusic() {
        Log.d(TAG, "isMusic");
        // Returned as the channel's int value without mapping.
        return UserRepository.getInstance().IsMusic();
    }

    /**
     * 展示退出游戏框
     */
    public void exitGame() {
        Log.d(TAG, "exitGame");
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Beta mode shows the mock exit dialog instead of the channel's.
                if (TowerUnionConfig.getInstance().isBeta()) {
                    MockView.getInstance().ShowExitgameView(context);
                    return;
                }

                UserRepository.getInstance().ShowExitGame();
            }
        });
    }

    /**
     * 是否需要使用渠道退出
     */
    public boolean isUnionExitGame() {
        Log.d(TAG, "isUnionExitGame");
        // Runs on the caller's thread and returns the channel's answer directly.
        return UserRepository.getInstance().IsUnionExitGame();
    }


    public void openFullScreenWindow(final int Type) {
        // Type 2 opens the privacy policy page; any other value opens the user agreement. Not
        // posted to the main thread, so it starts the activity from the caller's thread using the
        // stored context.
        Log.d(TAG, "openFullScreenWindow Type="+Type);
        // 2 为隐私政策，其他为用户协议
        String strUrl = Type == 2 ? "http://agreement.example/index.php/user/xieyi/yinsi"
                : "http://agreement.example/index.php/user/xieyi";

        try {
            // The web view activity is loaded by name; if the class is absent from the build, the
            // exception is printed and no page opens.
            Class classRef =
                    Class.forName("com.pelnoria.union.android.view.WebViewActivity");
            Intent intent = new Intent(context, classRef);
            intent.putExtra("WebUrl",strUrl);
            context.startActivity(intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }


    }
    /**
     * 调用登录接口
     */
    public void login() {
        // The UNION_LOGIN_START point goes out on the caller's thread before the UI work is
        // queued; the result comes back later through TowerUnionLoginCallback.
        Log.d(TAG, "login");
        sendDevicePoint(context, BreakPointTag.UNION_LOGIN_START);
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                TowerUnionKit.getInstance().DataBreakPoint(BreakPointTag.SDK_LOGIN_ST, "");
                // Beta mode shows the mock login view, and the CHANNEL_LOGIN_START point is not
                // sent.
                if (TowerUnionConfig.getInstance().isBeta()) {
                    MockView.getInstance().ShowLoginView(context);
                    return;
                }
                sendDevicePoint(context, BreakPointTag.CHANNEL_LOGIN_START);
                UserRepository.getInstance().ShowLoginView();
            }
        });
    }

    /**
     * 调用登出接口，触发渠道登出
     */
    public void logout() {
        Log.d(TAG, "logout");

        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (TowerUnionConfig.getInstance().isBeta()) {
                    // In beta mode no channel is involved, so the code-9 logout callback is
                    // invoked directly; it clears the stored state and notifies the listener.
                    TowerUnionSDK.this.TowerUnionLogoutCallback(9, "测试环境登出");
                    return;
                }
                UserRepository.getInstance().Logout();
            }
        });
    }

    /**
     * 显示渠道的用户中心
     */
    public void showUserCenter() {
        Log.d(TAG, "showUserCenter");

        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // No beta branch here; the channel user center is always requested.
                UserRepository.getInstance().ShowUserCenter();
            }
        });
    }

    /**
     * 显示或隐藏渠道悬浮框
     * @param show
     */
    public void showWindowManager(final boolean show) {
        Log.d(TAG, "showWindowManager " + show);

        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Beta mode uses the mock floating window; it is created before it is shown.
                if (TowerUnionConfig.getInstance().isBeta()) {
                    if (show) {
                        FloatUtil.createFloatWindow(context);
                        FloatUtil.showFloat();
                    } else {
                        FloatUtil.hideFloat();
                    }
                    return;
                }
                UserRepository.getInstance().ShowWindowManager(show);
            }
        });
    }

    /**
     * 获取渠道扩展信息
     * @return 渠道扩展信息
     */
    public String extension() {
        Log.d(TAG, "Extension");

        // Runs on the caller's thread and returns the channel's extension string unchanged.
        return UserRepository.getInstance().Extension();
    }

    /**
     * 发送角色信息
     */
    public void sendRoleInfo(final RoleInfo roleInfo) {
        Log.d(TAG, "sendRoleInfo");
        // The SEND_ROLE point is sent before validation, so it is recorded even for a role that
        // will be rejected.
        sendDevicePoint(context, BreakPointTag.SEND_ROLE);
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Validation runs on the main thread; any result other than "success" is shown in
                // a toast and the role is neither stored nor sent.
                String result = RoleInfo.DetectionParam(roleInfo);
                if (!result.equals("success")) {
                    Toast.makeText(context,"角色参数异常:"+result, Toast.LENGTH_SHORT).show();
                    return;
                }

                // Inside the runnable, roleInfo is the method's final parameter, which is copied
                // into the field that pay and doPay later read.
                TowerUnionSDK.this.roleInfo = roleInfo;

                // 统一上报一份
                reportRoleInfo(roleInfo);

                if (TowerUnionConfig.getInstance().isBeta()){
                    MockView.getInstance().ShowRoleInfoView(context,roleInfo);
                    return;
                }

                if(TowerUnionSDK.this.roleInfo != null){
                    UserRepository.getInstance().SendRoleInfo(roleInfo,userInfo);
                }
            }
        });
    }

    /**
     * 支付
     * @param productInfo
     */
    public void pay(final ProductInfo productInfo) {
        // Every product getter is called here at once, so productInfo must be non-null before
        // anything else happens.
        Log.d(TAG, "Pay  productId="
                + productInfo.getProductId() + " productName="
                + productInfo.getProductName() + " productDesc="
                + productInfo.getProductDesc() + " price="
                + productInfo.getPrice() + " buyNum="
                + productInfo.getBuyNum() + " currency="
                + productInfo.getCurrency() +" rate="
                + productInfo.getRate() +" extension="
                + productInfo.getExtension()
        );
        // Stored before the work is posted so TowerUnionPayCallback can read the price once the
        // channel reports back.
        this.productInfo = productInfo;
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Purchase gates in order: logged in, role sent, then the real-name rules for
                // modes other than 0 and 1.
                if(userInfo == null){
                    Toast.makeText(context,"请先登录", Toast.LENGTH_SHORT).show();
                    return;
                }

                if(roleInfo == null){
                    Toast.makeText(context,"角色信息异常", Toast.LENGTH_SHORT).show();
                    return;
                }

                // 未开启防沉迷时直接支付
                if(antiAddictionMode == 0 || antiAddictionMode == 1)
                {
                    // Modes 0 and 1 consult neither real-name info nor spending limits.
                    doPay(productInfo);
                    return;
                }

                // 提示实名信息
                if(realNameInfo == null) {
                    // Under modes 2 to 4 a missing real-name record blocks the purchase.
                    Toast.makeText(context,"实名信息异常", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    // 判断是否为未成年
                    if(realNameInfo.getAgeRange() == 0)
                    {
                        // Age range 0 (tourist) is refused; 4 pays without a limit check; any
                        // other range asks the server whether this amount is allowed.
                        Toast.makeText(context,"游客账户不能充值",Toast.LENGTH_SHORT).show();
                    } else if(realNameInfo.getAgeRange() == 4)
                    {
                        doPay(productInfo);
                    } else {
                        // 判断金额是否超额
                        String url = TowerUnionConfig.getInstance().getCheckRemainMoneyUrl();
                        // The server decides from the app, channel account and price whether the
                        // amount fits the age group's single-payment and monthly limits.
                        Map<String, String> map = new HashMap<>();
                        map.put("app_id", TowerUnionConfig.getInstance().getAppId());
                        map.put("channel_id", userInfo.getChannelId());
                        map.put("channel_userid", userInfo.getChannelUserId());
                        map.put("money", productInfo.getPrice());
                        NetworkManager manager = new NetworkManager(url, NetworkManager.NetworkMode.GET);
                        Log.d(TAG, "RealName CheckPayMoney params = " + map.toString());
                        manager.addParams(map);
                        manager.execute(new StringCallback() {
                            @Override
                            public void onFailure(Exception e) {
                                // A failed limit check only shows a toast; no pay callback reaches
                                // the game.
                                Log.d(TAG, "CheckPayMoney fail "+ e.getMessage());
                                Toast.makeText(context,"聚合获取剩余充值金额失败",Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            protected void onSuccess(String result ) {
                                Log.d(TAG, "CheckPayMoney" + result);
                                JJJson json = new JJJson(result);
                                int code = json.JsonInt("code");
                                // Code 0 with client_action 0 allows payment; another action means
                                // the limit was exceeded, code -1 shows the server's own message,
                                // and other codes show a generic error. None of these rejections
                                // call TowerUnionPayCallback.
                                if (code == 0) {
                                    JJJson json_data = new JJJson(json.JsonString("data"));
                                    int client_action =json_data.JsonInt("client_action");
                                    if(client_action == 0)
                                    {
                                        doPay(productInfo);
                                    } else {
                                        Log.d(TAG, "已经超过该年临段当月额度或单次充值过高！");
                                        Toast.makeText(context,"已经超过该年临段当月额度或单次充值过高！",Toast.LENGTH_SHORT).show();
                                    }

                                } else if(code == -1) {
                                    Toast.makeText(context,json.JsonString("msg"),Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(context,"支付防成迷请求错误！",Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                }


            }
        });
    }

    /**
     * 获取绑定状态
     */
    public void getCellphoneNumberBindingStatus() {
        Log.d(TAG, "getCellphoneNumberBindingStatus");

        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Posted to the main thread; the binding result comes back through
                // TowerUnionBindPhoneCallback.
                UserRepository.getInstance().BindPhone();
            }
        });
    }

    /**
     * 获取实名信息
     * @return SDK中保存的实名信息
     */
    public RealNameInfo getRealNameInfo() {
        // Null before a real-name step has run and after a code-9 logout.
        return realNameInfo;
    }

    /**
     * 获取当前角色信息
     * @return 当前角色信息
     */
    public RoleInfo getRoleInfo() {
        // Null until a role passes validation in sendRoleInfo, and after a code-9 logout.
        return roleInfo;
    }

    /**
     * 获取当前登录的账号信息
     * @return 当前登录用户的信息
     */
    public UserInfo getUserInfo() {
        // Null before login, and after a code-9 logout.
        return userInfo;
    }

    public Activity getContext() {
        // The activity stored by init, or null before it.
        return context;
    }

    /**
     * Handler.post always queues, even when called on the main thread, so the runnable runs later
     * rather than inline; the runOnUiThread branch applies only when no handler exists.
     */
    public void runOnMainThread(Runnable runnable) {
        if (mainThreadHandler != null) {
            mainThreadHandler.post(runnable);
        } else if (context != null) {
            context.runOnUiThread(runnable);
        }
    }

    /**
     * Failure is sent as code 5 with a null user, and the UNION_LOGIN_END point closes the login
     * attempt.
     */
    public void loginCallbackFail(String msg) {
        if (listener != null) {
            listener.TowerUnionLoginCallback(5, msg, null);
        }
        sendDevicePoint(context,BreakPointTag.UNION_LOGIN_END);
    }

    /**
     * Success is sent as code 4 with the verified user, then the play-time session starts.
     */
    public void loginCallbackSuccess(String msg) {
        if (listener != null) {
            listener.TowerUnionLoginCallback(4, msg, userInfo);
        }
        sendDevicePoint(context,BreakPointTag.UNION_LOGIN_END);
        // The session start is kept in whole seconds as a string, for example 1234567890123 ms
        // becomes "1234567890"; doTimeCumulative sends it as session_ts.
        session_ts = "" + System.currentTimeMillis() / 1000;
        // Any earlier timer is cancelled first, so a second successful login does not leave two
        // timers reporting.
        if (updateTimer != null) {
            updateTimer.cancel();
        }
        updateTimer = new Timer();
        // The first tick comes 120000 ms (two minutes) after login and then every two minutes;
        // each tick hops to the main thread before calling onlineTime.
        updateTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        onlineTime();
                    }
                });
            }
        }, 120000, 120000);

        // Reads userInfo directly, so every success path expects a logged-in user.
        AdsTrack.getInstance().onUnionLogin(userInfo.getUserId());
    }

    // 2分钟更新一次时间
    public void onlineTime()
    {
        // Modes 0 and 1 and a missing real-name record skip all time tracking.
        if(antiAddictionMode == 0 || antiAddictionMode == 1 || realNameInfo == null)
        {
            return;
        }
        // Tourists (age range 0) are counted in the local file, range 4 is not tracked, and every
        // other range is reported to the server.
        if(realNameInfo.getAgeRange() == 0)
        {
            updateTouristsTime();
        } else if(realNameInfo.getAgeRange() == 4) {
            return;
        } else
        {
            doTimeCumulative();
        }
    }

    /**
     * Asks for a name and ID number in a dialog that cannot be dismissed by back or outside taps,
     * so the user must either submit or choose the tourist path.
     */
    public void showCheckRealNameAlert() {

        // 创建弹窗
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The form is two text fields stacked in a vertical layout.
        builder.setTitle("实名认证");

        // 创建布局
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        // 姓名输入框
        final EditText etName = new EditText(context);
        etName.setHint("请输入您的姓名");

        // 身份证输入框
        final EditText etIdCard = new EditText(context);
        etIdCard.setHint("请输入您的身份证");

        // 将输入框添加到布局
        layout.addView(etName);
        layout.addView(etIdCard);

        // 将布局添加到弹窗
        builder.setView(layout);

        // 设置弹窗不可取消
        builder.setCancelable(false);

        // 添加按钮
        builder.setPositiveButton("确定", null);
        // Cancel turns the account into a tourist (age range 0, type 2) and runs the local tourist
        // check.
        builder.setNegativeButton("取消", new AlertDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                RealNameInfo tourist = new RealNameInfo();
                tourist.setAgeRange(0);
                tourist.setRealNameType(2);
                realNameInfo = tourist;
                antiAddiction();
            }
        });

        // 显示弹窗
        final AlertDialog dialog = builder.create();
        // The positive button can only be fetched after show; it is set with a null listener first
        // so the button exists at all.
        dialog.show();

        // 重写确定按钮逻辑，校验失败时不关闭弹窗
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 获取输入框的内容
                String name = etName.getText().toString().trim();
                String idCard = etIdCard.getText().toString().trim();

                Log.d(TAG, "提交实名信息");

                // 检查输入框是否为空
                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(idCard)) {
                    Toast.makeText(context, "姓名或身份证不能为空!", Toast.LENGTH_SHORT).show();
                } else {
                    // The ID number is checked locally before anything is sent; on failure the
                    // dialog stays open for another try.
                    IDCardUtils idCardUtils = new IDCardUtils(idCard, null);
                    if (idCardUtils.validate()) {
                        // 身份证正确，更新信息
                        // 上报用户信息
                        RealNameInfo entered = new RealNameInfo();
                        // Type 0 and a temporary age range of 0 are stored; the report's reply
                        // replaces the age range, or leaves it at 0 (tourist) when the server
                        // rejects the record.
                        entered.setRealNameType(0);
                        entered.setAgeRange(0);
                        entered.setFullName(name);
                        entered.setIdCard(idCard);
                        realNameInfo = entered;
                        // The report runs first and the dialog closes right after; the login
                        // result comes from the report's callback.
                        doReportRealInfo();
                        dialog.dismiss(); // 关闭弹窗
                    } else {
                        Toast.makeText(context, "无效的身份证!", Toast.LENGTH_SHORT).show(); // 检查失败的处理逻辑
                    }
                }
            }
        });
    }

    /**
     * realNameInfo must already be set. Age range 0 is decided locally from the tourist file; any
     * other range asks the server how much play time is left.
     */
    public void antiAddiction()
    {
        if(realNameInfo.getAgeRange() == 0)
        {
            // A tourist may log in while the device stays within its 15-day window and has fewer
            // than 30 recorded ticks.
            if(isTouristsCanPlay())
            {
                loginCallbackSuccess("登录成功！");
            } else {
                loginCallbackFail("该游客体验时间已经用完！");
                Toast.makeText(context, "该设备游客体验时间已经用完！", Toast.LENGTH_SHORT).show();
            }
        }
        else {
            doCheckAntiAddictionTime();
        }
    }

    public void doCheckAntiAddictionTime()
    {
        // Asks the server, by app and channel account, whether the player may start a session now.
        String url = TowerUnionConfig.getInstance().getCheckAntiAddictionTimeUrl();
        Map<String, String> map = new HashMap<>();
        map.put("app_id", TowerUnionConfig.getInstance().getAppId());
        map.put("channel_id", userInfo.getChannelId());
        map.put("channel_userid", userInfo.getChannelUserId());
        NetworkManager manager = new NetworkManager(url, NetworkManager.NetworkMode.GET);
        Log.d(TAG, "RealName CheckAntiAddictionTime params = " + map.toString());
        manager.addParams(map);
        manager.execute(new StringCallback() {
            @Override
            public void onFailure(Exception e) {
                Log.d(TAG, "CheckAntiAddictionTimeCallback fail "+ e.getMessage());
                // A network failure still completes the login; only the message notes the missing
                // time check.
                loginCallbackSuccess("登录成功，但查询用户剩余时长失败！");
            }

            @Override
            protected void onSuccess(String result ) {
                Log.d(TAG, "CheckAntiAddictionTimeCallback " + result);
                JJJson json = new JJJson(result);
                int code = json.JsonInt("code");
                if (code == 0) {
                    JJJson json_data = new JJJson(json.JsonString("data"));
                    int remaining_time = json_data.JsonInt("remaining_time");
                    int client_action =json_data.JsonInt("client_action");
                    // client_action 4 blocks the login and shows the server's message; 3 logs in
                    // and shows the minutes left; any other action simply logs in.
                    if(client_action == 4) {
                        loginCallbackFail("未成年人超过游戏时长！");
                        Toast.makeText(context,json.JsonString("msg"),Toast.LENGTH_SHORT).show();
                    } else if(client_action == 3) {
                        loginCallbackSuccess("登录成功");
                        Toast.makeText(context,"您还剩["+remaining_time+"]分钟游玩时长！", Toast.LENGTH_SHORT).show();
                    } else
                    {
                        loginCallbackSuccess("登录成功");
                    }
                } else {
                    // A non-zero server code is treated like a failed lookup: login goes ahead.
                    loginCallbackSuccess("登录成功，但查询用户剩余时长失败！");
                }
            }
        });
    }

    public void doCheckRealInfo()
    {
        // Used by mode 4 to fetch the account's stored real-name level from the union server.
        String url = TowerUnionConfig.getInstance().getCheckRealNameUrl();
        Map<String, String> map = new HashMap<>();
        map.put("channel_id", userInfo.getChannelId());
        map.put("channel_userid", userInfo.getChannelUserId());
        map.put("channel_username", userInfo.getChannelUsername());
        NetworkManager manager = new NetworkManager(url, NetworkManager.NetworkMode.GET);
        Log.d(TAG, "RealName check params = " + map.toString());
        manager.addParams(map);
        manager.execute(new StringCallback() {
            @Override
            public void onFailure(Exception e) {
                Log.d(TAG, "doCheckRealInfoCallback fail： "+ e.getMessage());
                // A network failure logs the player in without changing realNameInfo; if it is
                // null, onlineTime tracks nothing and pay stops at the real-name check.
                loginCallbackSuccess("登录成功，实名信息查询失败！");
            }

            @Override
            protected void onSuccess(String result ) {
                Log.d(TAG, "doCheckRealInfoCallback " + result);
                JJJson json = new JJJson(result);
                int code = json.JsonInt("code");
                // Code 0 turns identity_level into the age range and runs the time check; any
                // other code asks the player for their details in the real-name dialog.
                if (code == 0) {
                    JJJson json_data = new JJJson(json.JsonString("data"));
                    int identity_level = json_data.JsonInt("identity_level");
                    String fullname = json_data.JsonString("fullname");
                    RealNameInfo checked = new RealNameInfo();
                    checked.setAgeRange(identity_level);
                    checked.setFullName(fullname);
                    checked.setRealNameType(2);
                    realNameInfo = checked;
                    antiAddiction();
                } else {
                    showCheckRealNameAlert();
                }
            }
        });
    }

    public void doReportRealInfo()
    {
        // Sends the current real-name record for this channel account; realNameInfo and userInfo
        // must both be set.
        String url = TowerUnionConfig.getInstance().getReportRealNameUrl();
        Map<String, String> map = new HashMap<>();
        map.put("channel_id", userInfo.getChannelId());
        map.put("channel_userid", userInfo.getChannelUserId());
        map.put("channel_username", userInfo.getChannelUsername());
        map.put("fullname", realNameInfo.getFullName());
        map.put("type", String.valueOf(realNameInfo.getRealNameType()));
        map.put("identity_value",realNameInfo.getRealNameTypeValue());
        NetworkManager manager = new NetworkManager(url, NetworkManager.NetworkMode.POST);
        // Only key names are logged, so name and ID values stay out of the log.
        Log.d(TAG, "RealName report params = " + map.keySet().toString());
        manager.addParams(map);
        manager.execute(new StringCallback() {
            @Override
            public void onFailure(Exception e) {
                Log.d(TAG, "doReportRealInfoCallback fail "+ e.getMessage());
                // A network failure logs in at once and skips antiAddiction; the age range stays
                // as it was, which is 0 (tourist) for details entered in the dialog.
                loginCallbackSuccess("登录成功，但实名信息保存失败！");
            }

            @Override
            protected void onSuccess(String result ) {
                Log.d(TAG, "doReportRealInfoCallback " + result);
                JJJson json = new JJJson(result);
                int code = json.JsonInt("code");
                // Code 0 makes the server's identity_level the new age range; any other code
                // downgrades the record to age range 0, so the player continues as a tourist.
                if (code == 0) {
                    JJJson json_data = new JJJson(json.JsonString("data"));
                    int identity_level = json_data.JsonInt("identity_level");
                    realNameInfo.setAgeRange(identity_level);
                    Toast.makeText(context,"实名信息上传成功！", Toast.LENGTH_SHORT).show();
                } else {
                    realNameInfo.setAgeRange(0);
                    Toast.makeText(context,"实名信息无效，将以游客模式进行游戏！", Toast.LENGTH_SHORT).show();
                }
                // Both outcomes end in antiAddiction, which uses the age range just set to finish
                // the login.
                antiAddiction();
            }
        });

    }

    // 判断本地游客状态
    public boolean isTouristsCanPlay() {
        // The file stores "startMillis,count" for each app id; count is the number of two-minute
        // ticks recorded since start, beginning at 1.
        String fileName = "tower_" + TowerUnionConfig.getInstance().getAppId() + "_data.txt";
        String readData = SDKTools.getFromSDCard(fileName);
        // No record yet: one is started now with count 1, and the player may play.
        if(TextUtils.isEmpty(readData)) {
            // 第一次初始化，赋值当前为当前时间
            SDKTools.saveToSDCard(fileName, System.currentTimeMillis() + ",1");
            // 默认不足15天，且初始化次数不等于30，返回为true
            return true;
        } else {
            // 获取开始时间
            String[] split = readData.split(",");
            // Content that lacks a comma or has non-numeric parts makes these parses throw, and
            // nothing here catches it.
            long start = Long.valueOf(split[0]);
            int count = Integer.valueOf(split[1]);
            // Within 15 days of start, 30 or more ticks end tourist play; for example, a record
            // started with count 1 reaches 30 after 29 ticks, about 58 minutes of play, and later
            // logins in that window are then refused.
            if((System.currentTimeMillis() - start) <= FIFTEENDAYS) {
                // 15天内的状态
                if(count >= 30) {
                    return false;
                } else {
                    return true;
                }
            } else {
                // 超过15天的重新记时
                SDKTools.saveToSDCard(fileName, System.currentTimeMillis() + ",1");
            }
        }
        // Reached only after an expired window has been restarted with count 1, so the tourist may
        // play again.
        return true;
    }

    // 更新本地游客时间
    public void updateTouristsTime() {
        // 本地更新游客时间
        String fileName = "tower_" + TowerUnionConfig.getInstance().getAppId() + "_data.txt";
        // An empty or missing record is only logged; no tick is counted.
        String readData = SDKTools.getFromSDCard(fileName);
        if (TextUtils.isEmpty(readData)) {
            Log.e(TAG, "拉取本地游客累计时间出错~");
        } else {
            // 累计数据更新，并计算是否超过时长
            String[] split = readData.split(",");
            // The start time is kept unchanged and only the count is raised by one per two-minute
            // tick.
            long startTime = Long.valueOf(split[0]);
            int count = Integer.valueOf(split[1]);
            // 写入文件
            count = count + 1;
            SDKTools.saveToSDCard(fileName, startTime + "," + count);
            // 防沉迷维护
            if (count >= 30) {
                // At 30 ticks a toast is posted and a code-9 logout runs, which stops the timer,
                // clears user state and notifies the game.
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "您的游戏体验时间已经用完", Toast.LENGTH_SHORT).show();
                    }
                });
                TowerUnionLogoutCallback(9, "超出体验时长");
            }
        }
    }

    public void doTimeCumulative()
    {
        // Reports the session's start and current time in seconds for this app and channel
        // account; the server replies with remaining minutes and an action.
        String url = TowerUnionConfig.getInstance().getTimeCumulativeUrl();
        Map<String, String> map = new HashMap<>();
        map.put("app_id", TowerUnionConfig.getInstance().getAppId());
        map.put("channel_id", userInfo.getChannelId());
        map.put("channel_userid", userInfo.getChannelUserId());
        map.put("session_ts", session_ts);
        map.put("current_ts", ""+System.currentTimeMillis()/1000);
        NetworkManager manager = new NetworkManager(url, NetworkManager.NetworkMode.POST);
        Log.d(TAG, "RealName TimeCumulative params = " + map.toString());
        manager.addParams(map);
        manager.execute(new StringCallback() {
            @Override
            public void onFailure(Exception e) {
                // Failures are only logged; the next tick simply reports again.
                Log.d(TAG, "TimeCumulativeCallback fail "+ e.getMessage());
            }

            @Override
            protected void onSuccess(String result ) {
                Log.d(TAG, "TimeCumulativeCallback" + result);
                JJJson json = new JJJson(result);
                int code = json.JsonInt("code");
                if (code == 0) {
                    JJJson json_data = new JJJson(json.JsonString("data"));
                    int remaining_time = json_data.JsonInt("remaining_time");
                    int client_action =json_data.JsonInt("client_action");
                    // client_action 4 forces a code-9 logout with the server's message; 3 shows
                    // the minutes left; 1 shows a rest reminder; other actions are only logged.
                    if(client_action == 4) {
                        TowerUnionSDK.this.TowerUnionLogoutCallback(9, "超出未成年人游戏时间！");
                        Toast.makeText(context,json.JsonString("msg"),Toast.LENGTH_SHORT).show();
                    } else if(client_action == 3) {
                        Toast.makeText(context,"您还剩["+remaining_time+"]分钟游玩时长！", Toast.LENGTH_SHORT).show();
                    } else if(client_action == 1) {
                        Toast.makeText(context,"您已经长时间在线，请注意休息！", Toast.LENGTH_SHORT).show();
                    } else
                    {
                        Log.d(TAG, "游戏时间正常！");
                    }
                }
            }
        });
    }

    public void doPay(final ProductInfo productInfo) {
        // The order-creation request runs under a progress dialog that every reply branch and
        // failure dismisses.
        final ProgressDialog prodialog = ProgressDialog.show(context, "加载数据","获取订单号");

        String url = TowerUnionConfig.getInstance().getPayUrl();
        Map<String, String> map = new HashMap<>();
        // The order uses the role's client and role ids, the channel user id as uid, and the
        // configured game and channel ids.
        map.put("clientid", roleInfo.getClientId());
        map.put("uid", userInfo.getChannelUserId());
        map.put("roleid", roleInfo.getRoleId());
        map.put("productid", productInfo.getProductId());
        map.put("money", String.valueOf(productInfo.getPrice()));
        map.put("gameid", TowerUnionConfig.getInstance().getGameId());
        map.put("channelid", TowerUnionConfig.getInstance().getChannelId());
        map.put("extension", productInfo.getExtension());
        String cacheExtension = PayRepository.getInstance().getChannelExtension();
        // A channel extension cached by PayRepository is attached only when non-empty.
        if (!SDKTools.isNullOrEmpty(cacheExtension)) {
            map.put("channelextension", cacheExtension);
        }

        NetworkManager manager = new NetworkManager(url, NetworkManager.NetworkMode.POST);
        manager.addParams(map);
        manager.execute(new StringCallback() {
            @Override
            public void onFailure(Exception e) {
                prodialog.dismiss();
                // A network failure is reported to the game as pay code 12.
                TowerUnionSDK.getInstance().TowerUnionPayCallback(12, "网络异常！");
            }

            @Override
            public void onSuccess(String result) {
                Log.d(TAG, "BuyOrderResult   " + result);
                JJJson json = new JJJson(result);
                // Code 999 means payment is blocked for this account: the server's message is
                // shown and code 12 is sent.
                if (json.JsonInt("code") == 999) {
                    prodialog.dismiss();
                    Log.d(TAG, "BuyOrderResult : 此时封禁充值");
                    String msg = json.JsonString("msg");
                    SimpleDialog.showMessage(context, msg);
                    TowerUnionSDK.getInstance().TowerUnionPayCallback(12, "禁止充值！");
                } else if (json.JsonInt("code") == 100) {
                    prodialog.dismiss();
                    JJJson json_data = new JJJson(json.JsonString("data"));
                    // The server's order id and extension overwrite the product's values, so the
                    // channel receives the server's extension, not the one the game passed in.
                    productInfo.setOrderId(json_data.JsonString("orderid"));
                    productInfo.setExtension(json_data.JsonString("extension"));
                    // Beta or pay-test mode shows the mock payment view instead of charging
                    // through the channel.
                    if (TowerUnionConfig.getInstance().isBeta() || TowerUnionConfig.getInstance().isPayTest()) {
                        MockView.getInstance().ShowPayView(context, productInfo, roleInfo.getClientId());
                        return;
                    }

                    // 交由渠道进行支付
                    PayRepository.getInstance().pay(productInfo);
                } else {
                    // Any other code is an order failure; code 12 is sent and the raw reply
                    // appears in a toast.
                    prodialog.dismiss();
                    TowerUnionSDK.getInstance().TowerUnionPayCallback(12, "订单获取失败！");
                    Toast.makeText(context, "订单获取失败" + result, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void reportRoleInfo(RoleInfo tempRoleInfo) {
        // User id and token are added only when logged in; the profession is always sent as
        // "default".
        Map<String, String> map = new HashMap<>();
        map.put("gameId", TowerUnionConfig.getInstance().getGameId());
        map.put("channelId", TowerUnionConfig.getInstance().getChannelId());
        if (userInfo != null) {
            map.put("userId", userInfo.getUserId());
            map.put("token", userInfo.getToken());
        }
        map.put("clientId", tempRoleInfo.getClientId());
        map.put("clientName", tempRoleInfo.getClientName());
        map.put("roleId", tempRoleInfo.getRoleId());
        map.put("roleName", tempRoleInfo.getRoleName());
        map.put("roleLevel", tempRoleInfo.getRoleLevel());
        map.put("roleProfession", "default");
        // The event type comes from the role's own send type, so the server can tell role events
        // apart.
        map.put("eventType", tempRoleInfo.getSendtype());
        Log.d(TAG, "reportRoleInfo params =  " + map.keySet());
        NetworkManager manager = new NetworkManager(TowerUnionConfig.getInstance().getReportInfoUrl(),
                NetworkManager.NetworkMode.POST);
        manager.addParams(map);
        // The reply is only logged; neither outcome changes any state.
        manager.execute(new StringCallback() {
            @Override
            public void onFailure(Exception e) {
                Log.d(TAG, "reportRoleInfo 检查网络");
            }

            @Override
            public void onSuccess(String result) {
                Log.d(TAG, "reportRoleInfo result " + result);
            }
        });
    }

    /**
     * Turns the attribute map into JSON, adds eventId, and sends the result as a type-3 event; a
     * null map sends only eventId, and JSON errors are logged.
     */
    public void onEvent(Context mcontext, final String eventId, Map<String, String> attributes) {
        try {
            if (null != attributes) {
                JSONObject obj = new JSONObject(attributes);
                obj.put("eventId", eventId);
                onEvent(3, obj.toString());
            } else {
                JSONObject obj = new JSONObject();
                obj.put("eventId", eventId);
                onEvent(3, obj.toString());
            }
        }  catch (Exception e) {
            Log.e(TAG, "onEvent Exception: " + e.getMessage());
        }
    }

    /**
     * Every event carries the channel id, plus the user id and the role's client id as server when
     * those are known.
     */
    public void onEvent(int eventType, String eventValue) {
        Log.d(TAG, "eventType = " + eventType + " data = " + eventValue);
        Map<String, String> map = new HashMap<>();
        if (userInfo != null) {
            map.put("userId", userInfo.getUserId());
        }
        if (roleInfo != null) {
            map.put("server", roleInfo.getClientId());
        }
        map.put("channel", TowerUnionConfig.getInstance().getChannelId());

        // Each event type has its own URL from config; types outside 1 to 3 are still sent,
        // carrying only the common fields.
        String url = TowerUnionConfig.getInstance().getEventUrl(eventType);
        switch (eventType) {
            case 1:
                // 格式为 "ctype,attr"
                if (!TextUtils.isEmpty(eventValue)) {
                    // Type 1 expects "ctype,attr", so "buy,gold" sends ctype "buy" and attr
                    // "gold"; a value without a comma throws at the second index.
                    String ctype = eventValue.split(",")[0];
                    String attr = eventValue.split(",")[1];
                    map.put("ctype",ctype);
                    map.put("attr",attr);
                }
                break;
            case 2:
                map.put("ctype", eventValue);
                break;
            case 3:
                // Type 3 stores the whole value, such as the JSON built above, under function.
                map.put("function", eventValue);
                break;
            default:
                // 未集成事件类型
                break;
        }

        NetworkManager manager = new NetworkManager(url, NetworkManager.NetworkMode.POST);
        manager.addParams(map);
        manager.execute(new StringCallback() {
            @Override
            public void onFailure(Exception e) {
                Log.e(TAG, "onEvent失败，检查网络");
            }

            @Override
            public void onSuccess(String result) {
                Log.d(TAG, "onEvent成功！" + result);
            }
        });
    }

    /**
     * Prefixes the game's own point names with "c:", so "level5" is sent as "c:level5" and kept
     * apart from the SDK's BreakPointTag values.
     */
    public void sendDevicePointCp(Context mcontext, final String type) {
        sendDevicePoint(mcontext,"c:"+type);
    }

    /**
     * Posts a snapshot of device, network and app state tagged with the given point; the passed
     * context is used for every lookup.
     */
    public void sendDevicePoint(Context mcontext, final String type) {
        Log.d(TAG, "sendDevicePoint " + type);

        Map<String, String> map = new HashMap<>();
        map.put("gameId", TowerUnionConfig.getInstance().getGameId());
        map.put("channelId", TowerUnionConfig.getInstance().getChannelId());
        // The user id is included only after login, so early init points carry none.
        if(userInfo != null) {
            map.put("userId",userInfo.getUserId());
        }
        // SDK生成sessionId
        map.put("sessionId", TowerUnionConfig.getInstance().getSessionId());
        map.put("deviceId", SDKTools.GetIMEI(mcontext));
        map.put("deviceType", "android");
        map.put("deviceBrand",AndroidUtils.getDeviceBrand());
        map.put("deviceModel", AndroidUtils.getDeviceModel());
        map.put("deviceSdkVersion", AndroidUtils.getSdkVersion());
        map.put("deviceOsVersion", AndroidUtils.getSystemVersion());
        map.put("networkType",NetUtils.getNetName(mcontext));
        map.put("mac",SDKTools.getMacAddress(mcontext));
        map.put("packageName", SDKTools.getAppProcessName(mcontext));
        map.put("appVersionCode", ""+ AndroidUtils.getVersionCode(mcontext));
        map.put("appVersionName", AndroidUtils.getVersionName(mcontext));
        map.put("type", type);
        // The device clock is sent in milliseconds, unlike the second-based session times.
        map.put("deviceTimeStamp",String.valueOf(System.currentTimeMillis()));

        NetworkManager manager = new NetworkManager(TowerUnionConfig.getInstance().getDevicePointUrl(),
                NetworkManager.NetworkMode.POST);
        manager.addParams(map);
        // The reply is only logged; a failed point is neither retried nor reported to the game.
        manager.execute(new StringCallback() {
            @Override
            public void onFailure(Exception e) {
                Log.e(TAG, "sendDevicePointSuc失败，检查网络");
            }

            @Override
            public void onSuccess(String result) {
                Log.d(TAG, "sendDevicePoint   " + result);
            }
        });
    }

    // 在线时长定时上报
    private Timer updateTimer;
    /**
     * Set by loginCallbackSuccess and sent by doTimeCumulative; null before the first successful
     * login.
     */
    private static String session_ts;

}
