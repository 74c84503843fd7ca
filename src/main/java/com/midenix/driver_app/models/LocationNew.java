/*
 * Plain holder pairing a location's id and type with its attributes.
 */
package com.midenix.driver_app.models;

public class LocationNew {
    public String id;
    public String type;
    public LocationNewAttributes attributes;

    public LocationNew() {}
}
