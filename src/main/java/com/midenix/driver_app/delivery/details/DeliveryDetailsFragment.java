package com.midenix.driver_app.delivery.details;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.midenix.driver_app.MainActivity;
import com.midenix.driver_app.R;
import com.midenix.driver_app.TranslateTracker;
import com.midenix.driver_app.api.ApiRequestListener;
import com.midenix.driver_app.api.calls.OrdersApiCall;
import com.midenix.driver_app.api.calls.status.OrderStatus;
import com.midenix.driver_app.api.calls.status.StatusDB;
import com.midenix.driver_app.custom.ExpandableHeightListView;
import com.midenix.driver_app.delivery.adapters.DeliveryDetailsAdapter;
import com.midenix.driver_app.driver.DriverListActivity;
import com.midenix.driver_app.models.Customer;
import com.midenix.driver_app.models.CustomerAddress;
import com.midenix.driver_app.models.Employee;
import com.midenix.driver_app.models.LocationNew;
import com.midenix.driver_app.models.OrderEntry;
import com.midenix.driver_app.models.OrderItem;
import com.midenix.driver_app.models.OrderPayment;
import com.midenix.driver_app.settings.AuthSettings;
import com.midenix.driver_app.utils.AppLogger;
import com.midenix.driver_app.utils.DevUtil;
import com.midenix.driver_app.utils.LocaleUtil;
import com.midenix.driver_app.utils.LogUtil;
import com.midenix.driver_app.utils.PriceUtil;
import com.midenix.driver_app.utils.TimeUtil;
import com.midenix.driver_app.utils.ViewUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the parent's data listener, so the parent pushes loaded models into it, and as the click
 * listener for the call button only.
 */
@SuppressWarnings("ConstantConditions")
public class DeliveryDetailsFragment extends Fragment implements View.OnClickListener, DeliveryDetailsMainFragment.OnFragmentInteractionListener {
    private static final String TAG = "DeliveryDetailsFragment";

    /**
     * Set together with context in setupViews, and only when both are available; every action
     * method checks both for null before doing anything.
     */
    private MainActivity activity;
    private Context context;
    private ScrollView scrollbar;
    private TextView txtName, txtOrderDate, txtOrderTime;
    private TextView txtPromisedDate, txtPromisedTime;
    private TextView txtSoloId, txtLocation, txtContact;
    private TextView txtTotal, txtTotalQty, txtPaymentMethod, txtDeliveryNote, txtCashPresented, txtCallNow;
    private DeliveryDetailsAdapter mAdapter;
    /**
     * Starts empty and is replaced wholesale by onDataLoaded; it is never merged with earlier
     * items.
     */
    private List<OrderItem> orderItems = new ArrayList<>();
    private Customer customer;
    private CustomerAddress customerAddress;
    private OrderEntry orderEntry;
    private OrderPayment orderPayment;
    private View mRootView;
    /**
     * Stays empty until setupData picks a number; handleCall treats a blank value as "no number"
     * and shows a toast instead of calling.
     */
    private String mobile = "";

    private RelativeLayout typeBranchContainer;
    private RelativeLayout typeLocationContainer;
    private RelativeLayout typeIntContainer;
    private View locationSeparatorNew;
    private TextView branchNameText;
    private TextView typeText;
    private TextView locationNameText;
    private ImageView branchImageMapView;
    private View deliveryCustDetailsBoundary;
    private LinearLayout statusLayout;
    private Spinner statusSpinner;
    private TextView changeStatusButton;


    private LinearLayout driverNameLayout;
    private TextView changeDriverButton;
    private TextView driverNameText;

    private TextView statusText;

    /**
     * Both are read in onCreateView, and setupData uses the employee's first role, so the view
     * must be created before data is delivered.
     */
    private AuthSettings authSettings;
    private Employee employee;

    public DeliveryDetailsFragment() {
        // Required empty public constructor
    }

