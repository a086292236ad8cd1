/*
 * Drives the two footer logins, buy-it and records, through the login dialog against the stub
 * server. Each test first feeds bad input: an empty code, an empty password, a code with a dash or
 * space, and a wrong password. It checks each message, whose OK brings the dialog back. It then
 * logs in, follows the page that is started, and fetches the URL its WebView loaded from the stub
 * to check the content. The helpers must run in turn: login waits for the dialog, and answer
 * consumes the message it leads to.
 */
package com.tordera.map2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.EditText;

import com.tordera.map2p.api.ProductApi;
import com.tordera.map2p.tool.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The buy-it and records logins of the footer, and the pages they lead to.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestSupport {

    /**
     * Fills in the login dialog that shows and presses OK.
     */
    private static void login(String code, String password) {
        // Waits for a dialog that has the code field, so a message dialog that is still showing is
        // not taken for the login dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.distInput) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.distInput)).setText(code);
        ((EditText) dialog.findViewById(R.id.pwdInput)).setText(password);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * The message that the login shows; its OK opens the login dialog again.
     */
    private String answer(int message) {
        String shown = dialogMessage();
        assertEquals(app.getString(message), shown);
        // Pressing OK reopens the login dialog, which the next login call waits for.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        return shown;
    }

    private static String shownPage(ProductActivity product, Class<? extends android.app.Activity> screen) throws Exception {
        WebView webView = startNext(product, screen).findViewById(R.id.webView);
        String url = shadowOf(webView).getLastLoadedUrl();
        // Fetches the loaded URL from the stub server, so the test sees the page body and not just
        // its address.
        try (InputStream in = new URL(url).openStream()) {
            // Putting the URL in front lets one startsWith check the address while contains checks
            // the body.
            return url + "\n" + new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void buyItLoginChecksInputThenOpensCheckout() throws Exception {
        ProductActivity product = openProductPage();
        product.findViewById(R.id.buyit).performClick();
        login("", "pw1234");
        answer(R.string.empty_input_MSG);
        login("AB12", "");
        answer(R.string.empty_pwd_MSG);
        login("AB-12", "pw1234");
        answer(R.string.bad_input_MSG);
        login("AB12", "wrong");
        // On buy-it a wrong password shows the server's own text, whereas records shows the
        // auth_fail_MSG resource.
        assertEquals("Wrong dealer code or password.", dialogMessage());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Error and server message are joined below the greeting.
        login("EF56", "onhold");
        // The greeting comes first, then a blank line, then the error and the server message
        // joined by a newline.
        assertEquals("Eve, welcome!\n\nAccount on hold.\nPlease call the shop.", dialogMessage());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        // A padded, lower-case code still logs in as Amy, unlike the dashed code refused above.
        login(" ab12 ", "pw1234");
        assertEquals("Amy, welcome!\n\nYour last order ships on Friday.", dialogMessage());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        String page = shownPage(product, Buyit.class);
        // The checkout URL is built from customer 1001, quantity 1 and the stored product
        // P2026W51, with an empty last argument.
        assertTrue(page, page.startsWith(ProductApi.getGoCheckoutUrl(app, "1001", "1", "P2026W51", "")));
        assertTrue(page, page.contains("Customer Amy (1001)") && page.contains("Product P2026W51 &times; 1"));
    }

    @Test
    public void buyItLoginWithoutAStoredProductSaysTheDataIsMissing() {
        ProductActivity product = openProductPage();
        // Waits until the product page has stored a product id, then blanks it so the login finds
        // none.
        waitFor(() -> !"".equals(PreferenceHelper.getStringValue(app, "product_id")));
        PreferenceHelper.saveStringValue(app, "product_id", "");
        product.findViewById(R.id.buyit).performClick();
        login("AB12", "pw1234");
        String missing = "Amy, welcome!\n\n" + app.getString(R.string.canNotDownloadData);
        // Repeats until the newest dialog is the greeting followed by the missing-data text.
        waitFor(() -> missing.equals(dialogMessage()));
    }

    @Test
    public void recordsLoginNeedsCode000ThenOpensOrders() throws Exception {
        ProductActivity product = openProductPage();
        product.findViewById(R.id.records).performClick();
        login("", "secret");
        answer(R.string.empty_input_MSG);
        login("CD34", "");
        answer(R.string.empty_pwd_MSG);
        login("CD 34", "secret");
        answer(R.string.bad_input_MSG);
        login("CD34", "wrong");
        answer(R.string.auth_fail_MSG);

        // The lower-case code logs in as Ben, and the greeting has no server message under it.
        login("cd34", "secret");
        assertEquals("Ben, welcome!", dialogMessage());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        String page = shownPage(product, Records.class);
        assertTrue(page, page.startsWith(ProductApi.getNotTakeGoodsOrderListUrl("C1002", "")));
        assertTrue(page, page.contains("Orders not yet taken for Ben") && page.contains("B-2001: Sencha gift box &times; 1"));
        // An order of another customer, A-1001, must not appear in Ben's list.
        assertTrue(page, !page.contains("A-1001"));
    }
}
