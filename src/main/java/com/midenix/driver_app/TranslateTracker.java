package com.midenix.driver_app;

import android.view.View;

import com.midenix.driver_app.utils.LocaleUtil;
import com.midenix.driver_app.utils.ViewUtil;

/**
 * Adapts what is shown to the chosen language: right-to-left layouts, Arabic-Indic digits and
 * mirrored icons for Arabic; English is left as it is.
 */
public class TranslateTracker {

    /**
     * Only the exact code "ar" counts as Arabic. Any other value, including null, keeps the
     * left-to-right layout.
     */
    private static boolean isArabic() {
        return "ar".equals(LocaleUtil.getInstance().getLanguage());
    }

    public static void translate(View view) {
        view.setLayoutDirection(isArabic() ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
    }

    /**
     * Null is returned as is, and so is any text when the language is not Arabic. Otherwise each
     * ASCII digit d becomes U+0660 + d (so '7' becomes U+0667), and every other character is kept.
     */
    public static String translateNumber(String number) {
        if (number == null || !isArabic()) {
            return number;
        }
        StringBuilder translated = new StringBuilder();
        for (char c : number.toCharArray()) {
            translated.append(c >= '0' && c <= '9' ? (char) ('\u0660' + (c - '0')) : c);
        }
        return translated.toString();
    }

    public static void reverseImage(View view) {
        ViewUtil.reverseImage(view);
    }
}
