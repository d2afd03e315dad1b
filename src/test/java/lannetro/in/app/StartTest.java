/*
 * Exercises the way in and around the app: sign-in with its refusals, the remembered session, back
 * navigation between home's screens, and the navigation drawer. Each test builds real activities
 * with Robolectric and drives them by clicks and back presses. The sign-in, await and offline
 * helpers come from AppTest. Rather than asserting right after a click, the tests wait with await,
 * awaitText or awaitFragment until the expected screen or text appears.
 */
package lannetro.in.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import lannetro.in.app.Fragment.CollectBrowniesFragment;
import lannetro.in.app.Fragment.CollectBrowniesQuestionsFragment;
import lannetro.in.app.Fragment.Homefragment;
import lannetro.in.app.Fragment.VoucherRedeemHistoryFragment;
import lannetro.in.app.Fragment.WalletFragment;
import lannetro.in.app.activity.HomeActivity;
import lannetro.in.app.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class StartTest extends AppTest {

    @Test
    public void signInLandsOnHomeAndIsRemembered() {
        HomeActivity home = signIn(CUSTOMER);
        assertEquals("Hi, Asha", awaitText(home, R.id.tv_customername));
        // The greeting names Asha, and the VoucherTest notes give Asha's balance as 500, so that
        // figure must be on the home screen.
        assertTrue(showsText(home, "500"));

        // Opened again, the launcher skips its screen and goes straight home.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A fresh LoginActivity only proves the session is remembered if it finishes itself and
        // its next started intent targets HomeActivity.
        assertTrue(again.isFinishing());
        Intent next = shadowOf(again).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void signInRefusesEmptyUnknownAndOffline() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText phone = login.findViewById(R.id.et_phone);

        // With the field empty the click must stop at the field error; the assertion message ties
        // "no dialog shown" to "no request sent".
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("Enter your mobile number", phone.getError().toString());
        assertTrue("no request (no loading dialog)", ShadowDialog.getShownDialogs().isEmpty());

        // This number belongs to no seeded customer, so the server's refusal shows as a dialog and
        // the login screen stays open.
        phone.setText("9999999999");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("This phone number is not registered.", awaitDialogMessage());
        assertFalse(login.isFinishing());

        // The same number is still typed in, so this third click differs from the second only by
        // having no network.
        goOffline();
        login.findViewById(R.id.btn_login).performClick();
        await(() -> showsText(login, "No internet Connection"));
        assertFalse(login.isFinishing());
    }

    @Test
    public void backReturnsHomeFromAScreenAndToTheCampaignsFromQuestions() {
        HomeActivity home = signIn(CUSTOMER);
        open(home, R.id.linear_balancebrownies, WalletFragment.class);
        home.onBackPressed();
        awaitFragment(home, Homefragment.class);

        open(home, R.id.linear_collectbrownies, CollectBrowniesFragment.class);
        RecyclerView campaigns = home.findViewById(R.id.rv_collectbrownies);
        // The first row only has a view holder once the list is laid out; without this wait, the
        // click below would be made on null.
        await(() -> campaigns.findViewHolderForAdapterPosition(0) != null);
        campaigns.findViewHolderForAdapterPosition(0).itemView.performClick();
        awaitFragment(home, CollectBrowniesQuestionsFragment.class);
        home.onBackPressed();
        awaitFragment(home, CollectBrowniesFragment.class);
        home.onBackPressed();
        awaitFragment(home, Homefragment.class);

        assertFalse(home.isFinishing());
        // Back pressed on Homefragment must finish the activity, unlike the earlier presses, which
        // only swapped fragments.
        home.onBackPressed();
        assertTrue("back on home leaves the app", home.isFinishing());
    }

    @Test
    public void drawerOpensMyRedeems() {
        HomeActivity home = signIn(CUSTOMER);
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        NavigationView nav = home.findViewById(R.id.nav_view);
        drawer.openDrawer(GravityCompat.START, false); // Robolectric draws no slide-in
        await(() -> findText(nav, "My Redeems") != null);

        // Tap the entry: the text sits in the menu item's row, which takes the click.
        View entry = findText(nav, "My Redeems");
        // The matching text view is not clickable itself, so this climbs to the first clickable
        // ancestor, which is the menu row.
        while (!entry.isClickable()) {
            entry = (View) entry.getParent();
        }
        entry.performClick();
        awaitFragment(home, VoucherRedeemHistoryFragment.class);
    }
}
