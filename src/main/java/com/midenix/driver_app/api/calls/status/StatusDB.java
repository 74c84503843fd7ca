/*
 * Stores the order-status list as one Gson JSON string in a private SharedPreferences file and
 * reads it back into OrderStatus objects.
 */
package com.midenix.driver_app.api.calls.status;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class StatusDB {

    private static final String STATUSES = "statuses";
    private static final String STATUSES_KEY = "statuses_key";

    public static boolean saveStatuses(Context context, List<OrderStatus> statuses) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(STATUSES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(STATUSES_KEY, new Gson().toJson(statuses));
        // commit writes synchronously and returns whether the write succeeded, which becomes the
        // method's result.
        return editor.commit();
    }

    public static List<OrderStatus> restoreStatuses(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(STATUSES, Context.MODE_PRIVATE);
        // Before any save this reads the empty-string default, for which Gson returns null, so
        // callers get null instead of a list.
        String statuses = sharedPreferences.getString(STATUSES_KEY, "");
        // The anonymous TypeToken subclass keeps the generic List<OrderStatus> type, so Gson
        // builds OrderStatus elements instead of maps.
        return new Gson().fromJson(statuses, new TypeToken<List<OrderStatus>>() {
        }.getType());
    }

}
