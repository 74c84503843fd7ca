/*
 * Robolectric tests that drive the order details screen against the local Backend server held by
 * the rule as app.backend. Each test logs in through app.openMain, opens an order either by
 * clicking its row in the deliveries list (openOrder) or by passing an "Order.Id" bundle to
 * main.showFragment, and then uses AppRule.waitFor until the asynchronous loads have filled the
 * views. Assertions read views, toasts, dialogs and started intents through Robolectric shadows.
 * The main field is shared: each test sets it before text(), waitForToast or any wait lambda reads
 * views from it.
 */
package com.midenix.driver_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.midenix.driver_app.delivery.details.DeliveryDetailsMainFragment;
import com.midenix.driver_app.delivery.details.map.DeliveryMapFragment;
import com.midenix.driver_app.dialogs.FlagOrderDialog;
import com.midenix.driver_app.driver.DriverListActivity;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Backend;

@RunWith(RobolectricTestRunner.class)
public class OrderDetailsTest {

    /**
     * Besides openMain and login, the rule exposes the backend field, which two tests stop and one
     * replaces with a server built from an edited seed.
     */
    @Rule
    public AppRule app = new AppRule();

    /**
     * Assigned by openOrder or directly by a test; every view lookup in this class goes through
     * it, so it must be set before the first lookup.
     */
    private MainActivity main;

    /**
     * Logs in, finds the row whose order id equals orderId, clicks it, and returns the details
     * fragment once the customer name is on screen. An id missing from the list gives indexOf -1,
     * so the click goes to position -1.
     */
    private Fragment openOrder(String username, String password, String orderId) {
        main = app.openMain(username, password);
        ListView list = AppRule.deliveries(main);
        int position = DeliveriesTest.ids(list).indexOf(orderId);
        // The same position is passed as the row id, so a listener that reads either argument gets
        // the matching row.
        list.performItemClick(null, position, position);
        // The name view is filled only when the order has loaded, so a non-empty name means the
        // details screen has its data.
        AppRule.waitFor(() -> text(R.id.details_txtName).length() > 0);
        return main.getSupportFragmentManager().findFragmentByTag("DeliveryDetailsMainFragment");
    }

    /**
     * A missing view gives "" instead of null, so waits can poll before the fragment has inflated.
     * The id must name a TextView, or the cast throws.
     */
    private String text(int id) {
        View view = main.findViewById(id);
        return view == null ? "" : ((TextView) view).getText().toString();
    }

