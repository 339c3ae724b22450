/*
 * Stand-in for com.google.firebase.messaging.FirebaseMessaging (firebase-messaging), which is not
 * available here. There is no Firebase backend: the registration token is a random id issued once
 * per install and kept in the app's preferences ("com.google.firebase.messaging", key "token"; a
 * new one after deleteToken), and each new token is reported to the app's messaging service (the
 * one that handles com.google.firebase.MESSAGING_EVENT) with a NEW_TOKEN start. Topic
 * subscriptions are recorded in the same preferences (key "topics"), where the host that hands
 * messages to the app finds them. The calls return completed play-services Tasks, as the real
 * ones do once done.
 */
package com.google.firebase.messaging;

import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class FirebaseMessaging {

    private static FirebaseMessaging instance;

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        // No initialized default FirebaseApp is needed here, while the real getInstance throws
        // IllegalStateException without one.
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    /** On a device Firebase learns the application at its start; here it is the running one. */
    private static Context context() {
        return ActivityThread.currentApplication();
    }

    private static SharedPreferences prefs() {
        return context().getSharedPreferences("com.google.firebase.messaging", Context.MODE_PRIVATE);
    }

    public synchronized Task<String> getToken() {
        String token = prefs().getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "") + ":" + UUID.randomUUID().toString().replace("-", "");
            prefs().edit().putString("token", token).commit();
            Context context = context();
            Intent event = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).setPackage(context.getPackageName());
            for (ResolveInfo service : context.getPackageManager().queryIntentServices(event, 0)) {
                context.startService(new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN)
                        .setClassName(service.serviceInfo.packageName, service.serviceInfo.name).putExtra("token", token));
            }
        }
        return Tasks.forResult(token);
    }

    public synchronized Task<Void> deleteToken() {
        prefs().edit().remove("token").commit();
        return Tasks.forResult(null);
    }

    public Task<Void> subscribeToTopic(String topic) {
        return recordTopic(topic, true);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        return recordTopic(topic, false);
    }

    private synchronized Task<Void> recordTopic(String topic, boolean subscribed) {
        // Only a null or empty name fails here, as a failed Task. The real library also refuses
        // names outside [a-zA-Z0-9-_.~%]{1,900} and strips a leading /topics/, while this code
        // stores any other name as given.
        if (topic == null || topic.isEmpty()) {
            return Tasks.forException(new IllegalArgumentException("Invalid topic name: " + topic));
        }
        Set<String> topics = new HashSet<>(prefs().getStringSet("topics", new HashSet<String>()));
        if (subscribed) {
            topics.add(topic);
        } else {
            topics.remove(topic);
        }
        prefs().edit().putStringSet("topics", topics).commit();
        return Tasks.forResult(null);
    }
}
