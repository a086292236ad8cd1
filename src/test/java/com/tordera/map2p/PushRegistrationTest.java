package com.tordera.map2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonObject;
import com.tordera.map2p.modules.MyFirebaseMessagingService;
import com.tordera.map2p.tool.PreferenceHelper;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.concurrent.ExecutorService;

/**
 * Push registration: Mi push at app start, FCM from LogoPage, and how later launches re-send.
 */
@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest extends AppTestSupport {

    /**
     * The app's start registered with Mi push: the server holds the reg id and the preferences
     * say Mi.
     */
    @Before
    public void awaitMiRegistrationAtAppStart() {
        grantNotifications();
        waitFor(() -> "Mi".equals(PreferenceHelper.getStringValue(app, "platform")));
    }

    private String fcmToken() {
        return FirebaseMessaging.getInstance().getToken().getResult();
    }

    private JsonObject lastToken() {
        return server.tokens.get(server.tokens.size() - 1).getAsJsonObject();
    }

    /**
     * Launches LogoPage and waits until it has sent one more token and stored the outcome;
     * returns that token's entry.
     */
    private JsonObject launchAndAwaitToken() throws Exception {
        int sent = server.tokens.size();
        LogoPage logo = Robolectric.buildActivity(LogoPage.class).setup().get();
        waitFor(() -> server.tokens.size() > sent);
        // LogoPage sends on one single-thread executor: a task queued after the send runs once it is done.
        Field executor = LogoPage.class.getDeclaredField("executor");
        executor.setAccessible(true);
        ((ExecutorService) executor.get(logo)).submit(() -> { }).get();
        return lastToken();
    }

    private void awaitStored(String platform, String token) {
        waitFor(() -> platform.equals(PreferenceHelper.getStringValue(app, "platform"))
                && token.equals(PreferenceHelper.getStringValue(app, "registration_token")));
    }

    @Test
    public void miRegistrationAtAppStartIsStored() throws Exception {
        String regId = MiPushClient.getRegId(app);
        assertEquals(regId, lastToken().get("token").getAsString());
        assertEquals("Mi", lastToken().get("push_platform").getAsString());
        assertEquals(regId, PreferenceHelper.getStringValue(app, "registration_token"));
        assertEquals(MyFirebaseMessagingService.getAppVersionCode(app), PreferenceHelper.getSettingInteger(app, "appVersion"));
    }

    @Test
    public void launchWithoutStoredTokenRegistersFcm() throws Exception {
        PreferenceHelper.removeSettingValue(app, "registration_token");
        PreferenceHelper.removeSettingValue(app, "platform");
        JsonObject sent = launchAndAwaitToken();
        assertEquals("FCM", sent.get("push_platform").getAsString());
        assertEquals(fcmToken(), sent.get("token").getAsString());
        awaitStored("FCM", fcmToken());
    }

    @Test
    public void laterLaunchesResendByStoredState() throws Exception {
        // Mi stored by this version: the Mi id is sent again.
        assertEquals("Mi", launchAndAwaitToken().get("push_platform").getAsString());

        // A token stored by another app version: FCM.
        PreferenceHelper.saveSettingValue(app, "appVersion", 1);
        assertEquals("FCM", launchAndAwaitToken().get("push_platform").getAsString());
        awaitStored("FCM", fcmToken());

        // FCM stored: FCM again; another platform with a token stored: FCM too.
        assertEquals("FCM", launchAndAwaitToken().get("push_platform").getAsString());
        PreferenceHelper.saveStringValue(app, "platform", "other");
        assertEquals("FCM", launchAndAwaitToken().get("push_platform").getAsString());
        awaitStored("FCM", fcmToken());
    }

    @Test
    public void miReceiverSendsOnlyRegisterResults() {
        PreferenceHelper.removeSettingValue(app, "platform");
        MiMessageReceiver receiver = new MiMessageReceiver();
        // A failed register result sends an empty id, which the server refuses: nothing is stored.
        int sent = server.tokens.size();
        receiver.onReceiveRegisterResult(app, new MiPushCommandMessage("register", 70000001L, Collections.singletonList("id")));
        assertEquals(sent, server.tokens.size());
        assertEquals("", PreferenceHelper.getStringValue(app, "platform"));
        // Other commands send nothing.
        receiver.onReceiveRegisterResult(app, new MiPushCommandMessage("subscribe-topic", 0L, Collections.singletonList("id")));
        assertEquals(sent, server.tokens.size());
    }

    @Test
    public void clickedMiNotificationOpensLogoPage() {
        new MiMessageReceiver().onNotificationMessageClicked(app, new MiPushMessage());
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(LogoPage.class.getName(), opened.getComponent().getClassName());
        assertFalse((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0);
    }

    @Test
    public void newFcmTokenReachesTheServiceAndIsSent() {
        Intent newToken = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("token", "fcm-new");
        Robolectric.buildService(MyFirebaseMessagingService.class, newToken).create().startCommand(0, 1);
        awaitStored("FCM", "fcm-new");
        assertEquals("fcm-new", lastToken().get("token").getAsString());
    }
}
