/*
 * Gson model of a status's attributes; SerializedName maps delivery-description onto the
 * underscore field.
 */
package com.midenix.driver_app.api.calls.status;

import com.google.gson.annotations.SerializedName;

public class OrderStatusAttributes {

    public String code;
    public String type;
    @SerializedName("delivery-description")
    public String delivery_description;

}
