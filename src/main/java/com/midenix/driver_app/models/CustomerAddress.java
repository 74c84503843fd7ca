/*
 * Parses a JSON:API customer-addresses resource into coordinate, phone, address-line and
 * instruction strings, plus the self link of its customer relationship. Each field starts empty
 * and stays empty when its key is missing or null, so parse never returns null.
 */
package com.midenix.driver_app.models;

import org.json.JSONObject;

public class CustomerAddress {
    private String customerLink = "";
    private String lat = "";
    /**
     * Filled from the long attribute.
     */
    private String longt = "";
    private String telephone = "";
    private String line1 = "";
    private String instructions = "";

    public static CustomerAddress parse(JSONObject data) {
        CustomerAddress address = new CustomerAddress();
        JSONObject attrs = data.optJSONObject("attributes");
        if (attrs != null) {
            // The coordinates stay strings, and callers convert them, as DeliveryMapFragment does
            // with Double.parseDouble.
            address.lat = attrs.isNull("lat") ? "" : attrs.optString("lat");
            address.longt = attrs.isNull("long") ? "" : attrs.optString("long");
            address.telephone = attrs.isNull("telephone") ? "" : attrs.optString("telephone");
            address.line1 = attrs.isNull("line1") ? "" : attrs.optString("line1");
            address.instructions = attrs.isNull("instructions") ? "" : attrs.optString("instructions");
        }
        JSONObject relationships = data.optJSONObject("relationships");
        // Each step of relationships.customer.links tolerates a missing object and leaves
        // customerLink empty.
        JSONObject customer = relationships == null ? null : relationships.optJSONObject("customer");
        JSONObject links = customer == null ? null : customer.optJSONObject("links");
        if (links != null) {
            // optString gives an empty string when self is absent.
            address.customerLink = links.optString("self");
        }
        return address;
    }

    public String getCustomerLink() {
        return customerLink;
    }

    public String getLat() {
        return lat;
    }

    public String getLongt() {
        return longt;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getLine1() {
        return line1;
    }

    public String getInstructions() {
        return instructions;
    }
}
