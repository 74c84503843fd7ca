/*
 * Single-method callback interface that passes the selected OrderEntry to whoever implements it.
 */
package com.midenix.driver_app.interfaces;

import com.midenix.driver_app.models.OrderEntry;

public interface OnLoadingCustomerDetailsListener {
    void onLoadingCustomerDetails(OrderEntry orderEntrySelected);
}
