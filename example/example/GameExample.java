/*
 * Runs a scripted game session under Robolectric, playing both the game's code and the player. It
 * starts a local UnionServer if the port is free, launches the splash activity, waits for it to
 * start the game activity, then calls the SDK entry points in the order a game would: listener,
 * init, login, role update, pay, tracking events, privacy, passthroughs, exit and logout. After
 * each call, step advances time and prints any new dialogs, toasts, started intents and channel
 * log lines. seenDialogs and seenLogs persist across steps so each item prints once.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pelnoria.union.android.TowerUnionSDK;
import com.pelnoria.union.android.callback.ITowerUnionListener;
import com.pelnoria.union.android.entity.UserInfo;
import com.pelnoria.union.android.view.SplashActivity;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.util.TarenSDK;

import java.net.BindException;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import unionserver.UnionServer;

/**
 * Plays the host's part only: Android (Robolectric) has started the application from the
 * package's manifest; this opens the splash, then plays the Unity game's scripts and the player's
 * taps, and prints what comes back. Run it with mvn test -Pmother or -Pxiaomi.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    /**
     * Dialogs already printed by step. Set membership is by object, so a dialog that stays open
     * over several steps is printed only on the step where it first shows.
     */
    private final Set<Dialog> seenDialogs = new HashSet<Dialog>();
    /**
     * How many entries of the channel's log list have been printed; step advances it to the list's
     * size so later calls print only the new entries.
     */
    private int seenLogs;

    @Test
    public void play() throws Exception {
        // Stays null when another process already holds the port; the real-name branch and the
        // report dump both check for null and skip the server-side parts.
        UnionServer server = null;
        try {
            server = new UnionServer(UnionServer.PORT).start();
            // Sets the version this server reports as latest, which init compares against the
            // app's own version.
            server.setLatestVersion("1.1.0");
        } catch (BindException alreadyRunning) {
            System.out.println("[host] the union server stand-in is already running");
        }
        System.out.println("[host] started " + RuntimeEnvironment.getApplication().getClass().getName());
        // setup drives the splash through create, start and resume, so it begins its own timed
        // work.
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent game = null;
        // Polls in 100 ms slices until the splash starts another activity. There is no time limit,
        // so this waits forever if the splash never starts one.
        while (game == null) {
            run(100);
            game = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        // Builds the game activity from the captured intent, so it starts with whatever extras the
        // splash put on it.
        Robolectric.buildActivity(UnityPlayerActivity.class, game).setup();
        System.out.println("[screen] splash faded in, then started " + game.getComponent().getClassName());

        // The Unity scripts
        TowerUnionSDK.getInstance().setSDKListener(new ITowerUnionListener() {
            public void TowerUnionInitCallback(int code, String result) {
                System.out.println("[game] init callback " + code);
            }

            public void TowerUnionLoginCallback(int code, String result, UserInfo user) {
                System.out.println("[game] login callback " + code + " " + result
                        + (user == null ? "" : " user " + user.getUserId() + " channel user " + user.getChannelUserId()));
            }

            public void TowerUnionLogoutCallback(int code, String result) {
                System.out.println("[game] logout callback " + code + " " + result);
            }

            public void TowerUnionPayCallback(int code, String result) {
                System.out.println("[game] pay callback " + code + " " + result);
            }

            public void TowerUnionBindPhoneCallback(int code, String result) {
                System.out.println("[game] bind phone callback " + code + " " + result);
            }

            public void TowerUnionExitGameCallback(int code, String result) {
                System.out.println("[game] exit callback " + code + " " + result);
            }
        });
        step("init", 0);
        TowerUnionSDK.getInstance().init(UnityPlayer.currentActivity);
        // Gives init four seconds of looper and wall-clock time to finish its network work and
        // show any dialog before the tap.
        step("", 4000);
        playerTaps("更新");

        step("TAREN_SDK_LOGIN", 0);
        TarenSDK.TAREN_SDK_LOGIN();
        step("", 1000);
        playerTaps("快速登陆");

        step("TAREN_SDK_UPDATE_ROLE", 0);
        TarenSDK.TAREN_SDK_UPDATE_ROLE("1", "role-1", "Hero", "10", "2", "server-1", "Guild", "Server 1", "");
        step("", 1000);
        playerTaps("确定");

        step("TAREN_SDK_PAY", 0);
        TarenSDK.TAREN_SDK_PAY("gems-60", "60 gems", "a bag of gems", "6", "60", "1", "CNY", "10", "cp-order-1");
        step("", 1500);
        playerTaps("模拟支付");
        // Runs only with a local server and real-name info whose age range is 0. It gives the
        // channel user age 30 on the server, logs in again and repeats the purchase with a new
        // order id (cp-order-2) so the order is distinct.
        if (server != null && TowerUnionSDK.getInstance().getRealNameInfo() != null
                && TowerUnionSDK.getInstance().getRealNameInfo().getAgeRange() == 0) {
            step("the player real-names the account with the channel, logs in again and pays", 0);
            server.setChannelAge(TowerUnionSDK.getInstance().getUserInfo().getChannelUserId(), 30);
            TarenSDK.TAREN_SDK_LOGIN();
            step("", 1500);
            TarenSDK.TAREN_SDK_PAY("gems-60", "60 gems", "a bag of gems", "6", "60", "1", "CNY", "10", "cp-order-2");
            step("", 1500);
        }

        step("TAREN_SDK_MARKPOINT, TAREN_SDK_CUSTOMEVENT, TAREN_SDK_EVENT", 0);
        TarenSDK.TAREN_SDK_MARKPOINT("level_1");
        TarenSDK.TAREN_SDK_CUSTOMEVENT("open_bag");
        TarenSDK.TAREN_SDK_EVENT(1, "level,1");
        step("", 500);
        // Prints what the local server received on each tracking path; with no server, the empty
        // list skips this. Device-point reports print only when their type starts with "c:", and
        // the other paths print every report.
        for (String path : new String[]{"/report/report_game_participation", "/report/report_game_custom", "/devicetrack/point", "/adstrack/eventReport"}) {
            for (java.util.Map<String, String> report : server == null ? new java.util.ArrayList<java.util.Map<String, String>>() : server.requests(path)) {
                if (!path.startsWith("/devicetrack") || report.get("type").startsWith("c:")) {
                    System.out.println("[server] " + path + " got " + report.get("ctype") + " " + report.get("function") + " " + report.get("type"));
                }
            }
        }

        step("TAREN_SDK_SHOWPRIVACY(2) and (1)", 0);
        TarenSDK.TAREN_SDK_SHOWPRIVACY(2);
        TarenSDK.TAREN_SDK_SHOWPRIVACY(1);
        step("", 100);

        step("channel passthroughs", 0);
        System.out.println("[game] isShowMoreGames " + TowerUnionSDK.getInstance().isShowMoreGames()
                + ", isMusic " + TowerUnionSDK.getInstance().isMusic() + ", extension " + TowerUnionSDK.getInstance().extension());
        TowerUnionSDK.getInstance().showUserCenter();
        TowerUnionSDK.getInstance().moreGames();
        TarenSDK.TAREN_SDK_PHONE_BIND();
        TowerUnionSDK.getInstance().onResume();
        TowerUnionSDK.getInstance().onPause();
        TowerUnionSDK.getInstance().showWindowManager(true);
        step("", 300);
        System.out.println("[screen] windows over the game: " + describe(UnityPlayer.currentActivity.getWindowManager()));

        step("TAREN_SDK_EXIT", 0);
        // Calls exitGame only when the SDK says it handles the exit flow itself.
        if (TowerUnionSDK.getInstance().isUnionExitGame()) {
            TowerUnionSDK.getInstance().exitGame();
        }
        step("", 500);
        playerTaps("继续游戏");

        step("TAREN_SDK_LOGOUT", 0);
        TarenSDK.TAREN_SDK_LOGOUT();
        step("", 500);
        TowerUnionSDK.getInstance().onDestroy();
        step("", 200);
    }

    /**
     * Extracts the Robolectric shadow of the window manager to list the views added to it. Each
     * view's bracketed texts are joined with single spaces, and the trailing space is trimmed.
     */
    private static String describe(Object windowManager) {
        StringBuilder text = new StringBuilder();
        for (View view : ((org.robolectric.shadows.ShadowWindowManagerImpl)
                org.robolectric.shadow.api.Shadow.extract(windowManager)).getViews()) {
            text.append(texts(view)).append(' ');
        }
        return text.toString().trim();
    }

    /** The player taps this button if a dialog shows it. */
    private void playerTaps(String label) throws Exception {
        // Covers every dialog shown so far, dismissed ones included, but skips those no longer
        // showing. Only the first matching button is clicked, followed by a 1.5 s step; when no
        // showing dialog has the label, nothing happens.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            Button button = dialog.isShowing() ? findButton(dialog.getWindow().getDecorView(), label) : null;
            if (button != null) {
                System.out.println("[player] taps " + label);
                button.performClick();
                step("", 1500);
                return;
            }
        }
    }

    private static Button findButton(View view, String label) {
        // Depth-first search in child order. A Button matches only when its text equals the label
        // exactly, and the first match found is returned.
        if (view instanceof Button && label.equals(((Button) view).getText().toString())) {
            return (Button) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button found = findButton(((ViewGroup) view).getChildAt(i), label);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String texts(View view) {
        // Any TextView, Buttons included, becomes its text in brackets and ends the descent.
        // Groups concatenate their children's results, and other views give "". Example: a dialog
        // holding TextView "Hi" and Button "OK" yields "[Hi][OK]".
        if (view instanceof TextView) {
            return "[" + ((TextView) view).getText() + "]";
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }

    /** Prints the step, runs the game for ms, and prints the dialogs, toasts and channel calls that came. */
    private void step(String title, long ms) throws Exception {
        if (!title.isEmpty()) {
            System.out.println("\n== " + title);
        }
        // Saved before running so that only a toast shown during this step is printed. The
        // comparison is by reference, so the same CharSequence object counts as no new toast.
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        // With ms 0 the loop body never runs, so a title-only step just prints the pending toast,
        // intents and logs. Otherwise each 50 ms slice also checks for newly showing dialogs.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            run(50);
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && seenDialogs.add(dialog)) {
                    System.out.println("[screen] dialog " + texts(dialog.getWindow().getDecorView()));
                }
            }
        }
        if (ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast() != toast) {
            System.out.println("[screen] toast " + ShadowToast.getTextOfLatestToast());
        }
        // Drains the game activity's started-intent queue. Explicit intents print their short
        // class name and WebUrl extra; implicit ones print their action and data.
        for (Intent started; (started = shadowOf(UnityPlayer.currentActivity).getNextStartedActivity()) != null; ) {
            System.out.println("[screen] started " + (started.getComponent() == null ? started.getAction() + " " + started.getDataString()
                    : started.getComponent().getShortClassName() + " " + started.getStringExtra("WebUrl")));
        }
        // Channel log lines are picked up by their tag and printed from seenLogs onward.
        java.util.List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("MiCommplatform");
        for (; seenLogs < logs.size(); seenLogs++) {
            System.out.println("[xiaomi] " + logs.get(seenLogs).msg);
        }
    }

    private static void run(long ms) throws InterruptedException {
        // Advances the main looper's virtual clock so posted and delayed messages run. It also
        // sleeps the same real time so background threads such as network calls can progress.
        // Either alone leaves one side stalled.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
        Thread.sleep(ms);
    }
}
