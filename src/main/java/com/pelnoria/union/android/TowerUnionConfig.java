/*
 * Holds the SDK's runtime configuration as a lazily created singleton: service URLs, SDK
 * parameters loaded through PluginFactory, a per-init session id and a repeating ping. Until init
 * runs, the URL fields hold relative paths and getSDKParamValue returns empty strings. init
 * rebuilds the URLs from manifest metadata, falling back to built-in defaults, then loads the
 * parameter set, hashes a session id and starts the ping timer. Most getters either return a
 * stored URL or look up a named parameter. Several of them switch on isBeta, which is true
 * whenever the merchant-name parameter is empty.
 */
package com.pelnoria.union.android;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.pelnoria.union.android.plugin.PluginFactory;
import com.pelnoria.union.android.util.Md5Code;
import com.pelnoria.union.android.util.SDKConfigData;
import com.pelnoria.union.android.util.SDKTools;

import java.util.Timer;
import java.util.TimerTask;

public class TowerUnionConfig {

    private final String TAG = "TowerUnionConfig";
    private Context context;
    private static TowerUnionConfig instance;
    /**
     * getChannelId returns this in place of the parameter whenever isBeta is true.
     */
    private String DEFAULT_CHANNEL_ID = "12999986";

    /**
     * Empty until init, which sets it from metadata or falls back to ReviewUrl. setBaseUrl can
     * replace it later without rebuilding the URLs derived from it.
     */
    private String BASE_URL = "";
    private String BASE_REPORT_URL = "";
    /**
     * init overwrites these relative paths with absolute URLs; before init, the getters return
     * them without any prefix.
     */
    private String DEFAULT_ORDER_URL = "/pay/getGameOrder";
    private String DEFAULT_DEVICEPOINT_URL = "/devicetrack/point";
    private String DEFAULT_ADS_URL = "/adstrack/eventReport";
    private String DEFAULT_REPORTINFO_URL = "/data/reportRoleInfo";
    private String DEFAULT_WANFA_URL = "/report_game_participation";
    private String DEFAULT_GONGNENG_URL = "/report_game_function";
    private String DEFAULT_ZIDINGYI_URL = "/report_game_custom";
    private final String DEFAULT_REALNAME_URL = "https://fcmapi.sdk.example";
    public final String ReviewUrl = "https://api.review.example";

    /**
     * Built at construction from DEFAULT_REALNAME_URL and rebuilt by init from metadata. The user
     * path and the online path each back two getters that return identical values.
     */
    private String DEFAULT_REPORTREALNAMEINFO_URL = DEFAULT_REALNAME_URL + "/identity/user";
    private String DEFAULT_CHECKREALNAMEINFO_URL = DEFAULT_REALNAME_URL + "/identity/user";
    private String DEFAULT_CHECKANTIADDICTIONTIME_URL = DEFAULT_REALNAME_URL + "/identity/online";
    private String DEFAULT_TIMECUMULATIVE_URL = DEFAULT_REALNAME_URL + "/identity/online";
    private String DEFAULT_CHECKREMAINMONEY_URL = DEFAULT_REALNAME_URL + "/payment/user";

    private SDKConfigData developInfo;
    private String sessionId;

    /**
     * Created along with the instance, so the Timer's single thread runs every ping scheduled on
     * this object.
     */
    private Timer pingDevicePointTimer;

    public TowerUnionConfig() {
        pingDevicePointTimer = new Timer();
    }

    /**
     * Lazy singleton with no locking. The constructor is public, so only instances obtained here
     * share init state.
     */
    public static TowerUnionConfig getInstance() {
        if (instance == null) {
            instance = new TowerUnionConfig();
        }
        return instance;
    }

    public Boolean IsDataBreakPoint() {
        Log.d(TAG, "IsDataBreakPoint");
        String breakpoint = getSDKParamValue("TowerUnionDataBreakPoint");
        // Only "1" counts as enabled; a missing key gives the empty string, which disables it.
        return "1".equals(breakpoint);
    }

    public String getAdsUrl() {
        Log.d(TAG, "getAdsUrl");
        return DEFAULT_ADS_URL;
    }

    public String getAppId() {
        Log.d(TAG, "getAppId");
        String appId = "";
        // Beta builds take the id from manifest metadata instead of the SDK parameters.
        if (isBeta()) {
            appId = SDKTools.getMetaData(context, "TOWER_UNION_APP_ID");
        } else {
            appId = getSDKParamValue("TowerUnionAppId");
        }
        return appId;
    }

    public String getBaseUrl() {
        return BASE_URL;
    }

