/*
 * Scans a JSON:API included array by each entry's type field and parses the matching resources
 * into models.
 */
package com.midenix.driver_app.api.response;

import com.midenix.driver_app.models.CustomerAddress;
import com.midenix.driver_app.models.OrderItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the resources included with an order
 */
public class OrdersResponse {

    /**
     * Returns only the first customer-addresses resource and ignores later ones; null means none
     * was present.
     */
    public static CustomerAddress getCustomerAddress(JSONArray included) {
        for (int i = 0; i < included.length(); i++) {
            // optJSONObject returns null for non-object entries, so those are skipped instead of
            // throwing.
            JSONObject resource = included.optJSONObject(i);
            if (resource != null && "customer-addresses".equals(resource.optString("type"))) {
                return CustomerAddress.parse(resource);
            }
        }
        return null;
    }

    /**
     * Collects every order-items entry in array order; an array with none of them yields an empty
     * list, never null.
     */
    public static List<OrderItem> getOrderItems(JSONArray included) {
        List<OrderItem> items = new ArrayList<>();
        for (int i = 0; i < included.length(); i++) {
            JSONObject resource = included.optJSONObject(i);
            if (resource != null && "order-items".equals(resource.optString("type"))) {
                items.add(OrderItem.parse(resource));
            }
        }
        return items;
    }
}
