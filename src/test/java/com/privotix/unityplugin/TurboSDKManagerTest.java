/*
 * Checks that TurboSDKManager sends nothing to TurboAgent before InitSDK, then forwards register,
 * pay, pause and resume events tagged with the started app id. It also checks that GetOAID returns
 * the OAID delivered through TurboAgent's listener from the system property stubs.oaid.
 */
package com.privotix.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class TurboSDKManagerTest {

    @After
    public void forgetDevice() {
        // Clears the OAID so it cannot leak into later tests in the same JVM.
        System.clearProperty("stubs.oaid");
    }

    @Test
    public void attributionEventsReachTurboOnceStartedAndTheDeviceOaidComesBack() {
        AndroidHost.startUnityActivity();
        // OnRegister before InitSDK returns true but logs nothing, and GetOAID is still empty.
        assertTrue(TurboSDKManager.OnRegister());
        assertEquals("", TurboSDKManager.GetOAID());
        assertEquals(Collections.emptyList(), AndroidHost.logs("TurboAgent"));
        // The OAID is set only after the empty check above and before InitSDK, so the final
        // GetOAID check depends on this order.
        System.setProperty("stubs.oaid", "device-oaid-8");

        assertTrue(TurboSDKManager.InitSDK("turbo-8", "Moba", "taptap"));
        assertTrue(TurboSDKManager.OnRegister());
        assertTrue(TurboSDKManager.OnPay(6.5));
        assertTrue(TurboSDKManager.OnPause());
        assertTrue(TurboSDKManager.OnResume());

        // Each event line carries appId=turbo-8, the id given to InitSDK.
        assertEquals(Arrays.asList(
                "init appId=turbo-8 name=Moba channel=taptap debug=true on com.privotix.unityplugin",
                "event register appId=turbo-8",
                "event pay 6.5 appId=turbo-8",
                "event pagePause appId=turbo-8",
                "event pageResume appId=turbo-8"), AndroidHost.logs("TurboAgent"));
        assertEquals("device-oaid-8", TurboSDKManager.GetOAID());
    }
}
