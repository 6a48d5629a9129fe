/*
 * Drives the book detail, reader, series and PDF screens under Robolectric against the server that
 * ServerTest supplies. It checks what a guest or a signed-in user sees and what each tap starts or
 * changes. Each test opens a screen through detail or read. These build the activity from an
 * intent extra and wait until its content is visible. The test then clicks views and waits for the
 * server's answer to appear in them. Started intents come from the shadow activity's queue and
 * dialogs come from ShadowDialog, so each check uses up the intent it expects in order.
 */
package com.cyterix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.pdf.PdfRenderer;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.cyterix.android.activity.BookDetail;
import com.cyterix.android.activity.BookInfo;
import com.cyterix.android.activity.Login;
import com.cyterix.android.activity.PDFShow;
import com.cyterix.android.activity.Read;
import com.cyterix.android.rest.ApiClient;
import com.cyterix.android.rest.ApiInterface;
import com.cyterix.android.util.API;
import com.cyterix.android.util.GlobalBus;
import com.github.ornolfr.ratingview.RatingView;
import com.google.android.material.chip.ChipGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

public class ReaderDetailTest extends ServerTest {

    @Test
    public void detailShowsTheBook() throws Exception {
        // Every expected value below comes from the server's seed data for book 13, so a change to
        // the seed changes these assertions.
        BookDetail a = detail("13");
        assertEquals("The Clockmaker's Daughter", text(a, R.id.textView_bookName_bookDetail));
        assertEquals("Meera Iyer", text(a, R.id.textView_authorName_bookDetail));
        assertEquals("A clock that runs backwards.", text(a, R.id.textView_bookDetail).trim());
        // The rating count is a bare number, while the view count carries a " views" suffix.
        assertEquals("2", text(a, R.id.textView_ratingCount_bookDetail));
        assertEquals("89 views", text(a, R.id.textView_view_bookDetail));
        assertEquals(2, ((ChipGroup) a.findViewById(R.id.chip_group_bookDetail)).getChildCount());

        // Share starts a chooser, so the real send intent is the chooser's EXTRA_INTENT, and its
        // text must end with the book id.
        a.findViewById(R.id.imageView_share).performClick();
        Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("13"));

        // a related series opens the series page
        ArrayList<View> related = new ArrayList<>();
        // Related rows are matched by content description, not by visible text, so the adapter
        // must set the series title as each row's description.
        a.findViewById(R.id.recyclerView_related_bookDetail).findViewsWithText(related, "The Lighthouse Keeper", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        related.get(0).performClick();
        assertEquals("101", shadowOf(a).getNextStartedActivity().getStringExtra("seriesId"));
    }

    @Test
    public void aFirstRatingUpdatesAverageAndCountAndPostsItsReview() throws Exception {
        // signIn comes from ServerTest. Rating, liking, bookmarking and following need a signed-in
        // user, because guestsGoToLogin shows that guests are sent to Login instead.
        signIn("4", "Kabir Singh");
        BookDetail a = detail("13");
        a.findViewById(R.id.button_rate_bookDetail).performClick();
        Dialog dialog = dialog();
        ((RatingView) dialog.findViewById(R.id.ratingBar_ratingDialog)).setRating(3);
        ((EditText) dialog.findViewById(R.id.edittext_review)).setText("Slow start, fine ending");
        dialog.findViewById(R.id.button_ratingDialog).performClick();
        // The count going from 2 to 3 shows that the rating was stored and the detail was read
        // again from the server.
        waitFor(() -> text(a, R.id.textView_ratingCount_bookDetail).equals("3"));
        // RatingView is read through its private rating field. An average of 4 after a third
        // rating of 3 fits two earlier ratings averaging 4.5, since (4.5 × 2 + 3) / 3 = 4.
        assertEquals(4f, (float) ReflectionHelpers.getField(a.findViewById(R.id.ratingBar_bookDetail), "rating"), 0.01f);
        RecyclerView comments = a.findViewById(R.id.recyclerView_comment_bookDetail);
        // The review text just sent must appear in the first row of the comment list.
        waitFor(() -> comments.getChildCount() > 0 && ((TextView) comments.getChildAt(0).findViewById(R.id.textView_comment_adapter))
                .getText().toString().equals("Slow start, fine ending"));
    }

