/*
 * Builds the home screen: the view is set up and then callData loads it from the server with the
 * "get_home" request. A successful reply fills the image slider and the horizontal book, genre and
 * author rows. The refresh gesture and the retry button run callData again, and each successful
 * reply replaces every row's adapter. All adapters and the Method helper share one click handler,
 * which routes each tap to an activity by its type string. The isLoaded flag decides whether a
 * later failure shows the error page or keeps the content already shown, and a Timer moves the
 * slider until a reload or onDestroyView cancels it.
 */
package com.cyterix.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SearchView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyterix.android.R;
import com.cyterix.android.activity.Author;
import com.cyterix.android.activity.AuthorBook;
import com.cyterix.android.activity.BookDetail;
import com.cyterix.android.activity.BookInfo;
import com.cyterix.android.activity.Books;
import com.cyterix.android.activity.Genre;
import com.cyterix.android.activity.MainActivity;
import com.cyterix.android.activity.Profile;
import com.cyterix.android.activity.SearchBook;
import com.cyterix.android.adapter.BookHomeAdapter;
import com.cyterix.android.adapter.HomeAuthorAdapter;
import com.cyterix.android.adapter.HomeGenAdapter;
import com.cyterix.android.adapter.SliderAdapter;
import com.cyterix.android.interfaces.OnClick;
import com.cyterix.android.provider.PrefManager;
import com.cyterix.android.response.HomeRP;
import com.cyterix.android.rest.ApiClient;
import com.cyterix.android.rest.ApiInterface;
import com.cyterix.android.util.API;
import com.cyterix.android.util.EnchantedViewPager;
import com.cyterix.android.util.Method;
import com.google.android.material.textview.MaterialTextView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.rd.PageIndicatorView;

import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Each section has a container, a "view all" link and a horizontal RecyclerView, found by id in
 * onCreateView and reused across reloads, while the adapters are rebuilt on every successful
 * reply.
 */
public class HomeFragment extends Fragment {

    MaterialTextView textViewCat, textViewContinue, textViewLatest, textViewPopular, textViewAuthor, textViewStory, textViewPoem, textViewBookReview, textTravelogue, textViewNonFiction;
    private RecyclerView recyclerViewContinue, recyclerViewLatest, recyclerViewPopular, recyclerViewGen, recyclerViewAuthor, recyclerViewStory, recyclerViewPoem, recyclerViewBookReview, recyclerViewTravelogue, recyclerViewNonFiction;
    private ConstraintLayout conSlider, conContinue, conCategory, conLatest, conPopular, conAuthor, conStory, conPoem, conBookReview, conTravelogue, conNonFiction, conMain, conNoData;
    private SwipeRefreshLayout swipe_refresh_fragment;
    private Button button_try_again;
    private LinearLayout linear_layout_page_error;
    private EnchantedViewPager enchantedViewPager;
    private PageIndicatorView pageIndicatorView;
    private Method method;
    private InputMethodManager imm;
    private OnClick onClick;

    private BookHomeAdapter continueAdapter, latestAdapter, popularAdapter, storyAdapter, poemAdapter, bookReviewAdapter, travelogueAdapter, nonFictionAdapter;
    private Boolean loading = true;
    /**
     * Set to true by the first reply with status "1" and never set back, so after one good load
     * any later offline, failed or unparseable result leaves the shown content in place instead of
     * showing the error page.
     */
    private Boolean isLoaded = false;
    private HomeGenAdapter homeGenAdapter;
    private SliderAdapter sliderAdapter;
    private HomeAuthorAdapter authorAdapter;
    private Runnable update;
    /**
     * Timer.schedule takes milliseconds, so the first slide change comes 500 ms after a load and
     * each later one comes 3000 ms after the last.
     */
    final long DELAY_MS = 500;
    final long PERIOD_MS = 3000;
    /**
     * Created only when a load brings two or more slides, cancelled before any new one is made,
     * and cancelled again in onDestroyView.
     */
    private Timer timer;
    private Boolean isTimerStart = false;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the fragment, so
     * Runnables posted from the Timer's background thread run there and not on the Timer thread.
     */
    private final Handler handler = new Handler();

    /**
     * The "view all" links of the story, poem, book review, travelogue and non-fiction rows pass
     * these values to openBooks as the id extra, so the Books list opens for that category.
     */
    private String CAT_STORY = "11", CAT_POEM = "10", CAT_BOOK_REVIEW = "9", CAT_TRAVELOGUE = "6", CAT_NON_FICTION = "3",CAT_AUDIO = "2";

