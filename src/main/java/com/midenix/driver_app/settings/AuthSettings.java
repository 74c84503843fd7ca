/*
 * Keeps the signed-in user's session in one private SharedPreferences file: the token, the login
 * username and password, each Employee field under its own key, roles and locations as Gson JSON,
 * and two concept ID strings. init creates the single instance once, and getInstance returns it,
 * so init must run first or getInstance returns null. login writes token, employee and credentials
 * together and logout clears every one of them. isLoggedIn and isPartiallyLoggedIn read the token
 * together with the employee id or the concept id to report how far sign-in got. Writes use apply,
 * so new values are visible in memory at once while the disk write happens in the background.
 */
package com.midenix.driver_app.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.midenix.driver_app.models.Employee;
import com.midenix.driver_app.models.Location;
import com.midenix.driver_app.utils.AppLogger;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Class manages the application authentication settings
 * Check the validity of it before logging in or doing actions
 *
 */
public class AuthSettings {

    private static final String TAG_PREF = "SOLO_SharedPreferences";
    private static final String TAG_TOKEN = "SOLO_Token";

    private static final String TAG_LOGIN_USERNAME = "SOLO_Username";
    private static final String TAG_LOGIN_PASSWORD = "SOLO_Password";

    private static final String TAG_TYPE = "SOLO_Type";
    private static final String TAG_ID = "SOLO_Id";
    private static final String TAG_CREATED_AT = "SOLO_CreatedAt";
    private static final String TAG_UPDATED_AT = "SOLO_UpdatedAt";
    private static final String TAG_EMPLOYEE_ID = "SOLO_EmployeeId";

    private static final String TAG_USERNAME = "SOLO_Employee_Username";
    private static final String TAG_FIRSTNAME = "SOLO_Firstname";
    private static final String TAG_LASTNAME = "SOLO_Lastname";
    private static final String TAG_EMAIL = "SOLO_Email";
    private static final String TAG_MOBILE = "SOLO_Mobile";
    private static final String TAG_STATUS = "SOLO_Status";
    private static final String TAG_LOCATION_URI = "SOLO_Location_URI";
    private static final String TAG_ROLES = "SOLO_Roles";
    private static final String TAG_LOCATIONS = "SOLO_Locations";
    private static final String TAG_CONCEPT_ID = "SOLO_Concept_ID";
    private static final String TAG_CONCEPT_ID_TRUE = "SOLO_Concept_ID_TRUE";

    private static final String TAG = "AuthSettings";
    /**
     * Single shared instance, created by init and null until then.
     */
    private static AuthSettings mSettings;
    private SharedPreferences mPreferences;

    /**
     * Initialize the authentication settings
     * Permitting the application to provide an authentication settings object to its users
     * Require Context to resolve shared preference
     *
     * @param context provide context to resolve shared preference
     */
    public static void init(Context context) {
        // Repeated init calls keep the first instance, so a Context passed later is ignored.
        if (mSettings == null) {
            mSettings = new AuthSettings(context);
        }
    }

    public static AuthSettings getInstance() {
        return mSettings;
    }

    /**
     * Constructor and private to permit Singleton instance
     *
     * @param context provide context to resolve shared preference
     */
    private AuthSettings(Context context) {
        this.mPreferences = context.getSharedPreferences(TAG_PREF, Context.MODE_PRIVATE);
    }

    /**
     * Check if user has login and saved the token and valid exists key
     *
     * @return login state
     */
    public boolean isLoggedIn() {

        //Read the token
        String userToken = mPreferences.getString(TAG_TOKEN, null);
        String employeeId = mPreferences.getString(TAG_ID, "");

        // Needs both a stored token and a non-empty employee id. logout removes the token
        // (putString with null removes the key) and blanks the id, so after logout both conditions
        // fail.
        return (userToken != null && !employeeId.isEmpty());
    }

    public boolean isPartiallyLoggedIn() {
        //Read the concept and the token
        String concept = mPreferences.getString(TAG_CONCEPT_ID, null);
        String userToken = mPreferences.getString(TAG_TOKEN, null);

        // Unlike isLoggedIn, this ignores the employee id: a non-blank concept id and a non-blank
        // token are enough, so it can be true while no employee is stored. Blank strings count as
        // missing here, whereas isLoggedIn accepts a blank token.
        return (StringUtils.isNotBlank(concept) && StringUtils.isNotBlank(userToken));
    }

