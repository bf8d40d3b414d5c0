/*
 * Checks that VolcengineSDKManager starts AppLog with the app id, the channel and the device OAID.
 * It forwards register, purchase and custom events as AppLog events and sends the APK channel to
 * the Unity object VolcengineSDKManager. The last test covers the case where the header lacks
 * these values. The Inited flag and current activity are reset before each test, and afterwards
 * the stubs.oaid and stubs.hume_channel_id properties that feed AppLog and HumeSDK are cleared.
 */
package com.privotix.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bytedance.applog.AppLog;
import com.weltara.sdk.tools.ActivityUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.CompletableFuture;

@RunWith(RobolectricTestRunner.class)
public class VolcengineSDKManagerTest {

    @Before
    public void newProcess() {
        ReflectionHelpers.setStaticField(VolcengineSDKManager.class, "Inited", false);
        ActivityUtil.getInstance().setCurrentActivity(null);
    }

    @After
    public void forgetDevice() {
        System.clearProperty("stubs.oaid");
        System.clearProperty("stubs.hume_channel_id");
    }

    @Test
    public void initWaitsForTheUiThreadThenEventsAndTheChannelFollow() throws Exception {
        System.setProperty("stubs.oaid", "device-oaid-9");
        System.setProperty("stubs.hume_channel_id", "hume-9");
        AndroidHost.startUnityActivity();

        // A Unity script runs on its own thread; the init runs on the UI thread meanwhile.
        CompletableFuture<Boolean> init = CompletableFuture.supplyAsync(() -> VolcengineSDKManager.InitSDK("volc-9", "taptap"));
        // idleUntil is given the future's isDone, so the wait ends as soon as InitSDK returns on
        // the other thread, or fails after five seconds.
        assertTrue(AndroidHost.idleUntil(init::isDone, 5000));
        assertTrue(init.get());
        // These calls come after a successful init, so each one reaches AppLog.
        assertTrue(VolcengineSDKManager.OnEventRegister("wechat"));
        assertTrue(VolcengineSDKManager.OnEventPurchase("gems", "Gem pack", "gem-60", 1, "alipay", "CNY", true, 6));
        assertTrue(VolcengineSDKManager.OnEvent("level_up", "level", "12"));
        // The channel message is checked only after this idle of one second of looper time, so its
        // delivery goes through the main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

        // OnEvent with one key and one value becomes a one-field JSON object, and the purchase
        // amount 6 arrives as currency_amount.
        assertEquals(Arrays.asList(
                "init {\"app_id\":\"volc-9\",\"channel\":\"taptap\",\"oaid\":{\"id\":\"device-oaid-9\"},\"hume_channel_id\":\"hume-9\"}",
                "event register {\"method\":\"wechat\",\"is_success\":true} app=volc-9",
                "event purchase {\"content_type\":\"gems\",\"content_name\":\"Gem pack\",\"content_id\":\"gem-60\","
                        + "\"content_num\":1,\"payment_channel\":\"alipay\",\"currency\":\"CNY\",\"is_success\":true,"
                        + "\"currency_amount\":6} app=volc-9",
                "event level_up {\"level\":\"12\"} app=volc-9"), AndroidHost.logs("AppLog"));
        assertEquals(Collections.singletonList("VolcengineSDKManager.OnGetAppLogChannel: hume-9"), AndroidHost.unityMessages());
        assertEquals("device-oaid-9", VolcengineSDKManager.GetOAID());
    }

    @Test
    public void nothingReachesAppLogBeforeInitAndInitNeedsTheGameActivity() {
        // Before InitSDK the event calls still return true, yet nothing is logged under AppLog.
        assertTrue(VolcengineSDKManager.OnEventRegister("wechat"));
        assertTrue(VolcengineSDKManager.OnEvent("level_up", "level", "12"));
        // With no started game activity, InitSDK returns false.
        assertFalse(VolcengineSDKManager.InitSDK("volc-9", "taptap"));

        assertEquals(Collections.emptyList(), AndroidHost.logs("AppLog"));
    }

    @Test
    public void channelAndOaidFallBackWhenTheHeaderLacksThem() throws Exception {
        AndroidHost.startUnityActivity();
        assertTrue(VolcengineSDKManager.InitSDK("volc-9", "taptap"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

        // With no hume channel set, the message is still sent, with an empty payload.
        assertEquals(Collections.singletonList("VolcengineSDKManager.OnGetAppLogChannel: "), AndroidHost.unityMessages());
        assertEquals("", VolcengineSDKManager.GetOAID());
        // getHeader hands back AppLog's own header object, so an oaid put here is what the next
        // GetOAID returns.
        AppLog.getHeader().put("oaid", "header-oaid-9");
        assertEquals("header-oaid-9", VolcengineSDKManager.GetOAID());
    }
}
