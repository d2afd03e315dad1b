/*
 * Checks the home screen after sign-in: the customer summary with dates computed from today, the
 * voucher list capped at five, and the news ticker. It also checks the blocked-account notice. A
 * further test makes sure that pausing and resuming home starts no extra Volley dispatcher
 * threads.
 */
package lannetro.in.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.android.volley.CacheDispatcher;
import com.android.volley.NetworkDispatcher;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import lannetro.in.app.Fragment.Homefragment;
import lannetro.in.app.activity.HomeActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.NATIVE) // real text widths, for the ticker
public class HomeTest extends AppTest {
    /**
     * Home shows dates as day-month-year, so the expected strings are built with this pattern and
     * today's date.
     */
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd-MM-yyyy");

    @Test
    public void homeShowsSummaryFiveVouchersAndNews() {
        HomeActivity home = signIn(CUSTOMER);
        LocalDate today = LocalDate.now();
        assertEquals("Hi, Asha", text(home, R.id.tv_customername));
        // Only the date prefix is compared, because whatever follows it in the last-login text
        // varies.
        assertTrue(text(home, R.id.tv_lastlogin).startsWith("Last Login :" + DAY.format(today)));
        assertEquals("500", text(home, R.id.tv_balancebrownies));
        assertEquals("as on " + DAY.format(today), text(home, R.id.tv_todaydate));
        // Expiry is expected at today plus 365 days; the two spaces after "on" are part of the
        // exact text.
        assertEquals("Balance Brownies expiring on  " + DAY.format(today.plusDays(365)), text(home, R.id.tv_brownies_experidate));
        assertEquals("Click here to Collect 100 Bonus Brownies", awaitText(home, R.id.tv_completeprofile));
        await(() -> home.findViewById(R.id.tv_completeprofile).isShown()); // last_question 0 < 8

        RecyclerView vouchers = home.findViewById(R.id.rv_vouchers);
        assertEquals("the server has 7", 5, vouchers.getAdapter().getItemCount());
        assertTrue(showsText(home, "Coffee for Two"));

        assertEquals("Double brownies on every bill upload this weekend!     New vouchers from Slice House and Style Studio are live."
                + "     Complete your profile to earn 100 bonus brownies.", text(home, R.id.tv_scrollingmsg));
        TextView ticker = home.findViewById(R.id.tv_scrollingmsg);
        // The ticker must be at least as wide as its whole first line plus padding, so the message
        // is laid out uncut.
        assertTrue("the ticker is cut at " + ticker.getWidth() + "px", ticker.getWidth()
                >= ticker.getLayout().getLineWidth(0) + ticker.getTotalPaddingLeft() + ticker.getTotalPaddingRight());
    }

    @Test
    public void comingBackToHomeStartsNoNewRequestThreads() {
        HomeActivity home = signIn(CUSTOMER);
        awaitReplies();
        // Baseline count of the live dispatcher threads; three pause-resume cycles must leave it
        // unchanged, and any resume that started new dispatchers would raise it.
        long threads = volleyThreads();
        for (int i = 0; i < 3; i++) {
            homeScreen.pause().resume();
            awaitReplies();
        }
        assertEquals(threads, volleyThreads());
    }

    @Test
    public void blockedCustomerGetsOnlyTheBlockedNotice() {
        // A blocked number is entered with enter rather than signIn, and the notice replaces the
        // normal summary.
        HomeActivity home = enter("9000000002");
        assertEquals("Sorry your account has been blocked. Please email us at info@shop.example for further clarifications!",
                awaitDialogMessage());
        // Nothing from the summary is filled in, and the voucher list never gets an adapter.
        assertEquals("", text(home, R.id.tv_customername));
        assertEquals("", text(home, R.id.tv_balancebrownies));
        assertNull(((RecyclerView) home.findViewById(R.id.rv_vouchers)).getAdapter());

        Dialog notice = latestDialog();
        // Back leaves the notice showing; only its positive button closes it, and that finishes
        // the home activity.
        notice.onBackPressed();
        assertTrue("back does not close it", notice.isShowing());
        ((AlertDialog) notice).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> home.isFinishing());
    }

    private static long volleyThreads() {
        // Counts the threads of every kind, keeping only Volley's network and cache dispatchers.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t instanceof NetworkDispatcher || t instanceof CacheDispatcher).count();
    }

    private static String text(HomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }
}
