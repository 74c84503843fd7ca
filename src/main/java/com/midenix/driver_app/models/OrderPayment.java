/*
 * Reads a payment's method and presented cash from a JSON object's attributes, returning null when
 * attributes are absent rather than an empty payment.
 */
package com.midenix.driver_app.models;

import org.json.JSONObject;

public class OrderPayment {
    private String method = "";
    private double cashPresented = 0.0;

    public static OrderPayment parse(JSONObject data) {
        JSONObject attrs = data.optJSONObject("attributes");
        if (attrs == null) {
            return null;
        }
        OrderPayment payment = new OrderPayment();
        // isNull covers both a missing key and an explicit JSON null, mapping either to the empty
        // string.
        payment.method = attrs.isNull("method") ? "" : attrs.optString("method");
        payment.cashPresented = attrs.optDouble("cash-presented", 0.0);
        return payment;
    }

    public String getMethod() {
        return method;
    }

    public Double getCashPresented() {
        return cashPresented;
    }
}
