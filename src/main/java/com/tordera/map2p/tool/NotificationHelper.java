/*
 * Stores an Action with no parameter and no executor under the notifications request code in
 * PermissionHelper.ACTION_MAP, replacing any earlier entry.
 */
package com.tordera.map2p.tool;

import com.tordera.map2p.template.Action;

public class NotificationHelper {
    public static final String NOTIFICATION_FIRST_REQUEST_REJECT = "notification first request reject";

    public static Action buildNotificationAction() {
        Action action = new Action(null, null);
        PermissionHelper.ACTION_MAP.put(PermissionHelper.NOTIFICATIONS_PERMISSION_REQUEST, action);
        return action;
    }
}
