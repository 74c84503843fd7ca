/*
 * Returns the device's Settings.Secure ANDROID_ID, read through the given context's content
 * resolver.
 */
package com.midenix.driver_app.utils;

import android.content.Context;
import android.provider.Settings;

public class DeviceUtil {

    public static String getDeviceID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

}
