/*
 * Checks the footer and home buttons against the stub server, starting from the product page
 * reached through the launch screen. Each screen disables its own footer button, and a quick
 * second click is dropped. The product page stays when it is left, while other screens finish.
 * Home returns to the product page at its first item. The network test removes the active network
 * so that a login button shows the wifi alert instead of the login dialog.
 */
package com.tordera.map2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import androidx.viewpager.widget.ViewPager;

import com.tordera.map2p.template.Map2pActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The footer and home buttons, as EventManager binds them on each screen.
 */
@RunWith(RobolectricTestRunner.class)
public class FooterTest extends AppTestSupport {

    @Test
    public void footerOpensScreensWithTheCurrentOneDisabled() {
        ProductActivity product = openProductPage();
        product.findViewById(R.id.contactus).performClick();
        // A second click within a second is dropped.
        product.findViewById(R.id.contactus).performClick();
        ContactUs contact = startNext(product, ContactUs.class);
        // startNext already took the first intent, so null here proves the second click started
        // nothing.
        assertNull(shadowOf(product).getNextStartedActivity());
        assertFalse(product.isFinishing());
        assertFalse(contact.findViewById(R.id.contactus).isEnabled());
        assertTrue(contact.findViewById(R.id.pushmail).isEnabled());

        // Leaving a screen other than the product page finishes it.
        contact.findViewById(R.id.pushmail).performClick();
        PushMail pushMail = startNext(contact, PushMail.class);
        assertTrue(contact.isFinishing());
        assertFalse(pushMail.findViewById(R.id.pushmail).isEnabled());
        // Two activities remain on the stack once contact has finished, because the product page
        // stays under push mail.
        assertEquals(2, Map2pActivity.activity_stack.size());
    }

    @Test
    public void loginButtonsNeedTheNetwork() {
        ProductActivity product = openProductPage();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the shadow reports that there is no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        product.findViewById(R.id.buyit).performClick();
        assertEquals(app.getString(R.string.wifiException), dialogMessage());
        // The dialog has no distInput view, so it is the alert and not the login dialog.
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.distInput));
        assertNull(shadowOf(product).getNextStartedActivity());
    }

    @Test
    public void homePopsBackToTheProductPage() {
        ProductActivity product = openProductPage();
        ViewPager pager = product.findViewById(R.id.productPager);
        // Moves the pager to item 2 first, so that home's reset to item 0 can be seen.
        page(product, 2);
        product.findViewById(R.id.home).performClick();
        assertEquals(0, pager.getCurrentItem());

        page(product, 2);
        product.findViewById(R.id.contactus).performClick();
        ContactUs contact = startNext(product, ContactUs.class);
        contact.findViewById(R.id.home).performClick();
        assertTrue(contact.isFinishing());
        // From contact, home finishes that screen and leaves one activity: the product page,
        // current again and back at item 0.
        assertEquals(1, Map2pActivity.activity_stack.size());
        assertSame(product, Map2pActivity.current_act);
        assertEquals(0, pager.getCurrentItem());
    }
}
