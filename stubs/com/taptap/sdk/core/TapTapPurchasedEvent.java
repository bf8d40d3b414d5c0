// Stand-in for the TapTap SDK (not served by any registry): one purchase event.
package com.taptap.sdk.core;

import org.json.JSONObject;

public class TapTapPurchasedEvent {
    private final String text;

    public TapTapPurchasedEvent(String orderId, String productId, long amount, String currencyType,
                                String paymentType, JSONObject properties) {
        text = "order=" + orderId + " product=" + productId + " amount=" + amount + " " + currencyType
                + " via " + paymentType + " " + properties;
    }

    @Override
    public String toString() {
        return text;
    }
}
