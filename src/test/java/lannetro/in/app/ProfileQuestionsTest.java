/*
 * Walks the profile questions one fragment at a time. It checks each screen's refusal toasts in
 * the order the screen tests its fields. It also checks that answers whose replies arrive after
 * the screen is left, put away or saved neither stop the app nor get lost. Tests that start part
 * way first post earlier answers straight to the test server with answeredUpTo, so the bonus link
 * opens the next question. The fill helpers give each question fixed spinner positions and slider
 * values, and serverAnswers substitutes a canned reply to test partial or odd server answers.
 */
package lannetro.in.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import lannetro.in.app.Fragment.Homefragment;
import lannetro.in.app.Fragment.Question1Fragment;
import lannetro.in.app.Fragment.Question2Fragment;
import lannetro.in.app.Fragment.Question3Fragment;
import lannetro.in.app.Fragment.Question4Fragment;
import lannetro.in.app.Fragment.Question5Fragment;
import lannetro.in.app.Fragment.Question6Fragment;
import lannetro.in.app.Fragment.Question7Fragment;
import lannetro.in.app.Fragment.Question8Fragment;
import lannetro.in.app.Fragment.WalletFragment;
import lannetro.in.app.activity.HomeActivity;

import org.junit.Test;

/**
 * The eight profile questions, reached through the home screen's bonus link, which opens the
 * question after the last one the server has on record.
 */
public class ProfileQuestionsTest extends AppTest {
    /**
     * This number's record already holds seven answers, so its bonus link opens question 8
     * directly.
     */
    private static final String MEERA = "9000000003";

    @Test
    public void answeringQuestionsOneToSevenLeadsToQuestionEightAndIsKept() {
        HomeActivity home = signIn(CUSTOMER);
        open(home, R.id.tv_completeprofile, Question1Fragment.class);
        fillQuestionOne(home);
        open(home, R.id.btn_question1, Question2Fragment.class);
        // Each step fills the current question, then open taps its submit button and waits until
        // the next question's fragment is shown, so the answers are stored in order.
        home.findViewById(R.id.btn_married).performClick();
        open(home, R.id.btb_qst2, Question3Fragment.class);
        home.findViewById(R.id.cb_nonveg).performClick();
        open(home, R.id.btb_qst3, Question4Fragment.class);
        // Row 1 is ticked on top of row 0, which question 4 shows as already ticked.
        interest(home, 1).performClick();
        open(home, R.id.btb_qst4, Question5Fragment.class);
        fillQuestionFive(home);
        open(home, R.id.btn_qst5, Question6Fragment.class);
        fillQuestionSix(home);
        open(home, R.id.btb_qst6, Question7Fragment.class);
        fillQuestionSeven(home);
        open(home, R.id.btb_qst7, Question8Fragment.class);

        // Coming back later, the link resumes after the last answer the server kept: question 8.
        home.onBackPressed();
        // Back pops to home; opening the link again then lands on question 8, which proves the
        // seven answers were kept.
        awaitFragment(home, Homefragment.class);
        open(home, R.id.tv_completeprofile, Question8Fragment.class);
    }

    @Test
    public void answersWhoseReplyComesWhenTheScreenIsLeftOrPutAwayDoNotStopTheApp() {
        HomeActivity home = signIn(CUSTOMER);
        // The canned reply reports status 200 and last_question 0, so each submission is taken
        // while the link still opens question 1 each time.
        serverAnswers("{\"code\":{\"status\":\"200\",\"last_question\":\"0\"}}"); // every answer taken
        // Left for home while the answer is on its way.
        answerQuestionOne(home);
        // Back right after the submit means the reply arrives while home is showing, and home must
        // stay.
        back(home);
        awaitReplies();
        assertTrue(current(home) instanceof Homefragment);
        // Put away while the answer is on its way: the next question shows on return.
        answerQuestionOne(home);
        // Pausing, stopping and saving state before the reply lands mimics the app being put away;
        // the switch to question 2 is expected only after start and resume.
        homeScreen.pause().stop().saveInstanceState(new Bundle());
        awaitReplies();
        homeScreen.start().resume();
        awaitFragment(home, Question2Fragment.class);
        // Left for home while the second answer is on its way.
        home.findViewById(R.id.btn_married).performClick();
        // The answer to question 2 is submitted, then home is left before its reply, which must
        // not pull the screen back.
        home.findViewById(R.id.btb_qst2).performClick();
        back(home);
        awaitReplies();
        assertTrue(current(home) instanceof Homefragment);
    }

