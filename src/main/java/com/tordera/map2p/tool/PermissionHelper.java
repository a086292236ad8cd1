/*
 * Checks and requests the phone, storage and notification runtime permissions, and opens the app's
 * system settings page. Each group has a granted check, a rationale check and a request. Each
 * group also has a check-and-request that returns true when a rationale should be shown instead of
 * asking; otherwise it starts the request and returns false. Below Android 6.0, phone and storage
 * count as granted and nothing is asked; notifications behave the same below Android 13.
 * ACTION_MAP is shared state, where other helpers store a pending Action under the request code
 * they ask with.
 */
package com.tordera.map2p.tool;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.SparseArray;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.tordera.map2p.template.Action;

public class PermissionHelper {
    private static final String TAG = PermissionHelper.class.getSimpleName();

    /**
     * These request codes go to requestPermissions and also key ACTION_MAP. Each key holds at most
     * one Action, so a later build call replaces the earlier Action.
     */
    public static final int PHONE_PERMISSION_REQUEST = 1;
    public static final int STORAGE_PERMISSION_REQUEST = 2;
    public static final int NOTIFICATIONS_PERMISSION_REQUEST = 3;

    /**
     * The map is static and lives as long as the process, and stored Actions keep their Activities
     * reachable until they are removed. SparseArray has no locking, so use it from one thread,
     * such as the main thread.
     */
    public static final SparseArray<Action> ACTION_MAP = new SparseArray<>();

