/*
 * Shows one book's text in a WebView along with the reader actions around it: bookmark, like,
 * comment, share, following the author and rating. onCreate reads the book id from the launching
 * Intent, and getBook fetches the page. getBook's callback stores the response in readRP, which
 * later click handlers, bus events and the rating flow all read and update; only after that does
 * it attach the bottom-bar listeners. For a book that is part of a series, the same callback fills
 * the author card and calls getNextPart, which reveals a card that opens the following chapter in
 * a new Read. Leaving the screen or moving to the next chapter first offers a logged-in reader who
 * is not the author a one-time rating dialog, whose result goes through ratingSend and Comment.
 * Every request is a Gson JSON object, Base64-encoded and sent asynchronously with Retrofit.
 */
package com.cyterix.android.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.cyterix.android.R;
import com.cyterix.android.interfaces.FavouriteIF;
import com.cyterix.android.interfaces.FollowIF;
import com.cyterix.android.interfaces.LikeIF;
import com.cyterix.android.item.ContactList;
import com.cyterix.android.provider.PrefManager;
import com.cyterix.android.response.BookDetailRP;
import com.cyterix.android.response.MyRatingRP;
import com.cyterix.android.response.RatingRP;
import com.cyterix.android.response.ReadRP;
import com.cyterix.android.response.UserCommentRP;
import com.cyterix.android.rest.ApiClient;
import com.cyterix.android.rest.ApiInterface;
import com.cyterix.android.util.API;
import com.cyterix.android.util.Events;
import com.cyterix.android.util.GlobalBus;
import com.cyterix.android.util.Method;
import com.bumptech.glide.Glide;
import com.github.ornolfr.ratingview.RatingView;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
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

public class Read extends AppCompatActivity {

    private WebView webView;
    /**
     * Replaced in onCreate by the "id" Intent extra, which may be null; a null id skips the fetch
     * entirely. The same value is the book id sent when the back button or the next-part button
     * opens the rating prompt.
     */
    private String bookId = "";
    private String title;
    private ImageView imageViewBookmark, imageViewShare, imageViewComment, imageViewLike, imageViewNP, imageViewShareBig;
    private ConstraintLayout conBookmark, conShare, conComment, conLike, conSeries, conNextpart;
    private TextView textViewComment, textViewLike, textViewAuthorBig, textViewFollowers, textViewRatingNP, textViewViewNP, textViewTimeNP, textViewTitleNP, textViewDescriptionNP;
    private RatingView ratingBigBar;
    private CircleImageView circleImageView;
    private MaterialButton buttonFollow, buttonNextpart;
    private View viewNextPart;
    private Animation myAnim;
    private Method method;
    private ProgressBar progressBar;
    private ProgressDialog progressDialog;
    private InputMethodManager imm;
    /**
     * Holds the last getBook response body and is null before one arrives. onBackPressed, the
     * next-part gate and both bus handlers check for null because they can run earlier. The
     * bottom-bar handlers are attached only after a successful load, so they do not need the
     * check.
     */
    private ReadRP readRP;
    /**
     * Last get_chapter response; the next-part button reads its id, file URL and title at the
     * moment it is tapped.
     */
    private BookDetailRP bookDetailRP;
    public MaterialToolbar toolbar;
    /**
     * Star value last chosen in the rating dialog, cut to a whole number. Submit requires it to be
     * above zero, and its value selects the default comment.
     */
    private int rate = 0;
    private List<ContactList> contactLists;
    private EditText editTextContent;
    private TextInputEditText editTextTitle;
    private String saveType;
    /**
     * Gate for the rating prompt: it starts true and myRating clears it, so after one prompt the
     * back and next-part buttons behave normally.
     */
    private boolean isRead = true;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so its inflation interceptors apply to every view
        // this activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read);
        // Registers the AddComment and DeleteComment handlers below so they receive bus events for
        // as long as this screen exists.
        GlobalBus.getBus().register(this);
        // One bounce animation object is shared by the share, comment, bookmark and like icons.
        myAnim = AnimationUtils.loadAnimation(this, R.anim.bounce);
        method = new Method(this);
        method.forceRTLIfSupported();
        contactLists = new ArrayList<>();
        toolbar = findViewById(R.id.toolbar_read);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because the toolbar was just installed as the
        // action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        progressDialog = new ProgressDialog(this);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Keeps the soft keyboard closed when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        Intent intent = getIntent();
        bookId = intent.getStringExtra("id");
        title = intent.getStringExtra("title");
        // The Intent title shows at once; getBook replaces it with the server's title on success.
        toolbar.setTitle(title);

