/*
 * Runs a first launch. A leftover downloaded APK is deleted, the version text and FirstRun flag
 * are checked, and the product page opens with its first image from the stub server. A second
 * launch then clears FirstRun.
 */
package com.tordera.map2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordera.map2p.tool.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AppTestSupport {

    @Test
    public void launchShowsVersionThenEntersProductPage() throws Exception {
        // An APK placed in the downloads folder before launch must be gone once the launch screen
        // has started.
        File leftover = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "speed_catalog.apk");
        assertTrue(leftover.createNewFile());
        grantNotifications();
        LogoPage logo = Robolectric.buildActivity(LogoPage.class).setup().get();
        assertEquals("v4.0.0", ((TextView) logo.findViewById(R.id.versionText)).getText().toString());
        assertTrue(Constant.FirstRun);
        assertFalse(leftover.exists());

        ProductActivity product = startNext(logo, ProductActivity.class);
        assertTrue(logo.isFinishing());
        ImageView image = page(product, 0).findViewById(R.id.productImage);
        waitFor(() -> showsServerImage(image));

        // A second launch in the same test finds the first run done, so FirstRun is false.
        Robolectric.buildActivity(LogoPage.class).setup();
        assertFalse(Constant.FirstRun);
    }
}
