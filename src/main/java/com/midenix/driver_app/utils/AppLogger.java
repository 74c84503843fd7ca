/*
 * Builds on three message sinks, info, error and warn, which have empty bodies here. On top of
 * them sit helpers that split long text, pretty-print JSON values and log maps. Every helper
 * passes its output to those three sinks, and blank or null input is reported through error.
 */
package com.midenix.driver_app.utils;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppLogger {

    public static void info(String info_msg) {
    }

    public static void error(String error_msg) {
    }

    public static void warn(String warn_msg) {
    }

    /**
     * Splits the message recursively into 4000-character pieces, so a 9000-character message is
     * logged as 4000, 4000 and 1000 characters. A blank message, including null, is reported
     * through error instead.
     */
    public static void longInfo(String msg) {
        if (StringUtils.isNotBlank(msg)) {
            if (msg.length() > 4000) {
                info(msg.substring(0, 4000));
                longInfo(msg.substring(4000));
            } else
                info(msg);
        } else
            error("Info msg is empty");
    }

    public static void longError(String msg) {
        if (StringUtils.isNotBlank(msg)) {
            if (msg.length() > 4000) {
                error(msg.substring(0, 4000));
                longError(msg.substring(4000));
            } else
                error(msg);
        } else
            error("Error msg is empty");
    }

    public static void longWarn(String msg) {
        if (StringUtils.isNotBlank(msg)) {
            if (msg.length() > 4000) {
                warn(msg.substring(0, 4000));
                longWarn(msg.substring(4000));
            } else
                warn(msg);


        } else
            error("Warn msg is empty");
    }

    public static void printJson(Object json_object) {

        // JSON objects and arrays are indented by 2 spaces and passed through longInfo so that the
        // chunk limit applies; any other non-null object logs its toString.
        if (json_object instanceof JSONObject) {
            JSONObject jsonObject = ((JSONObject) json_object);

            try {
                longInfo(jsonObject.toString(2));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (json_object instanceof JSONArray) {

            JSONArray jsonArray = ((JSONArray) json_object);
            try {
                longInfo(jsonArray.toString(2));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (json_object != null) {
            longInfo(json_object.toString());
        } else {
            error("Nothing to Log");
        }
    }

    public static void printRetrofitError(Object retro_error_object) {

        // Only a JSONObject is pretty-printed. Exceptions and other throwables print their stack
        // trace to standard error instead of going through error.
        if (retro_error_object instanceof JSONObject) {
            JSONObject jsonObject = ((JSONObject) retro_error_object);
            try {
                longError(jsonObject.toString(2));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (retro_error_object instanceof Exception) {
            ((Exception) retro_error_object).printStackTrace();
        } else if (retro_error_object instanceof Throwable) {
            ((Throwable) retro_error_object).printStackTrace();
        } else if (retro_error_object != null) {
            longError(retro_error_object.toString());
        } else {
            error("Nothing to log");
        }
    }

    public static void printMap(Map<String, String> paramsMap) {
        // Logs one "key: value" line per entry, each through longInfo; a null map throws
        // NullPointerException.
        for (String key : paramsMap.keySet()) {
            longInfo(key + ": " + paramsMap.get(key));
        }
    }

}
