/*
 * Drives the wallet, redemption history and referral screens end to end on the AppTest harness.
 * Each test signs in through the launcher, opens a screen by tapping its view, then idles the main
 * looper until the server's reply has filled the views before asserting. Expected totals, rows and
 * codes come from the server's seeded customers, and dates are computed from today so the checks
 * hold on any day.
 */
package lannetro.in.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.TextView;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import lannetro.in.app.Fragment.BilUploadFragment;
import lannetro.in.app.Fragment.Homefragment;
import lannetro.in.app.Fragment.ReferFriendsFragment;
import lannetro.in.app.Fragment.VoucherRedeemHistoryFragment;
import lannetro.in.app.Fragment.WalletFragment;
import lannetro.in.app.activity.HomeActivity;
import lannetro.in.app.activity.RedamptionDetailsActivity;
import lannetro.in.app.activity.VoucherdetailsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The customer's own screens: the wallet, the redemption history and the referral screen.
 * Meera (9000000003) has 1200 brownies, four wallet rows (three earned, one spent) and one redemption
 * (Coffee for Two, five days ago); Asha's referral code is ASHA500, her rates 50 and 25.
 */
public class AccountTest extends AppTest {
    /**
     * The customer with seeded wallet rows and one past redemption; the referral test uses
     * CUSTOMER from AppTest instead.
     */
    private static final String MEERA = "9000000003";

    @Test
    public void walletShowsTheTotalAndTheRowsNewestFirst() {
        HomeActivity home = signIn(MEERA);
        // The upload adds a pending row on top, so the four seeded rows shift down to positions 1
        // to 4.
        uploadBill(home);

        open(home, R.id.linear_balancebrownies, WalletFragment.class);
        // The total arrives with the reply, so it is awaited before rows are read; the pending 50
        // is not counted in 1200.
        await(() -> "1200".equals(text(home, R.id.tv_wallet_total)));
        View pending = awaitRow(home, R.id.rv_mywallet, 0);
        assertEquals("Bill upload", text(pending, R.id.tvwalletdesc));
        assertEquals("Pending (50)", text(pending, R.id.tvwalletpoints));
        View spent = awaitRow(home, R.id.rv_mywallet, 1);
        assertEquals("Redeemed: Coffee for Two", text(spent, R.id.tvwalletdesc));
        assertEquals("100", text(spent, R.id.tvwalletpoints));
        // Spent rows show red and earned rows black_gray, compared as resolved colour ints.
        assertEquals(color(R.color.red), points(spent).getCurrentTextColor());
        // Position 4 is the last of the five rows, the oldest earned entry.
        View earned = awaitRow(home, R.id.rv_mywallet, 4);
        assertEquals("Welcome bonus", text(earned, R.id.tvwalletdesc));
        assertEquals("800", text(earned, R.id.tvwalletpoints));
        assertEquals(color(R.color.black_gray), points(earned).getCurrentTextColor());
    }