    @Test
    public void reportOpensWithTheUsersLastReportAndRefusesAnEmptyOne() throws Exception {
        signIn("4", "Kabir Singh");
        BookDetail a = detail("13");
        a.findViewById(R.id.con_report_bookDetail).performClick();
        Dialog dialog = dialog();
        EditText field = dialog.findViewById(R.id.editText_report_dialog);
        // User 4 has no earlier report on book 13, so the field opens empty.
        assertEquals("", field.getText().toString());
        dialog.findViewById(R.id.button_submit_review_dialog).performClick();
        // An empty submit sets the please_enter_comment error on the field and does not close the
        // dialog, so the same field can be filled and sent again.
        assertEquals(a.getString(R.string.please_enter_comment), field.getError());
        field.setText("The cover is from another book");
        dialog.findViewById(R.id.button_submit_review_dialog).performClick();
        // A successful report is shown as an AlertDialog, which becomes the latest dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        a.findViewById(R.id.con_report_bookDetail).performClick();
        // Reopening the report must build a new dialog, with a different EditText from the first,
        // and that field must hold the report just sent, read back from the server.
        waitFor(() -> {
            EditText again = ShadowDialog.getLatestDialog().findViewById(R.id.editText_report_dialog);
            return again != null && again != field && again.getText().toString().equals("The cover is from another book");
        });
    }

    @Test
    public void favouriteAndLikeToggle() throws Exception {
        signIn("4", "Kabir Singh");
        BookDetail a = detail("13");
        ImageView fav = a.findViewById(R.id.imageView_bookmark_bookDetail);
        ImageView like = a.findViewById(R.id.image_like_bookDetail);
        // The like icon starts filled, so user 4 already likes book 13. One tap on each control
        // flips the bookmark on and the like off.
        assertEquals(R.drawable.ic_baseline_favorite_24, icon(like));
        a.findViewById(R.id.con_bookmark_bookDetail).performClick();
        a.findViewById(R.id.con_like_bookDetail).performClick();
        // Both taps send requests at once, so the wait accepts the two icons changing in any
        // order.
        waitFor(() -> icon(fav) == R.drawable.ic_baseline_bookmark_24 && icon(like) == R.drawable.ic_baseline_favorite_border_24);
    }

    @Test
    public void readRecordsContinueReadingThenOpensTheBook() throws Exception {
        signIn("4", "Kabir Singh");
        // Book 13 is a text book, so Read opens it with its id under "id".
        Intent read = readFrom(detail("13"));
        assertEquals(Read.class.getName(), read.getComponent().getClassName());
        assertEquals("13", read.getStringExtra("id"));
        // Builds the continue-reading request the way ApiInterface takes it: the JSON body passed
        // through API.toBase64. Book 13 at the head of user 4's list shows that the tap recorded
        // it.
        String b64 = API.toBase64("{\"method_name\":\"get_continue_book\",\"user_id\":\"4\",\"page\":1}");
        assertEquals("13", ApiClient.getClient().create(ApiInterface.class).getLatestBook(b64).execute().body().getBookLists().get(0).getId());

        // Book 12 is an epub. It is handed to another app through ACTION_VIEW with a content URI
        // and the epub MIME type, not opened in Read.
        Intent epub = readFrom(detail("12"));
        assertEquals(Intent.ACTION_VIEW, epub.getAction());
        assertEquals("content", epub.getData().getScheme());
        assertEquals("application/epub+zip", epub.getType());

        // Book 11 is a PDF, so Read opens PDFShow with the same intent this test replays.
        Intent pdf = readFrom(detail("11"));
        assertEquals(PDFShow.class.getName(), pdf.getComponent().getClassName());
        ActivityController<PDFShow> show = Robolectric.buildActivity(PDFShow.class, pdf);
        // Either outcome passes. The adapter shows both pages, or the exception's stack includes
        // PdfRenderer. Any other RuntimeException still fails the test.
        try {
            show.setup();
            RecyclerView pages = show.get().findViewById(R.id.recyclerView_pdfShow);
            waitFor(() -> pages.getAdapter() != null && pages.getAdapter().getItemCount() == 2);
        } catch (RuntimeException e) {
            // Robolectric has no native PdfRenderer: there it fails once the downloaded file reaches it.
            assertTrue(Arrays.stream(e.getStackTrace()).anyMatch(f -> f.getClassName().equals(PdfRenderer.class.getName())));
        }
        // Whichever way rendering went, the download must have finished: the cached book_11.pdf
        // must have exactly the byte length of the served file.
        assertEquals(1307, new File(show.get().getCacheDir(), "book_11.pdf").length());
    }

