/*
 * Untyped callback for an API call that ends in success, error or cancellation.
 */
package com.midenix.driver_app.api;

public interface ApiRequestListener {

    void onSuccess(Object response);
    void onError(Object error);
    void onCanceled(Object cancel);
}
