/*
 * Holds one line of an order, read from a JSON object whose type sits at the top level and whose
 * name, quantity and price sit under attributes, or built directly as a delivery charge. Fields
 * start as empty strings and zeros, so an object without attributes yields an item with only its
 * type set.
 */
package com.midenix.driver_app.models;

import org.json.JSONObject;

public class OrderItem {
    private String name = "";
    private int quantity = 0;
    private double price = 0.0;
    private String type = "";

    public static OrderItem parse(JSONObject data) {
        OrderItem item = new OrderItem();
        item.type = data.optString("type");
        JSONObject attrs = data.optJSONObject("attributes");
        if (attrs != null) {
            item.name = attrs.optString("name");
            // optInt gives 0 when quantity is missing or not numeric, matching the field's
            // starting value.
            item.quantity = attrs.optInt("quantity");
            item.price = attrs.optDouble("price", 0.0);
        }
        return item;
    }

    /**
     * Represents a charge as an ordinary item with quantity 1 and type delivery-charge; name and
     * price come straight from the caller.
     */
    public static OrderItem createDeliveryChargeEntry(String name, double price) {
        OrderItem item = new OrderItem();
        item.setName(name);
        item.setQuantity(1);
        item.setPrice(price);
        item.setType("delivery-charge");
        return item;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
