/*
 * Hosts the main driver screen: a drawer, an action-bar fragment and a container where the
 * delivery list and other fragments are swapped in. On creation it shows a blocking preloader,
 * starts location reporting for active drivers (asking for fine-location permission first when
 * needed), loads concept data and obtains a Firebase instance token, which it registers with the
 * backend. When that registration finishes or fails, the delivery list is shown and the preloader
 * is hidden. Each resume refetches remote config to set the sleep timer and possibly force an
 * update. Status changes and logout run through chained API listeners that stop the location
 * service, update the employee, unregister the device and return to login.
 */
package com.midenix.driver_app;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.midenix.driver_app.actionbar.ActionBarFragment;
import com.midenix.driver_app.api.ApiDeleteRequestListener;
import com.midenix.driver_app.api.ApiRequestListener;
import com.midenix.driver_app.api.ConceptApiRequestListener;
import com.midenix.driver_app.api.calls.ConceptApiCall;
import com.midenix.driver_app.api.calls.EmployeesApiCall;
import com.midenix.driver_app.api.calls.LoginApiCall;
import com.midenix.driver_app.delivery.DeliveryFragment;
import com.midenix.driver_app.dialogs.CustomDialog;
import com.midenix.driver_app.dialogs.FlagOrderDialog;
import com.midenix.driver_app.dialogs.data.CustomDialogObject;
import com.midenix.driver_app.drawer.DrawerFragment;
import com.midenix.driver_app.login.LoginActivity;
import com.midenix.driver_app.models.Employee;
import com.midenix.driver_app.models.concept.ConceptData;
import com.midenix.driver_app.service.LocationUpdatesService;
import com.midenix.driver_app.session.AppSession;
import com.midenix.driver_app.settings.AuthSettings;
import com.midenix.driver_app.utils.AppLogger;
import com.midenix.driver_app.utils.DeviceUtil;
import com.midenix.driver_app.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    /**
     * Static, so it follows whichever MainActivity instance last changed state: true from onStart
     * or onResume until onPause or onStop sets it false.
     */
    public static boolean isAppVisible;
    /**
     * Constants
     */
    private static final String TAG = "MainActivity";
    /**
     * Remote config key whose value, in minutes, getSoloDriverTimer converts to seconds before
     * saving it in AppSession.
     */
    private static final String SOLO_DRIVER_SLEEP_COUNTER_IN_MINUTES = "solo_driver_sleep_counter_in_minutes";

    /**
     * Vars
     */
    public String deviceId;
    /**
     * Last Firebase token received by refreshToken, reused by registerDeviceAgain when a status
     * change re-registers the device; null until the token task succeeds.
     */
    private String rToken;
    /**
     * Read from the launching intent's "hasOrderID" extra and cleared by showMyDeliveries once it
     * has passed the order ID to the delivery fragment.
     */
    private boolean hasOrderId;

    /**
     * Private
     */
    private FirebaseRemoteConfig config;
    /**
     * checkForUpdate reassigns both key names to their _prod variants before reading, so these
     * initial values are not the keys that method queries.
     */
    private String FORCE_UPDATE_VERSION_CODE = "force_update_version_code_debug";
    private String FORCE_UPDATE = "force_update_debug";

    /**
     * View Objects
     */
    private DrawerLayout mDrawer;
    public DrawerFragment mDrawerFragment;
    public ActionBarFragment mActionBarFragment;
    private ProgressDialog mPreLoader;

    public Boolean mRequestingLocationUpdates;

    /**
     * Provides access to the Fused Location Provider API.
     */
    public FusedLocationProviderClient mFusedLocationClient;

    /**
     * Provides access to the Location Settings API.
     */
    public SettingsClient mSettingsClient;

    /**
     * Stores parameters for requests to the FusedLocationProviderApi.
     */
    public LocationRequest mLocationRequest;

    /**
     * Stores the types of location services the client is interested in using. Used for checking
     * settings to determine if the device has optimal location settings.
     */
    public LocationSettingsRequest mLocationSettingsRequest;

    /**
     * Callback for Location events.
     */
    public LocationCallback mLocationCallback;

    /**
     * Represents a geographical location.
     */
    public Location mCurrentLocation;

    public DeliveryFragment deliveryFragment;

    /**
     * Most recently created instance, assigned in onCreate.
     */
    public static MainActivity activity;

    public boolean needToRefreshDeliveries;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        TranslateTracker.translate(getWindow().getDecorView());
        activity = this;

        hasOrderId = getIntent().getBooleanExtra("hasOrderID", false);
        // The preloader stays up until showMyDeliveries hides it at the end of the token and
        // identify chain started by loadFirebaseToken.
        showPreloader(true);

        setupViews();
        setupLocationParameters();
        handleUserCoordinates();
        getConcept();
        // Runs before onResume, where checkUpdateChecker reads config, so config is set by the
        // time it is used there.
        setUpConfig();
        loadFirebaseToken();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Remote config is fetched again on every resume, not only at creation.
        checkUpdateChecker();
        MainActivity.isAppVisible = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        MainActivity.isAppVisible = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MainActivity.isAppVisible = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        MainActivity.isAppVisible = false;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only with the drawer closed does it leave the screen.
        if (mDrawer.isDrawerOpen(GravityCompat.START)) {
            openDrawer(false);
        } else {
            super.onBackPressed();
        }
    }

    // IF PERMISSION IS DENIED OR ACCEPTED
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 1 is the request code that handleUserCoordinates uses when asking for
        // ACCESS_FINE_LOCATION.
        if (requestCode == 1) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                AppLogger.info(MainActivity.this.getClass().getSimpleName() + " onRequestPermissionsResult granted");
                startSendingOfCoordinates();
            } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                // True when the user denied without choosing not to be asked again; the dialog
                // explains the need and then closes every activity in the task when dismissed.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    // explain why the permission is needed, then close the app
                    AppLogger.error(MainActivity.this.getClass().getSimpleName() + " onRequestPermissionsResult showPermissionRationale");
                    final AlertDialog.Builder b = new AlertDialog.Builder(this);
                    b.setTitle(getString(R.string.permission_required));
                    b.setMessage(getString(R.string.coordinates_required));
                    b.setCancelable(false);
                    b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    // finishAffinity runs on any dismissal, so pressing OK also ends the app.
                    b.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finishAffinity();
                        }
                    });
                    b.show();
                } else {
                    // permission denied permanently, direct the user to the app settings
                    AppLogger.error(MainActivity.this.getClass().getSimpleName() + " onRequestPermissionsResult denied");
                    // Without a rationale the system will not prompt again, so the only way
                    // forward is this app's details page in system settings; Close ends the app.
                    AlertDialog.Builder b = new AlertDialog.Builder(this);
                    b.setCancelable(false);
                    b.setTitle(getString(R.string.permission_required));
                    b.setMessage(getString(R.string.coordinates_required_2));
                    b.setPositiveButton(getString(R.string.settings), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent i = new Intent();
                            i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            i.setData(Uri.fromParts("package", "com.midenix.driver_app", null));
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                            dialog.dismiss();
                        }
                    });
                    b.setNegativeButton(getString(R.string.close), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finishAffinity();
                        }
                    });
                    b.show();
                }
            }
        }
    }

    private void loadFirebaseToken() {
        // Asynchronous, and its result drives the rest of startup: on failure the delivery list
        // opens straight away; on success refreshToken registers the device and identifyListener
        // then opens the list.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            Log
                                    .w(TAG, "getInstanceId failed", task.getException());
                            showMyDeliveries();
                            return;
                        }

                        // Get new Instance ID token
                        String token = task.getResult().getToken();
                        LogUtil.e("AAAABTokenInit: " + token);
                        refreshToken(token);
                    }
                });
    }

    /**
     * Because setUpConfig turns developer mode on, the expiration drops to 0 here and every resume
     * asks the server for fresh values.
     */
    private void checkUpdateChecker() {
        // fetch the value every hour if not in developer mode
        long cacheExpiration = 3600; // 1 hour in seconds.
        if (config.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            cacheExpiration = 0;
        }
        config.fetch(cacheExpiration)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // Only a successful fetch is activated; the two readers below run either
                        // way, using the previously activated values or the defaults.
                        if (task.isSuccessful()) {
                            config.activateFetched();
                        }
                        getSoloDriverTimer();
                        checkForUpdate();
                    }
                });
    }

    private void checkForUpdate() {
        FORCE_UPDATE = "force_update_prod";
        FORCE_UPDATE_VERSION_CODE = "force_update_version_code_prod";
        try {
            boolean forceUpdateDebug = config.getBoolean(FORCE_UPDATE);
            String forceUpdateValue = config.getString(FORCE_UPDATE_VERSION_CODE);
            // The dialog is shown only when the flag is on and the version string parses above 11,
            // for example "12" shows it and "11" does not; a non-numeric or empty string throws
            // NumberFormatException and the catch below skips the dialog.
            if (forceUpdateDebug && (Integer.parseInt(forceUpdateValue) > 11)) {
                // Single-button dialog made non-cancelable by showCustomDialog; both the button
                // and the dismiss listener end the app, so the user cannot continue past it.
                CustomDialogObject dialogObject = new CustomDialogObject(false, 0,
                        getString(R.string.force_update_message), getString(android.R.string.ok), R.drawable.circle_bg_green, "");
                CustomDialog.OnActionSelectedListener listener = new CustomDialog.OnActionSelectedListener() {
                    @Override
                    public void onYesClick(Dialog dialog) {
                        // Opens the app's store listing, then closes every activity in the task.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.midenix.driver_app"));
                        startActivity(intent);
                        finishAffinity();
                        dialog.dismiss();
                    }

                    @Override
                    public void onNoClick(Dialog dialog) {
                        dialog.dismiss();
                    }
                };
                // Runs however the dialog closes, so any way of closing it ends the app.
                DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finishAffinity();
                    }
                };
                showCustomDialog(dialogObject, listener, dismissListener);
            }

        } catch (Exception ignored) {

        }
    }

    /**
     * Keeps the token for later re-registration and sends type, employee ID, device ID and token
     * to the identify call, whose reply goes to identifyListener. A JSONException while building
     * the body still opens the delivery list, so startup does not stay behind the preloader.
     */
    public void refreshToken(String rToken) {
        this.rToken = rToken;
        try {
            // Assumes a logged-in employee is stored; getId is called on it without a null check.
            Employee employee = AuthSettings.getInstance().getEmployee();

            JSONObject data = new JSONObject();
            data.put("type", "employee");
            data.put("user-id", employee.getId());
            data.put("device-id", DeviceUtil.getDeviceID(MainActivity.this));
            data.put("token", rToken);

            LoginApiCall.with(MainActivity.this).identifyLoggedIn(data, identifyListener);
        } catch (JSONException e) {
            showMyDeliveries();
            e.printStackTrace();
        }
    }

    private void setUpConfig() {
        config = FirebaseRemoteConfig.getInstance();
        // Developer mode is what makes checkUpdateChecker use a zero cache expiration.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(true)
                .build();
        config.setConfigSettings(configSettings);
    }

    private void getSoloDriverTimer() {
        try {
            // Converts minutes to seconds, for example "7" becomes 420; a missing, empty or
            // non-numeric value throws and the timer falls back to 300 seconds.
            int value = Integer.parseInt(config.getString(SOLO_DRIVER_SLEEP_COUNTER_IN_MINUTES));
            AppSession.saveTimer(value * 60);
        } catch (Exception e) {
            AppSession.saveTimer(300);
        }
    }


    /**
     * Fetches concept data for the stored concept ID and caches only its data part in AppSession;
     * errors are ignored, so whatever was cached before stays.
     */
    private void getConcept() {
        LogUtil.e("AAAAAAAAConcept:" + AuthSettings.getInstance().getConceptId());
        ConceptApiCall.with(this).getConcept(new ConceptApiRequestListener() {
            @Override
            public void onSuccess(ConceptData response) {
                LogUtil.e("AAAAAConcept:" + new Gson().toJson(response));
                AppSession.saveConcept(response.data);
            }

            @Override
            public void onError(String message) {

            }
        }, AuthSettings.getInstance().getConceptId());
    }

    private void setupViews() {
        mDrawer = findViewById(R.id.main_drawerLayout);
        mDrawerFragment = (DrawerFragment) getSupportFragmentManager().findFragmentById(R.id.main_drawer);
        mActionBarFragment = (ActionBarFragment) getSupportFragmentManager().findFragmentById(R.id.main_action_bar);
    }

    private void setupLocationParameters() {
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        mSettingsClient = LocationServices.getSettingsClient(this);
    }

    private void handleUserCoordinates() {

        Employee mEmployee = AuthSettings.getInstance().getEmployee();
        LogUtil.e("AAAAAAAAAAAEmployeeAAA:" + new Gson().toJson(mEmployee));
        // Only the first role is consulted, so the roles list must be non-empty; an inactive
        // driver sends nothing and is never asked for permission.
        if (mEmployee.getRoles().get(0).equals("driver") && mEmployee.getStatus().equals("inactive")) {
            // inactive drivers do not send coordinates
            return;
        }
        LogUtil.e("AAAAAAAAAAAEmployeeBB:" + new Gson().toJson(mEmployee));
        // From Android M on, fine location is a runtime permission; if it is missing, the answer
        // arrives in onRequestPermissionsResult with code 1, which starts the service when it is
        // granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                AppLogger.error(MainActivity.this.getClass().getSimpleName() + " Location Permission Not Granted");
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            } else {
                AppLogger.info(MainActivity.this.getClass().getSimpleName() + " Location Permission Granted");
                startSendingOfCoordinates();
            }
        } else {
            AppLogger.info(MainActivity.this.getClass().getSimpleName() + " No Need to Verify Permission");
            startSendingOfCoordinates();
        }
    }

    private void startSendingOfCoordinates() {
        Employee mEmployee = AuthSettings.getInstance().getEmployee();
        LogUtil.e("AAAAAAAAAAAEmployee:" + new Gson().toJson(mEmployee));
        // Non-drivers get through the permission step but never start the service.
        if (mEmployee.getRoles().get(0).equals("driver")) {
            AppLogger.info(MainActivity.this.getClass().getSimpleName() + " Start Sending of Coordinates");
            Intent service = new Intent(getBaseContext(), LocationUpdatesService.class);

            // From Android O the service is started as a foreground service, and the platform then
            // requires that service to call startForeground promptly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(service);
            } else {
                startService(service);
            }
        }
    }


    /**
     * 1 shows the menu icon and unlocks the drawer; 2 shows a back arrow, mirrored through
     * TranslateTracker, and locks the drawer closed; any other value, or missing views, changes
     * nothing. The tag records the current mode on the image view.
     */
    public void setToolbarIcon(int viewFlag) {
        if (mActionBarFragment != null && mDrawer != null) {
            if (viewFlag == 1) {
                mActionBarFragment.imgDrawer.setImageResource(R.drawable.ic_menu);
                mActionBarFragment.imgDrawer.setTag(1);
                enableDrawer(true);
            } else if (viewFlag == 2) {
                mActionBarFragment.imgDrawer.setImageResource(R.drawable.ic_back);
                mActionBarFragment.imgDrawer.setTag(2);
                TranslateTracker.reverseImage(mActionBarFragment.imgDrawer);
                enableDrawer(false);
            }
        }
    }


    /**
     * Used when a status change to inactive unregisters the device without logging out; either
     * outcome just hides the preloader and the user stays on this screen.
     */
    private ApiDeleteRequestListener deleteDeviceListener = new ApiDeleteRequestListener() {
        @Override
        public void onSuccess() {
            showPreloader(false);
            Log.e("AAAAsss", "AAAAAADeleteDeviceError");
        }

        @Override
        public void onError() {
            showPreloader(false);
        }
    };

    /**
     * Logout completes locally whether the server call succeeds or fails.
     */
    private ApiDeleteRequestListener logoutListener = new ApiDeleteRequestListener() {
        @Override
        public void onSuccess() {
            finishLogout();
        }

        @Override
        public void onError() {
            Log.e("AAAAsss", "AAAAAALogoutError");
            finishLogout();
        }
    };

    /**
     * Stops location reporting, clears the stored session, closes every activity in the task and
     * opens the login screen.
     */
    private void finishLogout() {
        try {
            stopService(new Intent(getBaseContext(), LocationUpdatesService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }

        showPreloader(false);
        AuthSettings.getInstance().logout();
        finishAffinity();
        startActivity(new Intent(MainActivity.this, LoginActivity.class));
    }

    /**
     * Entry point from the logout confirmation. An inactive employee needs only the device logout
     * call; anyone else is first set to inactive by updateStatusFromLogout, whose listener then
     * makes the same logout call.
     */
    private void logoutCall() {
        showPreloader(true);

        Employee employee = AuthSettings.getInstance().getEmployee();
        if (employee.getStatus().equals("inactive")) {
            // deviceId is assigned only by identifyListener, so it is still null here if device
            // identification never succeeded.
            LoginApiCall.with(MainActivity.this).logoutCall(deviceId, logoutListener);
        } else {
            updateStatusFromLogout();
            //update status to inactive.
        }

    }

    /**
     * Reply to the status update made during logout. Success stores the new status and refreshes
     * the drawer; success and error both go on to the logout call, so a failed status update does
     * not stop the user from logging out.
     */
    private ApiRequestListener logoutUpdateListener = new ApiRequestListener() {
        @Override
        public void onSuccess(Object obj) {
            showPreloader(false);
            if (obj instanceof Employee) {
                AppLogger.info(TAG + " Update Status to Inactive Success");
                Employee data = (Employee) obj;
                AuthSettings.getInstance().setStatus(data.getStatus());
                if (mDrawerFragment != null) {
                    mDrawerFragment.initStatus(AuthSettings.getInstance().getEmployee());
                }
                // The preloader was hidden above and is shown again so it covers the logout
                // request that follows.
                showPreloader(true);
                LoginApiCall.with(MainActivity.this).logoutCall(deviceId, logoutListener);
            } else {
                // A reply that is not an Employee is treated as an error, which also leads on to
                // logout.
                onError(TAG + " Not a JsonObject");
            }
        }

        @Override
        public void onError(Object obj) {
            showPreloader(false);
            try {
                AppLogger.error(TAG + " Update Status to Inactive Error");
                AppLogger.printRetrofitError(obj);
                if (obj instanceof JSONObject) {
                    JSONObject error = (JSONObject) obj;
                    AppLogger.printJson(error);
                    // Takes the detail of the first entry in the error array; a missing key throws
                    // JSONException, which is caught and logged with the generic message.
                    JSONObject object = error.getJSONArray("error").getJSONObject(0);
                    AppLogger.error(object.getString("detail"));
                } else {
                    AppLogger.longError(obj.toString());
                    AppLogger.error(MainActivity.this.getString(R.string.error_updating_employee_details));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                AppLogger.error(MainActivity.this.getString(R.string.error_updating_employee_details));
            }
            showPreloader(true);
            LoginApiCall.with(MainActivity.this).logoutCall(deviceId, logoutListener);
        }

        @Override
        public void onCanceled(Object obj) {
            AppLogger.error(TAG + " Update Status to Inactive Canceled");
        }
    };

    /**
     * Stops the location service before the server call, so no more coordinates are sent once
     * logout starts; the update body is {"status":"inactive"} and the reply goes to
     * logoutUpdateListener.
     */
    public void updateStatusFromLogout() {
        String id = AuthSettings.getInstance().getEmployee().getId();
        try {

            try {
                stopService(new Intent(getBaseContext(), LocationUpdatesService.class));
            } catch (Exception e) {
                e.printStackTrace();
            }

            JSONObject data = new JSONObject();
            data.put("status", "inactive");
            EmployeesApiCall.with(this).updateEmployee(id, data, logoutUpdateListener);
        } catch (JSONException e) {
            e.printStackTrace();
            AppLogger.error(TAG + " Exception in Parsing JSON");
        }
    }

    /**
     * Reply to updateStatus. The new status is stored first; inactive stops reporting and
     * unregisters the device through deleteDeviceListener, while any other status restarts
     * coordinate reporting and re-registers the device with the stored Firebase token. Errors are
     * only logged, so the stored status keeps its old value.
     */
    private ApiRequestListener updateListener = new ApiRequestListener() {
        @Override
        public void onSuccess(Object obj) {
            showPreloader(false);
            if (obj instanceof Employee) {
                AuthSettings mAuth = AuthSettings.getInstance();
                Employee data = (Employee) obj;
                mAuth.setStatus(data.getStatus());
                // Going inactive stops location reporting before the device is unregistered.
                if (data.getStatus().equals("inactive")) {
                    try {
                        stopService(new Intent(getBaseContext(), LocationUpdatesService.class));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    showPreloader(true);
                    LoginApiCall.with(MainActivity.this).logoutCall(deviceId, deleteDeviceListener);
                } else {
                    // Re-runs the role, status and permission checks before the location service
                    // is restarted.
                    handleUserCoordinates();
                    showPreloader(true);
                    registerDeviceAgain();
                }
                AppLogger.info(TAG + " Update Status Success");
                if (mDrawerFragment != null) {
                    mDrawerFragment.initStatus(AuthSettings.getInstance().getEmployee());
                }
            } else {
                onError(TAG + " Not a JsonObject");
            }
        }

        @Override
        public void onError(Object obj) {
            showPreloader(false);
            try {
                AppLogger.error(TAG + " Update Status to Inactive Error");
                AppLogger.printRetrofitError(obj);
                if (obj instanceof JSONObject) {
                    JSONObject error = (JSONObject) obj;
                    AppLogger.printJson(error);
                    JSONObject object = error.getJSONArray("error").getJSONObject(0);
                    AppLogger.error(object.getString("detail"));
                } else {
                    AppLogger.longError(obj.toString());
                    AppLogger.error(MainActivity.this.getString(R.string.error_updating_employee_details));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                AppLogger.error(MainActivity.this.getString(R.string.error_updating_employee_details));
            }
        }

        @Override
        public void onCanceled(Object obj) {
            AppLogger.error(TAG + " Update Status to Inactive Canceled");
        }
    };

    /**
     * Sends the given status for the stored employee; the preloader shown here is hidden by
     * updateListener, which may show it again for the device call that follows.
     */
    public void updateStatus(String status) {
        showPreloader(true);
        String id = AuthSettings.getInstance().getEmployee().getId();
        try {
            JSONObject data = new JSONObject();
            data.put("status", status);

            EmployeesApiCall.with(MainActivity.this).updateEmployee(id, data, updateListener);
        } catch (JSONException e) {
            e.printStackTrace();
            AppLogger.error(TAG + " Exception in Parsing JSON");
        }
    }

    /**
     * Reply to refreshToken during startup. From a JSON reply it takes data.id as deviceId, which
     * the logout and unregister calls need; each success and error path ends in showMyDeliveries,
     * which hides the preloader. A reply missing data, attributes or one of the logged keys throws
     * and is routed to onError.
     */
    private ApiRequestListener identifyListener = new ApiRequestListener() {
        @Override
        public void onSuccess(Object obj) {
            Log.e("AAAAADeviceIDObject:", new Gson().toJson(obj));
            try {
                if (obj instanceof JSONObject) {
                    JSONObject data = ((JSONObject) obj).getJSONObject("data");
                    JSONObject attributes = data.getJSONObject("attributes");
                    // deviceId is assigned before the attribute lookups below, so it is kept even
                    // if one of them throws.
                    deviceId = data.getString("id");
                    Log.e("AAAAADeviceIDFull:", "Data - " + data.toString());
                    Log.e("AAAAADeviceID:", "Data - " + attributes.getString("device-id"));
                    Log.e("AAAAADeviceToken:", "Data - " + attributes.getString("device-token"));
                    AppLogger.info(TAG + " Login Success");
                    showMyDeliveries();
                } else {
                    showMyDeliveries();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                onError(TAG + " Exception in Try-Catch");
            }
        }

        @Override
        public void onError(Object obj) {
            showMyDeliveries();
            Log.e("AAAAADeviceIDFullError:", "AAAA:" + obj);
        }

        @Override
        public void onCanceled(Object obj) {
            AppLogger.error(TAG + " Login Canceled");
        }
    };

    /**
     * Used by registerDeviceAgain; each outcome only hides the preloader that updateListener
     * showed.
     */
    private ApiRequestListener registerDeviceListener = new ApiRequestListener() {
        @Override
        public void onSuccess(Object obj) {
            showPreloader(false);
        }

        @Override
        public void onError(Object obj) {
            showPreloader(false);
            Log.e("AAAAADeviceIDFullError:", "AAAA:" + obj);
        }

        @Override
        public void onCanceled(Object obj) {
            showPreloader(false);
        }
    };

    /**
     * Repeats the startup identify request with the token saved in rToken after a status change
     * away from inactive; its reply does not update deviceId.
     */
    private void registerDeviceAgain() {
        try {
            Employee employee = AuthSettings.getInstance().getEmployee();

            JSONObject data = new JSONObject();
            data.put("type", "employee");
            data.put("user-id", employee.getId());
            data.put("device-id", DeviceUtil.getDeviceID(MainActivity.this));
            data.put("token", rToken);

            LoginApiCall.with(MainActivity.this).identifyLoggedIn(data, registerDeviceListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /********************************************************************************************************************************
     **********************************************    LAYOUT METHODS    *********************************************
     ********************************************************************************************************************************/

    /**
     * function - for opening or closing the drawer
     *
     * @param isOpen - if true, drawer opens. If false, drawer closes.
     */
    public void openDrawer(boolean isOpen) {
        if (mDrawer != null) {
            if (isOpen) {
                mDrawer.openDrawer(GravityCompat.START);
            } else {
                // Closing closes every drawer in the layout, not only the start one.
                mDrawer.closeDrawers();
            }
        }
    }

    /**
     * function - for allowing opening or closing of drawer
     *
     * @param allowOpen - if true, drawer can be opened. If false, opening drawer is disabled.
     */
    public void enableDrawer(boolean allowOpen) {
        if (mDrawer != null) {
            // Locked closed also stops the swipe gesture from opening the drawer; unlocked allows
            // both again.
            mDrawer.setDrawerLockMode(!allowOpen ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    public void setActionBarText(String text) {
        if (mActionBarFragment != null && mActionBarFragment.mHeader != null) {
            mActionBarFragment.mHeader.setText(text);
        }
    }

    /********************************************************************************************************************************
     *********************************************    FRAGMENT METHODS    ***********************************************
     ********************************************************************************************************************************/

    private void showMyDeliveries() {
        Log.e("AAAASsOPen", "AAA");
        showPreloader(false);
        // a recreated screen gets its list back from the saved state
        Fragment restored = getSupportFragmentManager().findFragmentByTag("DeliveryFragment");
        // Reusing the tagged fragment avoids stacking a second delivery list on the restored one;
        // only a newly created instance is added below.
        deliveryFragment = restored != null ? (DeliveryFragment) restored : new DeliveryFragment();
        // The order ID from the launching intent is handed over once, and the flag is cleared so a
        // later call does not pass it again.
        if (hasOrderId) {
            hasOrderId = false;
            deliveryFragment.hasOrderId = true;
            deliveryFragment.orderId = getIntent().getStringExtra("orderID");
        }
        if (restored == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.main_container, deliveryFragment, "DeliveryFragment");
            // commitAllowingStateLoss lets this run from an API callback that may arrive after the
            // activity state was saved, where commit would throw IllegalStateException.
            transaction.commitAllowingStateLoss();
        }
    }


    /**
     * function - displays a fragment
     *
     * @param fragmentClass - class of the fragment to be displayed
     * @param fragmentTag   - tag of the fragment to be displayed
     */
    public void showFragment(Class<?> fragmentClass, String fragmentTag) {
        // A visible fragment with the same tag is left alone, so repeated taps do not stack
        // copies; otherwise a fresh instance replaces the container's content and the transaction
        // goes on the back stack, so Back or popBackStack returns to the previous screen.
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(fragmentTag);
        if (fragment != null && fragment.isVisible()) {
            AppLogger.info(TAG + " Fragment already exists and is in view. Do nothing");
        } else {
            FragmentTransaction trans = fragmentManager.beginTransaction();
            fragment = Fragment.instantiate(this, fragmentClass.getName());
            trans.replace(R.id.main_container, fragment, fragmentTag);
            trans.addToBackStack(null);
            trans.commit();
        }
    }

    /**
     * function - displays a fragment
     *
     * @param fragmentClass - class of the fragment to be displayed
     * @param fragmentTag   - tag of the fragment
     * @param extras        - extras for the fragment
     */
    public void showFragment(Class<?> fragmentClass, String fragmentTag, Bundle extras) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(fragmentTag);
        if (fragment != null && fragment.isVisible()) {
            //do nothing
            AppLogger.info(TAG + " Fragment already exists and is in view. Do nothing");
        } else {
            FragmentTransaction trans = fragmentManager.beginTransaction();
            // The extras become the new fragment's arguments.
            fragment = Fragment.instantiate(this, fragmentClass.getName(), extras);
            trans.replace(R.id.main_container, fragment, fragmentTag);
            trans.addToBackStack(null);
            trans.commit();
        }
    }

    /**
     * function - pops/removes a fragment from the backstack
     */
    public void popBackStack() {
        // Asynchronous: the pop happens when the fragment manager next runs its pending
        // transactions.
        getSupportFragmentManager().popBackStack();
    }

    /**************************************************************************************
     **************************************     DIALOG     *******************************
     **************************************************************************************/

    public void showCustomDialog(CustomDialogObject customDialogObject,
                                 CustomDialog.OnActionSelectedListener customListener,
                                 DialogInterface.OnDismissListener dismissListener) {
        // Each dialog shown this way is non-cancelable and drawn on a transparent window
        // background, so the dialog layout's own shape shows; null listeners are not set.
        CustomDialog customDialog = CustomDialog.showDialog(MainActivity.this, customDialogObject);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        if (customDialog.getWindow() != null) {
            customDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        if (customListener != null) {
            customDialog.setOnActionSelectedListener(customListener);
        }
        if (dismissListener != null) {
            customDialog.setOnDismissListener(dismissListener);
        }
        customDialog.show();
    }

    public void showFlagOrderDialog(FlagOrderDialog.OnActionSelectedListener customListener,
                                    DialogInterface.OnDismissListener dismissListener) {
        // Same window setup as showCustomDialog, applied to the order-flagging dialog.
        FlagOrderDialog flagOrderDialog = FlagOrderDialog.showDialog(MainActivity.this);
        flagOrderDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        flagOrderDialog.setCancelable(false);
        if (flagOrderDialog.getWindow() != null) {
            flagOrderDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        if (customListener != null) {
            flagOrderDialog.setOnActionSelectedListener(customListener);
        }
        if (dismissListener != null) {
            flagOrderDialog.setOnDismissListener(dismissListener);
        }
        flagOrderDialog.show();
    }

    public void displayLogOutDialog() {
        // Two-button confirmation; Yes starts the logout chain through logoutCall, No just closes
        // the dialog.
        CustomDialogObject dialogObject = new CustomDialogObject(true, R.drawable.ic_confirmation,
                getString(R.string.confirm_logout_message), getString(R.string.yes),
                R.drawable.rectangle_curved_cyan, getString(R.string.no));
        CustomDialog.OnActionSelectedListener listener = new CustomDialog.OnActionSelectedListener() {
            @Override
            public void onYesClick(Dialog dialog) {
                dialog.dismiss();
                logoutCall();
            }

            @Override
            public void onNoClick(Dialog dialog) {
                dialog.dismiss();
            }
        };
        showCustomDialog(dialogObject, listener, null);
    }

    /**
     * One ProgressDialog is created lazily and reused, so repeated show calls do not stack
     * dialogs; hiding does nothing when it was never created or is not showing. Any exception from
     * showing or dismissing is caught and printed, so callers in API callbacks are not
     * interrupted.
     */
    public void showPreloader(boolean show) {
        LogUtil.e("AAAAAAAAPRELOADER:" + show);
        try {
            if (show) {
                if (mPreLoader == null) {
                    mPreLoader = new ProgressDialog(this);
                    mPreLoader.setMessage(getString(R.string.please_wait));
                    mPreLoader.setCancelable(false);
                }
                mPreLoader.show();
            } else {
                if (mPreLoader != null && mPreLoader.isShowing()) {
                    mPreLoader.dismiss();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
