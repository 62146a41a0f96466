/*
 * Plays the SDK's jobs in the channel package, where PluginFactory loads the plugin/xiaomi classes
 * and MiCommplatform logs each call under its own tag. Tests set the channel's login and pay
 * answers through MiCommplatform setters, and set the player's age, daily minutes and latest
 * version on the server. They then check callbacks, server requests and the logged call text. A
 * tourist's trial is kept in a file written through SDKTools as "<millis>,<count>", which tests
 * write directly to set up each case.
 */
package com.pelnoria.union.android.plugin.xiaomi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.pelnoria.union.android.TowerUnionConfig;
import com.pelnoria.union.android.TowerUnionSDK;
import com.pelnoria.union.android.UnionTestBase;
import com.pelnoria.union.android.plugin.PluginFactory;
import com.pelnoria.union.android.plugin.RealNameRepository;
import com.pelnoria.union.android.plugin.UserRepository;
import com.pelnoria.union.android.util.AdsTrack;
import com.pelnoria.union.android.util.SDKTools;
import com.util.TarenSDK;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The Xiaomi channel package: each job from its start, through plugin/xiaomi, the Xiaomi stand-in
 * and the union server stand-in.
 */
public class XiaomiPackageTest extends UnionTestBase {

    private static final String TOURIST_FILE = "tower_10001_data.txt";
    /**
     * One day in milliseconds, used to backdate the tourist file.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private String login(String expected) throws Exception {
        TarenSDK.TAREN_SDK_LOGIN();
        awaitCallback(expected);
        // Returns the channel_uid of the test's first token check, not the latest one, so
        // loginAged ages the account of the first login.
        return server.requests("/channel/checkToken").get(0).get("channel_uid");
    }

    /** A first login as a tourist, then the channel reports the player's age and they log in again. */
    private void loginAged(int age, String expected) throws Exception {
        // The expected code applies only to the second login; the first always awaits 4.
        server.setChannelAge(login("login 4"), age);
        login(expected);
    }

    private void sendRole() throws Exception {
        TarenSDK.TAREN_SDK_UPDATE_ROLE("1", "r1", "Hero", "10", "2", "s1", "Guild", "Server 1", "ext");
        settle(100);
    }

    private void pay(String price) {
        TarenSDK.TAREN_SDK_PAY("p1", "Gems", "60 gems", price, "60", "3", "CNY", "10", "cp");
    }

