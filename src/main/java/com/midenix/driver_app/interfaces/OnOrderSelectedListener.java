/*
 * Callback interface that is notified with the OrderEntry a user selected.
 */
package com.midenix.driver_app.interfaces;

import com.midenix.driver_app.models.OrderEntry;

public interface OnOrderSelectedListener {
    public void onOrderSelected(OrderEntry orderEntry);
}
