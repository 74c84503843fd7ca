/*
 * Stores the chosen language in a private preferences file and applies it to the default Locale
 * and to a Context's resource configuration. init creates the single instance and must run before
 * getInstance, which otherwise returns null. TimeUtil and ViewUtil read getLanguage through that
 * instance.
 */
package com.midenix.driver_app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class LocaleUtil {

    private static LocaleUtil instance;
    private SharedPreferences mPreferences;
    private Resources resources;
    private Resources appResources;

    public static void init(Context context) {
        if (instance == null) {
            instance = new LocaleUtil(context);
        }
    }

    public static synchronized LocaleUtil getInstance() {
        return instance;
    }

    private LocaleUtil(Context context) {
        mPreferences = context.getSharedPreferences("LanguageStorage", Context.MODE_PRIVATE);
        resources = context.getResources();
        appResources = context.getApplicationContext().getResources();
    }

    public void setLocale(Context mContext, String language) {
        // A null context or a blank language returns without storing or changing anything.
        if (mContext != null && StringUtils.isNotBlank(language)) {
            SharedPreferences.Editor edit = mPreferences.edit();
            edit.putString("language", language);
            edit.apply();

            Configuration baseConfiguration = mContext.getResources().getConfiguration();
            Locale locale = new Locale(language);
            Locale.setDefault(locale);
            // Before API 24, the deprecated public locale field is set directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                baseConfiguration.setLocale(locale);
            } else
                baseConfiguration.locale = locale;

            // The configuration is then updated a second time with the layout direction taken from
            // the locale and with the display metrics, so right-to-left languages flip layouts.
            mContext.getResources().updateConfiguration(baseConfiguration, null);
            baseConfiguration.setLocale(locale);
            baseConfiguration.setLayoutDirection(locale);
            mContext.getResources().updateConfiguration(baseConfiguration, mContext.getResources().getDisplayMetrics());
            mContext.createConfigurationContext(baseConfiguration);
        }
    }

    public String getLanguage() {
        // Returns "ar" when no language has been stored, so an app that never called setLocale is
        // treated as Arabic.
        return mPreferences.getString("language", "ar");
    }
}