    @Test
    public void readShowsContentAndTheNextPart() throws Exception {
        signIn("4", "Kabir Singh");
        Read r = read("1");
        // Part 1 starts with 2 likes. A like raises the count to 3, and the next-part panel
        // becomes visible once the next part is known.
        assertEquals("2", text(r, R.id.textView_like));
        r.findViewById(R.id.con_like_read).performClick();
        waitFor(() -> r.findViewById(R.id.con_nextpart_read).getVisibility() == View.VISIBLE && text(r, R.id.textView_like).equals("3"));
        // The content goes through loadDataWithBaseURL. The HTML must carry the text and point at
        // the font under android_asset so the WebView can load it.
        String html = shadowOf((WebView) r.findViewById(R.id.webView_read)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("The wind came in") && html.contains("file:///android_asset/fonts/poppins_medium.ttf"));
        assertEquals("Part Two: The Letter", text(r, R.id.textView_name_bookListView_adapter));
        // This button starts an activity for id 2, the next part shown above.
        r.findViewById(R.id.button_share_read).performClick();
        assertEquals("2", shadowOf(r).getNextStartedActivity().getStringExtra("id"));

        // A second Read goes through its whole lifecycle. After destroy it must no longer be
        // registered on GlobalBus, so the bus keeps no destroyed activity.
        ActivityController<Read> closed = Robolectric.buildActivity(Read.class, r.getIntent()).setup();
        closed.pause().stop().destroy();
        assertFalse(GlobalBus.getBus().isRegistered(closed.get()));
    }

    @Test
    public void seriesPageListsPartsAndReadsTheFirst() throws Exception {
        signIn("4", "Kabir Singh");
        // Book 2 belongs to a series, so its detail shows the go-to-series panel.
        BookDetail a = detail("2");
        assertEquals(View.VISIBLE, a.findViewById(R.id.con_gotoseries_bookDetail).getVisibility());
        a.findViewById(R.id.button_gotoseries_bookDetail).performClick();
        BookInfo b = Robolectric.buildActivity(BookInfo.class, shadowOf(a).getNextStartedActivity()).setup().get();
        RecyclerView parts = b.findViewById(R.id.recyclerView_parts_bookDetail);
        waitFor(() -> parts.getAdapter() != null);
        assertEquals("The Lighthouse Keeper", text(b, R.id.textView_bookName_bookDetail));
        // The series has three parts, and the edit action stays hidden for a user who is not its
        // author.
        assertEquals(3, parts.getAdapter().getItemCount());
        assertEquals(View.GONE, b.findViewById(R.id.textView_edit_actions_bookDetail).getVisibility());
        // Read on the series page starts with part 1. The start waits on a server answer, so the
        // test waits before taking the intent.
        b.findViewById(R.id.textView_read_actions_bookDetail).performClick();
        waitFor(() -> shadowOf(b).peekNextStartedActivity() != null);
        assertEquals("1", shadowOf(b).getNextStartedActivity().getStringExtra("id"));
    }