    /**
     * Matches the latest toast only, so a toast with the same text left over from an earlier step
     * already satisfies the wait. That is why the flag loop resets ShadowToast before each step.
     */
    private void waitForToast(String text) {
        AppRule.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void detailsShowTheWholeOrder() {
        openOrder("driver", "driver123", "101");
        assertEquals("Order #0101", main.mActionBarFragment.mHeader.getText().toString());
        assertEquals("Sara Ali", text(R.id.details_txtName));
        assertEquals("+966501234567", text(R.id.delivery_txtContact));
        assertEquals("King Fahd Road 12", text(R.id.delivery_txtLocation));
        assertEquals("101", text(R.id.delivery_txtSoloId));
        // Backend stamps an order's times relative to its own start, so only the shape of the date
        // and time can be checked, not fixed values.
        assertTrue(text(R.id.details_txtOrderDate).matches("\\d{4}-\\d{2}-\\d{2}"));
        assertTrue(text(R.id.delivery_txtPromisedTime).matches("\\d{2}:\\d{2} (AM|PM)"));
        ListView items = main.findViewById(R.id.delivery_lvDeliveries);
        // Five rows, and the last three are the charge, VAT and discount lines rather than items.
        assertEquals(5, items.getCount());
        assertEquals("Delivery charge", ((com.midenix.driver_app.models.OrderItem) items.getItemAtPosition(2)).getName());
        assertEquals("VAT 15%", ((com.midenix.driver_app.models.OrderItem) items.getItemAtPosition(3)).getName());
        assertEquals("Discount", ((com.midenix.driver_app.models.OrderItem) items.getItemAtPosition(4)).getName());
        assertEquals("3", text(R.id.delivery_txtTotalQty));
        // Backend computes VAT as round(net × 15) / 100 and then total = net + VAT. For example, a
        // net of 43 gives 645 / 100 = 6.45 VAT and a total of 49.45.
        assertEquals("49.45 SAR", text(R.id.delivery_txtTotal));
        assertEquals("Payment method: Cash", text(R.id.delivery_txtPaymentMethod));
        assertEquals("Cash presented: 100 SAR", text(R.id.delivery_txtCashPresented));
        assertEquals("Delivery note: Ring the bell twice", text(R.id.delivery_txtDeliveryNote));
        assertEquals("Olaya Branch", text(R.id.branchNameText));

        // Leaves the first order and opens order 102 directly through its bundle, without going
        // back through the list.
        main.getSupportFragmentManager().popBackStackImmediate();
        Bundle card = new Bundle();
        card.putString("Order.Id", "102");
        main.showFragment(DeliveryDetailsMainFragment.class, "DeliveryDetailsMainFragment", card);
        // Waiting on the payment line ensures order 102 has replaced order 101's data before the
        // cash line is checked.
        AppRule.waitFor(() -> text(R.id.delivery_txtPaymentMethod).equals("Payment method: Card"));
        // A card payment hides the cash-presented line entirely (GONE), rather than leaving it
        // empty.
        assertEquals(View.GONE, main.findViewById(R.id.delivery_txtCashPresented).getVisibility());
    }

    @Test
    public void driverFlagsTheOrderAndTheDeliverButtonFollows() {
        openOrder("driver", "driver123", "101");
        // Before any status change, the deliver button offers to flag the order.
        assertEquals("Flag order", text(R.id.fragment_delivery_details_main_txtDeliver));
        String[][] steps = {{"delivery-in-progress", "Deliver now"}, {"arrived-at-customer", "Arrived"}, {"finished", "Completed"}};
        // These ids must stay in the same order as steps, because step i clicks buttons[i] and
        // then expects steps[i][1] as the label.
        int[] buttons = {R.id.flag_btnInProgress, R.id.flag_btnArrived, R.id.flag_btnFinished};
        for (int i = 0; i < steps.length; i++) {
            // Every step shows the same success toast, so without this reset the wait would pass
            // at once on the previous step's toast.
            ShadowToast.reset();
            main.findViewById(R.id.fragment_delivery_details_main_rlDeliver).performClick();
            // The click on the deliver area has just opened this dialog, so the latest dialog is
            // the one to act on.
            FlagOrderDialog dialog = (FlagOrderDialog) ShadowDialog.getLatestDialog();
            dialog.findViewById(buttons[i]).performClick();
            waitForToast("Order status successfully updated");
            assertEquals(steps[i][1], text(R.id.fragment_delivery_details_main_txtDeliver));
        }
        // Once the order is finished, clicking again gives a completion toast, checked at once
        // without waiting.
        main.findViewById(R.id.fragment_delivery_details_main_rlDeliver).performClick();
        assertEquals("This order has been completed", ShadowToast.getTextOfLatestToast());

        // Backend lists a driver's finished orders only when the closed filter is asked for, so
        // order 101 should now appear under the closed tab.
        main.mActionBarFragment.imgDrawer.performClick();
        AppRule.waitFor(() -> main.findViewById(R.id.closed_tab) != null);
        main.findViewById(R.id.closed_tab).performClick();
        ListView list = AppRule.deliveries(main);
        AppRule.waitFor(() -> DeliveriesTest.ids(list).contains("101"));
    }

    @Test
    public void callAsksForThePermissionThenCallsTheCustomer() {
        // Denying CALL_PHONE first means the call click has to ask for the permission rather than
        // dial straight away.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
        DeliveryDetailsMainFragment parent = (DeliveryDetailsMainFragment) openOrder("driver", "driver123", "101");
        main.findViewById(R.id.delivery_txtCallNow).performClick();
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);

        // The grant is handed straight to the child fragment that made the request, and the dial
        // intent is then expected to have been started.
        Fragment details = parent.getChildFragmentManager().findFragmentByTag("DeliveryDetailsFragment");
        details.onRequestPermissionsResult(103, new String[]{Manifest.permission.CALL_PHONE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+966501234567", call.getDataString());
    }

    @Test
    public void locationOpensTheMapAndGoogleMapsAndTheBranchNavigates() {
        DeliveryDetailsMainFragment parent = (DeliveryDetailsMainFragment) openOrder("driver", "driver123", "101");
        // The branch image opens a Google Maps directions link from the device's own location to
        // the branch's coordinates.
        main.findViewById(R.id.branchMapImage).performClick();
        assertEquals("https://www.google.com/maps?saddr=My+Location&daddr=24.6945,46.6847",
                shadowOf(main).getNextStartedActivity().getDataString());

        // This click swaps the child fragment for the map, and the navigation label then offers
        // the way back to the details.
        main.findViewById(R.id.fragment_delivery_details_main_rlNavigation).performClick();
        AppRule.waitFor(() -> parent.getChildFragmentManager().findFragmentByTag("DeliveryMapFragment") instanceof DeliveryMapFragment);
        View showInMaps = main.findViewById(R.id.fragment_delivery_details_main_txtShowInGoogleMaps);
        // The Google Maps button appears only after the map fragment is in place. This link
        // targets the customer's coordinates, not the branch's.
        AppRule.waitFor(() -> showInMaps.getVisibility() == View.VISIBLE);
        assertEquals("Delivery details", text(R.id.fragment_delivery_details_main_txtNavigation));
        showInMaps.performClick();
        assertEquals("https://www.google.com/maps?saddr=My+Location&daddr=24.7011,46.6752",
                shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void addressWithoutCoordinatesLeavesTheButtonsWorking() throws Exception {
        // Stopping the rule's server frees port 18080 for the server built below from the edited
        // seed.
        app.backend.stop();
        // Read relative to the working directory, so the test must run from the folder holding the
        // stubs tree.
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/servers/standin/seed.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        // The test relies on the first customer being the one on order 101, whose address then has
        // no coordinates.
        JsonObject address = seed.getAsJsonArray("customers").get(0).getAsJsonObject().getAsJsonObject("address");
        address.remove("lat");
        address.remove("long");
        Path file = Files.createTempFile("seed", ".json");
        Files.write(file, seed.toString().getBytes(StandardCharsets.UTF_8));
        // Stored back in app.backend so that this server, not the stopped one, is the rule's from
        // here on.
        app.backend = new Backend(18080, file);
        app.backend.start();

        openOrder("driver", "driver123", "101");
        // Without coordinates the location line shows a retry prompt instead of the address.
        assertEquals("Location unknown, tap to retry", text(R.id.delivery_txtLocation));
        main.findViewById(R.id.fragment_delivery_details_main_rlNavigation).performClick();
        assertEquals("Cannot retrieve the address details", ShadowToast.getTextOfLatestToast());
        // After the failed lookup, both the navigation and deliver areas must still be enabled so
        // the driver can retry or go on.
        assertTrue(main.findViewById(R.id.fragment_delivery_details_main_rlNavigation).isEnabled());
        assertTrue(main.findViewById(R.id.fragment_delivery_details_main_rlDeliver).isEnabled());
    }

    @Test
    public void supervisorChangesTheStatusFromTheSpinner() {
        openOrder("supervisor", "super123", "103");
        Spinner statuses = main.findViewById(R.id.statusSpinner);
        assertEquals("Ready", statuses.getSelectedItem());
        // Index 3 is expected to be "On the way", the label asserted on the next line.
        statuses.setSelection(3);
        assertEquals("On the way", statuses.getSelectedItem());
        main.findViewById(R.id.changeStatusButton).performClick();
        waitForToast("Order status successfully updated");
        // The spinner is looked up again so the check covers the view after the update, not just
        // the earlier selection.
        assertEquals("On the way", ((Spinner) main.findViewById(R.id.statusSpinner)).getSelectedItem());
        assertTrue(main.findViewById(R.id.delivery_txtCallNow).isEnabled());

        // With the server stopped, the same click must fail, show the error toast and leave the
        // screen usable.
        app.backend.stop();
        main.findViewById(R.id.changeStatusButton).performClick();
        waitForToast("Error updating the order status");
        assertTrue(main.findViewById(R.id.delivery_txtCallNow).isEnabled());
    }

    @Test
    public void supervisorAssignsAnActiveDriver() {
        openOrder("supervisor", "super123", "103");
        // An order with no driver shows this placeholder in place of a name.
        assertEquals("For assignment", text(R.id.driverNameText));
        main.findViewById(R.id.changeDriverButton).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The driver list is started for the order's location; the 0 default makes a missing extra
        // fail this check.
        assertEquals(2, intent.getIntExtra("locationId", 0));

        DriverListActivity drivers = Robolectric.buildActivity(DriverListActivity.class, intent).setup().get();
        RecyclerView list = drivers.findViewById(R.id.driverList);
        // Waits for both the adapter's count and the laid-out rows, since getChildAt below needs
        // the rows in place. Backend returns only employees with the driver role at the requested
        // location.
        AppRule.waitFor(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);
        View active = list.getChildAt(0);
        View inactive = list.getChildAt(1);
        assertEquals("Yousef Hamad", ((TextView) active.findViewById(R.id.driverName)).getText().toString());
        // An inactive driver's row hides the assign button, so only the active driver can be
        // picked.
        assertEquals(View.GONE, inactive.findViewById(R.id.assign).getVisibility());
        active.findViewById(R.id.assign).performClick();
        // Assigning closes the list, and the details screen then shows the chosen driver in place
        // of the placeholder.
        AppRule.waitFor(drivers::isFinishing);
        assertEquals("Yousef Hamad", text(R.id.driverNameText));
    }

    @Test
    public void unknownOrderShowsTheServerMessageAndGoesBack() {
        main = app.openMain("driver", "driver123");
        Bundle order = new Bundle();
        order.putString("Order.Id", "999");
        // No order 999 exists, so Backend answers 404, and the toast shows its detail text as is.
        main.showFragment(DeliveryDetailsMainFragment.class, "DeliveryDetailsMainFragment", order);
        waitForToast("Not found: orders 999");
        // The details fragment removes itself after the error, which leaves the deliveries
        // fragment in place.
        AppRule.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("DeliveryDetailsMainFragment") == null);
        assertNotNull(main.deliveryFragment);
    }
}