    @Test
    public void historyListsRedeemsNewestFirstAndATapShowsTheDetails() {
        HomeActivity home = signIn(MEERA);
        // Meera redeems the Movie Ticket on its home card, so her history holds two rows.
        awaitRow(home, R.id.rv_vouchers, 1).performClick();
        Intent details = shadowOf(home).getNextStartedActivity();
        VoucherdetailsActivity voucher = Robolectric.buildActivity(VoucherdetailsActivity.class, details).setup().get();
        voucher.findViewById(R.id.btn_redeem).performClick();
        // Redeeming shows a dialog with a close button; closing it leaves the new redemption on
        // the server.
        await(() -> latestDialog() != null && latestDialog().findViewById(R.id.iv_close) != null);
        latestDialog().findViewById(R.id.iv_close).performClick();

        // The drawer's "My Redeems" item.
        ((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        await(() -> showsText(home, "My Redeems"));
        ((View) findText(home.getWindow().getDecorView(), "My Redeems").getParent()).performClick();
        awaitFragment(home, VoucherRedeemHistoryFragment.class);
        View newest = awaitRow(home, R.id.rv_myredeems, 0);
        assertEquals("Movie Ticket", text(newest, R.id.his_brandname));
        assertEquals("SR1002-0002", text(newest, R.id.his_redeedcode));
        // The newest row is the redemption just made, so its date is today, day(0).
        assertEquals("Redeemed On : " + day(0), text(newest, R.id.his_redeemedondate));

        // Row 1 is the seeded older redemption.
        awaitRow(home, R.id.rv_myredeems, 1).performClick();
        Intent row = shadowOf(home).getNextStartedActivity();
        assertNotNull(row);
        RedamptionDetailsActivity shown = Robolectric.buildActivity(RedamptionDetailsActivity.class, row).setup().get();
        assertEquals("Coffee for Two", text(shown, R.id.tv_red_title));
        assertEquals("Offer Ref : 1", text(shown, R.id.tv_red_id));
        assertEquals("Code : SR1001-0001", text(shown, R.id.tv_red_code));
        // Redeemed five days ago; a redeemed voucher runs 60 days.
        assertEquals("Redeemed On : " + day(-5), text(shown, R.id.tv_red_date));
        // Redeemed five days ago with a 60-day run: -5 + 60 = 55 days from today.
        assertEquals("Offer Valid till : " + day(55), text(shown, R.id.tv_red_expdate));
        // Trimmed because Html.fromHtml can leave trailing newlines after the text.
        assertEquals("Two regular coffees at any Brew Corner outlet.", text(shown, R.id.tv_red_details).trim());
    }

    @Test
    public void referFriendsShowsTheCodeAndRatesAndSharesTheCode() {
        HomeActivity home = signIn(CUSTOMER);
        open(home, R.id.iv_reffriend, ReferFriendsFragment.class);
        assertEquals("ASHA500", text(home, R.id.tvrefcode));
        String offer = text(home, R.id.tv_text);
        // The double space is part of the screen's own text.
        assertTrue(offer, offer.contains("You will get  50 Brownies"));
        assertTrue(offer, offer.contains("Your friends also get 25 Brownies"));

        home.findViewById(R.id.btn_invite_friends).performClick();
        // The invite button wraps an ACTION_SEND intent in a chooser, so the send intent is read
        // from EXTRA_INTENT.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        String message = send.getStringExtra(Intent.EXTRA_TEXT);
        // The shared message offers friends the referral rate (25), not the customer's own rate
        // (50).
        assertTrue(message, message.contains("Use Referral code ASHA500 and collect 25 Bonus Brownies"));
    }

    /** Uploads a camera picture of a bill, which adds a pending wallet row, and returns home. */
    private static void uploadBill(HomeActivity home) {
        // Granted first, so the picture button goes straight to the source dialog with no
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        open(home, R.id.iv_bilupload, BilUploadFragment.class);
        takePhoto(home, home.findViewById(R.id.btn_choosebill));
        home.findViewById(R.id.btn_uploadbill).performClick();
        // A finished upload switches the container back to Homefragment and shows a dialog,
        // dismissed so later latestDialog calls do not find it.
        awaitFragment(home, Homefragment.class);
        latestDialog().dismiss();
    }

    /**
     * Formats a day relative to today as dd-MM-yyyy, the pattern the screens use; day(55) is 55
     * days after today.
     */
    private static String day(int daysFromToday) {
        return LocalDate.now().plusDays(daysFromToday).format(DateTimeFormatter.ofPattern("dd-MM-yyyy"));
    }

    private static TextView points(View walletRow) {
        return walletRow.findViewById(R.id.tvwalletpoints);
    }

    /**
     * getCurrentTextColor returns a resolved colour int, so the resource is resolved the same way
     * for comparison.
     */
    private static int color(int id) {
        return ContextCompat.getColor(RuntimeEnvironment.getApplication(), id);
    }

    /**
     * Reads a child of a list row; a wrong id fails with a cast or null error instead of a
     * mismatch.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Same read across the whole activity's layout, for views outside any row.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
