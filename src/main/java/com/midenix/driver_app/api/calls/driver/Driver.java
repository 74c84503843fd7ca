/*
 * Holds one driver entry, with its id, type and attributes; DriverData keeps a list of these.
 */
package com.midenix.driver_app.api.calls.driver;

public class Driver {

    public String id;
    public String type;
    public DriverAttributes attributes;

}
