/*
 * Shows the delivery orders for the signed-in employee and keeps that list current through
 * pull-to-refresh, paging and realtime Ably messages. The employee's first role picks the mode.
 * Drivers get open and closed tabs, each loaded as one page covering the last day. Other roles get
 * one open list that loads further pages as the user scrolls to the bottom. Startup order matters:
 * onCreateView runs setupViews, which sets activity, context and the API helpers, then
 * retrieveStatuses, which loads the deliveries once statuses finish, whether they succeed, fail or
 * are canceled. When the pending orderId flag is set, the first list load opens that order's
 * details.
 */
package com.midenix.driver_app.delivery;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.midenix.driver_app.MainActivity;
import com.midenix.driver_app.R;
import com.midenix.driver_app.TranslateTracker;
import com.midenix.driver_app.ably.Connection;
import com.midenix.driver_app.ably.interfaces.AblyCallback;
import com.midenix.driver_app.api.ApiRequestListener;
import com.midenix.driver_app.api.calls.CustomersApiCall;
import com.midenix.driver_app.api.calls.EmployeesApiCall;
import com.midenix.driver_app.api.calls.OrdersApiCall;
import com.midenix.driver_app.api.calls.status.OrderStatusData;
import com.midenix.driver_app.api.calls.status.StatusApiRequestListener;
import com.midenix.driver_app.api.calls.status.StatusDB;
import com.midenix.driver_app.delivery.adapters.ClosedDeliveryAdapter;
import com.midenix.driver_app.delivery.adapters.DeliveryAdapter;
import com.midenix.driver_app.delivery.details.DeliveryDetailsMainFragment;
import com.midenix.driver_app.interfaces.OnLoadingCloseCustomerDetailsListener;
import com.midenix.driver_app.interfaces.OnLoadingCustomerDetailsListener;
import com.midenix.driver_app.models.Customer;
import com.midenix.driver_app.models.Employee;
import com.midenix.driver_app.models.Location;
import com.midenix.driver_app.models.OrderEntry;
import com.midenix.driver_app.settings.AuthSettings;
import com.midenix.driver_app.utils.AppLogger;
import com.midenix.driver_app.utils.LogUtil;

import io.ably.lib.realtime.ChannelStateListener;
import io.ably.lib.types.Message;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment showing the delivery list
 */

