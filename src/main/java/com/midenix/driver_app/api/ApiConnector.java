package com.midenix.driver_app.api;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit services of the backend, whose address is the setting api.base_url
 * of settings.properties. Callbacks come back on the main thread.
 */
public class ApiConnector {

    private static Retrofit retrofit;

    public static <T> T createService(Class<T> serviceClass) {
        if (retrofit == null) {
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            retrofit = new Retrofit.Builder()
                    .baseUrl(getSetting("api.base_url"))
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable command) {
                            mainHandler.post(command);
                        }
                    })
                    .build();
        }
        return retrofit.create(serviceClass);
    }

    /**
     * Reads a setting shipped with the app in settings.properties
     */
    public static String getSetting(String name) {
        Properties settings = new Properties();
        try (InputStream stream = ApiConnector.class.getResourceAsStream("/settings.properties")) {
            settings.load(stream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return settings.getProperty(name);
    }
}
