/*
 * Takes an update from the server's answer through the download to the installer intent, then
 * calls several public tools directly. The update test depends on the stub server's update_state
 * rule, on PermissionHelper's pending action for request code 2, and on the download id kept in
 * preferences. The push-mail test checks that what is stored to disk is what a fresh load reads
 * back. The last test checks the API script name, the stock total fetched through ProductApi, file
 * ordering by leading number, and that Action skips its executor without a parameter.
 */
package com.tordera.map2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.tordera.map2p.api.ProductApi;
import com.tordera.map2p.template.Action;
import com.tordera.map2p.template.Executor;
import com.tordera.map2p.template.Map2pActivity;
import com.tordera.map2p.template.Parameter;
import com.tordera.map2p.tool.FileHelper;
import com.tordera.map2p.tool.PermissionHelper;
import com.tordera.map2p.tool.PreferenceHelper;
import com.tordera.map2p.tool.PushMailContainer;
import com.tordera.map2p.tool.VersionTool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The update download and the public calls that nothing in the app calls yet.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateAndPublicCallsTest extends AppTestSupport {

    @Test
    public void updateDownloadIsInstalledWhenItCompletes() throws Exception {
        // The stub server answers 2, meaning a newer version exists, when the app's version is
        // below newest but not below lowest; with newest at 4.1.0 that state is expected to read
        // as recommand.
        server.data.getAsJsonObject("versions").addProperty("newest", "4.1.0");
        LogoPage logo = Robolectric.buildActivity(LogoPage.class).setup().get();
        assertEquals(VersionTool.CheckStatus.recommand, VersionTool.getVersionTool().getAppUpdateState());

        // The install action waits for the storage permission, then downloads the server's file.
        FileHelper.buildInstallAppAction(logo);
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        shadowOf(app).grantPermissions(storage);
        // Code 2 is the request the install action is queued under; the ACTION_MAP check below
        // expects that entry to be gone once it has run.
        logo.onRequestPermissionsResult(2, storage, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.download_app_msg), shadowOf(progress).getMessage().toString());
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // A value of -1 means no download id was stored, and the request lookup would then find
        // nothing.
        long id = PreferenceHelper.getSettingLong(app, "Download APK Id", -1);
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloads).getRequest(id));
        // The stub server builds the URL as base + "apk/speed_catalog_" + newest + ".apk", so
        // newest 4.1.0 gives .../apk/speed_catalog_4.1.0.apk.
        assertEquals(server.url() + "apk/speed_catalog_4.1.0.apk", request.getUri().toString());
        // Both sides are compared as URI paths, so the file's path goes through toURI() to be in
        // the same form as the destination.
        assertEquals(new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "speed_catalog.apk").toURI().getPath(),
                request.getDestination().getPath());
        assertNull(PermissionHelper.ACTION_MAP.get(2));

        // Another download's completion is ignored; this one's starts the installer.
        shadowOf(logo).clearNextStartedActivities();
        // The id is one above this download's, so this completion belongs to another download and
        // must start nothing.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id + 1));
        waitFor(() -> true);
        assertNull(shadowOf(logo).getNextStartedActivity());
        // The request is marked successful before its own completion is sent, so a status query
        // for this id sees success.
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        waitFor(() -> shadowOf(logo).peekNextStartedActivity() != null);
        Intent install = shadowOf(logo).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer's data URI ends in the download id; for example, id 7 gives a URI ending
        // "/7".
        assertTrue(install.getDataString().endsWith("/" + id));
        // Once the completion has been handled, no receiver for download completion may stay
        // registered.
        assertTrue(shadowOf(app).getRegisteredReceivers().stream()
                .noneMatch(wrapper -> wrapper.intentFilter.hasAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE)));
    }

    @Test
    public void pushMailStoreAddsMovesRemovesAndReloads() throws Exception {
        // The root directory is set before load, so loading and storing both use the app's files
        // folder.
        PushMailContainer.setRootDir(app.getFilesDir());
        PushMailContainer.load();
        PushMailContainer.addMessage("Sale", "10% off");
        PushMailContainer.addMessage("News", "New tea");
        PushMailContainer.addMessage("Sale", "20% off");
        // Mails are grouped by title, with titles sorted (News before Sale even though Sale was
        // added first) and each title's messages kept in the order they were added.
        assertEquals("[News[[New tea]], Sale[[10% off, 20% off]]]", PushMailContainer.getPushMails().toString());
        PushMailContainer.removeMessage("Sale", "10% off");
        PushMailContainer.removeMessage("News", "New tea");
        PushMailContainer.store();

        Field pushMails = PushMailContainer.class.getDeclaredField("pushMails");
        pushMails.setAccessible(true);
        // The static field is cleared with a null target, which drops the list held in memory so
        // that load() has to read back what store() wrote.
        pushMails.set(null, null);
        PushMailContainer.load();
        assertEquals("[Sale[[20% off]]]", PushMailContainer.getPushMails().toString());
        // Removing by title alone drops the whole group; since it was the only group left, the
        // list ends up empty.
        PushMailContainer.removeMessage("Sale");
        assertTrue(PushMailContainer.getPushMails().isEmpty());
    }

    @Test
    public void publicCallsWorkAsWritten() {
        // Without a current page the version is "", and the script name has none.
        assertEquals("api_mobile_.php", VersionTool.getVersionTool().apiPhp());
        // With a current page set, the stub server sums the qty of every stock entry of image 11
        // in its data file, and that total is expected to be 52.
        Map2pActivity.current_act = Robolectric.buildActivity(Performance.class).setup().get();
        assertEquals("52", ProductApi.getPurchaseMethodUnsoldQty("11"));

        List<File> files = new ArrayList<>(Arrays.asList(new File("12_b.png"), new File("3_a.png"), new File("1_c.png")));
        // The comparator orders by the leading number rather than by text: as plain strings "12_b"
        // would sort before "3_a", but here the order comes out 1, 3, 12.
        files.sort(FileHelper.buildFileComparator());
        assertEquals("[1_c.png, 3_a.png, 12_b.png]", files.toString());

        List<Parameter> executed = new ArrayList<>();
        Parameter parameter = new Parameter() {
        };
        Executor executor = p -> {
            executed.add(p);
            return "done";
        };
        // With a null parameter, execute() leaves the result null and does not call the executor,
        // so the executed list ends up holding only the second action's parameter.
        Action incomplete = new Action(null, executor);
        incomplete.execute();
        assertNull(incomplete.getResult());
        Action action = new Action(parameter, executor);
        action.execute();
        assertEquals("done", action.getResult());
        assertEquals(Arrays.asList(parameter), executed);
    }
}