    /**
     * Messages logged under the MiCommplatform tag, oldest first, so the last entry is the latest
     * call.
     */
    private static List<String> logs() {
        List<String> logs = new java.util.ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MiCommplatform")) {
            logs.add(item.msg);
        }
        return logs;
    }

    @Test
    public void launchInitsTheXiaomiSdkAndInitAnswersOne() throws Exception {
        assertFalse(TowerUnionConfig.getInstance().isBeta());
        // The channel SDK is initialised at application start, before launchAndInit, so the log is
        // awaited first.
        waitFor("MiCommplatform.Init", () -> logs().contains("Init appId=2882303761517000000 appKey=5671700000000"));
        launchAndInit();
        assertEquals("init 1", callbacks.get(0));
        TowerUnionSDK.getInstance().onDestroy();
        assertTrue(logs().contains("onMainActivityDestory"));
    }

    @Test
    public void aNewerVersionShowsTheUpdateDialogWhoseButtonOpensItsUrl() throws Exception {
        // 1.0.10 is newer than 1.0.0 because the last parts compare as numbers, 0 < 10.
        server.setLatestVersion("1.0.10");
        launchAndInit();
        Map<String, String> check = awaitRequest("/check/gameVersion", "version", "1.0.0", "gameid", "20001");
        assertEquals("12000186", check.get("channelid"));
        tap("更新");
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The update button opens the download URL for the latest version in an ACTION_VIEW
        // intent.
        assertEquals("http://127.0.0.1:18731/download/1.0.10", open.getDataString());
    }

    @Test
    public void aFirstLoginChecksTheTokenPlaysAsATouristAndTracksRegisterAndLogin() throws Exception {
        launchAndInit();
        String channelUid = login("login 4");
        Map<String, String> check = server.requests("/channel/checkToken").get(0);
        assertEquals("12000186", check.get("channelid"));
        assertTrue(check.get("token").length() > 0);
        String userId = TowerUnionSDK.getInstance().getUserInfo().getUserId();
        assertEquals(channelUid, TowerUnionSDK.getInstance().getUserInfo().getChannelUserId());
        assertEquals("login 4 " + userId, callbacks.get(1));
        // A first login without a real name is a tourist with age range 0, and the trial count in
        // the file is 1.
        assertEquals(0, TowerUnionSDK.getInstance().getRealNameInfo().getAgeRange());
        assertTrue(SDKTools.getFromSDCard(TOURIST_FILE).endsWith(",1"));
        awaitRequest("/adstrack/eventReport", "type", "1", "userId", userId);
        awaitRequest("/adstrack/eventReport", "type", "3", "userId", userId);
        // The first login's online-time timer is read by reflection to check that a second login
        // cancels it.
        Field timer = TowerUnionSDK.class.getDeclaredField("updateTimer");
        timer.setAccessible(true);
        Timer firstTimer = (Timer) timer.get(TowerUnionSDK.getInstance());
        login("login 4");
        try {
            // Timer.schedule throws IllegalStateException on a cancelled timer, so reaching fail
            // means the old timer still runs.
            firstTimer.schedule(new TimerTask() {
                public void run() {
                }
            }, 120000);
            fail("the first login's online-time timer still runs");
        } catch (IllegalStateException cancelled) {
        }
        settle(200);
        // Two logins, but only one type-1 ad event.
        assertEquals(1, server.requests("/adstrack/eventReport").stream().filter(p -> "1".equals(p.get("type"))).count());
    }

    @Test
    public void aRealNamedPlayerIsReportedAndAMinorWithoutTimeIsRefused() throws Exception {
        launchAndInit();
        loginAged(30, "login 4");
        // An adult of 30 is reported with type 2 and identity value 4, then checked for online
        // time.
        Map<String, String> report = awaitRequest("/identity/user", "type", "2", "identity_value", "4");
        assertEquals("12000186", report.get("channel_id"));
        assertEquals("", report.get("fullname"));
        awaitRequest("/identity/online", "channel_userid", report.get("channel_userid"));
        assertEquals(4, TowerUnionSDK.getInstance().getRealNameInfo().getAgeRange());
        // With no daily minutes left and age 12, login answers 5 and the age range becomes 2.
        server.setDailyMinutes(0);
        server.setChannelAge(report.get("channel_userid"), 12);
        login("login 5");
        assertEquals(2, TowerUnionSDK.getInstance().getRealNameInfo().getAgeRange());
        // After the server is reset, antiAddiction logs the player in again with 4.
        server.reset();
        TowerUnionSDK.getInstance().antiAddiction();
        awaitCallback("login 4");
    }

    @Test
    public void channelLoginFailuresAnswerFive() throws Exception {
        launchAndInit();
        // Login answers -102 and -12 from the channel each end in 5.
        com.xiaomi.gamecenter.sdk.MiCommplatform.setLoginAnswerForTest(-102);
        TarenSDK.TAREN_SDK_LOGIN();
        awaitCallback("login 5");
        com.xiaomi.gamecenter.sdk.MiCommplatform.setLoginAnswerForTest(-12);
        TarenSDK.TAREN_SDK_LOGIN();
        awaitCallback("login 5");
        com.xiaomi.gamecenter.sdk.MiCommplatform.setLoginAnswerForTest(-18006);
        TarenSDK.TAREN_SDK_LOGIN();
        // Answer -18006 brings no callback within 300 ms and no token check, so the list stays at
        // init plus two failures.
        settle(300);
        assertEquals(3, callbacks.size());
        assertTrue(server.requests("/channel/checkToken").isEmpty());
    }

    @Test
    public void theTouristTrialEndsAtThirtyCountsAndRestartsAfterFifteenDays() throws Exception {
        launchAndInit();
        // A file from a day ago at a count of 30 refuses the login with a toast.
        SDKTools.saveToSDCard(TOURIST_FILE, System.currentTimeMillis() - DAY + ",30");
        login("login 5");
        assertTrue(ShadowToast.showedToast("该设备游客体验时间已经用完！"));
        // A file 16 days old starts the trial again, and the count is back to 1.
        SDKTools.saveToSDCard(TOURIST_FILE, System.currentTimeMillis() - 16 * DAY + ",30");
        TarenSDK.TAREN_SDK_LOGIN();
        awaitCallback("login 4");
        assertTrue(SDKTools.getFromSDCard(TOURIST_FILE).endsWith(",1"));
    }

    @Test
    public void theRealNameDialogRefusesBadInputReportsAValidIdAndCancelPlaysAsATourist() throws Exception {
        launchAndInit();
        login("login 4");
        TowerUnionSDK.getInstance().doCheckRealInfo();
        // Confirming with both fields empty is refused with a toast.
        tap("确定");
        assertTrue(ShadowToast.showedToast("姓名或身份证不能为空!"));
        ((EditText) findInDialogs("请输入您的姓名")).setText("张三");
        ((EditText) findInDialogs("请输入您的身份证")).setText("110105199003070034");
        tap("确定");
        assertTrue(ShadowToast.showedToast("无效的身份证!"));
        ((EditText) findInDialogs("请输入您的身份证")).setText("110105199003070033");
        tap("确定");
        // A valid ID is reported with type 0, the ID and the name, and the player becomes age
        // range 4.
        awaitRequest("/identity/user", "type", "0", "identity_value", "110105199003070033", "fullname", "张三");
        awaitCallback("login 4");
        assertEquals(4, TowerUnionSDK.getInstance().getRealNameInfo().getAgeRange());
        // Checking again once real-named answers login 4 with no dialog to tap, and keeps the
        // stored name.
        TowerUnionSDK.getInstance().doCheckRealInfo();
        awaitCallback("login 4");
        assertEquals("张三", TowerUnionSDK.getInstance().getRealNameInfo().getFullName());
        // After BindRealNameInfo the age range reads 0.
        RealNameRepository.getInstance().BindRealNameInfo();
        awaitCallback("login 4");
        assertEquals(0, TowerUnionSDK.getInstance().getRealNameInfo().getAgeRange());
        server.reset();
        TowerUnionSDK.getInstance().doCheckRealInfo();
        // Cancelling the dialog plays on as a tourist with range 0.
        tap("取消");
        awaitCallback("login 4");
        assertEquals(0, TowerUnionSDK.getInstance().getRealNameInfo().getAgeRange());
    }

    @Test
    public void onlineTimeCountsTouristsChecksMinorsAndLeavesAdults() throws Exception {
        launchAndInit();
        login("login 4");
        // A tourist at 29 counts: onlineTime raises the count to 30 and logs out with 9.
        SDKTools.saveToSDCard(TOURIST_FILE, System.currentTimeMillis() + ",29");
        TowerUnionSDK.getInstance().onlineTime();
        awaitCallback("logout 9");
        assertTrue(SDKTools.getFromSDCard(TOURIST_FILE).endsWith(",30"));
        TowerUnionSDK.getInstance().onlineTime();
        // Empties the tourist file before the aged login.
        SDKTools.saveToSDCard(TOURIST_FILE, "");
        loginAged(12, "login 4");
        // With 10 minutes left, a minor is warned by a toast; with none left, onlineTime logs out.
        server.setDailyMinutes(10);
        TowerUnionSDK.getInstance().onlineTime();
        waitFor("the time warning", () -> ShadowToast.showedToast("您还剩[10]分钟游玩时长！"));
        server.setDailyMinutes(0);
        TowerUnionSDK.getInstance().onlineTime();
        awaitCallback("logout 9");
        // The third online-time request carries a session_ts field.
        assertTrue(server.requests("/identity/online").get(2).containsKey("session_ts"));
        server.setChannelAge(server.requests("/identity/online").get(0).get("channel_userid"), 30);
        login("login 4");
        // After the account is made 30, onlineTime sends no further online-time request.
        int checks = server.requests("/identity/online").size();
        TowerUnionSDK.getInstance().onlineTime();
        settle(300);
        assertEquals(checks, server.requests("/identity/online").size());
    }

    @Test
    public void payRefusesTouristsPaysAdultsAtOnceAndChecksAMinorsAmount() throws Exception {
        launchAndInit();
        login("login 4");
        sendRole();
        // A tourist's pay is refused with a toast and makes no game order.
        pay("6");
        settle(200);
        assertTrue(ShadowToast.showedToast("游客账户不能充值"));
        assertTrue(server.requests("/pay/getGameOrder").isEmpty());
        loginAged(30, "login 4");
        pay("6");
        // Under the default channel pay answer -18003 an adult's pay ends in 12, and the logged
        // call shows the channel order built from the price.
        awaitCallback("pay 12");
        // The order's uid is the channel user id, reused below to make the same account a minor.
        String order = server.requests("/pay/getGameOrder").get(0).get("uid");
        assertEquals(TowerUnionSDK.getInstance().getUserInfo().getChannelUserId(), order);
        assertTrue(logs().get(logs().size() - 1), logs().get(logs().size() - 1).matches(
                "miUniPay MiBuyInfo\\{cpOrderId=\\d+, cpUserInfo=cpUserInfo, amount=6, productCode=null, count=0, extraInfo=r1} code=-18003"));
        com.xiaomi.gamecenter.sdk.MiCommplatform.setPayAnswerForTest(0);
        pay("6");
        awaitCallback("pay 11");
        // A paid order is tracked as ad event type 2 with its amount.
        awaitRequest("/adstrack/eventReport", "type", "2", "payMoney", "6");
        server.setChannelAge(order, 12);
        login("login 4");
        // For a minor, 60 is refused by the amount check before any new order, so the count stays
        // 2; 6 then passes.
        pay("60");
        waitFor("the amount check", () -> ShadowToast.showedToast("已经超过该年临段当月额度或单次充值过高！"));
        assertEquals(2, server.requests("/pay/getGameOrder").size());
        pay("6");
        awaitCallback("pay 11");
        // Each of the minor's pays is sent to the payment report.
        assertEquals(2, server.requests("/payment/user").size());
    }

    @Test
    public void miPayTypeBuildsTheOrderByProductAndCount() throws Exception {
        launchAndInit();
        loginAged(30, "login 4");
        sendRole();
        com.xiaomi.gamecenter.sdk.MiCommplatform.setPayAnswerForTest(-18004);
        // MiPayType is changed in the live SDK params; type 2 orders product p1 with count 3 and
        // amount 0.
        TowerUnionConfig.getInstance().getSDKParams().put("MiPayType", "2");
        pay("6");
        awaitCallback("pay 13");
        assertTrue(logs().get(logs().size() - 1).contains("amount=0, productCode=p1, count=3, extraInfo=null"));
        // Type 3 orders the same product with count 1; answer -18004 ends each pay in 13.
        TowerUnionConfig.getInstance().getSDKParams().put("MiPayType", "3");
        pay("6");
        awaitCallback("pay 13");
        assertTrue(logs().get(logs().size() - 1).contains("amount=0, productCode=p1, count=1, extraInfo=null"));
    }

    @Test
    public void roleExitLogoutAndPassthroughsGoToXiaomiUser() throws Exception {
        launchAndInit();
        login("login 4");
        sendRole();
        awaitRequest("/data/reportRoleInfo", "roleId", "r1");
        // The role goes to the channel as zone and server alike, with its level and name.
        assertTrue(logs().contains("submitRoleData RoleData{level=10, roleId=r1, roleName=Hero, serverId=s1, "
                + "serverName=Server 1, zoneId=s1, zoneName=Server 1}"));
        assertTrue(TowerUnionSDK.getInstance().isUnionExitGame());
        TarenSDK.TAREN_SDK_EXIT();
        // Exit answers 14 with no dialog to tap, unlike the mother package.
        awaitCallback("exit 14");
        // The channel's defaults differ from the mother package's: no more games and a null
        // extension.
        assertFalse(TowerUnionSDK.getInstance().isShowMoreGames());
        assertEquals(2, TowerUnionSDK.getInstance().isMusic());
        assertNull(TowerUnionSDK.getInstance().extension());
        TowerUnionSDK.getInstance().showUserCenter();
        TowerUnionSDK.getInstance().showWindowManager(true);
        TowerUnionSDK.getInstance().moreGames();
        TarenSDK.TAREN_SDK_PHONE_BIND();
        TarenSDK.TAREN_SDK_LOGOUT();
        awaitCallback("logout 9");
        assertNull(TowerUnionSDK.getInstance().getUserInfo());
        // Init, login, exit and logout: the passthrough calls add no callback.
        assertEquals(4, callbacks.size());
    }

    @Test
    public void anUnknownPluginClassLeavesTheRepositoryOnItsDefaults() throws Exception {
        launchAndInit();
        Field names = PluginFactory.class.getDeclaredField("pluginNames");
        names.setAccessible(true);
        ((Map<Integer, String>) names.get(PluginFactory.getInstance())).put(1, "com.example.NoSuchUser");
        UserRepository.getInstance().init();
        // The repository keeps its default, more games shown, where the channel plugin would say
        // no.
        assertTrue(UserRepository.getInstance().IsShowMoreGames());
        assertNull(PluginFactory.getInstance().initPlugin(3));
    }

    @Test
    public void activationIsTrackedOncePerInstall() throws Exception {
        // Activation is reported as type 0 at application start, before any launch in the test.
        Map<String, String> activation = awaitRequest("/adstrack/eventReport", "type", "0");
        assertEquals("12000186", activation.get("channelId"));
        assertEquals("1", activation.get("os"));
        AdsTrack.getInstance().onAppLaunch();
        settle(300);
        // A second onAppLaunch adds no report, so there is still exactly one.
        assertEquals(1, server.requests("/adstrack/eventReport").size());
    }
}
