/*
 * Runs once when the app process starts: it sets up the auth settings, then the locale helper,
 * then constructs an AppSession, in that order.
 */
package com.midenix.driver_app;

import android.app.Application;

import com.midenix.driver_app.session.AppSession;
import com.midenix.driver_app.settings.AuthSettings;
import com.midenix.driver_app.utils.LocaleUtil;

public class DriverApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AuthSettings.init(this);
        LocaleUtil.init(this);
        new AppSession(this);
    }
}
