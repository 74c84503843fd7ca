/*
 * Wraps a list of Driver entries under data; this is the type DriverApiRequestListener.onSuccess
 * receives.
 */
package com.midenix.driver_app.api.calls.driver;

import java.util.List;

public class DriverData {

    public List<Driver> data;

}
