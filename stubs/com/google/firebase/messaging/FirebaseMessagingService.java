// Stand-in for Firebase Cloud Messaging's service base class (firebase-messaging, not served by any registry): the app's service receives its messages through onMessageReceived; Cloud Messaging itself, which would deliver them, is not rebuilt.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {

    /** Called with each message that arrives for the app. */
    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