    /**
     * Replaces all five models at once and redraws, so a partial update is not possible through
     * this path.
     */
    @Override
    public void onDataLoaded(Customer customer, CustomerAddress customerAddress, OrderEntry orderEntry, OrderPayment orderPayment, List<OrderItem> orderItems) {
        this.customer = customer;
        this.customerAddress = customerAddress;

        this.orderEntry = orderEntry;
        this.orderPayment = orderPayment;
        this.orderItems = orderItems;
        // Each model is serialized to JSON with Gson and written to the warning log before
        // rendering.
        LogUtil.w("==AAAss","ACustomer:"+ new Gson().toJson(customer));
        LogUtil.w("==AAAss","ACustomerAdd:"+ new Gson().toJson(customerAddress));
        LogUtil.w("==AAAss","AOrderEntry:"+ new Gson().toJson(orderEntry));
        LogUtil.w("==AAAss","AOrderPayment:"+ new Gson().toJson(orderPayment));
        LogUtil.w("==AAAss","AOrderItems:"+ new Gson().toJson(orderItems));
        setupData();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration stays in place until onDestroy, not onDestroyView, so SetUpDataAgain events
        // reach this fragment for its whole lifetime; the bus calls onEventMainThread on the main
        // thread.
        EventBus.getDefault().register(this);
        AppLogger.info(TAG + " in onCreate()");
        // The adapter exists only if a context was available here; setupViews later attaches
        // whatever mAdapter holds to the list.
        if (getContext() != null)
            mAdapter = new DeliveryDetailsAdapter(getContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLogger.info(TAG + " in onCreateView()");
        // The inflated view is kept and returned again when the fragment's view is recreated, so
        // setupViews and its listeners run only once per fragment instance.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_delivery_details, container, false);
            setupViews();
        }
        // Refreshed on every view creation so a later setupData uses the current signed-in
        // employee.
        authSettings = AuthSettings.getInstance();
        employee = authSettings.getEmployee();
        // Runs on every creation, including when the cached root view is reused.
        TranslateTracker.translate(mRootView);
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLogger.info(TAG + " in onResume()");
        // Hides the parent's maps button while this page is shown; a parent of another type throws
        // ClassCastException, which is caught and printed.
        if (getParentFragment() != null) {
            try {
                ((DeliveryDetailsMainFragment) getParentFragment()).showMapsBtn(false);
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Only the call button is routed here; the status, driver, location and map views have
        // their own listeners.
        switch (view.getId()) {
            case R.id.delivery_txtCallNow:
                handleCall();
                break;
        }
    }

    /**
     * Must match the code passed to requestPermissions in handleCall; results carrying any other
     * code are ignored below.
     */
    private static final int PERMISSIONS_REQUEST_CODE = 103;
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        AppLogger.info(TAG + " in onRequestPermissionsResult()");
        // Without a captured activity and context the result is ignored and no dialog is shown.
        if (activity != null && context != null) {
            // an interrupted request delivers empty results
            if (requestCode == PERMISSIONS_REQUEST_CODE && grantResults.length > 0) {
                // check if the permission was granted or denied.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // handle call
                    proceedToCallUser();
                } else if (grantResults[0] == PackageManager.PERMISSION_DENIED){
                    // check first if user ticked the "Do not show again" checkbox.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CALL_PHONE)) {
                        // permission is still denied here but user didn't tick the "DO NOT SHOW AGAIN" checkbox. explain why the permission is needed.

                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        // The rationale dialog is non-cancelable, so it closes only through its OK
                        // button.
                        builder.setTitle(getString(R.string.permission_required));
                        builder.setMessage(getString(R.string.call_required));
                        builder.setCancelable(false);
                        builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        // handleCall disabled the call button before asking for permission; this
                        // dismiss listener turns it back on once the explanation is closed.
                        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                enableUIWidgets(true);
                            }
                        });
                        builder.show();
                    } else {
                        // user ticked the "Do not show again" checkbox
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle(getString(R.string.permission_required));
                        builder.setMessage(getString(R.string.call_required_2));
                        builder.setCancelable(false);
                        // Opens the app's system details page, where the permission can be granted
                        // by hand after "do not ask again" was chosen.
                        builder.setPositiveButton(getString(R.string.settings), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // display android settings page so that user can give permission manually.
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                // The package is named by a fixed string here rather than being
                                // read from the context.
                                Uri uri = Uri.fromParts("package", "com.midenix.driver_app", null);
                                intent.setData(uri);
                                // NEW_TASK starts the settings screen in its own task.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        });
                        builder.setNegativeButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        // Whether closed through Settings or OK, the dialog re-enables the call
                        // button through this listener.
                        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                enableUIWidgets(true);
                            }
                        });
                        builder.show();
                    }
                }
            }
        }
    }

    /**
     * Binds every view field and wires the call and status buttons; it must run before setupData
     * because that method writes to these fields and needs activity and context.
     */
    private void setupViews() {
        if (getActivity() != null && getContext() != null) {
            // The cast assumes the host is MainActivity and throws ClassCastException for any
            // other host.
            activity = (MainActivity) getActivity();
            context = getContext();
        }

        // setup ListView
        ExpandableHeightListView mListView = mRootView.findViewById(R.id.delivery_lvDeliveries);
        mListView.setExpanded(true);
        // The list shows the rows held by mAdapter, which setupData fills through setEntry,
        // setItems and addItem.
        mListView.setAdapter(mAdapter);

        // for rtl
        ImageView imgContact = mRootView.findViewById(R.id.delivery_imgContact);
        ViewUtil.reverseImage(imgContact);

        txtName = mRootView.findViewById(R.id.details_txtName);
        txtOrderDate = mRootView.findViewById(R.id.details_txtOrderDate);
        txtOrderTime = mRootView.findViewById(R.id.details_txtOrderTime);
        txtPromisedDate = mRootView.findViewById(R.id.delivery_txtPromisedDate);
        txtPromisedTime = mRootView.findViewById(R.id.delivery_txtPromisedTime);
        txtSoloId = mRootView.findViewById(R.id.delivery_txtSoloId);
        txtLocation = mRootView.findViewById(R.id.delivery_txtLocation);
        txtContact = mRootView.findViewById(R.id.delivery_txtContact);
        scrollbar = mRootView.findViewById(R.id. scrollbar);
        txtTotal = mRootView.findViewById(R.id.delivery_txtTotal);
        txtTotalQty = mRootView.findViewById(R.id.delivery_txtTotalQty);
        txtPaymentMethod = mRootView.findViewById(R.id.delivery_txtPaymentMethod);
        txtCashPresented = mRootView.findViewById(R.id.delivery_txtCashPresented);
        txtDeliveryNote = mRootView.findViewById(R.id.delivery_txtDeliveryNote);
        txtCallNow = mRootView.findViewById(R.id.delivery_txtCallNow);
        branchNameText =  mRootView.findViewById(R.id.branchNameText);
        branchImageMapView =  mRootView.findViewById(R.id.branchMapImage);

        typeBranchContainer =mRootView.findViewById(R.id.typeBranch_container);
        typeLocationContainer =mRootView.findViewById(R.id.typeLocation_container);
        locationSeparatorNew =  mRootView.findViewById(R.id.locationSeparatorNew);
        locationNameText =mRootView.findViewById(R.id.locationNameText);

        typeIntContainer =mRootView.findViewById(R.id.typeInt_Container);
        typeText =mRootView.findViewById(R.id.typeText);

        deliveryCustDetailsBoundary =  mRootView.findViewById(R.id.delivery_custDetailsBoundary);

        driverNameLayout = mRootView.findViewById(R.id.driverNameLayout);
        changeDriverButton = mRootView.findViewById(R.id.changeDriverButton);
        driverNameText = mRootView.findViewById(R.id.driverNameText);

      
        statusText = mRootView.findViewById(R.id.statusText);
        statusSpinner = mRootView.findViewById(R.id.statusSpinner);
        statusLayout = mRootView.findViewById(R.id.statusLayout);
        changeStatusButton = mRootView.findViewById(R.id.changeStatusButton);
      
        // The call button is handled by this fragment's onClick, which checks the view id.
        txtCallNow.setOnClickListener(this);
        // The spinner holds status descriptions, so the selected text is turned back into a status
        // code before it is sent.
        changeStatusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateOrderStatus(getStatusSelected(statusSpinner.getSelectedItem().toString()));
            }
        });
    }

    /**
     * Disables the call button first so that further taps do nothing while a number check or
     * permission request is in progress; every exit path below re-enables it, either directly or
     * through proceedToCallUser or a dialog dismissal.
     */
    private void handleCall() {
        if (activity != null && context != null) {
            enableUIWidgets(false);
            if (StringUtils.isBlank(mobile)) {
                Toast.makeText(context, getString(R.string.phone_number_not_specified), Toast.LENGTH_SHORT).show();
                enableUIWidgets(true);
            } else {
                // Runtime permission checks apply only from API 23 (M); older versions hold
                // CALL_PHONE from install and call at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Check if we have the need permissions
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        // Using the fragment's requestPermissions delivers the answer to this
                        // fragment's onRequestPermissionsResult under PERMISSIONS_REQUEST_CODE.
                        requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, PERMISSIONS_REQUEST_CODE);
                    } else {
                        proceedToCallUser();
                    }
                } else {
                    proceedToCallUser();
                }
            }
        }
    }

    /**
     * Re-enables the call button and starts ACTION_CALL, which places the call directly and needs
     * the CALL_PHONE permission; the URI is "tel:" followed by the chosen number.
     */
    private void proceedToCallUser() {
        enableUIWidgets(true);
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse("tel:" + mobile));
        startActivity(intent);
    }

    /**
     * Redraws everything from the current customer, address, order, payment and item fields; it is
     * a no-op until setupViews has captured activity and context.
     */
    private void setupData() {
        if (activity != null && context != null) {
            // Data is ready at this point, so the host's preloader is hidden and the call button
            // is enabled.
            activity.showPreloader(false);
            enableUIWidgets(true);
            LogUtil.e("AAAAAAOrderEntrySss:"+new Gson().toJson(orderEntry));
            // Only the first entry of the employee's roles decides the layout; a "driver" sees the
            // branch section and none of the type, location, driver or status controls.
            if((employee.getRoles().get(0)).equals("driver")){
                typeIntContainer.setVisibility(View.GONE);
                driverNameLayout.setVisibility(View.GONE);
                typeLocationContainer.setVisibility(View.GONE);
                locationSeparatorNew.setVisibility(View.GONE);
                deliveryCustDetailsBoundary.setVisibility(View.GONE);
                statusLayout.setVisibility(View.GONE);

                typeBranchContainer.setVisibility(View.VISIBLE);

            }else{
                typeBranchContainer.setVisibility(View.GONE);

                statusLayout.setVisibility(View.VISIBLE);
                typeLocationContainer.setVisibility(View.VISIBLE);
                locationSeparatorNew.setVisibility(View.VISIBLE);
                typeIntContainer.setVisibility(View.VISIBLE);
                deliveryCustDetailsBoundary.setVisibility(View.VISIBLE);

                String type =  orderEntry.getAttrType();
                // Upper-cases only the first letter and leaves the rest, so "deliver" becomes
                // "Deliver"; an empty type leaves the previous text in place.
                if(!type.isEmpty()) {
                    String attrType = type.substring(0, 1).toUpperCase() + type.substring(1);
                    typeText.setText(attrType);
                }
                locationNameText.setText(orderEntry.getLocationName());


                // Supervisors and administrators can reassign the driver and, for some stages,
                // change the status; other non-driver roles see read-only status text.
                if((employee.getRoles().get(0)).equals("supervisor") ||
                        (employee.getRoles().get(0)).equals("administrator")){

                    changeDriverButton.setVisibility(View.VISIBLE);
                    changeDriverButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The driver list screen receives the order's location id and order id
                            // as extras.
                            Intent intent = new Intent(activity,DriverListActivity.class);
                            intent.putExtra("locationId",orderEntry.getLocationId());
                            intent.putExtra("orderId",orderEntry.getId());
                            startActivity(intent);

                        }
                    });
                    // The sequence range 2 to 8 is inclusive: sequence 5 shows the spinner and
                    // button, while 1 or 9 shows the description as plain text.
                    if (orderEntry.getSequence() >= 2 &&orderEntry.getSequence() <= 8){

                        statusSpinner.setVisibility(View.VISIBLE);
                        statusText.setVisibility(View.GONE);
                        changeStatusButton.setVisibility(View.VISIBLE);
                        // The current description is passed in so the list still has one entry
                        // when no statuses are stored.
                        List<String> statusArray = getStatusArray(orderEntry.getDescription());
                        ArrayAdapter<String> statusAdapter = new ArrayAdapter<>(activity,android.R.layout.simple_spinner_dropdown_item, statusArray);

                        statusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        statusSpinner.setAdapter(statusAdapter);
                        // Preselects the current description; when it is not in the list,
                        // getPosition returns 0 and the first status is shown.
                        statusSpinner.setSelection(getPosition(orderEntry.getDescription(),statusArray));
                    }else{

                        changeStatusButton.setVisibility(View.GONE);
                        statusSpinner.setVisibility(View.GONE);
                        statusText.setVisibility(View.VISIBLE);
                        statusText.setText(orderEntry.getDescription());

                    }

                }else{

                    changeDriverButton.setVisibility(View.GONE);


                    statusSpinner.setVisibility(View.GONE);
                    changeStatusButton.setVisibility(View.GONE);
                    statusText.setVisibility(View.VISIBLE);
                    statusText.setText(orderEntry.getDescription());
                }

                // The driver row appears only for orders of type "deliver"; an empty driver name
                // shows the "for assignment" text instead.
                if(orderEntry.getAttrType().equals("deliver")){
                    driverNameLayout.setVisibility(View.VISIBLE);
                    if(!orderEntry.getDriverName().isEmpty()) {
                        driverNameText.setText(orderEntry.getDriverName());
                    }else{
                        driverNameText.setText(getResources().getString(R.string.for_assignment));
                    }
                }else{
                    driverNameLayout.setVisibility(View.GONE);
                }
            }

            // The title is the order-number label followed by the id as returned by
            // DevUtil.handleOrderID.
            activity.setActionBarText(getString(R.string.order_number) + DevUtil.handleOrderID(orderEntry.getId()));



            // First and last names are trimmed and joined with one space, so " Sam " and "Lee "
            // give "Sam Lee".
            String name = String.format(Locale.getDefault(),"%s %s", customer.getFirstName().trim(), customer.getLastName().trim());
            txtName.setText(name);

            // Only concept id "1" prefers the address telephone, and only when it is non-null and
            // non-empty; every other case, including any exception while reading settings, uses
            // the customer's mobile.
            try {
                if (AuthSettings.getInstance().getConceptId().equals("1")) {
                    if (customerAddress.getTelephone() != null) {
                        if (!customerAddress.getTelephone().isEmpty())
                            mobile = DevUtil.handlePhoneNumber(customerAddress.getTelephone());
                        else
                            mobile = DevUtil.handlePhoneNumber(customer.getMobile());
                    } else {
                        mobile = DevUtil.handlePhoneNumber(customer.getMobile());
                    }
                } else {
                    mobile = DevUtil.handlePhoneNumber(customer.getMobile());
                }
            } catch (Exception e) {
                mobile = DevUtil.handlePhoneNumber(customer.getMobile());
            }

            // Any plus signs are stripped, the digits go through translateNumber, and one plus is
            // put back in front; for Arabic it is put after the digits, so "+123" shows as "123+"
            // there.
            String translatedPhone = "+" + TranslateTracker.translateNumber(mobile.replace("+", ""));
            if (LocaleUtil.getInstance().getLanguage().equals("ar"))
                translatedPhone = TranslateTracker.translateNumber(mobile.replace("+", "")) + "+";

            txtContact.setText(translatedPhone);

            // split the dateTime and transfer to the views

            txtOrderDate.setText(TimeUtil.getProperDate(orderEntry.getCreatedAt()));
            txtOrderTime.setText(TimeUtil.getProperTime(orderEntry.getCreatedAt()));
            txtPromisedTime.setText(TimeUtil.getProperTime(orderEntry.getPromisedTime()));
            txtPromisedDate.setText(TimeUtil.getProperDate(orderEntry.getPromisedTime()));

            txtSoloId.setText(TranslateTracker.translateNumber(orderEntry.getId()));
            // unknown location: tapping it retries loading the coordinates
            if (!customerAddress.getLat().isEmpty() && !customerAddress.getLat().equals("0")) {
                txtLocation.setText(customerAddress.getLine1());
            } else {
                txtLocation.setText(getResources().getString(R.string.location_unknown));
                txtLocation.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((DeliveryDetailsMainFragment) getParentFragment()).retrieveDataFromDetails();
                    }
                });
            }

            // Upper-cases the first letter and lower-cases the rest, so "CASH" becomes "Cash"; a
            // null method throws inside the try, is caught and stays null, and the blank check
            // below then treats it as no method.
            String paymentMethod = orderPayment.getMethod();
            try {
                if (!paymentMethod.isEmpty()) { // capitalize first letter
                    paymentMethod = paymentMethod.substring(0, 1).toUpperCase() + paymentMethod.substring(1).toLowerCase();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The cash-presented line appears for any non-blank method except "card", compared
            // ignoring case; the amount is formatted by PriceUtil and followed by the currency
            // string.
            if (!StringUtils.isBlank(paymentMethod) && !paymentMethod.equalsIgnoreCase("card")) {
                txtCashPresented.setVisibility(View.VISIBLE);
                CharSequence cashText = DevUtil.colorStrings(getString(R.string.cash_presented),
                        ContextCompat.getColor(context, R.color.teal),
                        PriceUtil.formatPrice(orderPayment.getCashPresented()) + " " + getString(R.string.sar),
                        ContextCompat.getColor(context, R.color.light_brown));
                txtCashPresented.setText(cashText);
            } else {
                txtCashPresented.setVisibility(View.GONE);
            }

            // The label and value are passed with separate colours to DevUtil.colorStrings, as for
            // the cash and delivery-note lines.
            CharSequence pMethodText = DevUtil.colorStrings(getString(R.string.payment_method),
                    ContextCompat.getColor(context, R.color.teal),
                    paymentMethod,
                    ContextCompat.getColor(context, R.color.light_brown));
            CharSequence deliveryNotesText = DevUtil.colorStrings(getString(R.string.delivery_note),
                    ContextCompat.getColor(context, R.color.teal),
                    customerAddress.getInstructions(),
                    ContextCompat.getColor(context, R.color.light_brown));


            // Drivers see the branch name, and the map icon is shown only when the branch has
            // attributes with a non-zero latitude; any exception here, such as a missing location,
            // is printed and the rest of the screen still renders.
            try {
                if((employee.getRoles().get(0)).equals("driver")) {
                    branchNameText.setText(orderEntry.getLocationName());
                    if (orderEntry.location.attributes != null) {
                        if (orderEntry.location.attributes.lat != 0) {
                            branchImageMapView.setVisibility(View.VISIBLE);
                            branchImageMapView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Launch Google Maps
                                    goToMaps(orderEntry.location);

                                }
                            });
                        } else {
                            branchImageMapView.setVisibility(View.GONE);
                        }
                    } else {
                        branchImageMapView.setVisibility(View.GONE);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            txtPaymentMethod.setText(pMethodText);
            txtDeliveryNote.setText(deliveryNotesText);
            // The entry and the order's own items are loaded first, so the VAT and discount rows
            // added below come after them in the list.
            mAdapter.setEntry(orderEntry);
            mAdapter.setItems(orderItems);


            // The VAT row has quantity 1, a name made of the VAT label and the translated rate,
            // for example rate 15 gives the label plus "15%", and a price parsed with
            // Double.parseDouble, so the amount must be a numeric string.
            if (!orderEntry.getVatAmount().isEmpty()) {
                OrderItem orderItem = new OrderItem();
                orderItem.setType("vatType");
                orderItem.setQuantity(1);
                orderItem.setName( getResources().getString(R.string.vat)+ " " +TranslateTracker.translateNumber(orderEntry.getVatRate()+"%"));
                orderItem.setPrice(Double.parseDouble(orderEntry.getVatAmount()));
                mAdapter.addItem(orderItem);
            }

            // A discount row is added only for a non-zero discount, with the discount amount as
            // its price.
            if (orderEntry.getDiscount() != 0) {
                OrderItem orderItem = new OrderItem();
                orderItem.setType("discountType");
                orderItem.setQuantity(1);
                orderItem.setName( getResources().getString(R.string.discount));
                orderItem.setPrice(orderEntry.getDiscount());
                mAdapter.addItem(orderItem);
            }
            Log.e("AAAOrderEntry:", "AAAAAA"+new Gson().toJson(orderEntry));
            // The total shown is the order's own total followed by the currency string, not a sum
            // of the adapter's rows; the quantity comes from the adapter's getTotalQty.
            String total = String.format(Locale.getDefault(), "%s %s", PriceUtil.formatPrice(orderEntry.getTotal()), getString(R.string.sar));
            String totalQty = String.format(Locale.getDefault(), "%d", mAdapter.getTotalQty());
            txtTotal.setText(total);
            txtTotalQty.setText(TranslateTracker.translateNumber(totalQty));

            // scroll to top of ScrollView
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollbar.fullScroll(View.FOCUS_UP);
                }
            }, 500);
        }
    }

    /**
     * Tries a navigation intent restricted to the maps app first; if no activity can handle it, a
     * web maps URL with directions from the current location is opened in any handler, and a toast
     * is shown if none exists. For lat 24.5 and lng 46.5, the first URI is
     * "google.navigation:q=24.5, 46.5".
     */
    private void goToMaps(LocationNew location) {
        // The coordinates are doubles turned into strings by String.valueOf before the blank
        // checks below.
        String addressLat = String.valueOf(location.attributes.lat);
        String addressLng = String.valueOf(location.attributes.lng);

        if (!StringUtils.isBlank(addressLat) && !StringUtils.isBlank(addressLng)) {
            Uri gmIntentUri = Uri.parse("google.navigation:q=" + addressLat + ", " + addressLng);
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmIntentUri);
            mapIntent.setPackage("com.google.android.apps.maps");
            if (mapIntent.resolveActivity(activity.getPackageManager()) != null) {
                startActivity(mapIntent);
            } else {
                Uri uri = Uri.parse("https://www.google.com/maps?saddr=My+Location&daddr=" + addressLat + "," + addressLng);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(activity, getString(R.string.error_opening_link_to_maps), Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            AppLogger.error(TAG + " showGoogleMaps() - Missing coordinate/s");
            Toast.makeText(activity, getString(R.string.cannot_locate_address_from_maps), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Collects the delivery descriptions of all stored statuses except those of type
     * "unconfirmed", in stored order; when the store returns null or every entry is filtered out,
     * the given text becomes the only entry. The parameter receives the order's description,
     * despite its name.
     */
    private List<String> getStatusArray(String orderStatusCode) {
        List<String> statusText = new ArrayList<>();

        List<OrderStatus> saveOrderStatusList = StatusDB.restoreStatuses(activity);
        if (saveOrderStatusList != null) {
            int count = saveOrderStatusList.size();
            for (int a = 0; a < count; a++) {
              if(!saveOrderStatusList.get(a).attributes.type.equals("unconfirmed"))
                statusText.add(saveOrderStatusList.get(a).attributes.delivery_description);
            }

        }
        if (statusText.isEmpty())
            statusText.add(orderStatusCode);

        return statusText;
    }

    /**
     * Returns the code of the first stored status whose delivery description equals the selected
     * text; with no match, or no stored list, the order's current status code is returned, so the
     * request resends the unchanged status.
     */
    private String getStatusSelected(String orderStatusCode) {
        List<OrderStatus> saveOrderStatusList = StatusDB.restoreStatuses(activity);

        if (saveOrderStatusList != null) {
            int count = saveOrderStatusList.size();
            for (int a = 0; a < count; a++) {
                if(orderStatusCode.equals( saveOrderStatusList.get(a).attributes.delivery_description))
                return saveOrderStatusList.get(a).attributes.code;

            }

        }

        return orderEntry.getStatusCode();
    }

    /**
     * Returns the index of the first exact match, or 0 when the text is absent, which selects the
     * spinner's first item.
     */
    private int getPosition(String orderStatusCode,List<String> statusList) {
        for(int i = 0; i < statusList.size(); i++){
            if(statusList.get(i).equals(orderStatusCode))
                return i;

        }
        return 0;
    }

    /**
     * Only the call button is toggled; the status and driver buttons stay enabled.
     */
    private void enableUIWidgets(boolean b) {
        txtCallNow.setEnabled(b);
    }


    /**
     * Sends {"order-status": code} for the current order id; a blank code only shows an "invalid
     * status" toast and no request is made.
     */
    private void updateOrderStatus(final String status) {
        if (activity != null && context != null) {
            try {
                if (StringUtils.isBlank(status)) {
                    Toast.makeText(context, getString(R.string.invalid_status), Toast.LENGTH_SHORT).show();
                } else {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("order-status", status);

                    // The call button is disabled and the preloader shown until the request ends;
                    // each of the three callbacks below reverses both.
                    enableUIWidgets(false);
                    activity.showPreloader(true);

                    OrdersApiCall.with(context)
                            .updateOrderStatus(orderEntry.getId(), jsonObject, new ApiRequestListener() {
                                @Override
                                public void onSuccess(Object object) {
                                    activity.showPreloader(false);
                                    enableUIWidgets(true);
                                    try {
                                        if (object instanceof JSONObject) {
                                            JSONObject jsonObject = (JSONObject) object;
                                            AppLogger.printJson(jsonObject);

                                            JSONObject data = jsonObject.getJSONObject("data");
                                            // The old location object is held and put back on the
                                            // parsed order, so the branch name and map link keep
                                            // their data after the redraw.
                                            LocationNew locationNew = orderEntry.location;
                                            orderEntry = OrderEntry.parse(data);
                                            orderEntry.location = locationNew;
                                            AppLogger.info(TAG + " Update Order Status Success");

                                            setupData();
                                            // Flags the host so the deliveries list reloads after
                                            // this status change.
                                            MainActivity.activity.needToRefreshDeliveries = true;
                                            Toast.makeText(context, getString(R.string.order_status_successfully_updated), Toast.LENGTH_SHORT).show();

                                        } else {
                                            // The string passed here is not a JSONObject, so
                                            // onError takes its generic-message branch.
                                            onError(TAG + " Not a JsonObject");
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        onError(TAG + " Exception in Try");
                                    }
                                }

                                @Override
                                public void onError(Object object) {
                                    activity.showPreloader(false);
                                    enableUIWidgets(true);
                                    try {
                                        AppLogger.error(TAG + " Update Order Status Error");
                                        AppLogger.printRetrofitError(object);

                                        if (object instanceof JSONObject) {
                                            JSONObject jsonObject = (JSONObject) object;
                                            AppLogger.printJson(jsonObject);

                                            // Shows the "detail" text of the first element of the
                                            // "error" array; a missing key or an empty array
                                            // throws JSONException, which falls through to the
                                            // generic toast.
                                            JSONArray jsonArray = jsonObject.getJSONArray("error");
                                            JSONObject jsonObj = jsonArray.getJSONObject(0);
                                            String errorMsg = jsonObj.getString("detail");
                                            Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
                                        } else {
                                            AppLogger.longError(object.toString());
                                            Toast.makeText(context, getString(R.string.error_updating_order_status), Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        Toast.makeText(context, getString(R.string.error_updating_order_status), Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onCanceled(Object object) {
                                    activity.showPreloader(false);
                                    enableUIWidgets(true);
                                    AppLogger.error(TAG + " Update Order Status Canceled");
                                }
                            });
                }
            } catch (JSONException e) {
                // Reached only if building the request body fails; the preloader was not shown yet
                // at that point.
                e.printStackTrace();
                Toast.makeText(context, getString(R.string.an_unexpected_error_occured), Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Handles the bus event on the main thread: the event's order replaces the current one but
     * keeps the previous location, the screen is redrawn and the host is told to refresh its
     * deliveries.
     */
    public void onEventMainThread(SetUpDataAgain event) {
        LocationNew locationNew = orderEntry.location;
        orderEntry = event.entry;
        orderEntry.location = locationNew;
        setupData();
        MainActivity.activity.needToRefreshDeliveries = true;
    }


    /**
     * Bus event carrying a replacement order; its field is package-private and read only by
     * onEventMainThread.
     */
    public static class SetUpDataAgain {
        OrderEntry entry;

        public SetUpDataAgain(OrderEntry entry) {
            this.entry = entry;
        }
    }

}
