/*
 * Gson model of one order-status resource: its id, type and attributes.
 */
package com.midenix.driver_app.api.calls.status;

public class OrderStatus {

    public String id;
    public String type;
    public OrderStatusAttributes attributes;

}
