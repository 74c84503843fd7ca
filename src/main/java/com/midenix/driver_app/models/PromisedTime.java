/*
 * Holds two integer promised times, one for delivery and one for pickup, both 0 by default, and
 * builds them from a JSON object through parse.
 */
package com.midenix.driver_app.models;

import org.json.JSONObject;

public class PromisedTime {
    private int delivery;
    private int pickup;

    public PromisedTime() {
        this.delivery = 0;
        this.pickup = 0;
    }

    public PromisedTime(int delivery, int pickup) {
        this.delivery = delivery;
        this.pickup = pickup;
    }

    public int getDelivery() {
        return delivery;
    }

    public void setDelivery(int delivery) {
        this.delivery = delivery;
    }

    public int getPickup() {
        return pickup;
    }

    public void setPickup(int pickup) {
        this.pickup = pickup;
    }

    /**
     * A null or absent key gives 0, and optInt also gives 0 for a value it cannot convert; a null
     * object throws NullPointerException.
     */
    public static PromisedTime parse(JSONObject object) {
        int pickup = object.isNull("pickup") ? 0 : object.optInt("pickup");
        int delivery = object.isNull("delivery") ? 0 : object.optInt("delivery");
        // The constructor takes delivery first, then pickup, the reverse of the read order above.
        return new PromisedTime(delivery, pickup);
    }
}
