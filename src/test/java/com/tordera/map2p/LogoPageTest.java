/*
 * Exercises the launch screen's startup branches against the stub server. The version pair in the
 * stub data selects a recommended or a forced update. A stopped server and a non-JSON reply give
 * the download alert and the unknown alert, and a missing network gives the wifi alert. The
 * notification permission is walked through a first refusal, the rationale and a final refusal.
 * Each launch builds a fresh LogoPage, and the tests check which activity it starts next or
 * whether it finishes.
 */
package com.tordera.map2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.provider.Settings;

import com.sun.net.httpserver.HttpServer;
import com.tordera.map2p.tool.Constant;
import com.tordera.map2p.tool.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import server.ShopServer;

/**
 * LogoPage's branches: the update states, the failed checks, no network and the notification
 * permission results.
 */
@RunWith(RobolectricTestRunner.class)
public class LogoPageTest extends AppTestSupport {
    private static final String NOTIFICATIONS = Manifest.permission.POST_NOTIFICATIONS;

    private LogoPage launch() {
        return Robolectric.buildActivity(LogoPage.class).setup().get();
    }

    /**
     * Edits the stub's versions object, so every launch after this call reads the new pair.
     */
    private void setVersions(String newest, String lowest) {
        server.data.getAsJsonObject("versions").addProperty("newest", newest);
        server.data.getAsJsonObject("versions").addProperty("lowest", lowest);
    }

    @Test
    public void updateStatesOfferTheStoreOrEntry() {
        grantNotifications();
        // Newest 4.1.0 is above the app's 4.0.0 and lowest 3.0.0 is below it, so an update is only
        // recommended, and the negative button still enters the app.
        setVersions("4.1.0", "3.0.0");
        LogoPage logo = launch();
        assertEquals(app.getString(R.string.recommand_update_MSG), dialogMessage());
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        startNext(logo, ProductActivity.class);

        // Lowest 4.1.0 is now above 4.0.0, so the update is required: declining finishes the
        // screen and starts nothing.
        setVersions("4.2.0", "4.1.0");
        logo = launch();
        assertEquals(app.getString(R.string.must_update_MSG), dialogMessage());
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(logo.isFinishing());
        assertNull(shadowOf(logo).getNextStartedActivity());

        // Same versions again. This time the positive button opens the store page for the app's
        // package and finishes the screen.
        logo = launch();
        dialogMessage();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(logo).getNextStartedActivity();
        assertEquals("market://details?id=com.tordera.map2p", store.getDataString());
        assertTrue(logo.isFinishing());
    }

    @Test
    public void failedChecksOfferRetry() throws Exception {
        grantNotifications();
        // The port is kept so the server can be restarted on the address the app was pointed at.
        int port = new URL(server.url()).getPort();
        server.stop();
        LogoPage logo = launch();
        assertEquals(app.getString(R.string.canNotDownloadData), dialogMessage());
        // The server is restarted before retry is pressed, so the repeated check succeeds and the
        // product page opens.
        server = ShopServer.start(port);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        startNext(logo, ProductActivity.class);

        // This server answers HTML with status 200, so the reply cannot be parsed and the unknown
        // error alert shows.
        HttpServer garbage = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        garbage.createContext("/", exchange -> {
            byte[] body = "<html>maintenance</html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        garbage.start();
        // Points the app at the HTML server. AppTestSupport sets the host again before the next
        // test.
        Constant.xtshopRemoteHost = "http://127.0.0.1:" + garbage.getAddress().getPort() + "/";
        try {
            launch();
            assertEquals(app.getString(R.string.unknownException), dialogMessage());
        } finally {
            // Stopped in finally, so its port is freed even when the assertion fails.
            garbage.stop(0);
        }
    }

    @Test
    public void noNetworkDialogEntersTheApp() {
        grantNotifications();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        LogoPage logo = launch();
        assertEquals(app.getString(R.string.wifiException), dialogMessage());
        // On the wifi alert, OK still enters the app.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        startNext(logo, ProductActivity.class);
    }

    @Test
    public void notificationRefusalsLeadToTheSettingsDialog() {
        // First refusal: the system now offers a rationale, which is recorded; startup goes on.
        LogoPage logo = launch();
        // No permission was granted in this test, so the first launch asks for the notification
        // permission.
        assertEquals(NOTIFICATIONS, shadowOf(logo).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(NOTIFICATIONS, true);
        // Reports a denial under request code 3 after the rationale flag is set; the first refusal
        // is stored in the settings, and startup goes on.
        logo.onRequestPermissionsResult(3, new String[]{NOTIFICATIONS}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(PreferenceHelper.getSettingBoolean(app, "notification first request reject", false));
        startNext(logo, ProductActivity.class);

        // Next launch: the rationale dialog comes first; its OK asks again.
        logo = launch();
        // The stored first-refusal flag makes this launch show the rationale before asking.
        assertEquals(app.getString(R.string.notifications_permission_alert), dialogMessage());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(NOTIFICATIONS, shadowOf(logo).getLastRequestedPermission().requestedPermissions[0]);

        // Refused for good: no rationale any more, so the settings dialog shows, and its OK opens
        // the app's settings.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(NOTIFICATIONS, false);
        logo = launch();
        // With a refusal recorded and the rationale flag false, this denial is treated as final
        // and the settings dialog shows.
        logo.onRequestPermissionsResult(3, new String[]{NOTIFICATIONS}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.notifications_permission_deny_alert), dialogMessage());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        Intent settings;
        // Skips intents that have a component, such as the product page, until it reaches one with
        // no component and with data.
        do {
            settings = shadowOf(logo).getNextStartedActivity();
        } while (settings.getComponent() != null || settings.getData() == null);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // Opening the app's settings leaves the launch screen running.
        assertFalse(logo.isFinishing());
    }
}
