/*
 * Background loader that fetches the unsold-quantity data for one image id through ProductApi.
 * That call catches exceptions and returns a placeholder, so an exception never reaches this
 * loader's result.
 */
package com.tordera.map2p.controls;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.tordera.map2p.api.ProductApi;
import com.tordera.map2p.ws.client.PurchaseUnsoldQty;

public class PurchaseLoader extends AsyncTaskLoader<Object> {
    private final String imageId;

    public PurchaseLoader(Context context, String imageId) {
        super(context);
        this.imageId = imageId;
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        forceLoad();
    }

    @Override
    public PurchaseUnsoldQty loadInBackground() {
        return ProductApi.getPurchaseMethodUnsoldQtyArray(imageId);
    }
}
