/*
 * Sends login, identify and logout requests for the driver. Each request method turns its org.json
 * input into a Gson JsonObject and builds a Retrofit LoginHandler through ApiConnector. It adds
 * headers from the ApiHeaders singleton and enqueues an asynchronous call. In the callback, a 2xx
 * body or a non-2xx error body is parsed into a JSONObject for the listener. Transport, read and
 * parse failures reach listener.onError as the throwable, so listeners must accept both JSONObject
 * and Throwable errors. Instances come only from the with factory.
 */
package com.midenix.driver_app.api.calls;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.midenix.driver_app.api.ApiConnector;
import com.midenix.driver_app.api.ApiDeleteRequestListener;
import com.midenix.driver_app.api.ApiHeaders;
import com.midenix.driver_app.api.ApiRequestListener;
import com.midenix.driver_app.api.handlers.LoginHandler;
import com.midenix.driver_app.utils.LogUtil;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginApiCall {

    public Context context;

    /**
     * Each call builds a new instance, so no state carries over from one request to the next.
     */
    public static LoginApiCall with(Context context){
        return new LoginApiCall(context);
    }

    private LoginApiCall(Context context){
        this.context = context;
    }

    /**
     * Login is sent with the header set that leaves out the concept ID, since it goes through
     * getHeadersWithoutConceptID rather than getHeaders.
     */
    public void login(JSONObject data, final ApiRequestListener listener) {
        try {
            final JsonParser parser = new JsonParser();
            // JSONObject.toString always yields an object literal, so the cast to JsonObject
            // holds; text that Gson cannot parse surfaces as JsonParseException in the outer
            // catch.
            final JsonObject o = (JsonObject) parser.parse(data.toString());
            LoginHandler service = ApiConnector.createService(LoginHandler.class);
            Call<ResponseBody> responseBodyCall = service.login(ApiHeaders.getInstance().getHeadersWithoutConceptID(), o);
            // enqueue returns at once, and the listener is called later from the Retrofit
            // callback, so callers must not expect a result when login returns.
            responseBodyCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (response.isSuccessful()) {
                            // The body stream can be read only once; text that is not JSON raises
                            // JSONException, which goes to onError with the exception.
                            String jsonData = response.body().string();
                            JSONObject json = new JSONObject(jsonData);
                            listener.onSuccess(json);
                        } else {
                            // For a non-2xx status the server's error body must itself be JSON;
                            // for example, a plain-text 500 page becomes a JSONException and not a
                            // JSONObject error.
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
                    // This path covers failures where no HTTP response arrived, such as network
                    // errors, and passes the Throwable through unchanged.
                    listener.onError(t);
                }
            });
        } catch (JsonParseException e) {
            e.printStackTrace();
            listener.onError(e);
        }
    }


    /**
     * Unlike login, this always uses the full header set from getHeaders and logs the request
     * payload and both response kinds.
     */
    public void identifyLoggedIn(JSONObject data, final ApiRequestListener listener) {
        try {
            final JsonParser parser = new JsonParser();
            final JsonObject o = (JsonObject) parser.parse(data.toString());
            LoginHandler service = ApiConnector.createService(LoginHandler.class);
            // The payload is written back out with Gson only for the log; the request itself sends
            // the JsonObject o.
            Log.w("==IdentifyCallB", "Success:" + new Gson().toJson(o));
            Call<ResponseBody> responseBodyCall = service.identify(ApiHeaders.getInstance().getHeaders(), o);
            responseBodyCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (response.isSuccessful()) {
                            String jsonData = response.body().string();
                            Log.w("==IdentifyCallB", "Success:" + jsonData);
                            JSONObject json = new JSONObject(jsonData);
                            listener.onSuccess(json);
                        } else {
                            String jsonData = response.errorBody().string();
                            Log.w("==IdentifyCallB", "ErrorB:" + jsonData);
                            JSONObject json = new JSONObject(jsonData);
                            listener.onError(json);
                        }
                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                        LogUtil.e("AAAAAAAAAAA:" + e.getMessage());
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
     * apiWithCF selects the headers: true sends getHeaders, false sends
     * getHeadersWithoutConceptID. For example, identify(data, l, true) makes the same request as
     * identifyLoggedIn, minus the request-payload log.
     */
    public void identify(JSONObject data, final ApiRequestListener listener, boolean apiWithCF) {
        try {
            final JsonParser parser = new JsonParser();
            final JsonObject o = (JsonObject) parser.parse(data.toString());
            LoginHandler service = ApiConnector.createService(LoginHandler.class);
            Log.w("==IdentifyCall", "AAAA:" + apiWithCF);
            Call<ResponseBody> responseBodyCall;
            if (apiWithCF)
                responseBodyCall = service.identify(ApiHeaders.getInstance().getHeaders(), o);
            else
                responseBodyCall = service.identify(ApiHeaders.getInstance().getHeadersWithoutConceptID(), o);
            responseBodyCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (response.isSuccessful()) {
                            String jsonData = response.body().string();
                            Log.w("==IdentifyCall", "Success:" + jsonData);
                            JSONObject json = new JSONObject(jsonData);
                            listener.onSuccess(json);
                        } else {
                            String jsonData = response.errorBody().string();
                            Log.w("==IdentifyCall", "Error:" + jsonData);
                            JSONObject json = new JSONObject(jsonData);
                            listener.onError(json);
                        }
                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                        LogUtil.e("AAAAAAAAAAA:" + e.getMessage());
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
     * Logout carries only the deviceId, and the listener learns only success or failure, with no
     * body or error object.
     */
    public void logoutCall(String deviceId, final ApiDeleteRequestListener listener){
        try {
            LogUtil.e("AAAAAAAAAAA:"+ deviceId);
            LoginHandler service = ApiConnector.createService(LoginHandler.class);
            Call<ResponseBody> responseBodyCall = service.delete(ApiHeaders.getInstance().getHeaders(),deviceId);
            responseBodyCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Neither body is read; the outcome depends only on the status code, where
                    // isSuccessful means 200 to 299, so a 404 reports onError.
                    if (response.isSuccessful()) {
                        listener.onSuccess();
                    } else {
                        listener.onError();
                    }
                }
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    LogUtil.e("AAAAAAAAAAALogoutError:"+ t.getMessage());
                    listener.onError();
                }
            });
        } catch (JsonParseException e) {
            e.printStackTrace();
            listener.onError();
        }
    }
}