    /**
     * Returns true only when both CALL_PHONE and READ_PHONE_STATE are granted. The PHONE group
     * result is logged but does not affect the answer.
     */
    public static boolean isHasOpenPhonePermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        int hasPermission = ContextCompat.checkSelfPermission(context, Manifest.permission_group.PHONE);
        int hasCallPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE);
        int hasPhoneStatePermission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);

        Trace.debug(TAG, "isHasOpenPhonePermission => PHONE:" + hasPermission);
        Trace.debug(TAG, "isHasOpenPhonePermission => CALL_PHONE:" + hasCallPermission);
        Trace.debug(TAG, "isHasOpenPhonePermission => READ_PHONE_STATE:" + hasPhoneStatePermission);

        return hasCallPermission == PackageManager.PERMISSION_GRANTED && hasPhoneStatePermission == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns true without asking when the system suggests a rationale for either permission,
     * which happens after an earlier denial, so the caller can explain first. Otherwise it asks
     * for both with PHONE_PERMISSION_REQUEST and returns false. Below Android 6.0 it returns false
     * and asks nothing.
     */
    public static boolean checkAndRequestPhonePermission(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }

        boolean showRequestCall = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CALL_PHONE);
        boolean showRequestPhone = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_PHONE_STATE);

        Trace.debug(TAG, "checkAndRequestPhonePermission => CALL_PHONE:" + showRequestCall);
        Trace.debug(TAG, "checkAndRequestPhonePermission => READ_PHONE_STATE:" + showRequestPhone);

        if (showRequestCall || showRequestPhone) {
            return true;
        }

        requestPhonePermission(activity);

        return false;
    }

    /**
     * Makes the same decision as the Activity form, but asks through launcher. The answer arrives
     * in the launcher's callback as a map from permission to grant state, and no request code is
     * involved.
     */
    public static boolean checkAndRequestPhonePermission(Activity activity, ActivityResultLauncher<String[]> launcher) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }

        boolean showRequestCall = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CALL_PHONE);
        boolean showRequestPhone = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_PHONE_STATE);

        Trace.debug(TAG, "checkAndRequestPhonePermission => CALL_PHONE:" + showRequestCall);
        Trace.debug(TAG, "checkAndRequestPhonePermission => READ_PHONE_STATE:" + showRequestPhone);

        if (showRequestCall || showRequestPhone) {
            return true;
        }

        requestPhonePermission(launcher);

        return false;
    }

    public static void requestPhonePermission(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        final String permissions[] = {
                Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_PHONE_STATE
        };
        // The dialog's answer reaches the Activity's onRequestPermissionsResult with
        // PHONE_PERMISSION_REQUEST.
        ActivityCompat.requestPermissions(activity, permissions, PHONE_PERMISSION_REQUEST);
    }

    public static void requestPhonePermission(ActivityResultLauncher<String[]> launcher) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        final String[] permissions = {
                Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_PHONE_STATE
        };
        launcher.launch(permissions);
    }

    /**
     * Does the rationale check alone and asks nothing. Its log lines reuse the
     * checkAndRequestPhonePermission label.
     */
    public static boolean shouldShowPhonePermissionRationale(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }

        boolean showRequestCall = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CALL_PHONE);
        boolean showRequestPhone = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_PHONE_STATE);

        Trace.debug(TAG, "checkAndRequestPhonePermission => CALL_PHONE:" + showRequestCall);
        Trace.debug(TAG, "checkAndRequestPhonePermission => READ_PHONE_STATE:" + showRequestPhone);

        if (showRequestCall || showRequestPhone) {
            return true;
        }
        return false;
    }

    /**
     * Requires both READ_EXTERNAL_STORAGE and WRITE_EXTERNAL_STORAGE to be granted; the STORAGE
     * group value only goes to the log.
     */
    public static boolean isHasOpenStoragePermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        int hasPermission = ActivityCompat.checkSelfPermission(context, Manifest.permission_group.STORAGE);
        int hasWritePermission = ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int hasReadPermission = ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);

        Trace.debug(TAG, "isHasOpenStoragePermission => STORAGE:" + hasPermission);
        Trace.debug(TAG, "isHasOpenStoragePermission => WRITE_EXTERNAL_STORAGE:" + hasWritePermission);
        Trace.debug(TAG, "isHasOpenStoragePermission => READ_EXTERNAL_STORAGE:" + hasReadPermission);

        return hasWritePermission == PackageManager.PERMISSION_GRANTED && hasReadPermission == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Follows the phone pattern for the two storage permissions. True means a rationale should be
     * shown first. False means either a request with STORAGE_PERMISSION_REQUEST was started or the
     * device is below Android 6.0.
     */
    public static boolean checkAndRequestStoragePermission(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }

        boolean showRequestWrite = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean showRequestRead = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE);

        Trace.debug(TAG, "checkAndRequestStoragePermission => WRITE_EXTERNAL_STORAGE:" + showRequestWrite);
        Trace.debug(TAG, "checkAndRequestStoragePermission => READ_EXTERNAL_STORAGE:" + showRequestRead);

        if (showRequestWrite || showRequestRead) {
            return true;
        }

        requestStoragePermission(activity);

        return false;
    }

    public static void requestStoragePermission(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        final String permissions[] = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        // The answer reaches the Activity's onRequestPermissionsResult with
        // STORAGE_PERMISSION_REQUEST.
        ActivityCompat.requestPermissions(activity, permissions, STORAGE_PERMISSION_REQUEST);
    }

    /**
     * Does the rationale check alone for the two storage permissions and asks nothing.
     */
    public static boolean shouldShowStoragePermissionRationale(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }

        boolean showRequestWrite = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean showRequestRead = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE);

        Trace.debug(TAG, "checkAndRequestStoragePermission => WRITE_EXTERNAL_STORAGE:" + showRequestWrite);
        Trace.debug(TAG, "checkAndRequestStoragePermission => READ_EXTERNAL_STORAGE:" + showRequestRead);

        if (showRequestWrite || showRequestRead) {
            return true;
        }
        return false;
    }

    /**
     * POST_NOTIFICATIONS is a runtime permission only from Android 13 (TIRAMISU), so older devices
     * report it as granted.
     */
    public static boolean isHasOpenNotificationsPermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return true;
        }
        int hasPermission = ActivityCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS);
        Trace.debug(TAG, "isHasOpenNotificationsPermission => POST_NOTIFICATIONS:" + hasPermission);
        return hasPermission == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * Follows the same pattern for the single POST_NOTIFICATIONS permission with
     * NOTIFICATIONS_PERMISSION_REQUEST. Below Android 13 it returns false and asks nothing.
     */
    public static boolean checkAndRequestNotificationsPermission(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return false;
        }
        boolean showRequest = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.POST_NOTIFICATIONS);
        Trace.debug(TAG, "checkAndRequestNotificationsPermission => POST_NOTIFICATIONS:" + showRequest);
        if (showRequest) {
            return true;
        }
        requestNotificationsPermission(activity);
        return false;
    }


    public static void requestNotificationsPermission(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return;
        }
        final String permissions[] = {
                Manifest.permission.POST_NOTIFICATIONS
        };
        ActivityCompat.requestPermissions(activity, permissions, NOTIFICATIONS_PERMISSION_REQUEST);
    }



    public static boolean shouldShowNotificationsPermissionRationale(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return false;
        }
        boolean showRequest = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.POST_NOTIFICATIONS);
        Trace.debug(TAG, "checkAndRequestNotificationsPermission => POST_NOTIFICATIONS:" + showRequest);
        if (showRequest) {
            return true;
        }
        return false;
    }

    /**
     * Opens this app's page in the system settings; the package URI built from the package name
     * selects the page. Starting it from a context that is not an Activity throws unless the
     * intent carries FLAG_ACTIVITY_NEW_TASK, which is not set here, so pass an Activity.
     */
    public static void gotoSettingPage(Context context) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        context.startActivity(intent);
    }

}
