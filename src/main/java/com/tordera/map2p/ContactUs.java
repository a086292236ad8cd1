package com.tordera.map2p;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.tordera.map2p.controls.AboutLoader;
import com.tordera.map2p.modules.ImageLoader;
import com.tordera.map2p.template.Action;
import com.tordera.map2p.template.Map2pActivity;
import com.tordera.map2p.tool.DialogTool;
import com.tordera.map2p.tool.PermissionHelper;
import com.tordera.map2p.tool.PhoneHelper;
import com.tordera.map2p.ws.client.AboutBean;
import com.tordera.map2p.ws.client.ImageBean;

/**
 * Contact page: the service-hours message, a call button behind the phone permission, and the
 * about images.
 */
public class ContactUs extends Map2pActivity implements LoaderManager.LoaderCallbacks<AboutBean> {

    @Override
    protected void onCreateProcess(Bundle savedInstanceState) {
        setContentView(R.layout.contact_us);
        ((TextView) findViewById(R.id.contactText)).setText(PhoneHelper.getContactMessage(this));
        findViewById(R.id.callButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callUs();
            }
        });
        LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    /**
     * With the phone permission the call is offered at once. Otherwise it waits in ACTION_MAP for
     * the permission result, after a rationale dialog when the user refused before.
     */
    private void callUs() {
        String phone = getString(R.string.contact_phone);
        Action action = PhoneHelper.buildCallPhoneAction(this, Uri.parse("tel:" + phone),
                getString(R.string.call_confirm_MSG, phone));
        if (PermissionHelper.isHasOpenPhonePermission(this)) {
            action.execute();
            return;
        }
        if (PermissionHelper.checkAndRequestPhonePermission(this)) {
            DialogTool.showPermissionRationaleDialog(R.string.phone_permission_alert, new Runnable() {
                @Override
                public void run() {
                    PermissionHelper.requestPhonePermission(ContactUs.this);
                }
            }, null);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Action action = PermissionHelper.ACTION_MAP.get(requestCode);
        if (requestCode == PermissionHelper.PHONE_PERMISSION_REQUEST && action != null
                && PermissionHelper.isHasOpenPhonePermission(this)) {
            action.execute();
        }
    }

    @NonNull
    @Override
    public Loader<AboutBean> onCreateLoader(int id, Bundle args) {
        return new AboutLoader(this);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<AboutBean> loader, AboutBean data) {
        if (data == null) {
            DialogTool.getDialogTool().showDialog(R.string.alert_title, R.string.canNotDownloadData);
            return;
        }
        LinearLayout aboutImages = findViewById(R.id.aboutImages);
        for (ImageBean image : data.getAbout_images()) {
            ImageView imageView = new ImageView(this);
            imageView.setAdjustViewBounds(true);
            aboutImages.addView(imageView, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            ImageLoader.getInstance(this).displayImage(image.getImg_url(), imageView, R.drawable.main_default_bg);
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<AboutBean> loader) {
    }
}
