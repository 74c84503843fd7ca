/*
 * Login screen that gates entry to MainActivity behind a remote force-update check, a credential
 * login chain, location permission and GPS. onCreate records an optional order id from the
 * launching intent, builds the Remote Config client and fetches it. The fetch callback runs
 * checkForUpdate, which either blocks the app with an update dialog or falls through to an
 * auto-login from stored credentials. A login runs as a chain of three API calls: login, then
 * employee locations, then employee update. Each listener starts the next call, and the last one
 * commits the session through AuthSettings. handleUserLogin then walks through the permission and
 * GPS checks before forwarding the order id. Independently, the Firebase instance id token is sent
 * through an identify call whose result is ignored.
 */
package com.midenix.driver_app.login;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.midenix.driver_app.MainActivity;
import com.midenix.driver_app.R;
import com.midenix.driver_app.TranslateTracker;
import com.midenix.driver_app.api.ApiRequestListener;
import com.midenix.driver_app.api.calls.EmployeesApiCall;
import com.midenix.driver_app.api.calls.LoginApiCall;
import com.midenix.driver_app.dialogs.CustomDialog;
import com.midenix.driver_app.dialogs.data.CustomDialogObject;
import com.midenix.driver_app.models.Employee;
import com.midenix.driver_app.models.Location;
import com.midenix.driver_app.settings.AuthSettings;
import com.midenix.driver_app.utils.AppLogger;
import com.midenix.driver_app.utils.DevUtil;
import com.midenix.driver_app.utils.DeviceUtil;
import com.midenix.driver_app.utils.LogUtil;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener, TextView.OnEditorActionListener {

    private final static String TAG = LoginActivity.class.getSimpleName();

    /**
     * Static handle to the live instance. It is set in onCreate and cleared in onDestroy only
     * while it still points at this instance, so an older instance being destroyed cannot null out
     * a newer one.
     */
    public static LoginActivity activity;
    /**
     * True from onStart/onResume until onPause/onStop. It is static, so it is shared by every
     * instance and every reader.
     */
    public static boolean isAppVisible;

    private ProgressDialog mPreLoader;
    private TextInputEditText edUsername, edPassword;
    /**
     * Trimmed field values captured by performLogin. loginUsername is reused as the body of the
     * employee update, and both values are handed to AuthSettings.login once the chain succeeds.
     */
    private String loginUsername, loginPassword;
    /**
     * Employee id taken from the login response's data.id. It is passed as a string to both
     * employee calls that follow.
     */
    public int userId;
    /**
     * Auth token from the login response. It is kept here until updateListener passes it to
     * AuthSettings.login; it is not the Firebase token.
     */
    private String token = "";
    private String rToken;
    private FirebaseRemoteConfig config;
    /**
     * These two keys start with debug names, but checkForUpdate reassigns both to the prod names
     * before reading them, so every read uses the prod keys.
     */
    private String FORCE_UPDATE_VERSION_CODE = "force_update_version_code_debug";
    private String FORCE_UPDATE = "force_update_debug";
    private String orderId;
    private boolean hasOrderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppLogger.info(TAG + " onCreate() - called method");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        TranslateTracker.translate(getWindow().getDecorView());

        setUpConfig();
        // The order id can arrive two ways: through explicit hasOrderID/orderID extras, or through
        // an "order_id" key among the extras. The scan below runs second, so an "order_id" key
        // overrides the explicit extra, and the scan stops at the first match.
        hasOrderId = getIntent().getBooleanExtra("hasOrderID", false);
        if(hasOrderId) {
            orderId = getIntent().getStringExtra("orderID");
        }

        if(getIntent().getExtras() != null) {
            for (String key : getIntent().getExtras().keySet()) {
                Object value = getIntent().getExtras().get(key);
                if(key.equals("order_id")) {
                    hasOrderId = true;
                    orderId = value.toString();
                    break;
                }
            }
        }
        // The static handle is published before the views are wired and before the asynchronous
        // work starts.
        activity = this;

        // Views must exist before the update check, because its callback can reach
        // checkStoredCredentials, which writes into the edit texts.
        setupViews();
        checkUpdateChecker();
        // The token fetch runs in parallel with the update check and does not depend on its
        // outcome.
        loadFirebaseToken();
    }

    private void checkUpdateChecker() {
        // The cache lifetime is 3600 seconds, but setUpConfig always enables developer mode. As
        // configured, the expiration is therefore always 0 and every launch fetches fresh values.
        long cacheExpiration = 3600; //1 hour in seconds
        if(config.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            cacheExpiration = 0;
        }
        config.fetch(cacheExpiration)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // Fetched values are activated only on success. checkForUpdate runs either
                        // way, so a failed fetch falls back to the previously active or default
                        // values.
                        if (task.isSuccessful()) {
                            config.activateFetched();
                        }
                        checkForUpdate();
                    }
                });
    }

    /**
     * Decides whether the app may continue. An exception from reading or parsing the config also
     * continues to login. Example: forceUpdate true with code "12" gives 12 > 11 and shows the
     * blocking dialog; "11" continues to credentials; "" makes parseInt throw, which is caught and
     * also continues.
     */
    private void checkForUpdate() {
        FORCE_UPDATE = "force_update_prod";
        FORCE_UPDATE_VERSION_CODE = "force_update_version_code_prod";
        try {
            boolean forceUpdate = config.getBoolean(FORCE_UPDATE);
            String forceUpdateCode = config.getString(FORCE_UPDATE_VERSION_CODE);

            if(forceUpdate) {
                if(Integer.parseInt(forceUpdateCode) > 11) {
                    // The dialog is non-cancelable and its dismiss listener calls finishAffinity,
                    // so the app closes whichever button is used. The positive button first opens
                    // the store listing.
                    showCustomDialog(new CustomDialogObject(false, 0, getString(R.string.force_update_message), getString(android.R.string.ok), R.drawable.circle_bg_green,""), new CustomDialog.OnActionSelectedListener() {
                        @Override
                        public void onYesClick(Dialog dialog) {
                            Intent playStoreIntent = new Intent(Intent.ACTION_VIEW);
                            playStoreIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.midenix.driver_app"));
                            startActivity(playStoreIntent);
                            // Dismissing after finishAffinity also fires the dismiss listener,
                            // which calls finishAffinity a second time.
                            finishAffinity();
                            dialog.dismiss();
                        }

                        @Override
                        public void onNoClick(Dialog dialog) {
                            dialog.dismiss();
                        }
                    }, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finishAffinity();
                        }
                    });
                }
                else {
                    checkStoredCredentials();
                }
            }
            else {
                checkStoredCredentials();
            }
        }
        catch (Exception e) {
            checkStoredCredentials();
        }
    }

    /**
     * Must run before checkUpdateChecker, because this is where config is assigned.
     */
    private void setUpConfig() {
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(true)
                .build();
        config = FirebaseRemoteConfig.getInstance();
        config.setConfigSettings(configSettings);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isAppVisible = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        isAppVisible = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isAppVisible = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isAppVisible = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (activity == this) {
            activity = null;
        }
    }

    /**
     * On failure it only logs a warning and sends nothing. On success the token goes to
     * refreshToken for the identify call.
     */
    private void loadFirebaseToken() {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {

                        if (!task.isSuccessful()) {
                            Log.w(TAG, "getInstanceId failed", task.getException());
                            return;
                        }
                        String token = task.getResult().getToken();
                        refreshToken(token);
                    }
                });
    }

    /**
     * Request code 150 belongs to the location-settings screen opened from handleGPSChecking.
     * Whatever resultCode comes back, handleUserLogin reruns the permission and GPS checks from
     * the start.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLogger.info(TAG + " onActivityResult() - called method");
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 150: {
                handleUserLogin();
                break;
            }
            default: {
                AppLogger.error(TAG + " onActivityResult() - No Matching Request Code");
                break;
            }
        }
    }

    /**
     * Request code 102 matches the fine-location request in handleUserLogin. A grant reruns
     * handleUserLogin, which now passes the permission check. A denial shows one of two dialogs,
     * depending on whether Android would still show the rationale. Empty result arrays match
     * neither branch, so nothing further happens.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 102: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    AppLogger.info(TAG + " onRequestPermissionsResult() - Permission Granted");
                    handleUserLogin();
                }
                else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    // A true result means the user can still be asked again. The dialog below only
                    // explains the requirement, and closes the app when it is dismissed.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                        AppLogger.error(TAG + " onRequestPermissionsResult() - Permission Denied");
                        showCustomDialog(new CustomDialogObject(false, R.drawable.ic_error, getString(R.string.login_location_required), getString(android.R.string.ok), R.drawable.rectangle_curved_red, ""), new CustomDialog.OnActionSelectedListener() {
                            @Override
                            public void onYesClick(Dialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void onNoClick(Dialog dialog) {
                                dialog.dismiss();
                            }
                        }, new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                finishAffinity();
                            }
                        });
                    }
                    else {
                        AppLogger.error(TAG + " onRequestPermissionsResult() - Permission Not To Be Shown Again");
                        // Reached when the system will no longer show the prompt. The positive
                        // button opens this app's details settings and leaves the activity
                        // running; the negative button closes the app. No dismiss listener is
                        // passed here.
                        showCustomDialog(new CustomDialogObject(false, R.drawable.ic_error, getString(R.string.login_location_required_2), getString(R.string.settings), R.drawable.rectangle_curved_red, getString(R.string.close)), new CustomDialog.OnActionSelectedListener() {
                            @Override
                            public void onYesClick(Dialog dialog) {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", "com.midenix.driver_app", null);
                                intent.setData(uri);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                dialog.dismiss();
                            }

                            @Override
                            public void onNoClick(Dialog dialog) {
                                dialog.dismiss();
                                finishAffinity();
                            }
                        }, null);
                    }
                }
                break;
            }
        }
    }

    /**
     * Stores the token and sends an identify request of type "customer" with an empty user-id and
     * this device's id. A JSONException only prints a stack trace and skips the call.
     */
    private void refreshToken(String token) {
        rToken = token;
        Log.e("AAAAARefreshToken:", "Data - " + (rToken != null ? "received" : "null"));
        try {
            JSONObject params = new JSONObject();
            params.put("type", "customer");
            params.put("user-id", "");
            params.put("device-id", DeviceUtil.getDeviceID(LoginActivity.this));
            params.put("token", token);

            LoginApiCall.with(this)
                    .identify(
                            params,
                            identifyListener, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_btnLogin:
                performLogin();
                break;
            default:
                break;
        }
    }

    /**
     * IME "done" on either field starts a login. Returning false leaves the event unconsumed, so
     * default editor handling still applies.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            performLogin();
        }
        return false;
    }

    private void setupViews() {
        edUsername = findViewById(R.id.login_edUsername);
        edPassword = findViewById(R.id.login_edPassword);

        TextView btnLogin = findViewById(R.id.login_btnLogin);

        edUsername.setOnEditorActionListener(this);
        edPassword.setOnEditorActionListener(this);

        btnLogin.setOnClickListener(this);
    }

    /**
     * Auto-login path. It runs only when AuthSettings reports a logged-in state and both stored
     * values are non-blank. Filling the fields first means canLogin and performLogin read them
     * exactly as if the user had typed them; otherwise the empty form is left for manual entry.
     */
    private void checkStoredCredentials() {
        AuthSettings authSettings = AuthSettings.getInstance();
        if (authSettings.isLoggedIn()) {
            String username = authSettings.getLoginUsername();
            String password = authSettings.getLoginPassword();

            if (StringUtils.isNotBlank(username) && StringUtils.isNotBlank(password)) {
                if (edUsername != null && edPassword != null) {
                    edUsername.setText(username);
                    edPassword.setText(password);
                    performLogin();
                }
            }
        }
    }

    /**
     * The order id is forwarded at most once, because hasOrderId is cleared here. finish removes
     * the login screen from the back stack.
     */
    private void proceedToMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        if(hasOrderId) {
            hasOrderId = false;
            intent.putExtra("orderID", orderId);
            intent.putExtra("hasOrderID", true);
        }
        startActivity(intent);
        finish();
    }

    /**
     * Only the first empty field is reported and focused, username before password. Values made
     * only of whitespace count as empty.
     */
    private boolean canLogin() {
        if (StringUtils.isBlank(edUsername.getText().toString().trim())) {
            Toast.makeText(this, getString(R.string.please_enter_your_username), Toast.LENGTH_SHORT).show();
            DevUtil.focusField(edUsername, this);
            return false;
        } else if (StringUtils.isBlank(edPassword.getText().toString().trim())) {
            Toast.makeText(this, getString(R.string.please_enter_your_password), Toast.LENGTH_SHORT).show();
            DevUtil.focusField(edPassword, this);
            return false;
        }
        return true;
    }

    /**
     * Locks the form and shows the preloader before the first request. The form is unlocked again
     * only by an error dialog's dismissal or by handleUserLogin when no session exists.
     */
    private void performLogin() {
        if (canLogin()) {
            enableUIWidgets(false);
            showPreloader(true);

            loginUsername = edUsername.getText().toString().trim();
            loginPassword = edPassword.getText().toString().trim();

            try {
                JSONObject params = new JSONObject();
                params.put("username", loginUsername);
                params.put("password", loginPassword);

                LoginApiCall.with(this)
                        .login(
                                params,
                                loginListener);
            } catch (JSONException e) {
                e.printStackTrace();
                displayErrorDialog(getString(R.string.error_logging_you_in));
            }
        }
    }

    /**
     * Lazily creates a single non-cancelable progress dialog and reuses it. Hiding does nothing if
     * the dialog was never created or is not showing.
     */
    private void showPreloader(boolean show) {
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
    }

    private void enableUIWidgets(boolean enableWidgets) {
        edUsername.setEnabled(enableWidgets);
        edPassword.setEnabled(enableWidgets);

        findViewById(R.id.login_btnLogin)
                .setEnabled(enableWidgets);
    }

    /**
     * Keeps the form disabled while the error is visible. Its dismiss listener re-enables the form
     * so the user can retry.
     */
    private void displayErrorDialog(String error) {
        showPreloader(false);
        enableUIWidgets(false);

        showCustomDialog(new CustomDialogObject(false, R.drawable.ic_error, error, getString(android.R.string.ok), R.drawable.rectangle_curved_red, ""), new CustomDialog.OnActionSelectedListener() {
            @Override
            public void onYesClick(Dialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onNoClick(Dialog dialog) {
                dialog.dismiss();
            }
        }, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                enableUIWidgets(true);
            }
        });
    }



    /**
     * Every dialog here is made non-cancelable, so only its buttons close it. The action and
     * dismiss listeners are attached only when non-null.
     */
    private void showCustomDialog(CustomDialogObject customDialogObject, CustomDialog.OnActionSelectedListener listener, DialogInterface.OnDismissListener dismissListener) {
        CustomDialog dialog = CustomDialog.showDialog(this, customDialogObject);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        if(listener != null) {
            dialog.setOnActionSelectedListener(listener);
        }
        if(dismissListener != null) {
            dialog.setOnDismissListener(dismissListener);
        }
        dialog.show();
    }

    /**
     * Identify results are deliberately discarded, so a failure here never affects login.
     */
    private ApiRequestListener identifyListener = new ApiRequestListener() {
        @Override
        public void onSuccess(Object response) {
            //Ignored
        }

        @Override
        public void onError(Object error) {
            //Ignored
        }

        @Override
        public void onCanceled(Object cancel) {
            AppLogger.error(TAG + " Login Canceled");
        }
    };

    /**
     * Step one of the chain. It expects data.attributes with a token and a non-empty concepts
     * array, and uses the first concept's key and id. An empty array or a missing field throws
     * JSONException, which goes to onError with a String and so shows the generic login error.
     */
    private ApiRequestListener loginListener = new ApiRequestListener() {
        @Override
        public void onSuccess(Object response) {
            try {
                if (response instanceof JSONObject) {
                    JSONObject objData = ((JSONObject) response).getJSONObject("data");
                    JSONObject objAttributes = objData.getJSONObject("attributes");
                    JSONArray arrConcepts = objAttributes.getJSONArray("concepts");

                    // Logged copy without the auth token
                    JSONObject loggedData = new JSONObject(objData.toString());
                    loggedData.getJSONObject("attributes").remove("token");
                    Gson gson = new Gson();
                    LogUtil.e("AAAAADAtaObj:" + gson.toJson(loggedData));

                    //Concepts
                    String conceptValue = arrConcepts.getJSONObject(0).getString("key");
                    String conceptID = arrConcepts.getJSONObject(0).getString("id");

                    // userId and token are kept in fields for later steps. AuthSettings receives
                    // the token and concept data now, but the full session is committed only after
                    // the employee update succeeds.
                    userId = objData.getInt("id");
                    token = objAttributes.getString("token");

                    AuthSettings authSettings = AuthSettings.getInstance();
                    authSettings.setConceptId(conceptValue);
                    authSettings.setToken(token);
                    authSettings.setConceptIDTrue(conceptID);

                    // Step two of the chain: fetch the employee's assigned locations, handled by
                    // locationListener.
                    EmployeesApiCall.with(LoginActivity.this)
                            .getEmployeeLocations(
                                    String.valueOf(userId),
                                    locationListener);
                    AppLogger.info(TAG + " Login Success");
                } else {
                    onError(TAG + " Not a JsonObject");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                onError(TAG + " Exception in Try-Catch");
            }
        }

        // Shared error handling. A JSONObject shaped like {"error":[{"detail":"Invalid
        // password"}]} shows "Invalid password". Any other object, including the String messages
        // passed by onSuccess, shows the generic login error, and so does a body missing that
        // shape.
        @Override
        public void onError(Object error) {
            try {
                AppLogger.error(TAG + " Login Error");
                AppLogger.printRetrofitError(error);

                if (error instanceof JSONObject) {
                    JSONObject jsonObject = (JSONObject) error;

                    AppLogger.printJson(jsonObject);
                    JSONArray jsonArray = jsonObject.getJSONArray("error");
                    String errMsg = jsonArray.getJSONObject(0).getString("detail");

                    displayErrorDialog(errMsg);
                } else {
                    AppLogger.longError(error.toString());
                    displayErrorDialog(getString(R.string.error_logging_you_in));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                displayErrorDialog(getString(R.string.error_logging_you_in));
            }
        }

        @Override
        public void onCanceled(Object cancel) {
            AppLogger.error(TAG + " Login Canceled");
        }
    };

    /**
     * Step two's handler. Only a JSONArray response continues: it is parsed into Location objects
     * stored in AuthSettings, and then step three updates the employee with a body of {"username":
     * loginUsername}.
     */
    private ApiRequestListener locationListener = new ApiRequestListener() {
        @Override
        public void onSuccess(Object response) {
            try {
                if (response instanceof JSONArray) {
                    JSONArray jsonLocs = (JSONArray) response;
                    List<Location> locations = Location.parse(jsonLocs);
                    AuthSettings.getInstance().setLocations(locations);

                    JSONObject params = new JSONObject();
                    params.put("username", loginUsername);

                    EmployeesApiCall.with(LoginActivity.this)
                            .updateEmployee(
                                    String.valueOf(userId),
                                    params,
                                    updateListener);
                    AppLogger.info(TAG + " User Locations Success");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                AppLogger.error(TAG + " Exception in Try-Catch");
                // Routes a parse failure into the String branch of onError, which shows the
                // locations error message.
                onError(TAG + " Exception in Try-Catch");
            }
        }

        @Override
        public void onError(Object error) {
            try {
                AppLogger.error(TAG + " User Locations Error");
                AppLogger.printRetrofitError(error);

                if (error instanceof JSONObject) {
                    JSONObject jsonObject = (JSONObject) error;

                    AppLogger.printJson(jsonObject);
                    JSONArray jsonArray = jsonObject.getJSONArray("error");
                    String errMsg = jsonArray.getJSONObject(0).getString("detail");

                    displayErrorDialog(errMsg);
                } else {
                    AppLogger.longError(error.toString());
                    displayErrorDialog(getString(R.string.error_retrieving_assigned_locations));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                displayErrorDialog(getString(R.string.error_retrieving_assigned_locations));
            }
        }

        @Override
        public void onCanceled(Object cancel) {
            AppLogger.error(TAG + " User Locations Canceled");
        }
    };

    /**
     * Step three's handler. Only an Employee response commits the session, storing the token, the
     * employee and the typed credentials in AuthSettings, and then runs handleUserLogin. Any other
     * type is reported as an error.
     */
    private ApiRequestListener updateListener = new ApiRequestListener() {
        @Override
        public void onSuccess(Object response) {
            if (response instanceof Employee) {
                Employee employee = (Employee) response;

                AuthSettings.getInstance().login(
                        token,
                        employee,
                        loginUsername,
                        loginPassword);
                Toast.makeText(
                        LoginActivity.this,
                        getString(R.string.login_successful),
                        Toast.LENGTH_SHORT).show();
                handleUserLogin();
                AppLogger.info(TAG + " Update Status to Active Success");
            } else {
                onError(TAG + " Not an Employee Object");
            }
        }

        // Same error shape as the login step: the first "detail" of a JSON error body, or
        // otherwise the employee-details message.
        @Override
        public void onError(Object error) {
            try {
                AppLogger.error(TAG + " Update Status to Active Error");
                AppLogger.printRetrofitError(error);

                if (error instanceof JSONObject) {
                    JSONObject jsonObject = (JSONObject) error;

                    AppLogger.printJson(jsonObject);
                    JSONArray jsonArray = jsonObject.getJSONArray("error");
                    String errMsg = jsonArray.getJSONObject(0).getString("detail");

                    displayErrorDialog(errMsg);
                } else {
                    AppLogger.longError(error.toString());
                    displayErrorDialog(getString(R.string.error_retrieving_employee_details));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                displayErrorDialog(getString(R.string.error_retrieving_employee_details));
            }
        }

        @Override
        public void onCanceled(Object cancel) {
            AppLogger.error(TAG + "Update Status to Active Canceled");
        }
    };

    /**
     * Entered after a successful update, after the permission is granted, and on return from
     * location settings. With no session it simply unlocks the form. On API 23 and above a missing
     * fine-location permission triggers a request with code 102; below 23 permissions are granted
     * at install, so it goes straight to the GPS check.
     */
    private void handleUserLogin() {
        enableUIWidgets(false);
        showPreloader(false);

        if (!AuthSettings.getInstance().isLoggedIn()) {
            enableUIWidgets(true);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    AppLogger.error(TAG + " handleUserLogin() - Location Permission Not Granted");
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 102);
                }
                else {
                    AppLogger.info(TAG + " handleUserLogin() - Location Permission Granted");
                    handleGPSChecking();
                }
            }
            else {
                handleGPSChecking();
            }
        }
    }

    /**
     * The GPS prompt appears only when GPS is off and the employee's first role is "driver"; every
     * other role proceeds to MainActivity whatever the GPS state. The positive button rechecks
     * GPS: if it is already on, login proceeds; otherwise location settings open with code 150,
     * whose result re-enters handleUserLogin. The negative button closes the app.
     */
    private void handleGPSChecking() {
        Employee employee = AuthSettings.getInstance().getEmployee();
        if (!DevUtil.isGPSEnabled(this) && employee.getRoles().get(0).equals("driver")) {
            showCustomDialog(new CustomDialogObject(true, R.drawable.ic_confirmation, getString(R.string.gps_disabled_message), getString(R.string.turn_on), R.drawable.rectangle_curved_cyan, getString(R.string.exit)),
                    new CustomDialog.OnActionSelectedListener() {
                        @Override
                        public void onYesClick(Dialog dialog) {
                            dialog.dismiss();
                            if(DevUtil.isGPSEnabled(LoginActivity.this)) {
                                proceedToMainActivity();
                            }
                            else {
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivityForResult(
                                        intent,
                                        150);
                            }
                        }

                        @Override
                        public void onNoClick(Dialog dialog) {
                            dialog.dismiss();
                            finishAffinity();
                        }
                    }, null);
        } else {
            proceedToMainActivity();
        }
    }
}
