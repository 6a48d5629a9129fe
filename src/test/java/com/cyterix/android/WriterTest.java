/*
 * Drives the writer's screens under Robolectric against the per-test server from ServerTest,
 * signed in as user 1 through the stored preferences. Each test opens screens with intents, clicks
 * their views or toolbar items, and then polls the main looper with waitFor until the server's
 * answers show on screen. Screens opened through open are kept in opened and closed after each
 * test by closeScreens. The helper started consumes the next started intent while checking its
 * target, so a test that must wait for a start only peeks first. The helper call reads state
 * straight from the server, so checks cover what was stored as well as what was shown.
 */
package com.cyterix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cyterix.android.activity.AddExistingParts;
import com.cyterix.android.activity.BookEdit;
import com.cyterix.android.activity.BookInfo;
import com.cyterix.android.activity.Compose;
import com.cyterix.android.activity.Login;
import com.cyterix.android.activity.MainActivity;
import com.cyterix.android.activity.Profile;
import com.cyterix.android.activity.Publish;
import com.cyterix.android.activity.Read;
import com.cyterix.android.activity.RecentPosts;
import com.cyterix.android.activity.SeriesDrafts;
import com.cyterix.android.item.BookList;
import com.cyterix.android.item.GenreSpinnerList;
import com.cyterix.android.response.BookDataRP;
import com.cyterix.android.response.BookRP;
import com.cyterix.android.response.SeriesDetailRP;
import com.cyterix.android.rest.ApiClient;
import com.cyterix.android.rest.ApiInterface;
import com.cyterix.android.util.API;
import com.cyterix.android.util.Events;
import com.cyterix.android.util.GlobalBus;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

import jp.wasabeef.richeditor.RichEditor;
import retrofit2.Call;

/** What a writer does from the Write tab (signed in as Asha, user 1), then the rules they rest on. */
public class WriterTest extends ServerTest {

    /**
     * The series edit screen's list of published parts; the seeded series 101 shows three of them.
     */
    private static final int PUBLISHED = R.id.recyclerView_published_bookEdit;
    /**
     * Body long enough to pass the content length check that rejects the short paragraph in
     * composeAndPublishRefuseMissingFields.
     */
    private static final String LONG = "<p>The lamp turned all night over the grey water, and the keeper counted every ship that passed the rocks.</p>";
    /**
     * Every controller that open builds, in order, so closeScreens can end each lifecycle;
     * controllers built directly with Robolectric.buildActivity are not added and are ended by
     * their own test.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /**
     * Asha has two drafts before anything is saved; the second tile starts Compose with category
     * "10".
     */
    @Test
    public void writeTabOpensComposeDraftsAndMyPosts() throws Exception {
        asha();
        MainActivity main = writeTab();
        waitFor(() -> count(main, R.id.recyclerView_write_fragment) == 2);
        tile(main, 1);
        assertEquals("10", started(main, Compose.class).getStringExtra("categoryId"));

        // The title is read before the click so the title Compose loads for that draft can be
        // compared with it.
        View draft = row(main, R.id.recyclerView_write_fragment, 1);
        String title = ((TextView) draft.findViewById(R.id.textView_name_writeDraft_adapter)).getText().toString();
        draft.performClick();
        Compose compose = open(Compose.class, started(main, Compose.class));
        // Compose fills the title only after the server answers, hence the wait rather than an
        // assert.
        waitFor(() -> text(compose, R.id.editText_title_compose).equals(title));

        main.findViewById(R.id.textView_mypost_viewall).performClick();
        RecentPosts posts = open(RecentPosts.class, started(main, RecentPosts.class));
        waitFor(() -> count(posts, R.id.recyclerView_bookList) == 6); // 4 books, the series, the loading row
        // A series row passes seriesId and a single book passes bookId, so each kind of row is
        // checked by its extra.
        clickRow(posts, "The Lighthouse Keeper");
        assertEquals("101", started(posts, BookInfo.class).getStringExtra("seriesId"));
        clickRow(posts, "Paper Boats");
        assertEquals("16", started(posts, BookInfo.class).getStringExtra("bookId"));
    }

