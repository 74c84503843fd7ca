/*
 * Gson reads a concept's settings into this class: each @SerializedName maps a hyphenated JSON key
 * onto a public field. A key missing from the JSON leaves its field at the Java default, null for
 * strings and 0 for ints, with one exception below. The location service reads
 * defaultDriverLocationTTL to set how often it asks for location fixes.
 */
package com.midenix.driver_app.models.concept;

import com.google.gson.annotations.SerializedName;

public class ConceptAttributes {

    @SerializedName("current-datetime")
    public String currentDateTime;

    @SerializedName("default-timezone")
    public String defaultTimeZone;

    @SerializedName("order-cancellation-max-status")
    public String orderCancellationMaxStatus;

    @SerializedName("label")
    public String label;

    @SerializedName("logo-uri")
    public String logoUri;

    @SerializedName("default-menu-id")
    public int defaultMenuId;

    @SerializedName("minimum-order-amount-delivery")
    public int minimumOrderAmountDelivery;

    @SerializedName("default-payfort-config")
    public String defaultPayfortConfig;

    @SerializedName("minimum-order-amount-pickup")
    public int minimumOrderAmountPickup;

    @SerializedName("country")
    public String country;

    @SerializedName("vat-rate")
    public int vatRate;

    @SerializedName("currency-code")
    public String currencyCode;

    @SerializedName("currency-symbol")
    public String currencySymbol;

    @SerializedName("default-opening-hours")
    public String defaultOpeningHours;

    @SerializedName("default-order-status-card")
    public String defaultOrderStatusCard;

    @SerializedName("default-order-status-cash")
    public String defaultOrderStatusCash;

    @SerializedName("default-minimum-order-amount")
    public int defaultMinimumorderAmount;

    @SerializedName("default-delivery-charge")
    public int defaultDeliveryCharge;

    @SerializedName("default-promised-time-delta-delivery")
    public int defaultPromisedTimeDeltaDelivery;

    @SerializedName("default-promised-time-delta-pickup")
    public int defaultPromisedTimeDeltaPickup;

    @SerializedName("default-schedule-delivery-time")
    public int defaultScheduleDeliveryTime;

    @SerializedName("default-pos")
    public String defaultPos;

    @SerializedName("vat-type")
    public String vatType;

    @SerializedName("order-price-calculation")
    public String orderPriceCalculation;

    @SerializedName("order-cancellation-time")
    public int orderCancellationTime;

    @SerializedName("dialing-code")
    public String dialingCode;

    /**
     * The value is in seconds; LocationUpdatesService multiplies it by 1000 to get its request
     * interval, so 20 gives 20000 ms, the same as that service's own default. The initializer runs
     * because the class has a no-argument constructor, so when the key is absent the field keeps
     * 20 rather than 0.
     */
    @SerializedName("default-driver-location-ttl")
    public int defaultDriverLocationTTL = 20;

    @SerializedName("created-at")
    public String createdAt;

    @SerializedName("update-at")
    public String updateAt;
}
