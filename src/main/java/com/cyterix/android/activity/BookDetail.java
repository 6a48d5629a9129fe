/*
 * Shows one book's detail screen. onCreate reads the book id from the launching intent, sets up
 * the views and calls scd. scd fetches the book from the server and, only on a status of "1",
 * fills the views and installs the click handlers for liking, bookmarking, rating, reporting,
 * commenting, following the author, reading and sharing. Each request in this class builds a Gson
 * JSON object from API, adds its own fields and a method_name, passes it through API.toBase64 and
 * enqueues it with Retrofit. Status "1" is handled, "2" goes to method.suspend, and other statuses
 * mostly go to method.alertBox. The loaded response (bookDetailRP) and comment list (commentLists)
 * are shared by the handlers, the follow-up requests and the GlobalBus subscribers, which do
 * nothing while bookDetailRP is still null.
 */
package com.cyterix.android.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyterix.android.R;
import com.cyterix.android.adapter.BookHomeAdapter;
import com.cyterix.android.adapter.CommentAdapter;
import com.cyterix.android.interfaces.FavouriteIF;
import com.cyterix.android.interfaces.FollowIF;
import com.cyterix.android.interfaces.LikeIF;
import com.cyterix.android.interfaces.OnClick;
import com.cyterix.android.item.CommentList;
import com.cyterix.android.item.GenreSpinnerList;
import com.cyterix.android.response.BookDetailRP;
import com.cyterix.android.response.DataRP;
import com.cyterix.android.response.GetReportRP;
import com.cyterix.android.response.MyRatingRP;
import com.cyterix.android.response.RatingRP;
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

public class BookDetail extends AppCompatActivity {

    private ImageView imageViewBookCover, imageViewLike, imageViewRead, imageViewReport, imageViewRating, imageViewSend, imageViewBookmark, imageViewTime, imageViewShare, imageViewFb;
    private MaterialTextView textViewAuthor, textViewBookName, textViewRelViewAll, textViewComment, textViewRating, textViewView, textViewTime,textViewAuthorBig,textViewFollowers;
    private ConstraintLayout conLike, conRelated, conBookmark, conRead, conReport, conComment, conAuthor, conTime;
    private TextInputEditText editTextComment;
    public MaterialToolbar toolbar;
    private Method method;
    /**
     * rate holds the star value last picked in the rating dialog, stored as an int, and is read
     * when the dialog's submit is tapped. position comes from the launching intent and defaults to
     * 0.
     */
    private int rate, position = 0;
    /**
     * bookId comes from the intent extra "bookId" and is sent as book_id to get_single_book. type
     * is read from the intent extra "type".
     */
    private String bookId, type;
    /**
     * Set to true by openBook when a reader is launched, and back to false whenever a rating
     * dialog is dismissed.
     */
    private boolean isRead;
    /**
     * One bounce animation, loaded once in onCreate and reused for every icon tap.
     */
    private Animation myAnim;
    /**
     * Navigation callback built in onCreate and handed both to Method and to the related-books
     * adapter.
     */
    private OnClick onClick;
    private ProgressBar progressBar;
    private RecyclerView recyclerViewRelated, recyclerViewComment;
    private RatingView ratingBar, ratingBigBar;
    private CircleImageView imageViewUser,circleImageView;
    private ConstraintLayout conMain, conNoData,conGotoseries;
    /**
     * Server reply for this book. It is null until scd's callback stores it, and every GlobalBus
     * handler checks it before touching views. Handlers and callbacks update it in place (views,
     * rating, follow state and follower count), so later taps read the current values.
     */
    private BookDetailRP bookDetailRP;
    /**
     * Created lazily. scd makes it only when the first comment list is non-empty, so the comment
     * paths below create it if it is still null.
     */
    private CommentAdapter commentAdapter;
    /**
     * The single list object behind commentAdapter. scd appends the server's comments to it, and
     * new top-level comments are inserted at index 0 so the newest shows first.
     */
    private List<CommentList> commentLists;
    /**
     * Used to hide the soft keyboard after sending a comment or report and on back press.
     */
    private InputMethodManager imm;
    private ChipGroup chipGroup;
    private MaterialTextView textViewDescription;
    MaterialButton buttonRead,buttonRate,buttonFollow,buttonGotoseries;
    private CircleImageView imageViewAuthor;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump take part in inflating this activity's views. It
        // must happen here, before setContentView inflates the layout.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_detail);
        // Registered before the book loads, so events posted during the request still arrive; the
        // handlers ignore them until bookDetailRP is set. Paired with the unregister in onDestroy.
        GlobalBus.getBus().register(this);

        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Keeps the keyboard closed when the screen opens, even though the layout contains the
        // comment field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        Intent intent = getIntent();
        bookId = intent.getStringExtra("bookId");
        type = intent.getStringExtra("type");
        // Falls back to 0 when the launching intent has no "position" extra.
        position = intent.getIntExtra("position", 0);
        myAnim = AnimationUtils.loadAnimation(this, R.anim.bounce);
        commentLists = new ArrayList<>();

        // Shared with the related-books adapter. A series ("1") opens its page in BookInfo, and anything else
        // opens a fresh BookDetail. This screen is finished either way, so hopping between related
        // books does not stack detail screens.
        onClick = (position1, type1, id, authorId, title, image, extra, isSeries) -> {
            // Only the exact string "1" counts as a series; null, empty or any other value takes
            // the book branch.
            if (isSeries != null && !isSeries.isEmpty() && isSeries.equals("1")){
                startActivity(new Intent(BookDetail.this, BookInfo.class)
                        .putExtra("seriesId", id)
                        .putExtra("position", position1)
                        .putExtra("type", type1));
            }else {
                startActivity(new Intent(BookDetail.this, BookDetail.class)
                        .putExtra("bookId", id)
                        .putExtra("position", position1)
                        .putExtra("type", type1));
            }
            finish();
        };

        // Method is built with this activity and the navigation callback. The login, user id,
        // network, alert, suspend, favourite, like and follow helpers used below all go through
        // this instance.
        method = new Method(this, onClick);
        method.forceRTLIfSupported();

        toolbar = findViewById(R.id.toolbar_bookDetail);
        setSupportActionBar(toolbar);
        // The title stays blank while loading; scd replaces it with the book title on success.
        toolbar.setTitle("");

