// Stand-in for Google Pay's PaymentDataRequest (play-services-wallet, not served by any registry): a Google Pay API request read from its JSON.
package com.google.android.gms.wallet;

import org.json.JSONException;
import org.json.JSONObject;

public final class PaymentDataRequest {

    final String json;

    private PaymentDataRequest(String json) {
        this.json = json;
    }

    /** Like the real one, refuses text that is not a Google Pay API 2 request. */
    public static PaymentDataRequest fromJson(String json) {
        try {
            JSONObject request = new JSONObject(json);
            if (request.getInt("apiVersion") != 2 || request.getJSONArray("allowedPaymentMethods").length() == 0) {
                throw new IllegalArgumentException("Not a Google Pay API 2 payment data request");
            }
            return new PaymentDataRequest(json);
        } catch (JSONException e) {
            throw new IllegalArgumentException("Invalid payment data request JSON", e);
        }
    }
}
