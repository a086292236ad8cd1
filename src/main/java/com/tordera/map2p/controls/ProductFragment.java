/*
 * One page of a product pager: it shows a product image and, below it, a flipper of
 * remaining-quantity texts. On start it displays the image from the local product folder if the
 * file is cached, or else downloads it with ProductImageLoader when the network is up. Once that
 * download finishes, it starts PurchaseLoader to fetch the unsold-quantity words, which fill the
 * flipper. Both loaders are kept in loaderMap by id and destroyed after they deliver.
 * onPageSelected reloads the quantity when this page is chosen and its image is cached. Tapping
 * the image opens ZoomImageActivity.
 */
package com.tordera.map2p.controls;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.tordera.map2p.Qty;
import com.tordera.map2p.R;
import com.tordera.map2p.ZoomImageActivity;
import com.tordera.map2p.modules.ImageLoader;
import com.tordera.map2p.template.ProductPage;
import com.tordera.map2p.tool.DialogTool;
import com.tordera.map2p.tool.FileHelper;
import com.tordera.map2p.tool.NetworkHelper;
import com.tordera.map2p.tool.Trace;
import com.tordera.map2p.ws.client.ImageBean;
import com.tordera.map2p.ws.client.PurchaseUnsoldQty;

import java.io.File;

public class ProductFragment extends Fragment implements LoaderManager.LoaderCallbacks<Object>, ProductPage {
    public static final String TAG = ProductFragment.class.getSimpleName();

    private static final String PAGE_INDEX = "pageIndex";
    private static final String REMAIN_BOTTOM_DIFFERENCE = "Remain Text Bottom Difference";
    private static final String PRODUCT = "Product";

    /**
     * Loader ids; they are also the keys into loaderMap and the values onLoadFinished dispatches
     * on.
     */
    public static final int PRODUCT_IMAGE = 1;
    public static final int PURCHASE_UNSOLD_QTY = 2;

    private int pageIndex;
    private int remainBottomDifference;
    private ImageBean product;
    private ImageView productImage;
    private ViewFlipper remainFlipper;
    /**
     * Caches loader instances by id, so onCreateLoader hands back the same object when
     * LoaderManager asks again; the capacity of 2 matches the two ids.
     */
    private final SparseArray<Loader<Object>> loaderMap = new SparseArray<>(2);

