/*
 * Places phone calls after a confirmation dialog, and picks a contact message by weekday and hour.
 * buildCallPhoneAction bundles the Activity, number and message into a CallPhoneParameter, pairs
 * it with a CallPhoneExecutor in an Action, and stores it in PermissionHelper.ACTION_MAP under
 * PHONE_PERMISSION_REQUEST. When the executor runs, it shows the message in a confirm dialog. The
 * dialog's OK button runs a Runnable that starts an ACTION_CALL intent for the number.
 */
package com.tordera.map2p.tool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tordera.map2p.R;
import com.tordera.map2p.template.Action;
import com.tordera.map2p.template.Executor;
import com.tordera.map2p.template.Parameter;

import java.util.Calendar;

public class PhoneHelper {

    /**
     * Replaces any Action stored earlier under the phone request code.
     */
    public static Action buildCallPhoneAction(Activity activity, Uri number, String message) {
        CallPhoneParameter callPhoneParameter = new CallPhoneParameter(activity, number, message);
        CallPhoneExecutor callPhoneExecutor = new CallPhoneExecutor();
        Action callPhoneAction = new Action(callPhoneParameter, callPhoneExecutor);
        PermissionHelper.ACTION_MAP.put(PermissionHelper.PHONE_PERMISSION_REQUEST, callPhoneAction);
        return callPhoneAction;
    }

    // Monday to Friday, 9 to 17 o'clock gets the normal message, other times the rest message
    public static String getContactMessage(Context context) {
        String restMessage = context.getString(R.string.contact_us_rest_MSG);
        Calendar calendar = Calendar.getInstance();
        // Calendar numbers the days from SUNDAY = 1 to SATURDAY = 7, so the MONDAY to FRIDAY range
        // of 2 to 6 leaves out both weekend days.
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);

        // The hour is compared inclusively, so Friday 17:59 still gets the normal message and
        // Saturday 10:00 gets the rest message. The device's default time zone is used.
        if (dayOfWeek >= Calendar.MONDAY && dayOfWeek <= Calendar.FRIDAY) {
            if (hour >= 9 && hour <= 17) {
                return context.getString(R.string.contact_us_MSG);
            }
        }
        return restMessage;
    }

    /**
     * Appends the number's scheme-specific part directly to the normal message, with no separator;
     * for example tel:123456 adds 123456.
     */
    public static String getContactMessage(Context context, Uri number) {
        return new StringBuilder(context.getString(R.string.contact_us_MSG)).append(number.getSchemeSpecificPart())
                .toString();
    }

    /**
     * ACTION_CALL dials straight away, without showing the dialer, and needs CALL_PHONE to be
     * granted; without it, startActivity throws SecurityException.
     */
    public static void callPhone(Context context, Uri number) {
        Intent callIntent = new Intent(Intent.ACTION_CALL, number);
        context.startActivity(callIntent);
    }

    public static class CallPhoneParameter implements Parameter {

        private final Activity activity;
        private final Uri number;
        private final String message;

        public CallPhoneParameter(Activity activity, Uri number, String message) {
            this.activity = activity;
            this.number = number;
            this.message = message;
        }

        public Activity getActivity() {
            return activity;
        }

        public Uri getNumber() {
            return number;
        }

        public String getMessage() {
            return message;
        }

    }

    /**
     * Returns null for any parameter that is not a CallPhoneParameter, and returns null after
     * showing the dialog too. The call is placed only from the dialog's OK button.
     */
    public static class CallPhoneExecutor implements Executor {

        @Override
        public Object execute(Parameter parameter) {
            if (!(parameter instanceof CallPhoneParameter)) {
                return null;
            }
            CallPhoneParameter p = (CallPhoneParameter) parameter;
            Activity activity = p.getActivity();
            Uri number = p.getNumber();

            String message = p.getMessage();
            Runnable callPhoneTask = buildCallPhoneRunnable(activity, number);
            DialogTool.showConfirmDialog(R.string.app_name, message, callPhoneTask, R.string.OK_Button, null,
                    R.string.CANCEL_Button);

            return null;
        }

        /**
         * The Runnable captures the context and number it is given here, and uses them when it
         * runs.
         */
        private Runnable buildCallPhoneRunnable(Context context, Uri number) {
            return new Runnable() {

                @Override
                public void run() {
                    PhoneHelper.callPhone(context, number);
                }
            };
        }
    }

}
