// Plain stand-in for Firebase's FirebaseMessagingService: no Firebase server can be reached here,
// so the service also does the messaging host's part. A message is delivered by starting the
// service with an intent whose extras are read as:
//   "from"              -> RemoteMessage.getFrom()
//   "notification_body" -> RemoteMessage.getNotification().getBody() (no notification when absent)
//   every other extra   -> RemoteMessage.getData(), as key -> String.valueOf(value)
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            onMessageReceived(toRemoteMessage(intent.getExtras()));
        }
        // Each delivery is handled at once, so nothing keeps the service running.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private static RemoteMessage toRemoteMessage(Bundle extras) {
        String from = null;
        RemoteMessage.Notification notification = null;
        Map<String, String> data = new HashMap<String, String>();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if ("from".equals(key)) {
                    from = value == null ? null : String.valueOf(value);
                } else if ("notification_body".equals(key)) {
                    notification = new RemoteMessage.Notification(value == null ? null : String.valueOf(value));
                } else {
                    data.put(key, String.valueOf(value));
                }
            }
        }
        return new RemoteMessage(from, data, notification);
    }
}
