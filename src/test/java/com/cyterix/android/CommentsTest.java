/*
 * Robolectric tests of comments, split into screen flows driven by taps and server rules checked
 * by calling ApiInterface directly. Screen tests build activities from hand-made intents and use
 * waitFor for the asynchronous answers. They idle the main looper before reading rows, because
 * RecyclerView children only match the adapter after a layout pass. Several screens are kept open
 * at once, so a post, like or delete in one can be checked in the others. The direct calls encode
 * requests as the app does: JSON with a method_name, passed through API.toBase64.
 */
package com.cyterix.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.cyterix.android.activity.AllComment;
import com.cyterix.android.activity.BookDetail;
import com.cyterix.android.activity.BookInfo;
import com.cyterix.android.activity.Read;
import com.cyterix.android.activity.ReplyComment;
import com.cyterix.android.response.CommentDetailRP;
import com.cyterix.android.response.UserCommentRP;
import com.cyterix.android.rest.ApiClient;
import com.cyterix.android.rest.ApiInterface;
import com.cyterix.android.util.API;
import com.github.ornolfr.ratingview.RatingView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Comments: posting from the book screens, AllComment, ReplyComment, likes, deletes and the events between them. */
public class CommentsTest extends ServerTest {

    // ---- what a user does, through the screens

    @Test
    public void bookDetailPostsACommentAndRejectsAnEmptyOne() throws Exception {
        signIn("4", "Kabir Singh");
        // BookDetail is given bookId, type and position extras, and book 1 starts with two
        // comments on screen.
        BookDetail detail = start(BookDetail.class, new Intent().putExtra("bookId", "1").putExtra("type", "").putExtra("position", 0));
        postOnBookScreen(detail, 2);
    }

    @Test
    public void bookInfoPostsAComment() throws Exception {
        signIn("4", "Kabir Singh");
        // Book 7 starts with one comment on BookInfo.
        BookInfo info = start(BookInfo.class, new Intent().putExtra("bookId", "7").putExtra("type", "").putExtra("position", 0));
        postOnBookScreen(info, 1);
    }

