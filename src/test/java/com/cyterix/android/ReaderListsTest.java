/*
 * Exercises the list screens by building each activity with Robolectric, tapping or scrolling as a
 * user would, and checking row counts and the intents that taps start. Paged lists are driven by
 * scrollToEnd. It scrolls to the last row and moves the main looper clock on so delayed page
 * requests fire, until a given condition holds, often the activity's isOver flag read by
 * reflection. Paged row counts in the comments include a trailing loading row, so n entries show
 * as n + 1. next takes started intents from the shadow queue in order and checks each one's target
 * class.
 */
package com.cyterix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.cyterix.android.activity.Author;
import com.cyterix.android.activity.AuthorBook;
import com.cyterix.android.activity.BookDetail;
import com.cyterix.android.activity.BookInfo;
import com.cyterix.android.activity.Books;
import com.cyterix.android.activity.Genre;
import com.cyterix.android.activity.Login;
import com.cyterix.android.activity.MainActivity;
import com.cyterix.android.activity.SearchBook;
import com.cyterix.server.Server;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Home, Explore/Genre, Books, SearchBook, AuthorBook and Author against the in-process server.
 * Seed: 14 public entries (13 books and the series 101 "The Lighthouse Keeper" of author 1),
 * 12 genres; author 1 has followers 3, 2, 4 and follows 2 and 3.
 */
public class ReaderListsTest extends ServerTest {

    // ---- what a user does

    @Test
    public void homeShowsItsSectionsAndOpensEachList() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Home shows its main container only after the sections have loaded, so the section checks
        // wait on it first.
        waitFor(() -> main.findViewById(R.id.con_main_home).getVisibility() == View.VISIBLE);
        for (int section : new int[]{R.id.con_slider_home, R.id.con_category_home, R.id.con_latest_home, R.id.con_popular_home,
                R.id.con_author_home, R.id.con_story_home, R.id.con_poem_home, R.id.con_book_review_home,
                R.id.con_travelogue_home, R.id.con_non_fiction_home}) {
            assertEquals(View.VISIBLE, main.findViewById(section).getVisibility());
        }
        assertEquals(View.GONE, main.findViewById(R.id.con_continue_home).getVisibility()); // a guest reads nothing yet

        ViewPager slider = main.findViewById(R.id.slider_home);
        assertEquals(5, slider.getAdapter().getCount());
        waitFor(() -> slider.getCurrentItem() == 2); // the timer moves on from page 1

        // links and types are parallel arrays. links[i] must start Books with type types[i], so
        // reordering one without the other breaks the pairing.
        int[] links = {R.id.textView_latestViewAll_home, R.id.textView_popularViewAll_home, R.id.textView_storyViewAll_home,
                R.id.textView_poemViewAll_home, R.id.textView_book_reviewViewAll_home, R.id.textView_travelogueViewAll_home,
                R.id.textView_non_fictionViewAll_home};
        String[] types = {"latest", "popular", "story", "poem", "book_review", "travelogue", "non_fiction"};
        for (int i = 0; i < links.length; i++) {
            main.findViewById(links[i]).performClick();
            assertEquals(types[i], next(main, Books.class).getStringExtra("type"));
        }
        main.findViewById(R.id.textView_authorViewAll_home).performClick(); // hidden on Home, but still wired
        // Without extras the Author screen lists all authors, as
        // authorListFollowToggleAndAllAuthorsWithoutExtras checks.
        assertNull(next(main, Author.class).getExtras());
        main.findViewById(R.id.textView_categoryViewAll_home).performClick();
        // The category link opens Genre. It is built here only to confirm that its grid gets an
        // adapter from the server.
        Genre genre = Robolectric.buildActivity(Genre.class, next(main, Genre.class)).setup().get();
        RecyclerView grid = genre.findViewById(R.id.recyclerView_explore_fragment);
        waitFor(() -> grid.getAdapter() != null);