    /**
     * Set authentication information on successful login
     *
     * @param employee The current logged in employee object contains log in token, id and other information
     */
    public void login(String userToken, Employee employee, String username, String password) {

        // A blank token or a null employee aborts before any write, so a rejected login leaves the
        // previous session untouched.
        if (StringUtils.isBlank(userToken) || employee == null) {
            AppLogger.error(TAG + " login() - Token and Error are Null");
            return;
        }

        // Each setter commits its own editor with apply, so these four writes are separate edits
        // rather than one atomic update.
        setToken(userToken);
        setEmployee(employee);
        setLoginUsername(username);
        setLoginPassword(password);
    }

    /**
     * logout the current abstracted user.
     */
    public void logout() {
        // Passing null to the string setters removes their keys, so the getters fall back to their
        // defaults, mostly the empty string. Locations are reset to an empty list rather than
        // removed, so getLocations returns an empty list after logout instead of null.
        setToken(null);
        setEmployee(null);
        setConceptId(null);
        setConceptIDTrue(null);
        setLocations(new ArrayList<Location>());
        setLoginUsername(null);
        setLoginPassword(null);
    }

    public String getConceptIDTrue() {
        // TAG_CONCEPT_ID_TRUE is stored apart from TAG_CONCEPT_ID. logout clears both, but
        // isPartiallyLoggedIn reads only the latter.
        return mPreferences.getString(TAG_CONCEPT_ID_TRUE, "");
    }

    public void setConceptIDTrue(String concept_id) {
        SharedPreferences.Editor edit = mPreferences.edit();
        edit.putString(TAG_CONCEPT_ID_TRUE, concept_id);
        edit.apply();
        AppLogger.info(TAG + " setConceptId() - Concept ID Set");
    }

    public String getConceptId() {
        return mPreferences.getString(TAG_CONCEPT_ID, "");
    }

    public void setConceptId(String concept_id) {
        SharedPreferences.Editor edit = mPreferences.edit();
        edit.putString(TAG_CONCEPT_ID, concept_id);
        edit.apply();

        AppLogger.info(TAG + " setConceptId() - Concept ID Set");
    }

    public String getLoginUsername() {

        return mPreferences.getString(TAG_LOGIN_USERNAME, "");
    }

    public void setLoginUsername(String login_username) {

        SharedPreferences.Editor edit = mPreferences.edit();
        edit.putString(TAG_LOGIN_USERNAME, login_username);
        edit.apply();
    }

    public String getLoginPassword() {

        return mPreferences.getString(TAG_LOGIN_PASSWORD, "");
    }

    public void setLoginPassword(String login_password) {

        SharedPreferences.Editor edit = mPreferences.edit();
        edit.putString(TAG_LOGIN_PASSWORD, login_password);
        edit.apply();
    }

    /**
     * This returns the token for current logged in user.
     *
     * @return token the current logged in user token
     */
    public String getToken() {
        // Returns the empty string, not null, when no token is stored, so this cannot tell absence
        // from an empty token; isLoggedIn reads the raw value instead.
        return mPreferences.getString(TAG_TOKEN, "");
    }

    /**
     * Set the current token on the shared preference
     *
     * @param userToken the token to store
     */
    public void setToken(String userToken) {

        //Saving the token
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(TAG_TOKEN, userToken);
        editor.apply();

        AppLogger.info(TAG + " setToken() - User Token Set");
    }

    /**
     * @return locationUri.
     */
    public String getLocationUri() {
        // Reads the same key that setEmployee fills from the employee's location URI.
        return mPreferences.getString(TAG_LOCATION_URI, "");
    }

    public List<Location> getLocations() {
        // With nothing stored, the empty string reaches Gson, which returns null for empty input,
        // so callers get null before the first setLocations call.
        String locations = mPreferences.getString(TAG_LOCATIONS, "");
        // The anonymous TypeToken subclass keeps the generic List<Location> type at runtime, which
        // Gson needs to build Location elements rather than generic maps.
        Type type = new TypeToken<List<Location>>() {
        }.getType();
        return new Gson().fromJson(locations, type);
    }

