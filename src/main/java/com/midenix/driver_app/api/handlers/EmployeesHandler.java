/*
 * Retrofit service for the employee endpoints. It covers reading an employee and its locations,
 * posting coordinates, patching the employee, listing orders and drivers, and assigning orders to
 * a driver. Every call takes its headers as a map, resolves its path against the Retrofit base URL
 * and returns a raw ResponseBody that the caller parses.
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
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface EmployeesHandler {

    @GET("employees/{id}")
    Call<ResponseBody> getEmployeeByID(@HeaderMap Map<String, String> headers, @Path("id") String employeeId);

    @GET("employees/{id}/locations")
    Call<ResponseBody> getEmployeeLocations(@HeaderMap Map<String, String> headers, @Path("id") String employeeId);

    /**
     * Posts the caller's JSON body to the employee's coordinates collection.
     */
    @POST("employees/{id}/coordinates")
    Call<ResponseBody> setEmployeeOrDriverLocation(@HeaderMap Map<String, String> headers, @Path("id") String employeeId,
                                                   @Body JsonObject body);

    /**
     * Partial update of the employee resource, carrying the JSON body given.
     */
    @PATCH("employees/{id}")
    Call<ResponseBody> updateEmployee(@HeaderMap Map<String, String> headers, @Path("id") String employeeId,
                                      @Body JsonObject body);

    /**
     * A null argument makes Retrofit leave that query parameter out of the URL, so page and status
     * are each optional.
     */
    @GET("employee/orders")
    Call<ResponseBody> getDeliveryOrders(@HeaderMap Map<String, String> headers, @Query("page") String page,
                                         @Query("filter[status]") String status);

    /**
     * Each map entry becomes a query parameter, so the caller picks the filters and paging.
     */
    @GET("orders")
    Call<ResponseBody> getNonDriverDeliveryOrders(@HeaderMap Map<String, String> headers, @QueryMap Map<String, String> query);

    /**
     * Same endpoint as getDeliveryOrders, adding a date range and an include list; each null value
     * drops its parameter.
     */
    @GET("employee/orders")
    Call<ResponseBody> getEmployeeOrders(@HeaderMap Map<String, String> headers, @Query("filter[status]") String status,
                                         @Query("page") String page, @Query("filter[from]") String from,
                                         @Query("filter[to]") String to, @Query("include") String include);

    /**
     * Builds exactly the same request as getEmployeeOrders for the same arguments.
     */
    @GET("employee/orders")
    Call<ResponseBody> getEmployeeClosedOrders(@HeaderMap Map<String, String> headers, @Query("filter[status]") String status,
                                               @Query("page") String page, @Query("filter[from]") String from,
                                               @Query("filter[to]") String to, @Query("include") String include);

    /**
     * Lists employees filtered by role and location, one page per call.
     */
    @GET("employees")
    Call<ResponseBody> getDriverList(@HeaderMap Map<String, String> headers, @Query("filter[role]") String role,
                                     @Query("page") String page, @Query("filter[location]") String locationId);

    /**
     * The driver comes from the path and everything else from the JSON body.
     */
    @POST("employees/{id}/orders")
    Call<ResponseBody> updateOrderDriver(@HeaderMap Map<String, String> headers, @Path("id") String driverId,
                                         @Body JsonObject body);
}
