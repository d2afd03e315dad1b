/*
 * Covers the two ways into the vouchers: home's card list rv_vouchers, and the full list
 * rv_viewvouchers that btn_viewmore or iv_activeoffer opens. A tap that passes the app's checks
 * starts VoucherdetailsActivity. Robolectric does not launch started activities, so details()
 * builds one from the captured intent. redeem() then taps Redeem Now and waits for the code
 * dialog. Expected dates come from day(), so the checks follow today's date.
 */
package lannetro.in.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import lannetro.in.app.Fragment.Homefragment;
import lannetro.in.app.Fragment.VoucherFragment;
import lannetro.in.app.Fragment.WalletFragment;
import lannetro.in.app.activity.HomeActivity;
import lannetro.in.app.activity.VoucherdetailsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * The vouchers: the list's labels, the tap rules of the home cards and of the list, and
 * redeeming on the details screen. Asha (9000000001) has 500 brownies; Meera (9000000003) has
 * 1200 and has redeemed voucher 1. The vouchers in order: 1 Coffee for Two (100), 2 Movie Ticket
 * (250), 3 Spa Afternoon (900), 4 Grocery Gift Card (sold out), 5 Pizza, 6 Book Store (300), 7 Salon.
 */
public class VoucherTest extends AppTest {
    private static final String MEERA = "9000000003";

    @Test
    public void voucherListMarksUsedNotUsedAndSoldOut() {
        HomeActivity home = signIn(MEERA);
        open(home, R.id.btn_viewmore, VoucherFragment.class);
        // Row 0 is Coffee for Two, which Meera has redeemed: it reads "Used" and has no watermark
        // foreground.
        View coffee = awaitRow(home, R.id.rv_viewvouchers, 0);
        assertEquals("Used", label(coffee, R.id.tv_voucherstatus));
        assertNull(((FrameLayout) coffee.findViewById(R.id.frame_watermark)).getForeground());
        assertEquals("Not Used", label(awaitRow(home, R.id.rv_viewvouchers, 1), R.id.tv_voucherstatus));
        // Row 3 is the sold-out Grocery Gift Card: it gets a watermark foreground and a blank
        // status label.
        View soldOut = awaitRow(home, R.id.rv_viewvouchers, 3);
        assertNotNull(((FrameLayout) soldOut.findViewById(R.id.frame_watermark)).getForeground());
        assertEquals("", label(soldOut, R.id.tv_voucherstatus).trim());

        // The active-offer icon opens the same list.
        home.findViewById(R.id.iv_back).performClick();
        awaitFragment(home, Homefragment.class);
        open(home, R.id.iv_activeoffer, VoucherFragment.class);
        assertEquals("Used", label(awaitRow(home, R.id.rv_viewvouchers, 0), R.id.tv_voucherstatus));
    }

