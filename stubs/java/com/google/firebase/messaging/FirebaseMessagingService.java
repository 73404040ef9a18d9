/* Stand-in for Firebase's FirebaseMessagingService (stubs/): a Service that turns a start intent's extras into a RemoteMessage. */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the app's push message service. The host delivers a message by starting the service
 * (action com.google.firebase.MESSAGING_EVENT) with the message data as string extras; each one
 * reaches onMessageReceived.
 */
public class FirebaseMessagingService extends Service {

    /**
     * Called on the main thread for every delivered message. Does nothing here.
     *
     * @param remoteMessage the message
     */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle extras = intent != null ? intent.getExtras() : null;
        if (extras != null) {
            // Only string values are message data; anything else the host added is skipped.
            Map<String, String> data = new HashMap<>();
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (value instanceof String) {
                    data.put(key, (String) value);
                }
            }
            onMessageReceived(new RemoteMessage(data));
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
