/*
 * Checks the rules that other code rests on, mostly by calling them directly: ID validation in
 * IDCardUtils, version comparison in SDKTools.CompareVersion, JJXmlDom's path lookup, and
 * NetworkManager's failure path. One test removes the URL settings from the manifest meta-data and
 * re-inits the config, to see which default URLs and which warning the SDK uses.
 */
package com.pelnoria.union.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.pelnoria.union.android.network.NetworkManager;
import com.pelnoria.union.android.network.StringCallback;
import com.pelnoria.union.android.util.IDCardUtils;
import com.pelnoria.union.android.util.JJXmlDom;
import com.pelnoria.union.android.util.SDKTools;

import java.text.SimpleDateFormat;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The rules that the real-name dialog, the update dialog and every request rest on.
 */
public class RulesTest extends UnionTestBase {

    @Test
    public void anIdNeedsEighteenCharactersItsCheckCharacterAndARealBirthDate() throws Exception {
        // The last character may be X or x, and it must match the check computed from the first 17
        // characters; changing it to 1 fails.
        assertTrue(new IDCardUtils("11010519491231002X", null).validate());
        assertTrue(new IDCardUtils("11010519491231002x", null).validate());
        assertFalse(new IDCardUtils("110105194912310021", null).validate());
        // 20100229 is no real date, since 2010 is not a leap year.
        assertFalse(new IDCardUtils("440304201002290019", null).validate());
        // A birth date of 20150610 after the given reference date 20150101 fails.
        assertFalse(new IDCardUtils("110105201506101233", new SimpleDateFormat("yyyyMMdd").parse("20150101")).validate());
        // Too short by one character, then a letter inside the digits, then null: each fails.
        assertFalse(new IDCardUtils("11010519491231002", null).validate());
        assertFalse(new IDCardUtils("1101051949123100AX", null).validate());
        assertFalse(new IDCardUtils(null, null).validate());
    }

    @Test
    public void onlyANewerRemoteVersionAsksForAnUpdate() {
        // True only when the second version is newer. Parts compare as numbers, so 9 < 10 makes
        // 1.10 newer than 1.9, and a missing part counts as lower: 1.0 < 1.0.1, while 2.0.0 is not
        // older than 2.0.
        assertTrue(SDKTools.CompareVersion("1.0.0", "1.0.1"));
        assertTrue(SDKTools.CompareVersion("1.9", "1.10"));
        assertTrue(SDKTools.CompareVersion("1.0", "1.0.1"));
        assertFalse(SDKTools.CompareVersion("1.0.1", "1.0"));
        assertFalse(SDKTools.CompareVersion("2.0.0", "2.0"));
        assertFalse(SDKTools.CompareVersion("1.10", "1.9"));
        // An empty second version never asks for an update.
        assertFalse(SDKTools.CompareVersion("1.0.0", ""));
    }

    @Test
    public void anErrorStatusReachesOnFailure() throws Exception {
        // The callback runs on another thread, so its answer is passed back through an
        // AtomicReference.
        final AtomicReference<String> answer = new AtomicReference<String>();
        new NetworkManager(TowerUnionConfig.getInstance().getBaseUrl() + "/no/such/path").execute(new StringCallback() {
            @Override
            public void onFailure(Exception e) {
                answer.set("failure " + e.getMessage());
            }

            @Override
            protected void onSuccess(String result) {
                answer.set("success " + result);
            }
        });
        waitFor("an answer", () -> answer.get() != null);
        // The message is passed as the assertion text, so a wrong answer shows up in the failure.
        assertTrue(answer.get(), answer.get().startsWith("failure HTTP 404"));
    }

    @Test
    public void withoutUrlSettingsTheReviewServersAreReachedOverHttpsWithAWarning() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The URL keys are removed from the installed package's meta-data, then the config is
        // re-inited so it reads the manifest again.
        Bundle metaData = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        metaData.remove("TOWER_UNION_BASE_URL");
        metaData.remove("TOWER_UNION_BASE_REPORT_URL");
        TowerUnionConfig.getInstance().init(app);
        assertTrue(TowerUnionConfig.getInstance().getPayUrl().startsWith("https://"));
        assertTrue(TowerUnionConfig.getInstance().getEventUrl(1).startsWith("https://"));
        // Init with the default servers shows a toast warning that the SDK is not set to its live
        // servers.
        TowerUnionSDK.getInstance().init(Robolectric.buildActivity(Activity.class).setup().get());
        assertTrue(ShadowToast.showedToast("当前SDK为提审环境，如需上线请配置正式环境"));
    }

    @Test
    public void aTagStepWithoutAnIndexTakesTheFirstMatch() throws Exception {
        // A step holding only a tag name has no index, so the first of the two matching b elements
        // is taken.
        assertEquals("first", new JJXmlDom("<a><b>first</b><b>second</b></a>").getValue(new String[][]{{"b"}}));
    }
}
