/*
 * Fetches order details, payment and status lists, and sends order status updates through a
 * Retrofit OrdersHandler made when the instance is built. Three methods report through
 * ApiRequestListener, handing it a raw JSONObject or a parsed OrderPayment. getStatuses uses Gson
 * to map the body onto OrderStatusData for a StatusApiRequestListener. Every call sends the
 * getHeaders header set. A server error body reaches onError as a JSONObject, a transport or parse
 * failure as a Throwable, and a null parse result as a TAG-prefixed String.
 */
package com.midenix.driver_app.api.calls;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.midenix.driver_app.api.ApiConnector;
import com.midenix.driver_app.api.ApiHeaders;
import com.midenix.driver_app.api.ApiRequestListener;
import com.midenix.driver_app.api.calls.status.OrderStatusData;
import com.midenix.driver_app.api.calls.status.StatusApiRequestListener;
import com.midenix.driver_app.api.handlers.OrdersHandler;
import com.midenix.driver_app.models.OrderPayment;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrdersApiCall {
    /**
     * Prefixes the String error messages handed to listeners, so their source class can be told
     * apart.
     */
    private static final String TAG = "OrdersApiCall";

    /**
     * Returns a fresh instance each time; each instance builds its own OrdersHandler service.
     */
    public static OrdersApiCall with(Context context) {
        return new OrdersApiCall(context);
    }

    private Context mContext;
    /**
     * Built in the constructor and shared by all request methods; updateOrderStatus replaces it,
     * so later calls on the same instance use the new service.
     */
    private OrdersHandler mOrdersHandler;


    private OrdersApiCall(Context context) {
        mContext = context;
        mOrdersHandler = ApiConnector.createService(OrdersHandler.class);
    }

    public void getOrderDetails(String orderId, final ApiRequestListener listener) {
        // Sends the order id with a fixed comma-separated string of three names; a successful body
        // is passed on whole as a JSONObject.
        mOrdersHandler.getOrderDetails(ApiHeaders.getInstance().getHeaders(), orderId, "customerAddress,items,location")
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            if (response.isSuccessful()) {
                                String jsonData = response.body().string();
                                JSONObject json = new JSONObject(jsonData);
                                listener.onSuccess(json);
                            } else {
                                String jsonData = response.errorBody().string();
                                JSONObject json = new JSONObject(jsonData);
                                listener.onError(json);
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

    /**
     * The order id goes as a separate argument, and the data object, converted to a Gson
     * JsonObject, is the request body.
     */
    public void updateOrderStatus(String orderId, JSONObject data, final ApiRequestListener listener) {
        try {
            final JsonParser parser = new JsonParser();
            final JsonObject object = (JsonObject) parser.parse(data.toString());

            mOrdersHandler = ApiConnector.createService(OrdersHandler.class);
            mOrdersHandler.updateOrderStatus(ApiHeaders.getInstance().getHeaders(), orderId, object)
                    .enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            try {
                                if (response.isSuccessful()) {
                                    String jsonData = response.body().string();
                                    JSONObject json = new JSONObject(jsonData);
                                    listener.onSuccess(json);
                                } else {
                                    String jsonData = response.errorBody().string();
                                    JSONObject json = new JSONObject(jsonData);
                                    listener.onError(json);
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


    public void getPaymentDetails(String orderId, final ApiRequestListener listener) {
        mOrdersHandler.getPaymentDetails(ApiHeaders.getInstance().getHeaders(), orderId)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            if (response.isSuccessful()) {
                                String jsonData = response.body().string();
                                JSONObject json = new JSONObject(jsonData);
                                // Only the first element of the data array is used; a missing data
                                // key or an empty array, as in {"data":[]}, throws JSONException
                                // and reaches onError as the exception.
                                OrderPayment payment = OrderPayment.parse(json.getJSONArray("data").getJSONObject(0));

                                // A null from OrderPayment.parse is reported as a String error and
                                // not as an exception.
                                if (payment != null) {
                                    listener.onSuccess(payment);
                                } else {
                                    listener.onError(TAG + " Null OrderPayment Object");
                                }
                            } else {
                                String jsonData = response.errorBody().string();
                                JSONObject json = new JSONObject(jsonData);
                                listener.onError(json);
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

    public void getStatuses(final StatusApiRequestListener listener) {
        mOrdersHandler.getStatuses(ApiHeaders.getInstance().getHeaders()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.isSuccessful()) {
                        String jsonData = response.body().string();
                        // Gson maps the whole body onto OrderStatusData and returns null for an
                        // empty body; malformed JSON throws a JsonParseException subtype, caught
                        // below.
                        OrderStatusData statusData = new Gson().fromJson(jsonData, OrderStatusData.class);

                        if (statusData != null) {
                            listener.onSuccess(statusData);
                        } else {
                            listener.onError(TAG + " Null OrderPayment Object");
                        }
                    } else {
                        String jsonData = response.errorBody().string();
                        JSONObject json = new JSONObject(jsonData);
                        listener.onError(json);
                    }
                } catch (IOException | JSONException | JsonParseException e) {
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