    @Test
    public void answersFiveToSevenWhoseReplyComesAfterTheScreenIsLeftAreKept() throws Exception {
        // Customer id 1 is the account signed in as CUSTOMER, so with four answers posted the link
        // opens question 5.
        answeredUpTo("1", 4);
        HomeActivity home = signIn(CUSTOMER);
        open(home, R.id.tv_completeprofile, Question5Fragment.class);
        fillQuestionFive(home);
        home.findViewById(R.id.btn_qst5).performClick();
        // Each answer is left for home before its reply; the link then opening the following
        // question proves that the late reply was still kept.
        back(home);
        awaitReplies();
        open(home, R.id.tv_completeprofile, Question6Fragment.class);
        fillQuestionSix(home);
        home.findViewById(R.id.btb_qst6).performClick();
        back(home);
        awaitReplies();
        open(home, R.id.tv_completeprofile, Question7Fragment.class);
        fillQuestionSeven(home);
        home.findViewById(R.id.btb_qst7).performClick();
        back(home);
        awaitReplies();
        open(home, R.id.tv_completeprofile, Question8Fragment.class);
    }

    @Test
    public void bonusLinkRepliesThatComeAfterHomeIsLeftAreDropped() {
        HomeActivity home = signIn(CUSTOMER);
        home.findViewById(R.id.tv_completeprofile).performClick();
        tapNow(home, R.id.linear_balancebrownies); // leaves home for the wallet
        awaitReplies();
        // The late reply to the link's question request must not move the screen off the wallet.
        assertTrue(current(home) instanceof WalletFragment);

        // The same when the question request fails: the server is gone, the device online.
        back(home);
        awaitReplies();
        // Stopping the test server makes the next question request fail with a connection error
        // while the device stays online, so the failure path runs, not the offline check.
        server.stop(0);
        home.findViewById(R.id.tv_completeprofile).performClick();
        tapNow(home, R.id.linear_balancebrownies); // leaves home for the wallet
        awaitReplies();
        assertTrue(current(home) instanceof WalletFragment);
    }

    @Test
    public void questionOneAsksForDateThenMonthThenYear() {
        HomeActivity home = signIn(CUSTOMER);
        open(home, R.id.tv_completeprofile, Question1Fragment.class);
        // The fields are checked in the order date, month, year; with the year still unchosen the
        // screen stays on question 1.
        home.findViewById(R.id.btn_question1).performClick();
        assertEquals("Choose Date", latestToast());
        select(home, R.id.sp_date, 12);
        home.findViewById(R.id.btn_question1).performClick();
        assertEquals("Choose Month", latestToast());
        select(home, R.id.sp_month, 7);
        home.findViewById(R.id.btn_question1).performClick();
        assertEquals("Choose Year", latestToast());
        assertTrue(current(home) instanceof Question1Fragment);
    }

    @Test
    public void questionThreeRefusesNoFoodChoice() throws Exception {
        answeredUpTo("1", 2);
        HomeActivity home = signIn(CUSTOMER);
        open(home, R.id.tv_completeprofile, Question3Fragment.class);
        // Submitting with no food box ticked is refused, and question 3 stays.
        home.findViewById(R.id.btb_qst3).performClick();
        assertEquals("Choose any item", latestToast());
        assertTrue(current(home) instanceof Question3Fragment);
    }

    @Test
    public void questionThreeSubmittedOfflineShowsNoInternetAndStays() throws Exception {
        answeredUpTo("1", 2);
        HomeActivity home = signIn(CUSTOMER);
        open(home, R.id.tv_completeprofile, Question3Fragment.class);
        // Going offline only after question 3 has opened lets its screen load, so that the submit
        // itself meets the missing connection.
        goOffline();
        home.findViewById(R.id.cb_veg).performClick();
        home.findViewById(R.id.btb_qst3).performClick();
        await(() -> showsText(home, "No internet Connection"));
        assertTrue(current(home) instanceof Question3Fragment);
    }

    @Test
    public void questionFourRefusesWhenTheTickedInterestIsUnticked() throws Exception {
        answeredUpTo("1", 3);
        HomeActivity home = signIn(CUSTOMER);
        open(home, R.id.tv_completeprofile, Question4Fragment.class);
        View watchingMovies = interest(home, 0);
        // Row 0 arrives already ticked; unticking it leaves no interest, which the submit refuses.
        assertTrue(((CheckBox) watchingMovies).isChecked());
        watchingMovies.performClick();
        home.findViewById(R.id.btb_qst4).performClick();
        assertEquals("Please select atleast one option", latestToast());
        assertTrue(current(home) instanceof Question4Fragment);
    }

