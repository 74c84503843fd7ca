/*
 * Robolectric tests of LoginActivity. They cover the empty-field toasts, good and wrong
 * credentials, automatic login from stored credentials, the forced-update gate from remote config,
 * and the location permission and GPS checks. Results are read from the latest toast, the latest
 * dialog's message view, AuthSettings and the next started activity.
 */
package com.midenix.driver_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.midenix.driver_app.login.LoginActivity;
import com.midenix.driver_app.settings.AuthSettings;

import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Rule
    public AppRule app = new AppRule();

    /**
     * Asserting non-null first turns a missing dialog into a clear failure instead of a
     * NullPointerException.
     */
    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        return ((TextView) dialog.findViewById(R.id.dialog_txtMessage)).getText().toString();
    }

    @Test
    public void goodCredentialsReachTheMainScreen() {
        Intent intent = app.login("driver", "driver123");
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(AuthSettings.getInstance().isLoggedIn());
        assertEquals("driver", AuthSettings.getInstance().getEmployee().getRoles().get(0));
        // The seeded driver belongs to concept 1.
        assertEquals("1", AuthSettings.getInstance().getConceptIDTrue());
        assertEquals("Login successful", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void launcherStartsTheLoginAndEmptyFieldsShowTheirToast() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.midenix.driver_app");
        // The package's launch intent must resolve to LoginActivity.
        assertEquals(LoginActivity.class.getName(), launcher.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
        // The username is checked first; once it is filled in, the missing password gives the
        // second toast.
        login.findViewById(R.id.login_btnLogin).performClick();
        assertEquals("Please enter your username", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.login_edUsername)).setText("driver");
        login.findViewById(R.id.login_btnLogin).performClick();
        assertEquals("Please enter your password", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongPasswordShowsTheServerMessage() {
        app.login("driver", "wrong");
        // The dialog shows the backend's error text, and the app stays logged out.
        assertEquals("The username or password is incorrect", dialogMessage());
        assertFalse(AuthSettings.getInstance().isLoggedIn());
    }

    @Test
    public void storedCredentialsLogInAgainOnStart() {
        app.login("supervisor", "super123");
        // A new LoginActivity with saved credentials logs in on its own, finishes and starts
        // MainActivity without any input.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AppRule.waitFor(again::isFinishing);
        Intent intent = shadowOf(again).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void newerRequiredVersionBlocksTheApp() {
        app.login("driver", "driver123");
        Map<String, Object> config = new HashMap<>();
        config.put("force_update_prod", true);
        // Required version 12 blocks the app and 11 lets it through, so the installed version code
        // lies between these two values.
        config.put("force_update_version_code_prod", "12");
        FirebaseRemoteConfig.getInstance().setDefaults(config);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AppRule.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("A new version of SOLO Driver is available. Please update to continue.", dialogMessage());
        // The yes button opens the store through an ACTION_VIEW intent and finishes the login
        // screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btnYes).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(login).getNextStartedActivity().getAction());
        assertTrue(login.isFinishing());

        // The same map is set again with 11, and the stored login goes straight on to
        // MainActivity.
        config.put("force_update_version_code_prod", "11");
        FirebaseRemoteConfig.getInstance().setDefaults(config);
        LoginActivity current = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AppRule.waitFor(current::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(current).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedLocationExplainsOrPointsToSettings() {
        // With location denied, the login click requests the permission under code 102 instead of
        // going on.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_edUsername)).setText("driver");
        ((EditText) login.findViewById(R.id.login_edPassword)).setText("driver123");
        login.findViewById(R.id.login_btnLogin).performClick();
        AppRule.waitFor(() -> shadowOf(login).getLastRequestedPermission() != null);
        assertEquals(102, shadowOf(login).getLastRequestedPermission().requestCode);

        // An interrupted request answers with empty arrays
        login.onRequestPermissionsResult(102, new String[0], new int[0]);

        String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION};
        int[] denied = {PackageManager.PERMISSION_DENIED};
        shadowOf(login.getPackageManager()).setShouldShowRequestPermissionRationale(permissions[0], true);
        // While a rationale may be shown, a denial gets the explaining dialog. Without one, the
        // dialog's yes button opens the app's details settings.
        login.onRequestPermissionsResult(102, permissions, denied);
        assertEquals("SOLO Driver needs your location to log you in.", dialogMessage());

        shadowOf(login.getPackageManager()).setShouldShowRequestPermissionRationale(permissions[0], false);
        login.onRequestPermissionsResult(102, permissions, denied);
        assertEquals("Location permission was denied. Allow it in the app settings to log in.", dialogMessage());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btnYes).performClick();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                shadowOf(login).getNextStartedActivity().getAction());
    }

    @Test
    public void gpsOffShowsItsDialogForDrivers() {
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // With the GPS provider off, a driver's login ends at a dialog whose yes button starts
        // location source settings. That activity is read from the application's shadow.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        app.login("driver", "driver123");
        assertEquals("GPS is turned off. Turn it on to continue.", dialogMessage());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btnYes).performClick();
        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
    }
}
