/*
 * Checks that LocationUpdatesService posts a fused location for employee 1 to the backend. It also
 * checks that a second service leaves no Timer thread behind, and that no location is posted once
 * the app is hidden and the saved timer has run down. Locations are pushed straight into the
 * service's private callback.
 */
package com.midenix.driver_app;

import static org.junit.Assert.assertEquals;

import android.location.Location;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.midenix.driver_app.service.LocationUpdatesService;
import com.midenix.driver_app.session.AppSession;

import java.lang.reflect.Field;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocationReportingTest {

    @Rule
    public AppRule app = new AppRule();

    @Test
    public void postsReportedCoordinatesUntilTheAppStaysInTheBackground() throws Exception {
        app.openMain("driver", "driver123");
        LocationUpdatesService service = Robolectric.buildService(LocationUpdatesService.class).create().get();
        // The request interval is the concept's defaultDriverLocationTTL converted from seconds to
        // milliseconds.
        assertEquals(AppSession.restoreConcept().attributes.defaultDriverLocationTTL * 1000L,
                service.mLocationRequest.getInterval());

        // The fused provider (Play services, the host's part) reports through the service's callback
        Field field = LocationUpdatesService.class.getDeclaredField("mLocationCallback");
        field.setAccessible(true);
        LocationCallback callback = (LocationCallback) field.get(service);
        callback.onLocationResult(LocationResult.create(Collections.singletonList(location(24.70, 46.67))));
        // Posting is asynchronous, so the test waits for one stored coordinate; a latitude of
        // 24.70 comes back as the string 24.7.
        AppRule.waitFor(() -> app.backend.coordinatesOf("1").size() == 1);
        assertEquals("24.7", app.backend.coordinatesOf("1").get(0).getAsJsonObject()
                .getAsJsonObject("attributes").get("lat").getAsString());

        // Counts threads named Timer- before creating and destroying a second service, and waits
        // for the count to return to that figure.
        long timers = timerThreads();
        Robolectric.buildService(LocationUpdatesService.class).create().destroy();
        AppRule.waitFor(() -> timerThreads() == timers);

        // Hides the app and saves a timer of 1, then sleeps 2.5 s so it can run out. waitFor with
        // true only idles the main looper.
        MainActivity.isAppVisible = false;
        AppSession.saveTimer(1);
        Thread.sleep(2500);
        AppRule.waitFor(() -> true);
        callback.onLocationResult(LocationResult.create(Collections.singletonList(location(24.71, 46.68))));
        Thread.sleep(500);
        AppRule.waitFor(() -> true);
        // The second location was not posted, so the backend still holds one coordinate.
        assertEquals(1, app.backend.coordinatesOf("1").size());
    }

    private static long timerThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    private static Location location(double lat, double lng) {
        Location location = new Location("fused");
        location.setLatitude(lat);
        location.setLongitude(lng);
        return location;
    }
}
