/*
 * Plays the SDK's jobs with no channel configured, from the entry point the game calls through the
 * mock dialogs to the answer it gets. Each test drives TarenSDK or TowerUnionSDK, taps dialog
 * buttons by their text, then checks the callbacks and server requests that UnionTestBase
 * collects. The helpers login, sendRole and pay wrap the game calls that recur. Most tests begin
 * with launchAndInit, so "init 1" is callback 0 and later callbacks start at index 1.
 */
package com.pelnoria.union.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.pelnoria.union.android.view.SplashActivity;
import com.pelnoria.union.android.view.WebViewActivity;
import com.unity3d.player.UnityPlayerActivity;
import com.util.TarenSDK;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import unionserver.UnionServer;

/**
 * The mother package (no channel config): each job from its start, through the mock channel.
 */
public class MotherPackageTest extends UnionTestBase {

    /**
     * Logs in through the mock login dialog's quick-login button and waits for code 4. Callers
     * read the new user from TowerUnionSDK afterwards.
     */
    private void login() throws Exception {
        TarenSDK.TAREN_SDK_LOGIN();
        tap("快速登陆");
        awaitCallback("login 4");
    }

    /**
     * Sends a role with only the role id and client id varying. The role name and level are passed
     * as null; the role report later carries the null name as an empty string.
     */
    private void sendRole(String roleId, String clientId) throws Exception {
        TarenSDK.TAREN_SDK_UPDATE_ROLE("1", roleId, null, null, "2", clientId, "Guild", "Server 1", "ext");
        // A role update answers no callback, so there is nothing to await; settle gives toasts and
        // posted work time to run before the caller checks them.
        settle(100);
    }

    /**
     * Fires a pay request with a price of "6" and a null last argument. The game order later shows
     * these as money "6" and an empty extension.
     */
    private void pay() {
        TarenSDK.TAREN_SDK_PAY("p1", "Gems", "60 gems", "6", "60", "1", "CNY", "10", null);
    }

    /**
     * Needs no launchGame, because the application start sends the launch point before the test
     * body runs.
     */
    @Test
    public void launchSendsTheLaunchPointThenPings() throws Exception {
        Map<String, String> launch = awaitRequest("/devicetrack/point", "type", "launch");
        assertEquals("20001", launch.get("gameId"));
        assertEquals("12999986", launch.get("channelId"));
        assertEquals(TowerUnionConfig.getInstance().getSessionId(), launch.get("sessionId"));
        // The ping must carry the same session id as the launch point, not merely some ping.
        awaitRequest("/devicetrack/point", "type", "ping", "sessionId", launch.get("sessionId"));
        // No ad-tracking report is expected from a package with no channel.
        assertTrue(server.requests("/adstrack/eventReport").isEmpty());
    }

