/*
 * Downloads files over HTTP into folders under the app's files, and starts a download of the app's
 * own package through the system DownloadManager. downloadProductImage goes through downloadFile,
 * which uses OpenHttpConnection and copies the response into a file that resolveInFolder has kept
 * inside the gallery folder. On any exception the partial file is deleted and null is returned.
 * buildInstallAppAction pairs an InstallAppParameter with an InstallAppExecutor in an Action and
 * stores it in PermissionHelper.ACTION_MAP under the storage request code. The executor queues the
 * download, saves its id and removes that map entry.
 */
package com.tordera.map2p.tool;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;

import com.tordera.map2p.R;
import com.tordera.map2p.modules.DownloadCompleteReceiver;
import com.tordera.map2p.template.Action;
import com.tordera.map2p.template.Executor;
import com.tordera.map2p.template.Parameter;
import com.tordera.map2p.ws.client.ImageBean;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Comparator;

public class FileHelper {
    private static final String TAG = FileHelper.class.getSimpleName();

    // Orders files by the numeric prefix before the first "_" in their names
    public static Comparator<File> buildFileComparator() {
        // Each name must start with an integer before its first underscore, or parseInt throws
        // NumberFormatException; a name with no underscore is parsed whole. For example 3_b.jpg
        // sorts before 12_a.jpg, because 3 and 12 are compared as numbers, not as text.
        return new Comparator<File>() {
            @Override
            public int compare(File file1, File file2) {
                int int1 = Integer.parseInt(file1.getName().split("_")[0]);
                int int2 = Integer.parseInt(file2.getName().split("_")[0]);
                if(int1-int2>0) {
                    return 1;
                } else if(int1==int2) {
                    return 0;
                }
                return -1;
            }
        };
    }

    /**
     * Copies the body at fileUrl into directory/fileName in 1 KB chunks, overwriting any existing
     * file, and returns that file. The finally block closes both streams whether or not the copy
     * succeeds. Failures propagate to the caller.
     */
    private static File downloadFile(String fileUrl, File directory, String fileName) throws Exception {
        byte[] buffer = new byte[1024];
        BufferedInputStream inputStream = OpenHttpConnection(fileUrl);

        File downloadFile = resolveInFolder(directory, fileName);
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(downloadFile));

