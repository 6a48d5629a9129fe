/*
 * Shows the detail screen for either a single book or a series, chosen in onCreate by whether a
 * usable seriesId extra was passed. Each path sends one Retrofit request whose body is built with
 * Gson and Base64-encoded, fills the shared header views from the response, and wires the read,
 * edit, share and author actions. The series path then pages in its parts through getParts, while
 * the single-book path fills the comment list and accepts new comments. Comment state is shared by
 * the initial load, the send-comment call and the EventBus handlers, which all edit commentLists
 * and refresh one adapter. Reading goes through continueBook, which records progress for a
 * logged-in user before openBook picks a reader by the book's file type.
 */
package com.cyterix.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyterix.android.R;
import com.cyterix.android.adapter.CommentAdapter;
import com.cyterix.android.adapter.PartsAdapter;
import com.cyterix.android.interfaces.OnClick;
import com.cyterix.android.item.BookList;
import com.cyterix.android.item.CommentList;
import com.cyterix.android.item.GenreSpinnerList;
import com.cyterix.android.response.BookDetailRP;
import com.cyterix.android.response.BookRP;
import com.cyterix.android.response.DataRP;
import com.cyterix.android.response.SeriesDetailRP;
import com.cyterix.android.response.UserCommentRP;
import com.cyterix.android.rest.ApiClient;
import com.cyterix.android.rest.ApiInterface;
import com.cyterix.android.util.API;
import com.cyterix.android.util.DownloadEpub;
import com.cyterix.android.util.Events;
import com.cyterix.android.util.GlobalBus;
import com.cyterix.android.util.Method;
import com.bumptech.glide.Glide;
import com.github.ornolfr.ratingview.RatingView;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textview.MaterialTextView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import de.hdodenhof.circleimageview.CircleImageView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Most views and state are fields because the Retrofit callbacks, click lambdas and bus handlers
 * all reach them after onCreate has returned.
 */
public class BookInfo extends AppCompatActivity {

    public MaterialToolbar toolbar;
    private ConstraintLayout conMain, conNoData, conAuthor, conComment, conCommentSection, conTime, conParts;
    private MaterialTextView textViewBookName, textViewAuthor, textViewComment, textViewRating, textViewView, buttonRead, buttonEdit, textViewTime, textViewDescription;
    private ImageView imageViewBookCover, imageViewSend, imageViewTime;
    private ProgressBar progressBar;
    private CircleImageView imageViewAuthor, imageViewUser;
    private TextInputEditText editTextComment;
    private RecyclerView recyclerViewComment, recyclerViewParts;
    /**
     * Holds the parts of a series in the order the server returns them, grown page by page in
     * getParts; the series read button opens element 0, so that order matters.
     */
    private List<BookList> partsLists;

    private RatingView ratingBar;
    private MaterialCardView cardViewComment;
    MaterialButton buttonShare;
    /**
     * bookId, seriesId and type come from the launching intent. shareLink stays null until a
     * detail response sets it, and externalShare shows an error alert until then. adsParam starts
     * at "1" in onCreate and is replaced by each successful parts response, then sent again with
     * the next parts request.
     */
    private String bookId, seriesId, shareLink, type, adsParam;
    private ChipGroup chipGroup;
    Method method;
    private CommentAdapter commentAdapter;
    private PartsAdapter partsAdapter;
    /**
     * At most one of these two is set, depending on the path onCreate picks. The comment bus
     * handlers only act when bookDetailRP is non-null, so on the series path they change nothing.
     */
    private SeriesDetailRP seriesDetailRP;
    private BookDetailRP bookDetailRP;
    private List<CommentList> commentLists;
    private Animation myAnim;
    /**
     * position is read from the intent with 0 as its default; paginationIndex is sent as the page
     * number in getParts.
     */
    private int position = 0, paginationIndex = 1;
    /**
     * Set to true in openBook each time a book is opened from this screen.
     */
    private boolean isRead;
    private InputMethodManager imm;
    private OnClick onClick;
    private LayoutAnimationController animation;
    /**
     * Becomes true only when an empty page of parts arrives after the parts adapter already
     * exists.
     */
    private Boolean isOver = false;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with ViewPump makes view inflation in this activity pass
        // through the library's interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_info);
        // Registering before any request starts means comment events posted by other screens reach
        // the handlers below; onDestroy must unregister, or the bus keeps a reference to this
        // activity.
        GlobalBus.getBus().register(this);

        /* VariablesInitialized */
        adsParam = "1";

        // Used to hide the keyboard after a comment is sent and when leaving the screen.
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Keeps the keyboard closed on entry even though the comment field can take focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // These extras choose the path below: a seriesId other than null, empty or "0" loads a
        // series, otherwise bookId loads one book. Missing string extras come back as null;
        // position falls back to 0.
        Intent i = getIntent();
        bookId = i.getStringExtra("bookId");
        type = i.getStringExtra("type");
        seriesId = i.getStringExtra("seriesId");
        position = i.getIntExtra("position", 0);


        myAnim = AnimationUtils.loadAnimation(this, R.anim.bounce);

