/*
 * Retrofit service for logging in and for registering or removing a device, each returning the raw
 * response body.
 */
package com.midenix.driver_app.api.handlers;

import com.google.gson.JsonObject;

import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface LoginHandler {

    @POST("auth/login")
    Call<ResponseBody> login(@HeaderMap Map<String, String> headers, @Body JsonObject body);

    /**
     * Registers a device from a JSON body; delete later removes a device by the id in its path.
     */
    @POST("devices")
    Call<ResponseBody> identify(@HeaderMap Map<String, String> headers, @Body JsonObject body);

    @DELETE("devices/{id}")
    Call<ResponseBody> delete(@HeaderMap Map<String, String> headers, @Path("id") String deviceId);
}
