/*
 * Turns a JSON:API array of location resources into Location objects that keep each id and name.
 */
package com.midenix.driver_app.models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A branch the employee is assigned to
 */
public class Location {
    private String id = "";
    private String name = "";

    public static List<Location> parse(JSONArray data) {
        List<Location> locations = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            JSONObject json = data.optJSONObject(i);
            if (json != null) {
                Location location = new Location();
                location.id = json.optString("id");
                JSONObject attrs = json.optJSONObject("attributes");
                // A location without attributes gets an empty name, while a non-object entry is
                // dropped rather than added empty.
                location.name = attrs == null ? "" : attrs.optString("name");
                locations.add(location);
            }
        }
        return locations;
    }

    public String getId() {
        return id;
    }
}
