/*
 * Turns incoming Firebase data messages into in-app broadcasts and system notifications, branching
 * on the payload's notify_type. For type "1", the payload fields are copied into a StationData,
 * which is broadcast under STATION_UPDATE and attached to the notification's tap intent. For type
 * "2", a StationData holding only the type is broadcast, and a tap opens NotificationActivity. Any
 * other notify_type, including a missing one, produces nothing.
 */
package com.rallalio;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.rallalio.activity.NotificationActivity;
import com.rallalio.activity.SplashActivity;
import com.rallalio.app.Constants;
import com.rallalio.model.StationData;

import java.util.Random;

public class MyFirebaseMessagingService extends FirebaseMessagingService {


    /**
     * Reassigned on each message, so it holds only the most recently sent broadcast.
     */
    private Intent broadcastIntent;
    /**
     * The channel created in sendNotification and the builder's setChannelId both use this ID, so
     * the two must match.
     */
    private static final String NOTIFICATION_CHANNEL_ID = "my_notification_channel";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        System.out.println("Data -> "+remoteMessage.getData());
        if("1".equals(remoteMessage.getData().get("notify_type"))) {

            try {

                // Any exception from here through the notification call is caught below, so a
                // failed field read skips both the broadcast and the notification.
                StationData data = new StationData();

                data.setPostalCode(remoteMessage.getData().get("postal_code"));
                data.setLatitude(remoteMessage.getData().get("latitude"));
                data.setLongitude(remoteMessage.getData().get("longitude"));
                data.setStreet(remoteMessage.getData().get("street"));
                data.setCity(remoteMessage.getData().get("city"));
                data.setState(remoteMessage.getData().get("state"));
                data.setH35Uptime(remoteMessage.getData().get("h35_uptime"));
                data.setH70Uptime(remoteMessage.getData().get("h70_uptime"));
                // Strips single quotes, so "'open'" becomes "open". If the payload has no status,
                // replace throws and this branch ends in the catch.
                data.setNotificationStatus(remoteMessage.getData().get("status").replace("'",""));
                data.setStationName(remoteMessage.getData().get("station_name"));
                data.setStationId(remoteMessage.getData().get("station_id"));
                data.setIsRallaLioStation(remoteMessage.getData().get("is_true_zero_station"));
                data.setTextNotification(remoteMessage.getData().get("text"));
                data.setNotificationType("1");

                // Receivers registered for STATION_UPDATE read the StationData from the DATA
                // extra; it is sent before the notification is posted.
                broadcastIntent = new Intent("STATION_UPDATE");
                broadcastIntent.putExtra("DATA", data);
                sendBroadcast(broadcastIntent);

                sendNotification(remoteMessage.getData().get("title"), remoteMessage.getData().get("text"), data, remoteMessage.getData().get("notify_type"));

            } catch (Exception e) {
                e.printStackTrace();
            }

        }else if("2".equals(remoteMessage.getData().get("notify_type"))) {

            // Here the notification is posted first and the broadcast follows, the reverse of type
            // "1"; no payload fields besides the type are copied.
            StationData data = new StationData();
            data.setNotificationType("2");
            sendNotification(remoteMessage.getData().get("title"), remoteMessage.getData().get("text"), null, remoteMessage.getData().get("notify_type"));

            broadcastIntent = new Intent("STATION_UPDATE");
            broadcastIntent.putExtra("DATA", data);
            sendBroadcast(broadcastIntent);
        }
    }

    private void sendNotification(String title, String messageBody, StationData data, String type) {

        Intent intent = null;
        try {

            // A type "1" tap reopens the activity recorded in Constants.CURRENT_OPEN_ACTIVITY when
            // one is set, or else starts SplashActivity cleared to the top. Either way, the
            // StationData travels as the DATA extra.
            if(type.equals("1")) {

                if(Constants.CURRENT_OPEN_ACTIVITY!=null)
                    intent = new Intent(getApplicationContext(), Constants.CURRENT_OPEN_ACTIVITY);
                else {
                    intent = new Intent(getApplicationContext(), SplashActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); //force to open activity at the top of stack.
                }
                intent.putExtra("DATA", data);
            }else if(type.equals("2")) {
                intent = new Intent(getApplicationContext(), NotificationActivity.class);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // A random request code keeps a separate PendingIntent per notification, so
        // FLAG_UPDATE_CURRENT does not overwrite an earlier notification's extras unless two draws
        // collide.
        PendingIntent pendingIntent = PendingIntent.getActivity(this ,new Random().nextInt(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher1);



        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist only from Android O onward; re-creating one with the same ID
        // keeps the user's existing settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(
                    NOTIFICATION_CHANNEL_ID, "My Notifications",
                    NotificationManager.IMPORTANCE_DEFAULT);

            // Configure the notification channel.
            notificationChannel.setDescription("Channel description");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
        .setSmallIcon(R.drawable.ic_notification)
        .setLargeIcon(bitmap)
        .setContentTitle(title)
        .setAutoCancel(true)
        .setContentText(messageBody)
        .setContentIntent(pendingIntent)
        .setChannelId(NOTIFICATION_CHANNEL_ID)
        .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody));
        // Applies the system default sound, vibration and lights.
        builder.setDefaults(android.app.Notification.DEFAULT_ALL);
        // A random ID posts each message as a new notification instead of replacing the previous
        // one.
        notificationManager.notify(new Random().nextInt(), builder.build());

    }
}
