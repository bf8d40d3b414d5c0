// Stand-in for Volcengine's game event helper (not served by any registry): builds each game event
// and hands it to AppLog.onEventV3.
package com.bytedance.applog.game;

import com.bytedance.applog.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

public class GameReportHelper {

    public static void onEventRegister(String method, boolean isSuccess) throws JSONException {
        AppLog.onEventV3("register", new JSONObject().put("method", method).put("is_success", isSuccess));
    }

    public static void onEventPurchase(String contentType, String contentName, String contentId, int contentNum,
                                       String paymentChannel, String currency, boolean isSuccess,
                                       int currencyAmount) throws JSONException {
        AppLog.onEventV3("purchase", new JSONObject()
                .put("content_type", contentType)
                .put("content_name", contentName)
                .put("content_id", contentId)
                .put("content_num", contentNum)
                .put("payment_channel", paymentChannel)
                .put("currency", currency)
                .put("is_success", isSuccess)
                .put("currency_amount", currencyAmount));
    }
}
