package com.midenix.driver_app.constants;

import com.google.android.gms.maps.model.LatLng;

/**
 * Shared state kept in static fields. CURRENT_LAT_AND_LNG stays null until it is first set.
 */
public class Values {

    /**
     * The last coordinates reported to the backend
     */
    public static LatLng CURRENT_LAT_AND_LNG;

}
