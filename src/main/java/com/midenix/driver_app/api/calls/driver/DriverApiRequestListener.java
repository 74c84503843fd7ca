/*
 * Callback contract for driver requests: success receives a DriverData, while errors and
 * cancellations each receive an untyped Object.
 */
package com.midenix.driver_app.api.calls.driver;

public interface DriverApiRequestListener {

    void onSuccess(DriverData driverData);
    void onError(Object errorObj);
    void onCanceled(Object errorObj);
}
