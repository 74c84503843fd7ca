/*
 * Robolectric tests of MainActivity after login. They cover what startup saves and registers, a
 * single delivery list across stop and recreate, the duty switch, logout from the active and
 * inactive states, and the language switch. Device registration is read from the backend's devices
 * of type employee, so an empty list means the device was removed.
 */
package com.midenix.driver_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;
import com.midenix.driver_app.delivery.DeliveryFragment;
import com.midenix.driver_app.login.LoginActivity;
import com.midenix.driver_app.service.LocationUpdatesService;
import com.midenix.driver_app.session.AppSession;
import com.midenix.driver_app.settings.AuthSettings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Rule
    public AppRule app = new AppRule();

    private final Application application = RuntimeEnvironment.getApplication();

    /**
     * Keeps only devices whose attributes.type is employee.
     */
    private List<JsonObject> employeeDevices() {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject device : app.backend.devices().values()) {
            if (device.getAsJsonObject("attributes").get("type").getAsString().equals("employee")) {
                found.add(device);
            }
        }
        return found;
    }

    @Test
    public void startSavesTheConceptRegistersTheDeviceAndShowsDeliveries() {
        MainActivity main = app.openMain("driver", "driver123");
        assertEquals("SOLO", AppSession.restoreConcept().attributes.label);
        JsonObject device = employeeDevices().get(0).getAsJsonObject("attributes");
        assertEquals("1", device.get("user-id").getAsString());
        // The registered device token is the Firebase instance token.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), device.get("device-token").getAsString());
        assertEquals(1, AppRule.deliveries(main).getCount());
        assertEquals("My Deliveries", main.mActionBarFragment.mHeader.getText().toString());
        // Startup also starts LocationUpdatesService.
        Intent service = shadowOf(application).getNextStartedService();
        assertEquals(LocationUpdatesService.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void startWithoutAPushTokenStillShowsTheDeliveries() {
        // A failing token fetch must not block the screen; the driver's single delivery still
        // shows.
        FirebaseInstanceId.getInstance().setFailure(new IOException("No network"));
        MainActivity main = app.openMain("driver", "driver123");
        assertEquals(1, AppRule.deliveries(main).getCount());
    }

    @Test
    public void stoppedOrRecreatedScreenShowsOneDeliveryList() {
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, app.login("driver", "driver123")).setup();
        // Stops the screen right after setup and waits for the fragment, then starts, resumes and
        // recreates it; exactly one DeliveryFragment must remain.
        controller.pause().stop();
        AppRule.waitFor(() -> controller.get().deliveryFragment != null);
        controller.start().resume();
        controller.recreate();
        MainActivity main = controller.get();
        AppRule.waitFor(() -> main.deliveryFragment != null && AppRule.deliveries(main).getCount() == 1);
        int lists = 0;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            lists += fragment instanceof DeliveryFragment ? 1 : 0;
        }
        assertEquals(1, lists);
    }

    @Test
    public void statusSwitchStopsAndRestartsDuty() {
        MainActivity main = app.openMain("driver", "driver123");
        // Consumes the service start from startup, so the later getNextStartedService sees only
        // the switch's restart.
        shadowOf(application).getNextStartedService();
        Switch status = main.findViewById(R.id.drawer_switchStatus);
        assertTrue(status.isChecked());
        assertEquals("Ahmed Saleh", ((TextView) main.findViewById(R.id.drawer_txtName)).getText().toString());

        // Switching off removes the employee device, sets the status to inactive and stops the
        // location service. Switching back on reverses all three.
        status.performClick();
        AppRule.waitFor(() -> employeeDevices().isEmpty());
        assertEquals("inactive", AuthSettings.getInstance().getEmployee().getStatus());
        assertEquals(LocationUpdatesService.class.getName(),
                shadowOf(application).getNextStoppedService().getComponent().getClassName());

        status.performClick();
        AppRule.waitFor(() -> !employeeDevices().isEmpty());
        assertEquals("active", AuthSettings.getInstance().getEmployee().getStatus());
        assertEquals(LocationUpdatesService.class.getName(),
                shadowOf(application).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void logoutClearsTheLoginAndReturnsToTheLoginScreen() {
        MainActivity main = app.openMain("driver", "driver123");
        main.findViewById(R.id.drawer_txtLogout).performClick();
        assertEquals("Are you sure you want to log out?", LoginTest.dialogMessage());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btnYes).performClick();
        AppRule.waitFor(main::isFinishing);
        // Logout removes the device, clears the login, resets the saved password to an empty
        // string, finishes the screen and opens LoginActivity.
        assertTrue(employeeDevices().isEmpty());
        assertFalse(AuthSettings.getInstance().isLoggedIn());
        assertEquals("", AuthSettings.getInstance().getLoginPassword());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void inactiveEmployeeLogsOutToo() {
        MainActivity main = app.openMain("driver", "driver123");
        // Goes off duty first, so logout starts from the inactive state with no device registered.
        main.findViewById(R.id.drawer_switchStatus).performClick();
        AppRule.waitFor(() -> employeeDevices().isEmpty());
        main.findViewById(R.id.drawer_txtLogout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btnYes).performClick();
        AppRule.waitFor(main::isFinishing);
        assertFalse(AuthSettings.getInstance().isLoggedIn());
    }

    @Test
    public void languageChoiceTranslatesNumbersAndMirrorsIcons() {
        MainActivity main = app.openMain("driver", "driver123");
        // Choosing Arabic makes TranslateTracker turn 101 into Arabic-Indic digits. A fresh
        // MainActivity then picks up the right-to-left layout.
        main.findViewById(R.id.drawer_txtArabic).performClick();
        assertEquals("١٠١", TranslateTracker.translateNumber("101"));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View back = main.mActionBarFragment.imgDrawer;
        main.setToolbarIcon(2);
        // After setToolbarIcon(2), the drawer image view is mirrored with scaleX -1.
        assertEquals(-1f, back.getScaleX(), 0);
        assertEquals(View.LAYOUT_DIRECTION_RTL, main.getWindow().getDecorView().getLayoutDirection());

        main.findViewById(R.id.drawer_txtEnglish).performClick();
        // Back in English, digits pass through unchanged.
        assertEquals("101", TranslateTracker.translateNumber("101"));
        assertNotNull(main);
    }
}
