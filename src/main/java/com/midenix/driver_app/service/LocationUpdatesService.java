/*
 * Started service that asks for high-accuracy fused location fixes and posts each fix to the
 * employee location endpoint, showing an ongoing notification and running in the foreground on
 * Android O and above. onCreate builds the callback and the request before asking for updates,
 * then starts a timer that ticks once per second. Each tick counts seconds while MainActivity is
 * not visible; once the count reaches AppSession.restoreTimer(), it clears
 * isAllowedToSendLocation, and the callback stops posting. Values.CURRENT_LAT_AND_LNG is a shared
 * static anchor: a fix 2000 m or more away from it replaces it and is posted again. onDestroy
 * cancels the timer, the location updates, any coordinate post still in flight and the
 * notification.
 */
package com.midenix.driver_app.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.midenix.driver_app.MainActivity;
import com.midenix.driver_app.R;
import com.midenix.driver_app.api.ApiRequestListener;
import com.midenix.driver_app.api.calls.EmployeesApiCall;
import com.midenix.driver_app.constants.Values;
import com.midenix.driver_app.session.AppSession;
import com.midenix.driver_app.settings.AuthSettings;
import com.midenix.driver_app.utils.AppLogger;
import com.midenix.driver_app.utils.LogUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationUpdatesService extends Service {

    private static final String TAG = "LocationUpdatesService";

    private static final String CHANNEL_ID = "channel_01";

    /**
     * Default interval for location updates in milliseconds.
     */
    public static final long UPDATE_INTERVAL_IN_MILLISECONDS = 20000;
    /**
     * Fastest interval for location updates in milliseconds.
     */
    public static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = UPDATE_INTERVAL_IN_MILLISECONDS;


    /**
     * Passed to the builder's constructor; on O and above setChannelId replaces it with
     * CHANNEL_ID, the channel this class creates.
     */
    private static final String NOTIFICATION_CHANNEL = "1";


    public FusedLocationProviderClient mFusedLocationClient;

    private EmployeesApiCall employeesApiCall;

    /**
     * Newest fix from the callback, which may be null; stopLocationUpdates clears it.
     */
    public Location mCurrentLocation;

    public LocationRequest mLocationRequest;

    private LocationCallback mLocationCallback;

    /**
     * Written only by the timer's Runnable and read only by the location callback. Both run on the
     * main looper, so neither sees the other's change partway through.
     */
    private boolean isAllowedToSendLocation = true;

    /**
     * Static, so all instances share it; each startTimerService replaces it with a new Timer.
     */
    private static Timer timer;

    /**
     * Seconds in a row that the app has not been visible; reset to 0 as soon as it is visible.
     */
    private int timerSched;

    /**
     * Notification id used by startForeground, notify and cancel, so onDestroy removes the same
     * notification.
     */
    private int mId = 1;

    private NotificationManager mNotificationManager;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        AppLogger.info(TAG + " onStartCommand()");
        // START_STICKY lets the system recreate the service after killing it, and onCreate then
        // repeats the whole setup.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppLogger.info(TAG + " onCreate()");

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        employeesApiCall = EmployeesApiCall.with(this);

        // requestLocationUpdates needs both mLocationCallback and mLocationRequest, so these two
        // calls must come first.
        createLocationCallback();
        createLocationRequest();
        displayNotification();
        requestLocationUpdates();
        startTimerService();
    }


    private void startTimerService() {
        timer = new Timer();
        TimerTask timerTask = new TimeDisplayTimerTask();
        // Runs right away and then every 1000 ms on the Timer's own thread; the task hands its
        // work to the main thread.
        timer.scheduleAtFixedRate(timerTask, 0, 1000);
    }

    @Override
    public void onDestroy() {
        AppLogger.info(TAG + " onDestroy()");
        timer.cancel();
        stopLocationUpdates();
        mNotificationManager.cancel(mId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        AppLogger.info(TAG + " onBind()");
        return null;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        AppLogger.info(TAG + " onTaskRemoved()");
        // Swiping the app out of recents stops the service, and onDestroy then shuts down the
        // timer and the updates.
        stopSelf();
        super.onTaskRemoved(rootIntent);
    }

    private void sendLocation(String lat, String lng) {
        String latAndLng = "(" + lat + ", " + lng + ")";
        AppLogger.info(latAndLng);
        try {

            JSONObject jsonObject = new JSONObject();
            // The body is {"lat": ..., "long": ...} with string values; coordinatesListener
            // receives the result.
            jsonObject.put("lat", lat);
            jsonObject.put("long", lng);

            employeesApiCall.setEmployeeOrDriverLocation(AuthSettings.getInstance().getEmployee().getId(), jsonObject, coordinatesListener);

        } catch (JSONException e) {
            e.printStackTrace();
            AppLogger.error(getString(R.string.error_posting_coordinates));
        }
    }

    /**
     * Works in meters. If the second point is at least 2000 m from the first, it becomes the new
     * anchor and its coordinates are posted again. With an anchor at (0, 0), a fix at (0.02, 0) is
     * about 2.2 km away and is sent; a fix at (0.01, 0) is about 1.1 km away and is not.
     */
    private void getKmFromLatLong(double lat1, double lng1, double lat2, double lng2) {

        try {

            Location loc1 = new Location("");
            loc1.setLatitude(lat1);
            loc1.setLongitude(lng1);

            Location loc2 = new Location("");
            loc2.setLatitude(lat2);
            loc2.setLongitude(lng2);

            float distanceInMeters = loc1.distanceTo(loc2);

            if (distanceInMeters >= 2000) {
                Values.CURRENT_LAT_AND_LNG = new LatLng(lat2, lng2);
                sendLocation(String.valueOf(Values.CURRENT_LAT_AND_LNG.latitude), String.valueOf(Values.CURRENT_LAT_AND_LNG.longitude));
            }

        } catch (Exception e) {
            // Any exception is only printed, and the anchor then stays as it was.
            e.printStackTrace();
        }
    }

    private void createLocationCallback() {
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);

                // Takes the last fix in the batch; this can be null, which the check below
                // handles.
                mCurrentLocation = locationResult.getLastLocation();

                if (isAllowedToSendLocation) {

                    if (mCurrentLocation == null) {
                        AppLogger.error(TAG + " Null Location");
                    } else {
                        String lat = String.valueOf(mCurrentLocation.getLatitude());
                        String lng = String.valueOf(mCurrentLocation.getLongitude());
                        sendLocation(lat, lng);
                        try {
                            // The first fix only seeds the anchor; each later fix is measured
                            // against it.
                            if (Values.CURRENT_LAT_AND_LNG != null) {
                                getKmFromLatLong(Values.CURRENT_LAT_AND_LNG.latitude, Values.CURRENT_LAT_AND_LNG.longitude, mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
                            } else {
                                Values.CURRENT_LAT_AND_LNG = new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            }
        };
    }

    private void createLocationRequest() {
        // Starts at 20000 ms. A stored concept replaces this with its TTL in seconds times 1000,
        // so a TTL of 30 gives 30000 ms. If reading the concept throws, the default stays.
        mLocationRequest = new LocationRequest();
        long interval = UPDATE_INTERVAL_IN_MILLISECONDS;
        try {
            if (AppSession.restoreConcept() != null) {
                interval = AppSession.restoreConcept().attributes.defaultDriverLocationTTL * 1000;
                LogUtil.e("AAAAAAInterval" + interval);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        mLocationRequest.setInterval(interval);

        // The fastest interval equals the normal one, so fixes arrive no more often than the
        // interval allows.
        mLocationRequest.setFastestInterval(interval);

        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    private void requestLocationUpdates() {
        try {
            // Looper.myLooper() is the main looper here because onCreate runs on the main thread,
            // so the callback runs there too. Without location permission a SecurityException is
            // thrown and caught; no fixes then arrive, but the service keeps running.
            mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper());
        } catch (SecurityException unlikely) {
            unlikely.printStackTrace();
            AppLogger.error(TAG + " Lost Location permission. Could not request updates");
        }
    }

    private void displayNotification() {

        // setOngoing keeps the user from swiping the notification away.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL)
                .setSmallIcon(android.R.drawable.ic_dialog_map)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.notification_body))
                .setOngoing(true);

        // Set the Channel ID for Android O.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(CHANNEL_ID); // Channel ID
        }

        Intent resultIntent = new Intent(this, MainActivity.class);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

        // Tapping the notification opens MainActivity on top of the parent stack declared for it,
        // so Back goes through that stack.
        stackBuilder.addParentStack(MainActivity.class);

        stackBuilder.addNextIntent(resultIntent);

        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentIntent(resultPendingIntent);

        // Issue the notification

        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // On O and above the channel must exist before the notification is posted, and
        // startForeground shows it as the service's foreground notification. Below O it is posted
        // with notify only, and the service is not made foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = getString(R.string.app_name);
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            mNotificationManager.createNotificationChannel(notificationChannel);

            startForeground(mId, builder.build());
        } else {
            mNotificationManager.notify(mId, builder.build());
        }
    }

    private void stopLocationUpdates() {
        mCurrentLocation = null;
        // Removing the same callback object that was registered stops all further fixes.
        mFusedLocationClient.removeLocationUpdates(mLocationCallback);

        // Cancels a coordinate post still in flight so no reply comes in after the service is
        // gone.
        if (employeesApiCall != null && employeesApiCall.coordsCall != null) {
            employeesApiCall.coordsCall.cancel();
        }
        AppLogger.info(TAG + " Location updates have been completely removed");
    }

    /**
     * Every second, stops location sending once the app has been in the background
     * for the stored timer count.
     */
    class TimeDisplayTimerTask extends TimerTask {
        /**
         * Built when the task is created, which happens in onCreate on the main thread, so each
         * posted Runnable runs on the main looper.
         */
        private Handler mHandler = new Handler();

        @Override
        public void run() {

            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    // With restoreTimer() at 60, sending stops after about 60 one-second ticks in
                    // the background, and the first tick after the app is visible again turns it
                    // back on. Fixes keep arriving in the meantime; only posting stops.
                    if (MainActivity.isAppVisible) {
                        timerSched = 0;
                        isAllowedToSendLocation = true;
                    } else {
                        timerSched = timerSched + 1;

                        // A stored value of 0 or less stops sending at the first tick in the
                        // background, because timerSched is already 1 then.
                        if (timerSched >= AppSession.restoreTimer()) {
                            isAllowedToSendLocation = false;
                        }
                    }


                }
            });
        }

    }

    private ApiRequestListener coordinatesListener = new ApiRequestListener() {
        @Override
        public void onSuccess(Object response) {
            if (response instanceof JSONObject) {
                AppLogger.printJson((JSONObject) response);
                AppLogger.info(TAG + " Coordinates Posting Success");

            } else {
                // A success reply that is not a JSONObject is logged as an error through onError.
                onError("Not a JsonObject");
            }
        }

        @Override
        public void onError(Object response) {

            try {
                AppLogger.error(TAG + " Coordinates Posting Error");
                AppLogger.printRetrofitError(response);
                if (response instanceof JSONObject) {
                    JSONObject jsonResponse = (JSONObject) response;
                    AppLogger.printJson(jsonResponse);

                    // Expects {"error": [{"detail": ...}]}. A missing key, an empty array or a
                    // missing detail throws JSONException, which is caught below and logged as the
                    // generic posting error.
                    JSONArray errorArray = jsonResponse.getJSONArray("error");
                    JSONObject errorObject = errorArray.getJSONObject(0);
                    String error = errorObject.getString("detail");

                    AppLogger.error(error);

                } else {
                    AppLogger.longError(response.toString());
                    AppLogger.error(getString(R.string.error_posting_coordinates));
                }


            } catch (JSONException e) {
                e.printStackTrace();
                AppLogger.error(getString(R.string.error_posting_coordinates));
            }

        }

        @Override
        public void onCanceled(Object response) {

            AppLogger.error(TAG + " Coordinates Posting Canceled");
        }
    };
}
