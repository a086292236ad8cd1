/*
 * Shows one product image full screen in a zoomable view, loaded from the path in the
 * "zoomImgPath" extra, which can be a local file path or a remote image URL. A tap anywhere on the
 * image finishes the screen with a fade transition.
 */
package com.tordera.map2p;

import android.os.Bundle;
import android.view.View;

import com.github.chrisbanes.photoview.OnViewTapListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.tordera.map2p.modules.ImageLoader;
import com.tordera.map2p.template.Map2pActivity;
import com.tordera.map2p.tool.ScreenHelper;
import com.tordera.map2p.tool.Trace;

public class ZoomImageActivity extends Map2pActivity{
    private static final String TAG = ZoomImageActivity.class.getSimpleName();
    
    @Override
    protected void onCreateProcess(Bundle savedInstanceState) {        
        setContentView(R.layout.zoomimage_layout);
        ScreenHelper.setFullscreenForCutout(this);

        // Expects the launching intent to carry the "zoomImgPath" extra, as ProductFragment's
        // image click listener supplies.
        Bundle bundle = this.getIntent().getExtras();
        String imgPath = bundle.getString("zoomImgPath");

        PhotoView imageView = findViewById(R.id.zoomImageView);
        imageView.setOnViewTapListener(buildOnViewTapListener());

        Trace.debug(TAG, "imgPath:" + imgPath);
        ImageLoader.getInstance(this)
                .displayImage(imgPath, imageView, R.drawable.main_default_bg);
    }

    private OnViewTapListener buildOnViewTapListener() {
        return new OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                finishPage();
            }
        };
    }

    private void finishPage() {
        current_act.finish();
        current_act.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

        // Once this screen is finishing, resets the inherited current_act reference to root_act.
        current_act = root_act;
    }
}
