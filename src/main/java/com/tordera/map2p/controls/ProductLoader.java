/*
 * Background loader for the product list. It fetches the product data from ProductApi and clears
 * the cached product images when the server's image version differs from the stored one. It then
 * gives each image a local file name and saves the product id in preferences. ProductFragment
 * looks up these same file names in the product folder.
 */
package com.tordera.map2p.controls;

import android.util.Log;

import androidx.loader.content.AsyncTaskLoader;

import com.tordera.map2p.api.ProductApi;
import com.tordera.map2p.template.Map2pActivity;
import com.tordera.map2p.tool.FileHelper;
import com.tordera.map2p.tool.PreferenceHelper;
import com.tordera.map2p.ws.client.ImageBean;
import com.tordera.map2p.ws.client.ImageInfoBean;

import java.io.File;

public class ProductLoader extends AsyncTaskLoader<ImageInfoBean> {

    public static final String TAG = ProductLoader.class.getSimpleName();

    public ProductLoader(Map2pActivity activity) {
        super(activity);
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        forceLoad();
    }

    @Override
    public ImageInfoBean loadInBackground() {
        ImageInfoBean imageInfoBean = ProductApi.getProductData();
        // A failed fetch returns null before any file or preference is changed.
        if (imageInfoBean == null)
            return null;
        checkProductImageVersion(imageInfoBean);
        setProductImageFileName(imageInfoBean);
        return imageInfoBean;
    }

    private void checkProductImageVersion(ImageInfoBean imageInfoBean) {
        String version = imageInfoBean.getProducts_images_version();
        String imgVerison = PreferenceHelper.getStringValue(getContext(), "imgVerison", "");
        // A matching version keeps the cache. A different one deletes every file in the product
        // folder and then saves the new version, so the next load keeps the cache.
        if (version.equals(imgVerison))
            return;
        File[] files = FileHelper.getProductFolder(getContext()).listFiles();
        for (File file : files) {
            Log.d(TAG, "Product Image delete: " + file.getName());
            file.delete();
        }
        PreferenceHelper.saveStringValue(getContext(), "imgVerison", version);
    }

    private void setProductImageFileName(ImageInfoBean imageInfoBean) {
        ImageBean[] images = imageInfoBean.getProducts_images();
        for (int i = 0; i < images.length; i++) {
            ImageBean image = images[i];
            // Prefixing the array index keeps names distinct when two images share an img_name:
            // index 2 with img_name "a.png" becomes "2_a.png".
            image.setFile_name(i + "_" + image.getImg_name());
        }
        PreferenceHelper.saveStringValue(getContext(), "product_id", imageInfoBean.getProducts_id());
    }
}