        commentLists = new ArrayList<>();
        partsLists = new ArrayList<>();

        // Passed to Method and PartsAdapter, this callback opens Read with the id, position and
        // type it is given and ignores the other arguments. Its position and type parameters
        // shadow the fields of the same names, so the values sent are the caller's, not this
        // activity's.
        onClick = (position, type, id, subId, title, image, extra, flag) -> startActivity(new Intent(BookInfo.this, Read.class)
                .putExtra("id", id).putExtra("position", position).putExtra("type", type));

        // Method needs this activity and the click callback, so it is built only after onClick
        // exists and before any of its helpers are called below.
        method = new Method(this, onClick);
        method.forceRTLIfSupported();

        toolbar = findViewById(R.id.toolbar_bookDetail);
        setSupportActionBar(toolbar);
        // The title stays empty until the detail response replaces it with the book or series
        // name.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);


        /* ShowBackButton */
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // getSupportActionBar is non-null here because the toolbar was just installed as the
        // action bar.
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        conMain = findViewById(R.id.con_main_bookDetail);
        conNoData = findViewById(R.id.con_noDataFound);
        imageViewBookCover = findViewById(R.id.imageView_book_bookDetail);
        textViewBookName = findViewById(R.id.textView_bookName_bookDetail);
        textViewAuthor = findViewById(R.id.textView_authorName_bookDetail);
        textViewComment = findViewById(R.id.textView_comment_bookDetail);
        progressBar = findViewById(R.id.progressBar_bookDetail);
        recyclerViewComment = findViewById(R.id.recyclerView_comment_bookDetail);
        recyclerViewParts = findViewById(R.id.recyclerView_parts_bookDetail);
        textViewRating = findViewById(R.id.textView_ratingCount_bookDetail);
        textViewView = findViewById(R.id.textView_view_bookDetail);
        ratingBar = findViewById(R.id.ratingBar_bookDetail);
        buttonRead = findViewById(R.id.textView_read_actions_bookDetail);
        buttonEdit = findViewById(R.id.textView_edit_actions_bookDetail);
        conAuthor = findViewById(R.id.con_bookAuthor_bookDetail);
        imageViewAuthor = findViewById(R.id.imageView_authorPro_bookDetail);
        conTime = findViewById(R.id.con_time_bookDetail);
        imageViewUser = findViewById(R.id.imageView_commentPro_bookDetail);
        imageViewSend = findViewById(R.id.imageView_comment_bookDetail);
        editTextComment = findViewById(R.id.editText_comment_bookDetail);
        conCommentSection = findViewById(R.id.con_comment_bookDetail);
        conComment = findViewById(R.id.con_commentList_bookDetail);
        conParts = findViewById(R.id.con_parts_bookDetail);
        cardViewComment = findViewById(R.id.cardView_send_comment_bookDetail);

        imageViewTime = findViewById(R.id.imageView_time_bookDetail);
        textViewTime = findViewById(R.id.textView_time_bookDetail);
        chipGroup = findViewById(R.id.chip_group_bookDetail);
        textViewDescription = findViewById(R.id.textView_bookDetail);
        buttonShare = findViewById(R.id.button_share_bookDetail);

        // Main content, parts, comments and the no-data view all start hidden; each response
        // handler decides which of them to show, so a slow request leaves only the progress bar.
        conMain.setVisibility(View.GONE);
        conNoData.setVisibility(View.GONE);
        conParts.setVisibility(View.GONE);
        conComment.setVisibility(View.GONE);
        conCommentSection.setVisibility(View.GONE);
        /* Banner Ads */
        LinearLayout adLayout = findViewById(R.id.linearLayout_bookDetail);
        method.adView(adLayout);

        // A TextView only runs a marquee while selected, so this lets a long name scroll if its
        // layout sets marquee ellipsizing.
        textViewBookName.setSelected(true);

        recyclerViewComment.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerViewComment.setLayoutManager(layoutManager);
        // The comment list is not focusable and does not scroll on its own, so it neither grabs
        // focus on load nor fights the outer scrolling container for touch events.
        recyclerViewComment.setFocusable(false);
        recyclerViewComment.setNestedScrollingEnabled(false);

        recyclerViewParts.setHasFixedSize(true);
        RecyclerView.LayoutManager partLayoutManager = new LinearLayoutManager(this);
        recyclerViewParts.setLayoutManager(partLayoutManager);
        // The parts list is set up the same way as the comment list so both scroll with the page.
        recyclerViewParts.setFocusable(false);
        recyclerViewParts.setNestedScrollingEnabled(false);


