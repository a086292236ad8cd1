package com.tordera.map2p;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.tordera.map2p.template.Map2pActivity;
import com.tordera.map2p.tool.Constant;
import com.tordera.map2p.tool.PermissionHelper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import server.ShopServer;

/**
 * Starts the stub shop server for each test, points the app at it and clears the app's statics.
 */
public abstract class AppTestSupport {
    protected ShopServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        server = ShopServer.start(0);
        Constant.xtshopRemoteHost = server.url();
        app = RuntimeEnvironment.getApplication();
        Map2pActivity.activity_stack.clear();
        Map2pActivity.root_act = null;
        Map2pActivity.current_act = null;
        PermissionHelper.ACTION_MAP.clear();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected void grantNotifications() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    /**
     * Runs the main looper until the condition holds; fails after five seconds.
     */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * The message of the newest dialog of the app's own (not a progress dialog), once one shows.
     */
    protected static String dialogMessage() {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return message.getText().toString();
    }

    /**
     * True once the view shows an image from the stub server (228 pixels wide), not a placeholder.
     */
    protected static boolean showsServerImage(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == 228;
    }

    protected static void clickDialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Launches the app with notifications allowed and follows it into the product page.
     */
    protected ProductActivity openProductPage() {
        grantNotifications();
        LogoPage logo = Robolectric.buildActivity(LogoPage.class).setup().get();
        return startNext(logo, ProductActivity.class);
    }

    /**
     * The view of the product page at index, once the pager has shown it there.
     */
    protected static View page(ProductActivity product, int index) {
        ViewPager pager = product.findViewById(R.id.productPager);
        waitFor(() -> pager.getAdapter() != null);
        pager.setCurrentItem(index);
        Fragment[] page = new Fragment[1];
        waitFor(() -> {
            for (Fragment fragment : product.getSupportFragmentManager().getFragments()) {
                if (fragment.isResumed() && fragment.getArguments().getInt("pageIndex") == index) page[0] = fragment;
            }
            return page[0] != null;
        });
        return page[0].getView();
    }

    /**
     * Builds and starts the next activity that the given one started (skipping the permission
     * prompt), as Android would.
     */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T startNext(Activity from, Class<T> expected) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null && next[0].getComponent() != null);
        if (!expected.getName().equals(next[0].getComponent().getClassName())) {
            throw new AssertionError("started " + next[0].getComponent().getClassName());
        }
        return Robolectric.buildActivity(expected, next[0]).setup().get();
    }
}