    @Test
    public void splashFadesInThenStartsTheGameOnce() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The image id is looked up by name through getIdentifier, so the test does not depend on
        // a generated R class.
        ImageView image = splash.findViewById(splash.getResources()
                .getIdentifier("pelnoria_splash_img", "id", splash.getPackageName()));
        assertNotNull(image.getDrawable());
        // waitFor pumps the main looper, which is what moves the fade animation forward until the
        // splash finishes itself.
        waitFor("the fade to end", () -> splash.isFinishing());
        Intent game = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UnityPlayerActivity.class.getName(), game.getComponent().getClassName());
        // A second splash in the same run finishes at once, which is what keeps the game from
        // being started twice.
        assertTrue(Robolectric.buildActivity(SplashActivity.class).setup().get().isFinishing());
    }

    @Test
    public void initSendsItsPointsShowsTheMockInitScreenThenAnswersOne() throws Exception {
        launchGame();
        TowerUnionSDK.getInstance().init(activity);
        // While the init screen shows, no callback has come yet; "init 1" arrives only after the
        // screen goes away.
        waitFor("the mock init screen", () -> findInDialogs("渠道初始化页面游戏必须第一帧显示") != null);
        assertTrue(callbacks.isEmpty());
        awaitCallback("init 1");
        settle(100);
        assertNull(findInDialogs("渠道初始化页面游戏必须第一帧显示"));
        // Each of the four points must reach the server; awaitRequest does not check the order in
        // which they came.
        for (String point : new String[]{"union_init_start", "channel_init_start", "channel_init_end", "union_init_end"}) {
            awaitRequest("/devicetrack/point", "type", point);
        }
    }

    @Test
    public void initWithoutNetworkWarnsAndWaitsForIt() throws Exception {
        launchGame();
        // The current network is kept so it can be put back later; setting it to null makes the
        // SDK see no connection.
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(null);
        TowerUnionSDK.getInstance().init(activity);
        assertTrue(ShadowToast.showedToast("未链接网络，请检查"));
        // For 2.5 s without a network, init shows its warning toast but never reaches the init
        // screen.
        settle(2500);
        assertNull(findInDialogs("渠道初始化页面游戏必须第一帧显示"));
        // Restoring the network lets the pending init go on and answer 1 with no second init call.
        shadowOf(manager).setActiveNetworkInfo(network);
        awaitCallback("init 1");
    }

    @Test
    public void quickLoginAnswersFourWithTheSameUserForTheSameDevice() throws Exception {
        launchAndInit();
        login();
        String userId = TowerUnionSDK.getInstance().getUserInfo().getUserId();
        // Index 1 because callback 0 is "init 1".
        assertEquals("login 4 " + userId, callbacks.get(1));
        // The channel_uid sent in the token exchange must become the user's channel user id.
        Map<String, String> exchange = server.requests("/mock/channelToken").get(0);
        assertEquals(exchange.get("channel_uid"), TowerUnionSDK.getInstance().getUserInfo().getChannelUserId());
        // The ticket is a JSON string inside the login request; its nested data must name this
        // app's package.
        JSONObject ticket = new JSONObject(server.requests("/mock/login").get(0).get("ticket"));
        assertEquals(activity.getPackageName(), ticket.getJSONObject("ticket_sdata").getJSONObject("data").getString("pkg"));
        // A second quick login on the same device must yield the same user id.
        login();
        assertEquals("login 4 " + userId, callbacks.get(2));
    }

    @Test
    public void loginCancelledAnswersSixAndAFailedSignInFive() throws Exception {
        launchAndInit();
        TarenSDK.TAREN_SDK_LOGIN();
        // The cancel button and, below, the back key both answer 6.
        tap("取消登陆");
        awaitCallback("login 6");
        TarenSDK.TAREN_SDK_LOGIN();
        waitFor("the login dialog", () -> findInDialogs("快速登陆") != null);
        ShadowDialog.getLatestDialog().onBackPressed();
        awaitCallback("login 6");
        // With the server down, the sign-in request fails and login answers 5.
        server.stop();
        try {
            TarenSDK.TAREN_SDK_LOGIN();
            tap("快速登陆");
            awaitCallback("login 5");
        } finally {
            // The finally restarts the shared server, so later steps, the @After reset and later
            // tests still have one.
            server = new UnionServer(UnionServer.PORT).start();
        }
        // A token lifetime of 0 makes the token fail its check, so login answers 5 and no user is
        // kept.
        server.setTokenLifetime(0);
        TarenSDK.TAREN_SDK_LOGIN();
        tap("快速登陆");
        awaitCallback("login 5");
        assertNull(TowerUnionSDK.getInstance().getUserInfo());
    }

    @Test
    public void roleIsCheckedReportedAndShown() throws Exception {
        launchAndInit();
        login();
        // An empty role id and then a null client id are each refused with a toast naming the bad
        // field.
        sendRole("", "s1");
        assertTrue(ShadowToast.showedToast("角色参数异常:RoleId"));
        sendRole("r1", null);
        assertTrue(ShadowToast.showedToast("角色参数异常:ClientId"));
        // Neither refused role is stored.
        assertNull(TowerUnionSDK.getInstance().getRoleInfo());
        sendRole("r1", "s1");
        Map<String, String> report = awaitRequest("/data/reportRoleInfo", "roleId", "r1", "clientId", "s1");
        assertEquals("", report.get("roleName"));
        assertEquals(TowerUnionSDK.getInstance().getUserInfo().getUserId(), report.get("userId"));
        // Exactly one role report, which shows the refused roles were never sent.
        assertEquals(1, server.requests("/data/reportRoleInfo").size());
        waitFor("the mock role dialog", () -> findInDialogs("游戏角色信息") != null);
        awaitRequest("/devicetrack/point", "type", "send_role");
    }

    @Test
    public void payNeedsLoginAndRoleThenPaysThroughTheMockDialog() throws Exception {
        launchAndInit();
        // Pay before login is refused with a toast; pay after login but before a role is refused
        // with another.
        pay();
        settle(100);
        assertTrue(ShadowToast.showedToast("请先登录"));
        login();
        pay();
        settle(100);
        assertTrue(ShadowToast.showedToast("角色信息异常"));
        // Neither refused pay creates a game order on the server.
        assertTrue(server.requests("/pay/getGameOrder").isEmpty());
        sendRole("r1", "s1");
        pay();
        tap("模拟支付");
        awaitCallback("pay 11");
        Map<String, String> order = server.requests("/pay/getGameOrder").get(0);
        assertEquals("6", order.get("money"));
        assertEquals("", order.get("extension"));
        // The order's clientid must come back as the clientId of the pay callback request.
        assertEquals(order.get("clientid"), awaitRequest("/pay/tong/payCallback").get("clientId"));
        pay();
        // Cancelling in the mock pay dialog answers 13, where paying answered 11.
        tap("取消支付");
        awaitCallback("pay 13");
    }

    @Test
    public void aBannedUserIsToldAndPayAnswersTwelve() throws Exception {
        launchAndInit();
        login();
        sendRole("r1", "s1");
        // Bans the logged-in channel user on the server before the pay.
        server.ban(TowerUnionSDK.getInstance().getUserInfo().getChannelUserId());
        pay();
        awaitCallback("pay 12");
        waitFor("the ban message", () -> findInDialogs("该账号已被禁止充值") != null);
        // A banned user gets code 12 and the ban message, and the mock pay dialog never opens.
        assertNull(findInDialogs("模拟支付"));
    }

    @Test
    public void exitShowsTheMockExitDialog() throws Exception {
        launchAndInit();
        assertTrue(TowerUnionSDK.getInstance().isUnionExitGame());
        TarenSDK.TAREN_SDK_EXIT();
        // Continuing the game answers 15 and quitting answers 14.
        tap("继续游戏");
        awaitCallback("exit 15");
        TarenSDK.TAREN_SDK_EXIT();
        tap("退出游戏");
        awaitCallback("exit 14");
    }

    @Test
    public void logoutAnswersNineAndClearsTheState() throws Exception {
        launchAndInit();
        login();
        sendRole("r1", "s1");
        TarenSDK.TAREN_SDK_LOGOUT();
        awaitCallback("logout 9");
        // Logout clears the user and the role, not only the user.
        assertNull(TowerUnionSDK.getInstance().getUserInfo());
        assertNull(TowerUnionSDK.getInstance().getRoleInfo());
    }

    @Test
    public void theFloatWindowShowsAHidesAndLogsOut() throws Exception {
        launchAndInit();
        login();
        // The count of windows before showing is kept, so windows that already exist do not affect
        // the checks.
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
        int before = windows.getViews().size();
        TowerUnionSDK.getInstance().showWindowManager(true);
        settle(50);
        assertEquals(before + 1, windows.getViews().size());
        TowerUnionSDK.getInstance().showWindowManager(false);
        settle(50);
        assertEquals(before, windows.getViews().size());
        TowerUnionSDK.getInstance().showWindowManager(true);
        settle(50);
        // The first child of the window added last is the view that logs out when tapped.
        View logout = ((ViewGroup) windows.getViews().get(before)).getChildAt(0);
        // A press that moves 190 px before release is a drag, so no callback beyond init and login
        // may follow.
        touch(logout, MotionEvent.ACTION_DOWN, 10);
        touch(logout, MotionEvent.ACTION_MOVE, 200);
        touch(logout, MotionEvent.ACTION_UP, 200);
        settle(50);
        assertEquals(2, callbacks.size());
        // A press and release at the same point is a tap: it logs out with 9 and removes the
        // window.
        touch(logout, MotionEvent.ACTION_DOWN, 200);
        touch(logout, MotionEvent.ACTION_UP, 200);
        settle(50);
        awaitCallback("logout 9");
        assertEquals(before, windows.getViews().size());
        assertNull(TowerUnionSDK.getInstance().getUserInfo());
    }

    /** A finger at (rawX, rawX) on the screen, 10 px into the view, as a window that follows the finger sees it. */
    private static void touch(View view, int action, float rawX) {
        // For example, rawX 200 is offset by -190, so the local position stays (10, 10) while the
        // raw position moves. That is how a view looks inside a window that follows the finger.
        MotionEvent event = MotionEvent.obtain(0, 0, action, rawX, rawX, 0);
        event.offsetLocation(10 - rawX, 10 - rawX);
        view.dispatchTouchEvent(event);
    }

    @Test
    public void privacyAndAgreementOpenInTheWebView() throws Exception {
        launchAndInit();
        String[] urls = {"http://agreement.example/index.php/user/xieyi/yinsi", "http://agreement.example/index.php/user/xieyi"};
        // Type 2 is tried first; urls[2 - type] maps type 2 to index 0 and type 1 to index 1.
        for (int type = 2; type >= 1; type--) {
            TarenSDK.TAREN_SDK_SHOWPRIVACY(type);
            Intent page = shadowOf(activity).getNextStartedActivity();
            ActivityController<WebViewActivity> web = Robolectric.buildActivity(WebViewActivity.class, page).setup();
            // The web view is read as the first child of the content view of the activity built
            // from the started intent.
            WebView view = (WebView) ((ViewGroup) web.get().findViewById(android.R.id.content)).getChildAt(0);
            assertEquals(urls[2 - type], shadowOf(view).getLastLoadedUrl());
        }
    }

    @Test
    public void eventsAndPointsReachTheReportUrls() throws Exception {
        launchAndInit();
        // Type 1 splits its "name,value" text into ctype and attr and goes to the participation
        // report; type 2 goes to the function report.
        TowerUnionSDK.getInstance().onEvent(1, "level,5");
        awaitRequest("/report/report_game_participation", "ctype", "level", "attr", "5", "channel", "12999986");
        TowerUnionSDK.getInstance().onEvent(2, "shop");
        awaitRequest("/report/report_game_function", "ctype", "shop");
        TowerUnionSDK.getInstance().onEvent(activity, "buy", Collections.singletonMap("item", "sword"));
        // A map event goes to the custom report as JSON holding eventId plus each map entry.
        Map<String, String> custom = awaitRequest("/report/report_game_custom");
        JSONObject function = new JSONObject(custom.get("function"));
        assertEquals("buy", function.getString("eventId"));
        assertEquals("sword", function.getString("item"));
        TarenSDK.TAREN_SDK_CUSTOMEVENT("open_bag");
        awaitRequest("/report/report_game_custom", "function", "open_bag");
        TarenSDK.TAREN_SDK_EVENT(1, "boss,2");
        awaitRequest("/report/report_game_participation", "ctype", "boss", "attr", "2");
        // A mark point named "login" reaches the point report with type "c:launch-login".
        TarenSDK.TAREN_SDK_MARKPOINT("login");
        awaitRequest("/devicetrack/point", "type", "c:launch-login");
    }

    @Test
    public void withoutAChannelThePassthroughsAnswerTheirDefaults() throws Exception {
        launchAndInit();
        assertTrue(TowerUnionSDK.getInstance().isShowMoreGames());
        assertEquals(2, TowerUnionSDK.getInstance().isMusic());
        assertEquals("", TowerUnionSDK.getInstance().extension());
        TowerUnionSDK.getInstance().showUserCenter();
        TowerUnionSDK.getInstance().moreGames();
        TarenSDK.TAREN_SDK_PHONE_BIND();
        TowerUnionSDK.getInstance().onResume();
        TowerUnionSDK.getInstance().onPause();
        TowerUnionSDK.getInstance().onDestroy();
        settle(100);
        // None of these calls answers a callback, so after settling the list still holds only
        // "init 1".
        assertEquals(Collections.singletonList("init 1"), callbacks);
    }
}
