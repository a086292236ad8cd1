package com.tordera.map2p;

import android.os.Bundle;

import com.tordera.map2p.api.ProductApi;
import com.tordera.map2p.template.Map2pActivity;
import com.tordera.map2p.tool.DialogTool;

/**
 * The signed-in customer's orders whose goods are not yet taken, as the shop's page shows them.
 */
public class Records extends Map2pActivity {

    @Override
    protected void onCreateProcess(Bundle savedInstanceState) {
        setContentView(R.layout.web_page);
        Bundle b = getIntent().getExtras();
        try {
            Buyit.showPage(this, ProductApi.getNotTakeGoodsOrderListUrl(b.getString("customers_cid"), b.getString("sid")));
        } catch (Exception e) {
            DialogTool.getDialogTool().showDialog(R.string.alert_title, R.string.unknownException);
        }
    }
}
