package com.tordera.map2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AppTestSupport {

    @Test
    public void launchShowsVersionThenEntersProductPage() {
        grantNotifications();
        LogoPage logo = Robolectric.buildActivity(LogoPage.class).setup().get();
        assertEquals("v4.0.0", ((TextView) logo.findViewById(R.id.versionText)).getText().toString());

        ProductActivity product = startNext(logo, ProductActivity.class);
        waitFor(() -> !product.getSupportFragmentManager().getFragments().isEmpty());
        Fragment first = product.getSupportFragmentManager().getFragments().get(0);
        ImageView image = first.getView().findViewById(R.id.productImage);
        waitFor(() -> showsServerImage(image));
        assertTrue(logo.isFinishing());
    }
}