        setSupportActionBar(toolbar);
        // Shows the up arrow. Its press reaches onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        conMain = findViewById(R.id.con_main_bookDetail);
        conNoData = findViewById(R.id.con_noDataFound);
        imageViewBookCover = findViewById(R.id.imageView_book_bookDetail);
        imageViewLike = findViewById(R.id.image_like_bookDetail);
        imageViewRead = findViewById(R.id.imageView_read_bookDetail);
        imageViewReport = findViewById(R.id.imageView_report_bookDetail);
        conLike = findViewById(R.id.con_like_bookDetail);
        conBookmark = findViewById(R.id.con_bookmark_bookDetail);
        conRead = findViewById(R.id.con_read_bookDetail);
        conReport = findViewById(R.id.con_report_bookDetail);
        imageViewRating = findViewById(R.id.imageView_rating_bookDetail);
        textViewRelViewAll = findViewById(R.id.textView_relatedViewAll_bookDetail);
        textViewComment = findViewById(R.id.textView_comment_bookDetail);
        textViewBookName = findViewById(R.id.textView_bookName_bookDetail);
        textViewAuthor = findViewById(R.id.textView_authorName_bookDetail);
        textViewAuthorBig = findViewById(R.id.textView_authorName_adapter);
        progressBar = findViewById(R.id.progressBar_bookDetail);
        recyclerViewRelated = findViewById(R.id.recyclerView_related_bookDetail);
        recyclerViewComment = findViewById(R.id.recyclerView_comment_bookDetail);
        conRelated = findViewById(R.id.con_related_bookDetail);
        textViewRating = findViewById(R.id.textView_ratingCount_bookDetail);
        textViewView = findViewById(R.id.textView_view_bookDetail);
        ratingBar = findViewById(R.id.ratingBar_bookDetail);
        ratingBigBar = findViewById(R.id.your_ratingBar_bookDetail);
        imageViewUser = findViewById(R.id.imageView_commentPro_bookDetail);
        imageViewSend = findViewById(R.id.imageView_comment_bookDetail);
        editTextComment = findViewById(R.id.editText_comment_bookDetail);
        imageViewBookmark = findViewById(R.id.imageView_bookmark_bookDetail);
        conComment = findViewById(R.id.con_commentList_bookDetail);
        buttonRead = findViewById(R.id.button_read_bookDetail);
        buttonRate = findViewById(R.id.button_rate_bookDetail);
        conAuthor = findViewById(R.id.con_bookAuthor_bookDetail);
        imageViewAuthor = findViewById(R.id.imageView_authorPro_bookDetail);
        circleImageView = findViewById(R.id.imageView_author_adapter);
        conTime = findViewById(R.id.con_time_bookDetail);
        imageViewTime = findViewById(R.id.imageView_time_bookDetail);
        textViewTime = findViewById(R.id.textView_time_bookDetail);
        chipGroup = findViewById(R.id.chip_group_bookDetail);
        textViewDescription = findViewById(R.id.textView_bookDetail);
        imageViewShare = findViewById(R.id.imageView_share);
        imageViewFb = findViewById(R.id.imageView_facebook);
        textViewFollowers = findViewById(R.id.textView_subTitle_download_adapter);
        buttonFollow = findViewById(R.id.button_follow_adapter);
        buttonGotoseries = findViewById(R.id.button_gotoseries_bookDetail);
        conGotoseries = findViewById(R.id.con_gotoseries_bookDetail);

        // Both panels start hidden, so only the progress bar shows while scd runs. Success reveals
        // conMain, and the failure paths reveal conNoData.
        conMain.setVisibility(View.GONE);
        conNoData.setVisibility(View.GONE);

        LinearLayout linearLayout = findViewById(R.id.linearLayout_bookDetail);
        method.adView(linearLayout);
        // The current user's picture next to the comment box, with the profile drawable as a
        // placeholder while it loads.
        Glide.with(this).load(method.getUserImage()).placeholder(R.drawable.profile).into(imageViewUser);
        // A TextView only scrolls a marquee while selected, so this lets the title run if the
        // layout gives it marquee ellipsizing.
        textViewBookName.setSelected(true);

        recyclerViewRelated.setHasFixedSize(true);
        // Related books scroll sideways. Nested scrolling is off and the list is not focusable, so
        // it moves with the enclosing screen instead of taking focus when filled.
        recyclerViewRelated.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerViewRelated.setFocusable(false);
        recyclerViewRelated.setNestedScrollingEnabled(false);

        recyclerViewComment.setHasFixedSize(true);
        // Comments use a vertical list with the same non-focusable, non-nested setup as the
        // related list.
        recyclerViewComment.setLayoutManager(new LinearLayoutManager(this));
        recyclerViewComment.setFocusable(false);
        recyclerViewComment.setNestedScrollingEnabled(false);


