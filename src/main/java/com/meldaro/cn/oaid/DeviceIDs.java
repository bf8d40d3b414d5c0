/*
 * Fetches the OAID through the IOAID that OAIDFactory.create() returns, either passing callbacks
 * straight to the caller or caching the result in a static field for a blocking getter.
 */
package com.meldaro.cn.oaid;

import android.text.TextUtils;

import com.meldaro.cn.oaid.impl.OAIDFactory;

public class DeviceIDs
{

    public static void getOAID(IGetter getter) {
        OAIDFactory.create().get(getter);
    }

    private static volatile String oaid;

    public static String getOAID() {
        if (TextUtils.isEmpty(oaid)) {
            synchronized (DeviceIDs.class) {
                // Rechecked under the lock so concurrent callers query once. An error stores "",
                // which still counts as empty, so the next call queries again.
                if (TextUtils.isEmpty(oaid)) {
                    getOAID(new IGetter() {
                        @Override
                        public void onOAIDGetComplete(String result) {
                            oaid = result;
                        }

                        @Override
                        public void onOAIDGetError(String error) {
                            oaid = "";
                        }
                    });
                }
            }
        }
        return oaid;
    }

}
