// Stand-in for Firebase Cloud Messaging, a push service that can't be had here: it only hands out a push
// token made on this device and kept for the app's run. No messages are delivered.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    /**
     * This is a random UUID made on this device, whereas real FirebaseMessaging tokens come from
     * the FCM service.
     */
    private final String token = UUID.randomUUID().toString();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        return Tasks.forResult(token);
    }
}
