/*
 * Holds a driver's attribute fields. The SerializedName annotations map hyphenated JSON keys such
 * as first-name and orders-count onto the underscore-named fields; unannotated fields match by
 * their own names.
 */
package com.midenix.driver_app.api.calls.driver;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DriverAttributes {

    public String username;
    public String email;
    public String mobile;
    public String status;
    @SerializedName("first-name")
    public String first_name;
    @SerializedName("last-name")
    public String last_name;
    @SerializedName("employee-id")
    public String employee_id;
    public List<String> roles;
    @SerializedName("orders-count")
    public int orders_count;
    @SerializedName("created-at")
    public String created_at;
    @SerializedName("updated-at")
    public String updated_at;

}
