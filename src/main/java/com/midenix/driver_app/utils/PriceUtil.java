/*
 * Drops the decimals of whole prices before translateNumber, so 12.0 becomes "12" and 12.5 becomes
 * "12.50".
 */
package com.midenix.driver_app.utils;

import com.midenix.driver_app.TranslateTracker;

public class PriceUtil {

    public static String formatPrice(Double price) {
        if (price % 1 == 0) {
            return TranslateTracker.translateNumber("" + price.intValue());
        }
        return TranslateTracker.translateNumber("" + String.format("%.2f", price));
    }

}
