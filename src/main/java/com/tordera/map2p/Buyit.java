package com.tordera.map2p;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tordera.map2p.api.ProductApi;
import com.tordera.map2p.template.Map2pActivity;
import com.tordera.map2p.tool.DialogTool;

/**
 * The shop's checkout page for the member who signed in through the buy-it dialog.
 */
public class Buyit extends Map2pActivity {

    @Override
    protected void onCreateProcess(Bundle savedInstanceState) {
        setContentView(R.layout.web_page);
        Bundle b = getIntent().getExtras();
        try {
            String url = ProductApi.getGoCheckoutUrl(this, b.getString("customers_id"),
                    b.getString("products_quantity"), b.getString("products_id"), b.getString("sid"));
            showPage(this, url);
        } catch (Exception e) {
            DialogTool.getDialogTool().showDialog(R.string.alert_title, R.string.unknownException);
        }
    }

    /**
     * Loads url in the page's WebView, keeping the links it follows inside.
     */
    static void showPage(Map2pActivity activity, String url) {
        WebView webView = activity.findViewById(R.id.webView);
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);
    }
}