        progressBar = findViewById(R.id.progressBar_read);
        webView = findViewById(R.id.webView_read);
        imageViewBookmark = findViewById(R.id.image_bookmark_read);
        conBookmark = findViewById(R.id.con_bookmark_read);
        conShare = findViewById(R.id.con_share_read);
        imageViewShare = findViewById(R.id.image_share_read);
        textViewComment = findViewById(R.id.textView_comment);
        conComment = findViewById(R.id.con_comment_read);
        imageViewComment = findViewById(R.id.image_coment_read);
        textViewLike = findViewById(R.id.textView_like);
        imageViewLike = findViewById(R.id.image_like_read);
        conLike = findViewById(R.id.con_like_read);
        conSeries = findViewById(R.id.con_series_read);
        textViewAuthorBig = findViewById(R.id.textView_authorName_adapter);
        textViewFollowers = findViewById(R.id.textView_subTitle_download_adapter);
        ratingBigBar = findViewById(R.id.your_ratingBar_read);
        circleImageView = findViewById(R.id.imageView_author_adapter);
        buttonFollow = findViewById(R.id.button_follow_adapter);
        imageViewShareBig = findViewById(R.id.imageView_share);
        conNextpart = findViewById(R.id.con_nextpart_read);
        viewNextPart = findViewById(R.id.view_webview_read);
        textViewRatingNP = findViewById(R.id.textView_ratingCount_bookList_adapter);
        textViewViewNP = findViewById(R.id.textView_view_bookListView_adapter);
        textViewTimeNP = findViewById(R.id.textView_time_bookListView_adapter);
        textViewTitleNP = findViewById(R.id.textView_name_bookListView_adapter);
        textViewDescriptionNP = findViewById(R.id.textView_description_bookListView_adapter);
        imageViewNP = findViewById(R.id.imageView_bookListView_adapter);
        buttonNextpart = findViewById(R.id.button_share_read);