    @Test
    public void aGuestWhoSignsInOnTheBookScreensActsAsThatUser() throws Exception {
        BookDetail detail = start(BookDetail.class, new Intent().putExtra("bookId", "1").putExtra("type", "").putExtra("position", 0));
        BookInfo info = start(BookInfo.class, new Intent().putExtra("bookId", "7").putExtra("type", "").putExtra("position", 0));
        // Sign-in happens after both screens were built as a guest, yet the posts must still go
        // out as user 4, so the screens read the user when posting.
        signIn("4", "Kabir Singh");
        postOnBookScreen(detail, 2);
        postOnBookScreen(info, 1);
        // Now signed in, the rate button must open the rating dialog.
        detail.findViewById(R.id.button_rate_bookDetail).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.ratingBar_ratingDialog) != null);
    }

    @Test
    public void readPostsTheRatingCommentAndItsCountAndTheBookDetailBelowFollow() throws Exception {
        signIn("4", "Kabir Singh");
        BookDetail detail = start(BookDetail.class, new Intent().putExtra("bookId", "5").putExtra("type", "").putExtra("position", 0));
        // The detail screen must finish loading before Read opens, so it is alive to receive the
        // comment posted from Read.
        waitFor(() -> detail.findViewById(R.id.con_main_bookDetail).getVisibility() == View.VISIBLE);
        Read read = start(Read.class, new Intent().putExtra("id", "5").putExtra("title", ""));
        TextView count = read.findViewById(R.id.textView_comment);
        // Book 5 starts with no comments.
        waitFor(() -> count.getText().toString().equals("0"));
        read.onBackPressed(); // a first read asks for a rating; a first rating posts a stock comment
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((RatingView) ShadowDialog.getLatestDialog().findViewById(R.id.ratingBar_ratingDialog)).setRating(5);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ratingDialog).performClick();
        // The stock comment raises Read's count from 0 to 1.
        waitFor(() -> count.getText().toString().equals("1"));
        RecyclerView list = detail.findViewById(R.id.recyclerView_comment_bookDetail);
        // A layout pass makes child 0 the new row in the BookDetail list, which was opened before
        // Read.
        idle();
        assertEquals(detail.getString(R.string.great_comment), rowText(list, 0, R.id.textView_comment_adapter));
    }

    @Test
    public void allCommentPagesTheCommentsAndOpensReplies() throws Exception {
        // Ten comments from user 4 on book 7, posted straight to the server before any screen
        // opens; with book 7's existing comment that makes eleven.
        for (int i = 1; i <= 10; i++) post("7", "4", "comment " + i, null, null);
        BookDetail detail = start(BookDetail.class, new Intent().putExtra("bookId", "7").putExtra("type", "").putExtra("position", 0));
        RecyclerView bookList = detail.findViewById(R.id.recyclerView_comment_bookDetail);
        waitFor(() -> bookList.getAdapter() != null);
        // Tapping the comment count opens AllComment, which is built from the started intent.
        detail.findViewById(R.id.textView_comment_bookDetail).performClick();
        AllComment all = startNext(detail, AllComment.class);
        RecyclerView list = all.findViewById(R.id.recyclerView_all_comment);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 11); // 10 and the loading row
        // Scrolling to the loading row at position 10 asks for the second page.
        list.scrollToPosition(10);
        idle();
        // Advances the main looper clock by one second, so any work the scroll posted with a delay
        // gets to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> list.getAdapter().getItemCount() == 12); // page 2: the seeded comment
        list.scrollToPosition(0);
        idle();
        // Newest first: the last comment posted, "comment 10", is row 0 after scrolling back.
        assertEquals("comment 10", rowText(list, 0, R.id.textView_comment_adapter));
        // Tapping that comment's bubble opens its reply screen with the comment shown at the top.
        list.getChildAt(0).findViewById(R.id.con_bubble_comment_adapter).performClick();
        ReplyComment reply = startNext(all, ReplyComment.class);
        waitFor(() -> text(reply, R.id.textView_comment_adapter).equals("comment 10"));
    }

    @Test
    public void replyCommentRepliesToTheCommentAndToAPerson() throws Exception {
        signIn("4", "Kabir Singh");
        // Type "view" opens the replies with no reply target set.
        ReplyComment screen = replyScreen("view");
        RecyclerView replies = screen.findViewById(R.id.recyclerView_reply_comment);
        EditText field = screen.findViewById(R.id.EditText_comment_reply_comment);
        screen.findViewById(R.id.imageView_send_reply_comment).performClick();
        // Empty text is refused locally and shown as a field error.
        assertEquals(screen.getString(R.string.please_enter_comment), field.getError());

        replies.getChildAt(0).findViewById(R.id.textView_comment_comment_adapter).performClick(); // "Reply" to Rohan
        assertEquals(View.VISIBLE, screen.findViewById(R.id.con_reply_comment).getVisibility());
        assertEquals("Rohan Das", text(screen, R.id.textView_name_reply_comment));
        field.setText("me too");
        screen.findViewById(R.id.imageView_send_reply_comment).performClick();
        // Two replies, the new one and the loading row make four.
        waitFor(() -> replies.getAdapter().getItemCount() == 4);
        // The top comment's reply count rises to 3.
        assertEquals("3", text(screen, R.id.textView_comment_comment_adapter));
        idle();
        // A reply to a person is shown with "@" and that person's name in front.
        assertEquals("@Rohan Das me too", rowText(replies, 0, R.id.textView_comment_adapter));

        // Cancel clears the target, so the next reply gets no prefix.
        screen.findViewById(R.id.textView_cancel_reply_comment).performClick();
        field.setText("Same here");
        screen.findViewById(R.id.imageView_send_reply_comment).performClick();
        waitFor(() -> replies.getAdapter().getItemCount() == 5);
        idle();
        assertEquals("Same here", rowText(replies, 0, R.id.textView_comment_adapter));
    }

    @Test
    public void theWriterLikesRepliesDeletesHerReplyThenTheComment() throws Exception {
        signIn("3", "Meera Iyer");
        ReplyComment screen = replyScreen("reply");
        RecyclerView replies = screen.findViewById(R.id.recyclerView_reply_comment);
        assertEquals("Meera Iyer", text(screen, R.id.textView_name_reply_comment)); // type "reply" aims at the writer
        assertEquals(View.GONE, replies.getChildAt(0).findViewById(R.id.icon_more_comment_adapter).getVisibility()); // Rohan's
        // Tapping like on the top comment twice moves its count from 2 to 3 and back.
        screen.findViewById(R.id.icon_like_comment_adapter).performClick();
        waitFor(() -> text(screen, R.id.textView_like_comment_adapter).equals("3"));
        screen.findViewById(R.id.icon_like_comment_adapter).performClick();
        waitFor(() -> text(screen, R.id.textView_like_comment_adapter).equals("2"));

        ((EditText) screen.findViewById(R.id.EditText_comment_reply_comment)).setText("thanks");
        screen.findViewById(R.id.imageView_send_reply_comment).performClick();
        waitFor(() -> replies.getAdapter().getItemCount() == 4);
        idle();
        replies.getChildAt(0).findViewById(R.id.icon_like_comment_adapter).performClick();
        // Her new reply is row 0, and liking it gives a count of 1.
        waitFor(() -> rowText(replies, 0, R.id.textView_like_comment_adapter).equals("1"));
        // On her own row the more icon is visible and leads to the delete confirmation.
        replies.getChildAt(0).findViewById(R.id.icon_more_comment_adapter).performClick();
        confirm();
        // Back to the two original replies and the loading row.
        waitFor(() -> replies.getAdapter().getItemCount() == 3);

        screen.findViewById(R.id.icon_more_comment_adapter).performClick();
        confirm();
        // Deleting the top comment closes the reply screen, and afterwards the server no longer
        // knows comment 1.
        waitFor(screen::isFinishing);
        assertEquals("Comment not found", detail("1", "3").getMessage());
    }

    @Test
    public void theAuthorDeletesAndEventsKeepTheBookScreensInStep() throws Exception {
        signIn("1", "Asha Verma"); // book 1's author may delete every comment on it
        BookDetail detail = start(BookDetail.class, new Intent().putExtra("bookId", "1").putExtra("type", "").putExtra("position", 0));
        Read read = start(Read.class, new Intent().putExtra("id", "1").putExtra("title", ""));
        RecyclerView comments = detail.findViewById(R.id.recyclerView_comment_bookDetail);
        TextView count = read.findViewById(R.id.textView_comment);
        // Read's count for book 1 is 4, counting comments and replies together.
        waitFor(() -> comments.getAdapter() != null && count.getText().toString().equals("4"));
        AllComment all = start(AllComment.class, new Intent().putExtra("bookId", "1").putExtra("authorId", "1"));
        RecyclerView list = all.findViewById(R.id.recyclerView_all_comment);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3); // comments 4, 1 and the loading row

        // A fourth screen is opened; its reply must update Read's count and the reply counts in
        // both lists through events.
        ReplyComment screen = replyScreen("reply");
        ((EditText) screen.findViewById(R.id.EditText_comment_reply_comment)).setText("Thank you all");
        screen.findViewById(R.id.imageView_send_reply_comment).performClick();
        waitFor(() -> count.getText().toString().equals("5"));
        idle();
        // Row 1 in both lists is comment 1, which now has three replies.
        assertEquals("3", rowText(comments, 1, R.id.textView_comment_comment_adapter));
        assertEquals("3", rowText(list, 1, R.id.textView_comment_comment_adapter));

        // AllCommentAdapter: like, then delete Kabir's comment
        list.getChildAt(0).findViewById(R.id.icon_like_comment_adapter).performClick();
        waitFor(() -> rowText(list, 0, R.id.textView_like_comment_adapter).equals("1"));
        list.getChildAt(0).findViewById(R.id.icon_more_comment_adapter).performClick();
        confirm();
        // Deleting comment 4 in AllComment drops Read's count to 4 and removes the row from
        // BookDetail too.
        waitFor(() -> count.getText().toString().equals("4"));
        assertEquals(1, comments.getAdapter().getItemCount());

        // CommentAdapter: unlike, then delete Meera's comment with its three replies
        idle();
        comments.getChildAt(0).findViewById(R.id.icon_like_comment_adapter).performClick();
        waitFor(() -> rowText(comments, 0, R.id.textView_like_comment_adapter).equals("1"));
        comments.getChildAt(0).findViewById(R.id.icon_more_comment_adapter).performClick();
        confirm();
        // Deleting comment 1 also removes its three replies, so the total falls from 4 to 0.
        waitFor(() -> count.getText().toString().equals("0"));
        assertEquals(0, comments.getAdapter().getItemCount());
        // AllComment, open the whole time, switches to its no-data view.
        assertEquals(View.VISIBLE, all.findViewById(R.id.con_noDataFound).getVisibility());
    }

    // ---- the rules they rest on (server)

    @Test
    public void replyCountsAndTheTotalIncludeReplies() throws Exception {
        UserCommentRP reply = post("1", "4", "reply", "2", "1"); // to a reply: lands under its top comment
        assertEquals("1", reply.getParent_id());
        assertEquals("Asha Verma", reply.getReply_user_name());
        // total_comment counts replies too: book 1's 4, plus this one.
        assertEquals("5", reply.getTotal_comment());
        // Comment 1 now reports three replies.
        assertEquals("3", detail("1", "4").getTotal_reply());
        // An empty reply_id is stored as "0".
        assertEquals("0", post("1", "4", "plain", "1", "").getReply_id());
        // Whitespace-only text is refused by the server with a message instead of a new comment.
        assertEquals("Please write a comment", post("1", "4", "  ", null, null).getMessage());
    }

    @Test
    public void likesToggleAndADeleteTakesTheReplies() throws Exception {
        ApiInterface api = api();
        // Liking twice toggles the flag from true to false, and the like count follows from 1 to
        // 0.
        assertEquals("true", api.likeComment(data("comment_like", "comment_id", "4", "user_id", "3")).execute().body().getIs_liked());
        assertEquals("1", detail("4", "3").getTotal_likes());
        assertEquals("false", api.likeComment(data("comment_like", "comment_id", "4", "user_id", "3")).execute().body().getIs_liked());
        assertEquals("0", detail("4", "3").getTotal_likes());

        // Deleting comment 1 of book 1 leaves a total of 1, and reply 2 disappears along with it.
        assertEquals("1", api.deleteComment(data("delete_comment", "book_id", "1", "comment_id", "1")).execute().body().getTotal_comment());
        assertEquals("Comment not found", detail("2", "3").getMessage());
        // Deleting comment 6 on book 13 takes comment 5's reply count down to 0.
        assertEquals("1", api.deleteComment(data("delete_comment", "book_id", "13", "comment_id", "6")).execute().body().getTotal_comment());
        assertEquals("0", detail("5", "3").getTotal_reply());
    }

    // ---- helpers

    private void postOnBookScreen(Activity screen, int comments) throws Exception {
        // comments is the expected starting row count; the empty click must set the error and add
        // no row.
        RecyclerView list = screen.findViewById(R.id.recyclerView_comment_bookDetail);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == comments);
        EditText field = screen.findViewById(R.id.editText_comment_bookDetail);
        screen.findViewById(R.id.imageView_comment_bookDetail).performClick();
        assertEquals(screen.getString(R.string.please_enter_comment), field.getError());
        assertEquals(comments, list.getAdapter().getItemCount());
        field.setText("Lovely");
        screen.findViewById(R.id.imageView_comment_bookDetail).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == comments + 1);
        idle();
        // The new comment appears at the top of the list.
        assertEquals("Lovely", rowText(list, 0, R.id.textView_comment_adapter));
    }

    /** Comment 1 of book 1 (Meera's, with two replies). */
    private ReplyComment replyScreen(String type) throws Exception {
        // Extras are comment_id, book_id and author_id, plus the type that decides the initial
        // reply target.
        ReplyComment screen = start(ReplyComment.class, new Intent().putExtra("comment_id", "1")
                .putExtra("book_id", "1").putExtra("author_id", "1").putExtra("type", type));
        RecyclerView replies = screen.findViewById(R.id.recyclerView_reply_comment);
        waitFor(() -> replies.getAdapter() != null && replies.getAdapter().getItemCount() == 3); // 2 replies and the loading row
        return screen;
    }

    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setClassName gives the intent an explicit component in the app's package, as a real
        // launch has.
        return Robolectric.buildActivity(screen, intent.setClassName("com.cyterix.android", screen.getName())).setup().get();
    }

    private static <T extends Activity> T startNext(Activity from, Class<T> screen) {
        // Takes the intent the previous screen started, checks its target and builds that activity
        // from it, extras included.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /**
     * Presses the positive button of the latest androidx AlertDialog, which in these tests is the
     * delete confirmation.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void idle() {
        // Runs queued main-thread work, including the layout pass a RecyclerView needs after its
        // adapter changes.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String rowText(RecyclerView list, int row, int id) {
        // getChildAt counts laid-out views, not adapter positions, so row 0 is the first visible
        // row; callers idle first so the rows match the adapter.
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static ApiInterface api() {
        return ApiClient.getClient().create(ApiInterface.class);
    }

    private static String data(String method, String... keyValues) {
        JsonObject o = new JsonObject();
        o.addProperty("method_name", method);
        // keyValues must alternate key and value; an odd count reads past the end of the array and
        // throws.
        for (int i = 0; i < keyValues.length; i += 2) o.addProperty(keyValues[i], keyValues[i + 1]);
        return API.toBase64(o.toString());
    }

    private static UserCommentRP post(String bookId, String userId, String text, String parentId, String replyId) throws Exception {
        JsonObject o = new JsonObject();
        o.addProperty("method_name", "user_comment");
        o.addProperty("book_id", bookId);
        o.addProperty("user_id", userId);
        o.addProperty("comment_text", text);
        // A null parentId or replyId is sent as JSON null, and the posts made that way show up as
        // top-level comments.
        o.addProperty("parent_id", parentId);
        o.addProperty("reply_id", replyId);
        return api().submitComment(API.toBase64(o.toString())).execute().body();
    }

    private static CommentDetailRP detail(String commentId, String userId) throws Exception {
        // Reads one comment as userId sees it; a deleted comment instead gives the message
        // "Comment not found".
        return api().getCommentDetail(data("get_single_comment", "comment_id", commentId, "user_id", userId)).execute().body();
    }
}