    @Test
    public void questionFiveAsksForTheDressCodeAndEachSizeOfTheGender() throws Exception {
        answeredUpTo("1", 4);
        HomeActivity home = signIn(CUSTOMER);
        open(home, R.id.tv_completeprofile, Question5Fragment.class);
        // Female: dress code, dress size, then footwear; no trousers size is asked.
        home.findViewById(R.id.btn_female).performClick();
        assertEquals("Choose dress code", submitQuestion5(home));
        home.findViewById(R.id.cb_salwar).performClick();
        assertEquals("Choose Dress Size", submitQuestion5(home));
        select(home, R.id.sp_dresssize1, 2);
        assertEquals("Choose Footwear", submitQuestion5(home));

        // Male: switching clears the dress code, and his own dress size (still unchosen) is asked,
        // then trousers, footwear and footwear size.
        home.findViewById(R.id.btn_male).performClick();
        assertEquals("Choose dress code", submitQuestion5(home));
        home.findViewById(R.id.cb_casul).performClick();
        assertEquals("Choose Dress Size", submitQuestion5(home));
        // The male dress size has its own spinner, sp_dresssize, apart from the female
        // sp_dresssize1.
        select(home, R.id.sp_dresssize, 3);
        assertEquals("Choose Trousers Size", submitQuestion5(home));
        select(home, R.id.sp_trousers, 4);
        assertEquals("Choose Footwear", submitQuestion5(home));
        select(home, R.id.sp_footwear, 1);
        // The footwear-size refusal is the last one checked; the toasts are compared as exact
        // strings.
        assertEquals("Choose Footware Size", submitQuestion5(home));
    }

    @Test
    public void questionSixRefusesEachUntouchedSlider() throws Exception {
        answeredUpTo("1", 5);
        HomeActivity home = signIn(CUSTOMER);
        open(home, R.id.tv_completeprofile, Question6Fragment.class);
        // The sliders are checked in order online, malls, brands, then seekbar_brands1; each one
        // left untouched gives its own toast.
        home.findViewById(R.id.btb_qst6).performClick();
        assertEquals("Change online value!", latestToast());
        slide(home, R.id.seekbar_online, 30);
        home.findViewById(R.id.btb_qst6).performClick();
        assertEquals("Change malls value!", latestToast());
        slide(home, R.id.seekbar_malls, 30);
        home.findViewById(R.id.btb_qst6).performClick();
        assertEquals("Change brand value!", latestToast());
        slide(home, R.id.seekbar_brands, 30);
        home.findViewById(R.id.btb_qst6).performClick();
        assertEquals("Change other value!", latestToast());
        assertTrue(current(home) instanceof Question6Fragment);
    }

    @Test
    public void questionSevenAsksForOccasionsMonthsAndTheFreeText() throws Exception {
        answeredUpTo("1", 6);
        HomeActivity home = signIn(CUSTOMER);
        open(home, R.id.tv_completeprofile, Question7Fragment.class);
        // The family list is filled after the screen opens; waiting for more than one entry means
        // it has loaded before positions are chosen.
        await(() -> ((Spinner) home.findViewById(R.id.sp_family)).getCount() > 1);
        home.findViewById(R.id.btb_qst7).performClick();
        assertEquals("Select Festival Occasions", latestToast());
        select(home, R.id.sp_festival, 2);
        home.findViewById(R.id.btb_qst7).performClick();
        assertEquals("Select festival month", latestToast());
        select(home, R.id.sp_monthfestvel, 3);
        home.findViewById(R.id.btb_qst7).performClick();
        assertEquals("Select Family Occasion", latestToast());
        select(home, R.id.sp_family, 1);
        home.findViewById(R.id.btb_qst7).performClick();
        assertEquals("Select family occasion month", latestToast());
        select(home, R.id.sp_monthfamily, 6);
        home.findViewById(R.id.btb_qst7).performClick();
        EditText other = home.findViewById(R.id.et_other);
        // The free-text field is refused through its error text, not a toast; once it is filled,
        // the month for it is asked last.
        assertEquals("This field Required!", String.valueOf(other.getError()));
        other.setText("Picnic");
        home.findViewById(R.id.btb_qst7).performClick();
        assertEquals("Select month", latestToast());
        assertTrue(current(home) instanceof Question7Fragment);
    }

    @Test
    public void questionSevenWithoutItsOccasionListAsksForTheFestival() {
        HomeActivity home = signIn(CUSTOMER);
        // The canned reply gives last_question 6 but no occasion list; the screen must still open
        // and refuse with the festival toast.
        serverAnswers("{\"code\":{\"last_question\":\"6\"}}"); // and no occasion list
        open(home, R.id.tv_completeprofile, Question7Fragment.class);
        awaitReplies();
        home.findViewById(R.id.btb_qst7).performClick();
        assertEquals("Select Festival Occasions", latestToast());
    }

