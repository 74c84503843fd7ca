/*
 * Robolectric tests of the delivery list against the seeded backend. They cover a driver's open
 * and closed tabs, the refresh error after the backend stops, the empty label, a supervisor's
 * paged list, and live orders sent through a local realtime server on port 18081. Each test opens
 * the main screen through AppRule and reads the ListView's order ids. The realtime tests start the
 * server before login, stop it in finally, and publish more than once, because the app's channel
 * may not be attached when the first message goes out.
 */
package com.midenix.driver_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.midenix.driver_app.models.OrderEntry;

import io.ably.lib.realtime.AblyRealtime;
import io.ably.lib.types.ClientOptions;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.Realtime;

@RunWith(RobolectricTestRunner.class)
public class DeliveriesTest {

    @Rule
    public AppRule app = new AppRule();

    /**
     * Reads the ids of the adapter's OrderEntry items in list order.
     */
    static List<String> ids(ListView list) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            ids.add(((OrderEntry) list.getItemAtPosition(i)).getId());
        }
        return ids;
    }

    @Test
    public void driverSeesOpenAndClosedTabsRefreshesAndErrors() {
        MainActivity main = app.openMain("driver", "driver123");
        ListView list = AppRule.deliveries(main);
        // In the seed, the driver's open tab holds only order 101 and the closed tab only 102.
        assertEquals("[101]", ids(list).toString());

        main.findViewById(R.id.closed_tab).performClick();
        AppRule.waitFor(() -> list.getCount() == 1 && ids(list).contains("102"));

        main.findViewById(R.id.open_tab).performClick();
        AppRule.waitFor(() -> ids(list).contains("101"));
        // With the backend down, the refresh request fails and the fragment reports it with a
        // toast.
        app.backend.stop();
        main.deliveryFragment.onRefresh();
        AppRule.waitFor(() -> "Error updating the delivery list".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void driverWithoutOrdersSeesTheEmptyLabel() {
        MainActivity main = app.openMain("driver3", "driver345");
        assertEquals(0, AppRule.deliveries(main).getCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.emptyList).getVisibility());
    }

    @Test
    public void supervisorSeesItsBranchesOrdersPageByPage() throws Exception {
        MainActivity main = app.openMain("supervisor", "super123");
        ListView list = AppRule.deliveries(main);
        assertEquals("Deliveries", main.mActionBarFragment.mHeader.getText().toString());
        AppRule.waitFor(() -> list.getCount() >= 5);
        // The supervisor's first page, in the seeded order, is 107, 106, 104, 103, 101; order 105
        // arrives with the next page.
        assertEquals("[107, 106, 104, 103, 101]", ids(list).subList(0, 5).toString());
        // Puts the fifth row in view, so the scroll callbacks below describe the list's end.
        list.setSelection(4);
        // The list reports its bottom again and again while the next page is on its way
        Field field = AbsListView.class.getDeclaredField("mOnScrollListener");
        field.setAccessible(true);
        AbsListView.OnScrollListener scroll = (AbsListView.OnScrollListener) field.get(list);
        // Three onScroll calls with first 0, visible 5 and total 5 each report the bottom, yet
        // only one extra page may load.
        for (int i = 0; i < 3; i++) {
            scroll.onScroll(list, 0, 5, 5);
        }
        AppRule.waitFor(() -> list.getCount() == 6);
        // Allows a second for duplicate page loads to appear; the result is ignored, and the next
        // assert requires exactly six rows.
        AppRule.waitUntil(() -> list.getCount() > 6, 1000);
        assertEquals("[107, 106, 104, 103, 101, 105]", ids(list).toString());
    }

    @Test
    public void liveOrderIsAddedToTheSupervisorsList() throws Exception {
        Realtime realtime = startRealtime();
        try {
            MainActivity supervisor = app.openMain("supervisor", "super123");
            ListView list = AppRule.deliveries(supervisor);
            // The supervisor's list must put the new order 999 first.
            publishUntil("{\"order\": {\"id\": 999, \"customer-name\": \"New Customer\", \"type\": \"deliver\","
                    + " \"location-id\": 1, \"current-status\": {\"code\": \"unconfirmed\", \"sequence\": 1}}}",
                    () -> ids(list).get(0).equals("999"));
        } finally {
            realtime.stop();
        }
    }

    @Test
    public void liveOrderReloadsTheDriversList() throws Exception {
        Realtime realtime = startRealtime();
        try {
            MainActivity driver = app.openMain("driver", "driver123");
            assignOrder106ToTheDriver();
            ListView list = AppRule.deliveries(driver);
            // For a driver the message only carries the id. The list reloads from the backend,
            // where 106 is now assigned, so it grows from one row to two.
            publishUntil("{\"order\": {\"id\": 106}}", () -> list.getCount() == 2);
            assertTrue(ids(list).contains("106"));
        } finally {
            realtime.stop();
        }
    }

    private static Realtime startRealtime() {
        Realtime realtime = new Realtime(18081, "standin.app:standin-secret");
        realtime.start();
        return realtime;
    }

    /** Publishes on the orders channel until the app, once attached, has acted on the message */
    private void publishUntil(String data, BooleanSupplier acted) throws Exception {
        // Up to ten rounds: wait up to 1.5 s for the app to act, and publish if it has not. The
        // first round waits before any publish.
        for (int i = 0; i < 10 && !AppRule.waitUntil(acted, 1500); i++) {
            publish(data);
        }
        // After the tenth publish, this gives up to 15 s more before failing with timed out.
        AppRule.waitFor(acted);
    }

    private void publish(String data) throws Exception {
        // Uses the same key and port as the server from startRealtime, with TLS and the binary
        // protocol off to match the app's settings.
        ClientOptions options = new ClientOptions("standin.app:standin-secret");
        options.realtimeHost = "127.0.0.1";
        options.port = 18081;
        options.tls = false;
        options.useBinaryProtocol = false;
        AblyRealtime publisher = new AblyRealtime(options);
        publisher.channels.get("orders").publish("order", data);
        // The publish was queued before the client connected. Waiting for connected and then 300
        // ms more lets it go out before close.
        AppRule.waitFor(() -> publisher.connection.state.name().equals("connected"));
        Thread.sleep(300);
        publisher.close();
    }

    /**
     * Logs in as supervisor over plain HTTP and assigns order 106 to employee 1, the driver, so
     * the backend holds the change before any message arrives.
     */
    private void assignOrder106ToTheDriver() throws Exception {
        OkHttpClient client = new OkHttpClient();
        MediaType json = MediaType.get("application/json");
        String login = client.newCall(new Request.Builder().url("http://127.0.0.1:18080/auth/login")
                .post(RequestBody.create(json, "{\"username\":\"supervisor\",\"password\":\"super123\"}")).build())
                .execute().body().string();
        // The bearer token is at data.attributes.token in the login response.
        String token = new JSONObject(login).getJSONObject("data").getJSONObject("attributes").getString("token");
        client.newCall(new Request.Builder().url("http://127.0.0.1:18080/employees/1/orders")
                .header("Authorization", "Bearer " + token)
                .post(RequestBody.create(json, "{\"order\":\"106\"}")).build()).execute().close();
    }
}
