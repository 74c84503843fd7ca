/*
 * Result callback for a delete request; neither outcome carries a payload.
 */
package com.midenix.driver_app.api;

public interface ApiDeleteRequestListener {

    void onSuccess();
    void onError();
}
