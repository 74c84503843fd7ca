/*
 * Fetches a concept configuration for a key and hands it to a ConceptApiRequestListener. A caller
 * gets an instance through with(), then calls getConcept. getConcept builds a ConceptHandler
 * service, enqueues the request and, on a successful response, maps the body text to a ConceptData
 * with Gson. HTTP errors, transport failures and exceptions thrown while handling the response all
 * end in listener.onError with an empty message.
 */
package com.midenix.driver_app.api.calls;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.midenix.driver_app.api.ApiConnector;
import com.midenix.driver_app.api.ConceptApiRequestListener;
import com.midenix.driver_app.api.handlers.ConceptHandler;
import com.midenix.driver_app.models.concept.ConceptData;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ConceptApiCall {

    public Context context;

    public static ConceptApiCall with(Context context) {
        return new ConceptApiCall(context);
    }

    private ConceptApiCall(Context context) {
        this.context = context;
    }

    public void getConcept(final ConceptApiRequestListener listener, String configKey) {
        try {
            // The same configKey value is given as both arguments of the handler's getConcept.
            Call<ResponseBody> responseBodyCall = ApiConnector.createService(ConceptHandler.class)
                    .getConcept(configKey, configKey);

            responseBodyCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        // The body is read as text before the success check. Any exception thrown
                        // while reading it or while Gson maps it is caught below and reported as
                        // onError("").
                        String responseStr = response.body().string();


                        Log.e("AAAAAss","AAAASs"+responseStr);
                        if (response.isSuccessful()) {
                            ConceptData conceptData = new Gson().fromJson(responseStr, ConceptData.class);

                            listener.onSuccess(conceptData);

                        } else {
                            listener.onError("");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        listener.onError("");
                    }

                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // A transport failure is reported the same way as an HTTP error, with no
                    // detail from the Throwable.
                    listener.onError("");
                }
            });
        } catch (JsonParseException e) {
            e.printStackTrace();
            listener.onError("");
        }
    }

}
