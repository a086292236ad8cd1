/*
 * Drives the contact page and the push messages page against the stub shop server from
 * AppTestSupport. The contact test checks the shown text and waits for the about images to load.
 * It then walks the call button through a refused permission, the rationale dialog and a granted
 * permission, up to the ACTION_CALL intent. The push mail test checks the listed titles and the
 * dialog for the chosen message, then an empty message list and a stopped server.
 */
package com.tordera.map2p;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.tordera.map2p.tool.PhoneHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The contact page (message, call, about images) and the push messages page.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactAndMessagesTest extends AppTestSupport {
    /**
     * Used as the permission list for every onRequestPermissionsResult call. Its first entry is
     * the permission the page must request, and the one the rationale is switched on for.
     */
    private static final String[] PHONE = {Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE};

    @Test
    public void contactUsCallsThroughThePhonePermission() {
        ContactUs contact = Robolectric.buildActivity(ContactUs.class).setup().get();
        assertEquals(PhoneHelper.getContactMessage(contact),
                ((TextView) contact.findViewById(R.id.contactText)).getText().toString());
        LinearLayout about = contact.findViewById(R.id.aboutImages);
        // The images are checked only once all four children exist. Only the third and fourth are
        // checked for server images.
        waitFor(() -> about.getChildCount() == 4);
        waitFor(() -> showsServerImage((ImageView) about.getChildAt(2)) && showsServerImage((ImageView) about.getChildAt(3)));

        // Refused once: the next tap explains first, and its OK asks again.
        contact.findViewById(R.id.callButton).performClick();
        assertEquals(PHONE[0], shadowOf(contact).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(PHONE[0], true);
        // Reports a denial of both permissions under request code 1, as the system would after the
        // user refused.
        contact.onRequestPermissionsResult(1, PHONE, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // Takes one started intent off the queue, so the later search for the call intent begins
        // after it.
        shadowOf(contact).getNextStartedActivity();
        contact.findViewById(R.id.callButton).performClick();
        // With the rationale flag now true, the tap shows the explanation dialog instead of asking
        // straight away.
        assertEquals(app.getString(R.string.phone_permission_alert), dialogMessage());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        // Allowed: the call is offered, and placed on OK.
        shadowOf(app).grantPermissions(PHONE);
        // The permissions are granted through the shadow before the result is reported, so the
        // page finds them held when it offers the call.
        contact.onRequestPermissionsResult(1, PHONE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals("Call 0223456789 now?", dialogMessage());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        Intent call;
        // Other intents may be queued before the call, so the loop skips them until it finds
        // ACTION_CALL. If none is left, call becomes null and the loop throws.
        do {
            call = shadowOf(contact).getNextStartedActivity();
        } while (!Intent.ACTION_CALL.equals(call.getAction()));
        assertEquals("tel:0223456789", call.getDataString());
    }

    @Test
    public void pushMailListsTitlesAndShowsTheChosenContent() {
        PushMail pushMail = Robolectric.buildActivity(PushMail.class).setup().get();
        ListView list = pushMail.findViewById(R.id.pushMailList);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        // Item 1 is the second message's title, as the adapter's toString gives it.
        assertEquals("New tea arrived", list.getAdapter().getItem(1).toString());
        shadowOf(list).performItemClick(0);
        // The dialog shows the title, a blank line, then the message content.
        assertEquals("Winter sale\n\nAll gift boxes are 10% off until the end of December.", dialogMessage());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        // No messages: an empty list; no server: the alert.
        server.data.add("messages", new JsonArray());
        ListView empty = Robolectric.buildActivity(PushMail.class).setup().get().findViewById(R.id.pushMailList);
        waitFor(() -> empty.getAdapter() != null && empty.getAdapter().getCount() == 0);
        // With the server stopped, the third page's load fails and the download alert shows.
        server.stop();
        Robolectric.buildActivity(PushMail.class).setup();
        assertEquals(app.getString(R.string.canNotDownloadData), dialogMessage());
    }
}
