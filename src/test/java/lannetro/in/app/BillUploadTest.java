/*
 * Drives the bill-upload screen from the signed-in home activity, reached through its upload icon.
 * One test grants storage access, takes a photo, uploads it and follows the pending credit into
 * the wallet. The other walks each refusal in turn: no permission, no picture, no network. It then
 * leaves through the back arrow.
 */
package lannetro.in.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import lannetro.in.app.Fragment.BilUploadFragment;
import lannetro.in.app.Fragment.Homefragment;
import lannetro.in.app.Fragment.WalletFragment;
import lannetro.in.app.activity.HomeActivity;
import lannetro.in.app.activity.PermissionsActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class BillUploadTest extends AppTest {

    @Test
    public void billPhotoUploadsAndShowsPendingInTheWallet() {
        HomeActivity home = signIn(CUSTOMER);
        open(home, R.id.iv_bilupload, BilUploadFragment.class);
        // Granting read-storage on the application before tapping choose lets the button go
        // straight to the photo; without it the tap starts the permissions screen, as the second
        // test shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        takePhoto(home, home.findViewById(R.id.btn_choosebill));
        // The bitmap is read back from the preview ImageView, so the size check is on what the
        // screen shows after choosing.
        Bitmap bill = ((BitmapDrawable) ((ImageView) home.findViewById(R.id.iv_bill)).getDrawable()).getBitmap();
        assertEquals("400x300", bill.getWidth() + "x" + bill.getHeight()); // the photo, resized to 400
        home.findViewById(R.id.btn_uploadbill).performClick();

        // The confirmation dialog comes first and home is awaited only after it; awaiting the
        // balance text means home has loaded its data before the wallet is opened.
        assertEquals("Bill uploaded. Brownies will be credited after review.", awaitDialogMessage());
        awaitFragment(home, Homefragment.class);
        awaitText(home, R.id.tv_balancebrownies);
        open(home, R.id.linear_balancebrownies, WalletFragment.class);
        final RecyclerView wallet = home.findViewById(R.id.rv_mywallet);
        // The wallet list binds its rows later, so row 0's holder is polled for before the search;
        // the bill just sent must appear as a pending entry of 50.
        await(() -> wallet.findViewHolderForAdapterPosition(0) != null);
        assertTrue(showsText(home, "Pending (50)"));
    }

    @Test
    public void uploadRefusedWithoutPermissionPictureOrNetworkAndBackReturnsHome() {
        HomeActivity home = signIn(CUSTOMER);
        open(home, R.id.iv_bilupload, BilUploadFragment.class);
        // Counting the shown dialogs now lets the later check prove that the refused upload opened
        // none, neither a loading spinner nor a reply.
        int dialogsBefore = ShadowDialog.getShownDialogs().size();

        home.findViewById(R.id.btn_choosebill).performClick();
        Intent asked = shadowOf(home).getNextStartedActivity();
        assertEquals(PermissionsActivity.class.getName(), asked.getComponent().getClassName());

        home.findViewById(R.id.btn_uploadbill).performClick();
        assertEquals("Please choose a bill to upload", latestToast());
        assertEquals(dialogsBefore, ShadowDialog.getShownDialogs().size()); // no loading spinner, no reply
        assertTrue(current(home) instanceof BilUploadFragment);

        // The order matters: only once the permission is granted and a photo is chosen does the
        // upload get past the picture check, so going offline after that reaches the network
        // refusal.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        takePhoto(home, home.findViewById(R.id.btn_choosebill));
        goOffline();
        home.findViewById(R.id.btn_uploadbill).performClick();
        await(() -> showsText(home, "No internet Connection"));
        // The offline refusal leaves no dialog from latestDialog, so no loading or reply dialog is
        // standing open.
        assertNull(latestDialog());
        open(home, R.id.iv_back_bilupload, Homefragment.class);
    }
}
