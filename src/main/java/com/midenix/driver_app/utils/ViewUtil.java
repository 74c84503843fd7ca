/*
 * Mirrors a view horizontally when the stored language is "ar", which is also the default.
 */
package com.midenix.driver_app.utils;

import android.view.View;

public class ViewUtil {

    public static void reverseImage(View view) {
        String lang = LocaleUtil.getInstance().getLanguage();
        if ("ar".equals(lang)) {
            view.setScaleX(-1);
        }
    }

}
