// Stand-in for the TapTap review SDK (not served by any registry): logs the review request under
// the tag "TapTapSDK".
package com.taptap.sdk.review;

import android.util.Log;

public class TapTapReview {

    public static void openReview() {
        Log.i("TapTapSDK", "openReview");
    }
}
