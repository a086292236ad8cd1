/*
 * Drives a single run from the launcher intent through LogoPage's notification request to
 * ProductActivity, printing what each screen shows instead of asserting it, and finally renders
 * the product window to a PNG. The server, app, waitFor, startNext, page and showsServerImage all
 * come from AppTestSupport. The class-level qualifiers fix the screen size and density, and native
 * graphics mode makes drawing produce real pixels, so together they decide what the PNG holds.
 */
package com.tordera.map2p;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/**
 * The start command (see README): the app as Android starts it, under Robolectric, against the
 * stub shop server. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class StartApp extends AppTestSupport {

    @Test
    public void start() throws Exception {
        System.out.println("stub shop server: " + server.url());
        // Taking the launch intent from the package manager checks that the manifest declares a
        // launcher activity; without one this is null and the next line throws.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("launcher: " + launch.getComponent().getClassName());
        LogoPage logo = Robolectric.buildActivity(LogoPage.class, launch).setup().get();
        System.out.println("LogoPage shows: " + text(logo.findViewById(R.id.versionText)));
        // This reads what LogoPage asked for during setup, before any permission is granted here.
        System.out.println("asks for: " + String.join(", ", shadowOf(logo).getLastRequestedPermission().requestedPermissions));
        grantNotifications();
        // Robolectric shows no permission dialog, so the permission is granted first and the
        // result is then delivered by hand under request code 3, as if the user had allowed it.
        logo.onRequestPermissionsResult(3, new String[]{Manifest.permission.POST_NOTIFICATIONS},
                new int[]{PackageManager.PERMISSION_GRANTED});
        System.out.println("user allows notifications");

        ProductActivity product = startNext(logo, ProductActivity.class);
        System.out.println("next: " + product.getClass().getSimpleName());
        ViewPager pager = product.findViewById(R.id.productPager);
        // The page count is read only once an adapter is set; reading it before then would throw
        // on a null adapter.
        waitFor(() -> pager.getAdapter() != null);
        System.out.println("product pages: " + pager.getAdapter().getCount());
        for (int index = 0; index < 2; index++) {
            View page = page(product, index);
            ImageView image = page.findViewById(R.id.productImage);
            waitFor(() -> showsServerImage(image));
            ViewFlipper flipper = page.findViewById(R.id.remainFlipper);
            // Only pages after the first wait for stock lines; the first page's flipper is read as
            // it stands, so it may print none.
            if (index > 0) waitFor(() -> flipper.getChildCount() > 0);
            StringBuilder stock = new StringBuilder();
            // Each flipper child goes through text(), which casts it to TextView, so a child of
            // any other view type would throw here.
            for (int i = 0; i < flipper.getChildCount(); i++) stock.append(" [").append(text(flipper.getChildAt(i))).append(']');
            System.out.println("page " + (index + 1) + ": image " + image.getTag() + ", stock:" + (stock.length() == 0 ? " none" : stock));
        }
        System.out.println("footer: " + text(product.findViewById(R.id.records)) + " | " + text(product.findViewById(R.id.contactus))
                + " | " + text(product.findViewById(R.id.buyit)) + " | " + text(product.findViewById(R.id.pushmail)));
        System.out.println("dialogs shown: " + (ShadowDialog.getLatestDialog() == null ? "none" : ShadowDialog.getLatestDialog()));

        View root = product.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which follows from the qualifiers
        // (411x891 dp at xxhdpi, 3 px per dp); a zero width or height would make createBitmap
        // throw.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The path is relative to the working directory, and the target folder must already exist;
        // PNG is lossless, so the quality of 100 has no effect.
        try (FileOutputStream out = new FileOutputStream("target/product-screen.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to target/product-screen.png (" + root.getWidth() + "x" + root.getHeight() + ")");
    }

    /**
     * Throws ClassCastException for any view that is not a TextView.
     */
    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
