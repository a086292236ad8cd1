package com.tordera.map2p;

import android.app.Application;

import com.tordera.map2p.tool.MiMessageHelper;

/**
 * Runs in every process that starts the app: registers Mi push (the helper registers only in the
 * main process).
 */
public class Map2pApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        MiMessageHelper.registerMiMessage(this);
    }
}
