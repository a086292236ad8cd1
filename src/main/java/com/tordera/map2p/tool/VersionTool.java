/*
 * Provides a lazily created single instance that asks VersionApi for the app's update state and
 * APK download URL, plus static helpers that read the installed version name and reshape it for
 * the versioned API script name. apkUrl is set only in getAppUpdateState, so getApkUrl returns
 * null until that has run. The version name is read through Map2pActivity.current_act, and any
 * failure there gives the empty string.
 */
package com.tordera.map2p.tool;

import android.content.pm.PackageInfo;

import com.google.gson.Gson;
import com.tordera.map2p.api.VersionApi;
import com.tordera.map2p.template.Map2pActivity;

import java.util.Map;

public class VersionTool {
    public enum CheckStatus {
        resume,
        update,
        recommand
    }

    private static final String TAG = "VersionTool";
    /**
     * Created on first request; the second null check inside the synchronized block keeps two
     * threads from both creating an instance.
     */
    private static VersionTool VersionToolInstance;
    private CheckStatus status;
    private Gson gson;
    private String apkUrl;

    private VersionTool(){
        this.gson = new Gson();
    }

    public static VersionTool getVersionTool()
    {
        if(VersionToolInstance == null) {
            synchronized (VersionTool.class) {
                if(VersionToolInstance == null) {
                    VersionToolInstance = new VersionTool();
                }
            }
        }

        return VersionToolInstance;
    }

    public CheckStatus getAppUpdateState() throws Exception {
        Map<String, String> ret_mobileUpdateInfo = VersionApi.getMobileUpdateState();

        // A missing or non-numeric update_state throws NumberFormatException to the caller. Code 2
        // maps to recommand, 3 to resume, and any other code, such as 0 or 1, to update.
        int currStatCode = Integer.parseInt(ret_mobileUpdateInfo.get("update_state"));
        apkUrl = ret_mobileUpdateInfo.get("android_apk_url");

        switch(currStatCode) {
            case 2:
                this.status = CheckStatus.recommand;
                break;
            case 3:
                this.status = CheckStatus.resume;
                break;
            default:
                this.status = CheckStatus.update;
                break;
        }

        return status;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public static String currentVersion()
    {
        String currentVersion = "";
        try {
            // Any failure here, including no current activity, is caught and yields "".
            String pkgName = Map2pActivity.current_act.getPackageName();
            PackageInfo info = Map2pActivity.current_act.getPackageManager().getPackageInfo(pkgName, 0);
            currentVersion = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            currentVersion = "";
        }

        return currentVersion;
    }

    public static String currentVersionForApi()
    {
        // The last component is parsed as an int. "1.2.03" becomes "1.2.3"; "1.2.3b" fails to
        // parse and the trailing dot is removed, giving "1.2". "" and "beta" give "".
        String[] versions = currentVersion().split("\\.");
        StringBuilder sb = new StringBuilder();

        // copy all but the last version component
        for(int iCnt = 0;iCnt<versions.length-1;iCnt++)
        {
            sb.append(versions[iCnt]).append(".");
        }

        String changedValue = versions[versions.length-1];

        try {
            int patchValue = Integer.parseInt(changedValue);
            sb.append(patchValue);
        } catch (Exception e) {
            e.printStackTrace();
            // The trailing dot exists only when at least two components were copied, so the
            // deletion is skipped for a single-component version.
            if (sb.length() > 0) sb.delete(sb.length() - 1, sb.length());
        }

        Trace.debug(TAG, String.format("currentVersionForApi:%s", sb.toString()));
        return sb.toString();
    }

    public String apiPhp()
    {
        // "1.2.03" gives "api_mobile_1.2.3.php"; an empty version gives "api_mobile_.php".
        return String.format("api_mobile_%s.php", currentVersionForApi());
    }
}