    @Test
    public void homeCardsRefuseSoldOutAndRedeemedVouchersAndNeedTheNetwork() {
        HomeActivity home = signIn(MEERA);
        // Home's row 3 is the sold-out card, and row 0 is the coffee Meera already redeemed. Each
        // dialog is dismissed before the next tap.
        awaitRow(home, R.id.rv_vouchers, 3).performClick();
        assertEquals("Sorry, this voucher is sold out.", awaitDialogMessage());
        latestDialog().dismiss();
        awaitRow(home, R.id.rv_vouchers, 0).performClick();
        assertEquals("You have already redeemed this voucher.", awaitDialogMessage());
        latestDialog().dismiss();

        // Offline, a tap on an allowed voucher (Movie Ticket, row 1) only shows a toast and starts
        // no details screen.
        goOffline();
        awaitRow(home, R.id.rv_vouchers, 1).performClick();
        assertEquals("No Internet Connection!", latestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void voucherListRefusesTooFewPointsElseOpensTheVoucherDetails() {
        HomeActivity home = signIn(CUSTOMER);
        open(home, R.id.btn_viewmore, VoucherFragment.class);
        awaitRow(home, R.id.rv_viewvouchers, 2).performClick();
        // Spa Afternoon costs 900 against Asha's 500. The message quotes both numbers, and no
        // details screen is started.
        assertEquals("You need 900 brownies to redeem this voucher; your balance is 500.", awaitDialogMessage());
        assertNull(shadowOf(home).getNextStartedActivity());
        latestDialog().dismiss();

        // Book Store is the sixth voucher, so only the list shows it.
        awaitRow(home, R.id.rv_viewvouchers, 5).performClick();
        VoucherdetailsActivity details = details(home);
        assertEquals("Book Store Rs. 300 Off", label(details, R.id.tv_vou_title));
        assertEquals("300", label(details, R.id.tv_vou_points));
        // The reference is the voucher's serial; for voucher 6 that is SR1006.
        assertEquals("Offer Ref :SR1006", label(details, R.id.tv_vou_voucherid));
        // The stand-in's offers run 30 days from today, a redeemed voucher 60.
        assertEquals("Offer Validity : " + day(30), label(details, R.id.tv_vou_offervalidity));
        assertEquals("Voucher Expiry : " + day(60), label(details, R.id.tv_vou_expirydate));
        assertEquals("Rs. 300 off a purchase above Rs. 1500.", label(details, R.id.tv_vou_details).trim());
    }

    @Test
    public void pointsEqualToTheBalanceAreEnough() {
        HomeActivity home = signIn(MEERA);
        open(home, R.id.btn_viewmore, VoucherFragment.class);
        awaitRow(home, R.id.rv_viewvouchers, 5).performClick();
        // Redeeming Book Store takes Meera from 1200 to 900. Closing the code dialog and going
        // back to home reloads the list with the new balance.
        redeem(details(home)).findViewById(R.id.iv_close).performClick(); // 1200 - 300 leaves 900
        home.findViewById(R.id.iv_back).performClick();
        awaitFragment(home, Homefragment.class);
        open(home, R.id.btn_viewmore, VoucherFragment.class);
        // Spa costs exactly the 900 left. No refusal dialog and an open details screen show that a
        // balance equal to the price is enough.
        awaitRow(home, R.id.rv_viewvouchers, 2).performClick(); // Spa Afternoon costs 900
        assertNull(latestDialog());
        assertEquals("Spa Afternoon", label(details(home), R.id.tv_vou_title));
    }

    @Test
    public void redeemingShowsTheCodeAndLowersTheBalanceOnceOnly() {
        HomeActivity home = signIn(CUSTOMER);
        // Two quick taps on the card open two details screens of the same voucher.
        awaitRow(home, R.id.rv_vouchers, 0).performClick();
        // getNextStartedActivity removes each intent it returns, so the two details() calls get
        // the first and the second screen in order.
        awaitRow(home, R.id.rv_vouchers, 0).performClick();
        VoucherdetailsActivity first = details(home);
        VoucherdetailsActivity second = details(home);

        Dialog redeemed = redeem(first);
        // The suffix is 0002 because the server seeds Meera's earlier redemption as number 1.
        assertEquals("SR1001-0002", label(redeemed, R.id.tv_uniqueoff_code));
        assertEquals("Brew Corner", label(redeemed, R.id.tv_shoname));
        assertEquals("Please redeem on before " + day(30), label(redeemed, R.id.tv_dialog_expdate));

        // The second screen's redeem is refused, since the voucher is now redeemed, and shows only
        // a toast.
        second.findViewById(R.id.btn_redeem).performClick();
        await(() -> "No data Found!".equals(latestToast()));

        redeemed.findViewById(R.id.iv_close).performClick();
        assertTrue(first.isFinishing());
        open(home, R.id.linear_balancebrownies, WalletFragment.class);
        // 500 minus 100 gives 400. Had the second tap charged too, the total would be 300.
        await(() -> "400".equals(label(home, R.id.tv_wallet_total)));
    }

    @Test
    public void aRedeemWhoseReplyComesAfterTheScreenIsClosedShowsNoDialog() {
        HomeActivity home = signIn(CUSTOMER);
        awaitRow(home, R.id.rv_vouchers, 0).performClick();
        VoucherdetailsActivity details = details(home);
        details.findViewById(R.id.btn_redeem).performClick();
        // The loading dialog is cancelled and the screen finished before the redeem reply is
        // handled. awaitReplies then lets that reply arrive, and no dialog may appear.
        ShadowDialog.getLatestDialog().cancel(); // back closes the loading dialog,
        details.onBackPressed(); // and back again the screen
        awaitReplies();
        assertTrue(details.isFinishing());
        assertNull(latestDialog());
    }

    @Test
    public void listsWhoseRequestFailsAfterTheScreenIsLeftDropTheError() {
        HomeActivity home = signIn(MEERA);
        // Every request from here on fails while the app still counts as online. Each list below
        // is opened and left before its failure arrives.
        server.stop(0); // the server is gone, the device still online
        tapNow(home, R.id.btn_viewmore);
        back(home);
        awaitReplies();
        tapNow(home, R.id.linear_balancebrownies);
        back(home);
        awaitReplies();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_myredeems, 0);
        home.getSupportFragmentManager().executePendingTransactions();
        tapNow(home, R.id.iv_back);
        awaitReplies();
        // None of the late failures may move the app off Homefragment.
        assertTrue(current(home) instanceof Homefragment);
    }

    /** The details screen the last tap started. */
    private static VoucherdetailsActivity details(HomeActivity home) {
        Intent started = shadowOf(home).getNextStartedActivity();
        // Fails when the last tap started no activity, for instance when a refusal stopped it.
        assertNotNull(started);
        // setup() runs the create, start and resume steps, so the screen's views and click
        // handlers are in place before the test uses them.
        return Robolectric.buildActivity(VoucherdetailsActivity.class, started).setup().get();
    }

    /** Taps Redeem Now and returns the dialog with the code, leaving it open. */
    private static Dialog redeem(VoucherdetailsActivity details) {
        details.findViewById(R.id.btn_redeem).performClick();
        // The loading dialog has no tv_uniqueoff_code, so the wait ends only when the dialog with
        // the code is the latest one.
        await(() -> latestDialog() != null && latestDialog().findViewById(R.id.tv_uniqueoff_code) != null);
        return latestDialog();
    }

    private static String day(int daysFromToday) {
        // Today plus the given days, in the day-month-year form the screens print, so expected
        // dates move with the run date.
        return LocalDate.now().plusDays(daysFromToday).format(DateTimeFormatter.ofPattern("dd-MM-yyyy"));
    }

    /**
     * The same lookup as the two overloads below. It throws if the id is missing or the view is
     * not a TextView.
     */
    private static String label(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String label(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String label(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
