/*
 * Gson wrapper for the data array of an order-statuses response.
 */
package com.midenix.driver_app.api.calls.status;

import java.util.List;

public class OrderStatusData {

    public List<OrderStatus> data;

}