    public void setLocations(List<Location> locations) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(TAG_LOCATIONS, new Gson().toJson(locations));
        editor.apply();
    }

    /**
     * Stores the employee status.
     */
    public void setStatus(String status) {
        // Overwrites only the status key, which getEmployee reads back as the employee status.
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(TAG_STATUS, status);
        editor.apply();
    }

    /**
     * This builds and returns the employee from the stored settings
     *
     * @return the current logged in employee
     */
    public Employee getEmployee() {

        // Builds a fresh Employee from the separate keys; any key never written, or cleared, comes
        // back as the empty string.
        Employee employee = new Employee();
        employee.setType(mPreferences.getString(TAG_TYPE, ""));
        employee.setId(mPreferences.getString(TAG_ID, ""));
        employee.setCreatedAt(mPreferences.getString(TAG_CREATED_AT, ""));
        employee.setUpdatedAt(mPreferences.getString(TAG_UPDATED_AT, ""));
        employee.setEmployeeId(mPreferences.getString(TAG_EMPLOYEE_ID, ""));
        employee.setUsername(mPreferences.getString(TAG_USERNAME, ""));
        employee.setFirstname(mPreferences.getString(TAG_FIRSTNAME, ""));
        employee.setLastname(mPreferences.getString(TAG_LASTNAME, ""));
        employee.setEmail(mPreferences.getString(TAG_EMAIL, ""));
        employee.setMobile(mPreferences.getString(TAG_MOBILE, ""));
        employee.setStatus(mPreferences.getString(TAG_STATUS, ""));
        employee.setLocationUri(mPreferences.getString(TAG_LOCATION_URI, ""));

        String roles = mPreferences.getString(TAG_ROLES, "");
        Type type = new TypeToken<List<String>>() {
        }.getType();
        // After logout the roles key holds the empty string, so Gson returns null and the
        // employee's roles are null rather than an empty list.
        List<String> rolesCollection = new Gson().fromJson(roles, type);
        employee.setRoles(rolesCollection);

        AppLogger.info(TAG + " getEmployee() - Employee retrieves from Settings");
        return employee;
    }

    /**
     * Set the current employee object on shared preferences
     *
     * @param userEmployee the employee to store, or null to clear the stored one
     */
    private void setEmployee(Employee userEmployee) {

        // All fields go into one editor and a single apply, so the stored employee is replaced as
        // a whole.
        SharedPreferences.Editor editor = mPreferences.edit();
        if (userEmployee != null) {
            editor.putString(TAG_TYPE, userEmployee.getType());
            editor.putString(TAG_ID, userEmployee.getId());
            editor.putString(TAG_CREATED_AT, userEmployee.getCreatedAt());
            editor.putString(TAG_UPDATED_AT, userEmployee.getUpdatedAt());
            editor.putString(TAG_EMPLOYEE_ID, userEmployee.getEmployeeId());
            editor.putString(TAG_USERNAME, userEmployee.getUsername());
            editor.putString(TAG_FIRSTNAME, userEmployee.getFirstname());
            editor.putString(TAG_LASTNAME, userEmployee.getLastname());
            editor.putString(TAG_EMAIL, userEmployee.getEmail());
            editor.putString(TAG_MOBILE, userEmployee.getMobile());
            editor.putString(TAG_STATUS, userEmployee.getStatus());
            editor.putString(TAG_LOCATION_URI, userEmployee.getLocationUri());
            // Roles are stored as a JSON array string, the form that getEmployee parses with its
            // List<String> TypeToken.
            editor.putString(TAG_ROLES, new Gson().toJson(userEmployee.getRoles()));
        } else {
            // Clearing writes empty strings instead of removing keys; isLoggedIn relies on the id
            // being empty here to report signed out.
            editor.putString(TAG_TYPE, "");
            editor.putString(TAG_ID, "");
            editor.putString(TAG_CREATED_AT, "");
            editor.putString(TAG_UPDATED_AT, "");
            editor.putString(TAG_EMPLOYEE_ID, "");
            editor.putString(TAG_USERNAME, "");
            editor.putString(TAG_FIRSTNAME, "");
            editor.putString(TAG_LASTNAME, "");
            editor.putString(TAG_EMAIL, "");
            editor.putString(TAG_MOBILE, "");
            editor.putString(TAG_STATUS, "");
            editor.putString(TAG_LOCATION_URI, "");
            editor.putString(TAG_ROLES, "");
        }

        editor.apply();
    }

}
