package com.midenix.driver_app.api.handlers;

import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Url;

public interface CustomersHandler {

    /**
     * @param customerLink the order's customer link (links.self), a full URL
     */
    @GET
    Call<ResponseBody> getCustomerDetails(@HeaderMap Map<String, String> headers, @Url String customerLink);
}
