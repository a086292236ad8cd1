package com.tordera.map2p.modules;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.tordera.map2p.tool.DeviceUuidFactory;
import com.tordera.map2p.tool.PreferenceHelper;
import com.tordera.map2p.tool.PushMailContainer;

/**
 * FCM service: a new token is sent to the push server. The static calls read and store the
 * registration that LogoPage.checkRegistrationStatus checks at each launch.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {
    public static final String PUSH_PLATFORM = "FCM";

    @Override
    public void onNewToken(String token) {
        Log.d(PushMailContainer.LOG_TAG, "FCM => new token: " + token);
        try {
            registerAndStore(this, token);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The stored token, or "" when none is stored.
     */
    public static String getRegistrationToken(Context context) {
        return PreferenceHelper.getStringValue(context, PushMailContainer.PROPERTY_REG_TOKEN);
    }

    /**
     * Whether the token was stored by the app version that runs now.
     */
    public static boolean isVersionCodeTheSame(Context context) throws PackageManager.NameNotFoundException {
        return PreferenceHelper.getSettingInteger(context, PushMailContainer.PROPERTY_APP_VERSION)
                == getAppVersionCode(context);
    }

    @SuppressWarnings("deprecation")
    public static int getAppVersionCode(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
    }

    /**
     * Sends the token with platform FCM and, only when the server accepts it, stores the token,
     * the app version and the platform.
     */
    public static boolean registerAndStore(Context context, String token) throws Exception {
        boolean result = PushMailContainer.registerTokenToServer(token,
                new DeviceUuidFactory(context.getApplicationContext()).getDeviceUuid().toString(),
                PUSH_PLATFORM);
        Log.d(PushMailContainer.LOG_TAG, "FCM => register result: " + result);
        if (result) {
            PreferenceHelper.saveStringValue(context, PushMailContainer.PROPERTY_REG_TOKEN, token);
            PreferenceHelper.saveSettingValue(context, PushMailContainer.PROPERTY_APP_VERSION, getAppVersionCode(context));
            PreferenceHelper.saveStringValue(context, PushMailContainer.PROPERTY_PLATFORM, PUSH_PLATFORM);
        }
        return result;
    }
}