    public String getBeta() {
        Log.d(TAG, "getBeta");
        return getSDKParamValue("TowerUnionIsNetworkConfig");
    }

    public String getChannelId() {
        Log.d(TAG, "getChannelId");
        String result = "";
        if (isBeta()) {
            result = DEFAULT_CHANNEL_ID;
        } else {
            result = getSDKParamValue("TowerUnionChannelId");
        }
        return result;
    }

    public String getChannelProductid(String productid) {
        Log.d(TAG, "getChannelProductid " + productid);
        return getSDKParamValue("ChannelProductId_" + productid);
    }

    public String getChannelProductidExtension(String productid) {
        Log.d(TAG, "getChannelProductidExtension " + productid);
        return getSDKParamValue("ChannelProductExtension_" + productid);
    }

    public String getCheckAntiAddictionTimeUrl() {
        Log.d(TAG, "getCheckAntiAddictionTimeUrl");
        return DEFAULT_CHECKANTIADDICTIONTIME_URL;
    }

    public String getCheckRealNameUrl() {
        Log.d(TAG, "getCheckRealNameUrl");
        return DEFAULT_CHECKREALNAMEINFO_URL;
    }

    public String getCheckRemainMoneyUrl() {
        Log.d(TAG, "getCheckRemainMoneyUrl");
        return DEFAULT_CHECKREMAINMONEY_URL;
    }

    public String getCheckTokenUrl() {
        Log.d(TAG, "getCheckTokenUrl");
        return getSDKParamValue("TowerUnionCheckTokenUrl");
    }

    public String getCpsId() {
        Log.d(TAG, "getCpsId");
        return SDKTools.GetCPSID(context);
    }

    public String getDevicePointUrl() {
        Log.d(TAG, "getDevicePointUrl");
        return DEFAULT_DEVICEPOINT_URL;
    }

    public String getDomaingUrl() {
        Log.d(TAG, "getDomaingUrl");
        return getSDKParamValue("TowerUnionDomaingUrl");
    }

    /**
     * Index 1, 2 and 3 select the participation, function and custom report URLs; any other index
     * returns an empty string.
     */
    public String getEventUrl(int index) {
        Log.d(TAG, "getEventUrl");
        String event = "";
        switch (index) {
            case 1:
                event = DEFAULT_WANFA_URL;
                break;
            case 2:
                event = DEFAULT_GONGNENG_URL;
                break;
            case 3:
                event = DEFAULT_ZIDINGYI_URL;
                break;
            default:
                break;
        }
        return event;
    }

    public String getGameId() {
        Log.d(TAG, "getGameId");
        return isBeta() ? SDKTools.getMetaData(context, "TOWER_UNION_GAME_ID") : getSDKParamValue("TowerUnionGameId");
    }

    public String getGameName() {
        Log.d(TAG, "getGameName");
        return getSDKParamValue("TowerUnionGameName");
    }

    public String getMerchantName() {
        Log.d(TAG, "getMerchantName");
        return getSDKParamValue("TowerUnionMerchantName");
    }

    public String getMerchantPhone() {
        Log.d(TAG, "getMerchantPhone");
        return getSDKParamValue("TowerUnionMerchantPhone");
    }

    public String getNotifyUrl() {
        Log.d(TAG, "getNotifyUrl");
        // For example, domain D and channel 7 give D/SDK7/payResult. In beta mode the channel part
        // is DEFAULT_CHANNEL_ID.
        return getDomaingUrl() + "/SDK" + getChannelId() + "/payResult";
    }

    public String getPackGameId() {
        Log.d(TAG, "getPackGameId");
        return getSDKParamValue("GameId");
    }

    public String getPayUrl() {
        Log.d(TAG, "getPayUrl");
        return isBeta() ? DEFAULT_ORDER_URL : getSDKParamValue("TowerUnionPayUrl");
    }

    public String getReportInfoUrl() {
        return DEFAULT_REPORTINFO_URL;
    }

    public String getReportRealNameUrl() {
        Log.d(TAG, "getReportRealNameUrl");
        return DEFAULT_REPORTREALNAMEINFO_URL;
    }

    /**
     * Returns the empty string when the parameters are not loaded yet or the key is absent, so
     * callers compare with "" rather than null.
     */
    public String getSDKParamValue(String key) {
        String result = "";
        if (developInfo != null) {
            if (developInfo.contains(key)) {
                result = developInfo.getString(key);
            }
        }
        return result;
    }

    public SDKConfigData getSDKParams() {
        Log.d(TAG, "getSDKParams");
        return developInfo;
    }

