/*
 * Wraps the employee, order and driver endpoints of EmployeesHandler and turns each asynchronous
 * Retrofit response into listener callbacks. Each method builds the service, attaches the shared
 * API headers and enqueues the call. On success it parses the JSON body into models such as
 * Employee, OrderEntry or DriverData. HTTP errors are forwarded as the parsed error body, and
 * exceptions or transport failures as Throwables. The order methods share the instance's
 * mOrderEntries list, which several of them grow across pages. They also keep their call in
 * ordersCall, so cancelEmployeeOrders can stop the latest one, which is then reported through
 * onCanceled.
 */
package com.midenix.driver_app.api.calls;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.midenix.driver_app.api.ApiConnector;
import com.midenix.driver_app.api.ApiHeaders;
import com.midenix.driver_app.api.ApiRequestListener;
import com.midenix.driver_app.api.calls.driver.DriverApiRequestListener;
import com.midenix.driver_app.api.calls.driver.DriverData;
import com.midenix.driver_app.api.handlers.EmployeesHandler;
import com.midenix.driver_app.models.Employee;
import com.midenix.driver_app.models.LocationNew;
import com.midenix.driver_app.models.OrderEntry;
import com.midenix.driver_app.models.Pagination;
import com.midenix.driver_app.utils.AppLogger;
import com.midenix.driver_app.utils.LogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EmployeesApiCall {

    private static final String TAG = "EmployeesApiCall";

    /**
     * Holds the most recent location-update call. Each setEmployeeOrDriverLocation replaces it, so
     * only the latest call is reachable through this field.
     */
    public Call<ResponseBody> coordsCall;

    /**
     * Order entries collected by the order methods. The page-only getEmployeeOrders never clears
     * it, so a second run on the same instance adds to the earlier entries. The other order
     * methods clear it on page "1" or on every response.
     */
    public List<OrderEntry> mOrderEntries = new ArrayList<>();

    /**
     * The last order or driver-list call this instance started. Each new order or driver request
     * overwrites it, so cancelEmployeeOrders reaches only the latest one.
     */
    private Call<ResponseBody> ordersCall;
    public Context context;

    private EmployeesApiCall(Context context) {
        this.context = context;
    }

    /**
     * Each call returns a new instance, so mOrderEntries and ordersCall are not shared between
     * callers who obtain separate instances.
     */
    public static EmployeesApiCall with(Context context) {
        return new EmployeesApiCall(context);
    }

    /**
     * Fetches one employee by id and reports Employee.parse of the response's data object. A body
     * with no data object raises a JSONException, which is reported as onError(e).
     */
    public void getEmployeeByID(String employeeID, final ApiRequestListener listener) {
        ApiConnector.createService(EmployeesHandler.class)
                .getEmployeeByID(ApiHeaders.getInstance().getHeaders(), employeeID)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                        try {
                            if (response.isSuccessful()) {
                                String responseStr = response.body().string();
                                JSONObject jsonObject = new JSONObject(responseStr).getJSONObject("data");
                                listener.onSuccess(Employee.parse(jsonObject));
                            } else {
                                String errorBody = response.errorBody().string();
                                // The error body is parsed as JSON. A non-JSON body surfaces as a
                                // JSONException through the catch below instead.
                                JSONObject jsonObject = new JSONObject(errorBody);
                                listener.onError(jsonObject);
                            }

                        } catch (IOException | JSONException e) {
                            e.printStackTrace();
                            listener.onError(e);
                        }

                    }

                    @Override
                    public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                        // Transport failures such as a lost connection arrive here as the
                        // Throwable, with no HTTP response.
                        listener.onError(t);
                    }
                });

    }

    /**
     * Fetches an employee's locations and passes the raw JSONArray found under data to the
     * listener, without mapping it to models.
     */
    public void getEmployeeLocations(String employeeId, final ApiRequestListener listener) {

        ApiConnector.createService(EmployeesHandler.class)
                .getEmployeeLocations(ApiHeaders.getInstance().getHeaders(), employeeId)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(@NonNull Call<ResponseBody> call,
                                           @NonNull Response<ResponseBody> response) {
                        try {
                            if (response.isSuccessful()) {
                                String responseStr = response.body().string();
                                JSONObject jsonObject = new JSONObject(responseStr);
                                // getJSONArray throws if data is absent or holds an object instead
                                // of an array.
                                JSONArray jsonData = jsonObject.getJSONArray("data");

                                listener.onSuccess(jsonData);

                            } else {
                                LogUtil.e("AAAAAAERRRORDNHI");
                                String errorBody = response.errorBody().string();
                                JSONObject jsonObject = new JSONObject(errorBody);
                                listener.onError(jsonObject);
                            }

                        } catch (IOException | JSONException e) {
                            e.printStackTrace();
                            listener.onError(e);
                        }

                    }

                    @Override
                    public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                        listener.onError(t);
                    }

                });
    }

    /**
     * Sends a location update for an employee or driver. requestParams is converted from an
     * org.json JSONObject to a Gson JsonObject by serializing it to text and parsing it back,
     * because the handler takes the Gson type.
     */
    public void setEmployeeOrDriverLocation(String employeeId, JSONObject requestParams,
                                            final ApiRequestListener listener) {
        try {
            JsonParser parser = new JsonParser();
            // The text of a JSONObject is always a JSON object, so the cast holds. A parse failure
            // is caught as JsonParseException at the end of the method.
            JsonObject parsedParams = (JsonObject) parser.parse(requestParams.toString());
            coordsCall = ApiConnector.createService(EmployeesHandler.class)
                    .setEmployeeOrDriverLocation(ApiHeaders.getInstance().getHeaders(), employeeId, parsedParams);

            coordsCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                    try {
                        if (response.isSuccessful()) {
                            String responseStr = response.body().string();
                            JSONObject jsonObject = new JSONObject(responseStr);

                            // The whole response object is passed on, not just its data part.
                            listener.onSuccess(jsonObject);

                        } else {
                            String errorBody = response.errorBody().string();

                            JSONObject jsonObject = new JSONObject(errorBody);

                            listener.onError(jsonObject);
                        }

                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                        listener.onError(e);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    listener.onError(t);
                }
            });
        } catch (JsonParseException e) {
            // Only errors thrown while converting requestParams land here. Anything after enqueue
            // is reported inside the callback.
            e.printStackTrace();
            listener.onError(e);
        }
    }

    /**
     * Updates an employee with the given fields, using the same JSONObject-to-JsonObject
     * conversion as the location update. It reports the updated Employee parsed from the
     * response's data object.
     */
    public void updateEmployee(String employeeId, JSONObject requestParams,
                               final ApiRequestListener listener) {
        try {
            JsonParser parser = new JsonParser();
            JsonObject parsedParams = (JsonObject) parser.parse(requestParams.toString());
            ApiConnector.createService(EmployeesHandler.class)
                    .updateEmployee(ApiHeaders.getInstance().getHeaders(), employeeId, parsedParams)
                    .enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                            try {
                                if (response.isSuccessful()) {
                                    String responseStr = response.body().string();

                                    JSONObject jsonObject = new JSONObject(responseStr);
                                    JSONObject jsonData = jsonObject.getJSONObject("data");

                                    AppLogger.printJson(jsonObject);
                                    // Only the data object is parsed into the Employee. The
                                    // top-level JSON is logged but not passed on.
                                    listener.onSuccess(Employee.parse(jsonData));

                                } else {
                                    String errorBody = response.errorBody().string();

                                    JSONObject jsonObject = new JSONObject(errorBody);

                                    listener.onError(jsonObject);
                                }

                            } catch (IOException | JSONException e) {
                                e.printStackTrace();
                                listener.onError(e);
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            listener.onError(t);
                        }
                    });


        } catch (JsonParseException e) {
            e.printStackTrace();
            listener.onError(e);
        }

    }

    /**
     * Walks every page of open delivery orders, starting at pageNum, and appends each page's
     * entries to mOrderEntries. It calls itself for the next page until the last one arrives. Only
     * then does the listener get a single onSuccess holding the JSON of all collected entries.
     */
    public void getEmployeeOrders(String employeeId, String pageNum, final ApiRequestListener listener) {
        ordersCall = ApiConnector.createService(EmployeesHandler.class)
                .getDeliveryOrders(ApiHeaders.getInstance().getHeaders(), pageNum,
                        "open");
        ordersCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {

                try {
                    if (response.isSuccessful()) {
                        String responseStr = response.body().string();
                        JSONObject jsonObject = new JSONObject(responseStr);
                        JSONArray jsonData = jsonObject.getJSONArray("data");
                        // Pagination is read from the top-level object, next to data, to decide
                        // whether another page follows.
                        Pagination pagination = Pagination.parse(jsonObject);

                        for (int i = 0; i < jsonData.length(); i++) {

                            JSONObject jsonOrder = jsonData.optJSONObject(i);
                            if (jsonOrder != null) {
                                OrderEntry orderEntry = OrderEntry.parse(jsonOrder);
                                // Entries are appended here and never cleared, so every page adds
                                // to what earlier pages collected.
                                mOrderEntries.add(orderEntry);
                            }

                        }
                        // Gson turns an empty list into "[]", which is not blank, so an empty
                        // result still reaches onSuccess.
                        String strOrderEntries = new Gson().toJson(mOrderEntries);
                        if (StringUtils.isNotBlank(strOrderEntries)) {
                            // Keep fetching until the last page, then report all collected entries
                            if (pagination.getTotalPages() == 0) {
                                listener.onSuccess(strOrderEntries);
                            } else if (pagination.getCurrentPage() == pagination.getTotalPages()) {
                                listener.onSuccess(strOrderEntries);
                            } else {
                                // Example: with 3 total pages and current page 1, this requests
                                // page "2". Page 2 then requests page 3, and page 3 matches
                                // current == total and reports the entries of all three pages. A
                                // total of 0 pages reports at once.
                                String nextPage = String.valueOf(pagination.getCurrentPage() + 1);
                                // Each recursive call replaces ordersCall, so cancelEmployeeOrders
                                // stops whichever page is in flight. A cancelled page ends the
                                // walk through onCanceled.
                                getEmployeeOrders(employeeId, nextPage, listener);
                            }

                        } else {
                            listener.onError(TAG + " Order Entries Not Found");
                        }
                    } else {
                        String errorBody = response.errorBody().string();
                        JSONObject jsonObject = new JSONObject(errorBody);
                        listener.onError(jsonObject);
                    }

                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                    listener.onError(e);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                // Cancelling through cancelEmployeeOrders makes Retrofit call onFailure with
                // isCanceled true, so a deliberate cancel is reported as onCanceled instead of as
                // an error.
                if (call.isCanceled()) {
                    listener.onCanceled(t);
                } else {
                    listener.onError(t);
                }
            }
        });
    }


    /**
     * Fetches one page of open delivery orders for a location, sending page, status and location
     * as query map entries. It reports only that page's entries.
     */
    public void getNonDriverDeliveryOrder(String pageNum, final ApiRequestListener listener, String locationId) {
        EmployeesHandler employeesHandler = ApiConnector.createService(EmployeesHandler.class);
        Map<String, String> map = new HashMap<>();
        map.put("page", pageNum);
        map.put("filter[status]", "open");
        map.put("filter[location]", locationId);
        ordersCall = employeesHandler.getNonDriverDeliveryOrders(ApiHeaders.getInstance().getHeaders(),
                map);
        ordersCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {

                try {

                    if (response.isSuccessful()) {
                        String responseStr = response.body().string();
                        JSONObject jsonObject = new JSONObject(responseStr);
                        JSONArray jsonData = jsonObject.getJSONArray("data");
                        Pagination.parse(jsonObject);

                        // Cleared on every response, so the reported list holds only the entries
                        // of this page.
                        mOrderEntries.clear();
                        for (int i = 0; i < jsonData.length(); i++) {

                            JSONObject jsonOrder = jsonData.optJSONObject(i);
                            if (jsonOrder != null) {
                                OrderEntry orderEntry = OrderEntry.parse(jsonOrder);
                                mOrderEntries.add(orderEntry);
                            }
                        }

                        String strOrderEntries = new Gson().toJson(mOrderEntries);
                        if (StringUtils.isNotBlank(strOrderEntries)) {
                            listener.onSuccess(strOrderEntries);

                        } else {
                            listener.onError(TAG + " Order Entries Not Found");
                        }


                    } else {
                        String errorBody = response.errorBody().string();
                        JSONObject jsonObject = new JSONObject(errorBody);
                        listener.onError(jsonObject);
                    }

                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                    listener.onError(e);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                if (call.isCanceled()) {
                    listener.onCanceled(t);
                } else {
                    listener.onError(t);
                }
            }
        });
    }


    /**
     * Fetches one page of orders for a status and date range and asks the server to include each
     * order's location. It reports the accumulated list after every page. Page "1" clears
     * mOrderEntries first, so a caller loading pages 1, 2 and 3 in turn receives the entries of
     * page 1, then pages 1+2, then pages 1+2+3.
     */
    public void getEmployeeOrders(String employeeId, String status, String pageNum, final ApiRequestListener listener,
                                  String fromDate, String toDate) {
        ordersCall = ApiConnector.createService(EmployeesHandler.class)
                .getEmployeeOrders(ApiHeaders.getInstance().getHeaders(), status,
                        pageNum, fromDate, toDate, "location");
        ordersCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {

                try {

                    if (response.isSuccessful()) {
                        String responseStr = response.body().string();
                        JSONObject jsonObject = new JSONObject(responseStr);
                        JSONArray jsonData = jsonObject.getJSONArray("data");
                        JSONArray locationArrayJSON;
                        try {
                            // A response without an included array throws here. The exception is
                            // caught locally, so the orders are still listed, only without a
                            // location attached.
                            locationArrayJSON = jsonObject.getJSONArray("included");
                        } catch (Exception e) {
                            locationArrayJSON = null;
                            e.printStackTrace();
                        }
                        // This is a string comparison, so only the exact text "1" clears the list.
                        if (pageNum.equals("1")) {
                            mOrderEntries.clear();
                        }
                        Pagination.parse(jsonObject);

                        for (int i = 0; i < jsonData.length(); i++) {

                            JSONObject jsonOrder = jsonData.optJSONObject(i);
                            if (jsonOrder != null) {
                                OrderEntry orderEntry = OrderEntry.parse(jsonOrder);

                                // Attach the matching included location to the order
                                if (locationArrayJSON != null) {
                                    // A linear scan of the included entries for each order.
                                    // Example: with included ids "3" and "7" and an order whose
                                    // location id is 7, the first entry is skipped, the second is
                                    // attached and the loop stops.
                                    for (int j = 0; j < locationArrayJSON.length(); j++) {

                                        JSONObject locationJsonObj = locationArrayJSON.optJSONObject(j);
                                        LocationNew locationNew = new Gson().fromJson(locationJsonObj.toString(), LocationNew.class);
                                        Log.e("AAAAASss", "AAAAAAOrderLocatioSSn:" + new Gson().toJson(locationNew));
                                        // Included ids are strings, so each is converted with
                                        // Integer.parseInt before it is compared with the order's
                                        // numeric location id.
                                        if (orderEntry.getLocationId() == Integer.parseInt(locationNew.id)) {
                                            orderEntry.location = locationNew;

                                            Log.e("AAAAASss", "AAAAAAOrderLocation:" + new Gson().toJson(orderEntry.location));
                                            break;
                                        }

                                    }
                                }

                                // The order is added whether or not a location matched.
                                mOrderEntries.add(orderEntry);
                            }
                        }

                        String strOrderEntries = new Gson().toJson(mOrderEntries);
                        if (StringUtils.isNotBlank(strOrderEntries)) {
                            listener.onSuccess(strOrderEntries);

                        } else {
                            listener.onError(TAG + " Order Entries Not Found");
                        }


                    } else {
                        String errorBody = response.errorBody().string();
                        JSONObject jsonObject = new JSONObject(errorBody);
                        listener.onError(jsonObject);
                    }

                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                    listener.onError(e);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (call.isCanceled()) {
                    listener.onCanceled(t);
                } else {
                    listener.onError(t);
                }
            }
        });
    }

    /**
     * Same flow as the status and date-range order request, but against the closed-orders
     * endpoint. Pages accumulate the same way, with page "1" clearing mOrderEntries.
     */
    public void getCloseEmployeeOrder(String employeeId, String status,
                                      String pageNum,
                                      final ApiRequestListener listener,
                                      String fromDate,
                                      String toDate) {
        ordersCall = ApiConnector.createService(EmployeesHandler.class)
                .getEmployeeClosedOrders(ApiHeaders.getInstance().getHeaders(),
                        status,
                        pageNum,
                        fromDate,
                        toDate,
                        "location");
        ordersCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {

                try {
                    if (response.isSuccessful()) {
                        String responseStr = response.body().string();
                        JSONObject jsonObject = new JSONObject(responseStr);
                        JSONArray jsonData = jsonObject.getJSONArray("data");
                        JSONArray locationArrayJSON;
                        try {

                            locationArrayJSON = jsonObject.getJSONArray("included");
                        } catch (Exception e) {
                            // A missing included array falls back to null, which leaves the orders
                            // without a location.
                            locationArrayJSON = null;
                            e.printStackTrace();
                        }
                        Pagination.parse(jsonObject);
                        if (pageNum.equals("1")) {
                            mOrderEntries.clear();
                        }
                        for (int i = 0; i < jsonData.length(); i++) {

                            JSONObject jsonOrder = jsonData.optJSONObject(i);
                            if (jsonOrder != null) {
                                OrderEntry orderEntry = OrderEntry.parse(jsonOrder);

                                // Attach the matching included location to the order
                                if (locationArrayJSON != null) {
                                    for (int j = 0; j < locationArrayJSON.length(); j++) {

                                        JSONObject locationJsonObj = locationArrayJSON.optJSONObject(j);
                                        LocationNew locationNew = new Gson().fromJson(locationJsonObj.toString(), LocationNew.class);
                                        Log.e("AAAAASss", "AAAAAAOrderLocatioSSn:" + new Gson().toJson(locationNew));
                                        // Matches the order's location id against each included id
                                        // and stops at the first match.
                                        if (orderEntry.getLocationId() == Integer.parseInt(locationNew.id)) {
                                            orderEntry.location = locationNew;

                                            Log.e("AAAAASss", "AAAAAAOrderLocation:" + new Gson().toJson(orderEntry.location));
                                            break;
                                        }

                                    }
                                }

                                mOrderEntries.add(orderEntry);
                            }
                        }

                        String strOrderEntries = new Gson().toJson(mOrderEntries);
                        if (StringUtils.isNotBlank(strOrderEntries)) {
                            // Reports the whole accumulated list after each page, not only the
                            // entries just fetched.
                            listener.onSuccess(strOrderEntries);

                        } else {
                            listener.onError(TAG + " Order Entries Not Found");
                        }

                    } else {
                        String errorBody = response.errorBody().string();
                        JSONObject jsonObject = new JSONObject(errorBody);
                        listener.onError(jsonObject);
                    }

                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                    listener.onError(e);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (call.isCanceled()) {
                    listener.onCanceled(t);
                } else {
                    listener.onError(t);
                }
            }
        });
    }

    /**
     * Fetches one page of drivers for a location and maps the body straight to DriverData with
     * Gson. The call is stored in ordersCall, so cancelEmployeeOrders also cancels a pending
     * driver request, and it replaces any order call held there.
     */
    public void getDriversList(int locationId, String pageNum, final DriverApiRequestListener listener) {
        ordersCall = ApiConnector.createService(EmployeesHandler.class)
                .getDriverList(ApiHeaders.getInstance().getHeaders(),
                        "driver",
                        pageNum, String.valueOf(locationId));
        ordersCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {

                try {
                    if (response.isSuccessful()) {
                        String responseStr = response.body().string();
                        DriverData driverData = new Gson().fromJson(responseStr, DriverData.class);
                        // Gson returns null for an empty body, and that case is reported as an
                        // error instead of a success.
                        if (driverData != null) {
                            listener.onSuccess(driverData);
                        } else {
                            listener.onError(TAG + " Null OrderPayment Object");
                        }

                    } else {
                        String errorBody = response.errorBody().string();
                        JSONObject jsonObject = new JSONObject(errorBody);
                        listener.onError(jsonObject);
                    }

                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                    listener.onError(e);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (call.isCanceled()) {
                    listener.onCanceled(t);
                } else {
                    listener.onError(t);
                }
            }
        });
    }

    /**
     * Sends requestParams, converted to a Gson JsonObject, to updateOrderDriver together with
     * driverId. The call is not kept in ordersCall, so cancelEmployeeOrders does not affect it.
     */
    public void updatOrderDriver(String driverId, JSONObject requestParams, final ApiRequestListener listener) {
        try {
            JsonParser parser = new JsonParser();
            JsonObject parsedParams = (JsonObject) parser.parse(requestParams.toString());
            ApiConnector.createService(EmployeesHandler.class)
                    .updateOrderDriver(ApiHeaders.getInstance().getHeaders(), driverId, parsedParams)
                    .enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                            try {
                                if (response.isSuccessful()) {
                                    String responseStr = response.body().string();

                                    JSONObject jsonObject = new JSONObject(responseStr);
                                    // Fails with JSONException when the response has no "data" object
                                    jsonObject.getJSONObject("data");

                                    AppLogger.printJson(jsonObject);
                                    // The listener receives the full response object, not the data
                                    // part checked above.
                                    listener.onSuccess(jsonObject);

                                } else {
                                    String errorBody = response.errorBody().string();

                                    JSONObject jsonObject = new JSONObject(errorBody);

                                    listener.onError(jsonObject);
                                }

                            } catch (IOException | JSONException e) {
                                e.printStackTrace();
                                listener.onError(e);
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            listener.onError(t);
                        }
                    });


        } catch (JsonParseException e) {
            e.printStackTrace();
            listener.onError(e);
        }
    }

    /**
     * Cancels only the call last stored in ordersCall. Employee, location and driver-assignment
     * calls are not tracked there and keep running. With no call started, this does nothing.
     */
    public void cancelEmployeeOrders() {
        if (ordersCall != null) {
            // For a call still in flight, this leads to onFailure, where the order and driver-list
            // methods report onCanceled.
            ordersCall.cancel();
        }
    }

}
