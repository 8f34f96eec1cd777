// Stand-in for Firebase Instance ID (firebase-iid, not served by any registry): a random push token per sender and scope, kept in SharedPreferences.
package com.google.firebase.iid;

import android.app.ActivityThread;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;
import android.util.Base64;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import java.io.IOException;
import java.security.SecureRandom;

public class FirebaseInstanceId {

    private static final String PREFS = "com.google.firebase.iid.tokens";
    private static final String KEY_INSTANCE_ID = "instance_id";
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private final SecureRandom random = new SecureRandom();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * The token for the sender and scope: made once, then read back from storage. Like the real
     * call it blocks, so it refuses the main thread.
     */
    @WorkerThread
    @Nullable
    public synchronized String getToken(String authorizedEntity, String scope) throws IOException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IOException("MAIN_THREAD");
        }
        if (authorizedEntity == null || authorizedEntity.isEmpty() || scope == null || scope.isEmpty()) {
            throw new IOException("INVALID_PARAMETERS");
        }
        Application application = ActivityThread.currentApplication();
        if (application == null) {
            throw new IOException("SERVICE_NOT_AVAILABLE");
        }
        SharedPreferences prefs = application.getSharedPreferences(PREFS, 0);
        String key = "token|" + authorizedEntity + "|" + scope;
        String token = prefs.getString(key, null);
        // A stored token is kept for good, while real tokens can be refreshed or revoked.
        if (token == null) {
            String instanceId = prefs.getString(KEY_INSTANCE_ID, null);
            if (instanceId == null) {
                instanceId = randomText(8);
            }
            token = instanceId + ":APA91b" + randomText(100);
            prefs.edit().putString(KEY_INSTANCE_ID, instanceId).putString(key, token).apply();
        }
        return token;
    }

    private String randomText(int bytes) {
        byte[] data = new byte[bytes];
        random.nextBytes(data);
        return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