    public String getSDKServerVersion() {
        Log.d(TAG, "getSDKServerVersion");
        return getSDKParamValue("TowerUnionServerVersion");
    }

    public int getScreenOrientation() {
        Log.d(TAG, "getScreenOrientation");
        String screen = getSDKParamValue("TowerUnionScreenOrientation");
        // An empty value maps to 0 and "1" to 1; a non-numeric value makes Integer.parseInt throw
        // NumberFormatException.
        return "".equals(screen) ? 0 : Integer.parseInt(screen);
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getTimeCumulativeUrl() {
        Log.d(TAG, "getTimeCumulativeUrl");
        return DEFAULT_TIMECUMULATIVE_URL;
    }

    public void init(Context context) {
        Log.d(TAG, "init");
        // The context is stored first because isPayTest, getCpsId and the beta lookups read
        // metadata through it.
        this.context = context;
        BASE_URL = SDKTools.getMetaData(context, "TOWER_UNION_BASE_URL");
        // This fallback, like the two below, applies only when the metadata is missing or empty as
        // judged by TextUtils.isEmpty.
        if (TextUtils.isEmpty(BASE_URL)) {
            BASE_URL = ReviewUrl;
        }

        // The order, device point, ads and role info URLs are built from the base here, so a later
        // setBaseUrl call does not change them.
        DEFAULT_ORDER_URL = BASE_URL + "/pay/getGameOrder";
        DEFAULT_DEVICEPOINT_URL = BASE_URL + "/devicetrack/point";
        DEFAULT_ADS_URL = BASE_URL + "/adstrack/eventReport";
        DEFAULT_REPORTINFO_URL = BASE_URL + "/data/reportRoleInfo";

        BASE_REPORT_URL = SDKTools.getMetaData(context, "TOWER_UNION_BASE_REPORT_URL");
        if (TextUtils.isEmpty(BASE_REPORT_URL)) {
            BASE_REPORT_URL = "https://biweb.example/index/report";
        }
        DEFAULT_WANFA_URL = BASE_REPORT_URL + "/report_game_participation";
        DEFAULT_GONGNENG_URL = BASE_REPORT_URL + "/report_game_function";
        DEFAULT_ZIDINGYI_URL = BASE_REPORT_URL + "/report_game_custom";

        String realNameUrl = SDKTools.getMetaData(context, "TOWER_UNION_REALNAME_URL");
        if (TextUtils.isEmpty(realNameUrl)) {
            realNameUrl = DEFAULT_REALNAME_URL;
        }
        DEFAULT_REPORTREALNAMEINFO_URL = realNameUrl + "/identity/user";
        DEFAULT_CHECKREALNAMEINFO_URL = realNameUrl + "/identity/user";
        DEFAULT_CHECKANTIADDICTIONTIME_URL = realNameUrl + "/identity/online";
        DEFAULT_TIMECUMULATIVE_URL = realNameUrl + "/identity/online";
        DEFAULT_CHECKREMAINMONEY_URL = realNameUrl + "/payment/user";

        // Plugins are initialised before their config data is read. developInfo stays null until
        // the next line, which keeps isBeta true for any earlier call.
        PluginFactory.getInstance().initAll(context);
        developInfo = PluginFactory.getInstance().getSDKConfigData(context);
        // The IMEI, process name and current millisecond are joined and MD5-hashed, giving a
        // different session id on each init.
        sessionId = SDKTools.GetIMEI(context) + SDKTools.getAppProcessName(context) + System.currentTimeMillis();
        sessionId = Md5Code.GetMD5Code(sessionId);

        // Send a "ping" device point every minute after an initial 2 s delay
        pingDevicePointTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's background thread, not the main thread. Each further init
                // call schedules one more such task on the same timer.
                TowerUnionSDK.getInstance().sendDevicePoint(context, "ping");
            }
        }, 2000, 1000 * 60);
    }

    public Boolean isBeta() {
        String merchant = getMerchantName();
        // Beta mode means the merchant-name parameter is empty, which is also the case before init
        // or when the parameter is absent.
        return "".equals(merchant);
    }

    public Boolean isPayTest() {
        String test = SDKTools.getMetaData(context, "TOWER_UNION_PAY_TEST");
        // Pay testing is on only when the manifest metadata holds "1".
        return "1".equals(test);
    }

    /**
     * Changes only the base returned by getBaseUrl, which TowerUnionKit.init reads to build its
     * version-check URL.
     */
    public void setBaseUrl(String url) {
        BASE_URL = url;
    }
}
