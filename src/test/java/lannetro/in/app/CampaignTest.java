/*
 * Exercises the collect-brownies campaigns from the home screen: the list and its icons, a
 * campaign's questions, typed, chosen and photo answers, the credit or refusal dialog, unreadable
 * server replies and the video player. Each test signs in and opens the list through
 * openCampaigns, and usually a campaign through openCampaign. Both wait for the RecyclerView
 * holders to be bound before anything is touched, because the private steps find rows and answer
 * fields by adapter position. Answer dialogs are read with awaitAnswerDialog and closed with
 * closeAnswerDialog, which returns to home, where the new balance is read.
 */
package lannetro.in.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import lannetro.in.app.Fragment.CollectBrowniesFragment;
import lannetro.in.app.Fragment.CollectBrowniesQuestionsFragment;
import lannetro.in.app.Fragment.Homefragment;
import lannetro.in.app.activity.HomeActivity;
import lannetro.in.app.activity.PermissionsActivity;
import lannetro.in.app.activity.PlayVideoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CampaignTest extends AppTest {

    @Test
    public void campaignListShowsIconsNewestFirstOpensQuestionsAndSaysWhenOffline() {
        HomeActivity home = signIn(CUSTOMER);
        RecyclerView list = openCampaigns(home);

        // Rows come newest campaign first: position 0 is campaign 3, the game, and position 2 is
        // campaign 1, the video, which is the numbering the other tests' notes use.
        assertEquals(3, list.getAdapter().getItemCount());
        assertRow(list, 0, "Play the Puzzle Game", R.drawable.ic_gamepad);
        assertRow(list, 1, "Show Us Your Purchase", R.drawable.ic_picture);
        assertRow(list, 2, "Watch the Short Film", R.drawable.ic_video);

        RecyclerView questions = openCampaign(home, list, 0);
        // The heading of the questions screen must carry the title of the row that was tapped.
        assertEquals("Play the Puzzle Game", ((TextView) home.findViewById(R.id.tvcampaigntitle)).getText().toString());
        TextView second = questions.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_cb_questions);
        assertEquals("How many levels does the game have?", second.getText().toString());

        // Going offline before pressing back means that the list screen shown on return is
        // expected to report the lost connection rather than show stale rows.
        goOffline();
        home.findViewById(R.id.iv_back_collectbrowniesquest).performClick();
        awaitFragment(home, CollectBrowniesFragment.class);
        await(() -> showsText(home, "No internet Connection"));
    }

    @Test
    public void campaignTakenPartInSaysSoAndBackReturnsHome() {
        // This number signs in a customer already on record as having taken part in campaign 3.
        HomeActivity home = signIn("9000000003");
        RecyclerView list = openCampaigns(home);

        row(list, 0).performClick(); // campaign 3, the game
        assertEquals("You have already participated in this campaign.!", awaitDialogMessage());
        // The refusal keeps the list screen in place; no questions fragment is opened.
        assertTrue(current(home) instanceof CollectBrowniesFragment);

        // The notice is dismissed first, so the back tap lands on the list screen and not on a
        // shown dialog.
        latestDialog().dismiss();
        open(home, R.id.iv_back_collectbrownies, Homefragment.class);
    }

    @Test
    public void rightAnswersAreCreditedAndUnansweredOnesRefused() {
        HomeActivity home = signIn(CUSTOMER);
        RecyclerView questions = openCampaign(home, openCampaigns(home), 2); // campaign 1, the video

        // Baseline dialog count; an unchanged count later proves that no loading dialog or request
        // followed the refused submits.
        int dialogs = ShadowDialog.getShownDialogs().size();
        home.findViewById(R.id.btn_submit_answers).performClick();
        assertEquals("Please check if you have answered all the questions.", latestToast());
        // Resetting the toasts makes the second check prove that a fresh toast was shown, not the
        // one left from the first tap, since both carry the same text.
        ShadowToast.reset();
        type(questions, 0, "Bunny");
        home.findViewById(R.id.btn_submit_answers).performClick();
        assertEquals("Please check if you have answered all the questions.", latestToast());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size()); // nothing sent

        // With both answers given, the submit goes through; the credit of 40 for campaign 1 takes
        // the balance from 500 to 540 once the dialog is closed.
        choose(questions, 1, "Blue");
        home.findViewById(R.id.btn_submit_answers).performClick();
        assertEquals("Congratulations! 40 brownies credited", awaitAnswerDialog("Congratulations!"));

        closeAnswerDialog(home);
        // trim allows for whitespace around the number in the balance view.
        assertEquals("540", awaitText(home, R.id.tv_balancebrownies).trim());
    }

    @Test
    public void wrongAnswerShowsItsDialogAndCreditsNothing() {
        HomeActivity home = signIn(CUSTOMER);
        RecyclerView questions = openCampaign(home, openCampaigns(home), 0); // campaign 3, the game

        type(questions, 0, "Bolt");
        choose(questions, 1, "5");
        home.findViewById(R.id.btn_submit_answers).performClick();
        // The wrong-answer dialog has its own heading, and the balance stays at the starting 500.
        assertEquals("Sorry, that answer is not right. Please try again.", awaitAnswerDialog("Sorry!"));

        closeAnswerDialog(home);
        assertEquals("500", awaitText(home, R.id.tv_balancebrownies).trim());
    }

    @Test
    public void pictureQuestionAsksForStorageThenSendsThePictureWithTheTypedAnswer() {
        HomeActivity home = signIn(CUSTOMER);
        RecyclerView questions = openCampaign(home, openCampaigns(home), 1); // campaign 2, the picture
        type(questions, 0, "Daily Basket"); // the shop, typed before the picture is taken
        View choose = questions.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btn_cb_chooseimg);

        // Tapping choose without permission starts the permissions screen; building it confirms
        // that it requests exactly read-external-storage.
        choose.performClick();
        Intent asked = shadowOf(home).getNextStartedActivity();
        assertEquals(PermissionsActivity.class.getName(), asked.getComponent().getClassName());
        PermissionsActivity asking = Robolectric.buildActivity(PermissionsActivity.class, asked).setup().get();
        assertArrayEquals(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE},
                shadowOf(asking).getLastRequestedPermission().requestedPermissions);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The photo is taken through the choose button of row 1, the picture question, so it lands
        // in that row's image view.
        takePhoto(home, choose);
        ImageView shown = questions.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_cb_displayimg);
        Bitmap picture = ((BitmapDrawable) shown.getDrawable()).getBitmap();
        assertEquals("400x300", picture.getWidth() + "x" + picture.getHeight()); // resized to 400

        home.findViewById(R.id.btn_submit_answers).performClick();
        // The picture and the earlier typed shop name are sent together; the credit of 60 takes
        // the balance from 500 to 560.
        assertEquals("Congratulations! 60 brownies credited", awaitAnswerDialog("Congratulations!"));
        closeAnswerDialog(home);
        assertEquals("560", awaitText(home, R.id.tv_balancebrownies).trim());
    }

    @Test
    public void aQuestionListThatCannotBeReadLeavesNothingToSave() {
        HomeActivity home = signIn(CUSTOMER);
        RecyclerView list = openCampaigns(home);
        // The list has already loaded, so the canned HTML page answers the question request that
        // follows; that reply is not JSON, and the questions screen opens with nothing to answer.
        serverAnswers("<html>Server error</html>");
        row(list, 0).performClick();
        awaitFragment(home, CollectBrowniesQuestionsFragment.class);
        // Waiting for the replies makes sure the unreadable reply has been handled before submit,
        // which then refuses as unanswered.
        awaitReplies();
        home.findViewById(R.id.btn_submit_answers).performClick();
        assertEquals("Please check if you have answered all the questions.", latestToast());
    }

    @Test
    public void anAnswerReplyThatCannotBeReadClosesTheLoadingDialog() {
        HomeActivity home = signIn(CUSTOMER);
        RecyclerView questions = openCampaign(home, openCampaigns(home), 0); // campaign 3, the game
        type(questions, 0, "Bolt");
        choose(questions, 1, "12");
        serverAnswers("<html>Server error</html>");
        home.findViewById(R.id.btn_submit_answers).performClick();
        // The loading dialog is captured right after the tap, before the unreadable reply is
        // handled; it must be closed afterwards and not left spinning.
        Dialog loading = ShadowDialog.getLatestDialog();
        awaitReplies();
        assertFalse(loading.isShowing());
    }

    @Test
    public void videoCampaignPictureOpensThePlayerOnItsId() {
        HomeActivity home = signIn(CUSTOMER);
        openCampaign(home, openCampaigns(home), 2); // campaign 1, the video

        home.findViewById(R.id.campain_images).performClick();
        Intent play = shadowOf(home).getNextStartedActivity();
        assertEquals(PlayVideoActivity.class.getName(), play.getComponent().getClassName());
        // The campaign picture passes the video id under the V_ID extra; the player builds the
        // embed URL from that id and loads it into its WebView.
        assertEquals("aqz-KE-bpKQ", play.getStringExtra("V_ID"));

        PlayVideoActivity player = Robolectric.buildActivity(PlayVideoActivity.class, play).setup().get();
        WebView web = player.findViewById(R.id.wv_playvideo);
        assertEquals("https://www.youtube.com/embed/aqz-KE-bpKQ", shadowOf(web).getLastLoadedUrl());
    }

    // ---- steps ----------------------------------------------------------------------------

    private static RecyclerView openCampaigns(HomeActivity home) {
        open(home, R.id.linear_collectbrownies, CollectBrowniesFragment.class);
        final RecyclerView list = home.findViewById(R.id.rv_collectbrownies);
        // findViewHolderForAdapterPosition gives null for rows not yet laid out, so this waits for
        // the adapter and a bound row 0.
        await(() -> list.getAdapter() != null && list.findViewHolderForAdapterPosition(0) != null);
        return list;
    }

    /** Taps the campaign's row and waits for its questions; returns their list. */
    private static RecyclerView openCampaign(HomeActivity home, RecyclerView list, int position) {
        row(list, position).performClick();
        awaitFragment(home, CollectBrowniesQuestionsFragment.class);
        final RecyclerView questions = home.findViewById(R.id.rv_questions);
        // Same wait as for the list: the questions adapter is set and row 0 is bound before the
        // caller types or chooses.
        await(() -> questions.getAdapter() != null && questions.findViewHolderForAdapterPosition(0) != null);
        return questions;
    }

    private static View row(RecyclerView list, int position) {
        // The holder must already be bound; callers wait for this, since an unbound position gives
        // null and the dereference would throw.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void assertRow(RecyclerView list, int position, String title, int icon) {
        View row = row(list, position);
        assertEquals(title, ((TextView) row.findViewById(R.id.tv_collectbrowniestitle)).getText().toString());
        ImageView image = row.findViewById(R.id.iv_collectbrownies);
        // The icon is checked through the resource id that Robolectric recorded when the drawable
        // was created, not by comparing pixels.
        assertEquals(icon, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    private static void type(RecyclerView questions, int position, String answer) {
        // Puts the text straight into the answer field of the question at that adapter position;
        // no key events are sent.
        EditText field = questions.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.et_cb_answers);
        field.setText(answer);
    }

    private static void choose(RecyclerView questions, int position, String answer) {
        Spinner spinner = questions.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.sp_cb_ans);
        // Scans the spinner's items for one equal to the answer and selects it; an answer the
        // spinner does not offer fails with "no choice".
        for (int i = 0; i < spinner.getCount(); i++) {
            if (answer.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
                // Polls until the spinner reports the new item as selected, so the submit that
                // follows sees the choice.
                await(() -> answer.equals(spinner.getSelectedItem()));
                return;
            }
        }
        throw new AssertionError("no choice " + answer);
    }

    /** Waits for the answer dialog with that heading and returns the server's message on it. */
    private static String awaitAnswerDialog(String heading) {
        // Waits for a dialog that holds the answer message view, so a loading dialog shown first
        // is not taken for it.
        await(() -> latestDialog() != null && latestDialog().findViewById(R.id.tv_submitinganswer) != null);
        Dialog dialog = latestDialog();
        // The heading is searched for anywhere in the dialog's view tree, which tells the success
        // dialog from the sorry dialog.
        assertNotNull(findText(dialog.getWindow().getDecorView(), heading));
        return ((TextView) dialog.findViewById(R.id.tv_submitinganswer)).getText().toString();
    }

    private static void closeAnswerDialog(HomeActivity home) {
        Dialog dialog = latestDialog();
        // The close icon must hide the dialog and bring the screen back to home, where callers
        // read the updated balance.
        dialog.findViewById(R.id.iv_close_answer).performClick();
        assertTrue(!dialog.isShowing());
        awaitFragment(home, Homefragment.class);
    }
}