        // With no network no request is made: the progress bar is removed and an alert shown, and
        // both panels stay hidden.
        if (method.isNetworkAvailable()) {
            if (method.isLogin()) {
                scd(method.userId());
            } else {
                // Guests are sent to the server with user id "0".
                scd("0");
            }
        } else {
            progressBar.setVisibility(View.GONE);
            method.alertBox(getResources().getString(R.string.internet_connection));
        }
    }

    /**
     * Handles an AddComment event from GlobalBus for the shown book. A reply (parent_id other than
     * "0") only raises the parent's total_reply, for example "2" becomes "3". A top-level comment
     * is rebuilt as a CommentList and placed first. The adapter is created if it did not exist
     * yet, and the panel's visibility is then set from the list size.
     */
    @Subscribe
    public void getNotify(Events.AddComment add) {
        if (bookDetailRP != null) {
            if (bookDetailRP.getId().equals(add.getBook_id())) {
                if (!add.getParent_id().equals("0")) {
                    for (CommentList commentList : commentLists) {
                        // The loop stops at the first comment whose id matches the parent; if the
                        // parent is not in this list nothing changes.
                        if (commentList.getComment_id().equals(add.getParent_id())) {
                            int replyCount = Integer.parseInt(commentList.getTotal_reply());
                            replyCount = replyCount + 1;
                            commentList.setTotal_reply("" + replyCount);
                            break;
                        }
                    }
                } else {
                    CommentList comment = new CommentList(add.getComment_id(), add.getBook_id(), add.getUser_id(), add.getUser_name(), add.getUser_image(), add.getComment_text(), add.getComment_date(), add.getParent_id(), add.getReply_id(), add.getReply_user_name(), add.getReply_user_profile(), add.getTotal_reply(), add.getTotal_likes(), add.getIs_liked());
                    // Index 0 puts the new comment at the top, the same order the Comment method
                    // uses.
                    commentLists.add(0, comment);
                }
                if (commentAdapter == null) {
                    commentAdapter = new CommentAdapter(BookDetail.this, commentLists, bookDetailRP.getAid());
                    recyclerViewComment.setAdapter(commentAdapter);
                } else {
                    // A whole-list refresh covers both an insert at the top and a reply count
                    // changed in place.
                    commentAdapter.notifyDataSetChanged();
                }
            }

            // This visibility update runs for every AddComment event once the book is loaded,
            // whichever book the event names.
            if (commentLists.size() == 0) {
                conComment.setVisibility(View.GONE);
            } else {
                conComment.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Applies the is_fav flag of a Favourite event once the book has loaded. "true" shows the
     * filled bookmark in the selected colour; any other value shows the outline icon in the normal
     * control colour.
     */
    @Subscribe
    public void getNotify(Events.Favourite fav) {
        if (bookDetailRP != null) {
            if (fav.getIs_fav().equals("true")) {
                imageViewBookmark.setImageDrawable(getResources().getDrawable(R.drawable.ic_baseline_bookmark_24));
                imageViewBookmark.setColorFilter(getResources().getColor(R.color.read_bottom_bar_icon_selected_color));
            } else {
                imageViewBookmark.setImageDrawable(getResources().getDrawable(R.drawable.ic_baseline_bookmark_border_24));
                imageViewBookmark.setColorFilter(getResources().getColor(R.color.imageView_control_bookDetail));
            }
        }
    }

    /**
     * Applies the is_liked flag of a Like event once the book has loaded. "true" shows the filled
     * heart in the selected colour; any other value shows the outline heart.
     */
    @Subscribe
    public void getNotify(Events.Like like) {
        if (bookDetailRP != null) {
            if (like.getIs_liked().equals("true")) {
                imageViewLike.setImageDrawable(getResources().getDrawable(R.drawable.ic_baseline_favorite_24));
                imageViewLike.setColorFilter(getResources().getColor(R.color.read_bottom_bar_icon_selected_color));
            } else {
                imageViewLike.setImageDrawable(getResources().getDrawable(R.drawable.ic_baseline_favorite_border_24));
                imageViewLike.setColorFilter(getResources().getColor(R.color.imageView_control_bookDetail));
            }
        }
    }

    /**
     * Handles a DeleteComment event. Entries are removed from commentLists by matching comment_id,
     * but only when the event's type is something other than "comment" and its book id equals this
     * book's. The panel is then shown or hidden from the remaining list size.
     */
    @Subscribe
    public void getNotify(Events.DeleteComment deleteComment) {

        if (bookDetailRP != null) {
            bookDetailRP.getId().equals(deleteComment.getBook_id());
            if (!deleteComment.getType().equals("comment")) {
                if (bookDetailRP.getId().equals(deleteComment.getBook_id())) {
                    for (int i = 0; i < commentLists.size(); i++) {
                        if (deleteComment.getComment_id().equals(commentLists.get(i).getComment_id())) {
                            commentLists.remove(i);
                            if (commentAdapter != null) {
                                commentAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }

            if (commentLists.size() == 0) {
                conComment.setVisibility(View.GONE);
            } else {
                conComment.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu holding the share item; returning true makes it visible.
        getMenuInflater().inflate(R.menu.menu_scd, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The up arrow goes through onBackPressed, so the keyboard is hidden before the screen
            // closes.
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.menu_share:
                externalShare();
                break;
            // Other items get the default handling and its own return value; the two cases above
            // return true.
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Loads the book for user_id with get_single_book. On status "1" it fills the screen and wires
     * the controls; status "2" passes the message to method.suspend; other statuses show conNoData
     * and the server's message. Any exception or network failure shows conNoData. The progress bar
     * is hidden on every path, and most controls get their click handlers only here, so they do
     * nothing before the book arrives.
     */
    public void scd(final String user_id) {
        progressBar.setVisibility(View.VISIBLE);
        // The request body starts as the Gson tree of a new API object, so its fields go out with
        // the call; the call-specific fields are added on top.
        JsonObject parameters = new Gson().toJsonTree(new API(BookDetail.this)).getAsJsonObject();
        parameters.addProperty("book_id", bookId);
        parameters.addProperty("user_id", user_id);
        parameters.addProperty("method_name", "get_single_book");
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        // The JSON text is passed through API.toBase64 before Retrofit sends it. enqueue runs the
        // call off the main thread, and Retrofit on Android delivers the callbacks on the main
        // thread, so they can update views directly.
        Call<BookDetailRP> callbackCall = apiInterface.getBookDetail(API.toBase64(parameters.toString()));

        callbackCall.enqueue(new Callback<BookDetailRP>() {
            @Override
            public void onResponse(@NonNull Call<BookDetailRP> call, @NonNull Response<BookDetailRP> response) {
                try {
                    // body() is null for a non-2xx reply. The resulting exception is caught below,
                    // which shows conNoData and removes the progress bar.
                    bookDetailRP = response.body();
                    Log.d("res",bookDetailRP.toString());
                    if (bookDetailRP.getStatus().equals("1")) {
                        toolbar.setTitle(bookDetailRP.getBook_title());

                        // The flags arrive as strings: "true" gives the filled, highlighted icon
                        // and any other value the outline icon. The same rule is used for is_liked
                        // below and for is_follow further down.
                        if (bookDetailRP.getIs_fav().equals("true")) {
                            imageViewBookmark.setImageDrawable(getResources().getDrawable(R.drawable.ic_baseline_bookmark_24));
                            imageViewBookmark.setColorFilter(getResources().getColor(R.color.read_bottom_bar_icon_selected_color));
                        } else {
                            imageViewBookmark.setImageDrawable(getResources().getDrawable(R.drawable.ic_baseline_bookmark_border_24));
                            imageViewBookmark.setColorFilter(getResources().getColor(R.color.imageView_control_bookDetail));
                        }

                        if (bookDetailRP.getIs_liked().equals("true")) {
                            imageViewLike.setImageDrawable(getResources().getDrawable(R.drawable.ic_baseline_favorite_24));
                            imageViewLike.setColorFilter(getResources().getColor(R.color.read_bottom_bar_icon_selected_color));
                        } else {
                            imageViewLike.setImageDrawable(getResources().getDrawable(R.drawable.ic_baseline_favorite_border_24));
                            imageViewLike.setColorFilter(getResources().getColor(R.color.imageView_control_bookDetail));
                        }

                        // An empty reading_time hides the time row. Otherwise the value is parsed
                        // as an integer (e.g. "90" goes to convertToHrMin(90)), so a non-numeric
                        // value throws and lands in the catch below.
                        if (bookDetailRP.getReading_time().equals("")) {
                            conTime.setVisibility(View.GONE);
                        } else {
                            textViewTime.setText(method.convertToHrMin(Integer.parseInt(bookDetailRP.getReading_time())));
                            conTime.setVisibility(View.VISIBLE);
                        }

                        // The count is raised locally so the figure shown includes this visit:
                        // "41" from the server is stored back as "42" and displayed through
                        // Method.Format.
                        int viewNo = Integer.parseInt(bookDetailRP.getBook_views()) + 1;
                        bookDetailRP.setBook_views(String.valueOf(viewNo));

                        Glide.with(BookDetail.this).load(bookDetailRP.getBook_cover_img()).placeholder(R.drawable.placeholder_portable).into(imageViewBookCover);
                        // An empty description hides its view; otherwise the text is rendered as
                        // HTML.
                        if (bookDetailRP.getBook_description().equals("")) {
                            textViewDescription.setVisibility(View.GONE);
                        } else {
                            textViewDescription.setText(Html.fromHtml(bookDetailRP.getBook_description()));
                        }

                        textViewBookName.setText(bookDetailRP.getBook_title());
                        textViewAuthor.setText(bookDetailRP.getAuthor_name());
                        textViewAuthorBig.setText(bookDetailRP.getAuthor_name());
                        textViewRating.setText(bookDetailRP.getTotal_rate());
                        // Views and followers must be integer strings, because both are parsed
                        // before formatting.
                        textViewView.setText(Method.Format(Integer.parseInt(bookDetailRP.getBook_views())) + " views");
                        textViewFollowers.setText(Method.Format(Integer.parseInt(bookDetailRP.getAuthor_followers())) + " " + getResources().getString(R.string.followers));
                        // Both ratings are parsed as floats. A user_rate of "0" means the user has
                        // not rated yet, which is also how the rating dialog reads it.
                        ratingBar.setRating(Float.parseFloat(bookDetailRP.getRate_avg()));
                        ratingBigBar.setRating(Float.parseFloat(bookDetailRP.getUser_rate()));
                        // Tapping the user's own rating bar starts the same get_rating flow as the
                        // rating icon and the rate button.
                        ratingBigBar.setOnClickListener(v -> {
                            if (method.isLogin()) {
                                myRating(bookDetailRP.getId(), method.userId());
                            } else {
                                Method.loginBack = true;
                                startActivity(new Intent(BookDetail.this, Login.class));
                            }
                        });
                        Glide.with(BookDetail.this).load(bookDetailRP.getAuthor_image()).placeholder(R.drawable.profile).into(imageViewAuthor);
                        Glide.with(BookDetail.this).load(bookDetailRP.getAuthor_image()).placeholder(R.drawable.profile).into(circleImageView);
                        // The author's picture, name and follower count all lead to viewAuthor, as
                        // does conAuthor below.
                        circleImageView.setOnClickListener(v -> viewAuthor(bookDetailRP.getAid(), bookDetailRP.getAuthor_name()));
                        textViewAuthorBig.setOnClickListener(v -> viewAuthor(bookDetailRP.getAid(), bookDetailRP.getAuthor_name()));
                        textViewFollowers.setOnClickListener(v -> viewAuthor(bookDetailRP.getAid(), bookDetailRP.getAuthor_name()));

                        // The related section is hidden when the list is empty. Otherwise a
                        // BookHomeAdapter in "related_scd" mode gets onClick, so tapping an item
                        // runs the navigation lambda from onCreate and finishes this screen.
                        if (bookDetailRP.getBookLists().size() == 0) {
                            conRelated.setVisibility(View.GONE);
                        } else {
                            conRelated.setVisibility(View.VISIBLE);
                            BookHomeAdapter adapter = new BookHomeAdapter(BookDetail.this, bookDetailRP.getBookLists(), "related_scd", onClick);
                            recyclerViewRelated.setAdapter(adapter);
                        }

                        // Appended rather than replaced, so commentLists stays the single list
                        // object shared by the adapter and the event handlers.
                        commentLists.addAll(bookDetailRP.getCommentLists());
                        if (commentLists.size() == 0) {
                            conComment.setVisibility(View.GONE);
                        } else {
                            conComment.setVisibility(View.VISIBLE);
                            commentAdapter = new CommentAdapter(BookDetail.this, commentLists, bookDetailRP.getAid());
                            recyclerViewComment.setAdapter(commentAdapter);
                        }

                        // One genre chip per entry is added to chipGroup; this runs once per
                        // successful load.
                        setGenre(bookDetailRP.getGids());
                        // The main content becomes visible only after the fields above have been
                        // set.
                        conMain.setVisibility(View.VISIBLE);

                        conAuthor.setOnClickListener(v -> viewAuthor(bookDetailRP.getAid(), bookDetailRP.getAuthor_name()));
                        // Bookmark toggle. The icon bounces on every tap; for a logged-in user,
                        // method.addToFav's callback sets the icon from the returned is_fav and
                        // ignores an empty result.
                        conBookmark.setOnClickListener(v -> {
                            imageViewBookmark.startAnimation(myAnim);
                            if (method.isLogin()) {
                                FavouriteIF favouriteIF = (is_fav, extra) -> {
                                    if (!is_fav.equals("")) {
                                        if (is_fav.equals("true")) {
                                            imageViewBookmark.setImageDrawable(getResources().getDrawable(R.drawable.ic_baseline_bookmark_24));
                                            imageViewBookmark.setColorFilter(getResources().getColor(R.color.read_bottom_bar_icon_selected_color));
                                        } else {
                                            imageViewBookmark.setImageDrawable(getResources().getDrawable(R.drawable.ic_baseline_bookmark_border_24));
                                            imageViewBookmark.setColorFilter(getResources().getColor(R.color.imageView_control_bookDetail));
                                        }
                                    }
                                };
                                method.addToFav(bookDetailRP.getId(),method.userId(), favouriteIF);
                            }else{
                                // A guest is sent to Login with Method.loginBack set to true. The
                                // same guard protects like, rate, report, comment and follow.
                                Method.loginBack = true;
                                startActivity(new Intent(BookDetail.this, Login.class));
                            }
                        });

                        // The like handling is in likeBook, which applies the same login guard.
                        conLike.setOnClickListener(v -> likeBook());

                        // The read icon and the read button both call continueBook, after a
                        // network check. For a logged-in reader, continueBook first sends
                        // user_continue_book to the server.
                        conRead.setOnClickListener(v -> {
                            imageViewRead.startAnimation(myAnim);
                            if (method.isNetworkAvailable()) {
                                continueBook(bookDetailRP.getId());
                            } else {
                                method.alertBox(getResources().getString(R.string.internet_connection));
                            }
                        });
                        buttonRead.setOnClickListener(v -> {
                            if (method.isNetworkAvailable()) {
                                continueBook(bookDetailRP.getId());
                            } else {
                                method.alertBox(getResources().getString(R.string.internet_connection));
                            }
                        });

                        conReport.setOnClickListener(v -> {
                            imageViewReport.startAnimation(myAnim);
                            if (method.isLogin()) {
                                getReport(method.userId(), bookDetailRP.getId());
                            } else {
                                Method.loginBack = true;
                                startActivity(new Intent(BookDetail.this, Login.class));
                            }
                        });
                        // The full comment list opens in AllComment with the book id and the
                        // author id.
                        textViewComment.setOnClickListener(v -> startActivity(new Intent(BookDetail.this, AllComment.class)
                                .putExtra("bookId", bookDetailRP.getId())
                                .putExtra("authorId", bookDetailRP.getAid())));

                        // "View all" for related books opens Books in "subCategory" mode, passing
                        // cat_id as both id and subId.
                        textViewRelViewAll.setOnClickListener(v -> startActivity(new Intent(BookDetail.this, Books.class)
                                .putExtra("type", "subCategory")
                                .putExtra("id", bookDetailRP.getCat_id())
                                .putExtra("subId", bookDetailRP.getCat_id())
                                .putExtra("title", getResources().getString(R.string.related_books))));

                        // The rating icon, the rate button and the user's rating bar all lead to
                        // myRating for logged-in users.
                        imageViewRating.setOnClickListener(v -> {
                            imageViewRating.startAnimation(myAnim);
                            if (method.isLogin()) {
                                myRating(bookDetailRP.getId(), method.userId());
                            } else {
                                Method.loginBack = true;
                                startActivity(new Intent(BookDetail.this, Login.class));
                            }
                        });
                        buttonRate.setOnClickListener(v -> {
                            if (method.isLogin()) {
                                myRating(bookDetailRP.getId(), method.userId());
                            } else {
                                Method.loginBack = true;
                                startActivity(new Intent(BookDetail.this, Login.class));
                            }
                        });

                        imageViewShare.setOnClickListener(v -> externalShare());

                        // Send requires login and rejects an empty comment with an error on the
                        // field. It then hides the keyboard and, with a network connection, clears
                        // the box and calls Comment. Offline, the typed text is kept and an alert
                        // is shown.
                        imageViewSend.setOnClickListener(v -> {
                            if (method.isLogin()) {
                                editTextComment.setError(null);
                                String cmt = editTextComment.getText().toString();
                                if (cmt.isEmpty()) {
                                    editTextComment.requestFocus();
                                    editTextComment.setError(getResources().getString(R.string.please_enter_comment));
                                } else {
                                    editTextComment.clearFocus();
                                    imm.hideSoftInputFromWindow(editTextComment.getWindowToken(), 0);
                                    if (method.isNetworkAvailable()) {
                                        // The box is cleared before the request goes out; Comment
                                        // clears it again when the server reports success.
                                        editTextComment.setText("");
                                        Comment(method.userId(), bookDetailRP.getId(), cmt);
                                    } else {
                                        method.alertBox(getResources().getString(R.string.internet_connection));
                                    }
                                }
                            } else {
                                Method.loginBack = true;
                                startActivity(new Intent(BookDetail.this, Login.class));
                            }
                        });


                        // Readers looking at their own book see no follow button.
                        if (bookDetailRP.getAid().equals(method.userId()))
                            buttonFollow.setVisibility(View.GONE);
                        else
                            buttonFollow.setVisibility(View.VISIBLE);


                        // Initial follow state: "true" shows the following label in button_bg on
                        // the light background; anything else shows the follow label in white on
                        // button_bg.
                        if (bookDetailRP.getIs_follow().equals("true")) {
                            buttonFollow.setText(getResources().getString(R.string.author_following));
                            buttonFollow.setTextColor(getResources().getColor(R.color.button_bg));
                            buttonFollow.setBackgroundColor(getResources().getColor(R.color.authorDetail_bg_authorBook));
                        }
                        else {
                            buttonFollow.setText(getResources().getString(R.string.author_follow));
                            buttonFollow.setTextColor(getResources().getColor(R.color.white));
                            buttonFollow.setBackgroundColor(getResources().getColor(R.color.button_bg));
                        }

                        buttonFollow.setOnClickListener(v -> {
                            if (method.isLogin()) {
                                // Callback from method.addToFollow. An empty result is ignored.
                                // Otherwise is_follow is stored and the follower count moves by
                                // one, e.g. "10" becomes "11" on follow or "9" on unfollow, and
                                // the text is set from the raw number rather than through
                                // Method.Format.
                                FollowIF followIF = (is_follow, extra) -> {
                                    if (!is_follow.equals("")) {
                                        bookDetailRP.setIs_follow(is_follow);
                                        if (is_follow.equals("true")) {
                                            buttonFollow.setText(getResources().getString(R.string.author_following));
                                            buttonFollow.setTextColor(getResources().getColor(R.color.button_bg));
                                            buttonFollow.setBackgroundColor(getResources().getColor(R.color.authorDetail_bg_authorBook));

                                            Integer followers = Integer.parseInt(bookDetailRP.getAuthor_followers()) + 1;
                                            bookDetailRP.setAuthor_followers(followers.toString());
                                            textViewFollowers.setText(bookDetailRP.getAuthor_followers() + " " + getResources().getString(R.string.followers));
                                        } else {
                                            buttonFollow.setText(getResources().getString(R.string.author_follow));
                                            buttonFollow.setTextColor(getResources().getColor(R.color.white));
                                            buttonFollow.setBackgroundColor(getResources().getColor(R.color.button_bg));

                                            Integer followers = Integer.parseInt(bookDetailRP.getAuthor_followers()) - 1;
                                            bookDetailRP.setAuthor_followers(followers.toString());
                                            textViewFollowers.setText(bookDetailRP.getAuthor_followers() + " " + getResources().getString(R.string.followers));
                                        }
                                    }
                                };

                                // Unfollowing asks for confirmation in a dialog; following is sent
                                // straight away.
                                if (bookDetailRP.getIs_follow().equals("true")) {

                                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(BookDetail.this,R.style.DialogTitleTextStyle);
                                    builder.setMessage(getResources().getString(R.string.unfollow_msg));
                                    builder.setCancelable(true);
                                    builder.setPositiveButton(
                                            getResources().getString(R.string.yes),
                                            (dialog, id) -> method.addToFollow(bookDetailRP.getAid(), method.userId(), followIF));

                                    builder.setNegativeButton(
                                            getResources().getString(R.string.no),
                                            (dialog, id) -> dialog.dismiss());

                                    AlertDialog alert = builder.create();

                                    alert.show();

                                } else {
                                    method.addToFollow(bookDetailRP.getAid(), method.userId(), followIF);
                                }

                            } else {
                                Method.loginBack = true;
                                startActivity(new Intent(BookDetail.this, Login.class));
                            }
                        });

                        // The series button appears only for a book marked "1" as part of a series
                        // whose parent id is not "0". It opens BookInfo on the parent in "content"
                        // mode without finishing this screen.
                        if (bookDetailRP.getIs_part_of_series().equals("1") && !bookDetailRP.getParent_id().equals("0")){
                            conGotoseries.setVisibility(View.VISIBLE);
                            buttonGotoseries.setOnClickListener(v -> {
                                startActivity(new Intent(BookDetail.this, BookInfo.class)
                                        .putExtra("seriesId", bookDetailRP.getParent_id())
                                        .putExtra("type", "content"));
                            });
                        }else {
                            conGotoseries.setVisibility(View.GONE);
                        }

                    } else if (bookDetailRP.getStatus().equals("2")) {
                        // Status "2" passes the server message to method.suspend and leaves both
                        // panels hidden.
                        method.suspend(bookDetailRP.getMessage());
                    } else {
                        // Any other status shows the no-data panel together with the server's
                        // message.
                        conNoData.setVisibility(View.VISIBLE);
                        method.alertBox(bookDetailRP.getMessage());
                    }
                } catch (Exception e) {
                    // Any exception while filling the views, such as a non-numeric count, ends
                    // here and shows the no-data panel.
                    Log.d("exception_error", e.toString());
                    conNoData.setVisibility(View.VISIBLE);
                }
                // Runs after the success path and after a caught exception alike.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(@NonNull Call<BookDetailRP> call, @NonNull Throwable t) {
                Log.e("fail", t.toString());
                // A network failure shows the no-data panel and removes the progress bar.
                conNoData.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Opens the user's own Profile when the author id equals the current user id; otherwise opens
     * AuthorBook for that author with the name as title and an empty type.
     */
    public void viewAuthor(String aid, String authorName) {
        if (aid.equals(method.userId()))
            startActivity(new Intent(BookDetail.this, Profile.class));
        else
            startActivity(new Intent(BookDetail.this, AuthorBook.class)
                    .putExtra("title", authorName)
                    .putExtra("id", aid)
                    .putExtra("type", ""));
    }

    /**
     * For a logged-in user, sends user_continue_book and opens the book only when both status and
     * success are "1". A success other than "1" shows getMsg, and status "2" suspends. Guests open
     * the book directly with no request. A failed request or an exception is only logged, and the
     * book does not open.
     */
    public void continueBook(String id) {
        if (method.isLogin()) {
            JsonObject parameters = new Gson().toJsonTree(new API(BookDetail.this)).getAsJsonObject();
            parameters.addProperty("user_id", method.userId());
            parameters.addProperty("book_id", id);
            parameters.addProperty("method_name", "user_continue_book");
            ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
            Call<DataRP> callbackCall = apiInterface.submitContinueReading(API.toBase64(parameters.toString()));

            callbackCall.enqueue(new Callback<DataRP>() {
                @Override
                public void onResponse(@NonNull Call<DataRP> call, @NonNull Response<DataRP> response) {
                    try {
                        DataRP dataRP = response.body();
                        if (dataRP.getStatus().equals("1")) {
                            if (dataRP.getSuccess().equals("1")) {
                                openBook();
                            } else {
                                method.alertBox(dataRP.getMsg());
                            }
                        } else if (dataRP.getStatus().equals("2")) {
                            method.suspend(dataRP.getMessage());
                        } else {
                            method.alertBox(dataRP.getMessage());
                        }
                    } catch (Exception e) {
                        Log.d("exception_error", e.toString());
                    }
                }

                @Override
                public void onFailure(@NonNull Call<DataRP> call, @NonNull Throwable t) {
                    Log.e("fail", t.toString());
                }
            });
        } else {
            openBook();
        }
    }

    /**
     * Picks the reader from book_file_type and the file URL. "content" books open in Read, with
     * the URL passed under the extra "type". Otherwise a URL containing ".epub" anywhere goes to
     * DownloadEpub with the book id, and any other URL opens in PDFShow as a "link". Its callers
     * are handlers installed by scd, so bookDetailRP is loaded by then.
     */
    private void openBook() {
        isRead = true;
        if (bookDetailRP.getBook_file_type().equals("content")) {
            startActivity(new Intent(BookDetail.this, Read.class)
                    .putExtra("id", bookDetailRP.getId())
                    .putExtra("type", bookDetailRP.getBook_file_url())
                    .putExtra("title", bookDetailRP.getBook_title()));
        } else {
            if (bookDetailRP.getBook_file_url().contains(".epub")) {
                new DownloadEpub(BookDetail.this).pathEpub(bookDetailRP.getBook_file_url(), bookDetailRP.getId());
            } else {
                startActivity(new Intent(BookDetail.this, PDFShow.class)
                        .putExtra("id", bookDetailRP.getId())
                        .putExtra("link", bookDetailRP.getBook_file_url())
                        .putExtra("toolbarTitle", bookDetailRP.getBook_title())
                        .putExtra("type", "link"));
            }
        }
    }

    /**
     * Fetches the user's current rating with get_rating. When status and success are both "1", it
     * shows a rating dialog preset to that rating; a success other than "1" shows nothing. Status
     * "2" suspends and other statuses show the message.
     */
    private void myRating(final String bookId, final String userId) {
        JsonObject parameters = new Gson().toJsonTree(new API(BookDetail.this)).getAsJsonObject();
        parameters.addProperty("book_id", bookId);
        parameters.addProperty("user_id", userId);
        parameters.addProperty("method_name", "get_rating");
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<MyRatingRP> callbackCall = apiInterface.getMyRating(API.toBase64(parameters.toString()));

        callbackCall.enqueue(new Callback<MyRatingRP>() {
            @Override
            public void onResponse(@NonNull Call<MyRatingRP> call, @NonNull Response<MyRatingRP> response) {
                try {
                    MyRatingRP myRatingRP = response.body();
                    if (myRatingRP.getStatus().equals("1")) {
                        if (myRatingRP.getSuccess().equals("1")) {
                            final Dialog dialog = new Dialog(BookDetail.this);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.rating_dialog);

                            // The dialog's decor view is switched to right-to-left when
                            // method.isRtl() reports an RTL setup.
                            if (method.isRtl()) {
                                dialog.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                            }

                            // The dialog is not cancelable, so back press and outside taps do not
                            // close it; only its cancel and submit buttons do.
                            dialog.setCancelable(false);
                            // A transparent window background lets the layout's own shape show;
                            // the width fills the screen and the height follows the content.
                            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                            MaterialTextView buttonSubmit = dialog.findViewById(R.id.button_ratingDialog);
                            MaterialTextView buttonCancel = dialog.findViewById(R.id.button_cancel_ratingDialog);
                            RatingView ratingBar = dialog.findViewById(R.id.ratingBar_ratingDialog);
                            TextInputEditText editText = dialog.findViewById(R.id.edittext_review);

                            ratingBar.setRating(0);
                            // Each change stores the new value in the shared rate field, truncated
                            // to an int, for submit to read; for example 4.0 is stored as 4.
                            ratingBar.setOnRatingChangedListener((oldRating, newRating) -> rate = (int) newRating);

                            buttonCancel.setOnClickListener(view -> dialog.dismiss());
                            buttonSubmit.setOnClickListener(view -> {
                                if (method.isNetworkAvailable()) {
                                    // Submit needs a network connection and a rate above 0.
                                    // ratingSend and any Comment are then fired as separate
                                    // requests, and the dialog closes without waiting for either
                                    // reply.
                                    if (rate > 0) {
                                        ratingSend(rate, userId, bookId);
                                        String review = editText.getText().toString();
                                        // A user_rate of "0" marks a first rating. For example,
                                        // rate 3 with an empty review posts the average_comment
                                        // string. Later ratings post a comment only when text was
                                        // typed.
                                        if (myRatingRP.getUser_rate().equals("0") && review.equals("")) {
                                            // A first rating without text gets a stock comment for its star count
                                            switch (rate) {
                                                case 1:
                                                    review = getResources().getString(R.string.poor_comment);
                                                    break;
                                                case 2:
                                                    review = getResources().getString(R.string.fair_comment);
                                                    break;
                                                case 3:
                                                    review = getResources().getString(R.string.average_comment);
                                                    break;
                                                case 4:
                                                    review = getResources().getString(R.string.good_comment);
                                                    break;
                                                case 5:
                                                    review = getResources().getString(R.string.great_comment);
                                                    break;
                                            }
                                            Comment(userId, bookId, review);
                                        } else if (!review.equals("")) {
                                            Comment(userId, bookId, review);
                                        }
                                        dialog.dismiss();
                                    } else {
                                        method.alertBox(getResources().getString(R.string.rating_status));
                                    }
                                } else {
                                    method.alertBox(getResources().getString(R.string.internet_connection));
                                }
                            });

                            // Replaces the 0 set above with the user's saved rating, parsed as a
                            // float.
                            ratingBar.setRating(Float.parseFloat(myRatingRP.getUser_rate()));
                            // Closing the dialog by either button resets isRead to false.
                            dialog.setOnDismissListener(dialog1 -> isRead = false);
                            dialog.show();
                        }
                    } else if (myRatingRP.getStatus().equals("2")) {
                        method.suspend(myRatingRP.getMessage());
                    } else {
                        method.alertBox(myRatingRP.getMessage());
                    }
                } catch (Exception e) {
                    Log.d("exception_error", e.toString());
                }
            }

            @Override
            public void onFailure(@NonNull Call<MyRatingRP> call, @NonNull Throwable t) {
                Log.e("fail", t.toString());
            }
        });
    }

    /**
     * Sends book_rating with the integer rate. On success, copies the new average and total from
     * the reply and the local rate into bookDetailRP, refreshes the small bar, the user's bar and
     * the count text, and sets is_rated to "true". A success flag other than "1" changes nothing;
     * status "2" suspends and other statuses show the message.
     */
    public void ratingSend(final int rate, final String userId, final String bookId) {
        JsonObject parameters = new Gson().toJsonTree(new API(BookDetail.this)).getAsJsonObject();
        parameters.addProperty("book_id", bookId);
        parameters.addProperty("user_id", userId);
        parameters.addProperty("rate", rate);
        parameters.addProperty("method_name", "book_rating");
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<RatingRP> callbackCall = apiInterface.submitRating(API.toBase64(parameters.toString()));

        callbackCall.enqueue(new Callback<RatingRP>() {
            @Override
            public void onResponse(@NonNull Call<RatingRP> call, @NonNull Response<RatingRP> response) {
                try {
                    RatingRP ratingRP = response.body();
                    if (ratingRP.getStatus().equals("1")) {
                        if (ratingRP.getSuccess().equals("1")) {
                            bookDetailRP.setRate_avg(ratingRP.getRate_avg());
                            bookDetailRP.setTotal_rate(ratingRP.getTotal_rate());
                            // The user's rate is stored from the local value (4 becomes "4"), not
                            // read from the reply.
                            bookDetailRP.setUser_rate(Integer.toString(rate));
                            ratingBar.setRating(Float.parseFloat(ratingRP.getRate_avg()));
                            ratingBigBar.setRating(Float.parseFloat(bookDetailRP.getUser_rate()));
                            textViewRating.setText(ratingRP.getTotal_rate());
                            bookDetailRP.setIs_rated("true");
                        }
                    } else if (ratingRP.getStatus().equals("2")) {
                        method.suspend(ratingRP.getMessage());
                    } else {
                        method.alertBox(ratingRP.getMessage());
                    }
                } catch (Exception e) {
                    Log.d("exception_error", e.toString());
                }
            }

            @Override
            public void onFailure(@NonNull Call<RatingRP> call, @NonNull Throwable t) {
                Log.e("fail", t.toString());
            }
        });
    }

    /**
     * Loads any earlier report text with get_report and, on status "1", shows a report dialog
     * prefilled with it. Submit requires non-empty text, hides the keyboard, calls submitReport
     * and closes the dialog before that reply arrives. Status "2" suspends and other statuses show
     * the message.
     */
    public void getReport(final String userId, final String bookId) {
        JsonObject parameters = new Gson().toJsonTree(new API(BookDetail.this)).getAsJsonObject();
        parameters.addProperty("user_id", userId);
        parameters.addProperty("book_id", bookId);
        parameters.addProperty("method_name", "get_report");
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<GetReportRP> callbackCall = apiInterface.getBookReport(API.toBase64(parameters.toString()));

        callbackCall.enqueue(new Callback<GetReportRP>() {
            @Override
            public void onResponse(@NonNull Call<GetReportRP> call, @NonNull Response<GetReportRP> response) {
                try {
                    GetReportRP reportRP = response.body();
                    if (reportRP.getStatus().equals("1")) {
                        final Dialog dialog = new Dialog(BookDetail.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.report_dialog);

                        if (method.isRtl()) {
                            dialog.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                        }

                        dialog.setCancelable(false);
                        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                        TextInputEditText editText_report = dialog.findViewById(R.id.editText_report_dialog);
                        MaterialButton button_submit = dialog.findViewById(R.id.button_submit_review_dialog);
                        MaterialButton button_close = dialog.findViewById(R.id.button_close_review_dialog);

                        // The previous report from the server is placed in the field, so the user
                        // edits it rather than starting from blank.
                        editText_report.setText(reportRP.getReport());

                        button_submit.setOnClickListener(v -> {
                            editText_report.setError(null);
                            String report = editText_report.getText().toString();

                            // Empty text keeps the dialog open with an error shown on the field.
                            if (report.equals("") || report.isEmpty()) {
                                editText_report.requestFocus();
                                editText_report.setError(getResources().getString(R.string.please_enter_comment));
                            } else {
                                editText_report.clearFocus();
                                imm.hideSoftInputFromWindow(editText_report.getWindowToken(), 0);
                                submitReport(userId, bookId, report);
                                dialog.dismiss();
                            }
                        });

                        button_close.setOnClickListener(v -> dialog.dismiss());

                        dialog.show();
                    } else if (reportRP.getStatus().equals("2")) {
                        method.suspend(reportRP.getMessage());
                    } else {
                        method.alertBox(reportRP.getMessage());
                    }
                } catch (Exception e) {
                    Log.d("exception_error", e.toString());
                }
            }

            @Override
            public void onFailure(@NonNull Call<GetReportRP> call, @NonNull Throwable t) {
                Log.e("fail", t.toString());
            }
        });
    }

    /**
     * Sends book_report with the report text. Status "1" shows the reply's getMsg, status "2"
     * suspends, and other statuses show getMessage. A network failure or exception is only logged.
     */
    public void submitReport(final String userId, final String bookId, final String report) {
        JsonObject parameters = new Gson().toJsonTree(new API(BookDetail.this)).getAsJsonObject();
        parameters.addProperty("user_id", userId);
        parameters.addProperty("book_id", bookId);
        parameters.addProperty("report", report);
        parameters.addProperty("method_name", "book_report");
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<DataRP> callbackCall = apiInterface.submitBookReport(API.toBase64(parameters.toString()));

        callbackCall.enqueue(new Callback<DataRP>() {
            @Override
            public void onResponse(@NonNull Call<DataRP> call, @NonNull Response<DataRP> response) {
                try {
                    DataRP reportRP = response.body();
                    if (reportRP.getStatus().equals("1")) {
                        method.alertBox(reportRP.getMsg());
                    } else if (reportRP.getStatus().equals("2")) {
                        method.suspend(reportRP.getMessage());
                    } else {
                        method.alertBox(reportRP.getMessage());
                    }
                } catch (Exception e) {
                    Log.d("exception_error", e.toString());
                }
            }

            @Override
            public void onFailure(@NonNull Call<DataRP> call, @NonNull Throwable t) {
                Log.e("fail", t.toString());
            }
        });
    }

    /**
     * Posts comment_text with user_comment; it is called from the send button and from the rating
     * dialog. When status and success are both "1", it clears the input, inserts the returned
     * comment at index 0, shows the panel, and then creates the adapter (if scd found no comments)
     * or refreshes it.
     */
    private void Comment(final String userId, String bookId, final String comment) {
        JsonObject parameters = new Gson().toJsonTree(new API(BookDetail.this)).getAsJsonObject();
        parameters.addProperty("book_id", bookId);
        parameters.addProperty("user_id", userId);
        parameters.addProperty("comment_text", comment);
        parameters.addProperty("method_name", "user_comment");
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<UserCommentRP> callbackCall = apiInterface.submitComment(API.toBase64(parameters.toString()));

        callbackCall.enqueue(new Callback<UserCommentRP>() {
            @Override
            public void onResponse(@NonNull Call<UserCommentRP> call, @NonNull Response<UserCommentRP> response) {
                try {
                    UserCommentRP userCommentRP = response.body();
                    if (userCommentRP.getStatus().equals("1")) {
                        if (userCommentRP.getSuccess().equals("1")) {
                            editTextComment.setText("");
                            commentLists.add(0, new CommentList(userCommentRP.getComment_id(), userCommentRP.getBook_id(), userCommentRP.getUser_id(), userCommentRP.getUser_name(), userCommentRP.getUser_profile(), userCommentRP.getComment_text(), userCommentRP.getComment_date(), userCommentRP.getParent_id(), userCommentRP.getReply_id(), userCommentRP.getReply_user_name(), userCommentRP.getReply_user_profile(), userCommentRP.getTotal_reply(), userCommentRP.getTotal_likes(), userCommentRP.getIs_liked()));

                            if (commentLists.size() == 0) {
                                conComment.setVisibility(View.GONE);
                            } else {
                                conComment.setVisibility(View.VISIBLE);
                                if (commentAdapter == null) {
                                    commentAdapter = new CommentAdapter(BookDetail.this, commentLists, bookDetailRP.getAid());
                                    recyclerViewComment.setAdapter(commentAdapter);
                                } else {
                                    commentAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    } else if (userCommentRP.getStatus().equals("2")) {
                        method.suspend(userCommentRP.getMessage());
                    } else {
                        method.alertBox(userCommentRP.getMessage());
                    }
                } catch (Exception e) {
                    Log.d("exception_error", e.toString());
                }
            }

            @Override
            public void onFailure(@NonNull Call<UserCommentRP> call, @NonNull Throwable t) {
                Log.e("fail", t.toString());
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Hides the keyboard of whatever view has focus before the default back handling closes
        // the screen.
        if (getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops GlobalBus from delivering events to this destroyed activity.
        GlobalBus.getBus().unregister(this);
        super.onDestroy();
    }

    /**
     * Bounces the like icon on every tap. For a logged-in user, calls method.addToLike, whose
     * callback sets the heart from the returned is_liked and ignores an empty result.
     */
    public void likeBook() {
        imageViewLike.startAnimation(myAnim);
        if (method.isLogin()) {
            LikeIF likeIF = (is_liked, extra) -> {
                if (!is_liked.equals("")) {
                    if (is_liked.equals("true")) {
                        imageViewLike.setImageDrawable(getResources().getDrawable(R.drawable.ic_baseline_favorite_24));
                        imageViewLike.setColorFilter(getResources().getColor(R.color.read_bottom_bar_icon_selected_color));
                    } else {
                        imageViewLike.setImageDrawable(getResources().getDrawable(R.drawable.ic_baseline_favorite_border_24));
                        imageViewLike.setColorFilter(getResources().getColor(R.color.imageView_control_bookDetail));
                    }
                }
            };
            method.addToLike(bookDetailRP.getId(),method.userId(), likeIF);
        } else {
            Method.loginBack = true;
            startActivity(new Intent(BookDetail.this, Login.class));
        }
    }

    /**
     * Inflates one Chip per genre from book_genre_layout, stores its GenreSpinnerList as the tag,
     * and makes a tap open Books in "genre" mode with that genre's id and name. An empty list adds
     * no chips.
     */
    private void setGenre(final ArrayList<GenreSpinnerList> tags) {
        for (int j = 0; j < tags.size(); j++) {
            final GenreSpinnerList tag = tags.get(j);
            // attachToRoot is false: chipGroup supplies the layout params, and addView below
            // attaches the chip.
            Chip chip = (Chip) this.getLayoutInflater().inflate(R.layout.book_genre_layout, chipGroup, false);
            chip.setText(tag.getGenre_name());
            chip.setTag(tag);
            chip.setOnClickListener(v -> startActivity(new Intent(BookDetail.this, Books.class)
                    .putExtra("title", tag.getGenre_name())
                    .putExtra("id", tag.getId())
                    .putExtra("type", "genre")));
            chipGroup.addView(chip);
        }
    }

    /**
     * Shares the book's share_link as plain text through a chooser. If the book has not loaded yet
     * (the toolbar share item is usable at once) or has no link, the "wrong" alert is shown
     * instead.
     */
    public void externalShare() {
        if (bookDetailRP != null && bookDetailRP.getShare_link() != null) {
            Intent shareintent = new Intent(android.content.Intent.ACTION_SEND);
            shareintent.setType("text/plain");
            shareintent.putExtra(Intent.EXTRA_TEXT, bookDetailRP.getShare_link());
            startActivity(Intent.createChooser(shareintent, getResources().getString(R.string.choose_one)));
        }else {
            method.alertBox(getResources().getString(R.string.wrong));
        }
    }

}