    /**
     * Saving a new draft, then editing it, then leaving a third screen with the back key.
     */
    @Test
    public void composeSavesNewDraftAndEditedContent() throws Exception {
        asha();
        MainActivity main = writeTab();
        waitFor(() -> count(main, R.id.recyclerView_write_fragment) == 2);
        tile(main, 1);
        Compose compose = open(Compose.class, started(main, Compose.class));
        ((TextView) compose.findViewById(R.id.editText_title_compose)).setText("Rain Song");
        type(compose, "<p>Drops on the roof</p>");
        menu(compose, R.id.toolbar_compose, R.id.ic_save);
        // The result is read from the dialog the screen shows, polled until the server's answer
        // has produced it.
        waitFor(() -> dialogText().equals("Draft saved"));
        // Events.AddBook made the Write tab fetch its drafts again; the newest comes first
        waitFor(() -> count(main, R.id.recyclerView_write_fragment) == 3);

        // Position 0 is the draft just saved, as the list puts the newest first.
        row(main, R.id.recyclerView_write_fragment, 0).performClick();
        Compose edit = open(Compose.class, started(main, Compose.class));
        waitFor(() -> text(edit, R.id.editText_title_compose).equals("Rain Song"));
        type(edit, "<p>Drops on the tin roof</p>");
        menu(edit, R.id.toolbar_compose, R.id.ic_save);
        waitFor(() -> dialogText().equals("Book updated"));
        // Reopens with the same intent so the content checked is what the server returns, not the
        // editor still holding it.
        Compose again = open(Compose.class, edit.getIntent());
        waitFor(() -> "<p>Drops on the tin roof</p>".equals(((RichEditor) again.findViewById(R.id.richEditor)).getHtml()));

        tile(main, 0);
        // Built outside open because this test ends the screen's lifecycle itself just below.
        ActivityController<Compose> left = Robolectric.buildActivity(Compose.class, started(main, Compose.class)).setup();
        type(left.get(), "<p>Saved on the way out</p>");
        left.get().onBackPressed(); // saves in the background while the screen closes
        left.pause().stop().destroy();
        // Whatever dialog was shown last must not be left showing once the screen is destroyed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void composePublishesSeriesPartOrGoesOnToPublish() throws Exception {
        asha();
        BookEdit edit = open(BookEdit.class, seriesEdit());
        // Waits for the three seeded parts before adding a fifth part's text.
        waitFor(() -> count(edit, PUBLISHED) == 3);
        edit.findViewById(R.id.button_addPart_bookEdit).performClick();
        Compose part = open(Compose.class, started(edit, Compose.class));
        ((TextView) part.findViewById(R.id.editText_title_compose)).setText("Part Five: Dawn");
        type(part, LONG);
        menu(part, R.id.toolbar_compose, R.id.ic_publish);
        // A part written from a series is published straight away and closes Compose; the series
        // screen then lists four parts.
        waitFor(part::isFinishing);
        waitFor(() -> count(edit, PUBLISHED) == 4);

        // Without a series, Compose goes on to Publish instead, carrying the title the writer
        // typed.
        Compose book = open(Compose.class, new Intent().putExtra("categoryId", "11").putExtra("type", "write_cat"));
        ((TextView) book.findViewById(R.id.editText_title_compose)).setText("The Keeper's Cat");
        type(book, LONG);
        menu(book, R.id.toolbar_compose, R.id.ic_publish);
        // Peeks so that started can still consume the intent and check its target.
        waitFor(() -> shadowOf(book).peekNextStartedActivity() != null);
        Publish publish = open(Publish.class, started(book, Publish.class));
        waitFor(() -> text(publish, R.id.editText_title_publish).equals("The Keeper's Cat"));
    }

