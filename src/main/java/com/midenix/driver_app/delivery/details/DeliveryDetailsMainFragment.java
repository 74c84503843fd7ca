/*
 * Loads one order's details, then its payment details, then its customer, as a chain of
 * asynchronous calls in which each success listener starts the next request. The last step,
 * setupData, fills in the buttons and hands everything to the child DeliveryDetailsFragment. A
 * child container switches between that details fragment and a DeliveryMapFragment, and the
 * isShowingDetails flag tracks which one is shown. The deliver button opens a flag dialog and
 * posts the chosen status, then re-renders from the order returned by the server. The navigation
 * and deliver buttons are disabled while a request, permission prompt or dialog is pending, and
 * re-enabled when it ends.
 */
package com.midenix.driver_app.delivery.details;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.midenix.driver_app.MainActivity;
import com.midenix.driver_app.R;
import com.midenix.driver_app.TranslateTracker;
import com.midenix.driver_app.api.ApiRequestListener;
import com.midenix.driver_app.api.calls.CustomersApiCall;
import com.midenix.driver_app.api.calls.OrdersApiCall;
import com.midenix.driver_app.api.response.OrdersResponse;
import com.midenix.driver_app.delivery.details.map.DeliveryMapFragment;
import com.midenix.driver_app.dialogs.FlagOrderDialog;
import com.midenix.driver_app.models.Customer;
import com.midenix.driver_app.models.CustomerAddress;
import com.midenix.driver_app.models.Employee;
import com.midenix.driver_app.models.LocationNew;
import com.midenix.driver_app.models.OrderEntry;
import com.midenix.driver_app.models.OrderItem;
import com.midenix.driver_app.models.OrderPayment;
import com.midenix.driver_app.settings.AuthSettings;
import com.midenix.driver_app.utils.AppLogger;
import com.midenix.driver_app.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for its own buttons. Its fields are filled step by step by the API
 * listeners below, so most of them stay null until the whole load chain has finished.
 */
