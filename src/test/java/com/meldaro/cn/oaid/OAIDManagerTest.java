/*
 * Checks how OAIDManager finds the OAID under Robolectric. The manufacturer set through
 * ShadowBuild decides the source. For nubia, a ContentProvider registered under the authority
 * cn.nubia.identity answers the call getOAID with a Bundle of code, id and message. nubiaAnswers
 * prepares that device and its answer, and lookUp turns the callback into a string that the tests
 * compare, as they also compare the synchronous getOAID result.
 */
package com.meldaro.cn.oaid;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class OAIDManagerTest {

    /** The identity provider a Nubia device has. */
    public static class NubiaIdentity extends ContentProvider {
        /**
         * Static so the test can change the answer after Robolectric has created the provider;
         * call reads it anew on each query, and null makes call return null.
         */
        static Bundle answer;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            return "getOAID".equals(method) ? answer : null;
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * The manufacturer and provider are set before the answer, so a later step may replace the
     * answer alone, as the last test does.
     */
    private static void nubiaAnswers(int code, String id, String message) {
        ShadowBuild.setManufacturer("nubia");
        Robolectric.setupContentProvider(NubiaIdentity.class, "cn.nubia.identity");
        NubiaIdentity.answer = new Bundle();
        NubiaIdentity.answer.putInt("code", code);
        NubiaIdentity.answer.putString("id", id);
        NubiaIdentity.answer.putString("message", message);
    }

    private static String lookUp() {
        // A one-element array lets the anonymous callback store its result; if no callback runs
        // before getOAID returns, it stays null and the test's assertion fails.
        String[] result = new String[1];
        OAIDManager.getInstance().getOAID(new IGetter() {
            @Override
            public void onOAIDGetComplete(String oaid) {
                result[0] = "id " + oaid;
            }

            @Override
            public void onOAIDGetError(String error) {
                result[0] = "error " + error;
            }
        });
        return result[0];
    }

    @Test
    public void nubiaDeviceAnswersThroughItsIdentityProvider() {
        nubiaAnswers(0, "nubia-oaid-13", "ok");

        assertEquals("id nubia-oaid-13", lookUp());
    }

    @Test
    public void providerRefusalsAndOtherMakersAreErrors() {
        nubiaAnswers(1, "nubia-oaid-13", "not allowed");
        assertEquals("error OAID query failed: not allowed", lookUp());
        // Code 0 alone is not success: an empty id fails too, and the error carries the provider's
        // message.
        nubiaAnswers(0, "", "no id yet");
        assertEquals("error OAID query failed: no id yet", lookUp());
        NubiaIdentity.answer = null;
        assertEquals("error OAID query failed: bundle is null", lookUp());

        // Any other maker, here xiaomi, gives the error Unsupported.
        ShadowBuild.setManufacturer("xiaomi");
        assertEquals("error Unsupported", lookUp());
    }

    @Test
    public void nubiaWithoutTheProviderIsAnError() {
        ShadowBuild.setManufacturer("nubia");

        assertEquals("error OAID query failed: provider is null", lookUp());
    }

    @Test
    public void foundIdIsKeptAndAMissOnlyRetries() {
        ShadowBuild.setManufacturer("xiaomi");
        assertEquals("", OAIDManager.getInstance().getOAID());

        nubiaAnswers(0, "nubia-oaid-14", "ok");
        assertEquals("nubia-oaid-14", OAIDManager.getInstance().getOAID());
        // The provider now holds a new id, yet the earlier one is returned, while the empty answer
        // for xiaomi above did not stop a later lookup from finding one.
        NubiaIdentity.answer.putString("id", "nubia-oaid-15");
        assertEquals("nubia-oaid-14", DeviceIDs.getOAID());
    }
}
