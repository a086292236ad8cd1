package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.UUID;

/**
 * Stand-in for the Mi push SDK (not served by any registry here; Mi's push service cannot be
 * reached). registerPush makes a reg id once per install and delivers the register result to the
 * app's PushMessageReceiver as a broadcast, as the SDK does.
 */
public abstract class MiPushClient {
    public static final String COMMAND_REGISTER = "register";
    private static final String PREFERENCES = "mipush_stand_in";
    private static final String KEY_REG_ID = "reg_id";

    public static void registerPush(Context context, String appId, String appKey) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String regId = preferences.getString(KEY_REG_ID, null);
        if (regId == null) {
            regId = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString(KEY_REG_ID, regId).apply();
        }
        Logger.log("registerPush => appId: " + appId + ", regId: " + regId);
        Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_COMMAND,
                new MiPushCommandMessage(COMMAND_REGISTER, 0L, Collections.singletonList(regId)));
        context.sendBroadcast(intent);
    }

    /**
     * The reg id of this install, or null before registerPush.
     */
    public static String getRegId(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(KEY_REG_ID, null);
    }
}
