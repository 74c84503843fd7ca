/*
 * Single-method callback interface that hands the selected OrderEntry to its implementer.
 */
package com.midenix.driver_app.interfaces;

import com.midenix.driver_app.models.OrderEntry;

public interface OnLoadingCloseCustomerDetailsListener {
    void onLoadingCloseCustomerDetails(OrderEntry orderEntrySelected);
}
