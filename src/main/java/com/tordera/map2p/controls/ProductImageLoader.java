/*
 * Background loader that downloads one product's image through FileHelper and delivers the
 * resulting File to ProductFragment.
 */
package com.tordera.map2p.controls;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.tordera.map2p.tool.FileHelper;
import com.tordera.map2p.ws.client.ImageBean;

import java.io.File;

public class ProductImageLoader extends AsyncTaskLoader<Object> {

    private final ImageBean product;

    public ProductImageLoader(Context context, ImageBean product) {
        super(context);
        this.product = product;
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        // Calls forceLoad on every start, so no result is cached: each start runs a new download.
        forceLoad();
    }

    @Override
    public File loadInBackground() {
        return FileHelper.downloadProductImage(getContext(), product);
    }
}
