/*
 * Handles Xiaomi push callbacks: arrival, pass-through and command results are only logged, a
 * tapped notification opens LogoPage, and a register result sends the registration id to the
 * server. registerTokenToServer is also called from LogoPage's background task. On success it
 * saves the token, the app version code and the platform "Mi" under the preference keys that
 * LogoPage reads to choose its registration path.
 */
package com.tordera.map2p;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tordera.map2p.modules.MyFirebaseMessagingService;
import com.tordera.map2p.tool.DeviceUuidFactory;
import com.tordera.map2p.tool.PreferenceHelper;
import com.tordera.map2p.tool.PushMailContainer;
import com.tordera.map2p.tool.Trace;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class MiMessageReceiver extends PushMessageReceiver {
    private static final String TAG = "MiMessageReceiver";
    /**
     * Sent to the server as the platform and saved under "platform", where LogoPage compares it
     * case-insensitively with "Mi".
     */
    public static final String PUSH_PLATFORM = "Mi";

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        Trace.debug(TAG, "onReceivePassThroughMessage => context:" + context + ", message" + message);
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        Trace.debug(TAG, "onNotificationMessageClicked => context:" + context + ", message" + message);

        //進入到啟動頁
        Intent viewIntent = new Intent();
        // NEW_TASK is needed because a receiver's context is not an activity.
        viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        viewIntent.setClass(context, LogoPage.class);
        context.startActivity(viewIntent);
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        Trace.debug(TAG, "onNotificationMessageArrived => context:" + context + ", message" + message);
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        Trace.debug(TAG, "onCommandResult => context:" + context + ", message" + message);

        // Takes the first command argument as the registration id only for a register command with
        // result code 0; the value is only logged.
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String token = null;

        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                token = cmdArg1;
            }
        }

        Trace.debug(TAG, "onCommandResult => regId:" + token);
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        Trace.debug(TAG, "onReceiveRegisterResult => context:" + context + ", message" + message);

        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);

        // A register command with a nonzero result code leaves regId empty, and
        // registerTokenToServer is still called with that empty value.
        String regId = "";
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                regId = cmdArg1;
            }
            registerTokenToServer(context, regId);
        }

        Log.d("Messaging", "Mi => new token: " + regId);

    }

    /**
     * Registers the token together with this device's UUID and the Mi platform. The token is
     * stored only when the server call returns true, and any exception is printed rather than
     * passed to the caller.
     */
    public static void registerTokenToServer(Context context, String token) {
        try {
            boolean result = PushMailContainer.registerTokenToServer(
                    token,
                    (new DeviceUuidFactory(context.getApplicationContext()))
                            .getDeviceUuid()
                            .toString(),
                    PUSH_PLATFORM);

            Log.d("Messaging", "Mi => register result: " + result);

            if (result) {
                storeRegistrationToken(context, token);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The three keys are written together so the saved token, version code and platform describe
     * the same registration.
     */
    private static void storeRegistrationToken(Context context, String token) throws Exception {
        Trace.debug(TAG, "storeRegistrationToken: " + token);
        int register_version_code = MyFirebaseMessagingService.getAppVersionCode(context);
        Trace.info(TAG, "Saving regToken on app version: " + register_version_code);
        PreferenceHelper.saveStringValue(context, "registration_token", token);
        PreferenceHelper.saveSettingValue(context, "appVersion", register_version_code);
        PreferenceHelper.saveStringValue(context, "platform", PUSH_PLATFORM);
    }
}
