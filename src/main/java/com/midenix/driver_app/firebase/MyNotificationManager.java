/*
 * Lazily created singleton that posts a simple title-and-body notification that opens MainActivity
 * when tapped.
 */
package com.midenix.driver_app.firebase;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.midenix.driver_app.MainActivity;
import com.midenix.driver_app.R;

public class MyNotificationManager {

    private Context mCtx;
    /**
     * Keeps the context from the first getInstance call; contexts passed in later calls are
     * ignored.
     */
    private static MyNotificationManager mInstance;

    private MyNotificationManager(Context context){
        mCtx = context;
    }

    /**
     * Synchronized so two threads making the first call cannot each create an instance.
     */
    public static synchronized MyNotificationManager getInstance(Context context){
        if(mInstance == null){
            mInstance = new MyNotificationManager(context);
        }
        return mInstance;
    }



    public void displayNotification(String title, String body){
        NotificationCompat.Builder mBuilder = new NotificationCompat
                .Builder(mCtx,"notif_channel")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(body);

        Intent resultIntent = new Intent(mCtx, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(mCtx, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(pendingIntent);

        NotificationManager mNotifyMgr =
                (NotificationManager) mCtx.getSystemService(Context.NOTIFICATION_SERVICE);

        if (mNotifyMgr != null) {
            // The fixed id 1 makes each call replace the notification shown by the previous one.
            mNotifyMgr.notify(1, mBuilder.build());
        }

    }
}