public class DeliveryDetailsMainFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "DeliveryDetailsMainFragment";
    /**
     * True while the child container shows the details fragment, which means the next navigation
     * tap opens the map. False while the map is shown, which means the next tap pops back.
     * showFragmentDetails sets it to true on the first load.
     */
    private boolean isShowingDetails = false;
    /**
     * Starts empty and becomes the order id once details arrive. It is appended to the
     * order-number title, so a title set before loading ends in nothing.
     */
    private String reference = "";
    /**
     * Read from the "Order.Id" argument and passed to the details, payment and status-update
     * calls. It stays null when the fragment has no arguments or no context in onCreate.
     */
    private String orderId;
    private String locationNew;
    /**
     * context and activity are assigned only in setupViews, and only when both are available. Most
     * methods here check both and do nothing while either is null.
     */
    private Context context;
    private MainActivity activity;
    private View mRootView;
    private OrderEntry orderEntry;
    private Customer customer;
    private CustomerAddress customerAddress;
    private OrderPayment orderPayment;
    private AuthSettings authSettings;
    private Employee employee;
    /**
     * Replaced as a whole on each details load, with a delivery-charge entry appended as the last
     * item.
     */
    private List<OrderItem> orderItems = new ArrayList<>();
    private ImageView imgNavigation, imgDeliver,imgNavigationOne;
    private TextView txtNavigation, txtDeliver, txtShowInMaps,txtNavigationOne;
    private ConstraintLayout fragmentShowLocationNonDriver;
    private View fragmentDeliveryDetailsMainBtnSeparator;
    private Barrier barrier;

    private ConstraintLayout navCon, deliverCon;

    /**
     * Set by retrieveDataFromDetails. It makes detailsListener call setupData as soon as the
     * details arrive, and reset the flag, in addition to running the usual payment and customer
     * chain.
     */
    private boolean fromRefresh = false;

    /**
     * Receives all loaded data in a single call. attachListenerToFragment delivers it to the child
     * details fragment.
     */
    interface OnFragmentInteractionListener {

        void onDataLoaded(Customer customer, CustomerAddress customerAddress, OrderEntry orderEntry,
                          OrderPayment paymentInformation, List<OrderItem> orderItems);
    }

    public OnFragmentInteractionListener mListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLogger.info(TAG + " in onCreate()");
        // Arguments are read only while a context is attached, so orderId keeps its default of
        // null otherwise.
        if (getContext() != null) {
            Bundle args = getArguments();
            if (args != null) {
                orderId = args.getString("Order.Id", "");

            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLogger.info(TAG + " in onCreateView()");
        // The employee is read again on each onCreateView, and setupData uses its first role to
        // choose between the driver and non-driver layout.
        authSettings = AuthSettings.getInstance();
        employee = authSettings.getEmployee();


        // The root view is kept in a field, so inflating, wiring, showing the child and loading
        // happen only on the first call. Later calls only re-translate and return the same view.
        // setupViews must run before the other two steps, because it sets activity and context,
        // which both of them check.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_delivery_details_main, container, false);
            setupViews();
            showFragmentDetails();
            retrieveData();
        }
        TranslateTracker.translate(mRootView);
        return mRootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        AppLogger.info(TAG + " in onResume()");
        if (activity != null) {
            // Until details are loaded, reference is empty and the title shows only the
            // order-number label.
            activity.setActionBarText(String.format(Locale.getDefault(), "%s%s", getString(R.string.order_number), reference));
            activity.setToolbarIcon(2);

        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {


            // The non-driver location row and the driver navigation row both lead to the same
            // navigation toggle.
            case R.id.fragmentShowLocationNonDriver:
                handleNavigation();
                break;
            case R.id.fragment_delivery_details_main_rlNavigation:
                handleNavigation();
                break;
            case R.id.fragment_delivery_details_main_rlDeliver:
                handleDeliver();
                break;

            case R.id.fragment_delivery_details_main_txtShowInGoogleMaps:
                showGoogleMaps();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        AppLogger.info(TAG + " in onRequestPermissionsResult()");
        if (activity != null && context != null) {
            switch (requestCode) {
                // 102 matches the request code passed to requestPermissions in
                // checkLocationPermission.
                case 102:
                    // If request is cancelled, the result arrays are empty.
                    if (grantResults.length == 0) {
                        enableUIWidgets(true);
                        break;
                    }
                    // When permission is granted, the flow goes straight to the map that
                    // handleNavigation was waiting to open.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        proceedToShowLocation();
                    } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                        // On Android, this returns true when the user denied the permission but
                        // may still be asked again. Then a plain explanation is shown. The else
                        // branch instead offers a shortcut to the app's system settings, where the
                        // permission can be turned on by hand.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
                            AlertDialog.Builder deniedDialog = new AlertDialog.Builder(activity);
                            deniedDialog.setTitle(getString(R.string.permission_required));
                            deniedDialog.setMessage(getString(R.string.googlemaps_required));
                            deniedDialog.setCancelable(false);
                            deniedDialog.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });
                            // Whichever button closes the dialog, this re-enables the widgets that
                            // handleNavigation disabled before asking for permission.
                            deniedDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {
                                    enableUIWidgets(true);
                                }
                            });
                            deniedDialog.show();
                        } else {
                            AlertDialog.Builder deniedDialog = new AlertDialog.Builder(activity);
                            deniedDialog.setTitle(getString(R.string.permission_required));
                            deniedDialog.setMessage(getString(R.string.googlemaps_required_2));
                            deniedDialog.setCancelable(false);
                            deniedDialog.setPositiveButton(getString(R.string.settings), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    Intent intent = new Intent();
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    // Builds a package: URI for the app details screen, which
                                    // ACTION_APPLICATION_DETAILS_SETTINGS needs as its data.
                                    Uri uri = Uri.fromParts("package", "com.midenix.driver_app", null);
                                    intent.setData(uri);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }
                            });
                            deniedDialog.setNegativeButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });
                            deniedDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {
                                    enableUIWidgets(true);
                                }
                            });
                            deniedDialog.show();
                        }
                    }
                    break;
            }
        }
    }




    private void setupViews() {
        if (getActivity() != null && getContext() != null) {
            // The host must be a MainActivity. The cast throws if it is any other activity.
            activity = (MainActivity) getActivity();
            context = getContext();
        }
        navCon=mRootView.findViewById(R.id.fragment_delivery_details_main_rlNavigation);
        deliverCon=mRootView.findViewById(R.id.fragment_delivery_details_main_rlDeliver);
        imgNavigation = mRootView.findViewById(R.id.fragment_delivery_details_main_imgNavigation);
        txtNavigation = mRootView.findViewById(R.id.fragment_delivery_details_main_txtNavigation);
        imgDeliver = mRootView.findViewById(R.id.fragment_delivery_details_main_imgDeliver);
        txtDeliver = mRootView.findViewById(R.id.fragment_delivery_details_main_txtDeliver);
        txtShowInMaps = mRootView.findViewById(R.id.fragment_delivery_details_main_txtShowInGoogleMaps);
        fragmentShowLocationNonDriver = mRootView.findViewById(R.id.fragmentShowLocationNonDriver);
        fragmentDeliveryDetailsMainBtnSeparator = mRootView.findViewById(R.id.fragment_delivery_details_main_btnSeparator);
        barrier = mRootView.findViewById(R.id.button_barrier);
        imgNavigationOne = mRootView.findViewById(R.id.fragment_delivery_details_main_imgNavigation_one);
        txtNavigationOne = mRootView.findViewById(R.id.fragment_delivery_details_main_txtNavigation_one);

        ViewUtil.reverseImage(imgNavigationOne);
        ViewUtil.reverseImage(imgNavigation);
        ViewUtil.reverseImage(imgDeliver);

        // All four clickable views share the single onClick dispatcher.
        fragmentShowLocationNonDriver.setOnClickListener(this);
        navCon.setOnClickListener(this);
        deliverCon.setOnClickListener(this);
        txtShowInMaps.setOnClickListener(this);

    }

    /**
     * Starts the load chain: details, then payment, then customer, then setupData. It shows the
     * preloader and disables the buttons. Only setupData or displayErrorWithExit reverse those two
     * steps.
     */
    private void retrieveData() {
        if (activity != null && context != null) {
            enableUIWidgets(false);
            activity.showPreloader(true);
            OrdersApiCall.with(context)
                    .getOrderDetails(orderId, detailsListener);
        }
    }

    private void retrievePaymentInformation() {
        if (activity != null && context != null) {
            activity.showPreloader(true);
            enableUIWidgets(false);
            OrdersApiCall.with(context).getPaymentDetails(orderId, paymentInfoListener);
        }
    }

    /**
     * customerAddress is never null here, because detailsListener calls retrievePaymentInformation
     * only after it finds an address.
     */
    private void retrieveCustomerInformation() {
        if (activity != null && context != null) {
            enableUIWidgets(false);
            activity.showPreloader(true);
            CustomersApiCall.with(context).getCustomerDetails(customerAddress.getCustomerLink(), customerInfoListener);
        }
    }

    /**
     * Final step of the load chain. It hides the preloader, re-enables the buttons, sets the
     * title, pushes the data to the child fragment and styles the deliver button. It then picks
     * the button layout from the employee's first role only, so that roles list must not be empty.
     */
    private void setupData() {
        if (activity != null && context != null) {
            activity.showPreloader(false);
            enableUIWidgets(true);
            activity.setActionBarText(getString(R.string.order_number) + reference);
            attachListenerToFragment();
            handleDeliverButtonDisplay();

            if (orderEntry != null) {
                if (employee.getRoles().get(0).equals("driver")) {
                    navCon.setVisibility(View.VISIBLE);
                    deliverCon.setVisibility(View.VISIBLE);
                    fragmentDeliveryDetailsMainBtnSeparator.setVisibility(View.VISIBLE);
                } else {
                    navCon.setVisibility(View.GONE);
                    deliverCon.setVisibility(View.GONE);
                    fragmentDeliveryDetailsMainBtnSeparator.setVisibility(View.GONE);

                    // For non-drivers, the separate show-location row appears only for orders
                    // whose type is "deliver". Every other type hides it together with its
                    // barrier.
                    if (orderEntry.getAttrType().equals("deliver")) {
                        barrier.setVisibility(View.VISIBLE);
                        fragmentShowLocationNonDriver.setVisibility(View.VISIBLE);
                    } else {
                        fragmentShowLocationNonDriver.setVisibility(View.GONE);
                        barrier.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Toggles between the details and map children. When details are shown, the buttons are
     * disabled and the permission is checked. If it is already granted, the map opens at once.
     * Otherwise the system prompt is shown and onRequestPermissionsResult continues from there.
     * When the map is shown, popping the child back stack returns to the details fragment, because
     * the map was added with addToBackStack.
     */
    private void handleNavigation() {
        if (activity != null) {
            if (isShowingDetails) {
                enableUIWidgets(false);
                if (checkLocationPermission()) {
                proceedToShowLocation();

                }
            } else {
                this.getChildFragmentManager().popBackStack();
                imgNavigationOne.setImageResource(R.drawable.ic_show_location);
                imgNavigation.setImageResource(R.drawable.ic_show_location);
                txtNavigation.setText(getString(R.string.show_location));
                txtNavigationOne.setText(getString(R.string.show_location));
                isShowingDetails = true;
            }

        }
    }

    private void handleDeliver() {
        if (activity != null && context != null) {
            // A finished order cannot be flagged again, so tapping only shows a toast.
            if (orderEntry.getStatusCode().equals("finished")) {
                Toast.makeText(context, getString(R.string.order_has_been_completed), Toast.LENGTH_SHORT).show();
                return;
            }
            enableUIWidgets(false);
            FlagOrderDialog.OnActionSelectedListener actionSelectedListener = new FlagOrderDialog.OnActionSelectedListener() {
                @Override
                public void onCancelPressed(Dialog dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onSelected(Dialog dialog, String statusCode) {
                    updateOrderStatus(statusCode);
                    dialog.dismiss();
                }
            };
            DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    enableUIWidgets(true);
                }
            };
            activity.showFlagOrderDialog(actionSelectedListener, onDismissListener);
        }
    }

    /**
     * First tries a Google Maps navigation intent aimed at the Maps app. If no activity can handle
     * it, it falls back to a web directions URL in any viewer. If that also fails, it shows a
     * toast. For example, lat "1.5" and longt "2.5" give "google.navigation:q=1.5, 2.5", or the
     * fallback daddr=1.5,2.5.
     */
    private void showGoogleMaps() {
        if (activity != null) {
            if (customerAddress == null) {
                AppLogger.error(TAG + " showGoogleMaps() - Null Customer Address");
                Toast.makeText(activity, getString(R.string.cannot_locate_address_from_maps), Toast.LENGTH_SHORT).show();
                return;
            }

            String lat = customerAddress.getLat();
            String longt = customerAddress.getLongt();
            // Coordinates are kept as strings, so blank or null values are rejected before any URI
            // is built.
            if (StringUtils.isBlank(lat) || StringUtils.isBlank(longt)) {
                AppLogger.error(TAG + " showGoogleMaps() - Missing coordinate/s");
                Toast.makeText(activity, getString(R.string.cannot_locate_address_from_maps), Toast.LENGTH_SHORT).show();
                return;
            }
            Uri gmmIntentUri = Uri.parse("google.navigation:q=" + lat + ", " + longt);
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            mapIntent.setPackage("com.google.android.apps.maps");
            // resolveActivity returns null when no installed app handles the Maps-specific intent.
            if (mapIntent.resolveActivity(activity.getPackageManager()) == null) {
                Uri reroute = Uri.parse("https://www.google.com/maps?saddr=My+Location&daddr=" + lat + "," + longt);
                Intent rerouteIntent = new Intent(Intent.ACTION_VIEW, reroute);
                try {
                    startActivity(rerouteIntent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(activity, getString(R.string.error_opening_link_to_maps), Toast.LENGTH_SHORT).show();
                }
            } else {
                startActivity(mapIntent);
            }
        }
    }

    /**
     * Sends {"order-status": status} for this order. A blank status shows a toast and sends no
     * request. On success, updateOrderListener re-renders from the returned order.
     */
    private void updateOrderStatus(@NonNull String orderStatus) {
        if (activity != null && context != null) {
            try {
                if (StringUtils.isBlank(orderStatus)) {
                    Toast.makeText(context, getString(R.string.invalid_status), Toast.LENGTH_SHORT).show();
                    return;
                }
                JSONObject requestJson = new JSONObject();
                requestJson.put("order-status", orderStatus);
                enableUIWidgets(false);
                activity.showPreloader(true);
                OrdersApiCall.with(context).updateOrderStatus(orderId, requestJson, updateOrderListener);
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(context, getString(R.string.an_unexpected_error_occured), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Below Android 6.0, location permission is granted at install time, so this returns true. On
     * newer versions it returns true only if the permission is already held. Otherwise it starts
     * the prompt under request code 102 and returns false, and the result arrives in
     * onRequestPermissionsResult. It also returns false when no activity is attached.
     */
    private boolean checkLocationPermission() {
        if (activity != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(activity,
                        Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 102);
                    return false;
                } else {
                    return true;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Needs an address with both coordinates. Otherwise it shows a toast and re-enables the
     * buttons. It relabels the navigation buttons as "delivery details", so the next tap means go
     * back. It serializes the address and order to JSON with Gson under the "Order.Entry" and
     * "Customer.Address" bundle keys, and pushes the map fragment.
     */
    private void proceedToShowLocation() {
        if (activity != null && context != null) {
            if (customerAddress == null) {
                Toast.makeText(context, getString(R.string.cannot_retrieve_address_details), Toast.LENGTH_SHORT).show();
                enableUIWidgets(true);
                return;
            }

            if (StringUtils.isBlank(customerAddress.getLat()) || StringUtils.isBlank(customerAddress.getLongt())) {
                Toast.makeText(this.context, getString(R.string.cannot_retrieve_address_details), Toast.LENGTH_SHORT).show();
                enableUIWidgets(true);
                return;
            }

            txtNavigationOne.setText(getString(R.string.delivery_details));
            imgNavigationOne.setImageResource(R.drawable.ic_information);
            imgNavigation.setImageResource(R.drawable.ic_information);
            txtNavigation.setText(getString(R.string.delivery_details));

            Gson gson = new Gson();
            String parsedCustomer = gson.toJson(customerAddress);
            String parsedOrder = gson.toJson(orderEntry);
            Bundle orderBundle = new Bundle();
            orderBundle.putString("Order.Entry", parsedOrder);
            orderBundle.putString("Customer.Address", parsedCustomer);
            // Cleared before the map is pushed, so the next handleNavigation pops back instead of
            // opening another map.
            isShowingDetails = false;
            showFragment(DeliveryMapFragment.class, orderBundle);
            enableUIWidgets(true);
        }
    }

    /**
     * Chooses the deliver button's color, icon and label from the order status. Any status code
     * not listed here falls through to the gray flag-order style.
     */
    private void handleDeliverButtonDisplay() {
        if (context != null) {
            switch (orderEntry.getStatusCode()) {
                case "delivery-in-progress":
                    deliverCon.setBackgroundColor(ContextCompat.getColor(context, R.color.light_gray));
                    imgDeliver.setImageResource(R.drawable.ic_deliver_now);
                    txtDeliver.setText(getString(R.string.deliver_now));
                    break;
                case "arrived-at-customer":
                    deliverCon.setBackgroundColor(ContextCompat.getColor(context, R.color.orange));
                    imgDeliver.setImageResource(R.drawable.ic_order_arrived);
                    txtDeliver.setText(getString(R.string.arrived));
                    break;
                case "finished":
                    deliverCon.setBackgroundColor(ContextCompat.getColor(context, R.color.light_green));
                    imgDeliver.setImageResource(R.drawable.ic_order_completed);
                    txtDeliver.setText(getString(R.string.completed_2));
                    break;
                default:
                    deliverCon.setBackgroundColor(ContextCompat.getColor(context, R.color.light_gray));
                    imgDeliver.setImageResource(R.drawable.ic_flag);
                    txtDeliver.setText(getString(R.string.flag_order));
                    break;
            }
        }
    }

    /**
     * Switches visibility and enabled state together.
     */
    public void showMapsBtn(boolean show) {
        txtShowInMaps.setVisibility(show ? View.VISIBLE : View.GONE);
        txtShowInMaps.setEnabled(show);
    }

    /**
     * Parses the details response. It expects a "data" object whose "attributes" include
     * "delivery-charge", and an "included" array that holds the location, address and order items.
     * If any of these is missing, a JSONException is thrown and the flow ends in onError, which
     * leaves the screen.
     */
    private ApiRequestListener detailsListener = new ApiRequestListener() {
        @Override
        public void onSuccess(Object o) {
            try {
                if (o instanceof JSONObject) {
                    JSONObject responseJson = (JSONObject) o;

                    JSONObject dataJson = responseJson.getJSONObject("data");//detail data
                    JSONObject jsonObjectAttr = dataJson.getJSONObject("attributes");//get attr like delivery charge

                    JSONArray jsonArray = responseJson.getJSONArray("included");//included resources, e.g. location
                    double dChrge = jsonObjectAttr.getDouble("delivery-charge");

                    orderEntry = OrderEntry.parse(dataJson);
                    Log.e("AAAAASss", "AAAAAOrderEntryDetails:" + new Gson().toJson(responseJson));

                    // Finds the included entry whose id matches the order's location id and
                    // attaches it to the order. For example, locationId 7 matches the entry whose
                    // id is "7". Any failure here, such as a non-numeric id, is caught locally, so
                    // the order simply has no location and loading continues.
                    try {
                        int rLenght = jsonArray.length();
                        for (int i = 0; i < rLenght; i++) {

                            LocationNew objLoc = new Gson().fromJson(jsonArray.optJSONObject(i).toString(), LocationNew.class);
                            Log.e("AAAAASss", "AAAAAAOrderLocatioSSn:" + new Gson().toJson(objLoc));
                            if (orderEntry.getLocationId() == Integer.parseInt(objLoc.id)) {
                                orderEntry.location = objLoc;
                                Log.e("AAAAASss", "AAAAAAOrderLocation:" + new Gson().toJson(orderEntry.location));
                                break;
                            }
                        }
                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                    // reference now holds the order id, and it is used in the title from here on.
                    reference = orderEntry.getId();
                    customerAddress = OrdersResponse.getCustomerAddress(jsonArray);
                    orderItems = OrdersResponse.getOrderItems(jsonArray);
                    // The delivery charge is added as one more line item, so a charge of 2.5
                    // appears as an extra entry with the translated label and amount 2.5.
                    orderItems.add(OrderItem.createDeliveryChargeEntry(getString(R.string.delivery_charge), dChrge));
                    // An order with no customer address leaves the screen. Otherwise the chain
                    // continues with the payment request.
                    if (customerAddress == null) {
                        displayErrorWithExit(getString(R.string.no_customer_address_found));
                    } else {
                        AppLogger.info(TAG + " Order Details Success");
                        retrievePaymentInformation();
                    }
                    // On a refresh, the screen updates from the new order right away, and the
                    // payment and customer calls that follow run setupData again once they finish.
                    if (fromRefresh) {
                        fromRefresh = false;
                        setupData();
                    }
                } else {
                    // A non-JSONObject result goes to onError with a String, which falls through
                    // to the default error message.
                    onError(TAG + " Not a JsonObject");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                onError(TAG + " Exception in Try-Catch");
            }
        }

        // Expects an error body of the form {"error":[{"detail":"..."}]} and shows the first
        // detail. Any other shape, or a parse failure, uses the default message. Every path leaves
        // the screen through displayErrorWithExit.
        @Override
        public void onError(Object o) {
            try {
                AppLogger.error(TAG + " Order Details Error");
                AppLogger.printRetrofitError(o);
                if (o instanceof JSONObject) {
                    JSONObject errorJson = (JSONObject) o;
                    AppLogger.printJson(errorJson);
                    JSONArray errorArray = errorJson.getJSONArray("error");
                    JSONObject errorDetail = errorArray.getJSONObject(0);
                    String message = errorDetail.getString("detail");
                   displayErrorWithExit(message);
                } else {
                    displayErrorWithExit(null);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                displayErrorWithExit(null);
            }
        }

        @Override
        public void onCanceled(Object o) {
            AppLogger.error(TAG + " Order Details Canceled");
        }
    };

    /**
     * The payment call delivers an already parsed OrderPayment. Once it is stored, the customer
     * request starts, which is the next link in the chain.
     */
    private ApiRequestListener paymentInfoListener = new ApiRequestListener() {
        @Override
        public void onSuccess(Object o) {
            if (o instanceof OrderPayment) {
                orderPayment = (OrderPayment) o;
                AppLogger.info(TAG + " Order Payment Success");
                retrieveCustomerInformation();
            } else {
                onError(TAG + " Not a JsonObject");
            }
        }

        @Override
        public void onError(Object o) {
            try {
                AppLogger.error(TAG + " Order Payment Error");
                AppLogger.printRetrofitError(o);
                if (o instanceof JSONObject) {
                    JSONObject errorJson = (JSONObject) o;
                    AppLogger.printJson(errorJson);
                    JSONArray errorArray = errorJson.getJSONArray("error");
                    JSONObject errorDetail = errorArray.getJSONObject(0);
                    String message = errorDetail.getString("detail");
                    displayErrorWithExit(message);
                } else {
                    displayErrorWithExit(null);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                displayErrorWithExit(null);
            }
        }

        @Override
        public void onCanceled(Object o) {
            AppLogger.error(TAG + " Order Payment Canceled");
        }
    };

    /**
     * Last network link of the load chain. Storing the customer and calling setupData completes
     * the screen.
     */
    private ApiRequestListener customerInfoListener = new ApiRequestListener() {
        @Override
        public void onSuccess(Object o) {
            if (o instanceof Customer) {
                customer = (Customer) o;
                AppLogger.info(TAG + " Customer Details Success");
                setupData();
            } else {
                onError(TAG + " Not a Customer Object");
            }
        }

        @Override
        public void onError(Object o) {
            try {
                AppLogger.error(TAG + " Customer Details Error");
                AppLogger.printRetrofitError(o);
                if (o instanceof JSONObject) {
                    JSONObject errorJson = (JSONObject) o;
                    AppLogger.printJson(errorJson);
                    JSONArray errorArray = errorJson.getJSONArray("error");
                    JSONObject errorDetail = errorArray.getJSONObject(0);
                    String message = errorDetail.getString("detail");
                    displayErrorWithExit(message);
                } else {
                    displayErrorWithExit(null);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                displayErrorWithExit(null);
            }
        }

        @Override
        public void onCanceled(Object o) {
            AppLogger.error(TAG + " Customer Details Canceled");
        }
    };

    /**
     * Refresh entry point. It sets the flag first, so detailsListener knows to render as soon as
     * the new details arrive.
     */
    public void retrieveDataFromDetails() {
        fromRefresh = true;
        retrieveData();
    }

    /**
     * Creates the fragment class by name with the given arguments and replaces the container's
     * content. It tags the fragment with its simple class name and adds the transaction to the
     * back stack, so popBackStack in handleNavigation restores what was shown before.
     */
    public void showFragment(Class<?> someClass, Bundle args) {
        if (context != null) {
            FragmentManager fragmentManager = this.getChildFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            Fragment f = Fragment.instantiate(context, someClass.getName(), args);
            fragmentTransaction.replace(R.id.fragment_delivery_details_main_container, f, someClass.getSimpleName());
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
    }

    /**
     * On success, the order is re-parsed from the returned "data", and setupData runs again to
     * restyle the deliver button and push the new order to the child. It then sets MainActivity's
     * needToRefreshDeliveries flag through its static activity field.
     */
    private ApiRequestListener updateOrderListener = new ApiRequestListener() {
        @Override
        public void onSuccess(Object o) {
            if (activity != null && context != null) {
                try {
                    if (o instanceof JSONObject) {
                        JSONObject respJson = (JSONObject) o;
                        AppLogger.printJson(respJson);
                        JSONObject dataJson = respJson.getJSONObject("data");
                        orderEntry = OrderEntry.parse(dataJson);
                        AppLogger.info(TAG + " Update Order Status Success");
                        setupData();
                        MainActivity.activity.needToRefreshDeliveries = true;
                        Toast.makeText(context, getString(R.string.order_status_successfully_updated), Toast.LENGTH_SHORT).show();
                    } else {
                        onError(TAG + " Not a JsonObject");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onError(TAG + " Exception in Try");
                }
            }
        }

        // Unlike the load listeners, a failed status update keeps the screen open. It hides the
        // preloader, re-enables the buttons and shows the server's first error detail, or a
        // generic message for any other error shape.
        @Override
        public void onError(Object o) {
            if (activity != null && context != null) {
                activity.showPreloader(false);
                enableUIWidgets(true);
                try {
                    AppLogger.error(TAG + " Update Order Status Error");
                    AppLogger.printRetrofitError(o);
                    if (o instanceof JSONObject) {
                        JSONObject errorJson = (JSONObject) o;
                        AppLogger.printJson(errorJson);
                        JSONArray errorArray = errorJson.getJSONArray("error");
                        JSONObject errorDetail = errorArray.getJSONObject(0);
                        String message = errorDetail.getString("detail");
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    } else {
                        AppLogger.longError(o.toString());
                        Toast.makeText(context, getString(R.string.error_updating_order_status), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, getString(R.string.error_updating_order_status), Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void onCanceled(Object o) {
            AppLogger.error(TAG + " Update Order Status Canceled");
        }
    };

    /**
     * Adds the base details child without adding it to the back stack, so it is what the map's pop
     * returns to. The tag "DeliveryDetailsFragment" is how attachListenerToFragment finds it
     * later.
     */
    public void showFragmentDetails() {
        if (context != null) {
            FragmentManager fragmentManager = this.getChildFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.fragment_delivery_details_main_container, new DeliveryDetailsFragment(), "DeliveryDetailsFragment");
            fragmentTransaction.commit();
            isShowingDetails = true;
        }
    }

    /**
     * Affects only the navigation and deliver containers. The show-in-maps text and the non-driver
     * location row stay clickable.
     */
    private void enableUIWidgets(boolean enable) {
        navCon.setEnabled(enable);
        deliverCon.setEnabled(enable);

    }

    /**
     * Uses the generic order-details error when message is null. It hides the preloader and
     * re-enables the buttons, then asks the activity to pop its back stack, which closes this
     * screen.
     */
    public void displayErrorWithExit(String message) {
        if (activity != null && context != null) {
            activity.showPreloader(false);
            enableUIWidgets(true);
            if (message == null) {
                message = getString(R.string.error_retrieving_order_details);
            }
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            activity.popBackStack();
        }
    }

    /**
     * Looks up the details child by the tag set in showFragmentDetails and sends it the customer,
     * address, order, payment and item list in one call. It runs on every setupData, so the child
     * receives the current data after each refresh or status update.
     */
    public void attachListenerToFragment() {
        DeliveryDetailsFragment f = (DeliveryDetailsFragment) this.getChildFragmentManager().findFragmentByTag("DeliveryDetailsFragment");
        try {
            mListener = f;
            mListener.onDataLoaded(customer, customerAddress, orderEntry, orderPayment, orderItems);
        } catch (ClassCastException e) {
            throw new ClassCastException(f.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

}
