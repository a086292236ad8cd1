/*
 * Runs the launch screen. On creation it records the first-run flag, sets up the full-screen
 * layout, the files directory and the gallery folder, shows the version and deletes a leftover
 * speed_catalog.apk. On each resume with notification permission granted, it refreshes the push
 * registration and runs a version check on a background thread. The check's outcome reaches the
 * main thread as a Message on callbackDialog, which shows an update, retry or error dialog or
 * moves on to ProductActivity. Permission answers arrive in onRequestPermissionsResult, which
 * either continues the same network and version check or offers the settings page, and the shared
 * dialog field lets dismissDialog close whatever was shown last.
 */
package com.tordera.map2p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonSyntaxException;
import com.tordera.map2p.modules.MyFirebaseMessagingService;
import com.tordera.map2p.template.Action;
import com.tordera.map2p.template.Map2pActivity;
import com.tordera.map2p.tool.Constant;
import com.tordera.map2p.tool.DialogTool;
import com.tordera.map2p.tool.NetworkHelper;
import com.tordera.map2p.tool.NotificationHelper;
import com.tordera.map2p.tool.PermissionHelper;
import com.tordera.map2p.tool.PreferenceHelper;
import com.tordera.map2p.tool.ScreenHelper;
import com.tordera.map2p.tool.Trace;
import com.tordera.map2p.tool.VersionTool;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class LogoPage extends Map2pActivity {
    private static final String TAG = "LogoPage";
    
    /**
     * Assigned the app's internal files directory in initSetting, which also creates the gallery
     * folder under it.
     */
    public static File dir;
    /**
     * Message codes for callbackDialog. R.string ids are also sent as msg.what, and resource ids
     * are large values, so they don't collide with these small codes.
     */
    private static final int must_update = 1, recommand_update = 2,
                                 resume_app = 3, show_progress_dialog = 4;
    /**
     * The dialog this page tracks, such as the no-network dialog; dismissDialog closes it and a
     * show_progress_dialog message shows it again.
     */
    private Dialog dialog;

    // One for all launches, so a new page adds no thread.
    private static Executor executor =
            Executors.newSingleThreadScheduledExecutor();

	/**
	 * Created by a field initializer on the main thread, so this no-argument Handler uses the main
	 * looper. versionApiRequest runs on a worker thread and posts here, so every dialog and every
	 * navigation happens on the UI thread.
	 */
	@SuppressWarnings("deprecation")
    private Handler callbackDialog = new Handler() {
    	// Cancel choice of the update and retry dialogs: closes the launch page without entering
    	// the app.
    	private Runnable backKey = new Runnable() {
            @Override
            public void run() {
                LogoPage.this.finish();
            }
        };
        
        // Runs after an informational dialog is acknowledged and continues into ProductActivity.
        private Runnable moveRun = new Runnable() {
            @Override
            public void run() {
                intoEntry();
            }
        };
        // Opens this app's store listing through a market: URI and closes the launch page, so the
        // user leaves to update instead of entering the app.
        private Runnable updateRun = new Runnable() {
            @Override
            public void run() {
                Trace.debug(TAG, "FLAVOR: " + BuildConfig.FLAVOR);
                startActivity(new Intent(Intent.ACTION_VIEW,  Uri.parse("market://details?id=com.tordera.map2p")));
                LogoPage.this.finish();
            }
        };

        // Retry choice after a failed version check: reruns the network test and the whole check.
        private Runnable retryRun = new Runnable() {

            @Override
            public void run() {
                checkNetworkAndStartVersionCheck();
            }

        };    	
    	
        @Override
		public void handleMessage(android.os.Message msg) {
            // Codes 1 to 4 belong to this page; any other value is taken as a string resource id
            // and shown as the dialog message.
            switch (msg.what) {
                // A required update offers only the store or quitting; neither choice enters the
                // app.
                case must_update:
                {
                    DialogTool.getDialogTool().showConfirmDialog(R.string.app_name, R.string.must_update_MSG, updateRun,
                            R.string.OK_Button, backKey, R.string.CANCEL_Button);
                    break;
                }
                // A recommended update lets Cancel close the dialog and enter the app anyway.
                case recommand_update:
                {
                	DialogTool.getDialogTool().showConfirmDialog(R.string.app_name, R.string.recommand_update_MSG,updateRun,
                            R.string.OK_Button, new Runnable() {

                                @Override
                                public void run() {
                                    dismissDialog();
                                    intoEntry();
                                }

                            }, R.string.CANCEL_Button);
                    break;
                }
                case resume_app:
                {
                    intoEntry();
                    break;
                }
                // Shows the stored dialog again only when one exists and is not already visible,
                // so a repeated message doesn't show it twice.
                case show_progress_dialog:
                {
                    if (dialog != null && !dialog.isShowing()) {
                        dialog.show();
                    }
                    break;
                }
                // These two failure ids share a retry dialog; versionApiRequest sends both of
                // them.
                case R.string.canNotDownloadData:
                case R.string.unknownException:
                	DialogTool.getDialogTool().showConfirmDialog(null, msg.what, retryRun, R.string.RETRY_Button,
                            backKey, R.string.CANCEL_Button);
                	break;
                // For example, a message whose what is some other string id shows that text, and
                // acknowledging it enters the app through moveRun.
                default:
                    DialogTool.getDialogTool().showDialogRunListener(null, msg.what, moveRun,null);
                    break;
            }
        }
    };

    /**
     * Queued on threadpool by checkNetworkAndStartVersionCheck. It maps VersionTool's update state
     * to a handler message, and each path, including every catch, sends one message.
     */
    private Runnable versionApiRequest = new Runnable() {
        @Override
        public void run() {
            try {
                android.os.Message msg = new android.os.Message();
                // Any state other than update, recommand or resume is reported as a download
                // failure.
                VersionTool.CheckStatus versionState = VersionTool.getVersionTool().getAppUpdateState();

                switch (versionState) {
                    case update:
                    {
                        msg.what = must_update;
                        callbackDialog.sendMessage(msg);
                        break;
                    }
                    case recommand:
                    {
                        msg.what = recommand_update;
                        callbackDialog.sendMessage(msg);
                        break;
                    }
                    case resume:
                    {
                        msg.what = resume_app;
                        callbackDialog.sendMessage(msg);
                        break;
                    }
                    default:
                    {
                        msg.what = R.string.canNotDownloadData;
                        callbackDialog.sendMessage(msg);
                        break;
                    }
                }

            } catch (JsonSyntaxException e) {
                Log.e(TAG, "21:" + e);
                android.os.Message msg = new android.os.Message();
                msg.what = R.string.unknownException;
                callbackDialog.sendMessage(msg);
            } catch (NullPointerException e) {
                Log.e(TAG, "22:" + e);
                android.os.Message msg = new android.os.Message();
                msg.what = R.string.canNotDownloadData;
                callbackDialog.sendMessage(msg);
            } catch (Exception e) {
                Log.e(TAG, "23:" + e);
                android.os.Message msg = new android.os.Message();
                msg.what = R.string.unknownException;
                callbackDialog.sendMessage(msg);
            } finally {
                // Release the dialog.
                dismissDialog();
            }
        }
    };

    /**
     * Used once storage permission is granted: closes the tracked dialog, shows a download
     * progress dialog, then runs the stored update action.
     */
    private void checkAppDownloadFolderAndStartUpdateApk(Action action) {
        dismissDialog();
        DialogTool.getDialogTool().createProgressDialog(R.string.download_app_msg);
        action.execute();
    }

    /**
     * Confirm choice for a storage rationale dialog: asks Android for storage permission, and the
     * answer arrives in onRequestPermissionsResult.
     */
    private Runnable buildOpenStoragePermissionClickRunnable() {
        return new Runnable() {
            @Override
            public void run() {
                PermissionHelper.requestStoragePermission(LogoPage.this);
            }
        };
    }

    /**
     * Declining the storage request skips the update download and continues the launch check.
     */
    private Runnable buildCancelOpenStoragePermissionRunnable() {
        return new Runnable() {
            @Override
            public void run() {
                checkNetworkAndStartVersionCheck();
            }
        };
    }

    @Override
    public void onCreateProcess(Bundle savedInstanceState) {
        // The preference defaults to true and is then saved as false, so Constant.FirstRun is true
        // only on the launch where the key was not yet stored.
        Constant.FirstRun = PreferenceHelper
                .getSettingBoolean(this, "FirstRunKey", true);
        if (Constant.FirstRun){
            PreferenceHelper.saveSettingValue(this, "FirstRunKey", false);
        }
        
        // The layout is set before showAppVersion, because its findViewById would otherwise find
        // no view and throw.
        setContentView(R.layout.logo);
        ScreenHelper.setFullscreenForCutout(this);
        ScreenHelper.getAndSaveCutoutHeight(this);

        initSetting();
        showAppVersion();
        removeApkFile();
    }

    /**
     * Shows the current version with a leading v, for example v1.2 for a version string of 1.2.
     */
    private void showAppVersion() {
        ((TextView) findViewById(R.id.versionText))
                .setText(String.format("v%s", VersionTool.currentVersion()));
    }

    /**
     * Deletes an earlier downloaded update package from the app's external downloads folder. It
     * returns early when that folder doesn't exist and logs whether each delete succeeded.
     */
    private void removeApkFile() {
        File downloadFolder = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (!downloadFolder.exists()) return;

        for (File file : downloadFolder.listFiles()) {
            if (file.getName().equals("speed_catalog.apk")) {
                Trace.debug(TAG, file.getName() + ", delete: " + file.delete());
            }
        }
    }

    /**
     * Runs before onResume. When notification permission is missing, it records the rationale flag
     * and starts the request; the launch check then waits for the permission answer or the
     * rationale dialog instead of onResume.
     */
    @Override
    protected void onStart() {
        super.onStart();

        Action action = NotificationHelper.buildNotificationAction();
        if (PermissionHelper.isHasOpenNotificationsPermission(this)) {
            return;
        }
        // Records on the action whether Android would show a rationale, taken before the request
        // is made.
        action.setShouldShowPermissionRationale(PermissionHelper.shouldShowNotificationsPermissionRationale(this));

        // When this returns true, a rationale dialog is shown. Its confirm asks for the
        // permission, and its cancel continues the launch check without it.
        if (PermissionHelper.checkAndRequestNotificationsPermission(this)) {
            DialogTool.showPermissionRationaleDialog(R.string.notifications_permission_alert,
                    buildOpenNotificationPermissionRunnable(),
                    buildCancelOpenNotificationPermissionRunnable());
        }
    }

    private Runnable buildOpenNotificationPermissionRunnable() {
        return new Runnable() {
            @Override
            public void run() {
                PermissionHelper.requestNotificationsPermission(LogoPage.this);
            }
        };
    }

    private Runnable buildCancelOpenNotificationPermissionRunnable() {
        return new Runnable() {

            @Override
            public void run() {
                checkNetworkAndStartVersionCheck();
            }
        };
    }

    /**
     * Closes any leftover dialog, then continues the launch only when notification permission is
     * already granted; otherwise the request path started in onStart takes over.
     */
    @Override
    protected void onResume() {
        super.onResume();
        dismissDialog();
        LogToken();

        if (!PermissionHelper.isHasOpenNotificationsPermission(this)) {
            return;
        }

        checkNetworkAndStartVersionCheck();
    }

    /**
     * Debug logging of the stored push registration token, the app version it was saved under and
     * the push platform.
     */
    private void LogToken() {
        String register_token =
                PreferenceHelper.getStringValue(this, "registration_token");
        int register_version_code =
                PreferenceHelper.getSettingInteger(this, "appVersion");
        String platform =
                PreferenceHelper.getStringValue(this, "platform");

        Log.d("Messaging", "Messaging => check token: " + register_token);
        Log.d("Messaging", "Messaging => check version: " + register_version_code);
        Log.d("Messaging", "Messaging => check platform: " + platform);
    }

    /**
     * Without a network, the no-network dialog is kept in dialog and its action still enters the
     * app. With a network, the push registration is refreshed and the version check is queued, and
     * its answer comes back through callbackDialog.
     */
    private void checkNetworkAndStartVersionCheck() {
        if (NetworkHelper.isNetworkNotWork(this)) {
            dismissDialog();
            dialog = DialogTool.showNoNetWorkDialog(this, new Runnable() {
                @Override
                public void run() {
                    intoEntry();
                }
            });
        } else {
            // The registration below hands its server calls to Task listeners and the
            // single-thread executor, so the version check is queued without waiting for them.
            checkRegistrationStatus();

            /*Start the runnable.*/
            threadpool.execute(versionApiRequest);
        }
    }

    /**
     * Chooses how to refresh the push registration, checked in this order: no stored token, a
     * changed app version or an FCM platform fetches a new FCM token. A Mi platform resends the Mi
     * registration id, a stored token key then leads to FCM, and anything left falls back to Mi.
     * Each matching branch returns, so one registration path starts per call, and any exception is
     * printed while the launch carries on.
     */
    private void checkRegistrationStatus() {
        try {
            String storedToken = MyFirebaseMessagingService.getRegistrationToken(this);

            if (storedToken.isEmpty()) {
                Task<String> tokenTask = FirebaseMessaging.getInstance().getToken();
                tokenTask.addOnSuccessListener(buildGetTokenSuccessListener());
                tokenTask.addOnFailureListener(buildGetTokenFailureListener());
                return;
            }

            if (!MyFirebaseMessagingService.isVersionCodeTheSame(this)) {
                Task<String> tokenTask = FirebaseMessaging.getInstance().getToken();
                tokenTask.addOnSuccessListener(buildGetTokenSuccessListener());
                tokenTask.addOnFailureListener(buildGetTokenFailureListener());
                return;
            }

            String platform = PreferenceHelper.getStringValue(this, "platform");

            if ("FCM".equalsIgnoreCase(platform)) {
                Task<String> tokenTask = FirebaseMessaging.getInstance().getToken();
                tokenTask.addOnSuccessListener(buildGetTokenSuccessListener());
                tokenTask.addOnFailureListener(buildGetTokenFailureListener());
                return;
            }

            // Checked before the key test below, so a device saved as Mi keeps using Mi even when
            // a registration_token key exists.
            if ("Mi".equalsIgnoreCase(platform)) {
                String regId = MiPushClient.getRegId(this);
                new SendRegistrationTokenToBackendTaskByMi(this, regId)
                        .executeOnExecutor(executor);
                return;
            }

            if (PreferenceHelper.isKeyExist(this, "registration_token")) {
                Task<String> tokenTask = FirebaseMessaging.getInstance().getToken();
                tokenTask.addOnSuccessListener(buildGetTokenSuccessListener());
                tokenTask.addOnFailureListener(buildGetTokenFailureListener());
                return;
            }

            String regId = MiPushClient.getRegId(this);
            new SendRegistrationTokenToBackendTaskByMi(this, regId)
                    .executeOnExecutor(executor);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each FCM token received is sent to the backend as a task on the shared executor.
     */
    private OnSuccessListener<String> buildGetTokenSuccessListener() {
        return new OnSuccessListener<String>() {
            @Override
            public void onSuccess(String token) {
                Trace.debug("Messaging", "FCM => get token: " + token);
                // Send the token to your backend service.
                new SendRegistrationTokenToBackendTask(LogoPage.this, token)
                        .executeOnExecutor(executor);
            }
        };
    }

    /**
     * A failed FCM token fetch is only printed; the launch continues without it.
     */
    private OnFailureListener buildGetTokenFailureListener() {
        return new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
            }
        };
    }

	/**
	 * Dismissing on pause means the page returns to onResume with no dialog showing.
	 */
	@Override
    protected void onPause() {
        super.onPause();
        dismissDialog();
        if (isFinishing()) {
        	finish();
        }
    }

    /**
     * Closes the tracked dialog if there is one. The field keeps its reference, so a
     * show_progress_dialog message can show the same dialog again.
     */
    private void dismissDialog() {
        if (dialog == null) return;
        dialog.dismiss();
    }

    /**
     * Sends the Mi registration id to the server off the main thread.
     * MiMessageReceiver.registerTokenToServer makes the request and stores the token only when the
     * server accepts it.
     */
    private static class SendRegistrationTokenToBackendTaskByMi extends AsyncTask<Void, Void, Void> {
        private final String regId;
        private final Context context;

        SendRegistrationTokenToBackendTaskByMi(Context context, String regId) {
            this.regId = regId;
            this.context = context;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            Log.d("Messaging", "Mi => send token: " + regId);
            MiMessageReceiver.registerTokenToServer(context, regId);
            return null;
        }
    }

    /**
     * Registers the FCM token with the server off the main thread; any exception is printed and
     * reported as false.
     */
    private static class SendRegistrationTokenToBackendTask extends AsyncTask<Void, Void, Boolean> {
        private final String token;
        private final LogoPage context;

        SendRegistrationTokenToBackendTask(LogoPage context, String token) {
            this.token = token;
            this.context = context;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            Log.d("Messaging", "FCM => send token: " + token);
            try {
                return MyFirebaseMessagingService.registerAndStore(context, token);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    }

	/**
	 * Sets dir to internal storage, calls the base page's setmintorXY and creates the gallery
	 * subfolder if it is missing. Any failure shows the unknown-error dialog instead of stopping
	 * the launch.
	 */
	private void initSetting() {
		 try {
		        dir = getFilesDir();
		        super.setmintorXY();
		        //建立目錄
		        File galleryDir = new File(dir, "gallery");
		        if (!galleryDir.exists()) {
		        	galleryDir.mkdir();
		        }
			} catch (Exception e) {
				e.printStackTrace();
				DialogTool.getDialogTool().showDialog(null, R.string.unknownException);
			}
	}
	
	/**
	 * Leaves the launch screen for ProductActivity. If the page is already finishing it only
	 * finishes, so a second ProductActivity is not started.
	 */
	private void intoEntry(){
		if (isFinishing()) {
			finish();
		}else {
            Intent viewIntent = new Intent();
            viewIntent.setClass(this, ProductActivity.class);
            LogoPage.this.startActivity(viewIntent);
            LogoPage.this.finish();
            Trace.debug(TAG, "intoEntry => pop: " + activity_stack.pop());
            // Fades ProductActivity in while the launch page holds, in place of the default
            // transition.
            overridePendingTransition(R.anim.fade_in, R.anim.hold);
		}
	}

    /**
     * The request codes are the keys of PermissionHelper.ACTION_MAP read in the two handlers below.
     */
    @Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Trace.debug(TAG, "onRequestPermissionsResult => requestCode:" + requestCode);
        Trace.debug(TAG, "onRequestPermissionsResult => permissions:" + Arrays.toString(permissions));
        Trace.debug(TAG, "onRequestPermissionsResult => grantResults:" + Arrays.toString(grantResults));

        // Storage results lead to the update download and notification results lead to the launch
        // check; other request codes are only logged.
        if (requestCode == PermissionHelper.STORAGE_PERMISSION_REQUEST) {
            checkAndExecuteOfInstallApp();
        } else if (requestCode == PermissionHelper.NOTIFICATIONS_PERMISSION_REQUEST) {
            checkAndExecuteOfNotifications();
        }
    }

    /**
     * With storage granted, the update download starts. Otherwise a short toast asks for the
     * permission when either rationale flag is set, and a long deny toast appears when both are
     * false.
     */
    private void checkAndExecuteOfInstallApp() {
        Action action = PermissionHelper.ACTION_MAP.get(PermissionHelper.STORAGE_PERMISSION_REQUEST);
        if (PermissionHelper.isHasOpenStoragePermission(this)) {
            checkAppDownloadFolderAndStartUpdateApk(action);
            return;
        }

        // One flag is the value stored on the action, the other is Android's current answer after
        // the user responded.
        boolean shouldShowRationaleBeforeRequest = action.getShouldShowPermissionRationale();
        boolean shouldShowRationaleNow = PermissionHelper.shouldShowStoragePermissionRationale(this);

        if (shouldShowRationaleBeforeRequest) {
            Toast.makeText(LogoPage.this,
                    R.string.install_app_permission_alert,
                    Toast.LENGTH_SHORT).show();
            return;
        }

        if (shouldShowRationaleNow) {
            Toast.makeText(LogoPage.this,
                    R.string.install_app_permission_alert,
                    Toast.LENGTH_SHORT).show();
            return;
        }

        Toast.makeText(LogoPage.this,
                R.string.install_app_permission_deny_alert,
                Toast.LENGTH_LONG).show();
    }

    /**
     * Decides whether a refused notification permission still lets the launch continue. For
     * example, with both rationale flags false and the stored reject flag true, the settings
     * dialog appears; with the same two flags and no stored reject flag, the launch continues.
     */
    private void checkAndExecuteOfNotifications() {
        Action action = PermissionHelper.ACTION_MAP.get(PermissionHelper.NOTIFICATIONS_PERMISSION_REQUEST);
        if (PermissionHelper.isHasOpenNotificationsPermission(this)) {
            checkNetworkAndStartVersionCheck();
            return;
        }

        boolean shouldShowRationaleBeforeRequest = action.getShouldShowPermissionRationale();
        boolean shouldShowRationaleNow = PermissionHelper.shouldShowNotificationsPermissionRationale(this);

        if (shouldShowRationaleBeforeRequest) {
            checkNetworkAndStartVersionCheck();
            return;
        }

        if (shouldShowRationaleNow) {
            // Remembered so that a later refusal with no rationale can send the user to the
            // settings page.
            PreferenceHelper.saveSettingValue(this, "notification first request reject", true);
            checkNetworkAndStartVersionCheck();
            return;
        }

        boolean firstRequestReject =
                PreferenceHelper.getSettingBoolean(this,
                        "notification first request reject", false);

        if (!firstRequestReject) {
            checkNetworkAndStartVersionCheck();
            return;
        }

        // Confirm opens the system settings page; cancel continues the launch without
        // notifications.
        DialogTool.showPermissionRationaleDialog(R.string.notifications_permission_deny_alert,
                buildOpenSettingRunnable(),
                buildCancelOpenNotificationPermissionRunnable());
    }

    private Runnable buildOpenSettingRunnable() {
        return new Runnable() {
            @Override
            public void run() {
                PermissionHelper.gotoSettingPage(LogoPage.this);
            }
        };
    }
}