        // The first category row opens Books of type "genre" with that category's id, 1.
        row(main, R.id.recyclerView_category_home, 0).performClick();
        Intent books = next(main, Books.class);
        assertEquals("genre", books.getStringExtra("type"));
        assertEquals("1", books.getStringExtra("id"));

        row(main, R.id.recyclerView_author_home, 0).findViewById(R.id.con_homeAuthor_adapter).performClick();
        assertEquals("1", next(main, AuthorBook.class).getStringExtra("id")); // the most followed
        row(main, R.id.recyclerView_author_home, 0).findViewById(R.id.button_homeAuthor_adapter).performClick();
        next(main, Login.class); // a guest signs in first
    }

    @Test
    public void homeShowsTheErrorPageWhileTheServerIsDownAndRetries() throws Exception {
        // The port is kept so the server can restart at the same address the app's requests
        // already use.
        int port = server.port();
        server.stop();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With the server down, the error page is shown in place of the content.
        waitFor(() -> main.findViewById(R.id.linear_layout_page_error).getVisibility() == View.VISIBLE);

        server = Server.start(port);
        // Try again reloads Home from the restarted server and hides the error page.
        main.findViewById(R.id.button_try_again).performClick();
        waitFor(() -> main.findViewById(R.id.con_main_home).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.linear_layout_page_error).getVisibility());

        // Pull to refresh loads again: the continue row now shows what user 3 reads.
        signIn("3", "Meera Iyer");
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipe_refresh_fragment);
        // The test cannot swipe here, so it reads the layout's private mListener and calls
        // onRefresh as a swipe would. The continue row appears because the refresh now runs as
        // user 3.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        waitFor(() -> main.findViewById(R.id.con_continue_home).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.linear_layout_page_error).getVisibility());
    }

    @Test
    public void exploreGridPagesToItsEndAndAGenreOpensItsBooks() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.<BottomNavigationView>findViewById(R.id.bottomNavigation_main).setSelectedItemId(R.id.bottom_explore);
        // Idling lets the Explore fragment attach before its grid is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = main.findViewById(R.id.recyclerView_explore_fragment);
        scrollToEnd(grid, () -> count(main, R.id.recyclerView_explore_fragment) == 13); // 12 genres, loading row

        // The second genre row opens Books titled with that genre's name.
        row(main, R.id.recyclerView_explore_fragment, 1).findViewById(R.id.con_gen_adapter).performClick();
        Books books = Robolectric.buildActivity(Books.class, next(main, Books.class)).setup().get();
        assertEquals("Mystery", books.toolbar.getTitle().toString());
        waitFor(() -> count(books, R.id.recyclerView_bookList) == 3); // the series and "The Night Market", loading row
    }

    @Test
    public void booksListsEveryTypeAndSearches() throws Exception {
        signIn("3", "Meera Iyer");
        String[][] lists = { // type, id, subId, rows shown (loading row included)
                {"latest", null, null, "15"}, {"popular", null, null, "15"}, {"favourite", null, null, "3"},
                {"continueBook", null, null, "3"}, {"genre", "9", "", "7"}, {"story", "11", "", "5"},
                {"poem", "10", "", "4"}, {"book_review", "9", "", "3"}, {"travelogue", "6", "", "3"},
                {"non_fiction", "3", "", "3"}, {"category", "2", null, "2"}, {"subCategory", "6", "6", "3"}};
        // Each entry builds Books with type, title, id and subId extras, some of them null. The
        // list is scrolled until isOver is set, and then the row count is checked. The type is the
        // assertion message, so a failure names the list.
        for (String[] l : lists) {
            Intent intent = new Intent().putExtra("type", l[0]).putExtra("title", l[0]).putExtra("id", l[1]).putExtra("subId", l[2]);
            Books books = Robolectric.buildActivity(Books.class, intent.setClass(app(), Books.class)).setup().get();
            scrollToEnd(books.findViewById(R.id.recyclerView_bookList), () -> ReflectionHelpers.<Boolean>getField(books, "isOver"));
            assertEquals(l[0], Integer.parseInt(l[3]), count(books, R.id.recyclerView_bookList));
        }
        Books books = Robolectric.buildActivity(Books.class, new Intent(app(), Books.class).putExtra("type", "latest")).setup().get();
        // Idling lets the options menu inflate before the SearchView is taken from it.
        shadowOf(Looper.getMainLooper()).idle();
        SearchView search = (SearchView) books.toolbar.getMenu().findItem(R.id.ic_search).getActionView();
        // Submitting the query starts SearchBook with the text and type "normal".
        search.setQuery("banyan", true);
        Intent intent = next(books, SearchBook.class);
        assertEquals("banyan", intent.getStringExtra("search"));
        assertEquals("normal", intent.getStringExtra("type"));
    }

    @Test
    public void theMenuListsTheFavouritesAndABookUnbookmarkedLeavesThem() throws Exception {
        signIn("4", "Kabir Singh"); // bookmarked: book 7 only
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Favourites is opened through the toolbar menu, and its first row must be book 7, the
        // only bookmark.
        Books books = favourites(main);
        waitFor(() -> count(books, R.id.recyclerView_bookList) > 0);
        row(books, R.id.recyclerView_bookList, 0).performClick();
        BookDetail detail = Robolectric.buildActivity(BookDetail.class, next(books, BookDetail.class)).setup().get();
        assertEquals("7", detail.getIntent().getStringExtra("bookId"));
        waitFor(() -> detail.findViewById(R.id.con_main_bookDetail).getVisibility() == View.VISIBLE);
        // Removing the bookmark switches the icon to its border form once the server has answered.
        detail.findViewById(R.id.con_bookmark_bookDetail).performClick();
        waitFor(() -> shadowOf(detail.<ImageView>findViewById(R.id.imageView_bookmark_bookDetail).getDrawable())
                .getCreatedFromResId() == R.drawable.ic_baseline_bookmark_border_24);
        // Reopening favourites reads the list again. With no bookmarks left, the no-data panel
        // shows.
        Books again = favourites(main);
        waitFor(() -> again.findViewById(R.id.con_noDataFound).getVisibility() == View.VISIBLE);
    }

    @Test
    public void searchPagesItsResultsAndOpensABook() throws Exception {
        SearchBook search = search("a"); // all 14 entries: a page of 10, then 4
        scrollToEnd(search.findViewById(R.id.recyclerView_bookList), () -> ReflectionHelpers.<Boolean>getField(search, "isOver"));
        // 15 rows: the 14 entries and the loading row.
        assertEquals(15, count(search, R.id.recyclerView_bookList));

        SearchBook one = search("banyan");
        // "banyan" matches one book, which gives 2 rows with the loading row, and that book is 6.
        waitFor(() -> count(one, R.id.recyclerView_bookList) == 2);
        row(one, R.id.recyclerView_bookList, 0).performClick();
        assertEquals("6", next(one, BookDetail.class).getStringExtra("bookId"));
    }

    @Test
    public void authorBookShowsDetailsBooksAndFollowersAndFollows() throws Exception {
        signIn("4", "Kabir Singh");
        AuthorBook author = Robolectric.buildActivity(AuthorBook.class, new Intent(app(), AuthorBook.class).putExtra("id", "2")).setup().get();
        // The list must be shown and have an adapter, so the profile above it has loaded too.
        waitFor(() -> author.findViewById(R.id.recyclerView_authorBook_activity).isShown()
                && ((RecyclerView) author.findViewById(R.id.recyclerView_authorBook_activity)).getAdapter() != null);
        assertEquals("Rohan Das", text(author, R.id.textView_name_pro));
        // Author 2 starts with 2 followers, user 4 among them.
        assertEquals("2", text(author, R.id.textview_followers_count_profile));
        scrollToEnd(author.findViewById(R.id.recyclerView_authorBook_activity), () -> ReflectionHelpers.<Boolean>getField(author, "isOver"));
        assertEquals(6, count(author, R.id.recyclerView_authorBook_activity)); // 5 books, loading row

        author.findViewById(R.id.button_followPro).performClick(); // 4 follows 2 already: confirm the unfollow
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the unfollow drops the count from 2 to 1 and turns the button back to
        // author_follow.
        waitFor(() -> text(author, R.id.textview_followers_count_profile).equals("1"));
        assertEquals(app().getString(R.string.author_follow), text(author, R.id.button_followPro));

        // The followers panel opens Author with type "followers".
        author.findViewById(R.id.con_followers_profile).performClick();
        Intent intent = next(author, Author.class);
        assertEquals("followers", intent.getStringExtra("type"));
        Author followers = Robolectric.buildActivity(Author.class, intent).setup().get();
        scrollToEnd(followers.findViewById(R.id.recyclerView_bookList), () -> ReflectionHelpers.<Boolean>getField(followers, "isOver"));
        assertEquals(1, count(followers, R.id.recyclerView_bookList)); // 1 still follows 2
        assertEquals("Asha Verma", text(row(followers, R.id.recyclerView_bookList, 0), R.id.textView_homeAuthor_adapter));
        // Tapping a follower card opens that author's AuthorBook page, here author 1.
        row(followers, R.id.recyclerView_bookList, 0).findViewById(R.id.con_homeAuthor_adapter).performClick();
        assertEquals("1", next(followers, AuthorBook.class).getStringExtra("id"));
    }

    // ---- the rules they rest on

    @Test
    public void anEmptyFirstPageShowsNoDataAndAPagedListStopsAtItsEnd() throws Exception {
        // A search with no matches shows the no-data panel and never gives the list an adapter.
        SearchBook none = search("no such words");
        waitFor(() -> none.findViewById(R.id.con_noDataFound).getVisibility() == View.VISIBLE);
        assertNull(none.<RecyclerView>findViewById(R.id.recyclerView_bookList).getAdapter());

        Books books = Robolectric.buildActivity(Books.class, new Intent(app(), Books.class).putExtra("type", "latest")).setup().get();
        RecyclerView list = books.findViewById(R.id.recyclerView_bookList);
        // After the list reaches its end, it is scrolled back to the top and down again, and the
        // clock runs 2 seconds more. paginationIndex must stay at 3, so isOver stops any further
        // page request.
        scrollToEnd(list, () -> ReflectionHelpers.<Boolean>getField(books, "isOver"));
        list.scrollToPosition(0);
        scrollToEnd(list, () -> true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(3, (int) ReflectionHelpers.<Integer>getField(books, "paginationIndex")); // no page 4 asked for
    }

    @Test
    public void anErrorAnswerShowsTheRetryPanel() throws Exception {
        // Every request the activities below send goes to this path, so they get HTTP error
        // answers instead of a dead connection.
        System.setProperty("cyterix.server", "http://127.0.0.1:" + server.port() + "/missing/"); // answers 404
        Books books = Robolectric.buildActivity(Books.class, new Intent(app(), Books.class).putExtra("type", "latest")).setup().get();
        waitFor(() -> books.findViewById(R.id.linear_layout_page_error).getVisibility() == View.VISIBLE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.<BottomNavigationView>findViewById(R.id.bottomNavigation_main).setSelectedItemId(R.id.bottom_explore);
        shadowOf(Looper.getMainLooper()).idle();
        // The Explore tab shows the retry panel on an error answer too, not only the Books list.
        waitFor(() -> main.findViewById(R.id.linear_layout_page_error).getVisibility() == View.VISIBLE);
    }

    @Test
    public void authorListFollowToggleAndAllAuthorsWithoutExtras() throws Exception {
        signIn("3", "Meera Iyer");
        Author all = Robolectric.buildActivity(Author.class, new Intent(app(), Author.class)).setup().get();
        waitFor(() -> count(all, R.id.recyclerView_bookList) == 2); // authors 1 and 2 (not the user, 4 has nothing public)
        View card = row(all, R.id.recyclerView_bookList, 1);
        assertEquals("Rohan Das", text(card, R.id.textView_homeAuthor_adapter));
        // Following as user 3 changes the button to author_following and raises the card's count
        // for author 2 from 2 to 3.
        card.findViewById(R.id.button_homeAuthor_adapter).performClick();
        waitFor(() -> text(card, R.id.button_homeAuthor_adapter).equals(app().getString(R.string.author_following)));
        assertEquals("3 " + app().getString(R.string.followers), text(card, R.id.follower_homeAuthor_adapter));
    }

    @Test
    public void aSeriesRowOpensBookInfoInSeriesMode() throws Exception {
        // The series matches "lighthouse" and comes first. Its row opens BookInfo with seriesId
        // 101 and no bookId.
        SearchBook search = search("lighthouse");
        waitFor(() -> count(search, R.id.recyclerView_bookList) == 2);
        row(search, R.id.recyclerView_bookList, 0).performClick();
        Intent intent = next(search, BookInfo.class);
        assertEquals("101", intent.getStringExtra("seriesId"));
        assertNull(intent.getStringExtra("bookId"));
    }

    // ---- helpers

    /** Taps Favourites in the tabs' toolbar menu and starts what it opens. */
    private static Books favourites(MainActivity main) {
        // Idling lets the menu inflate. toolbar is a static field of MainActivity, and
        // performIdentifierAction returns true only if the item was handled.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MainActivity.toolbar.getMenu().performIdentifierAction(R.id.ic_favourite, 0));
        Books books = Robolectric.buildActivity(Books.class, next(main, Books.class)).setup().get();
        // The Books screen opened from the menu must be titled with the favorite string.
        assertEquals(main.getString(R.string.favorite), books.toolbar.getTitle().toString());
        return books;
    }

    private static SearchBook search(String query) {
        // Search is opened with id "0" and type "normal", the same extras the toolbar search in
        // booksListsEveryTypeAndSearches sends.
        return Robolectric.buildActivity(SearchBook.class, new Intent(app(), SearchBook.class)
                .putExtra("id", "0").putExtra("search", query).putExtra("type", "normal")).setup().get();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Keeps scrolling the list to its end as a user would, moving the clock on so the delayed page requests go out. */
    private static void scrollToEnd(RecyclerView list, BooleanSupplier until) throws InterruptedException {
        // Each pass scrolls to the current last row and then moves the clock 250 ms. A list that
        // grows after a page arrives is scrolled again on the next pass, and while there is no
        // adapter the pass only moves the clock.
        waitFor(() -> {
            if (list.getAdapter() != null) {
                list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return until.getAsBoolean();
        });
    }

    private static Intent next(Activity from, Class<?> to) {
        // The intent is used up, so each call matches the next start in order. When nothing was
        // started, getComponent fails on a null intent.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(to.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static int count(Activity a, int listId) {
        RecyclerView.Adapter<?> adapter = a.<RecyclerView>findViewById(listId).getAdapter();
        // A list with no adapter yet counts as 0 rows, so waits on a count can begin before
        // loading ends.
        return adapter == null ? 0 : adapter.getItemCount();
    }

    private static View row(Activity a, int listId, int position) {
        RecyclerView rv = a.findViewById(listId);
        // Scrolling and idling lay out the row first. Without that,
        // findViewHolderForAdapterPosition can return null for a row off screen.
        rv.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(Activity a, int id) {
        return a.<TextView>findViewById(id).getText().toString();
    }

    private static String text(View v, int id) {
        return v.<TextView>findViewById(id).getText().toString();
    }
}