        // The series card, the next-part card, its divider and the spinner stay hidden until a
        // response decides whether they belong on screen.
        conSeries.setVisibility(View.GONE);
        conNextpart.setVisibility(View.GONE);
        viewNextPart.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        LinearLayout linearLayout = findViewById(R.id.linearLayout_read);
        method.adView(linearLayout);
        // Without a book id nothing is requested and the screen stays empty.
        if (bookId != null) {
            getData();
        }
    }

    /**
     * Guests are sent the user id "0" so the server still returns the page. Without a network only
     * an alert is shown, and nothing retries.
     */
    private void getData() {
        if (method.isNetworkAvailable()) {
            if (method.isLogin()) {
                getBook(bookId, method.userId());
            } else {
                getBook(bookId, "0");
            }
        } else {
            method.alertBox(getResources().getString(R.string.internet_connection));
        }
    }

    private boolean isValidMail(String mail) {
        return Patterns.EMAIL_ADDRESS.matcher(mail).matches();
    }

    /**
     * Requests the "get_read_page" method for this book and user and, on status "1", fills the
     * whole screen from the response. The spinner is shown here and hidden on every outcome,
     * including a failed call.
     */
    public void getBook(final String bookId, final String userId) {
        progressBar.setVisibility(View.VISIBLE);
        API api = new API(this);
        // The API object's own fields become the base of the JSON body, and the request fields are
        // added on top. The whole JSON text is Base64-encoded before Retrofit sends it.
        JsonObject jsObj = (JsonObject) new Gson().toJsonTree(api);
        jsObj.addProperty("book_id", bookId);
        jsObj.addProperty("user_id", userId);
        jsObj.addProperty("method_name", "get_read_page");

        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<ReadRP> call = apiService.getReadPage(API.toBase64(jsObj.toString()));

        call.enqueue(new Callback<ReadRP>() {
            @Override
            public void onResponse(@NonNull Call<ReadRP> call, @NonNull Response<ReadRP> response) {
                // Any exception in this block, such as a null body or a number field that does not
                // parse, is only logged and leaves the screen as far as it got. The spinner is
                // still hidden afterwards.
                try {
                    readRP = response.body();
                    if ((readRP.getStatus().equals("1"))) {
                        // Counts successful page loads in the "READ_COUNT" preference, one per
                        // response, so a stored 4 becomes 5.
                        PrefManager prefManager = new PrefManager(getApplicationContext());
                        int currentCount = prefManager.getInt("READ_COUNT");
                        prefManager.setInt("READ_COUNT", ++currentCount);

                        toolbar.setTitle(readRP.getBook_title());
                        textViewComment.setText(readRP.getTotal_comment());
                        textViewLike.setText(readRP.getTotal_like());

                        // The server sends these flags as strings, and only an exact "true" shows
                        // the filled icon.
                        if (readRP.getIs_fav().equals("true")) {
                            imageViewBookmark.setImageDrawable(getResources().getDrawable(R.drawable.ic_baseline_bookmark_24));
                            imageViewBookmark.setColorFilter(getResources().getColor(R.color.read_bottom_bar_icon_selected_color));
                        } else {
                            imageViewBookmark.setImageDrawable(getResources().getDrawable(R.drawable.ic_baseline_bookmark_border_24));
                            imageViewBookmark.setColorFilter(getResources().getColor(R.color.action_color_read));
                        }

                        if (readRP.getIs_liked().equals("true")) {
                            imageViewLike.setImageDrawable(getResources().getDrawable(R.drawable.ic_baseline_favorite_24));
                            imageViewLike.setColorFilter(getResources().getColor(R.color.read_bottom_bar_icon_selected_color));
                        } else {
                            imageViewLike.setImageDrawable(getResources().getDrawable(R.drawable.ic_baseline_favorite_border_24));
                            imageViewLike.setColorFilter(getResources().getColor(R.color.action_color_read));

                        }

                        // These listeners are attached only after a successful load, so the
                        // handlers they call can rely on readRP being set.
                        conShare.setOnClickListener(view -> shareBook());
                        conComment.setOnClickListener(view -> allComments());
                        conBookmark.setOnClickListener(view -> bookmarkBook());
                        conLike.setOnClickListener(view -> likeBook());

                        final WebSettings webSettings = webView.getSettings();

                        // Script and plugin support are turned on for whatever the book's HTML
                        // contains. Focus is turned off so the page cannot take key input.
                        webSettings.setJavaScriptEnabled(true);
                        webSettings.setPluginState(WebSettings.PluginState.ON);
                        webView.setBackgroundColor(Color.TRANSPARENT);
                        webView.setFocusableInTouchMode(false);
                        webView.setFocusable(false);
                        // Swallow long clicks so the text cannot be selected or copied
                        webView.setOnLongClickListener(new View.OnLongClickListener() {
                            public boolean onLongClick(View v) {
                                return true;
                            }
                        });
                        webView.setLongClickable(false);

                        // UTF-8 is declared both as the default encoding and in the load call
                        // below, so non-ASCII text renders as the server sent it.
                        webView.getSettings().setDefaultTextEncodingName("UTF-8");
                        String mimeType = "text/html";
                        String encoding = "utf-8";

                        // The book content is pasted unchanged into the body. The style block
                        // above it loads the bundled Poppins font from the assets folder and takes
                        // the text and link colours from Method.
                        String HTML = "" +
                                "<html>" +
                                "<head>" +
                                "<style type=\"text/css\">" +
                                "@font-face {" +
                                "font-family: MyFont;" +
                                "src: url(\"file:///android_asset/fonts/poppins_medium.ttf\")}" +
                                "body{" +
                                "font-family: MyFont;" +
                                "font-size: 18px;" + "color: " + method.webViewReadText() + "" +
                                "line-height:1.7}" +
                                "a {color:" + method.webViewLink() + "" +
                                "text-decoration:none}" +
                                "</style>" +
                                "</head>" +
                                "<body>" +
                                "" + readRP.getBook_content() + "" +
                                "</body>" +
                                "</html>";

                        webView.loadDataWithBaseURL(null, HTML, mimeType, encoding, null);
                        // Only the string "1" marks a series part. The next chapter number is the
                        // current one plus one, so chapter_no "3" requests chapter 4 of parent_id.
                        if (readRP.getIs_part_of_series().equals("1")) {
                            getNextPart(readRP.getParent_id(), Integer.parseInt(readRP.getChapter_no()) + 1);
                            textViewAuthorBig.setText(readRP.getAuthor_name());
                            // The follower count passes through Method.Format before the followers
                            // label is appended.
                            textViewFollowers.setText(Method.Format(Integer.parseInt(readRP.getAuthor_followers())) + " " + getResources().getString(R.string.followers));
                            ratingBigBar.setRating(Float.parseFloat(readRP.getUser_rate()));
                            ratingBigBar.setOnClickListener(view -> {
                                // A logged-in reader rates readRP's id as the user this page was
                                // requested for; a guest is sent to Login with Method.loginBack
                                // set instead.
                                if (method.isLogin()) {
                                    myRating(readRP.getId(), userId);
                                } else {
                                    Method.loginBack = true;
                                    startActivity(new Intent(Read.this, Login.class));
                                }
                            });
                            circleImageView.setOnClickListener(view -> viewAuthor(readRP.getAid(), readRP.getAuthor_name()));
                            textViewAuthorBig.setOnClickListener(view -> viewAuthor(readRP.getAid(), readRP.getAuthor_name()));
                            textViewFollowers.setOnClickListener(view -> viewAuthor(readRP.getAid(), readRP.getAuthor_name()));
                            imageViewShareBig.setOnClickListener(view -> externalShare());
                            // Authors reading their own chapter get no follow button.
                            if (readRP.getAid().equals(method.userId())) {
                                buttonFollow.setVisibility(View.GONE);
                            } else {
                                buttonFollow.setVisibility(View.VISIBLE);
                            }
                            if (readRP.getIs_follow().equals("true")) {
                                buttonFollow.setText(getResources().getString(R.string.author_following));
                                buttonFollow.setTextColor(getResources().getColor(R.color.button_bg));
                                buttonFollow.setBackgroundColor(getResources().getColor(R.color.authorDetail_bg_authorBook));
                            } else {
                                buttonFollow.setText(getResources().getString(R.string.author_follow));
                                buttonFollow.setTextColor(getResources().getColor(R.color.white));
                                buttonFollow.setBackgroundColor(getResources().getColor(R.color.button_bg));
                            }
                            // Callback for addToFollow, where an empty string means no new state.
                            // Otherwise the new state is stored on readRP and the follower count
                            // moves by one: "41" becomes "42" on follow and "40" on unfollow. The
                            // updated count is written without Method.Format.
                            FollowIF followIF = (isFollow, extra) -> {
                                if (!isFollow.equals("")) {
                                    readRP.setIs_follow(isFollow);
                                    if (isFollow.equals("true")) {
                                        buttonFollow.setText(getResources().getString(R.string.author_following));
                                        buttonFollow.setTextColor(getResources().getColor(R.color.button_bg));
                                        buttonFollow.setBackgroundColor(getResources().getColor(R.color.authorDetail_bg_authorBook));
                                        Integer followers = Integer.parseInt(readRP.getAuthor_followers()) + 1;
                                        readRP.setAuthor_followers(followers.toString());
                                        textViewFollowers.setText(readRP.getAuthor_followers() + " " + getResources().getString(R.string.followers));
                                    } else {
                                        buttonFollow.setText(getResources().getString(R.string.author_follow));
                                        buttonFollow.setTextColor(getResources().getColor(R.color.white));
                                        buttonFollow.setBackgroundColor(getResources().getColor(R.color.button_bg));
                                        Integer followers = Integer.parseInt(readRP.getAuthor_followers()) - 1;
                                        readRP.setAuthor_followers(followers.toString());
                                        textViewFollowers.setText(readRP.getAuthor_followers() + " " + getResources().getString(R.string.followers));
                                    }
                                }
                            };

                            // Unfollowing asks for confirmation first; following does not. Both
                            // directions use the same addToFollow call, and the state passed to
                            // followIF decides how the button is redrawn.
                            buttonFollow.setOnClickListener(view -> {
                                if (method.isLogin()) {
                                    if (readRP.getIs_follow().equals("true")) {
                                        final MaterialAlertDialogBuilder alertDialogAndroid = new MaterialAlertDialogBuilder(Read.this, R.style.DialogTitleTextStyle);
                                        alertDialogAndroid.setMessage(getResources().getString(R.string.unfollow_msg));
                                        alertDialogAndroid.setCancelable(true);
                                        alertDialogAndroid.setPositiveButton(getResources().getString(R.string.yes), (dialog, id) -> method.addToFollow(readRP.getAid(), method.userId(), followIF));
                                        alertDialogAndroid.setNegativeButton(getResources().getString(R.string.no), (dialog, id) -> dialog.dismiss());
                                        final AlertDialog alert = alertDialogAndroid.create();
                                        alert.show();
                                    } else {
                                        method.addToFollow(readRP.getAid(), method.userId(), followIF);
                                    }
                                } else {
                                    Method.loginBack = true;
                                    startActivity(new Intent(Read.this, Login.class));
                                }
                            });
                            // The author card appears only for series parts; getNextPart
                            // separately reveals the next-part card when a following chapter
                            // exists.
                            conSeries.setVisibility(View.VISIBLE);
                        } else {
                            conSeries.setVisibility(View.GONE);
                        }
                    } else {
                        // Any status other than "1" shows the server's message and leaves the
                        // content area empty.
                        method.alertBox(readRP.getMessage());
                    }

                } catch (Exception e) {
                    Log.d("exception_error", e.toString());
                }
                // Runs after both success and a caught exception, so the spinner never stays
                // visible once a response arrives.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(@NonNull Call<ReadRP> call, @NonNull Throwable t) {
                // On network failure only the spinner is cleared; the page stays blank and nothing
                // retries.
                Log.e("onFailure_data", t.toString());
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    @Subscribe
    public void getNotify(Events.AddComment addComment) {
        if (readRP != null) {
            readRP.setTotal_comment(Integer.parseInt(readRP.getTotal_comment()) + 1 + "");
            textViewComment.setText(readRP.getTotal_comment());
        }
    }

    @Subscribe
    public void getNotify(Events.DeleteComment deleteComment) {
        // Takes the total directly from the event instead of counting down, and only when the
        // event's book id matches this book.
        if (readRP != null && readRP.getId().equals(deleteComment.getBook_id())) {
            readRP.setTotal_comment(deleteComment.getTotal_comment());
            textViewComment.setText(readRP.getTotal_comment());
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Routes the toolbar's up arrow through onBackPressed so it gets the same rating prompt.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Hides the soft keyboard first if any view has focus.
        if (getCurrentFocus() != null)
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

        // Ask a logged-in reader to rate the book once before leaving
        if (isRead && method.isLogin() && readRP != null && !method.userId().equals(readRP.getAid()) && readRP.getIs_rated().equals("false")) {
            // This consumes the back press: the activity stays open, and the next press leaves
            // because myRating has already cleared isRead. The prompt requires readRP's is_rated
            // to be exactly the string "false".
            myRating(bookId, method.userId());
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register in onCreate.
        GlobalBus.getBus().unregister(this);
        super.onDestroy();
    }

    /**
     * Plays the bounce animation and sends the share link as plain text through a chooser; with no
     * link it shows the generic error alert instead.
     */
    public void shareBook() {
        imageViewShare.startAnimation(myAnim);

        if (readRP != null && readRP.getShare_link() != null) {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, readRP.getShare_link());
            startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.choose_one)));
        } else {
            method.alertBox(getResources().getString(R.string.wrong));
        }
    }

    /**
     * Passes readRP's id, not the Intent id, under the "bookId" extra. It only runs from a
     * listener attached after readRP is loaded.
     */
    public void allComments() {
        imageViewComment.startAnimation(myAnim);
        startActivity(new Intent(this, AllComment.class).putExtra("bookId", readRP.getId()));
    }

    /**
     * An author id equal to the current user opens that user's own Profile; any other id opens
     * AuthorBook with an empty "type" extra.
     */
    public void viewAuthor(String id, String name) {
        if (id.equals(method.userId())) {
            startActivity(new Intent(this, Profile.class));
        } else {
            startActivity(new Intent(this, AuthorBook.class).putExtra("title", name).putExtra("id", id).putExtra("type", ""));
        }

    }

    /**
     * Same share as shareBook but without the animation; it is attached to the share icon on the
     * author card.
     */
    public void externalShare() {

        if (readRP != null && readRP.getShare_link() != null) {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, readRP.getShare_link());
            startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.choose_one)));
        } else {
            method.alertBox(getResources().getString(R.string.wrong));
        }

    }

    /**
     * Fetches the user's current rating with "get_rating". Only when both status and success are
     * "1" does it show a rating dialog that cannot be cancelled from outside, preset to that
     * rating. Status "2" passes the server message to method.suspend, and any other status shows
     * the message as an alert.
     */
    private void myRating(final String bookId, final String userId) {
        // Asked once: whether or not the rating dialog can be shown, the next back or next-part tap
        // goes on.
        isRead = false;
        API api = new API(this);
        JsonObject jsObj = (JsonObject) new Gson().toJsonTree(api);
        jsObj.addProperty("book_id", bookId);
        jsObj.addProperty("user_id", userId);
        jsObj.addProperty("method_name", "get_rating");
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<MyRatingRP> call = apiService.getMyRating(API.toBase64(jsObj.toString()));
        call.enqueue(new Callback<MyRatingRP>() {
            @Override
            public void onResponse(@NonNull Call<MyRatingRP> call, @NonNull Response<MyRatingRP> response) {
                try {
                    // A null body throws inside the try and is only logged, so no dialog appears.
                    MyRatingRP myRatingRP = response.body();
                    if (myRatingRP.getStatus().equals("1")) {
                        if (myRatingRP.getSuccess().equals("1")) {
                            final Dialog dialog = new Dialog(Read.this);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.rating_dialog);
                            if (method.isRtl()) {
                                dialog.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                            }
                            dialog.setCancelable(false);
                            // A transparent window background and full width let the layout's own
                            // shape and margins show.
                            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            MaterialTextView buttonSubmit = dialog.findViewById(R.id.button_ratingDialog);
                            MaterialTextView buttonCancel = dialog.findViewById(R.id.button_cancel_ratingDialog);
                            RatingView ratingBar = dialog.findViewById(R.id.ratingBar_ratingDialog);
                            TextInputEditText textReview = dialog.findViewById(R.id.edittext_review);
                            ratingBar.setRating(0);
                            // Half stars are cut down when stored in rate, so 3.5 becomes 3.
                            ratingBar.setOnRatingChangedListener((oldRating, newRating) -> rate = (int) newRating);
                            buttonCancel.setOnClickListener(view -> dialog.dismiss());
                            buttonSubmit.setOnClickListener(view -> {
                                if (method.isNetworkAvailable()) {
                                    // The rating is sent before the review is read. The rating and
                                    // comment requests run independently, with no order between
                                    // their responses.
                                    if (rate > 0) {
                                        ratingSend(rate, userId, bookId);
                                        String comment = textReview.getText().toString();

                                        // A first rating without a review gets a default comment for its score
                                        if (myRatingRP.getUser_rate().equals("0") && comment.equals("")) {
                                            // Score 1 maps to poor_comment, rising to
                                            // great_comment at 5, so a first rating of 4 with no
                                            // review posts good_comment. Any other value leaves
                                            // the comment empty, and that empty comment is still
                                            // posted.
                                            switch (rate) {
                                                case 1:
                                                    comment = getResources().getString(R.string.poor_comment);
                                                    break;
                                                case 2:
                                                    comment = getResources().getString(R.string.fair_comment);
                                                    break;
                                                case 3:
                                                    comment = getResources().getString(R.string.average_comment);
                                                    break;
                                                case 4:
                                                    comment = getResources().getString(R.string.good_comment);
                                                    break;
                                                case 5:
                                                    comment = getResources().getString(R.string.great_comment);
                                                    break;
                                            }
                                            Comment(userId, bookId, comment);
                                        } else if (!comment.equals("")) {
                                            Comment(userId, bookId, comment);
                                        }
                                        // The dialog closes only after a valid submit; with no
                                        // stars chosen it stays open behind the alert.
                                        dialog.dismiss();
                                    } else {
                                        method.alertBox(getResources().getString(R.string.rating_status));
                                    }
                                } else {
                                    method.alertBox(getResources().getString(R.string.internet_connection));
                                }
                            });
                            // Shows the previously stored rating, where "0" means none.
                            ratingBar.setRating(Float.parseFloat(myRatingRP.getUser_rate()));
                            // Dismissal keeps isRead false whether the dialog was closed by Cancel
                            // or by Submit.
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
                // A failure is only logged. The back or next-part press that started this is not
                // repeated, and isRead is already false.
                Log.e("fail", t.toString());

            }
        });
    }

    /**
     * Posts the "book_rating" method with the chosen score. On success, the server's new average
     * and total and the user's score are copied into readRP and shown on the author card's rating
     * bar. is_rated becomes "true" so the prompt gate no longer matches.
     */
    public void ratingSend(final int rating, final String userId, final String bookId) {
        API api = new API(this);
        JsonObject jsObj = (JsonObject) new Gson().toJsonTree(api);
        jsObj.addProperty("book_id", bookId);
        jsObj.addProperty("user_id", userId);
        jsObj.addProperty("rate", rating);
        jsObj.addProperty("method_name", "book_rating");
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<RatingRP> call = apiService.submitRating(API.toBase64(jsObj.toString()));
        call.enqueue(new Callback<RatingRP>() {
            @Override
            public void onResponse(@NonNull Call<RatingRP> call, @NonNull Response<RatingRP> response) {
                try {
                    RatingRP ratingRP = response.body();
                    if (ratingRP.getStatus().equals("1")) {
                        if (ratingRP.getSuccess().equals("1")) {
                            readRP.setRate_avg(ratingRP.getRate_avg());
                            readRP.setTotal_rate(ratingRP.getTotal_rate());
                            readRP.setUser_rate(Integer.toString(rating));
                            ratingBigBar.setRating(Float.parseFloat(readRP.getUser_rate()));
                            readRP.setIs_rated("true");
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
     * Posts the review as "user_comment". On success the saved comment, with the server's totals
     * and reply data, is broadcast as an AddComment event, which the handler above turns into a
     * count one higher.
     */
    private void Comment(final String userId, String bookId, final String comment) {

        API api = new API(this);
        JsonObject jsObj = (JsonObject) new Gson().toJsonTree(api);
        jsObj.addProperty("book_id", bookId);
        jsObj.addProperty("user_id", userId);
        jsObj.addProperty("comment_text", comment);
        jsObj.addProperty("method_name", "user_comment");
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<UserCommentRP> call = apiService.submitComment(API.toBase64(jsObj.toString()));
        call.enqueue(new Callback<UserCommentRP>() {
            @Override
            public void onResponse(@NonNull Call<UserCommentRP> call, @NonNull Response<UserCommentRP> response) {
                try {
                    UserCommentRP userCommentRP = response.body();
                    if (userCommentRP.getStatus().equals("1")) {
                        if (userCommentRP.getSuccess().equals("1")) {
                            GlobalBus.getBus().post(new Events.AddComment(userCommentRP.getComment_id(),
                                    userCommentRP.getBook_id(), userCommentRP.getUser_id(), userCommentRP.getUser_name(),
                                    userCommentRP.getUser_profile(), userCommentRP.getComment_text(), userCommentRP.getComment_date(),
                                    userCommentRP.getTotal_comment(), userCommentRP.getParent_id(), userCommentRP.getReply_id(),
                                    userCommentRP.getReply_user_name(), userCommentRP.getReply_user_profile(),
                                    userCommentRP.getTotal_reply(), userCommentRP.getTotal_likes(), userCommentRP.getIs_liked()));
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

    /**
     * Guests are sent to Login. For logged-in users addToFav is asked to change the bookmark, and
     * the callback redraws the icon from the returned state, leaving it unchanged on an empty
     * string. No count is kept for bookmarks.
     */
    public void bookmarkBook() {
        imageViewBookmark.startAnimation(myAnim);
        if (method.isLogin()) {
            FavouriteIF favouriteIF = (isFavourite, extra) -> {
                if (!isFavourite.equals("")) {
                    if (isFavourite.equals("true")) {
                        imageViewBookmark.setImageDrawable(getResources().getDrawable(R.drawable.ic_baseline_bookmark_24));
                        imageViewBookmark.setColorFilter(getResources().getColor(R.color.read_bottom_bar_icon_selected_color));
                    } else {
                        imageViewBookmark.setImageDrawable(getResources().getDrawable(R.drawable.ic_baseline_bookmark_border_24));
                        imageViewBookmark.setColorFilter(getResources().getColor(R.color.action_color_read));
                    }
                }
            };
            method.addToFav(readRP.getId(), method.userId(), favouriteIF);
        } else {
            Method.loginBack = true;
            startActivity(new Intent(Read.this, Login.class));
        }
    }

    /**
     * Works like bookmarkBook, but the callback also moves the like count by one and shows the new
     * value: "12" becomes "13" on like or "11" on unlike.
     */
    public void likeBook() {
        imageViewLike.startAnimation(myAnim);
        if (method.isLogin()) {
            LikeIF likeIF = (isLiked, extra) -> {
                if (!isLiked.equals("")) {
                    if (isLiked.equals("true")) {
                        imageViewLike.setImageDrawable(getResources().getDrawable(R.drawable.ic_baseline_favorite_24));
                        imageViewLike.setColorFilter(getResources().getColor(R.color.read_bottom_bar_icon_selected_color));
                        readRP.setTotal_like(""+(Integer.parseInt(readRP.getTotal_like())+1));
                    } else {
                        imageViewLike.setImageDrawable(getResources().getDrawable(R.drawable.ic_baseline_favorite_border_24));
                        imageViewLike.setColorFilter(getResources().getColor(R.color.action_color_read));
                        readRP.setTotal_like(""+(Integer.parseInt(readRP.getTotal_like())-1));
                    }
                    textViewLike.setText(readRP.getTotal_like());
                }
            };
            method.addToLike(readRP.getId(), method.userId(), likeIF);
        } else {
            Method.loginBack = true;
            startActivity(new Intent(Read.this, Login.class));
        }
    }

    /**
     * Asks "get_chapter" for chapter chapterNo of series id. Status "1" fills and shows the
     * next-part card; any other status or a failed call hides it, so the card appears only when
     * that chapter exists.
     */
    public void getNextPart(String id, int chapterNo) {
        API api = new API(this);
        JsonObject jsObj = (JsonObject) new Gson().toJsonTree(api);
        jsObj.addProperty("series_id", id);
        jsObj.addProperty("chapter_no", chapterNo);
        jsObj.addProperty("method_name", "get_chapter");
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<BookDetailRP> call = apiService.getChapter(API.toBase64(jsObj.toString()));
        call.enqueue(new Callback<BookDetailRP>() {
            @Override
            public void onResponse(@NonNull Call<BookDetailRP> call, @NonNull Response<BookDetailRP> response) {
                try {
                    bookDetailRP = response.body();
                    Log.d("res", bookDetailRP.toString());
                    if ((bookDetailRP.getStatus().equals("1"))) {
                        textViewRatingNP.setText(bookDetailRP.getRate_avg());
                        // Views go through Method.Format and reading time through convertToHrMin;
                        // both are integers parsed from strings, and a value that does not parse
                        // ends in the catch.
                        textViewViewNP.setText(Method.Format(Integer.parseInt(bookDetailRP.getBook_views())) + " views");
                        textViewTimeNP.setText(method.convertToHrMin(Integer.parseInt(bookDetailRP.getReading_time())));
                        textViewTitleNP.setText(bookDetailRP.getBook_title());
                        // The description is HTML, so it is rendered as styled text rather than
                        // shown as raw tags.
                        textViewDescriptionNP.setText(Html.fromHtml(bookDetailRP.getBook_description()));

                        Glide.with(Read.this)
                                .load(bookDetailRP.getBook_cover_img())
                                .placeholder(R.drawable.placeholder_portable)
                                .into(imageViewNP);
                        // Applies the same one-time rating gate as onBackPressed, using the Intent
                        // book id. Otherwise this reader is finished and a new Read starts for the
                        // next chapter, so pressing back from there does not return to this
                        // chapter.
                        buttonNextpart.setOnClickListener(v -> {
                            if (isRead && method.isLogin() && readRP != null && !method.userId().equals(readRP.getAid()) && readRP.getIs_rated().equals("false")) {
                                myRating(bookId, method.userId());
                            } else {
                                finish();
                                startActivity(new Intent(Read.this, Read.class).putExtra("id", bookDetailRP.getId()).putExtra("type", bookDetailRP.getBook_file_url()).putExtra("title", bookDetailRP.getBook_title()));
                            }
                        });

                        conNextpart.setVisibility(View.VISIBLE);
                        viewNextPart.setVisibility(View.VISIBLE);
                    } else {
                        conNextpart.setVisibility(View.GONE);
                        viewNextPart.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    Log.d("exception_error", e.toString());
                }
            }

            @Override
            public void onFailure(@NonNull Call<BookDetailRP> call, @NonNull Throwable t) {
                Log.e("fail", t.toString());
                conNextpart.setVisibility(View.GONE);
                viewNextPart.setVisibility(View.GONE);
            }
        });
    }
}
