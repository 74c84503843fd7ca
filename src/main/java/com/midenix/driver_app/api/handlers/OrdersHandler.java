/*
 * Retrofit service for a single order: reading it with related resources, patching it and reading
 * its payments, plus fetching the list of order statuses.
 */
package com.midenix.driver_app.api.handlers;

import com.google.gson.JsonObject;

import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.PATCH;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface OrdersHandler {

    /**
     * include asks the server to embed related resources, and a null include leaves the parameter
     * out.
     */
    @GET("orders/{id}")
    Call<ResponseBody> getOrderDetails(@HeaderMap Map<String, String> headers, @Path("id") String orderId,
                                       @Query("include") String include);

    /**
     * Sends a PATCH of the order carrying the caller's JSON body.
     */
    @PATCH("orders/{id}")
    Call<ResponseBody> updateOrderStatus(@HeaderMap Map<String, String> headers, @Path("id") String orderId,
                                         @Body JsonObject body);

    @GET("orders/{id}/payments")
    Call<ResponseBody> getPaymentDetails(@HeaderMap Map<String, String> headers, @Path("id") String orderId);

    @GET("order-statuses")
    Call<ResponseBody> getStatuses(@HeaderMap Map<String, String> headers);
}
