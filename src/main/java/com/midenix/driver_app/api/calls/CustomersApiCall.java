/*
 * Requests one customer's details and delivers a parsed Customer to an ApiRequestListener. The
 * constructor creates the CustomersHandler service once per instance, and getCustomerDetails
 * reuses it. getCustomerDetails sends the shared API headers and the customer link, then enqueues
 * the call. There are three outcomes: a success whose data object parses into a Customer, an HTTP
 * error whose body is passed on as a JSONObject, or a Throwable for exceptions and transport
 * failures.
 */
package com.midenix.driver_app.api.calls;

import android.content.Context;

import com.midenix.driver_app.api.ApiConnector;
import com.midenix.driver_app.api.ApiHeaders;
import com.midenix.driver_app.api.ApiRequestListener;
import com.midenix.driver_app.api.handlers.CustomersHandler;
import com.midenix.driver_app.models.Customer;
import com.midenix.driver_app.utils.LogUtil;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CustomersApiCall {

    private static final String TAG = "CustomersApiCall";
    private Context mContext;
    private CustomersHandler mCustomersHandler;

    public static CustomersApiCall with(Context context) {
        return new CustomersApiCall(context);
    }

    private CustomersApiCall(Context context) {
        mContext = context;
        // The service is built here rather than per request, so every call on this instance goes
        // through the same handler object.
        mCustomersHandler = ApiConnector.createService(CustomersHandler.class);
    }

    public void getCustomerDetails(String customerLink, final ApiRequestListener listener) {
        // customerLink is forwarded unchanged to the handler, along with the headers from the
        // ApiHeaders singleton.
        Call<ResponseBody> customerDetails = mCustomersHandler.getCustomerDetails(ApiHeaders.getInstance().getHeaders(), customerLink);

        customerDetails.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                try {

                    if (response.isSuccessful()) {

                        String responseStr = response.body().string();
                        JSONObject jsonObject = new JSONObject(responseStr);
                        // getJSONObject throws JSONException when the body has no object under
                        // "data", and the catch below turns that into onError(e).
                        JSONObject jsonData = jsonObject.getJSONObject("data");

                        Customer customer = Customer.parse(jsonData);
                        // A null from Customer.parse is reported as a string error tagged with
                        // this class name, so the listener is not handed a null customer.
                        if (customer != null) {
                            listener.onSuccess(customer);
                        } else {
                            listener.onError(TAG + " Null Customer Object");
                        }

                    } else {
                        String errorBody = response.errorBody().string();
                        LogUtil.e("AAAAServerERrorResponse:" + errorBody);
                        // A non-JSON error body makes this constructor throw, so the listener then
                        // gets the JSONException instead of the error text.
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
    }
}
