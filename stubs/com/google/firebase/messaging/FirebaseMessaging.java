package com.google.firebase.messaging;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

/**
 * Stand-in for Firebase Cloud Messaging (Google's push service cannot be reached here). getToken
 * gives a token made once per install, through the real play-services-tasks Task; a new token is
 * also handed to the app's messaging service, as FCM does.
 */
public class FirebaseMessaging {
    private static final String PREFERENCES = "fcm_stand_in";
    private static final String KEY_TOKEN = "token";
    private static FirebaseMessaging instance;

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) instance = new FirebaseMessaging();
        return instance;
    }

    public synchronized Task<String> getToken() {
        // FCM finds the app through its init provider; the stand-in asks the framework.
        Application app = ActivityThread.currentApplication();
        SharedPreferences preferences = app.getSharedPreferences(PREFERENCES, Application.MODE_PRIVATE);
        String token = preferences.getString(KEY_TOKEN, null);
        if (token == null) {
            token = "fcm-" + UUID.randomUUID();
            preferences.edit().putString(KEY_TOKEN, token).apply();
            app.startService(new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                    .setPackage(app.getPackageName())
                    .putExtra(FirebaseMessagingService.EXTRA_TOKEN, token));
        }
        return Tasks.forResult(token);
    }
}