    /**
     * The arguments go into the fragment's Bundle, not fields, so Android can restore them when it
     * recreates the fragment; the ImageBean is stored through putSerializable.
     */
    public static ProductFragment newInstance(int pageIndex, int remainBottomDifference,
                                              ImageBean imageBean) {
        ProductFragment fragment = new ProductFragment();
        Bundle args = new Bundle();
        args.putInt(PAGE_INDEX, pageIndex);
        args.putInt(REMAIN_BOTTOM_DIFFERENCE, remainBottomDifference);
        args.putSerializable(PRODUCT, imageBean);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments, pageIndex and remainBottomDifference stay 0 and product stays null.
        if (args != null) {
            pageIndex = args.getInt(PAGE_INDEX);
            remainBottomDifference = args.getInt(REMAIN_BOTTOM_DIFFERENCE);
            product = (ImageBean) args.getSerializable(PRODUCT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_product, container, false);
        productImage = v.findViewById(R.id.productImage);
        productImage.setOnClickListener(buildProductImageClickListener());

        remainFlipper = v.findViewById(R.id.remainFlipper);
        
        // Edits the flipper's existing layout params in place before the view is laid out, so the
        // bottom margin from the factory argument takes effect on the first layout.
        ViewGroup.MarginLayoutParams remain_marg  = (ViewGroup.MarginLayoutParams) remainFlipper.getLayoutParams();
        remain_marg.bottomMargin = remainBottomDifference;
        
        Trace.info(TAG,
                "topMargin: " + remain_marg.topMargin + ", bottomMargin: " + remain_marg.bottomMargin + ", leftMargin: " + remain_marg.leftMargin + ", rightMargin: " + remain_marg.rightMargin);
        return v;
    }

    private View.OnClickListener buildProductImageClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The zoom screen gets the cached file path when that file exists, otherwise the
                // remote image URL.
                bundle.putString("zoomImgPath", getProductImagePath());

                Intent intent = new Intent();
                intent.putExtras(bundle);
                intent.setClass(getActivity(), ZoomImageActivity.class);
                startActivity(intent);
                // The zoom screen fades in while this one holds; ZoomImageActivity fades out when
                // it closes.
                getActivity().overridePendingTransition(R.anim.fade_in, R.anim.hold);

                Toast.makeText(getContext(), R.string.hint_MSG, Toast.LENGTH_LONG).show();
            }
        };
    }

    /**
     * Looks up file_name inside the product folder. For example, with file_name "3_shoe.png"
     * (index and image name joined by ProductLoader), an existing file yields its absolute path;
     * if the file is absent, img_url is returned instead.
     */
    private String getProductImagePath() {
        String fileName = product.getFile_name();
        File productImageFile = new File(FileHelper.getProductFolder(getContext()), fileName);
        return productImageFile.exists() ? productImageFile.getAbsolutePath() :
                product.getImg_url();
    }

    @Override
    public void onStart() {
        super.onStart();
        File productFolder = FileHelper.getProductFolder(getContext());
        // Any exception here is only printed, and nothing is displayed or downloaded.
        try {
            File productFile = new File(productFolder, product.getFile_name());
            // A cached file skips the download, and therefore skips the chained quantity fetch;
            // onPageSelected starts that fetch for cached images.
            if (productFile.exists())
                displayProductImage(productFile);
            else
                downloadProductImage();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void displayProductImage(File productFile) {
        ImageLoader.getInstance(getContext())
                .displayImage(productFile.getAbsolutePath(), productImage, R.drawable.map2pbg);
    }

    private void downloadProductImage() {
        // When offline, no loader is started; a later onStart tries again.
        if (NetworkHelper.isNetworkNotWork(getContext()))
            return;
        // initLoader reuses a loader still registered under this id; otherwise it calls
        // onCreateLoader.
        getLoaderManager().initLoader(PRODUCT_IMAGE, null, this);
    }

    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        return getLoader(id);
    }

    /**
     * Any id other than PRODUCT_IMAGE builds a PurchaseLoader, so only the two known ids may be
     * passed.
     */
    private Loader<Object> getLoader(int id) {
        if (loaderMap.get(id) == null) {
            if (id == PRODUCT_IMAGE)
                loaderMap.put(id, new ProductImageLoader(getContext(), product));
            else
                loaderMap.put(id, new PurchaseLoader(getContext(), product.getImage_id()));
        }
        return loaderMap.get(id);
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
        // Destroying the loader first means a later initLoader with this id calls onCreateLoader
        // and loads again, rather than redelivering this result; onCreateLoader then returns the
        // same object cached in loaderMap.
        getLoaderManager().destroyLoader(loader.getId());
        Trace.debug(TAG, loader + ", data: " + data);

        // A null result from either loader shows the can-not-download alert and stops there.
        if (data == null) {
            DialogTool.getDialogTool()
                    .showDialog(R.string.alert_title, R.string.canNotDownloadData);
            return;
        }
        // Both the loader id and the runtime type of the data are checked before casting.
        if (loader.getId() == PRODUCT_IMAGE && data instanceof File) {
            showProductImage((File) data);
        } else if (loader.getId() == PURCHASE_UNSOLD_QTY && data instanceof PurchaseUnsoldQty) {
            showRemain((PurchaseUnsoldQty) data);
        }

    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {

    }


    private void showProductImage(File data) {
        
        // The quantity fetch is chained here, so a freshly downloaded image always triggers it,
        // even before the image is shown.
        getPurchaseUnsoldQty();
        if (data == null) {
            
            ImageLoader.getInstance(getContext()).displayImage(product.getImg_url(), productImage,
                    R.drawable.map2pbg);
            return;
        }        
        
        ImageLoader.getInstance(getContext()).displayImage(data.getAbsolutePath(), productImage,
                R.drawable.map2pbg);        
    }

    private void getPurchaseUnsoldQty() {
        // A missing, empty or "home" purchase method id means there is no quantity to fetch.
        if (product.getPurchase_method_id() == null || product.getPurchase_method_id().isEmpty() || "home".equals(product.getPurchase_method_id())){
        	return;
        }
        getLoaderManager().initLoader(PURCHASE_UNSOLD_QTY, null, this);
    }

    /**
     * Rebuilds the flipper from scratch with up to three words, N1 to N3, skipping null ones.
     * Flipping starts only with two or more children: N1 and N3 set gives two texts that flip
     * automatically, while N2 alone gives one static text.
     */
    private void showRemain(PurchaseUnsoldQty data) {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        Qty remainWord = data.getPurchase_method_unsold_qty_word();        
        remainFlipper.removeAllViews();
        if(remainWord.getN1()!=null) addRemainText(layoutInflater, remainWord.getN1());        
        if(remainWord.getN2()!=null) addRemainText(layoutInflater, remainWord.getN2());
        if(remainWord.getN3()!=null) addRemainText(layoutInflater, remainWord.getN3());
        if(remainFlipper.getChildCount()>1){
            remainFlipper.startFlipping();
        }
    }

    private void addRemainText(LayoutInflater layoutInflater, String word) {
        // The flipper is passed as parent only so the right layout params are used; attachToRoot
        // is false, so the adding happens below.
        View root = layoutInflater.inflate(R.layout.item_remain, remainFlipper, false);
        TextView remainText = root.findViewById(R.id.remainText);
        remainText.setText(word);        
        remainFlipper.addView(remainText);
    }

    @Override
    public void onPageSelected(int position) {
        // Ignores any position other than the index this page was created with.
        if (position != pageIndex)
            return;

        File productFile = new File(FileHelper.getProductFolder(getContext()), product.getFile_name());
        // Reloads the quantity only when the image file is cached, the network works and the image
        // view already holds a drawable.
        if (productFile.exists() && !NetworkHelper.isNetworkNotWork(getContext()) &&
                productImage.getDrawable() != null)
            getPurchaseUnsoldQty();
    }
}
