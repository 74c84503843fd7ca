/*
 * Robolectric tests of the app's parsing, paging, formatting and status storage helpers. They use
 * the JSON:API-shaped ORDER fixture and MockWebServer on port 18080 to answer the two API calls
 * tested. english() sets the locale before each test, since pricesAndNumbersFollowTheLanguage
 * switches it to Arabic.
 */
package com.midenix.driver_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.midenix.driver_app.api.ApiRequestListener;
import com.midenix.driver_app.api.calls.EmployeesApiCall;
import com.midenix.driver_app.api.calls.OrdersApiCall;
import com.midenix.driver_app.api.calls.status.OrderStatus;
import com.midenix.driver_app.api.calls.status.OrderStatusData;
import com.midenix.driver_app.api.calls.status.StatusApiRequestListener;
import com.midenix.driver_app.api.calls.status.StatusDB;
import com.midenix.driver_app.models.OrderEntry;
import com.midenix.driver_app.models.Pagination;
import com.midenix.driver_app.utils.DevUtil;
import com.midenix.driver_app.utils.LocaleUtil;
import com.midenix.driver_app.utils.PriceUtil;
import com.midenix.driver_app.utils.TimeUtil;

import java.util.List;
import java.util.TimeZone;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.joda.time.DateTimeZone;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * A null vat-amount, a nested current-status and a customer link in relationships cover the
     * fields whose parsing is checked below.
     */
    private static final String ORDER = "{\"type\": \"orders\", \"id\": \"7\", \"attributes\": {\"type\": \"deliver\","
            + " \"customer-name\": \"Sara Ali\", \"location-id\": 2, \"total\": 57.5, \"vat-amount\": null,"
            + " \"created-at\": \"2026-12-10T20:30:00\", \"current-status\": {\"sequence\": 6, \"code\": \"arrived-at-customer\","
            + " \"description\": \"Arrived\"}}, \"relationships\": {\"customer\": {\"links\": {\"self\": \"http://host/customers/1\"}}}}";

    @Before
    public void english() {
        LocaleUtil.init(RuntimeEnvironment.getApplication());
        LocaleUtil.getInstance().setLocale(RuntimeEnvironment.getApplication(), "en");
    }

    @Test
    public void orderEntryParsesTheApiAndAblyShapes() throws Exception {
        OrderEntry order = OrderEntry.parse(new JSONObject(ORDER));
        assertEquals("7", order.getId());
        assertEquals(2, order.getLocationId());
        assertEquals("arrived-at-customer", order.getStatusCode());
        assertEquals(6, order.getSequence());
        // A null VAT amount comes out as "0" rather than null.
        assertEquals("0", order.getVatAmount());
        assertEquals("http://host/customers/1", order.getCustomerLink());
        assertEquals(57.5, order.getTotal(), 0);

        JSONObject withoutStatus = new JSONObject(ORDER);
        withoutStatus.getJSONObject("attributes").remove("current-status");
        // Without current-status the parse gives an empty id, so callers can tell that the order
        // was not parsed.
        assertEquals("", OrderEntry.parse(withoutStatus).getId());

        // The other shape: attributes sit under "order" with a numeric id and a nested customer
        // object, and no JSON:API wrapper.
        JSONObject ably = new JSONObject().put("order", new JSONObject(ORDER).getJSONObject("attributes").put("id", 8)
                .put("customer", new JSONObject().put("first-name", "Sara")));
        OrderEntry live = OrderEntry.parseFromAbly(ably);
        assertEquals("8", live.getId());
        assertEquals("Sara", live.getFirstName());
        assertEquals("Arrived", live.getDescription());
        // An object without "order" also gives an empty id.
        assertEquals("", OrderEntry.parseFromAbly(new JSONObject()).getId());
    }

    @Test
    public void paginationAndTheDriversOrdersFollowEveryPage() throws Exception {
        Pagination missing = Pagination.parse(new JSONObject("{}"));
        // Missing pagination counts as a single page.
        assertEquals(1, missing.getTotalPages());
        Pagination second = Pagination.parse(new JSONObject(page(2, 3)));
        assertEquals(2, second.getCurrentPage());
        assertEquals(3, second.getTotalPages());

        // Two pages are queued, and the first reports two pages in total, so the call must fetch
        // the second one too.
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody(page(1, 2)));
        server.enqueue(new MockResponse().setBody(page(2, 2)));
        server.start(18080);
        try {
            // A one-element array lets the anonymous listener store its result; the wait below
            // polls it.
            final String[] result = new String[1];
            EmployeesApiCall.with(RuntimeEnvironment.getApplication()).getEmployeeOrders("1", "1", new ApiRequestListener() {
                @Override
                public void onSuccess(Object response) {
                    result[0] = (String) response;
                }

                @Override
                public void onError(Object error) {
                    result[0] = "error";
                }

                @Override
                public void onCanceled(Object cancel) {
                }
            });
            AppRule.waitFor(() -> result[0] != null);
            // One order per page, so two orders show that both pages were combined into one JSON
            // array.
            assertEquals(2, new Gson().fromJson(result[0], OrderEntry[].class).length);
            // Requests are taken in arrival order, so page 1 must be fetched before page 2.
            assertTrue(server.takeRequest().getPath().contains("page=1"));
            assertTrue(server.takeRequest().getPath().contains("page=2"));
        } finally {
            server.shutdown();
        }
    }

    /**
     * The pagination keys are snake_case, as Backend writes them, unlike the hyphenated attribute
     * keys.
     */
    private static String page(int current, int total) {
        return "{\"data\": [" + ORDER + "], \"meta\": {\"pagination\": {\"current_page\": " + current
                + ", \"total_pages\": " + total + "}}}";
    }

    @Test
    public void devUtilPadsOrderIdsAndPrefixesPhones() {
        // Surrounding spaces are trimmed and a numeric id is zero-padded to four digits; an id
        // with a letter is left unchanged, and a blank one gives "".
        assertEquals("0042", DevUtil.handleOrderID(" 42 "));
        assertEquals("A42", DevUtil.handleOrderID("A42"));
        assertEquals("", DevUtil.handleOrderID(" "));
        // A reference keeps its last four digits, and a shorter one is zero-padded to four.
        assertEquals("3456", DevUtil.handleReferenceNumber("123456"));
        assertEquals("0012", DevUtil.handleReferenceNumber("12"));
        // A plus sign is added only when it is missing, and null gives "".
        assertEquals("+966501234567", DevUtil.handlePhoneNumber("966501234567"));
        assertEquals("+966501234567", DevUtil.handlePhoneNumber("+966501234567"));
        assertEquals("", DevUtil.handlePhoneNumber(null));
    }

    @Test
    public void timeUtilShowsUtcTimesInTheLocalZone() {
        // Riyadh is UTC+3: 20:30 UTC becomes 23:30, shown as 11:30 PM, and 21:30 UTC crosses
        // midnight into the next day.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Riyadh"));
        try {
            assertEquals("2026-12-10", TimeUtil.getProperDate("2026-12-10T20:30:00"));
            assertEquals("2026-12-11", TimeUtil.getProperDate("2026-12-10T21:30:00"));
            assertEquals("11:30 PM", TimeUtil.getProperTime("2026-12-10T20:30:00"));
            // getProperTime returns unparseable input unchanged, while
            // converDateToTimezoneSpecific gives "" for it.
            assertEquals("not a date", TimeUtil.getProperTime("not a date"));
            assertEquals("", TimeUtil.converDateToTimezoneSpecific("bad", "HH:mm", true));

            // Each date takes the offset it had, summer time or not, whatever the offset today
            TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
            // Both the JDK and Joda defaults are set, so either zone source reads Berlin.
            DateTimeZone.setDefault(DateTimeZone.forID("Europe/Berlin"));
            // Berlin is UTC+2 in July, so 10:00 UTC shows as 12:00 PM; in January it is UTC+1,
            // giving 11:00 AM.
            assertEquals("12:00 PM", TimeUtil.converDateToTimezoneSpecific("2026-07-01T10:00:00", "HH:mm", true));
            assertEquals("11:00 AM", TimeUtil.converDateToTimezoneSpecific("2026-01-01T10:00:00", "HH:mm", true));
        } finally {
            // Both defaults go back to UTC so later tests do not inherit Berlin.
            TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
            DateTimeZone.setDefault(DateTimeZone.UTC);
        }
    }

    @Test
    public void pricesAndNumbersFollowTheLanguage() {
        // Whole prices drop the decimals; other prices keep two.
        assertEquals("10", PriceUtil.formatPrice(10.0));
        assertEquals("10.50", PriceUtil.formatPrice(10.5));
        LocaleUtil.getInstance().setLocale(RuntimeEnvironment.getApplication(), "ar");
        // With Arabic set, the digits themselves are converted to Arabic-Indic digits.
        assertEquals("١٠", PriceUtil.formatPrice(10.0));
        // translateNumber converts digits only, so the plus sign is added around it here.
        assertEquals("+٩٦٦", "+" + TranslateTracker.translateNumber("966"));
    }

    @Test
    public void statusesSurviveOnTheDevice() throws Exception {
        // Nothing is stored before the first save, so restoring gives null rather than an empty
        // list.
        assertNull(StatusDB.restoreStatuses(RuntimeEnvironment.getApplication()));
        // The hyphenated delivery-description attribute has to arrive in the delivery_description
        // field read below.
        OrderStatusData data = new Gson().fromJson("{\"data\": [{\"id\": \"5\", \"type\": \"order-statuses\", \"attributes\":"
                + " {\"code\": \"delivery-in-progress\", \"type\": \"delivery\", \"delivery-description\": \"On the way\"}}]}",
                OrderStatusData.class);
        StatusDB.saveStatuses(RuntimeEnvironment.getApplication(), data.data);
        List<OrderStatus> restored = StatusDB.restoreStatuses(RuntimeEnvironment.getApplication());
        assertEquals("On the way", restored.get(0).attributes.delivery_description);
        assertEquals("delivery-in-progress", restored.get(0).attributes.code);

        MockWebServer server = new MockWebServer();
        // An HTML body in place of JSON must reach the listener's onError.
        server.enqueue(new MockResponse().setBody("<html>Service unavailable</html>"));
        server.start(18080);
        try {
            final Object[] error = new Object[1];
            OrdersApiCall.with(RuntimeEnvironment.getApplication()).getStatuses(new StatusApiRequestListener() {
                @Override
                public void onSuccess(OrderStatusData orderStatuses) {
                }

                @Override
                public void onError(Object errorObj) {
                    error[0] = errorObj;
                }

                @Override
                public void onCanceled(Object errorObj) {
                }
            });
            // The wait fails unless onError is called; onSuccess would leave the holder null.
            AppRule.waitFor(() -> error[0] != null);
        } finally {
            server.shutdown();
        }
    }
}
