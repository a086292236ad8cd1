/*
 * Checks the product pager against the stub server. Each page's image is downloaded into the
 * product folder under its index and name. Stock lines show in a flipper, which flips only when
 * there are several lines. Between launches the stub data is edited to test that stock is fetched
 * again on reselection, that cached images stay until the image version changes, that a name
 * leaving the folder is refused, and what a stopped server does. The zoom test follows a tap on
 * the image into the zoom screen and drives it with raw touch events.
 */
package com.tordera.map2p;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.github.chrisbanes.photoview.PhotoView;
import com.google.gson.JsonObject;
import com.tordera.map2p.template.Map2pActivity;
import com.tordera.map2p.tool.FileHelper;
import com.tordera.map2p.tool.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * The product pager: images, stock texts, the image cache and zoom.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductPageTest extends AppTestSupport {

    /**
     * Returns the live entry from the stub data, so edits to it show in the server's next replies.
     */
    private JsonObject productImage(int index) {
        return server.data.getAsJsonObject("products").getAsJsonArray("images").get(index).getAsJsonObject();
    }

    private static ViewFlipper stock(View page) {
        ViewFlipper flipper = page.findViewById(R.id.remainFlipper);
        // Stock lines arrive after the page shows, so this waits for at least one child.
        waitFor(() -> flipper.getChildCount() > 0);
        return flipper;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static File awaitImage(ProductActivity product, int index, String name) {
        ImageView image = page(product, index).findViewById(R.id.productImage);
        waitFor(() -> showsServerImage(image));
        // Cached files are named index_name: index 1 and oolong.png give 1_oolong.png.
        return new File(FileHelper.getProductFolder(product), index + "_" + name);
    }

    @Test
    public void pagesShowDownloadedImagesAndStock() {
        ProductActivity product = openProductPage();
        assertTrue(awaitImage(product, 0, "home.png").exists());
        // Page 0 has no stock lines.
        assertEquals(0, ((ViewFlipper) page(product, 0).findViewById(R.id.remainFlipper)).getChildCount());

        assertTrue(awaitImage(product, 1, "oolong.png").exists());
        ViewFlipper flipper = stock(page(product, 1));
        assertEquals(2, flipper.getChildCount());
        assertEquals("Gift box: 12 left", text(flipper.getChildAt(0)));
        // With two lines the flipper runs; page 2 below has one line and stays still.
        assertTrue(flipper.isFlipping());
        // Showing page 1's product also stores its id in the preferences.
        assertEquals("P2026W51", PreferenceHelper.getStringValue(app, "product_id"));

        assertTrue(awaitImage(product, 2, "sencha.png").exists());
        flipper = stock(page(product, 2));
        assertEquals(1, flipper.getChildCount());
        assertEquals("Gift box: sold out", text(flipper.getChildAt(0)));
        assertFalse(flipper.isFlipping());

        // Selecting a page again asks for its stock anew.
        productImage(2).getAsJsonArray("stock").get(0).getAsJsonObject().addProperty("qty", 5);
        // Selects another page first, so that page 2 is selected anew.
        page(product, 1);
        ViewFlipper refreshed = stock(page(product, 2));
        waitFor(() -> text(refreshed.getChildAt(0)).equals("Gift box: 5 left"));
    }

    @Test
    public void cachedImagesStayUntilANewImageVersion() throws Exception {
        File oolong = awaitImage(openProductPage(), 1, "oolong.png");
        byte[] cached = Files.readAllBytes(oolong.toPath());

        // Same version: the cached image is shown, not downloaded again.
        productImage(1).addProperty("color", "#FFEB3B");
        awaitImage(openProductPage(), 1, "oolong.png");
        assertArrayEquals(cached, Files.readAllBytes(oolong.toPath()));

        // A new version clears the gallery, so the image is downloaded anew.
        File stray = new File(FileHelper.getProductFolder(app), "9_old.png");
        assertTrue(stray.createNewFile());
        server.data.getAsJsonObject("products").addProperty("products_images_version", "2");
        ProductActivity product = openProductPage();
        // Waits for the stored version to become 2 before checking the folder.
        waitFor(() -> "2".equals(PreferenceHelper.getStringValue(app, "imgVerison")));
        assertFalse(stray.exists());
        awaitImage(product, 1, "oolong.png");
        assertFalse(Arrays.equals(cached, Files.readAllBytes(oolong.toPath())));
    }

    @Test
    public void failedLoadsShowTheAlert() {
        // An image name leaving the gallery folder is refused, and nothing is written.
        productImage(1).addProperty("img_name", "/../../evil.png");
        ProductActivity product = openProductPage();
        page(product, 1);
        assertEquals(app.getString(R.string.canNotDownloadData), dialogMessage());
        assertFalse(new File(app.getFilesDir(), "evil.png").exists());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        // No product data at all.
        server.stop();
        // A fresh product page with the server stopped shows the same alert.
        Robolectric.buildActivity(ProductActivity.class).setup();
        assertEquals(app.getString(R.string.canNotDownloadData), dialogMessage());
    }

    private static void tap(View view, int afterMillis) {
        // Event times are offset from now, so a later offset puts the second tap of a pair after
        // the first; the up event comes 50 ms after the down event.
        long down = SystemClock.uptimeMillis() + afterMillis;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void tappingTheImageZoomsAndATapCloses() {
        ProductActivity product = openProductPage();
        File home = awaitImage(product, 0, "home.png");
        page(product, 0).findViewById(R.id.productImage).performClick();
        Intent zoom = shadowOf(product).getNextStartedActivity();
        assertEquals(home.getAbsolutePath(), zoom.getStringExtra("zoomImgPath"));

        ZoomImageActivity zoomPage = Robolectric.buildActivity(ZoomImageActivity.class, zoom).setup().get();
        PhotoView photo = zoomPage.findViewById(R.id.zoomImageView);
        waitFor(() -> showsServerImage(photo));

        // A double tap zooms in, and the page stays.
        tap(photo, 10);
        tap(photo, 150);
        // Idling for one second lets the double-tap timeout run out and lets the zoom settle.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(photo.getScale() > 1f);
        assertFalse(zoomPage.isFinishing());

        // A single tap, once the double-tap timeout has passed, closes it.
        tap(photo, 10);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(zoomPage.isFinishing());
        // Closing the zoom screen makes the product page the current activity again.
        assertSame(product, Map2pActivity.current_act);
    }
}