        int read;
        try {
            while ((read = inputStream.read(buffer, 0, 1024)) != -1) {
                bos.write(buffer, 0, read);
                // Flushing after each chunk writes every 1 KB read through to the file instead of
                // letting the buffered stream collect it.
                bos.flush();
            }
        } finally {
            bos.close();
            if (inputStream != null) inputStream.close();
        }
        Trace.debug(TAG, downloadFile.getAbsolutePath() + " download complete");
        return downloadFile;
    }

    /**
     * Makes both paths canonical and requires the file's path to begin with the folder's path plus
     * a separator, so names with ../ parts cannot leave the folder. For example a.jpg resolves to
     * gallery/a.jpg and passes, while ../x.jpg resolves beside gallery and throws. The trailing
     * separator keeps a sibling folder such as gallery2 from matching the prefix gallery.
     */
    private static File resolveInFolder(File directory, String fileName) throws IOException {
        File file = new File(directory, fileName);
        String basePath = directory.getCanonicalPath() + File.separator;
        if (!file.getCanonicalPath().startsWith(basePath)) {
            throw new IOException("Invalid file name: " + fileName);
        }
        return file;
    }

    /**
     * Sends a GET to fileUrl. It returns a stream with a 1 KB buffer over the body when the answer
     * is 200, and otherwise disconnects and returns null. A URL whose connection is not an
     * HttpURLConnection is rejected with IOException before any request is sent. Redirects are
     * followed and reads time out after 3000 ms; no connect timeout is set here.
     */
    private static BufferedInputStream OpenHttpConnection(String fileUrl) throws Exception {
        BufferedInputStream inputStream = null;
        URL url = new URL(fileUrl);
        URLConnection conn = url.openConnection();
        if (!(conn instanceof HttpURLConnection))
            throw new IOException("Not an HTTP connection");
        try {
            HttpURLConnection httpConn = (HttpURLConnection) conn;
            httpConn.setAllowUserInteraction(false);
            httpConn.setInstanceFollowRedirects(true);
            httpConn.setReadTimeout(3*1000);
            httpConn.setRequestMethod("GET");
            httpConn.connect();
            int response = httpConn.getResponseCode();
            if (response == HttpURLConnection.HTTP_OK) {
                inputStream = new BufferedInputStream(httpConn.getInputStream(), 1024);
            } else {
                httpConn.disconnect();
            }
        } catch (Exception ex) {
            throw ex;
        }
        return inputStream;
    }


    /**
     * Unlike getAboutFolder, this does not create the folder. It must exist before
     * downloadProductImage writes into it, because FileOutputStream cannot create missing parent
     * directories.
     */
    public static File getProductFolder(Context context) {
        return new File(context.getFilesDir(), "gallery");
    }

    /**
     * The about images' folder under the app's files, made when missing.
     */
    public static File getAboutFolder(Context context) {
        File aboutFolder = new File(context.getFilesDir(), "about");
        if (!aboutFolder.exists()) aboutFolder.mkdirs();
        return aboutFolder;
    }

    /**
     * Saves the image at imgInfo's URL into the gallery folder under imgInfo's file name, and
     * returns null on any failure. The cleanup resolves the name again, so a name that
     * resolveInFolder rejects deletes nothing.
     */
    public static File downloadProductImage(Context context, ImageBean imgInfo) {
        File galleryFolder = getProductFolder(context);
        String fileName = imgInfo.getFile_name();
        try {
            return downloadFile(imgInfo.getImg_url(), galleryFolder, fileName);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                File file = resolveInFolder(galleryFolder, fileName);
                file.delete();
            } catch (IOException ignored) {
                // file name does not resolve inside the gallery folder
            }
            return null;
        }
    }

    /**
     * This is the same app-specific external Downloads folder that InstallAppExecutor's request
     * saves speed_catalog.apk into. Context.getExternalFilesDir can return null when shared
     * storage is unavailable.
     */
    public static File getAppDownloadFolder(Context context) {
        return context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
    }

    public static class InstallAppParameter implements Parameter {
        private final Activity activity;

        public InstallAppParameter(Activity activity) {
            this.activity = activity;
        }

        public Activity getActivity() {
            return activity;
        }
    }

    /**
     * Returns null for any parameter that is not an InstallAppParameter, and returns null after
     * queuing too.
     */
    public static class InstallAppExecutor implements Executor {

        @Override
        public Object execute(Parameter parameter) {
            if (!(parameter instanceof InstallAppParameter)) {
                return null;
            }
            InstallAppParameter p = (InstallAppParameter) parameter;
            Activity activity = p.getActivity();
            Trace.debug(TAG, "execute => " + activity);

            String versionUrl = VersionTool.getVersionTool().getApkUrl();
            DownloadManager downloadManager = (DownloadManager)activity.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = buildDownloadFileRequest(activity, versionUrl);
            // Registering the receiver before enqueue means it is already listening when the
            // completion broadcast for this download is sent.
            registerReceiver(activity);
            long downloadId = downloadManager.enqueue(request);
            PreferenceHelper.saveSettingValue(activity, "Download APK Id", downloadId);
            Trace.debug(TAG, "downloadId:" + downloadId);

            // Clears the Action that buildInstallAppAction stored under the storage request code,
            // so the map stops holding this Activity once the download is queued.
            PermissionHelper.ACTION_MAP.remove(PermissionHelper.STORAGE_PERMISSION_REQUEST);

            return null;
        }

        /**
         * Saves the file as speed_catalog.apk in the app's external Downloads folder, typed as an
         * Android package and titled with the app name. The notification shows while the download
         * runs and after it completes.
         */
        private DownloadManager.Request buildDownloadFileRequest(Activity activity ,String versionUrl) {
            Uri uri= Uri.parse(versionUrl);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setMimeType("application/vnd.android.package-archive");
            request.setTitle(activity.getString(R.string.app_name));
            request.setDestinationInExternalFilesDir(activity, Environment.DIRECTORY_DOWNLOADS, "speed_catalog.apk");
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            return request;
        }

        /**
         * Each call registers a new DownloadCompleteReceiver, bound to the Activity, for the
         * system's download-complete broadcast.
         */
        private void registerReceiver(Activity activity) {
            DownloadCompleteReceiver receiver = new DownloadCompleteReceiver(activity);
            activity.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }
    }

    /**
     * Replaces any Action stored earlier under STORAGE_PERMISSION_REQUEST, so code that holds that
     * request code finds this one.
     */
    public static Action buildInstallAppAction(Activity activity) {
        InstallAppParameter installAppParameter = new InstallAppParameter(activity);
        InstallAppExecutor installAppExecutor = new InstallAppExecutor();
        Action installAppAction = new Action(installAppParameter, installAppExecutor);
        PermissionHelper.ACTION_MAP.put(PermissionHelper.STORAGE_PERMISSION_REQUEST, installAppAction);
        return installAppAction;
    }

}