    // ---- the rules these rest on

    @Test
    public void guestsGoToLogin() throws Exception {
        // No signIn here. Each of the four taps must start Login. The loop takes one intent per
        // tap, so a tap that starts nothing fails on a null intent.
        BookDetail a = detail("13");
        for (int id : new int[]{R.id.con_bookmark_bookDetail, R.id.con_like_bookDetail, R.id.button_rate_bookDetail, R.id.button_follow_adapter}) {
            a.findViewById(id).performClick();
            assertEquals(Login.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void unfollowAsksFirst() throws Exception {
        signIn("4", "Kabir Singh");
        BookDetail a = detail("13");
        TextView follow = a.findViewById(R.id.button_follow_adapter);
        // The first tap follows without asking.
        follow.performClick();
        waitFor(() -> follow.getText().toString().equals("Following"));
        // The second tap only opens a confirmation. The label stays "Following" until the positive
        // button is pressed.
        follow.performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Following", follow.getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> follow.getText().toString().equals("Follow"));
    }

    @Test
    public void backAsksForARatingOnlyWhenNotRated() throws Exception {
        signIn("4", "Kabir Singh");
        // User 4 has not rated part 2, so back opens the rating dialog instead of finishing.
        Read r = read("2");
        r.onBackPressed();
        Dialog dialog = dialog();
        assertFalse(r.isFinishing());
        // Cancel dismisses the dialog. Idling the looper lets the dismissal run, and after that
        // the next back must finish without asking again.
        dialog.findViewById(R.id.button_cancel_ratingDialog).performClick();
        ShadowLooper.idleMainLooper();
        r.onBackPressed();
        assertTrue(r.isFinishing());

        // User 4 has already rated part 1, so back finishes at once.
        Read rated = read("1");
        rated.onBackPressed();
        assertTrue(rated.isFinishing());

        Read offline = read("2");
        server.stop(); // the rating check fails, so no dialog: the next back leaves
        offline.onBackPressed();
        offline.onBackPressed();
        assertTrue(offline.isFinishing());
    }

    /**
     * Opens BookDetail with the "bookId" extra and waits until its main container is visible,
     * which the tests take as the detail having loaded.
     */
    private BookDetail detail(String bookId) throws InterruptedException {
        BookDetail a = Robolectric.buildActivity(BookDetail.class, new Intent(RuntimeEnvironment.getApplication(), BookDetail.class)
                .putExtra("bookId", bookId)).setup().get();
        waitFor(() -> a.findViewById(R.id.con_main_bookDetail).getVisibility() == View.VISIBLE);
        return a;
    }

    /**
     * Read takes the book under "id", not "bookId". A non-empty like count marks that its content
     * has loaded.
     */
    private Read read(String bookId) throws InterruptedException {
        Read r = Robolectric.buildActivity(Read.class, new Intent(RuntimeEnvironment.getApplication(), Read.class)
                .putExtra("id", bookId)).setup().get();
        waitFor(() -> text(r, R.id.textView_like).length() > 0);
        return r;
    }

    /** Taps Read on the detail page and returns what it starts. */
    private Intent readFrom(BookDetail a) throws InterruptedException {
        a.findViewById(R.id.button_read_bookDetail).performClick();
        // Peeking does not use up the intent, so the wait leaves it for the get below.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    private static Dialog dialog() throws InterruptedException {
        // isShowing is checked too, because a dismissed dialog can still be the latest one, and
        // this would otherwise return the old report or rating dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int icon(ImageView v) {
        // Compares icons by the drawable resource each one was created from, as Robolectric's
        // shadow records it, so checks use R.drawable ids.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }
}