public class DeliveryFragment extends Fragment implements AdapterView.OnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener, OnLoadingCustomerDetailsListener, AblyCallback,
        OnLoadingCloseCustomerDetailsListener {

    /**
     * Logging prefix; it is also added to the text passed to onError when a response has an
     * unexpected type.
     */
    private static final String TAG = "DeliveryFragment";
    private SwipeRefreshLayout mSwipeContainer;
    private View mRootView;
    /**
     * Adapter for open deliveries. It is used by the driver's open tab and by the list for every
     * other role.
     */
    private DeliveryAdapter mAdapter;
    /**
     * Adapter for the driver's closed tab, filled only by closedDeliveryListener.
     */
    private ClosedDeliveryAdapter closedDeliveryAdapter;
    private ListView mListView;

    private Spinner spinnerFilter;
    private LinearLayout topSearchLayout;
    private LinearLayout tabsLayout;
    private MainActivity activity;
    private Context context;
    /**
     * Shared Ably connection. It is set up once in onCreate with this fragment as its callback and
     * unsubscribed in onDestroy.
     */
    private Connection mConn;

    /**
     * Order to open once the next open list arrives. It is read only when hasOrderId is true.
     */
    public String orderId;
    /**
     * One-shot flag. The open-list listeners clear it and then navigate to orderId.
     */
    public boolean hasOrderId;

    private TextView emptyList;
    private TextView openTabLabel;
    private TextView closeTabLabel;
    private RelativeLayout openTab;
    private RelativeLayout closeTab;


    /**
     * Driver tab selector: 0 is the open tab and 1 is the closed tab. The empty-label checks and
     * retrieveOpenDeliveries branch on it.
     */
    private int currenTab = 0;
    // List Views / Pagination
    private int currentPage = 1;
    /**
     * Gate against overlapping page requests. The scroll listener sets it false before requesting,
     * and the listener sets it back to true, except when a page comes back empty, which ends
     * paging.
     */
    private boolean continueLoading = true;

    private OrdersApiCall ordersApiCall;
    private EmployeesApiCall employeesApiCall;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getContext() != null) {
            mAdapter = new DeliveryAdapter(getContext());
            mAdapter.setOnLoadingCustomerDetailsListener(this);

            closedDeliveryAdapter = new ClosedDeliveryAdapter(getContext());
            closedDeliveryAdapter.setOnLoadingCloseCustomerDetailsListener(this);

            if (mConn == null) {
                mConn = Connection.getInstance();
                mConn.init(this);
            }
        }
    }

    @Override
    public void onDestroy() {
        AppLogger.info(TAG + " in onDestroy()");
        super.onDestroy();
        cancelAPICalls();

        if (mConn != null) {
            mConn.unSubscribe();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        AppLogger.info(TAG + " in onCreateView()");
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_delivery, container, false);
            setupViews();
            retrieveStatuses();
        }
        TranslateTracker.translate(mRootView);
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLogger.info(TAG + " in onResume()");
        if (activity != null) {
            if (AuthSettings.getInstance().getEmployee().getRoles().get(0).equals("driver")) {
                activity.setActionBarText(getString(R.string.my_deliveries));
            } else {
                activity.setActionBarText(getString(R.string.deliveries));
            }

            activity.setToolbarIcon(1);
            if (MainActivity.activity.needToRefreshDeliveries) {
                MainActivity.activity.needToRefreshDeliveries = false;
                onRefresh();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AppLogger.info(TAG + " in onItemClick()");
        if (activity != null) {
            OrderEntry orderEntry = (OrderEntry) parent.getAdapter().getItem(position);
            goToOrder(orderEntry.getId());
        }
    }

    /**
     * Puts the id under the "Order.Id" key. Before the details fragment replaces this list, it
     * stops the refresh spinner, hides the preloader and cancels pending employee order requests.
     */
    private void goToOrder(String orderId) {
        final Bundle bundle = new Bundle();
        bundle.putString("Order.Id", orderId);


        if (mSwipeContainer != null && mSwipeContainer.isRefreshing()) {
            mSwipeContainer.setRefreshing(false);
        }

        activity.showPreloader(false);
        cancelAPICalls();
        activity.showFragment(DeliveryDetailsMainFragment.class, "DeliveryDetailsMainFragment",
                bundle);
    }


    @Override
    public void onLoadingCloseCustomerDetails(final OrderEntry orderEntry) {
        final String customerUrl = orderEntry.getCustomerLink();
        if (context != null) {
            CustomersApiCall.with(context).getCustomerDetails(customerUrl, new ApiRequestListener() {
                @Override
                public void onSuccess(Object object) {
                    // A result that is not a Customer is sent to this listener's own onError with
                    // a message, and the entry is left unchanged.
                    if (object instanceof Customer) {
                        Customer customer = (Customer) object;
                        orderEntry.setFirstName(customer.getFirstName());
                        orderEntry.setLastName(customer.getLastName());
                        orderEntry.setLoadingCustomerDetails(true);
                        if (closedDeliveryAdapter != null)
                            closedDeliveryAdapter.notifyDataSetChanged();
                    } else {
                        onError(TAG + " Not a Customer Object");
                    }
                }

                @Override
                public void onError(Object object) {
                }

                @Override
                public void onCanceled(Object object) {

                }

            });
        }
    }

    @Override
    public void onLoadingCustomerDetails(final OrderEntry orderEntry) {
        final String customerUrl = orderEntry.getCustomerLink();
        if (context != null) {
            CustomersApiCall.with(context).getCustomerDetails(customerUrl, new ApiRequestListener() {
                @Override
                public void onSuccess(Object object) {
                    if (object instanceof Customer) {
                        Customer customer = (Customer) object;
                        orderEntry.setFirstName(customer.getFirstName());
                        orderEntry.setLastName(customer.getLastName());
                        orderEntry.setLoadingCustomerDetails(true);
                        if (mAdapter != null)
                            mAdapter.notifyDataSetChanged();
                    } else {
                        onError(TAG + " Not a Customer Object");
                    }
                }

                @Override
                public void onError(Object object) {

                }

                @Override
                public void onCanceled(Object object) {

                }
            });
        }
    }

    @Override
    public void onRefresh() {
        AppLogger.info(TAG + " in onRefresh()");
        if (!AuthSettings.getInstance().getEmployee().getRoles().get(0).equals("driver")){
            continueLoading = true; // Resetting Pagination
            currentPage = 1;
        }
        cancelAPICalls();
        retrieveOpenDeliveries();
    }


    @Override
    public void onAttach(ChannelStateListener.ChannelStateChange stateChange) {
        AppLogger.info(TAG + " AblyCallback in onAttach()");
    }

    @Override
    public void onMessageReceived(Message message) {
        AppLogger.info(TAG + " AblyCallback in onMessageReceived()");

        String jsonRawData = message.data.toString();
        JSONObject json;

        try {
            AppLogger.info(TAG + " AblyCallback Yeah onMessageReceived()");
            json = new JSONObject(jsonRawData);
            AppLogger.printJson(json);
            handleMessage(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(Exception exc) {
        AppLogger.longError(TAG + " AblyCallback in onError()");
        if (exc != null) {
            exc.printStackTrace();
        }
    }


    /**
     * Binds views and listeners and sets activity and context. activity and context are assigned
     * only when both the host activity and the context exist. Every later API call checks them.
     */
    private void setupViews() {
        // Set up Arguments || Variables
        if (getActivity() != null && getContext() != null) {
            activity = (MainActivity) getActivity();
            context = getContext();
        }
        // The API helpers are built from context after the guard above, so they exist before
        // retrieveStatuses and retrieveOpenDeliveries run.
        ordersApiCall = OrdersApiCall.with(context);
        employeesApiCall = EmployeesApiCall.with(context);


        mSwipeContainer = mRootView.findViewById(R.id.delivery_swipeContainer);
        mSwipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        mListView = mRootView.findViewById(R.id.delivery_lvEntries);
        mListView.setAdapter(mAdapter);

        spinnerFilter = mRootView.findViewById(R.id.spinnerFilter);
        topSearchLayout = mRootView.findViewById(R.id.topSearchLayout);
        tabsLayout = mRootView.findViewById(R.id.tabsLayout);
        emptyList = mRootView.findViewById(R.id.emptyList);
        openTabLabel = mRootView.findViewById(R.id.open_label_tab);
        closeTabLabel = mRootView.findViewById(R.id.closed_label_tab);
        openTab = mRootView.findViewById(R.id.open_tab);
        closeTab = mRootView.findViewById(R.id.closed_tab);
        emptyList = mRootView.findViewById(R.id.emptyList);
        mSwipeContainer.setOnRefreshListener(this);
        mListView.setOnItemClickListener(this);

        // Drivers see the open/closed tabs. Other roles get no tabs, a hidden search bar with a
        // filled filter spinner, and a scroll listener for paging.
        if (AuthSettings.getInstance().getEmployee().getRoles().get(0).equals("driver")) {
            topSearchLayout.setVisibility(View.GONE);
            tabsLayout.setVisibility(View.VISIBLE);
        } else {
            tabsLayout.setVisibility(View.GONE);
            topSearchLayout.setVisibility(View.GONE);

            // Fixed labels for the filter spinner, shown through the custom dropdown and list item
            // layouts.
            String[] filterItems = {"Date and Time", "Location", "Phone Number", "Status"};
            ArrayAdapter<String> dropDownAdapter = new ArrayAdapter<>(activity,
                    R.layout.spinner_view_dropdown,
                    filterItems);
            dropDownAdapter.setDropDownViewResource(R.layout.spinner_view_list);
            spinnerFilter.setAdapter(dropDownAdapter);

            mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // Ignore
                }


                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                     int totalItemCount) {
                    // No page is requested while the adapter is missing or empty. This keeps an
                    // empty list, where the last row always counts as visible, from triggering a
                    // load.
                    if (mAdapter == null) {
                        return;
                    }

                    if (mAdapter.getCount() == 0) {
                        return;
                    }

                    // The condition is true once the last row is on screen. For example, first
                    // visible 10 plus visible 8 is 18, which is at least the total of 18, so page
                    // currentPage is requested when continueLoading allows it.
                    if (visibleItemCount + firstVisibleItem >= totalItemCount && continueLoading) {
                        continueLoading = false; // until this page is answered
                        final AuthSettings authSettings = AuthSettings.getInstance();
                        employeesApiCall.getNonDriverDeliveryOrder(String.valueOf(currentPage),
                                employeeDeliveryListener,
                                getLocations(authSettings.getLocations()));
                    }
                }
            });
        }
        openTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the tab that is already selected does nothing. Otherwise the tab colours
                // swap and the open adapter is attached.
                if (currenTab == 0) {
                    return;
                }
                currenTab = 0;
                openTabLabel.setTextColor(getResources().getColor(android.R.color.white));
                closeTabLabel.setTextColor(getResources().getColor(android.R.color.black));

                openTab.setBackgroundColor(getResources().getColor(R.color.teal));
                closeTab.setBackgroundResource(R.drawable.bg_teal);

                mListView.setAdapter(mAdapter);
                emptyList.setVisibility(View.GONE);
                // With no cached open entries, the list reloads with the preloader. Otherwise it
                // reloads quietly behind the entries already shown.
                if (openEntries.isEmpty()) {
                    retrieveOpenDeliveries();
                } else {
                    retrieveOpenDeliveries(false);
                }

            }
        });

        closeTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the open tab. currenTab must be set to 1 before
                // retrieveOpenDeliveries, because that value sends the driver request to the
                // closed endpoint.
                if (currenTab == 1) {
                    return;
                }

                currenTab = 1;
                openTabLabel.setTextColor(getResources().getColor(android.R.color.black));
                closeTabLabel.setTextColor(getResources().getColor(android.R.color.white));
                closeTab.setBackgroundColor(getResources().getColor(R.color.teal));
                openTab.setBackgroundResource(R.drawable.bg_teal);

                mListView.setAdapter(closedDeliveryAdapter);
                emptyList.setVisibility(View.GONE);
                // Checks the cached closed entries. The same retrieveOpenDeliveries call serves
                // this tab because it branches on currenTab.
                if (closeEntries.isEmpty()) {
                    retrieveOpenDeliveries();
                } else {
                    retrieveOpenDeliveries(false);
                }

            }
        });

    }

    /**
     * Ably callbacks are not guaranteed to arrive on the main thread, so the work is posted to the
     * UI thread, where Android allows view changes. Drivers reload the whole list without a
     * preloader. Other roles insert the parsed entry into the open adapter. Without an attached
     * activity, the message is only logged.
     */
    private void handleMessage(final JSONObject jsonObject) {
        try {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        OrderEntry orderEntry = OrderEntry.parseFromAbly(jsonObject);
                        Employee employee = AuthSettings.getInstance().getEmployee();
                        if (employee != null && mAdapter != null) {
                            if (employee.getRoles() != null) {
                                if (employee.getRoles().get(0).equals("driver")) {
                                    retrieveOpenDeliveries(false);
                                } else {
                                    mAdapter.addOrderEntry(orderEntry);
                                }
                            }
                        } else {
                            AppLogger.error(TAG + " handleMessage() - Null Objects");
                        }
                    }
                });
            } else {
                AppLogger.error(TAG + " handleMessage() - Null Activity Object");
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    /**
     * CALL OUR API
     */
    private void retrieveStatuses() {
        // Runs only after setupViews has set activity, context and ordersApiCall. In every outcome
        // (success, error or cancel), the deliveries are loaded next, so the list appears even
        // when statuses could not be fetched.
        if (activity != null && context != null && ordersApiCall != null) {
            activity.showPreloader(true);
            ordersApiCall.getStatuses(new StatusApiRequestListener() {
                @Override
                public void onSuccess(OrderStatusData orderStatuses) {
                    // Statuses are stored through StatusDB before the deliveries load.
                    StatusDB.saveStatuses(activity, orderStatuses.data);
                    retrieveOpenDeliveries();
                }

                @Override
                public void onError(Object object) {
                    if (object instanceof JSONObject) {
                        AppLogger.printJson((JSONObject) object);
                    } else {
                        AppLogger.longError(object.toString());
                    }
                    retrieveOpenDeliveries();
                }

                @Override
                public void onCanceled(Object object) {
                    LogUtil.w("==AAAAAAAAAAAErrorA");
                    AppLogger.error(TAG + " API Status Canceled");
                    retrieveOpenDeliveries();
                }
            });
        }
    }


    /**
     * Default load, with the preloader shown when the list is empty.
     */
    private void retrieveOpenDeliveries() {
        retrieveOpenDeliveries(true);
    }

    /**
     * Returns today at 02:00:00 in the device time zone. The format-then-parse round trip drops
     * the milliseconds that Calendar.getInstance carried over from the current time. If parsing
     * fails, the current time is returned instead.
     */
    private Date getCutOffTime() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 2); // hours
        c.set(Calendar.MINUTE, 0); // minutes
        c.set(Calendar.SECOND, 0); // seconds

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            String dateString = sdf.format(c.getTime());

            return sdf.parse(dateString);
        } catch (ParseException e) {
            return new Date();
        }
    }

    /**
     * Upper bound for the driver query. It is one hour from now, shifted to UTC wall-clock time
     * and formatted as "yyyy-MM-dd HH:mm:ss".
     */
    private String getTodaysMaxDate() {
        Calendar date = Calendar.getInstance();
        date.add(Calendar.HOUR_OF_DAY, 1);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Date dd = dateToUTC(date.getTime());
        LogUtil.e("GG==MaxFinalGMTTime:" + sdf.format(dd));


        return sdf.format(dd);
    }

    /**
     * Subtracts the device zone's offset at that instant. On a UTC+2 device, 14:00 local becomes a
     * Date that a local formatter prints as 12:00, the UTC clock reading.
     */
    public Date dateToUTC(Date d) {
        return new Date(d.getTime() - Calendar.getInstance().getTimeZone().getOffset(d.getTime()));
    }

    /**
     * Returns a Calendar set to the current moment minus one calendar day.
     */
    private Calendar dateYesterday() {
        Date currentDate = Calendar.getInstance().getTime();
        Calendar c = Calendar.getInstance();
        c.setTime(currentDate);
        c.add(Calendar.DATE, -1); // yesterday
        return c;
    }

    /**
     * Lower bound for the driver query: exactly 24 hours ago as a UTC wall-clock string. Together
     * with getTodaysMaxDate, this gives a window from one day back to one hour ahead.
     */
    private String getTodaysMinDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Date yesterday = dateToUTC(dateYesterday().getTime());

        return sdf.format(yesterday);
    }

    /**
     * Loads the list for the current role and tab. showPreLoader only asks for the preloader; it
     * is shown only when the list for the current tab is empty and no swipe refresh is running, so
     * a visible list is never covered.
     */
    private void retrieveOpenDeliveries(boolean showPreLoader) {
        if (activity != null && context != null && employeesApiCall != null) {
            if (currenTab == 1) {
                if (closedDeliveryAdapter.getCount() == 0 &&
                        mSwipeContainer.isRefreshing() == false && showPreLoader) {
                    activity.showPreloader(true);
                }
            } else {
                if (mAdapter.getCount() == 0 &&
                        mSwipeContainer.isRefreshing() == false && showPreLoader) {
                    activity.showPreloader(true);
                }
            }


            final AuthSettings authSettings = AuthSettings.getInstance();
            Employee employee = authSettings.getEmployee();
            if (employee != null) {
                String employeeId = employee.getId();
                List<String> roles = employee.getRoles();
                String firstRole = roles.get(0);

                // Clears the result list the helper keeps between requests, so this response does
                // not merge with an earlier one.
                employeesApiCall.mOrderEntries = new ArrayList<>(); // Reset Array

                // Only the first role is used. Drivers get one page ("1") of open or closed orders
                // in the day window. Any other value, including the four listed staff roles, goes
                // to the paged non-driver query with the employee's locations.
                switch (firstRole) {
                    case "driver":
                        if (currenTab == 1) {
                            employeesApiCall.getCloseEmployeeOrder(employeeId, "closed", "1",
                                    closedDeliveryListener, getTodaysMinDate(), getTodaysMaxDate());

                        } else {
                            employeesApiCall.getEmployeeOrders(employeeId, "open", "1",
                                    deliveryListener, getTodaysMinDate(), getTodaysMaxDate());
                        }

                        break;
                    case "supervisor":
                    case "restaurant":
                    case "administrator":
                    case "call center":
                        employeesApiCall.getNonDriverDeliveryOrder(String.valueOf(currentPage),
                                employeeDeliveryListener,
                                getLocations(authSettings.getLocations()));
                        break;
                    default:
                        employeesApiCall.getNonDriverDeliveryOrder(String.valueOf(currentPage),
                                employeeDeliveryListener,
                                getLocations(authSettings.getLocations()));
                        break;
                }
            }
        }
    }

    /**
     * Joins location ids with commas and no trailing separator. For example, ids 3 and 7 give
     * "3,7", one id gives just that id, and an empty list gives "".
     */
    private String getLocations(List<Location> locations) {
        int i, counter;
        counter = locations.size();

        StringBuilder ids = new StringBuilder("");
        i = 0;
        while (i < counter) {
            ids.append(locations.get(i).getId());

            if (++i != counter) {
                ids.append(",");
            }
        }
        return ids.toString();
    }

    /**
     * Stops both loading indicators and shows a toast. The wording depends on the open adapter:
     * "retrieving" when it is empty and "updating" when entries are already shown. The open empty
     * label is then rechecked.
     */
    private void displayError() {
        if (activity != null && context != null) {
            if (mSwipeContainer.isRefreshing()) {
                mSwipeContainer.setRefreshing(false);
            }
            activity.showPreloader(false);

            String error;
            if (mAdapter.getCount() == 0) {
                error = getString(R.string.error_retrieving_deliveries);
            } else {
                error = getString(R.string.error_updating_delivery_list);
            }

            Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
            checkOpenEmptyList();
        }
    }

    /**
     * Cached entries for each driver tab. The tab click handlers read them to decide whether to
     * show the preloader, and the empty-label checks read them too.
     */
    private List<OrderEntry> openEntries = new ArrayList<>();
    private List<OrderEntry> closeEntries = new ArrayList<>();
    /**
     * Handles closed-tab responses. The body is a JSON array that Gson turns into OrderEntry
     * objects, which replace closeEntries completely. A result that is not a String is sent to
     * this listener's onError.
     */
    private ApiRequestListener closedDeliveryListener = new ApiRequestListener() {
        @Override
        public void onSuccess(Object object) {
            if (activity != null) {
                if (object instanceof String) {
                    final String data = (String) object;
                    List<OrderEntry> newOrderEntries =
                            new Gson().fromJson(data, new TypeToken<List<OrderEntry>>() {
                            }.getType());
                    closeEntries = new ArrayList<>();
                    closeEntries.clear();
                    closeEntries.addAll(newOrderEntries);
                    checkCloseEmptyList();
                    closedDeliveryAdapter.setOrderEntries(closeEntries);
                    if (mSwipeContainer.isRefreshing()) {
                        mSwipeContainer.setRefreshing(false);
                    }
                    activity.showPreloader(false);
                } else {
                    checkCloseEmptyList();
                    onError(TAG + " Not a String");
                }
            }
        }

        // Logs the failure in whatever form it has, then shows the error toast and updates the
        // closed empty label.
        @Override
        public void onError(Object object) {
            AppLogger.error(TAG + " Employee Deliveries Error");
            AppLogger.printRetrofitError(object);

            if (object instanceof JSONObject) {
                AppLogger.printJson((JSONObject) object);
            } else {
                AppLogger.longError(object.toString());
            }
            displayError();
            checkCloseEmptyList();
        }

        @Override
        public void onCanceled(Object object) {
            checkCloseEmptyList();
            AppLogger.error(TAG + " Employee Deliveries Canceled");
        }
    };


    /**
     * Handles paged non-driver responses. Page 1 replaces openEntries and later pages are
     * appended. A non-empty page moves currentPage on and allows the next scroll request. An empty
     * page stops paging until the next refresh.
     */
    private ApiRequestListener employeeDeliveryListener = new ApiRequestListener() {
        @Override
        public void onSuccess(Object object) {
            if (activity != null) {
                if (object instanceof String) {
                    final String data = (String) object;
                    List<OrderEntry> newOrderEntries =
                            new Gson().fromJson(data, new TypeToken<List<OrderEntry>>() {
                            }.getType());

                    // Checked before currentPage is increased below, so the first page of a
                    // refresh clears the old list.
                    if (currentPage == 1) {
                        openEntries = new ArrayList<>();
                        openEntries.clear();
                    }
                    openEntries.addAll(newOrderEntries);
                    if (newOrderEntries.isEmpty()) {
                        continueLoading = false;
                    } else {
                        continueLoading = true;
                        currentPage++;
                    }
                    checkOpenEmptyList();
                    mAdapter.setOrderEntries(openEntries);
                    if (mSwipeContainer.isRefreshing()) {
                        mSwipeContainer.setRefreshing(false);
                    }
                    activity.showPreloader(false);

                    // After the first successful load, the pending order is opened once.
                    if (hasOrderId) {
                        hasOrderId = false;
                        goToOrder(orderId);
                    }

                } else {
                    checkOpenEmptyList();
                    onError(TAG + " Not a String");
                }
            }
        }

        @Override
        public void onError(Object object) {
            AppLogger.error(TAG + " Employee Deliveries Error");
            // Re-enables paging without changing currentPage, so the next scroll asks for the same
            // page again.
            continueLoading = true; // scrolling again asks for the page again
            AppLogger.printRetrofitError(object);

            if (object instanceof JSONObject) {
                AppLogger.printJson((JSONObject) object);
            } else {
                AppLogger.longError(object.toString());
            }
            displayError();
            checkOpenEmptyList();
        }

        @Override
        public void onCanceled(Object object) {
            // A canceled page, for example from onRefresh or goToOrder, must not leave paging
            // disabled.
            continueLoading = true;
            checkOpenEmptyList();
            AppLogger.error(TAG + " Employee Deliveries Canceled");
        }
    };

    /**
     * Handles driver open-tab responses. Each success replaces openEntries with the returned day
     * window, with no paging state involved, and then opens any pending order.
     */
    private ApiRequestListener deliveryListener = new ApiRequestListener() {
        @Override
        public void onSuccess(Object object) {
            if (activity != null) {
                if (object instanceof String) {
                    final String data = (String) object;
                    List<OrderEntry> newOrderEntries =
                            new Gson().fromJson(data, new TypeToken<List<OrderEntry>>() {
                            }.getType());

                    openEntries = new ArrayList<>();
                    openEntries.clear();
                    openEntries.addAll(newOrderEntries);
                    checkOpenEmptyList();
                    mAdapter.setOrderEntries(openEntries);
                    if (mSwipeContainer.isRefreshing()) {
                        mSwipeContainer.setRefreshing(false);
                    }
                    activity.showPreloader(false);
                    if (hasOrderId) {
                        hasOrderId = false;
                        goToOrder(orderId);
                    }

                } else {
                    checkOpenEmptyList();
                    onError(TAG + " Not a String");
                }
            }
        }

        // Same error handling as the other listeners. Paging flags are not touched because driver
        // loads do not page.
        @Override
        public void onError(Object object) {
            AppLogger.error(TAG + " Employee Deliveries Error");
            AppLogger.printRetrofitError(object);

            if (object instanceof JSONObject) {
                AppLogger.printJson((JSONObject) object);
            } else {
                AppLogger.longError(object.toString());
            }
            displayError();
            checkOpenEmptyList();
        }

        @Override
        public void onCanceled(Object object) {
            checkOpenEmptyList();
            AppLogger.error(TAG + " Employee Deliveries Canceled");
        }
    };


    /**
     * Updates the shared empty label only while the closed tab is selected, so a closed-list
     * result cannot hide or show the label over the open tab.
     */
    private void checkCloseEmptyList() {
        if (currenTab == 1) {
            if (closeEntries.isEmpty()) {
                emptyList.setVisibility(View.VISIBLE);
            } else {
                emptyList.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The open-tab counterpart. It runs for non-driver roles too, because their currenTab stays 0.
     */
    private void checkOpenEmptyList() {
        if (currenTab == 0) {
            if (openEntries.isEmpty()) {
                emptyList.setVisibility(View.VISIBLE);
            } else {
                emptyList.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Cancels pending requests only on the employees helper. Status and customer requests are not
     * canceled here.
     */
    private void cancelAPICalls() {
        if (employeesApiCall != null) {
            employeesApiCall.cancelEmployeeOrders();
        }
    }

    /**
     * Public entry point that runs the same reload as a swipe refresh.
     */
    public void refreshList() {
        onRefresh();
    }


    public TimeZone getUTCTimeZone() {
        return TimeZone.getTimeZone("UTC");
    }

    /**
     * Parses a "yyyy-MM-dd HH:mm:ss" string as UTC time. If the string cannot be parsed, it
     * returns today's 02:00 local cutoff from getCutOffTime.
     */
    public Date getProperTime(String date) {
        try {
            LogUtil.d("==AAAAsss", "AAAASuccses:");
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            sdf.setTimeZone(getUTCTimeZone());
            return sdf.parse(date);
        } catch (ParseException e) {
            return getCutOffTime();
        }
    }
}
