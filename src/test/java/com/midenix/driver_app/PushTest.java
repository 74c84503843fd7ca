/*
 * Robolectric tests of the path from a Firebase message carrying an "order_id" to that order's
 * details being loaded in MainActivity. One test covers a running main screen, one covers a
 * data-only message with no main screen (replaying the notification's saved intent through
 * LoginActivity), and one covers a launch intent with the id. Each test ends by waiting until
 * openOrderId reports the expected id.
 */
package com.midenix.driver_app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.firebase.messaging.RemoteMessage;
import com.midenix.driver_app.firebase.MyFirebaseMessagingService;
import com.midenix.driver_app.login.LoginActivity;

import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Rule
    public AppRule app = new AppRule();

    /** The order whose details are shown, once all of them have loaded */
    static String openOrderId(MainActivity main) {
        Fragment details = main.getSupportFragmentManager().findFragmentByTag("DeliveryDetailsMainFragment");
        TextView name = main.findViewById(R.id.details_txtName);
        // Gives null until both the details fragment and a non-empty customer name exist, so a
        // wait on it passes only once the order has loaded. The id comes from the fragment's
        // "Order.Id" argument.
        return details == null || name == null || name.length() == 0 ? null : details.getArguments().getString("Order.Id");
    }

    @Test
    public void pushWithAnOrderIdNotifiesAndOpensTheOrder() {
        MainActivity main = app.openMain("driver", "driver123");
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // The third argument is the notification body; with it the message carries both data and a
        // notification part.
        service.onMessageReceived(new RemoteMessage("sender", Collections.singletonMap("order_id", "101"), "Order 101 is yours"));

        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Takes the first notification posted, so this assumes the service posts one for this
        // message and nothing else posted earlier.
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Order 101 is yours", shadowOf(notification).getContentText().toString());
        AppRule.waitFor(() -> "101".equals(openOrderId(main)));
    }

    @Test
    public void dataOnlyPushWhileTheMainScreenIsClosedOpensTheOrderThroughTheLogin() {
        app.login("driver", "driver123");
        MainActivity.activity = null; // a process started for the push has no main screen
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // A null body builds a message with no notification part, only the data map.
        service.onMessageReceived(new RemoteMessage("sender", Collections.singletonMap("order_id", "101"), null));

        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        // The intent saved inside the notification's PendingIntent is what a tap would send, so
        // building LoginActivity from it replays that tap.
        Intent push = shadowOf(notification.contentIntent).getSavedIntent();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, push).setup().get();
        // With a stored login, LoginActivity is expected to forward and finish; the MainActivity
        // it starts must then open the order.
        AppRule.waitFor(login::isFinishing);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        AppRule.waitFor(() -> "101".equals(openOrderId(main)));
    }

    @Test
    public void launcherWithAnOrderIdOpensTheOrder() {
        app.login("driver", "driver123");
        // Gives LoginActivity an order_id extra, as a launch intent, without any push or
        // notification.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("order_id", "101");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, push).setup().get();
        AppRule.waitFor(login::isFinishing);
        Intent intent = shadowOf(login).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        AppRule.waitFor(() -> "101".equals(openOrderId(main)));
    }
}
