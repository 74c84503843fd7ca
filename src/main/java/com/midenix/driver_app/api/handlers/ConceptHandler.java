/*
 * Retrofit service for GET concepts/{key}, which also sends conceptKey as a request header.
 */
package com.midenix.driver_app.api.handlers;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;

public interface ConceptHandler {

    @GET("concepts/{key}")
    Call<ResponseBody> getConcept(@Path("key") String key, @Header("Solo-Concept-Key") String conceptKey);
}
