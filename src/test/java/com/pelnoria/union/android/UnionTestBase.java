/*
 * Runs the SDK inside Robolectric as a device would and gives the tests their shared tools. One
 * static UnionServer serves all test classes. launchGame goes from the splash to
 * UnityPlayerActivity and records each SDK callback as a short "name code" string. The wait
 * helpers pump the main looper until a callback, a server request or a dialog view appears, or
 * fail after 15 s. After each test, forgetSingletons sets the SDK's static instances to null and
 * resets the server and the MiCommplatform answers. The usual order in a test is launchGame or
 * launchAndInit, then SDK calls, then awaitCallback or awaitRequest.
 */
package com.pelnoria.union.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnoria.union.android.callback.ITowerUnionListener;
import com.pelnoria.union.android.entity.UserInfo;
import com.pelnoria.union.android.view.SplashActivity;
import com.unity3d.player.UnityPlayerActivity;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import unionserver.UnionServer;

/**
 * Runs the SDK as the game does: Robolectric starts the application from the manifest, the splash
 * starts the Unity activity, and the test plays the Unity scripts and the player's taps against
 * the union server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class UnionTestBase {

    /**
     * Static, so one server lives across tests and test classes; a test that stops it must start a
     * new one.
     */
    protected static UnionServer server;
    /** Every callback the game got, as "init 1", "login 4 &lt;uid&gt;", ... */
    protected final List<String> callbacks = new CopyOnWriteArrayList<String>();
    /**
     * Set by launchGame; it stays null in tests that never launch the game.
     */
    protected Activity activity;
    /**
     * Index just past the callback that awaitCallback last matched, so awaiting the same text
     * twice needs two callbacks. For example, after "init 1" at 0 and "login 4 u" at 1, it is 2.
     */
    private int awaited;

    @BeforeClass
    public static void startServer() throws Exception {
        // An earlier test class may already have started the server; starting a second one on the
        // same port is avoided.
        if (server == null) {
            server = new UnionServer(UnionServer.PORT).start();
        }
    }

    @After
    public void forgetSingletons() throws Exception {
        // Each pair is a class name and its static field. They are set to null after each test so
        // that no SDK state carries over; a renamed class or field makes the reflection throw
        // here.
        for (String[] field : new String[][]{{"com.pelnoria.union.android.TowerUnionSDK", "instance"},
                {"com.pelnoria.union.android.TowerUnionConfig", "instance"},
                {"com.pelnoria.union.android.TowerUnionKit", "instance"},
                {"com.pelnoria.union.android.plugin.UserRepository", "instance"},
                {"com.pelnoria.union.android.plugin.PayRepository", "instance"},
                {"com.pelnoria.union.android.plugin.RealNameRepository", "instance"},
                {"com.pelnoria.union.android.plugin.PluginFactory", "instance"},
                {"com.pelnoria.union.android.mock.MockView", "instance"},
                {"com.pelnoria.union.android.mock.utils.FloatUtil", "floatUtil"},
                {"com.pelnoria.union.android.util.AdsTrack", "instance"},
                {"com.pelnoria.union.android.plugin.xiaomi.XiaomiSDK", "instance"}}) {
            setStatic(Class.forName(field[0]), field[1], null);
        }
        // Puts back the splash flag and the default MiCommplatform answers, pay -18003 and login
        // 0, which some tests change.
        SplashActivity.isShow = true;
        MiCommplatform.setPayAnswerForTest(-18003);
        MiCommplatform.setLoginAnswerForTest(0);
        server.reset();
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        // getDeclaredField and setAccessible reach private fields; the null receiver in set works
        // because the field is static.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** The player opens the game: splash, then the Unity activity, whose scripts set the listener. */
    protected Activity launchGame() throws Exception {
        // Robolectric does not start the next activity by itself, so the intent the splash starts
        // is read and UnityPlayerActivity is built from it.
        Robolectric.buildActivity(SplashActivity.class).setup();
        // A one-element array lets the anonymous Callable hand the intent out.
        final Intent[] next = new Intent[1];
        waitFor("the splash to start the game", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return next[0] != null;
            }
        });
        activity = Robolectric.buildActivity(UnityPlayerActivity.class, next[0]).setup().get();
        // TarenSDK's static entry points use this field, so it must point at the activity just
        // built.
        setStatic(com.util.TarenSDK.class, "mActivity", activity);
        TowerUnionSDK.getInstance().setSDKListener(new ITowerUnionListener() {
            public void TowerUnionInitCallback(int code, String result) {
                callbacks.add("init " + code);
            }

            public void TowerUnionLoginCallback(int code, String result, UserInfo userInfo) {
                // A login with a user records its id, as in "login 4 abc"; without a user it
                // records just "login 5".
                callbacks.add("login " + code + (userInfo == null ? "" : " " + userInfo.getUserId()));
            }

            public void TowerUnionLogoutCallback(int code, String result) {
                callbacks.add("logout " + code);
            }

            public void TowerUnionPayCallback(int code, String result) {
                callbacks.add("pay " + code);
            }

            public void TowerUnionBindPhoneCallback(int code, String result) {
                callbacks.add("bindphone " + code);
            }

            public void TowerUnionExitGameCallback(int code, String result) {
                callbacks.add("exit " + code);
            }
        });
        return activity;
    }

    /** Launches the game and inits the SDK, as the game's first scene does. */
    protected void launchAndInit() throws Exception {
        launchGame();
        TowerUnionSDK.getInstance().init(activity);
        // Awaiting "init 1" here moves awaited past it, so a test's first awaitCallback looks only
        // at later callbacks.
        awaitCallback("init 1");
    }

    /** Waits for a callback that starts with this text, after those already awaited. */
    protected void awaitCallback(final String callback) throws Exception {
        waitFor("callback " + callback, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Starts at awaited and matches by prefix, so "login 4" also matches "login 4
                // <uid>".
                for (int i = awaited; i < callbacks.size(); i++) {
                    if (callbacks.get(i).startsWith(callback)) {
                        awaited = i + 1;
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /** Waits until the stand-in server got a request to path whose params hold the given pairs. */
    protected Map<String, String> awaitRequest(final String path, final String... pairs) throws Exception {
        // A one-element array, for the same reason as in launchGame: the Callable must hand out
        // the match.
        final Map<String, String>[] found = new Map[1];
        waitFor("a request to " + path, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The first matching request in the order received is returned.
                for (Map<String, String> params : server.requests(path)) {
                    boolean match = true;
                    // pairs is read as key then value; an odd last key has no value and is
                    // ignored. With ("type", "launch"), the expected value is on the left, so a
                    // missing key just fails the match.
                    for (int i = 0; i + 1 < pairs.length; i += 2) {
                        match &= pairs[i + 1].equals(params.get(pairs[i]));
                    }
                    if (match) {
                        found[0] = params;
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    /** Runs the main looper (and so the SDK's callbacks) until the condition holds, 15 s at most. */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // The 15 s deadline is wall-clock time, and the assertion carries the text of what was
        // awaited.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            // idleFor moves the looper clock forward 50 ms per round, so delayed messages become
            // due. The sleep gives network threads real time to answer.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /** Lets the main looper run what is due and what the network brings within ms. */
    protected static void settle(long ms) throws Exception {
        // idle() runs only messages already due and does not move the looper clock, unlike idleFor
        // in waitFor.
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The view with this text or hint in the newest showing dialog that has one. */
    protected static View findInDialogs(String text) {
        // Searched from the newest dialog back, and only dialogs still showing count, so a closed
        // dialog's button is never found.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog dialog = dialogs.get(i);
            if (dialog.isShowing()) {
                View view = find(dialog.getWindow().getDecorView(), text);
                if (view != null) {
                    return view;
                }
            }
        }
        return null;
    }

    private static View find(View view, String text) {
        // The hint is matched too, so empty text fields can be found by their hint; String.valueOf
        // turns a null hint into "null".
        if (view instanceof TextView && (text.equals(((TextView) view).getText().toString())
                || text.equals(String.valueOf(((TextView) view).getHint())))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Depth first, in child order; the first match wins.
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The player taps the button with this text once it shows. */
    protected static void tap(final String text) throws Exception {
        waitFor("a dialog with " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return findInDialogs(text) != null;
            }
        });
        // The view is looked up again because the wait only reports that it exists; idle then runs
        // what the click posted.
        findInDialogs(text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
