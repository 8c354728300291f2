/*
 * Builds a new, started MainActivity for each test and checks NativeBridge and SignUtils against
 * Robolectric's shadows. Store links use a market: URI unless only a web handler exists. The facts
 * include the WebView major version. Fingerprints are taken of the package signature. Tests share
 * no state, so their order does not matter.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;

import com.plugin.analytics.AnalyticsControl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboWebSettings;
import org.robolectric.shadows.ShadowActivity;

import java.security.MessageDigest;
import java.util.Locale;

/** NativeBridge's and SignUtils' calls, with the program started for each test. */
@RunWith(RobolectricTestRunner.class)
public class NativeTest {
    private MainActivity activity;
    private final NativeBridge bridge = NativeBridge.getInstance();

    @Before
    public void start() {
        activity = GameHost.startGame().get();
    }

    @Test
    public void marketPagesOpenInTheStoreElseOnTheWeb() {
        ShadowActivity shadow = shadowOf(activity);
        bridge.JumpToMarketPlace();
        // With activity checking off by default, Robolectric records any started intent, so the
        // first choice, the market URI, is what shows.
        assertEquals("market://details?id=com.example.game", shadow.getNextStartedActivity().getDataString());

        // No market app here, only a browser.
        shadowOf(activity.getApplication()).checkActivities(true);
        String web = "https://play.google.com/store/apps/details?id=com.other.game";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.browser";
        browser.activityInfo.name = "com.browser.Main";
        // With checking on, only this exact https intent has a handler, so the recorded web URL
        // shows the bridge fell back to it.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        bridge.JumpToMarketWithPackageName("com.other.game");
        assertEquals(web, shadow.getNextStartedActivity().getDataString());
    }

    @Test
    public void deviceAndAppFacts() {
        assertEquals(Locale.getDefault().getCountry(), bridge.GetSdkContry());
        assertEquals(AnalyticsControl.getUserDistinctId(activity), bridge.getTDUserDistinctID());
        assertEquals("4.9.0", bridge.GetVersionName());

        String agent = "Mozilla/5.0 (Linux; Android 15) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.6099.230 Mobile Safari/537.36";
        RoboWebSettings.setDefaultUserAgentOverride(agent);
        // Cleared so that awaiting from index 0 finds only the event this call logs.
        AnalyticsControl.events.clear();
        bridge.CheckWebviewVersion();
        // The event carries the whole agent string, while the callback below gets only the major
        // version, 120 from Chrome/120.0.6099.230.
        assertEquals(agent, ((Bundle) GameHost.awaitEvent("g_webview", 0).payload).getString("g_version"));
        assertEquals("120", GameHost.await("CheckWebviewVersionCallback", 0));
    }

    /**
     * Writes each digest byte as two uppercase hex digits with no separator; %X formats a byte as
     * unsigned, so (byte) 0xff prints as FF.
     */
    private static String hex(String algorithm, byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance(algorithm).digest(data)) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    @Test
    public void signingFingerprintsAndValidation() throws Exception {
        assertEquals("error!", SignUtils.getSingInfo(activity, "com.example.game", SignUtils.MD5));
        byte[] certificate = {0x30, 0x0a, 0x01, (byte) 0xff, 0x7f};
        // Edits the installed package's record in place, so SignUtils sees this certificate from
        // here on.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo("com.example.game").signatures =
                new Signature[]{new Signature(certificate)};

        assertEquals(hex("MD5", certificate), SignUtils.getSingInfo(activity, "com.example.game", SignUtils.MD5));
        assertEquals(hex("SHA1", certificate), SignUtils.getSingInfo(activity, "com.example.game", SignUtils.SHA1));
        assertEquals(hex("SHA256", certificate), SignUtils.getSingInfo(activity, "com.example.game", SignUtils.SHA256));
        // An unknown algorithm name, an uninstalled package and, above, an unsigned package all
        // give "error!".
        assertEquals("error!", SignUtils.getSingInfo(activity, "com.example.game", "CRC"));
        assertEquals("error!", SignUtils.getSingInfo(activity, "com.not.installed", SignUtils.MD5));

        // md5 hashes the signature's character form, the lowercase hex Signature.toCharsString
        // gives, and returns 32 lowercase hex digits.
        String md5 = SignUtils.md5(new Signature(certificate).toCharsString());
        assertTrue(md5.matches("[0-9a-f]{32}"));
        // The comparison is case-sensitive: the same digits in uppercase are rejected.
        assertTrue(SignUtils.JavaValidateSign(activity, md5));
        assertFalse(SignUtils.JavaValidateSign(activity, md5.toUpperCase()));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", SignUtils.md5(""));
    }
}
