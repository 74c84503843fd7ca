/*
 * Plain holder for a location's name, telephone, coordinates and two address lines.
 */
package com.midenix.driver_app.models;

import com.google.gson.annotations.SerializedName;

public class LocationNewAttributes {
    public String name;
    public String telephone;
    public Double lat;
    /**
     * Gson maps the JSON key long to this field, since long is a Java keyword and cannot name it.
     */
    @SerializedName( "long")
    public Double lng;
    public String line1;
    public String line2;

    public LocationNewAttributes() {}
}
