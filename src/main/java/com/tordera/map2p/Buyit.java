package com.tordera.map2p;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tordera.map2p.api.ProductApi;
import com.tordera.map2p.template.Map2pActivity;
import com.tordera.map2p.tool.DialogTool;

import java.util.concurrent.Callable;

/**
 * The shop's checkout page for the member who signed in through the buy-it dialog.
 */
public class Buyit extends Map2pActivity {

    @Override
    protected void onCreateProcess(Bundle savedInstanceState) {
        Bundle b = getIntent().getExtras();
        showPage(this, () -> ProductApi.getGoCheckoutUrl(this, b.getString("customers_id"),
                b.getString("products_quantity"), b.getString("products_id"), b.getString("sid")));
    }

    /**
     * Shows the page at url in a WebView, keeping the links it follows inside; a URL that cannot
     * be built shows the unknownException dialog.
     */
    static void showPage(Map2pActivity activity, Callable<String> url) {
        activity.setContentView(R.layout.web_page);
        WebView webView = activity.findViewById(R.id.webView);
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        try {
            webView.loadUrl(url.call());
        } catch (Exception e) {
            DialogTool.getDialogTool().showDialog(R.string.alert_title, R.string.unknownException);
        }
    }
}
