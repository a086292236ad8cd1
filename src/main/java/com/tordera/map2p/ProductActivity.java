package com.tordera.map2p;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.ViewPager;

import com.tordera.map2p.controls.ProductFragment;
import com.tordera.map2p.controls.ProductLoader;
import com.tordera.map2p.template.Map2pActivity;
import com.tordera.map2p.template.ProductPage;
import com.tordera.map2p.tool.DialogTool;
import com.tordera.map2p.tool.ScreenHelper;
import com.tordera.map2p.ws.client.ImageBean;
import com.tordera.map2p.ws.client.ImageInfoBean;

/**
 * The product pager: one ProductFragment page per product image of the server's product data.
 */
public class ProductActivity extends Map2pActivity implements LoaderManager.LoaderCallbacks<ImageInfoBean> {
    private ViewPager productPager;

    @Override
    protected void onCreateProcess(Bundle savedInstanceState) {
        setContentView(R.layout.product);
        ScreenHelper.setFullscreenForCutout(this);
        ScreenHelper.computeAndSaveTitleBarHeight(this);
        ScreenHelper.measureAndSaveButtonBarHeight(this);
        ScreenHelper.setCutoutHeightOfActivity(this);
        ScreenHelper.measureAndSaveFooterButtonTextSize(this);
        ScreenHelper.setFooterButton(this);

        productPager = findViewById(R.id.productPager);
        productPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                    if (fragment instanceof ProductPage) ((ProductPage) fragment).onPageSelected(position);
                }
            }
        });
        LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    /**
     * Back to the first page.
     */
    public void gotoHome() {
        productPager.setCurrentItem(0);
    }

    @NonNull
    @Override
    public Loader<ImageInfoBean> onCreateLoader(int id, Bundle args) {
        return new ProductLoader(this);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<ImageInfoBean> loader, ImageInfoBean data) {
        if (data == null) {
            DialogTool.getDialogTool().showDialog(R.string.alert_title, R.string.canNotDownloadData);
            return;
        }
        ImageBean[] images = data.getProducts_images();
        int remainHeightDifference = ScreenHelper.getRemainHeightDifference(this);
        productPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager(),
                FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return ProductFragment.newInstance(position, remainHeightDifference, images[position]);
            }

            @Override
            public int getCount() {
                return images.length;
            }
        });
    }

    @Override
    public void onLoaderReset(@NonNull Loader<ImageInfoBean> loader) {
    }
}