    /**
     * Android recreates fragments through a public no-argument constructor, so this must remain
     * even though it does nothing.
     */
    public HomeFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.home_fragment, container, false);

        // The toolbar is a static field of MainActivity and may not be set, so the title is only
        // changed when it exists.
        if (MainActivity.toolbar != null) {
            MainActivity.toolbar.setTitle(getResources().getString(R.string.app_name));
        }

        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Keeps the soft keyboard closed when the home screen opens, even if a field would
        // otherwise take focus.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // One dispatcher for every home row and slider item, chosen by type. For "home_cat", flag
        // "true" opens the Books list of type "category" and anything else calls openBooks. For types not
        // matched here, flag "1" opens the series in BookInfo, and a null, empty or other flag opens BookDetail.
        onClick = (position, type, id, subId, title, image, extra, flag) -> {

            // type must be non-null here because equals is called on it directly, and in this
            // home_cat branch flag must be non-null too, unlike the final branch, which checks
            // flag for null first.
            if (type.equals("home_cat")) {
                if (flag.equals("true")) {
                    startActivity(new Intent(getActivity(), Books.class).putExtra("type", "category").putExtra("id", id).putExtra("title", title));
                } else {
                    // The type passed to Books is the literal "home_cat", together with the tapped
                    // item's id and subId.
                    openBooks(type, title, id, subId);
                }
            } else if (type.equals("home_gen")) {
                // Genre taps from the row tagged "home_gen" open the Books list in genre mode.
                startActivity(new Intent(getActivity(), Books.class).putExtra("title", title).putExtra("id", id).putExtra("type", "genre"));
            } else if (type.equals("home_author")) {
                // The type extra passed here is always "home_author", since this branch only runs
                // for that type.
                startActivity(new Intent(getActivity(), AuthorBook.class).putExtra("title", title).putExtra("id", id).putExtra("type", type));
            } else {
                if (flag != null && !flag.isEmpty() && flag.equals("1")) {
                    // This path receives the row's own tag as type, such as "home_latest", along
                    // with the tapped position.
                    startActivity(new Intent(getActivity(), BookInfo.class).putExtra("seriesId", id).putExtra("position", position).putExtra("type", type));
                } else {
                    startActivity(new Intent(getActivity(), BookDetail.class).putExtra("bookId", id).putExtra("position", position).putExtra("type", type));
                }
            }
        };

        // Method gets the same dispatcher, and the fragment also uses it for the network check,
        // login state, user id, screen width and alert dialogs.
        method = new Method(getActivity(), onClick);

        conMain = view.findViewById(R.id.con_main_home);
        conNoData = view.findViewById(R.id.con_noDataFound);
        enchantedViewPager = view.findViewById(R.id.slider_home);
        pageIndicatorView = view.findViewById(R.id.pageIndicatorView_home);

        conSlider = view.findViewById(R.id.con_slider_home);
        conContinue = view.findViewById(R.id.con_continue_home);
        conCategory = view.findViewById(R.id.con_category_home);
        conLatest = view.findViewById(R.id.con_latest_home);
        conPopular = view.findViewById(R.id.con_popular_home);
        conAuthor = view.findViewById(R.id.con_author_home);
        conStory = view.findViewById(R.id.con_story_home);
        conPoem = view.findViewById(R.id.con_poem_home);
        conBookReview = view.findViewById(R.id.con_book_review_home);
        conTravelogue = view.findViewById(R.id.con_travelogue_home);
        conNonFiction = view.findViewById(R.id.con_non_fiction_home);

        textViewContinue = view.findViewById(R.id.textView_continueViewAll_home);
        textViewLatest = view.findViewById(R.id.textView_latestViewAll_home);
        textViewPopular = view.findViewById(R.id.textView_popularViewAll_home);
        textViewCat = view.findViewById(R.id.textView_categoryViewAll_home);
        textViewAuthor = view.findViewById(R.id.textView_authorViewAll_home);
        textViewStory = view.findViewById(R.id.textView_storyViewAll_home);
        textViewPoem = view.findViewById(R.id.textView_poemViewAll_home);
        textViewBookReview = view.findViewById(R.id.textView_book_reviewViewAll_home);
        textTravelogue = view.findViewById(R.id.textView_travelogueViewAll_home);
        textViewNonFiction = view.findViewById(R.id.textView_non_fictionViewAll_home);

        recyclerViewContinue = view.findViewById(R.id.recyclerView_continue_home);
        recyclerViewLatest = view.findViewById(R.id.recyclerView_latest_home);
        recyclerViewPopular = view.findViewById(R.id.recyclerView_popular_home);
        recyclerViewGen = view.findViewById(R.id.recyclerView_category_home);
        recyclerViewAuthor = view.findViewById(R.id.recyclerView_author_home);
        recyclerViewStory = view.findViewById(R.id.recyclerView_story_home);
        recyclerViewPoem = view.findViewById(R.id.recyclerView_poem_home);
        recyclerViewBookReview = view.findViewById(R.id.recyclerView_book_review_home);
        recyclerViewTravelogue = view.findViewById(R.id.recyclerView_travelogue_home);
        recyclerViewNonFiction = view.findViewById(R.id.recyclerView_non_fiction_home);

        swipe_refresh_fragment = view.findViewById(R.id.swipe_refresh_fragment);

        button_try_again = view.findViewById(R.id.button_try_again);
        linear_layout_page_error = view.findViewById(R.id.linear_layout_page_error);

        // The main content and the no-data view stay hidden until the first server reply decides
        // which one to show.
        conNoData.setVisibility(View.GONE);
        conMain.setVisibility(View.GONE);
        textViewAuthor.setVisibility(View.GONE);

        enchantedViewPager.useScale();
        enchantedViewPager.removeAlpha();

        // Each row scrolls horizontally and is set not to take focus, so the rows do not pull
        // focus or scrolling away from the enclosing page. setHasFixedSize tells each RecyclerView
        // that its own size does not change with its adapter's contents.
        recyclerViewContinue.setHasFixedSize(true);
        recyclerViewContinue.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        recyclerViewContinue.setFocusable(false);

        recyclerViewLatest.setHasFixedSize(true);
        recyclerViewLatest.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        recyclerViewLatest.setFocusable(false);

        recyclerViewPopular.setHasFixedSize(true);
        recyclerViewPopular.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        recyclerViewPopular.setFocusable(false);

        recyclerViewGen.setHasFixedSize(true);
        recyclerViewGen.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        recyclerViewGen.setFocusable(false);

        recyclerViewAuthor.setHasFixedSize(true);
        recyclerViewAuthor.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        recyclerViewAuthor.setFocusable(false);

        recyclerViewStory.setHasFixedSize(true);
        recyclerViewStory.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        recyclerViewStory.setFocusable(false);

        recyclerViewPoem.setHasFixedSize(true);
        recyclerViewPoem.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        recyclerViewPoem.setFocusable(false);

        recyclerViewBookReview.setHasFixedSize(true);
        recyclerViewBookReview.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        recyclerViewBookReview.setFocusable(false);

        recyclerViewTravelogue.setHasFixedSize(true);
        recyclerViewTravelogue.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        recyclerViewTravelogue.setFocusable(false);

        recyclerViewNonFiction.setHasFixedSize(true);
        recyclerViewNonFiction.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        recyclerViewNonFiction.setFocusable(false);

        // Each "view all" link first closes the keyboard and then opens the full list. The
        // continue, latest and popular lists pass an empty id because they are not tied to a
        // category.
        textViewContinue.setOnClickListener(view1 -> {
            hideKeyboard();
            openBooks("continueBook", getResources().getString(R.string.continue_book), "", "");
        });

        textViewLatest.setOnClickListener(view1 -> {
            hideKeyboard();
            openBooks("latest", getResources().getString(R.string.latest_book), "", "");
        });

        textViewCat.setOnClickListener(view1 -> {
            hideKeyboard();
            // The category row's link opens the full Genre screen instead of a Books list.
            startActivity(new Intent(getActivity(), Genre.class));
        });

        textViewPopular.setOnClickListener(view1 -> {
            hideKeyboard();
            openBooks("popular", getResources().getString(R.string.popular_books), "", "");
        });

        textViewAuthor.setOnClickListener(view1 -> {
            hideKeyboard();
            startActivity(new Intent(getActivity(), Author.class));
        });

        textViewStory.setOnClickListener(view1 -> {
            hideKeyboard();
            openBooks("story",getResources().getString(R.string.story),CAT_STORY, "");
        });

        textViewPoem.setOnClickListener(view1 -> {
            hideKeyboard();
            openBooks("poem", getResources().getString(R.string.poem), CAT_POEM, "");
        });

        textViewBookReview.setOnClickListener(view1 -> {
            hideKeyboard();
            openBooks("book_review", getResources().getString(R.string.book_review), CAT_BOOK_REVIEW, "");
        });

        textTravelogue.setOnClickListener(view1 -> {
            hideKeyboard();
            openBooks("travelogue", getResources().getString(R.string.travelogue), CAT_TRAVELOGUE, "");
        });

        textViewNonFiction.setOnClickListener(view1 -> {
            hideKeyboard();
            openBooks("non_fiction", getResources().getString(R.string.non_fiction), CAT_NON_FICTION, "");
        });

        // Pull-to-refresh and the retry button take the same path: hide the error page and run
        // callData, whose reply, failure or offline branch stops the spinner again.
        swipe_refresh_fragment.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loading = true;
                linear_layout_page_error.setVisibility(View.GONE);
                callData();
            }
        });

        button_try_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loading = true;
                linear_layout_page_error.setVisibility(View.GONE);
                callData();
            }
        });

        // The first load runs as soon as the view is built, with the spinner started inside home.
        callData();

        // Without this, onCreateOptionsMenu below is never called for this fragment.
        setHasOptionsMenu(true);

        return view;
    }

    /**
     * Logged-in users send their own id and guests send "0". When offline, no request is made, so
     * the spinner is stopped here, and the error page replaces the content only if nothing has
     * loaded yet.
     */
    public void callData() {
        if (method.isNetworkAvailable()) {
            if (method.isLogin()) {
                home(method.userId());
            } else {
                home("0");
            }
        } else {
            if (!isLoaded) {
                conMain.setVisibility(View.GONE);
                linear_layout_page_error.setVisibility(View.VISIBLE);
            }
            swipe_refresh_fragment.setRefreshing(false);
        }
    }

    /**
     * Starts the Books activity with type, title, id and subId as extras.
     */
    private void openBooks(String type, String title, String id, String subId) {
        startActivity(new Intent(getActivity(), Books.class).putExtra("type", type).putExtra("title", title).putExtra("id", id).putExtra("subId", subId));
    }

    /**
     * The window token comes from the focused view, so nothing is done when no view in the
     * activity holds focus.
     */
    private void hideKeyboard() {
        if (requireActivity().getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(requireActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * The request is built by letting Gson turn an API object into a JSON object, adding user_id
     * and method_name "get_home", and sending the whole JSON string Base64-encoded through
     * getHome. The cast requires API to serialize as a JSON object, and the getActivity check
     * skips the call when the fragment is not attached.
     */
    private void home(String userId) {

        if (getActivity() != null) {
            swipe_refresh_fragment.setRefreshing(true);

            JsonObject js = (JsonObject) new Gson().toJsonTree(new API(getActivity()));
            js.addProperty("user_id", userId);
            js.addProperty("method_name", "get_home");

            ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

            Call<HomeRP> call = apiService.getHome(API.toBase64(js.toString()));
            // enqueue runs the call off the calling thread and delivers onResponse or onFailure
            // later, so the fragment may have been detached by then.
            call.enqueue(new Callback<HomeRP>() {
                @Override
                public void onResponse(Call<HomeRP> call, Response<HomeRP> response) {

                    // If the fragment was detached while waiting, the reply is ignored and only
                    // the spinner is stopped.
                    if (getActivity() != null) {
                        try {
                            // For a non-successful HTTP reply the body is null, so the getStatus
                            // call below throws and is handled by the catch block like any other
                            // parsing error, and so does any null section list.
                            HomeRP rp = response.body();
                            // Status "1" fills the page, "2" passes the server message to
                            // method.suspend, and any other status shows the no-data view with the
                            // message in an alert.
                            if (rp.getStatus().equals("1")) {

                                isLoaded = true;

                                // Every section follows the same rule: a non-empty list shows its
                                // container with a fresh adapter, an empty one hides it.
                                if (rp.getSliderLists().size() != 0) {
                                    conSlider.setVisibility(View.VISIBLE);

                                    int screenWidth = method.getScreenWidth();
                                    // The slider height is the screen width divided by 1.8 and
                                    // truncated, for example 1080 px wide gives 600 px high.
                                    ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, (int) (screenWidth / 1.8));
                                    enchantedViewPager.setLayoutParams(params);

                                    // Moves the slider one page forward, wrapping back to the first page
                                    update = () -> {
                                        isTimerStart = true;
                                        // With 4 slides the page moves 0→1→2→3, and from the last
                                        // index, 3 = 4 − 1, it moves back to 0, each change
                                        // animated.
                                        if (enchantedViewPager.getCurrentItem() == sliderAdapter.getCount() - 1) {
                                            enchantedViewPager.setCurrentItem(0, true);
                                        } else {
                                            enchantedViewPager.setCurrentItem(enchantedViewPager.getCurrentItem() + 1, true);
                                        }
                                    };

                                    sliderAdapter = new SliderAdapter(getActivity(), "slider", rp.getSliderLists(), onClick);
                                    enchantedViewPager.setAdapter(sliderAdapter);
                                    // With two or more slides the slider opens on the second one,
                                    // at index 1, instead of the first.
                                    enchantedViewPager.setCurrentItem(1);

                                    // Auto-advance only makes sense with two or more pages. A
                                    // single slide hides the page indicator and starts no timer.
                                    // A refresh replaces the timer of the previous load.
                                    if (timer != null) {
                                        timer.cancel();
                                    }
                                    if (sliderAdapter.getCount() > 1) {
                                        timer = new Timer();
                                        // TimerTask.run executes on the Timer's own thread, so it
                                        // only posts update to the handler and never touches the
                                        // pager itself.
                                        timer.schedule(new TimerTask() {
                                            @Override
                                            public void run() {
                                                handler.post(update);
                                            }
                                        }, DELAY_MS, PERIOD_MS);
                                    } else {
                                        pageIndicatorView.setVisibility(View.GONE);
                                    }

                                } else {
                                    conSlider.setVisibility(View.GONE);
                                }

                                if (rp.getContinueLists().size() != 0) {

                                    conContinue.setVisibility(View.VISIBLE);
                                    continueAdapter = new BookHomeAdapter(getActivity(), rp.getContinueLists(), "home_continue", onClick);
                                    recyclerViewContinue.setAdapter(continueAdapter);

                                    // Once the continue list holds 10 or more books, the
                                    // "ASK_RATE_APP" preference is set to "TRUE". Shorter lists
                                    // leave the stored value unchanged.
                                    if (rp.getContinueLists().size() >= 10) {
                                        new PrefManager(getActivity()).setString("ASK_RATE_APP", "TRUE");
                                    }

                                } else {
                                    conContinue.setVisibility(View.GONE);
                                }

                                if (rp.getGenreLists().size() != 0) {
                                    conCategory.setVisibility(View.VISIBLE);
                                    // The "home_gen" tag matches the dispatcher's genre branch.
                                    homeGenAdapter = new HomeGenAdapter(getActivity(), rp.getGenreLists(), "home_gen", onClick);
                                    recyclerViewGen.setAdapter(homeGenAdapter);
                                } else {
                                    conCategory.setVisibility(View.GONE);
                                }

                                if (rp.getLatestList().size() != 0) {
                                    conLatest.setVisibility(View.VISIBLE);
                                    latestAdapter = new BookHomeAdapter(getActivity(), rp.getLatestList(), "home_latest", onClick);
                                    recyclerViewLatest.setAdapter(latestAdapter);
                                } else {
                                    conLatest.setVisibility(View.GONE);
                                }

                                if (rp.getPopularList().size() != 0) {
                                    conPopular.setVisibility(View.VISIBLE);
                                    popularAdapter = new BookHomeAdapter(getActivity(), rp.getPopularList(), "home_most", onClick);
                                    recyclerViewPopular.setAdapter(popularAdapter);
                                } else {
                                    conPopular.setVisibility(View.GONE);
                                }

                                if (rp.getAuthorLists().size() != 0) {
                                    conAuthor.setVisibility(View.VISIBLE);
                                    // The "home_author" tag matches the dispatcher's branch that
                                    // opens AuthorBook.
                                    authorAdapter = new HomeAuthorAdapter(getActivity(), rp.getAuthorLists(), "home_author", onClick);
                                    recyclerViewAuthor.setAdapter(authorAdapter);
                                } else {
                                    conAuthor.setVisibility(View.GONE);
                                }

                                if (rp.getStoryList().size() != 0) {
                                    conStory.setVisibility(View.VISIBLE);
                                    // Book rows pass tags such as "home_story" that the dispatcher
                                    // does not name, so if the adapter reports one as the type,
                                    // the tap falls through to BookInfo or BookDetail, depending
                                    // on the flag.
                                    storyAdapter = new BookHomeAdapter(getActivity(), rp.getStoryList(), "home_story", onClick);
                                    recyclerViewStory.setAdapter(storyAdapter);
                                } else {
                                    conStory.setVisibility(View.GONE);
                                }

                                if (rp.getPoemList().size() != 0) {
                                    conPoem.setVisibility(View.VISIBLE);

                                    poemAdapter = new BookHomeAdapter(getActivity(), rp.getPoemList(), "home_poem", onClick);
                                    recyclerViewPoem.setAdapter(poemAdapter);

                                } else {
                                    conPoem.setVisibility(View.GONE);
                                }

                                if (rp.getTravelogueList().size() != 0) {
                                    conTravelogue.setVisibility(View.VISIBLE);
                                    travelogueAdapter = new BookHomeAdapter(getActivity(), rp.getTravelogueList(), "home_travelogue", onClick);
                                    recyclerViewTravelogue.setAdapter(travelogueAdapter);
                                } else {
                                    conTravelogue.setVisibility(View.GONE);
                                }

                                if (rp.getBookReviewList().size() != 0) {
                                    conBookReview.setVisibility(View.VISIBLE);
                                    bookReviewAdapter = new BookHomeAdapter(getActivity(), rp.getBookReviewList(), "home_book_review", onClick);
                                    recyclerViewBookReview.setAdapter(bookReviewAdapter);
                                } else {
                                    conBookReview.setVisibility(View.GONE);
                                }

                                if (rp.getNonFictionList().size() != 0) {
                                    conNonFiction.setVisibility(View.VISIBLE);
                                    nonFictionAdapter = new BookHomeAdapter(getActivity(), rp.getNonFictionList(), "home_non_fiction", onClick);
                                    recyclerViewNonFiction.setAdapter(nonFictionAdapter);
                                } else {
                                    conNonFiction.setVisibility(View.GONE);
                                }

                                // Only after every section has been set is the content revealed
                                // and both the error and no-data views hidden.
                                conMain.setVisibility(View.VISIBLE);
                                linear_layout_page_error.setVisibility(View.GONE);
                                conNoData.setVisibility(View.GONE);

                            } else if (rp.getStatus().equals("2")) {
                                method.suspend(rp.getMessage());
                            } else {
                                // The no-data view is shown but conMain keeps its current
                                // visibility.
                                conNoData.setVisibility(View.VISIBLE);
                                method.alertBox(rp.getMessage());
                            }
                        } catch (Exception e) {
                            Log.d("exception_error", e.toString());
                            if (!isLoaded) {
                                conMain.setVisibility(View.GONE);
                                linear_layout_page_error.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    // Runs whether or not the fragment is still attached, so the spinner always
                    // stops once a reply arrives.
                    swipe_refresh_fragment.setRefreshing(false);
                }

                @Override
                public void onFailure(Call<HomeRP> call, Throwable t) {
                    Log.e("fail", t.toString());
                    if (!isLoaded) {
                        conMain.setVisibility(View.GONE);
                        linear_layout_page_error.setVisibility(View.VISIBLE);
                    }
                    swipe_refresh_fragment.setRefreshing(false);
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        // The slider timer would otherwise outlive the view it moves.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first removes items already in the menu, so only the home menu's items appear.
        menu.clear();
        inflater.inflate(R.menu.home_menu, menu);

        SearchView searchView = (SearchView) menu.findItem(R.id.ic_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // A submitted query opens SearchBook with id "0" and type "normal". Returning
                // false leaves the SearchView to run its default submit handling as well.
                startActivity(new Intent(getActivity(), SearchBook.class).putExtra("id", "0").putExtra("search", s).putExtra("type", "normal"));
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Returning true marks each text change as handled, so typing alone triggers
                // nothing and only a submit starts a search.
                return true;
            }
        });

        menu.findItem(R.id.ic_profile).setOnMenuItemClickListener(menuItem -> {
            startActivity(new Intent(getActivity(), Profile.class));
            // Returning false does not consume the click, so the menu's usual item handling still
            // runs after Profile is started.
            return false;
        });

    }
}
