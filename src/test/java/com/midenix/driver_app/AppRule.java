/*
 * JUnit rule used by every app test. before starts a Backend on port 18080 seeded from a JSON
 * file, clears static singletons, reruns Application.onCreate, and then sets English, empty remote
 * config defaults and the needed permissions. after stops the backend. The helpers drive the
 * screens through Robolectric and use waitFor to run the main looper, because Retrofit callbacks
 * are posted there.
 */
package com.midenix.driver_app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.midenix.driver_app.dialogs.CustomDialog;
import com.midenix.driver_app.login.LoginActivity;
import com.midenix.driver_app.settings.AuthSettings;
import com.midenix.driver_app.utils.LocaleUtil;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.Backend;

/**
 * Starts the backend stand-in on the app's configured port for each test, gives the app a fresh
 * start (its singletons hold the previous test's application), and drives the app as a user would.
 */
public class AppRule extends ExternalResource {

    /**
     * Public so tests can stop it or inspect recorded devices and coordinates.
     */
    public Backend backend;

    @Override
    protected void before() throws Throwable {
        backend = new Backend(18080, Paths.get("stubs/servers/standin/seed.json"));
        backend.start();
        // Every static field whose type is the class itself is nulled, whatever its name. Fields
        // of other types in these classes keep their values between tests.
        for (Class<?> singleton : new Class<?>[]{AuthSettings.class, LocaleUtil.class, FirebaseInstanceId.class}) {
            for (Field field : singleton.getDeclaredFields()) {
                if (field.getType() == singleton) {
                    field.setAccessible(true);
                    // A static field takes null as its target object.
                    field.set(null, null);
                }
            }
        }
        Application app = RuntimeEnvironment.getApplication();
        app.onCreate();
        // Set after onCreate, so each test starts in English whatever an earlier test or onCreate
        // chose; TranslateTracker then leaves digits and layout direction as they are.
        LocaleUtil.getInstance().setLocale(app, "en");
        // Empty defaults remove force-update values that LoginTest sets on the shared remote
        // config instance.
        FirebaseRemoteConfig.getInstance().setDefaults(new HashMap<String, Object>());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE);
    }

    @Override
    protected void after() {
        backend.stop();
    }

    /** Runs the main looper until the condition holds, as the app's HTTP answers come back */
    public static void waitFor(BooleanSupplier condition) {
        assertTrue("timed out", waitUntil(condition, 15000));
    }

    /**
     * Returns false instead of failing, for callers that only want time to pass. The condition is
     * checked before each idle, and the looper is idled once more after it holds so that work
     * posted by the last callback runs too.
     */
    public static boolean waitUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            // Runs queued main-thread tasks, including Retrofit callbacks. The 20 ms sleep gives
            // the HTTP threads time before the next check.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }

    /** Logs in from the launcher and answers the main screen's start intent */
    public Intent login(String username, String password) {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_edUsername)).setText(username);
        ((EditText) login.findViewById(R.id.login_edPassword)).setText(password);
        login.findViewById(R.id.login_btnLogin).performClick();
        // The wait ends on either outcome: a successful login finishes LoginActivity, and a
        // refused one shows a CustomDialog. In the refused case the returned intent is null.
        waitFor(() -> login.isFinishing() || ShadowDialog.getLatestDialog() instanceof CustomDialog);
        return shadowOf(login).getNextStartedActivity();
    }

    /** Logs in and opens the main screen, whose deliveries are shown once this returns */
    public MainActivity openMain(String username, String password) {
        Intent intent = login(username, password);
        // setup runs create, start and resume, so fragments are attached before the wait.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        final MainActivity main = controller.get();
        // The list counts as ready once it has rows or its empty label is visible, so a driver
        // with no orders does not time out.
        waitFor(() -> main.deliveryFragment != null && main.deliveryFragment.getView() != null
                && (deliveries(main).getCount() > 0
                || main.deliveryFragment.getView().findViewById(R.id.emptyList).getVisibility() == View.VISIBLE));
        return main;
    }

    public static ListView deliveries(MainActivity main) {
        return main.deliveryFragment.getView().findViewById(R.id.delivery_lvEntries);
    }
}