    @Test
    public void publishSetsCoverAndGenresThenOpensBookInfo() throws Exception {
        asha();
        // Book 17 is a seeded draft titled "Untitled Sea Story".
        Publish publish = open(Publish.class, new Intent().putExtra("bookId", "17"));
        waitFor(() -> text(publish, R.id.editText_title_publish).equals("Untitled Sea Story"));
        publish.findViewById(R.id.imageView_book_publish).performClick();
        // The cover choice opens in a bottom sheet, found by its fragment tag.
        sheet(publish).requireView().findViewById(R.id.textView_pick_proImage).performClick();
        Intent pick = shadowOf(publish).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        // Three bytes in a temporary file are enough for the upload; the server's stored path is
        // checked below.
        File image = File.createTempFile("cover", ".png");
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        shadowOf(publish).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));

        publish.findViewById(R.id.editText_category_publish).performClick();
        View genres = sheet(publish).requireView();
        LinearLayout boxes = genres.findViewById(R.id.linearLayout_selectGenre);
        // The genre boxes appear only once the genre list has loaded; the first is Romance, as the
        // assert after the sheet closes confirms.
        waitFor(() -> boxes.getChildCount() == 12);
        boxes.getChildAt(0).performClick();
        genres.findViewById(R.id.button_selectGenre).performClick();
        assertEquals("Romance", text(publish, R.id.editText_category_publish));
        ((CheckBox) publish.findViewById(R.id.checkBox_agree_publish)).setChecked(true);
        publish.findViewById(R.id.button_publish).performClick();
        waitFor(() -> shadowOf(publish).peekNextStartedActivity() != null);
        assertEquals("17", started(publish, BookInfo.class).getStringExtra("bookId"));

        // Reads the book back from the server so the checks cover what Publish sent: status,
        // uploaded cover and genre.
        BookDataRP book = call(ApiInterface::getBookData, "get_book", "book_id", "17");
        assertEquals("3", book.getBook_status());
        assertTrue(book.getBook_cover_img().contains("/images/upload_"));
        assertEquals("Romance", book.getGids().get(0).getGenre_name());

        // A second Publish built and destroyed on its own, to check it leaves the event bus on
        // destroy.
        ActivityController<Publish> closed = Robolectric.buildActivity(Publish.class, publish.getIntent()).setup();
        closed.pause().stop().destroy();
        assertFalse(GlobalBus.getBus().isRegistered(closed.get()));
    }

    @Test
    public void publishUpdatesSeriesTitleAndCompletedFlag() throws Exception {
        asha();
        BookEdit edit = open(BookEdit.class, seriesEdit());
        // The main content becomes visible only once the series has loaded.
        waitFor(() -> edit.findViewById(R.id.con_main_bookEdit).getVisibility() == View.VISIBLE);
        edit.findViewById(R.id.textView_info_actions_bookEdit).performClick();
        Publish publish = open(Publish.class, started(edit, Publish.class));
        waitFor(() -> text(publish, R.id.editText_title_publish).equals("The Lighthouse Keeper"));
        ((TextView) publish.findViewById(R.id.editText_title_publish)).setText("The Lighthouse Keepers");
        publish.findViewById(R.id.radio_completed).performClick();
        publish.findViewById(R.id.button_publish).performClick();
        waitFor(publish::isFinishing);

        // The new name and the completed flag are read from the server's series record.
        SeriesDetailRP series = call(ApiInterface::getSeriesDetail, "get_series", "series_id", "101");
        assertEquals("The Lighthouse Keepers", series.getSeries_name());
        assertEquals("1", series.getIs_completed());
    }

    /**
     * The same BookInfo screen for a single book and for a series, told apart by the extra it
     * gets.
     */
    @Test
    public void bookInfoPreviewReadsSharesAndEdits() throws Exception {
        asha();
        BookInfo book = open(BookInfo.class, new Intent().putExtra("bookId", "16"));
        waitFor(() -> book.findViewById(R.id.con_main_bookDetail).getVisibility() == View.VISIBLE);
        book.findViewById(R.id.button_share_bookDetail).performClick();
        // getNextStartedActivity consumes the chooser intent, so the next started call sees the
        // Read screen.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(book).getNextStartedActivity().getAction());
        book.findViewById(R.id.textView_read_actions_bookDetail).performClick();
        // Read starts only after an asynchronous step, so the start is awaited before it is
        // checked.
        waitFor(() -> shadowOf(book).peekNextStartedActivity() != null);
        assertEquals("16", started(book, Read.class).getStringExtra("id"));
        book.findViewById(R.id.textView_edit_actions_bookDetail).performClick();
        Intent edit = started(book, BookEdit.class);
        assertEquals("16", edit.getStringExtra("id"));
        // A single book is edited with an empty type, a series with "series" as below.
        assertEquals("", edit.getStringExtra("type"));

        BookInfo series = open(BookInfo.class, new Intent().putExtra("seriesId", "101"));
        // Series 101 shows its three parts before the edit action is used.
        waitFor(() -> count(series, R.id.recyclerView_parts_bookDetail) == 3);
        series.findViewById(R.id.textView_edit_actions_bookDetail).performClick();
        assertEquals("series", started(series, BookEdit.class).getStringExtra("type"));
    }

    @Test
    public void bookEditConvertsPreviewsAndUnpublishes() throws Exception {
        asha();
        BookEdit edit = open(BookEdit.class, new Intent().putExtra("id", "16").putExtra("type", ""));
        waitFor(() -> edit.findViewById(R.id.con_main_bookEdit).getVisibility() == View.VISIBLE);
        // Converting asks for confirmation, then closes this screen and opens BookEdit for the new
        // series.
        edit.findViewById(R.id.button_convert_series_bookEdit).performClick();
        confirm();
        waitFor(edit::isFinishing);
        BookEdit series = open(BookEdit.class, started(edit, BookEdit.class));
        // The converted book becomes the new series' only part.
        waitFor(() -> count(series, PUBLISHED) == 1);
        assertEquals("Paper Boats", ((TextView) row(series, PUBLISHED, 0).findViewById(R.id.textView_name_partsView_adapter)).getText().toString());
        // The series id is taken from the new screen's intent, since the server assigns it.
        String seriesId = series.getIntent().getStringExtra("id");
        menu(series, R.id.toolbar_bookEdit, R.id.action_preview);
        assertEquals(seriesId, started(series, BookInfo.class).getStringExtra("seriesId"));
        unpublish(series);

        BookEdit book = open(BookEdit.class, new Intent().putExtra("id", "19").putExtra("type", ""));
        waitFor(() -> book.findViewById(R.id.con_main_bookEdit).getVisibility() == View.VISIBLE);
        unpublish(book);
        // Neither the unpublished series nor book 19 remains in Asha's posts on the server.
        List<String> posts = ids(call(ApiInterface::getUserBooks, "get_user_books", "user_id", "1"));
        assertFalse(posts.contains("19") || posts.contains(seriesId));
    }

    @Test
    public void bookEditReordersAndRemovesParts() throws Exception {
        asha();
        BookEdit edit = open(BookEdit.class, seriesEdit());
        waitFor(() -> count(edit, PUBLISHED) == 3);
        // Turns on reorder mode, which shows the drag handles and the confirm action.
        edit.findViewById(R.id.textView_reorder_bookEdit).performClick();
        // drag the first part's handle down past the second part
        RecyclerView parts = edit.findViewById(PUBLISHED);
        View first = row(edit, PUBLISHED, 0);
        View handle = first.findViewById(R.id.imageView_reorder_partsView_adapter);
        // Sums the offsets of each view from the handle up to the list, giving the handle's centre
        // in the list's coordinates; a 48 px handle at left 1000 in a row at top 0 gives x = 24 +
        // 1000 = 1024.
        float x = handle.getWidth() / 2f, y = handle.getHeight() / 2f;
        for (View v = handle; v != parts; v = (View) v.getParent()) {
            x += v.getLeft();
            y += v.getTop();
        }
        touch(parts, MotionEvent.ACTION_DOWN, x, y);
        // Moves 1.6 row heights down: with 100 px rows, 160 px, past the second row's middle at
        // 150.
        touch(parts, MotionEvent.ACTION_MOVE, x, y + first.getHeight() * 1.6f);
        touch(parts, MotionEvent.ACTION_MOVE, x, y + first.getHeight() * 1.6f);
        touch(parts, MotionEvent.ACTION_UP, x, y + first.getHeight() * 1.6f);
        edit.findViewById(R.id.textView_confirm_reorder_bookEdit).performClick();
        waitFor(() -> edit.findViewById(R.id.textView_reorder_bookEdit).getVisibility() == View.VISIBLE);
        // The first two parts have swapped on the server.
        assertEquals(List.of("2", "1", "3"), seriesParts("101"));

        // Row 0 now holds part 2, so removing it leaves parts 1 and 3.
        row(edit, PUBLISHED, 0).findViewById(R.id.imageView_more_partsView_adapter).performClick();
        popup(R.id.remove);
        confirm();
        waitFor(() -> count(edit, PUBLISHED) == 2);
        assertEquals(List.of("1", "3"), seriesParts("101"));

        server.stop(); // a reload whose answer never comes leaves no row pointing past the emptied list
        GlobalBus.getBus().post(new Events.RefreshPage(true, "series_adapter"));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // The list shows no rows although the reload never answers.
        assertEquals(0, parts.getChildCount());
    }

    @Test
    public void bookEditManagesDraftPartsAndAddsExistingBooks() throws Exception {
        asha();
        BookEdit edit = open(BookEdit.class, seriesEdit());
        // The draft section is visible once the series has loaded.
        waitFor(() -> edit.findViewById(R.id.con_draftList_bookEdit).getVisibility() == View.VISIBLE);
        edit.findViewById(R.id.button_addPart_bookEdit).performClick();
        Compose part = open(Compose.class, started(edit, Compose.class));
        type(part, "<p>Notes for part five</p>");
        menu(part, R.id.toolbar_compose, R.id.ic_save);
        View seeAll = edit.findViewById(R.id.textView_all_draft_bookEdit);
        // The see-all link appears once the saved draft reaches the series screen.
        waitFor(() -> seeAll.getVisibility() == View.VISIBLE);
        seeAll.performClick();
        SeriesDrafts drafts = open(SeriesDrafts.class, started(edit, SeriesDrafts.class));
        waitFor(() -> count(drafts, R.id.recyclerView_bookList) == 2);

        edit.findViewById(R.id.imageView_more_draft_bookEdit).performClick();
        popup(R.id.discard);
        confirm();
        // Discarding the draft hides the see-all link again.
        waitFor(() -> seeAll.getVisibility() == View.GONE);

        menu(edit, R.id.toolbar_bookEdit, R.id.action_existing_part);
        AddExistingParts add = open(AddExistingParts.class, started(edit, AddExistingParts.class));
        // Selects the first existing book and confirms; the series then lists four published
        // parts.
        waitFor(() -> count(add, R.id.recyclerView_bookList) == 4);
        row(add, R.id.recyclerView_bookList, 0).findViewById(R.id.checkbox_select_adapter).performClick();
        menu(add, R.id.toolbar_bookList, R.id.action_existing_part);
        waitFor(add::isFinishing);
        waitFor(() -> count(edit, PUBLISHED) == 4);
    }

    // The rules the cases above rest on.

    @Test
    public void guestsAreSentToLogin() {
        // No signIn here, so the Write tab's first tile sends the user to Login.
        MainActivity main = writeTab();
        tile(main, 0);
        started(main, Login.class);
    }

    @Test
    public void composeAndPublishRefuseMissingFields() throws Exception {
        asha();
        Compose compose = open(Compose.class, new Intent().putExtra("categoryId", "11"));
        // Save checks the content first, while publish checks the title first.
        menu(compose, R.id.toolbar_compose, R.id.ic_save);
        assertToast(R.string.please_enter_content);
        menu(compose, R.id.toolbar_compose, R.id.ic_publish);
        assertToast(R.string.please_enter_title);
        ((TextView) compose.findViewById(R.id.editText_title_compose)).setText("Short");
        type(compose, "<p>Too short</p>");
        menu(compose, R.id.toolbar_compose, R.id.ic_publish);
        assertToast(R.string.content_validation);

        // Book 16 opened for update comes with its title and its genre "6" already ticked.
        Publish publish = open(Publish.class, new Intent().putExtra("bookId", "16").putExtra("action", "update"));
        waitFor(() -> text(publish, R.id.editText_title_publish).equals("Paper Boats"));
        publish.findViewById(R.id.editText_category_publish).performClick();
        View genres = sheet(publish).requireView();
        LinearLayout boxes = genres.findViewById(R.id.linearLayout_selectGenre);
        waitFor(() -> boxes.getChildCount() == 12);
        // the book's genre comes ticked; untick it
        for (int i = 0; i < boxes.getChildCount(); i++) {
            CheckBox box = (CheckBox) boxes.getChildAt(i);
            assertEquals(((GenreSpinnerList) box.getTag()).getId().equals("6"), box.isChecked());
            if (box.isChecked()) {
                box.performClick();
            }
        }
        genres.findViewById(R.id.button_selectGenre).performClick();
        publish.findViewById(R.id.button_publish).performClick();
        // With no genre ticked, publishing stops at the genre check even though the cover is still
        // set.
        assertToast(R.string.category_validation);
        publish.findViewById(R.id.imageView_edit_publish).performClick();
        // With the cover removed as well, the same button now stops at the cover check.
        sheet(publish).requireView().findViewById(R.id.textView_remove_proImage).performClick();
        publish.findViewById(R.id.button_publish).performClick();
        assertToast(R.string.cover_validation);
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * setup runs the screen through creation up to resumed and visible before it is returned.
     */
    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /**
     * The null intent starts MainActivity as the launcher would; idling lets the Write tab attach
     * and start loading.
     */
    private MainActivity writeTab() {
        MainActivity main = open(MainActivity.class, null);
        ((BottomNavigationView) main.findViewById(R.id.bottomNavigation_main)).setSelectedItemId(R.id.bottom_write);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static void asha() {
        signIn("1", "Asha Verma");
    }

    /**
     * Clicks the tile at that position in the Write tab's category list.
     */
    private static void tile(MainActivity main, int position) {
        row(main, R.id.recyclerView_category_write_fragment, position).findViewById(R.id.con_cat_adapter).performClick();
    }

    /**
     * The edit intent for the seeded series 101.
     */
    private static Intent seriesEdit() {
        return new Intent().putExtra("id", "101").putExtra("type", "series");
    }

    /**
     * Consumes one started intent and fails if none was started or it targets another screen; two
     * calls expect two starts in that order.
     */
    private static Intent started(Activity from, Class<?> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Gives -1 before the list has an adapter, so waitFor conditions comparing with a row count
     * keep polling.
     */
    private static int count(Activity activity, int listId) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) activity.findViewById(listId)).getAdapter();
        return adapter == null ? -1 : adapter.getItemCount();
    }

    /** Lays the list out tall enough for every row and returns the row's view. */
    private static View row(Activity activity, int listId, int position) {
        // Rows that are not laid out have no view holder, so the list is measured and laid out at
        // an exact 1080 by 6000 first.
        RecyclerView list = activity.findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void clickRow(Activity activity, String title) {
        // Stops before the last row, the loading row; with no adapter the count is -1, the loop
        // does not run and the test fails with the title.
        for (int i = 0; i < count(activity, R.id.recyclerView_bookList) - 1; i++) {
            View row = row(activity, R.id.recyclerView_bookList, i);
            if (((TextView) row.findViewById(R.id.textView_name_bookListView_adapter)).getText().toString().equals(title)) {
                row.findViewById(R.id.con_bookListView_adapter).performClick();
                return;
            }
        }
        fail(title);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** What the editor's page reports as the user types: the new HTML through its callback URL. */
    private static void type(Compose compose, String html) {
        RichEditor editor = compose.findViewById(R.id.richEditor);
        // RichEditor takes a re-callback URL as its page's report of new content; Uri.encode keeps
        // the HTML intact inside the URL.
        shadowOf(editor).getWebViewClient().shouldOverrideUrlLoading(editor, "re-callback://" + Uri.encode(html));
    }

    private static void menu(Activity activity, int toolbarId, int itemId) {
        // Lets pending main-looper work run first, so the toolbar menu and the screen's state are
        // current when the item runs.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        ((Toolbar) activity.findViewById(toolbarId)).getMenu().performIdentifierAction(itemId, 0);
    }

    /**
     * Unpublishing asks for confirmation and ends by opening Profile.
     */
    private static void unpublish(BookEdit edit) throws InterruptedException {
        menu(edit, R.id.toolbar_bookEdit, R.id.action_unpublish);
        confirm();
        waitFor(() -> shadowOf(edit).peekNextStartedActivity() != null);
        started(edit, Profile.class);
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time, event time and meta state are all 0; only action and position matter here.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private static Fragment sheet(AppCompatActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        // The tag under which the screens add their bottom sheets.
        return activity.getSupportFragmentManager().findFragmentByTag("Bottom Sheet Dialog Fragment");
    }

    private static void popup(int itemId) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's item listener directly, as if the user picked that item.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
    }

    /**
     * Presses the positive button of the most recent dialog.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static String dialogText() {
        // Gives "" while no dialog has been shown, so waitFor comparisons keep polling.
        return ShadowDialog.getLatestDialog() == null ? ""
                : ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static void assertToast(int stringId) {
        // Checks only the most recent toast.
        assertEquals(RuntimeEnvironment.getApplication().getString(stringId), ShadowToast.getTextOfLatestToast());
    }

    /** One call straight to the server, the JSON built from key/value pairs. */
    private static <T> T call(BiFunction<ApiInterface, String, Call<T>> method, String name, Object... keyValues) throws IOException {
        // Example: call(..., "get_book", "book_id", "17") builds
        // {"method_name":"get_book","book_id":"17"}, Base64-encodes it with API.toBase64 and sends
        // it as the method's one string.
        JsonObject json = new JsonObject();
        json.addProperty("method_name", name);
        // Arguments alternate key and value; each value goes through Gson, so a String becomes a
        // JSON string.
        for (int i = 0; i < keyValues.length; i += 2) {
            json.add((String) keyValues[i], new Gson().toJsonTree(keyValues[i + 1]));
        }
        // execute runs the request synchronously on the test thread, with no looper idling needed.
        return method.apply(ApiClient.getClient().create(ApiInterface.class), API.toBase64(json.toString())).execute().body();
    }

    private static List<String> ids(BookRP rp) {
        // The ids of the returned books, in the order the server lists them.
        return rp.getBookLists().stream().map(BookList::getId).collect(Collectors.toList());
    }

    private static List<String> seriesParts(String seriesId) throws IOException {
        // The series' part ids in the server's order, which the reorder test compares.
        return ids(call(ApiInterface::getSeriesBooks, "get_series_books", "series_id", seriesId));
    }
}
