package com.tordera.map2p;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.tordera.map2p.template.Map2pActivity;
import com.tordera.map2p.tool.DeviceUuidFactory;
import com.tordera.map2p.tool.DialogTool;
import com.tordera.map2p.tool.PushMailContainer;
import com.tordera.map2p.tool.PushMailItem;

import java.util.List;

/**
 * The push messages of this device: their titles in a list; choosing one fetches and shows its
 * content. Both requests run off the main thread; a failed one shows the canNotDownloadData alert.
 */
public class PushMail extends Map2pActivity {
    private ListView pushMailList;

    @Override
    protected void onCreateProcess(Bundle savedInstanceState) {
        setContentView(R.layout.push_mail);
        pushMailList = findViewById(R.id.pushMailList);
        pushMailList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showContent((PushMailItem) parent.getItemAtPosition(position));
            }
        });
        String udid = new DeviceUuidFactory(this).getDeviceUuid().toString();
        getThreadpool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    List<PushMailItem> items = PushMailContainer.getPushMailItems(udid);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pushMailList.setAdapter(new ArrayAdapter<>(PushMail.this,
                                    android.R.layout.simple_list_item_1, items));
                        }
                    });
                } catch (Exception e) {
                    showDownloadFailure();
                }
            }
        });
    }

    private void showContent(PushMailItem item) {
        getThreadpool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String content = PushMailContainer.getPushMailItemContent(item).getContent();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogTool.getDialogTool().showDialogRunListener(null,
                                    item.getTitle() + "\n\n" + content, null, null);
                        }
                    });
                } catch (Exception e) {
                    showDownloadFailure();
                }
            }
        });
    }

    private void showDownloadFailure() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogTool.getDialogTool().showDialog(R.string.alert_title, R.string.canNotDownloadData);
            }
        });
    }
}
