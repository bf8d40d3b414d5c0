// Stand-in for the TapTap update SDK (not served by any registry): its callback.
package com.taptap.sdk.update;

public interface TapTapUpdateCallback {
    void onCancel();
}
