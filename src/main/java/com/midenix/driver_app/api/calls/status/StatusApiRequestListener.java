/*
 * Callback for the order-status fetch: the parsed statuses, an error or a cancellation.
 */
package com.midenix.driver_app.api.calls.status;

public interface StatusApiRequestListener {

    void onSuccess(OrderStatusData orderStatuses);
    void onError(Object errorObj);
    void onCanceled(Object errorObj);
}