        // Example: seriesId "12" calls series, while null, "" or "0" calls scd with bookId. A
        // logged-out user is sent as user id "0" in either request.
        if (method.isNetworkAvailable()) {
            if (seriesId != null && !seriesId.isEmpty() && !seriesId.equals("0")) {
                series(method.isLogin() ? method.userId() : "0");
            } else {
                scd(method.isLogin() ? method.userId() : "0");
            }
        } else {
            // With no network no request is made, so neither the main content nor the no-data view
            // appears; only the alert is shown.
            progressBar.setVisibility(View.GONE);
            method.alertBox(getResources().getString(R.string.internet_connection));
        }

    }

    /**
     * Handles a comment added elsewhere. Events for other books change no list. A reply, whose
     * parent id is not "0", only raises the parent's reply count, e.g. total_reply "3" becomes
     * "4"; a top-level comment is inserted at index 0 so the newest shows first. The adapter is
     * created lazily because scd only creates one when the book started with comments.
     */
    @Subscribe
    public void getNotify(Events.AddComment event) {
        if (bookDetailRP != null) {
            if (bookDetailRP.getId().equals(event.getBook_id())) {
                if (!event.getParent_id().equals("0")) {
                    for (CommentList commentList : commentLists) {
                        if (commentList.getComment_id().equals(event.getParent_id())) {
                            // Integer.parseInt throws on a non-numeric reply count, and nothing in
                            // this handler catches it.
                            int replyCount = Integer.parseInt(commentList.getTotal_reply()) + 1;
                            commentList.setTotal_reply("" + replyCount);
                            break;
                        }
                    }
                } else {
                    CommentList commentList = new CommentList(event.getComment_id(), event.getBook_id(), event.getUser_id(), event.getUser_name(), event.getUser_image(), event.getComment_text(), event.getComment_date(), event.getParent_id(), event.getReply_id(), event.getReply_user_name(), event.getReply_user_profile(), event.getTotal_reply(), event.getTotal_likes(), event.getIs_liked());
                    commentLists.add(0, commentList);
                }

                if (commentAdapter == null) {
                    commentAdapter = new CommentAdapter(BookInfo.this, commentLists, bookDetailRP.getAid());
                    recyclerViewComment.setAdapter(commentAdapter);
                } else {
                    commentAdapter.notifyDataSetChanged();
                }
            }

            // Visibility is recomputed from the list size after every event, so the list and its
            // card appear once the first comment exists and hide when none remain.
            if (commentLists.size() == 0) {
                conComment.setVisibility(View.GONE);
                cardViewComment.setVisibility(View.GONE);
            } else {
                conComment.setVisibility(View.VISIBLE);
                cardViewComment.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Removes a comment deleted elsewhere, matched by comment id within the same book. Only events
     * whose type is not "comment" remove entries here; for others just the visibility below is
     * refreshed.
     */
    @Subscribe
    public void getNotify(Events.DeleteComment event) {

        if (bookDetailRP != null) {
            bookDetailRP.getId().equals(event.getBook_id());
            if (!event.getType().equals("comment")) {
                if (bookDetailRP.getId().equals(event.getBook_id())) {
                    for (int i = 0; i < commentLists.size(); i++) {
                        if (event.getComment_id().equals(commentLists.get(i).getComment_id())) {
                            // After a removal the index moves on, so the entry that slid into slot
                            // i is not compared in this pass.
                            commentLists.remove(i);
                            if (commentAdapter != null) {
                                commentAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }

            // Same visibility rule as after an added comment, so deleting the last entry hides the
            // list and its card.
            if (commentLists.size() == 0) {
                conComment.setVisibility(View.GONE);
                cardViewComment.setVisibility(View.GONE);
            } else {
                conComment.setVisibility(View.VISIBLE);
                cardViewComment.setVisibility(View.VISIBLE);
            }
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu supplies the share action handled below.
        getMenuInflater().inflate(R.menu.menu_scd, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow behaves like the back key, including the Profile redirect in
            // onBackPressed.
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.menu_share:
                externalShare();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        // Returning true marks home and share as handled so the superclass does not also act on
        // them.
        return true;
    }

    /**
     * Requests series details. The body is the common API fields plus series_id, user_id and the
     * method name, turned into JSON and Base64-encoded as the single argument Retrofit sends.
     */
    public void series(final String userId) {
        progressBar.setVisibility(View.VISIBLE);
        // Serializing a new API object gives the fields every request shares; each request then
        // adds its own properties before encoding the whole object.
        JsonObject jsObj = (JsonObject) new Gson().toJsonTree(new API(this));
        jsObj.addProperty("series_id", seriesId);
        jsObj.addProperty("user_id", userId);
        jsObj.addProperty("method_name", "get_series");
        Call<SeriesDetailRP> call = ApiClient.getClient().create(ApiInterface.class).getSeriesDetail(API.toBase64(jsObj.toString()));
        call.enqueue(new Callback<SeriesDetailRP>() {
            @Override
            public void onResponse(Call<SeriesDetailRP> call, Response<SeriesDetailRP> response) {
                // Any exception here, such as a null body or a non-numeric reading time, view count
                // or rating, is logged and shows the no-data view. conMain is made visible only near
                // the end, so an early failure leaves it hidden. The progress bar is still hidden
                // after the catch.
                try {
                    seriesDetailRP = response.body();
                    Log.d("res", seriesDetailRP.toString());
                    // Status "1" fills the screen, "2" hands the message to method.suspend, and
                    // any other status shows the no-data view with the server message in an alert.
                    if (seriesDetailRP.getStatus().equals("1")) {
                        toolbar.setTitle(seriesDetailRP.getSeries_name());


                        if (seriesDetailRP.getReading_time().equals("")) {
                            conTime.setVisibility(View.GONE);
                        } else {
                            // Reading time arrives as a string and is parsed as an int for
                            // convertToHrMin; an empty string hides the time row instead.
                            textViewTime.setText(method.convertToHrMin(Integer.parseInt(seriesDetailRP.getReading_time())));
                            conTime.setVisibility(View.VISIBLE);
                        }

                        // The count shown is the server count plus one, counting this visit on the
                        // device; e.g. "41" is stored back as "42" and displayed through
                        // Method.Format(42).
                        int view = Integer.parseInt(seriesDetailRP.getBook_views()) + 1;
                        seriesDetailRP.setBook_views(String.valueOf(view));

                        Glide.with(BookInfo.this)
                                .load(seriesDetailRP.getSeries_cover_img())
                                .placeholder(R.drawable.placeholder_portable)
                                .into(imageViewBookCover);

                        // An empty description hides its view; otherwise Html.fromHtml renders the
                        // server's markup.
                        if (seriesDetailRP.getSeries_description().equals("")) {
                            textViewDescription.setVisibility(View.GONE);
                        } else {
                            textViewDescription.setText(Html.fromHtml(seriesDetailRP.getSeries_description()));
                        }
                        textViewBookName.setText(seriesDetailRP.getSeries_name());
                        textViewAuthor.setText(seriesDetailRP.getAuthor_name());
                        textViewRating.setText(seriesDetailRP.getTotal_rate());
                        textViewView.setText(Method.Format(Integer.parseInt(seriesDetailRP.getBook_views())) + " views");
                        // rate_avg must parse as a float, e.g. "3.5", or the catch below shows the
                        // no-data view.
                        ratingBar.setRating(Float.parseFloat(seriesDetailRP.getRate_avg()));

                        Glide.with(BookInfo.this)
                                .load(seriesDetailRP.getAuthor_image())
                                .placeholder(R.drawable.profile)
                                .into(imageViewAuthor);

                        /* SetTags */
                        setGenre(seriesDetailRP.getGids());

                        /* Hide Show View */
                        conMain.setVisibility(View.VISIBLE);

                        // Tapping the author opens the user's own Profile when the series owner is
                        // the logged-in user, and AuthorBook otherwise.
                        conAuthor.setOnClickListener(v -> viewAuthor(seriesDetailRP.getSeries_user_id(), seriesDetailRP.getAuthor_name()));

                        // Reading a series starts at its first loaded part; before any parts have
                        // loaded the tap does nothing when online.
                        buttonRead.setOnClickListener(v -> {
                            if (method.isNetworkAvailable()) {
                                if (partsLists != null && partsLists.size() > 0) {
                                    continueBook(partsLists.get(0).getId());
                                }
                            } else {
                                Toast.makeText(BookInfo.this, getResources().getString(R.string.internet_connection), Toast.LENGTH_SHORT).show();
                            }
                        });

                        /* share link */
                        shareLink = seriesDetailRP.getShare_link();

                        buttonShare.setOnClickListener(v -> externalShare());
                        // Edit passes "series" as the type. The single-book path passes ""
                        // instead. Readers who come here from a part see no Edit.
                        buttonEdit.setVisibility(seriesDetailRP.getSeries_user_id().equals(method.userId()) ? View.VISIBLE : View.GONE);
                        buttonEdit.setOnClickListener(v -> {
                            if (method.isNetworkAvailable()) {
                                editBook(seriesDetailRP.getSeries_id(), seriesDetailRP.getSeries_name(), "series");
                            } else {
                                Toast.makeText(BookInfo.this, getResources().getString(R.string.internet_connection), Toast.LENGTH_SHORT).show();
                            }
                        });
                        // A series shows its parts instead of comments, so the comment input, list
                        // and card all stay hidden.
                        conCommentSection.setVisibility(View.GONE);
                        conParts.setVisibility(View.VISIBLE);
                        conComment.setVisibility(View.GONE);
                        cardViewComment.setVisibility(View.GONE);

                        // Parts are requested only after the series loads successfully, so the
                        // header can appear before the parts list.
                        getParts(seriesId);
                    } else if (seriesDetailRP.getStatus().equals("2")) {
                        method.suspend(seriesDetailRP.getMessage());
                    } else {
                        conNoData.setVisibility(View.VISIBLE);
                        method.alertBox(seriesDetailRP.getMessage());
                    }
                } catch (Exception e) {
                    Log.d("exception_error", e.toString());
                    conNoData.setVisibility(View.VISIBLE);
                }
                // Reached after success, every status branch and the catch, so the spinner never
                // stays up after a response.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<SeriesDetailRP> call, Throwable t) {
                Log.e("fail", t.toString());
                // A network failure shows the no-data view, just as a failed parse does.
                conNoData.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Requests a single book with book_id, user_id and the get_single_book method name, encoded
     * the same way as the series request.
     */
    public void scd(final String userId) {
        progressBar.setVisibility(View.VISIBLE);
        JsonObject jsObj = (JsonObject) new Gson().toJsonTree(new API(this));
        jsObj.addProperty("book_id", bookId);
        jsObj.addProperty("user_id", userId);
        jsObj.addProperty("method_name", "get_single_book");
        Call<BookDetailRP> call = ApiClient.getClient().create(ApiInterface.class).getBookDetail(API.toBase64(jsObj.toString()));
        call.enqueue(new Callback<BookDetailRP>() {
            @Override
            public void onResponse(Call<BookDetailRP> call, Response<BookDetailRP> response) {
                // Same error handling as the series path: a parse failure shows conNoData.
                try {
                    bookDetailRP = response.body();
                    Log.d("res", bookDetailRP.toString());
                    // Status handling matches the series path: "1" fills the screen, "2" goes to
                    // method.suspend, anything else shows the no-data view with an alert.
                    if (bookDetailRP.getStatus().equals("1")) {
                        toolbar.setTitle(bookDetailRP.getBook_title());


                        if (bookDetailRP.getReading_time().equals("")) {
                            conTime.setVisibility(View.GONE);
                        } else {
                            textViewTime.setText(method.convertToHrMin(Integer.parseInt(bookDetailRP.getReading_time())));
                            conTime.setVisibility(View.VISIBLE);
                        }

                        // As on the series path, the displayed view count includes this visit.
                        int view = Integer.parseInt(bookDetailRP.getBook_views()) + 1;
                        bookDetailRP.setBook_views(String.valueOf(view));

                        Glide.with(BookInfo.this)
                                .load(bookDetailRP.getBook_cover_img())
                                .placeholder(R.drawable.placeholder_portable)
                                .into(imageViewBookCover);

                        if (bookDetailRP.getBook_description().equals("")) {
                            textViewDescription.setVisibility(View.GONE);
                        } else {
                            textViewDescription.setText(Html.fromHtml(bookDetailRP.getBook_description()));
                        }
                        textViewBookName.setText(bookDetailRP.getBook_title());
                        textViewAuthor.setText(bookDetailRP.getAuthor_name());
                        textViewRating.setText(bookDetailRP.getTotal_rate());
                        textViewView.setText(Method.Format(Integer.parseInt(bookDetailRP.getBook_views())) + " views");
                        ratingBar.setRating(Float.parseFloat(bookDetailRP.getRate_avg()));

                        Glide.with(BookInfo.this)
                                .load(bookDetailRP.getAuthor_image())
                                .placeholder(R.drawable.profile)
                                .into(imageViewAuthor);

                        /* SetTags */
                        setGenre(bookDetailRP.getGids());

                        /* Hide Show View */

                        conCommentSection.setVisibility(View.VISIBLE);

                        /*setCommentList*/
                        commentLists.addAll(bookDetailRP.getCommentLists());
                        // The adapter is created only when the book arrives with comments;
                        // otherwise it stays null, which is why Comment and the AddComment handler
                        // create it on first use.
                        if (commentLists.size() == 0) {
                            conComment.setVisibility(View.GONE);
                            cardViewComment.setVisibility(View.GONE);
                        } else {
                            conComment.setVisibility(View.VISIBLE);
                            cardViewComment.setVisibility(View.VISIBLE);
                            // The adapter receives the book's author id along with the list.
                            commentAdapter = new CommentAdapter(BookInfo.this, commentLists, bookDetailRP.getAid());
                            recyclerViewComment.setAdapter(commentAdapter);
                        }


                        // A single book has no parts list, so that section stays hidden while the
                        // main content appears.
                        conMain.setVisibility(View.VISIBLE);
                        conParts.setVisibility(View.GONE);

                        // A single book identifies its author by getAid, where a series uses its
                        // series user id.
                        conAuthor.setOnClickListener(v -> viewAuthor(bookDetailRP.getAid(), bookDetailRP.getAuthor_name()));

                        buttonRead.setOnClickListener(v -> {
                            if (method.isNetworkAvailable()) {
                                // A single book is read by its own id, not by a part id.
                                continueBook(bookDetailRP.getId());
                            } else {
                                Toast.makeText(BookInfo.this, getResources().getString(R.string.internet_connection), Toast.LENGTH_SHORT).show();
                            }
                        });

                        buttonEdit.setOnClickListener(v -> {
                            if (method.isNetworkAvailable()) {
                                // An empty type marks this as a single-book edit.
                                editBook(bookDetailRP.getId(), bookDetailRP.getBook_title(), "");
                            } else {
                                Toast.makeText(BookInfo.this, getResources().getString(R.string.internet_connection), Toast.LENGTH_SHORT).show();
                            }
                        });

                        // Opens the full comment screen for this book, passing the author id that
                        // the comment adapter also uses.
                        textViewComment.setOnClickListener(v -> startActivity(new Intent(BookInfo.this, AllComment.class)
                                .putExtra("bookId", bookDetailRP.getId())
                                .putExtra("authorId", bookDetailRP.getAid())
                        ));

                        /* share link */
                        shareLink = bookDetailRP.getShare_link();
                        buttonShare.setOnClickListener(v -> externalShare());

                        /* Send the comment, or ask the user to log in first */
                        imageViewSend.setOnClickListener(v -> {
                            // A logged-out user is sent to Login with the static Method.loginBack
                            // flag set first; a logged-in user's text is checked and sent.
                            if (method.isLogin()) {
                                editTextComment.setError(null);
                                String comment = editTextComment.getText().toString();
                                // Only a completely empty field is rejected; text of spaces alone
                                // is not empty and is sent as written.
                                if (comment.isEmpty()) {
                                    editTextComment.requestFocus();
                                    editTextComment.setError(getResources().getString(R.string.please_enter_comment));
                                } else {
                                    editTextComment.clearFocus();
                                    // The keyboard is closed before the network check, so it
                                    // closes even when the alert for no connection follows.
                                    imm.hideSoftInputFromWindow(editTextComment.getWindowToken(), 0);
                                    if (method.isNetworkAvailable()) {
                                        // The field is cleared before the request is made; Comment
                                        // clears it again on success.
                                        editTextComment.setText("");
                                        Comment(method.userId(), bookDetailRP.getId(), comment);
                                    } else {
                                        // With no connection the text was not yet cleared, so the
                                        // user can retry without retyping.
                                        method.alertBox(getResources().getString(R.string.internet_connection));
                                    }
                                }
                            } else {
                                Method.loginBack = true;
                                startActivity(new Intent(BookInfo.this, Login.class));
                            }

                        });
                    } else if (bookDetailRP.getStatus().equals("2")) {
                        method.suspend(bookDetailRP.getMessage());
                    } else {
                        conNoData.setVisibility(View.VISIBLE);
                        method.alertBox(bookDetailRP.getMessage());
                    }
                } catch (Exception e) {
                    Log.d("exception_error", e.toString());
                    conNoData.setVisibility(View.VISIBLE);
                }
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<BookDetailRP> call, Throwable t) {
                Log.e("fail", t.toString());
                conNoData.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        });
    }


    /**
     * Loads one page of a series' parts. A null adapter marks the first load, which clears the
     * list and shows the spinner; later calls append to the same list and refresh the existing
     * adapter.
     */
    public void getParts(String Id) {
        if (partsAdapter == null) {
            partsLists.clear();
            progressBar.setVisibility(View.VISIBLE);
        }

        JsonObject jsObj = (JsonObject) new Gson().toJsonTree(new API(this));
        jsObj.addProperty("series_id", Id);
        // page sends paginationIndex, and ads_param sends the value the previous parts response
        // returned, starting from "1".
        jsObj.addProperty("page", paginationIndex);
        jsObj.addProperty("ads_param", adsParam);
        jsObj.addProperty("method_name", "get_series_books");

        Call<BookRP> call = ApiClient.getClient().create(ApiInterface.class).getSeriesBooks(API.toBase64(jsObj.toString()));
        call.enqueue(new Callback<BookRP>() {
            @Override
            public void onResponse(Call<BookRP> call, Response<BookRP> response) {
                if (BookInfo.this != null) {
                    try {
                        BookRP bookRP = response.body();
                        if (bookRP.getStatus().equals("1")) {
                            // Each successful response replaces adsParam, so the next page request
                            // carries the server's latest value.
                            adsParam = bookRP.getAds_param();
                            // An empty page hides the parts section; if an adapter already exists
                            // it also hides the adapter's header and sets isOver.
                            if (bookRP.getBookLists().size() == 0) {
                                if (partsAdapter != null) {
                                    partsAdapter.hideHeader();
                                    isOver = true;
                                }

                                conParts.setVisibility(View.GONE);
                            } else {
                                // Non-empty pages are appended after what is already loaded,
                                // keeping the server's order.
                                partsLists.addAll(bookRP.getBookLists());
                                conParts.setVisibility(View.VISIBLE);
                            }
                            // The first non-empty page creates the adapter with the list mode
                            // "author_by_list" and this activity's onClick, so tapping a part
                            // opens Read through that callback.
                            if (partsAdapter == null) {
                                if (partsLists.size() == 0) {
                                    conParts.setVisibility(View.GONE);
                                } else {
                                    conParts.setVisibility(View.VISIBLE);
                                    partsAdapter = new PartsAdapter(BookInfo.this, partsLists, "author_by_list", onClick);
                                    recyclerViewParts.setAdapter(partsAdapter);
                                    recyclerViewParts.setLayoutAnimation(animation);
                                }
                            } else {
                                partsAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // Any status other than "1" hides the parts section and shows the
                            // server message.
                            conParts.setVisibility(View.GONE);
                            method.alertBox(bookRP.getMessage());
                        }

                    } catch (Exception e) {
                        // A parse failure is only logged; the parts section keeps whatever
                        // visibility it had.
                        Log.d("exception_error", e.toString());
                    }
                }

                // The spinner is hidden whether this was the first page or a later one.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<BookRP> call, Throwable t) {
                Log.e("fail", t.toString());
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Compares the author id with the logged-in user's id: a match opens the user's own Profile,
     * anything else opens AuthorBook with the name as title, the id, and an empty type.
     */
    public void viewAuthor(String aid, String author_name) {

        if (aid.equals(method.userId())) {
            startActivity(new Intent(this, Profile.class));
        } else {
            startActivity(new Intent(this, AuthorBook.class).putExtra("title", author_name)
                    .putExtra("id", aid).putExtra("type", ""));
        }
    }

    /**
     * Posts a new top-level comment with book_id, user_id, comment_text and the user_comment
     * method name. On status "1" and success "1" the server's copy of the comment is inserted
     * first in the list.
     */
    private void Comment(final String userId, String bookId, final String commentText) {
        JsonObject jsObj = (JsonObject) new Gson().toJsonTree(new API(this));
        jsObj.addProperty("book_id", bookId);
        jsObj.addProperty("user_id", userId);
        jsObj.addProperty("comment_text", commentText);
        jsObj.addProperty("method_name", "user_comment");
        Call<UserCommentRP> call = ApiClient.getClient().create(ApiInterface.class).submitComment(API.toBase64(jsObj.toString()));
        call.enqueue(new Callback<UserCommentRP>() {
            @Override
            public void onResponse(Call<UserCommentRP> call, Response<UserCommentRP> response) {
                try {
                    UserCommentRP userComment = response.body();
                    if (userComment.getStatus().equals("1")) {
                        // Status "1" with success other than "1" changes nothing and shows no
                        // message.
                        if (userComment.getSuccess().equals("1")) {
                            editTextComment.setText("");
                            CommentList commentList = new CommentList(userComment.getComment_id(), userComment.getBook_id(), userComment.getUser_id(), userComment.getUser_name(), userComment.getUser_profile(), userComment.getComment_text(), userComment.getComment_date(),
                                    userComment.getParent_id(), userComment.getReply_id(), userComment.getReply_user_name(), userComment.getReply_user_profile(), userComment.getTotal_reply(), userComment.getTotal_likes(), userComment.getIs_liked());
                            // Inserting at index 0 keeps the newest comment on top, matching the
                            // AddComment handler.
                            commentLists.add(0, commentList);
                            if (commentLists.size() == 0) {
                                conComment.setVisibility(View.GONE);
                                cardViewComment.setVisibility(View.GONE);
                            } else {
                                conComment.setVisibility(View.VISIBLE);
                                cardViewComment.setVisibility(View.VISIBLE);
                                if (commentAdapter == null) {
                                    // Created here when the book loaded with no comments, so the
                                    // first comment posted still appears.
                                    commentAdapter = new CommentAdapter(BookInfo.this, commentLists, bookDetailRP.getAid());
                                    recyclerViewComment.setAdapter(commentAdapter);
                                } else {
                                    commentAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    } else if (userComment.getStatus().equals("2")) {
                        method.suspend(userComment.getMessage());
                    } else {
                        method.alertBox(userComment.getMessage());
                    }
                } catch (Exception e) {
                    Log.d("exception_error", e.toString());
                }
            }

            @Override
            public void onFailure(Call<UserCommentRP> call, Throwable t) {
                // A failed send is only logged; the text was already cleared before the request.
                Log.e("fail", t.toString());
            }
        });
    }


    /**
     * Opens BookEdit with the id, title and type, then finishes this screen so back does not
     * return to the details as they were before the edit.
     */
    public void editBook(String id, String title, String type) {
        startActivity(new Intent(BookInfo.this, BookEdit.class)
                .putExtra("id", id)
                .putExtra("type", type)
                .putExtra("title", title));
        finish();
    }


    /**
     * A logged-in user's reading is first recorded with user_continue_book, and the book opens
     * only when status and success are both "1"; e.g. status "1" with success "0" shows the getMsg
     * text instead. A logged-out user opens the book at once with nothing recorded.
     */
    public void continueBook(String bookId) {
        if (method.isLogin()) {
            JsonObject jsObj = (JsonObject) new Gson().toJsonTree(new API(this));
            jsObj.addProperty("user_id", method.userId());
            jsObj.addProperty("book_id", bookId);
            jsObj.addProperty("method_name", "user_continue_book");
            Call<DataRP> call = ApiClient.getClient().create(ApiInterface.class).submitContinueReading(API.toBase64(jsObj.toString()));
            call.enqueue(new Callback<DataRP>() {
                @Override
                public void onResponse(Call<DataRP> call, Response<DataRP> response) {
                    try {
                        DataRP rp = response.body();
                        if (rp.getStatus().equals("1")) {
                            if (rp.getSuccess().equals("1")) {
                                openBook(bookId);
                            } else {
                                method.alertBox(rp.getMsg());
                            }
                        } else if (rp.getStatus().equals("2")) {
                            // Status "2" goes to method.suspend, as in the detail requests.
                            method.suspend(rp.getMessage());
                        } else {
                            method.alertBox(rp.getMessage());
                        }
                    } catch (Exception e) {
                        Log.d("exception_error", e.toString());
                    }
                }

                @Override
                public void onFailure(Call<DataRP> call, Throwable t) {
                    // On a network failure the book is not opened and only a log line is written.
                    Log.e("fail", t.toString());
                }
            });
        } else {
            openBook(bookId);
        }
    }

    /**
     * Asks for confirmation in a dialog that cannot be dismissed by tapping outside; Yes sends
     * unpublish_book for the given id, No only closes the dialog.
     */
    public void unpublishBook(String bookId) {

        MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(BookInfo.this, R.style.DialogTitleTextStyle);
        alertDialog.setMessage(getResources().getString(R.string.unpublish_msg));
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton(getResources().getString(R.string.yes),
                (dialog, which) -> {
                    JsonObject jsObj = (JsonObject) new Gson().toJsonTree(new API(BookInfo.this));
                    jsObj.addProperty("book_id", bookId);
                    jsObj.addProperty("method_name", "unpublish_book");
                    Call<DataRP> call = ApiClient.getClient().create(ApiInterface.class).unpublishBook(API.toBase64(jsObj.toString()));
                    call.enqueue(new Callback<DataRP>() {
                        @Override
                        public void onResponse(Call<DataRP> call, Response<DataRP> response) {

                            try {
                                DataRP rp = response.body();
                                if (rp.getStatus().equals("1")) {
                                    if (rp.getSuccess().equals("1")) {

                                        // On success Profile is brought to the front with
                                        // FLAG_ACTIVITY_CLEAR_TOP and the book id, then DeleteBook
                                        // is posted with "all_book" so bus subscribers can update.
                                        startActivity(new Intent(BookInfo.this, Profile.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("bookId", bookId));
                                        GlobalBus.getBus().post(new Events.DeleteBook(bookId, "all_book"));
                                    } else {
                                        // getMsg is used when success is not "1", getMessage when
                                        // the status is not "1", matching continueBook.
                                        method.alertBox(rp.getMsg());
                                    }
                                } else {
                                    method.alertBox(rp.getMessage());
                                }
                            } catch (Exception e) {
                                Log.d("exception_error", e.toString());
                            }
                        }

                        @Override
                        public void onFailure(Call<DataRP> call, Throwable t) {
                            Log.e("fail", t.toString());
                        }
                    });
                });

        alertDialog.setNegativeButton(getResources().getString(R.string.no),
                (dialog, which) -> dialog.dismiss());
        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    /*openBook*/
    private void openBook(String bookId) {
        // Uses the same seriesId test as onCreate. Only the single-book branch reads bookDetailRP,
        // which scd has set by the time its read button can be tapped.
        isRead = true;
        if (seriesId == null || seriesId.isEmpty() || seriesId.equals("0")) {
            // File type "content" opens Read with the title. Other types go by URL: one containing
            // ".epub" is handed to DownloadEpub, and anything else opens PDFShow with type "link",
            // the URL and the title.
            if (bookDetailRP.getBook_file_type().equals("content")) {
                startActivity(new Intent(BookInfo.this, Read.class).putExtra("id", bookId).putExtra("title", bookDetailRP.getBook_title()));
            } else {
                if (bookDetailRP.getBook_file_url().contains(".epub")) {
                    new DownloadEpub(BookInfo.this).pathEpub(bookDetailRP.getBook_file_url(), bookDetailRP.getId());
                } else {
                    startActivity(new Intent(BookInfo.this, PDFShow.class).putExtra("id", bookDetailRP.getId())
                            .putExtra("link", bookDetailRP.getBook_file_url()).putExtra("toolbarTitle", bookDetailRP.getBook_title()).putExtra("type", "link"));
                }
            }
        } else {
            // A series part opens in Read by its own id with an empty title.
            startActivity(new Intent(this, Read.class).putExtra("id", bookId).putExtra("title", ""));
        }
    }


    @Override
    public void onBackPressed() {
        // Closes the keyboard first, if a view has focus, so it does not stay open over the next
        // screen.
        if (getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }

        // When this is the only activity in its task, going back opens Profile before finishing
        // instead of leaving the app.
        if (isTaskRoot()) {
            startActivity(new Intent(this, Profile.class));
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy so no bus event reaches the handlers of a destroyed
        // activity.
        GlobalBus.getBus().unregister(this);
        super.onDestroy();
    }

    /**
     * Adds one chip per genre, storing the genre object as the chip's tag. Chips are appended to
     * the group without clearing it, and a null list throws inside the response handler's try,
     * which then shows the no-data view.
     */
    private void setGenre(final ArrayList<GenreSpinnerList> tagList) {
        for (int i = 0; i < tagList.size(); i++) {
            GenreSpinnerList genre = tagList.get(i);
            // Inflating with attachToRoot false returns the chip itself, which is then added to
            // the group by addView.
            Chip chip = (Chip) getLayoutInflater().inflate(R.layout.book_genre_layout, chipGroup, false);
            chip.setText(genre.getGenre_name());
            chip.setTag(genre);
            chipGroup.addView(chip);
        }
    }


    /**
     * Shares the link as plain text through a chooser titled by the choose_one string. Until a
     * detail response has set shareLink, the wrong-message alert is shown instead.
     */
    public void externalShare() {
        if (shareLink != null) {
            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareLink);
            startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.choose_one)));
        } else {
            method.alertBox(getResources().getString(R.string.wrong));
        }
    }

}
