/*
 * Gathers small helpers for a JSON device description, keyboard focus, GPS state, zero-padding of
 * order and reference numbers, phone prefixing and two-colour text. The order and reference
 * helpers share parseReferenceNumber, which pads numeric strings to four digits and returns other
 * strings unchanged. handleOrderID then passes its result through
 * TranslateTracker.translateNumber.
 */
package com.midenix.driver_app.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.midenix.driver_app.TranslateTracker;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A common class to handle some business features
 *
 */
public class DevUtil {

    public static String getUserAgent(Context context) {

        // Stays empty if the package lookup fails, so App-version is stored as an empty string
        // rather than left out.
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String phone = "Phone Brand: " + Build.BRAND + ", Model (and Product): " + Build.MODEL + " (" + Build.PRODUCT + ")";
        String os = "OS Version: " + System.getProperty("os.version") + " (" + Build.VERSION.INCREMENTAL + ")";
        String api = String.valueOf(Build.VERSION.SDK_INT);

        // The three values become the keys Device, OS and App-version of a JSON object, which is
        // returned in its compact string form.
        JSONObject deviceProperties = new JSONObject();
        try {

            deviceProperties.put("Device", phone + ", " + os);
            deviceProperties.put("OS", api);
            deviceProperties.put("App-version", versionName);

        } catch (JSONException e) {
            e.printStackTrace();
        }


        return deviceProperties.toString();
    }

    public static void focusField(EditText editText, Context context) {

        editText.requestFocus();

        // This will show the keyboard
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Shows the keyboard only when the input method is not already accepting text, after focus
        // has moved to the field.
        if (!imm.isAcceptingText()) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
        }

    }

    public static String handleOrderID(String orderId) {
        if (StringUtils.isBlank(orderId)) {
            return "";
        } else {
            orderId = orderId.trim();
            // Example: " 42 " trims to "42" and pads to "0042" before translation; non-numeric IDs
            // pass through unpadded.
            orderId = parseReferenceNumber(orderId);
            return TranslateTracker.translateNumber(orderId);
        }
    }

    public static String handleReferenceNumber(String reference_number) {
        if (StringUtils.isBlank(reference_number)) {
            return "";
        } else {
            reference_number = reference_number.trim();
            // Keeps only the last four characters, so "AB12345" becomes "2345"; shorter values are
            // padded instead, so "7" becomes "0007".
            if (reference_number.length() >= 4) {
                reference_number = reference_number.substring(reference_number.length() - 4, reference_number.length());
            }
            reference_number = parseReferenceNumber(reference_number);
            return reference_number;
        }
    }


    public static boolean isGPSEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    private static String parseReferenceNumber(String orderId) {
        try {
            // Parsing fails for non-numeric text or values beyond int range, and the input is then
            // returned unchanged. Formatting uses the default locale, which LocaleUtil.setLocale
            // changes.
            return String.format(Locale.getDefault(), "%04d", Integer.parseInt(orderId));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return orderId;
    }

    public static String handlePhoneNumber(String mob) {
        if (StringUtils.isBlank(mob)) {
            return "";
        } else {

            // A number that already starts with + is returned untouched; otherwise a + is
            // prepended, so "123" becomes "+123". Leading spaces are not trimmed.
            if (mob.charAt(0) == '+') {
                return mob;
            }
            return "+" + mob;
        }
    }

    public static CharSequence colorStrings(String text1, int color1, String text2, int color2) {
        Spannable span_text1 = new SpannableString(text1);
        span_text1.setSpan(new ForegroundColorSpan(color1), 0, text1.length(), 0);

        Spannable span_text2 = new SpannableString(text2);
        span_text2.setSpan(new ForegroundColorSpan(color2), 0, text2.length(), 0);

        // Each string is coloured over its full length, and the two are joined by a single
        // uncoloured space.
        return TextUtils.concat(span_text1, " ", span_text2);
    }

}
