/*
 * Stand-in for the deprecated com.google.firebase.iid.FirebaseInstanceId (firebase-iid), which is
 * not available here. getToken returns the current registration token of the FirebaseMessaging
 * stand-in, or null while it is not ready.
 */
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /**
     * The messaging getToken here makes and stores a token at once, so even the first call returns
     * one, while the real method returns null until a token is available.
     */
    public String getToken() {
        Task<String> task = FirebaseMessaging.getInstance().getToken();
        if (task.isComplete() && task.isSuccessful()) {
            return task.getResult();
        }
        return null;
    }
}
