/*
 * Wraps product-related server calls, each one picked by its "mode" parameter. The data calls send
 * a request through ApiTool and return the parsed reply, and the two unsold-quantity lookups turn
 * any exception into a fallback value instead of passing it on. The checkout and order-list
 * methods send nothing; they only build a URL with ApiTool.buildApiUrl and return it.
 */
package com.tordera.map2p.api;

import android.content.Context;

import androidx.core.util.Pair;

import com.tordera.map2p.Qty;
import com.tordera.map2p.modules.MyFirebaseMessagingService;
import com.tordera.map2p.tool.ApiTool;
import com.tordera.map2p.tool.DeviceUuidFactory;
import com.tordera.map2p.ws.client.ImageInfoBean;
import com.tordera.map2p.ws.client.PurchaseUnsoldQty;

import java.util.ArrayList;
import java.util.List;

public class ProductApi {

    private static String TAG = ProductApi.class.getSimpleName();

    public static final String PRODUCT_DATA = "product_data";
    public static final String PURCHASE_METHOD_UNSOLD_QTY = "purchase_method_unsold_qty";
    public static final String PURCHASE_METHOD_UNSOLD_QTY_ARRAY = "purchase_method_unsold_qty_array";
    public static final String GO_CHECKOUT = "go_checkout";
    public static final String NOT_TAKE_GOODS_ORDER_LIST = "not_take_goods_order_list";

    /**
     * Same text as PURCHASE_METHOD_UNSOLD_QTY, but used as the key argument of the
     * String-returning sendHttpRequest overload rather than as a mode value.
     */
    public static final String REMAIN_QTY_KEY = "purchase_method_unsold_qty";


    public static ImageInfoBean getProductData() {

        List<Pair<String, String>> paramList = new ArrayList<>();
        paramList.add(new Pair<>("mode", PRODUCT_DATA));

        // No post list is needed here, so the overload without one is used.
        return ApiTool.getInstance().sendHttpRequest(paramList, ImageInfoBean.class);
    }

    public static String getPurchaseMethodUnsoldQty(String image_id) {
        List<Pair<String, String>> params = new ArrayList<>();

        params.add(new Pair<>("mode", PURCHASE_METHOD_UNSOLD_QTY));
        params.add(new Pair<>("image_id", image_id));

        try {

            return ApiTool.getInstance().sendHttpRequest(params, REMAIN_QTY_KEY);
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }

    public static PurchaseUnsoldQty getPurchaseMethodUnsoldQtyArray(String image_id) {

        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>("mode", PURCHASE_METHOD_UNSOLD_QTY_ARRAY));
        params.add(new Pair<>("image_id", image_id));

        try {
            return ApiTool.getInstance().sendHttpRequest(params, PurchaseUnsoldQty.class);
        } catch (Exception ex) {
            ex.printStackTrace();
            // A failure yields a placeholder with an empty Qty and a blank string, never null, so
            // a failed fetch reaches ProductFragment as data and not as null.
            return new PurchaseUnsoldQty(new Qty(),"");
        }
    }

    /**
     * Builds the checkout URL without sending it. Besides the order fields, it adds the device's
     * push registration token and a device UUID. Unlike the quantity lookups, this method leaves
     * any exception to the caller.
     */
    public static String getGoCheckoutUrl(Context context, String customer_id,
                                          String products_quantity, String purchase_method_id,
                                          String sid) throws Exception {
        String pnsServer_token = MyFirebaseMessagingService.getRegistrationToken(context);
        String pnsServer_udid = new DeviceUuidFactory(context).getDeviceUuid().toString();

        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>("mode", GO_CHECKOUT));
        params.add(new Pair<>("customers_id", customer_id));
        params.add(new Pair<>("products_quantity", products_quantity));
        // The purchase method id is sent under the products_id key.
        params.add(new Pair<>("products_id", purchase_method_id));
        params.add(new Pair<>("pnsServer_token", pnsServer_token));
        params.add(new Pair<>("pnsServer_udid", pnsServer_udid));
        // sid is optional: a null or empty value leaves it out of the URL entirely instead of
        // sending an empty parameter.
        if (sid != null && !sid.isEmpty()) {
            params.add(new Pair<>("sid", sid));
        }

        return ApiTool.buildApiUrl(params);
    }

    public static String getNotTakeGoodsOrderListUrl(String customer_id, String sid) {
        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>("mode", NOT_TAKE_GOODS_ORDER_LIST));
        // Here the customer id goes under customers_cid, while the checkout URL uses customers_id.
        params.add(new Pair<>("customers_cid", customer_id));
        if (sid != null && !sid.isEmpty()) {
            params.add(new Pair<>("sid", sid));
        }
        return ApiTool.buildApiUrl(params);
    }
}
