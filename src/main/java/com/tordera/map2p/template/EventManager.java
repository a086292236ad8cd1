/*
 * Wires the shared navigation buttons of an activity to their actions. Two buttons open an
 * activity directly, two first check the network and then open a credential dialog from
 * EventProcessor, and the home button unwinds the activity stack kept in Map2pActivity. The four
 * feature buttons use a one-second click debounce, and any of them that leads to the activity
 * already on screen is disabled. Forwarding starts the target, then finishes the current activity
 * and pops one entry from Map2pActivity.activity_stack, except when the current activity's class
 * is ProductActivity or one of its supertypes.
 */
package com.tordera.map2p.template;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.tordera.map2p.Buyit;
import com.tordera.map2p.ContactUs;
import com.tordera.map2p.LogoPage;
import com.tordera.map2p.ProductActivity;
import com.tordera.map2p.PushMail;
import com.tordera.map2p.R;
import com.tordera.map2p.Records;
import com.tordera.map2p.tool.DialogTool;
import com.tordera.map2p.tool.NetworkHelper;
import com.tordera.map2p.tool.Trace;

/**
 * Abstract class for defining the buttons(custom role) listener and processes
 */
public abstract class EventManager {
    private static final String TAG = EventManager.class.getSimpleName();
    private static final boolean switchOff = false;

    /**
     * Entry point for an activity's button setup; LogoPage gets no listeners at all. Each init
     * step looks its views up by id, so it must run after the activity's layout is set.
     */
    public static void bundleEventListener(Activity activity) {
        if (activity instanceof LogoPage) return;
        nonDialogBtnInit(activity); // not input from dialog event
        dialogBtnInit(activity); // input from dialog event
        initialHomeButton(activity);
    }

    /**
     * Initialize non receive user input events
     *
     * @param activity current activity
     */
    private static void nonDialogBtnInit(Activity activity) {
        // Parallel to clzArray by index: the button at position i opens the activity at position
        // i, so both arrays must keep the same length and order.
        int[] buttons = {
                R.id.contactus,
                R.id.pushmail
        };
        Class<? extends Activity>[] clzArray =
                new Class[]{
                        ContactUs.class,
                        PushMail.class
                };
        for (int i = 0; i < buttons.length; i++) {
            View imgBtn = activity.findViewById(buttons[i]);
            // A layout that lacks this button is skipped, so one method serves every activity.
            if (imgBtn == null) continue;
            Class<? extends Activity> clz = clzArray[i];
            // True when the current activity's class is the target class or a supertype of it, so
            // the button for the screen already shown is greyed out while its listener is still
            // attached.
            if (activity.getClass().isAssignableFrom(clz)) {
                imgBtn.setEnabled(false);
            }
            imgBtn.setOnClickListener(buildNonDialogButtonClickListener(activity, clz));
        }
    }

    /**
     * Builds a debounced listener that forwards straight to clz with no extras.
     */
    private static AntiBouncingClickListener buildNonDialogButtonClickListener(
            Activity activity,
            Class<? extends Activity> clz) {
        return new AntiBouncingClickListener() {
            @Override
            /* package */
            void runAfterOnClick(View v) {
                intentForward(activity, clz);
            }
        };
    }

    /**
     * Initialize receive user input events
     *
     * @param activity current activity
     */
    private static void dialogBtnInit(Activity activity) {
        // Same index pairing as the direct buttons, but here the class is only used to disable the
        // button; the click itself is routed by view id.
        int[] buttons = {
                R.id.records,
                R.id.buyit
        };
        Class<? extends Activity>[] clzArray =
                new Class[]{
                        Records.class,
                        Buyit.class
                };
        for (int i = 0; i < buttons.length; i++) {
            View imgBtn = activity.findViewById(buttons[i]);
            if (imgBtn == null) continue;
            // Captured so the listener can tell the buy flow from the records flow.
            int id = buttons[i];
            Class<? extends Activity> clz = clzArray[i];
            if (activity.getClass().isAssignableFrom(clz)) {
                imgBtn.setEnabled(false);
            }
            imgBtn.setOnClickListener(buildDialogButtonClickListener(activity, id));
        }
    }

    /**
     * Builds a debounced listener that either reports a network problem or opens the matching
     * credential dialog.
     */
    private static AntiBouncingClickListener buildDialogButtonClickListener(Activity activity, int code) {
        return new AntiBouncingClickListener() {
            @Override
            /* package */
            void runAfterOnClick(View v) {
                // No dialog is opened without a network; the user only sees the alert.
                if (NetworkHelper.isNetworkNotWork(activity)) {
                    DialogTool.getDialogTool().showDialog(R.string.alert_title, R.string.wifiException);
                } else {
                    // Ids other than these two do nothing.
                    switch (code) {
                        case R.id.buyit: {
                            EventProcessor.buildBuyItLoginDialog(activity);
                            break;
                        }
                        case R.id.records: {
                            EventProcessor.createDistPwdDialog(activity);
                            break;
                        }
                    }
                }
            }
        };
    }

