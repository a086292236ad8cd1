package com.tordera.map2p;

import android.os.Bundle;

import com.tordera.map2p.api.ProductApi;
import com.tordera.map2p.template.Map2pActivity;

/**
 * The signed-in customer's orders whose goods are not yet taken, as the shop's page shows them.
 */
public class Records extends Map2pActivity {

    @Override
    protected void onCreateProcess(Bundle savedInstanceState) {
        Bundle b = getIntent().getExtras();
        Buyit.showPage(this, () -> ProductApi.getNotTakeGoodsOrderListUrl(b.getString("customers_cid"), b.getString("sid")));
    }
}
