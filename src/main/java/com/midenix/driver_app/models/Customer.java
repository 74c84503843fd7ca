/*
 * Parses a JSON:API customer resource's attributes into name and mobile strings, returning null
 * when there is no attributes object.
 */
package com.midenix.driver_app.models;

import org.json.JSONObject;

public class Customer {
    private String firstName = "";
    private String lastName = "";
    private String mobile = "";

    public static Customer parse(JSONObject data) {
        JSONObject attrs = data.optJSONObject("attributes");
        if (attrs == null) {
            return null;
        }
        Customer customer = new Customer();
        // isNull is true for both a missing key and JSON null. Without it, optString would turn a
        // JSON null into the text null.
        customer.firstName = attrs.isNull("first-name") ? "" : attrs.optString("first-name");
        customer.lastName = attrs.isNull("last-name") ? "" : attrs.optString("last-name");
        customer.mobile = attrs.isNull("mobile") ? "" : attrs.optString("mobile");
        return customer;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getMobile() {
        return mobile;
    }
}
