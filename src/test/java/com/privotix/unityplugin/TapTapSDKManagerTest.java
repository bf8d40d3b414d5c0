/*
 * Checks TapTapSDKManager's static calls against the lines logged under the tag TapTapSDK. Init
 * needs a client id, a token and a started game activity, and events are accepted only after it.
 * Device login and each order id are sent once, and review and update requests reach the SDK.
 * Before each test the manager's static flags, its context and the current activity are reset, so
 * every test starts as if in a new process.
 */
package com.privotix.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.weltara.sdk.tools.ActivityUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TapTapSDKManagerTest {

    @Before
    public void newProcess() {
        // These three fields must exist under these names on TapTapSDKManager, or
        // ReflectionHelpers fails every test here. Without the reset, an Init left over from an
        // earlier test would keep the manager initialised, and the before-init assertions in the
        // second test would fail.
        ReflectionHelpers.setStaticField(TapTapSDKManager.class, "mInitialized", false);
        ReflectionHelpers.setStaticField(TapTapSDKManager.class, "mDeviceLoginReported", false);
        ReflectionHelpers.setStaticField(TapTapSDKManager.class, "mContext", null);
        ActivityUtil.getInstance().setCurrentActivity(null);
    }

    @Test
    public void eventsReachTapTapOnceInitializedOnTheGameActivity() {
        AndroidHost.startUnityActivity();
        // SetDebug is called before Init, which is why the expected init line reads log=true.
        TapTapSDKManager.SetDebug(true);

        assertTrue(TapTapSDKManager.Init("client-7", "token-7"));
        assertTrue(TapTapSDKManager.ReportDeviceLogin("oaid-7"));
        assertTrue(TapTapSDKManager.SetUserId("player-7"));
        assertTrue(TapTapSDKManager.ReportPurchase("order-7", "gems", 600, "CNY", "alipay", "sku-7"));
        assertTrue(TapTapSDKManager.ClearUser());

        // The user id set by SetUserId rides on each later event until ClearUser empties it, while
        // the deviceLogin sent before it has an empty user. The purchase line carries the sku
        // under #product_sku, with virtual_currency_amount 0.
        assertEquals(Arrays.asList(
                "init clientId=client-7 region=0 log=true channel=taptap autoDeviceLogin=false on MobaGameUnityActivity",
                "event client=client-7 user= deviceLogin oaid=oaid-7",
                "event client=client-7 user=player-7 setUserId player-7 {}",
                "event client=client-7 user=player-7 purchase order=order-7 product=gems amount=600 CNY via alipay"
                        + " {\"virtual_currency_amount\":0,\"#product_sku\":\"sku-7\"}",
                "event client=client-7 user= clearUser"), AndroidHost.logs("TapTapSDK"));
    }

    @Test
    public void nothingIsSentBeforeInitAndInitNeedsConfigAndActivity() {
        // Every call is refused before Init.
        assertFalse(TapTapSDKManager.ReportDeviceLogin("oaid-1"));
        assertFalse(TapTapSDKManager.SetUserId("player-1"));
        assertFalse(TapTapSDKManager.ClearUser());
        assertFalse(TapTapSDKManager.ReportPurchase("order-1", "gems", 600, "CNY", "alipay", ""));
        assertFalse(TapTapSDKManager.OpenReview());
        // An empty token is refused, and a full config still fails while no game activity has been
        // started.
        assertFalse(TapTapSDKManager.Init("client-1", ""));
        assertFalse(TapTapSDKManager.Init("client-1", "token-1"));
        // None of the refused calls writes a TapTapSDK line.
        assertEquals(Collections.emptyList(), AndroidHost.logs("TapTapSDK"));

        AndroidHost.startUnityActivity();
        assertTrue(TapTapSDKManager.Init("client-1", "token-1"));
        // A second Init returns true but logs no second init line, as the count of one shows.
        assertTrue(TapTapSDKManager.Init("client-2", "token-2"));
        assertEquals(1, AndroidHost.logs("TapTapSDK").size());
    }

    @Test
    public void loginIsReportedOnceAndEachOrderOnce() {
        AndroidHost.startUnityActivity();
        TapTapSDKManager.Init("client-3", "token-3");

        // An empty OAID still counts as the device login. The second call returns true but is not
        // sent, as the later count of three lines (init, deviceLogin, purchase) shows.
        assertTrue(TapTapSDKManager.ReportDeviceLogin(""));
        assertTrue(TapTapSDKManager.ReportDeviceLogin("oaid-3"));
        // An empty order id or a zero amount is refused.
        assertFalse(TapTapSDKManager.ReportPurchase("", "gems", 600, "CNY", "alipay", ""));
        assertFalse(TapTapSDKManager.ReportPurchase("order-3", "gems", 0, "CNY", "alipay", ""));
        assertTrue(TapTapSDKManager.ReportPurchase("order-3", "gems", 600, "CNY", "alipay", ""));
        // Repeating order-3 returns true but adds no line.
        assertTrue(TapTapSDKManager.ReportPurchase("order-3", "gems", 600, "CNY", "alipay", ""));

        List<String> sent = AndroidHost.logs("TapTapSDK");
        assertEquals(3, sent.size());
        assertTrue(sent.get(1).contains(" deviceLogin oaid="));
        // With an empty sku, the extras hold only virtual_currency_amount and no #product_sku.
        assertTrue(sent.get(2).endsWith(" purchase order=order-3 product=gems amount=600 CNY via alipay"
                + " {\"virtual_currency_amount\":0}"));
    }

    @Test
    public void reviewAndUpdateOpenFromTheGame() {
        AndroidHost.startUnityActivity();
        TapTapSDKManager.Init("client-4", "token-4");

        assertTrue(TapTapSDKManager.OpenReview());
        assertTrue(TapTapSDKManager.UpdateGame());

        // subList(1, 3) skips the init line. The update reports no store app and ends cancelled,
        // and the manager logs UpdateGame.Cancel under its own tag.
        assertEquals(Arrays.asList("openReview", "updateGame from MobaGameUnityActivity: no store app, cancelled"),
                AndroidHost.logs("TapTapSDK").subList(1, 3));
        assertTrue(AndroidHost.logs("TapTapSDKManager").contains("UpdateGame.Cancel"));
    }

    @Test
    public void reviewManagerStartsTapTapWithItsDebugSwitchAndOpensTheReview() {
        AndroidHost.startUnityActivity();

        // The review manager runs its own init: its line shows channel=null and
        // autoDeviceLogin=true, where TapTapSDKManager.Init gave taptap and false.
        TapTapReviewSDKManager.SetDebug(true);
        TapTapReviewSDKManager.Init("client-5", "token-5", "ReviewObject");
        TapTapReviewSDKManager.OpenReview();

        assertEquals(Arrays.asList(
                "init clientId=client-5 region=0 log=true channel=null autoDeviceLogin=true on MobaGameUnityActivity",
                "openReview"), AndroidHost.logs("TapTapSDK"));
    }
}
