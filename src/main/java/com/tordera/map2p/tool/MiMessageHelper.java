/*
 * Registers the app with MiPushClient and sends that client's log output to Android's debug log.
 * registerMiMessage registers with APP_ID and APP_KEY only when shouldInit finds that the calling
 * process is the app's main process. The logger is installed in every process that calls it.
 */
package com.tordera.map2p.tool;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

public class MiMessageHelper {
    private static final String APP_ID = "YOUR_MI_PUSH_APP_ID";
    private static final String APP_KEY = "YOUR_MI_PUSH_APP_KEY";
    private static final String PACKAGE_NAME = "com.tordera.map2p";

    public static void registerMiMessage(Context context) {
        if (shouldInit(context)) {
            MiPushClient.registerPush(context, APP_ID, APP_KEY);
        }

        LoggerInterface newLogger = new LoggerInterface() {
            @Override
            public void setTag(String tag) {
                // ignore
            }
            @Override
            public void log(String content, Throwable t) {
                // Every message is logged under PACKAGE_NAME as its tag; the tag passed to setTag
                // is ignored.
                Log.d(PACKAGE_NAME, content, t);
            }
            @Override
            public void log(String content) {
                Log.d(PACKAGE_NAME, content);
            }
        };
        Logger.setLogger(context, newLogger);
    }

    // Only the main app process registers for push
    private static boolean shouldInit(Context context) {
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = context.getPackageName();
        int myPid = android.os.Process.myPid();
        // Finds this process's entry by pid and compares its name with the package name, the
        // default name of the main process. A secondary process named like package:suffix never
        // matches, so it gets false.
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }
}