    /* package */
    abstract static class AntiBouncingClickListener implements View.OnClickListener {

        /**
         * Each listener instance keeps its own time, so every button is debounced on its own.
         */
        private long lastClickTime = 0;

        @Override
        public final void onClick(View v) {
            // ignore clicks within one second of the last accepted one
            final long currentTime = System.currentTimeMillis();
            // Ignored clicks do not move the window; for example, clicks at 10,000, 10,500 and
            // 11,000 ms run the action at 10,000 and 11,000 only, since 11,000 minus 10,000 is not
            // under 1000.
            if (currentTime - lastClickTime < 1000) {
                return;
            }
            lastClickTime = currentTime;
            runAfterOnClick(v);
        }

        /* package */
        abstract void runAfterOnClick(View v);
    }

    /**
     * Forward to specified activity. Used by activity to activity.
     *
     * @param activity current activity
     * @param clz      target class
     */
    protected static void intentForward(Activity activity, Class<? extends Activity> clz) {
        // Starts the target, finishes the current activity unless it counts as a ProductActivity,
        // and sets the fade transition after the start and finish calls.
        Intent it = new Intent();
        it.setClass(activity, clz);
        activity.startActivity(it);
        // When the activity is finished, one entry is popped from the shared stack and logged, so
        // the stack shrinks by one with each forward from a non-product screen.
        if (!activity.getClass().isAssignableFrom(ProductActivity.class)) {
            activity.finish();
            Trace.debug(TAG, "intentForward1 => pop: " + Map2pActivity.activity_stack.pop());
        }
        activity.overridePendingTransition(R.anim.fade_in, R.anim.hold);
    }

    /**
     * Forward to specified activity. Used by activity to activity.
     *
     * @param activity current activity
     * @param clz      target class
     * @param bundle   passed to next activity
     */
    protected static void intentForward(
            Activity activity,
            Class<? extends Activity> clz,
            Bundle bundle) {
        Intent intent = new Intent();
        // The bundle's extras travel with the intent to the target; the rest matches the forward
        // without a bundle.
        intent.putExtras(bundle);
        intent.setClass(activity, clz);
        activity.startActivity(intent);
        if (!activity.getClass().isAssignableFrom(ProductActivity.class)) {
            activity.finish();
            Trace.debug(TAG, "intentForward2 => pop: " + Map2pActivity.activity_stack.pop());
        }
        activity.overridePendingTransition(R.anim.fade_in, R.anim.hold);
    }

    /**
     * Initialize the home button of some activity and bind the event listener
     *
     * @param activity current activity
     */
    private static void initialHomeButton(Activity activity) {
        // Home is optional in layouts; without it nothing is bound.
        View home = activity.findViewById(R.id.home);
        if (home == null) return; // just in case
        home.setOnClickListener(buildHomeButtonClickListener(activity));
    }

    /**
     * Home clicks are not debounced, unlike the feature buttons.
     */
    private static View.OnClickListener buildHomeButtonClickListener(Activity activity) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intentForward(activity);
            }
        };
    }

    /**
     * Returns to the home state. A ProductActivity-type screen handles this itself through
     * gotoHome; otherwise all stack entries but the bottom one are popped and finished.
     */
    private static void intentForward(Activity activity) {
        Log.d(TAG, "intentForward => root_act: " + Map2pActivity.root_act.getClass().getSimpleName() + ", current_act: " + Map2pActivity.current_act.getClass().getSimpleName());
        if (activity.getClass().isAssignableFrom(ProductActivity.class)) {
            ((ProductActivity) activity).gotoHome();
        } else {
            // The bound is computed once as size minus one; for example, with four entries three
            // are popped and finished and one remains.
            for (int i = 0, size = Map2pActivity.activity_stack.size() - 1; i < size; i++) {
                Activity act = Map2pActivity.activity_stack.pop();
                Trace.debug(TAG, "intentForward3 => pop: " + act);
                act.finish();
            }
            // The remaining bottom entry becomes the current activity.
            Map2pActivity.current_act = Map2pActivity.activity_stack.peek();
            // When the root activity is a ProductActivity type, it is also told to go home.
            if (Map2pActivity.root_act.getClass().isAssignableFrom(ProductActivity.class)) {
                ((ProductActivity) Map2pActivity.root_act).gotoHome();
            }
        }
    }


}