    @Test
    public void answeringQuestionEightCompletesTheProfileAndCreditsTheBonus() {
        HomeActivity home = signIn(MEERA);
        Question8Fragment question8 = open(home, R.id.tv_completeprofile, Question8Fragment.class);
        EditText answer = home.findViewById(R.id.et_question8);
        home.findViewById(R.id.btb_qst8).performClick();
        // An empty answer sets the field error and keeps the same fragment instance.
        assertEquals("This field Required!", String.valueOf(answer.getError()));
        assertSame(question8, current(home));

        answer.setText("Style Studio");
        open(home, R.id.btb_qst8, Homefragment.class);
        // Once question 8 is taken, home hides the bonus link.
        await(() -> home.findViewById(R.id.tv_completeprofile).getVisibility() == View.GONE);
        open(home, R.id.linear_balancebrownies, WalletFragment.class);
        // The wallet then shows a total of 1300 and an entry reading "Profile completed".
        assertEquals("1300", awaitText(home, R.id.tv_wallet_total));
        await(() -> showsText(home, "Profile completed"));
    }

    // ---- steps -------------------------------------------------------------------------------

    /** Records answers to questions 1..n on the server, as if the customer had given them earlier. */
    private static void answeredUpTo(String customerId, int n) throws Exception {
        // One POST per question, sent as form fields to the URL in the lannetro.server system
        // property, with the answer text "earlier" and zero for the location and device fields.
        for (int q = 1; q <= n; q++) {
            HttpURLConnection post = (HttpURLConnection) new URL(System.getProperty("lannetro.server")).openConnection();
            post.setRequestMethod("POST");
            post.setDoOutput(true);
            try (OutputStream out = post.getOutputStream()) {
                out.write(("page=earn_more_brownies&customer_id=" + customerId + "&question=" + q
                        + "&answer=earlier&lat=0&long=0&imei=0").getBytes(StandardCharsets.UTF_8));
            }
            // A code other than 200 fails the setup at once; the body is read to its end before
            // the next question is posted.
            assertEquals(200, post.getResponseCode());
            post.getInputStream().readAllBytes();
        }
    }

    private static void fillQuestionOne(HomeActivity home) {
        // Fixed positions are used, and each is past the first entry, so every spinner counts as
        // chosen.
        select(home, R.id.sp_date, 5);
        select(home, R.id.sp_month, 3);
        select(home, R.id.sp_year, 30);
    }

    private static void fillQuestionFive(HomeActivity home) {
        home.findViewById(R.id.cb_formal).performClick();
        select(home, R.id.sp_dresssize, 2);
        select(home, R.id.sp_trousers, 6);
        select(home, R.id.sp_footwear, 2);
        select(home, R.id.sp_footwear_size, 7);
    }

    private static void fillQuestionSix(HomeActivity home) {
        slide(home, R.id.seekbar_online, 40);
        slide(home, R.id.seekbar_malls, 10);
        slide(home, R.id.seekbar_brands, 25);
        slide(home, R.id.seekbar_brands1, 5);
    }

    private static void fillQuestionSeven(HomeActivity home) {
        // The family occasion list loads from the server, so the wait comes before any spinner is
        // set.
        await(() -> ((Spinner) home.findViewById(R.id.sp_family)).getCount() > 1);
        select(home, R.id.sp_festival, 2);
        select(home, R.id.sp_monthfestvel, 3);
        select(home, R.id.sp_family, 1);
        select(home, R.id.sp_monthfamily, 6);
        ((EditText) home.findViewById(R.id.et_other)).setText("Picnic");
        select(home, R.id.sp_monthother, 5);
    }

    private static void answerQuestionOne(HomeActivity home) {
        open(home, R.id.tv_completeprofile, Question1Fragment.class);
        fillQuestionOne(home);
        home.findViewById(R.id.btn_question1).performClick();
    }

    private static void select(HomeActivity home, int spinnerId, int position) {
        ((Spinner) home.findViewById(spinnerId)).setSelection(position);
        current(home);
    }

    private static void slide(HomeActivity home, int seekBarId, int progress) {
        ((SeekBar) home.findViewById(seekBarId)).setProgress(progress);
    }

    /** The check box of the interest row at that position on question 4. */
    private static View interest(HomeActivity home, int position) {
        RecyclerView list = home.findViewById(R.id.rv_intrests);
        current(home);
        // The interest list must already be bound; position 0 is the row that arrives ticked.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.checkBox1);
    }

    private static String submitQuestion5(HomeActivity home) {
        home.findViewById(R.id.btn_qst5).performClick();
        // Every refusal keeps question 5 showing; the text returned is that of the latest toast.
        assertTrue(current(home) instanceof Question5Fragment);
        return latestToast();
    }
}
