/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (see RemoteMessage): the
 * service that the push service hands each message to.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }
}
