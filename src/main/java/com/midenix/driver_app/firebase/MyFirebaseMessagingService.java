/*
 * Turns each incoming push message into a system notification. onMessageReceived takes an optional
 * "order_id" from the data payload and the body from the notification payload, then
 * sendNotification picks where a tap leads: MainActivity when MainActivity.activity is set,
 * LoginActivity when it is not, or an intent with no target when there is no order id. When the
 * main screen is running, it is also given the order right away through its delivery fragment.
 */
package com.midenix.driver_app.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.midenix.driver_app.MainActivity;
import com.midenix.driver_app.R;
import com.midenix.driver_app.login.LoginActivity;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "AAAAAATest";
    private NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;
    public static final int NOTIFICATION_ID = 5;

    /**
     * Called when message is received.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e(TAG, "From: " + remoteMessage.getFrom());
        String orderId = null;
        // A message without a data payload leaves orderId null.
        if (remoteMessage.getData().size() > 0) {
            orderId = remoteMessage.getData().get("order_id");
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.e(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

        // The body is null when the message carries no notification payload; the notification is
        // still posted.
        sendNotification(remoteMessage.getNotification() != null ? remoteMessage.getNotification().getBody() : null, orderId);
    }


    private void sendNotification(String messageBody, String orderId){
        Intent intent = null;
        if(orderId != null) {
            if(MainActivity.activity != null) {
                intent = new Intent(this, MainActivity.class);
                // These flags start MainActivity in a fresh task, clearing the activities already
                // in it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("orderID", orderId);
                intent.putExtra("hasOrderID", true);
                // With the delivery fragment present, the order is handed to it and refreshed at
                // once; otherwise needToRefreshDeliveries is set instead.
                if(MainActivity.activity.deliveryFragment != null) {
                    MainActivity.activity.needToRefreshDeliveries = false;
                    MainActivity.activity.deliveryFragment.hasOrderId = true;
                    MainActivity.activity.deliveryFragment.orderId = orderId;
                    MainActivity.activity.deliveryFragment.onRefresh();
                }else
                    MainActivity.activity.needToRefreshDeliveries = true;
            } else {
                // no main screen running: the login opens the order once it has signed in
                intent = new Intent(this, LoginActivity.class);
                intent.putExtra("orderID", orderId);
                intent.putExtra("hasOrderID", true);
            }
        }else{
            intent = new Intent();
        }

        // Request code 0 with FLAG_UPDATE_CURRENT matches any earlier PendingIntent for the same
        // target, so its extras are replaced by those of the newest notification.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        // Null below API 26, where channels do not exist and the builder ignores the channel id.
        String NOTIFICATION_CHANNEL_ID = createNotificationChannel(this);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The light blinks 100 ms on and 1900 ms off in the accent colour.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setContentTitle("SOLO Driver")
                .setContentText(messageBody)
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(messageBody))
                .setSmallIcon(getNotificationIcon())
                .setVibrate(new long[] { 500,500,500,500,500,500,500,500,500})
                .setAutoCancel(true)
                    .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setSound(defaultSoundUri)
                .setTicker(messageBody).setLights(getResources().getColor(R.color.colorAccent), 100, 1900)
                .setContentIntent(contentIntent)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setAutoCancel(true);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The id is the current time in whole seconds, taken modulo Integer.MAX_VALUE to fit an
        // int: 5,000,999 ms gives 5000. Notifications from different seconds stack, while two in
        // the same second share an id and the later replaces the earlier.
        notificationManager.notify((int) ((System.currentTimeMillis() / 1000) % Integer.MAX_VALUE),
                notificationBuilder.build());
    }

    /**
     * On API 26 and above, registers the "driver_solo_channel_id" channel and returns its id;
     * registering an id that already exists updates that channel rather than failing, so this can
     * run for every message.
     */
    public static String createNotificationChannel(Context context) {

        //if using api 26 or higher
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            String NOTIFICATION_CHANNEL_ID = "driver_solo_channel_id";


        NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "SoloDriver",
            NotificationManager.IMPORTANCE_DEFAULT);


            notificationChannel.setDescription("SoloDriver Alert");
            notificationChannel.enableVibration(true);
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
            return NOTIFICATION_CHANNEL_ID;
        }

        // Below API 26 no channel is created.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private int getNotificationIcon() {
        // From Lollipop the status bar draws only the icon's alpha, so a white silhouette is used
        // there.
        boolean useWhiteIcon = (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.ic_launcher_white : R.drawable.ic_launcher;
    }
}
