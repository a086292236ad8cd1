package com.tordera.map2p.template;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Stack;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Base of every screen. Keeps the stack of open screens, the first (root) and the current one,
 * and one thread pool for background work.
 */
public abstract class Map2pActivity extends AppCompatActivity {
    public static Stack<Activity> activity_stack = new Stack<>();
    public static Activity root_act;
    public static Activity current_act;
    protected static ExecutorService threadpool = Executors.newCachedThreadPool();
    /**
     * Width and height of the display in pixels, set by setmintorXY.
     */
    protected static int mintorX, mintorY;

    public static ExecutorService getThreadpool() {
        return threadpool;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (activity_stack.isEmpty()) {
            root_act = this;
        }
        activity_stack.push(this);
        current_act = this;
        onCreateProcess(savedInstanceState);
        EventManager.bundleEventListener(this);
    }

    protected abstract void onCreateProcess(Bundle savedInstanceState);

    protected void setmintorXY() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mintorX = dm.widthPixels;
        mintorY = dm.heightPixels;
    }
}
