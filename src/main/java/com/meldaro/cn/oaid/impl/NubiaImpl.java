/*
 * Reads the OAID from a system content provider by invoking its getOAID method and reports the
 * outcome through the IGetter. The provider is contacted only on Android 10 and above. A missing
 * provider, a null bundle, a non-zero code, an empty id or a thrown exception each end in
 * onOAIDGetError. A null context or getter returns with no callback at all.
 */
package com.meldaro.cn.oaid.impl;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.meldaro.cn.oaid.IGetter;
import com.meldaro.cn.oaid.IOAID;
import com.meldaro.cn.oaid.utils.OAIDLog;

public class NubiaImpl implements IOAID
{

    private final Context context;

    public NubiaImpl(Context context) {
        this.context = context;
    }


    @Override
    public boolean isSupported() {
        // Android 10 (Q) is the lowest version where the provider lookup is attempted.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    private static final String AUTHORITY = "cn.nubia.identity";
    private static final String URI = "content://" + AUTHORITY + "/identity";
    private static final String KEY = "getOAID";

    private static final String OAID_KEY = "id";

    private static final String ERROR_NOTSUPPORT = "Only supports Android 10.0 and above for Nubia";

    @Override
    public void get(IGetter getter) {
        if (context == null || getter == null) {
            return;
        }
        if (!isSupported()) {
            OAIDLog.print(ERROR_NOTSUPPORT);
            getter.onOAIDGetError(ERROR_NOTSUPPORT);
            return;
        }
        try {
            ContentResolver resolver = context.getContentResolver();
            Uri uri = Uri.parse(URI);

            // Null when no provider with this authority is installed, which is reported as an
            // error rather than thrown.
            ContentProviderClient client = resolver.acquireContentProviderClient(uri);

            if (client == null) {
                getter.onOAIDGetError("OAID query failed: provider is null");
                return;
            }

            Bundle bundle;
            try {
                bundle = client.call(KEY, null, null);
            } finally {
                // ContentProviderClient.close exists from API 24. release is the older equivalent.
                // Either runs also when the call throws.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    client.close();
                } else {
                    client.release();
                }
            }

            if (bundle == null) {
                getter.onOAIDGetError("OAID query failed: bundle is null");
                return;
            }

            String oaid = null;
            // A missing code reads as -1, so only an explicit 0 counts as success. Any other code
            // skips the id and reaches the error below, which carries the provider's message.
            int code = bundle.getInt("code", -1);
            if (code == 0) {
                oaid = bundle.getString(OAID_KEY);
            }
            // An empty id counts as a failed query. For example, code 0 with id "" still reports
            // an error.
            if (oaid == null || oaid.length() == 0) {
                getter.onOAIDGetError("OAID query failed: " + bundle.getString("message"));
                return;
            }
            OAIDLog.print("OAID query success: " + oaid);
            getter.onOAIDGetComplete(oaid);
        } catch (Exception e) {
            OAIDLog.print(e);
            // getMessage can be null, so the error string passed on may be null.
            getter.onOAIDGetError(e.getMessage());
        }
    }
}
