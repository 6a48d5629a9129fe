/*
 * Shows one author's profile header and a paged list of that author's books. onCreate binds the
 * views, builds the shared click handler and attaches an endless scroll listener, then calls
 * authorDetail if the network is available. A successful detail response fills the header, follow
 * button and counters, makes the main layout visible, and only then calls authorBook for the first
 * page. Later pages come from the scroll listener, which raises paginationIndex and calls
 * authorBook again. Each page is appended to the shared bookLists, and isOver and adsParam carry
 * paging state from one request to the next.
 */
package com.cyterix.android.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyterix.android.R;
import com.cyterix.android.adapter.BookAdapterLV;
import com.cyterix.android.interfaces.FollowIF;
import com.cyterix.android.interfaces.OnClick;
import com.cyterix.android.item.BookList;
import com.cyterix.android.response.AuthorDetailRP;
import com.cyterix.android.response.BookRP;
import com.cyterix.android.rest.ApiClient;
import com.cyterix.android.rest.ApiInterface;
import com.cyterix.android.util.API;
import com.cyterix.android.util.EndlessRecyclerViewScrollListener;
import com.cyterix.android.util.Method;
import com.bumptech.glide.Glide;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textview.MaterialTextView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import de.hdodenhof.circleimageview.CircleImageView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Views are bound once in onCreate, and the network callbacks later fill them; authorDetailRP
 * holds the last detail response and is updated in place when the follow state changes.
 */
public class AuthorBook extends AppCompatActivity {
    public MaterialToolbar toolbar;
    private Method method;
    /**
     * All three are read from the launching Intent; id is the author id sent by both the detail
     * request and every page request.
     */
    private String id, title, type;
    private LayoutAnimationController animation;
    private Animation myAnim;
    private ProgressBar progressBar;
    private CircleImageView imageView;
    private ImageView imageCoverView;
    private ConstraintLayout conNoData;
    private MaterialTextView textViewName;
    private MaterialTextView textViewFollowing;
    private MaterialTextView textViewFollowers;
    private MaterialTextView textViewPost;
    private MaterialTextView textViewBio;
    private MaterialButton buttonFollow;
    private AuthorDetailRP authorDetailRP;
    private CoordinatorLayout conMain;
    private RecyclerView recyclerView;
    private List<BookList> bookLists;
    private BookAdapterLV bookAdapterLV;
    /**
     * Becomes true only when a later page comes back empty while the adapter already exists; after
     * that, scrolling only hides the adapter header and requests nothing more.
     */
    private Boolean isOver = false;
    /**
     * Sent as ads_param with every page request, starting at "1"; each successful page response
     * replaces it with the value that response returns.
     */
    private String adsParam = "1";
    private ConstraintLayout conFollowing,conFollower;
    private OnClick onClick;
    /**
     * Page number of the next book request: page 1 is loaded after the details arrive, and each
     * load-more raises it by one before requesting.
     */
    private int paginationIndex = 1;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump intercept view inflation for this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_author_book);
        // Books that belong to a series open the series screen instead of the book detail
        onClick = (position, type, bookId, authorId, title, image, extra, seriesId) -> {
            // A missing, empty or "0" series id means the book stands alone, so its detail screen
            // opens with the book id.
            if (seriesId == null ||
                seriesId.isEmpty() ||
                seriesId.equals("0")
                ) {
                startActivity(new Intent(AuthorBook.this, BookDetail.class)
                        .putExtra("bookId", bookId)
                        .putExtra("position", position)
                        .putExtra("type", type));
            } else {
                startActivity(new Intent(AuthorBook.this, BookInfo.class)
                        .putExtra("seriesId", seriesId)
                        .putExtra("position", position)
                        .putExtra("type", type));
            }
        };

        // The same onClick is also handed to the book adapter when it is created, so taps from the
        // list and from Method reach this one handler.
        method = new Method(AuthorBook.this, onClick);
        method.forceRTLIfSupported();

        title = getIntent().getStringExtra("title");
        id = getIntent().getStringExtra("id");
        type = getIntent().getStringExtra("type");

        // The fall-down layout animation is applied once, when the adapter is first attached; the
        // bounce animation plays on taps of the follow button and the two counter areas.
        animation = AnimationUtils.loadLayoutAnimation(AuthorBook.this, R.anim.layout_animation_fall_down);
        myAnim = AnimationUtils.loadAnimation(this, R.anim.bounce);

        bookLists = new ArrayList<>();

        toolbar = findViewById(R.id.toolbar_pro);
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        conMain = findViewById(R.id.con_main_pro);

        conNoData = findViewById(R.id.con_noDataFound);
        progressBar = findViewById(R.id.progressbar_pro);
        imageView = findViewById(R.id.imageView_pro);
        imageCoverView = findViewById(R.id.imageView_bookDetail);
        textViewName = findViewById(R.id.textView_name_pro);
        textViewBio = findViewById(R.id.textview_bio_profile);
        recyclerView = findViewById(R.id.recyclerView_authorBook_activity);
        buttonFollow = findViewById(R.id.button_followPro);
        textViewFollowers = findViewById(R.id.textview_followers_count_profile);
        textViewFollowing = findViewById(R.id.textview_following_count_profile);
        textViewPost = findViewById(R.id.textview_posts_count_profile);
        conFollower = findViewById(R.id.con_followers_profile);
        conFollowing = findViewById(R.id.con_following_profile);

        // The cover height is a third of the screen width; for example, a 1080 px wide screen
        // gives a 360 px tall cover.
        imageCoverView.setLayoutParams(new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT, method.getScreenWidth() / 3));

        LinearLayout linearLayout =  findViewById(R.id.linearLayout_pro);
        method.adView(linearLayout);

        // Both views start hidden; the progress bar is shown by each request, and the no-data view
        // only on an empty first page or an error status.
        progressBar.setVisibility(View.GONE);
        conNoData.setVisibility(View.GONE);

        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setFocusable(false);
        // The listener's page argument is ignored; paging is driven by paginationIndex so that it
        // stays in step with the first page loaded from authorDetail.
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (!isOver) {
                    // The next page is requested after a one-second delay, and the index is raised
                    // inside the delayed task, so it only changes when a request is actually sent.
                    new Handler().postDelayed(() -> {
                        paginationIndex++;
                        authorBook(id);
                    }, 1000);
                } else {
                    // isOver is set only where bookAdapterLV already exists, so the adapter is
                    // non-null on this branch.
                    bookAdapterLV.hideHeader();
                }
            }
        });

        // Without a network, only an alert is shown and no request is made, so the main layout
        // stays in its initial state.
        if (method.isNetworkAvailable()) {
            authorDetail(id);
        } else {
            method.alertBox(getResources().getString(R.string.internet_connection));
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_scd, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.menu_share:
                // The share link exists only after authorDetail has succeeded; before that, or if
                // the link is null, an error alert is shown instead of the chooser.
                if (authorDetailRP != null && authorDetailRP.getShare_link() != null) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, authorDetailRP.getShare_link());
                    startActivity(Intent.createChooser(intent, getResources().getString(R.string.choose_one)));
                } else {
                    method.alertBox(getResources().getString(R.string.wrong));
                }
                break;
            default:
                // Only unhandled items fall through to the superclass; the home and share items
                // return true below.
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Builds the request from the fields of a new API object plus author_id, user_id and
     * method_name, sends the whole JSON string Base64-encoded, and handles the reply
     * asynchronously through Retrofit's enqueue, whose callbacks run on the main thread on
     * Android.
     */
    private void authorDetail(final String id) {
        progressBar.setVisibility(View.VISIBLE);
        Gson gson = new Gson();
        // Serialising API into a tree lets extra properties be added to its fields before the
        // whole object is encoded.
        JsonObject object = gson.toJsonTree(new API(this)).getAsJsonObject();
        object.addProperty("author_id", id);
        object.addProperty("user_id", method.userId());
        object.addProperty("method_name", "get_author_details");
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<AuthorDetailRP> call = apiInterface.getAuthorDetail(API.toBase64(object.toString()));
        call.enqueue(new Callback<AuthorDetailRP>() {
            @Override
            public void onResponse(@NonNull Call<AuthorDetailRP> call, @NonNull Response<AuthorDetailRP> response) {
                if (AuthorBook.this != null) {
                    try {
                        // Any exception raised while handling the reply, for example from a null
                        // body or a count that is not a number, is caught below and only logged,
                        // and the screen keeps whatever it showed before.
                        authorDetailRP = response.body();

                        // Only status "1" is treated as success; any other status shows the
                        // server's message, and no books are requested.
                        if (authorDetailRP.getStatus().equals("1")) {
                            method.editor.commit();

                            Glide.with(getApplicationContext())
                                    .load(authorDetailRP.getAuthor_image())
                                    .placeholder(R.drawable.profile)
                                    .into(imageView);
                            toolbar.setTitle(authorDetailRP.getAuthor_name());
                            textViewName.setText(authorDetailRP.getAuthor_name());
                            // The counts arrive as strings and are parsed to int before
                            // Method.Format turns them into display text.
                            textViewFollowers.setText(Method.Format(Integer.parseInt(authorDetailRP.getAuthor_followers())));
                            textViewFollowing.setText(Method.Format(Integer.parseInt(authorDetailRP.getAuthor_following())));
                            textViewPost.setText(Method.Format(Integer.parseInt(authorDetailRP.getAuthor_posts())));
                            // An empty description hides the bio view completely instead of
                            // showing a blank line.
                            if (authorDetailRP.getAuthor_description().isEmpty()) {
                                textViewBio.setVisibility(View.GONE);
                            } else {
                                textViewBio.setText(authorDetailRP.getAuthor_description());
                                textViewBio.setVisibility(View.VISIBLE);
                            }

                            // The follow state is the string "true"; any other value is treated as
                            // not following.
                            if (authorDetailRP.getIs_follow().equals("true")) {
                                buttonFollow.setText(getResources().getString(R.string.author_following));
                                buttonFollow.setTextColor(getResources().getColor(R.color.button_bg));
                                buttonFollow.setBackgroundColor(getResources().getColor(R.color.authorDetail_bg_authorBook));
                            } else {
                                buttonFollow.setText(getResources().getString(R.string.author_follow));
                                buttonFollow.setTextColor(getResources().getColor(R.color.white));
                                buttonFollow.setBackgroundColor(getResources().getColor(R.color.button_bg));
                            }

                            // These listeners are attached only after the details have loaded, so
                            // each click reads the current authorDetailRP.
                            buttonFollow.setOnClickListener(view -> {
                                buttonFollow.startAnimation(myAnim);
                                if (method.isLogin()) {
                                    // The callback receives the new follow state, and an empty
                                    // string leaves everything unchanged. On "true" the stored
                                    // follower count rises by one, otherwise it falls by one (for
                                    // example "12" becomes "13" or "11"), and the raw number is
                                    // written to the view.
                                    FollowIF followIF = (follow, extra) -> {
                                        if (!follow.equals("")) {
                                            authorDetailRP.setIs_follow(follow);
                                            if (follow.equals("true")) {
                                                buttonFollow.setText(getResources().getString(R.string.author_following));
                                                buttonFollow.setTextColor(getResources().getColor(R.color.button_bg));
                                                buttonFollow.setBackgroundColor(getResources().getColor(R.color.authorDetail_bg_authorBook));
                                                Integer followers = Integer.parseInt(authorDetailRP.getAuthor_followers()) + 1;
                                                authorDetailRP.setAuthor_followers(followers.toString());
                                                textViewFollowers.setText(authorDetailRP.getAuthor_followers());

                                            } else {
                                                buttonFollow.setText(getResources().getString(R.string.author_follow));
                                                buttonFollow.setTextColor(getResources().getColor(R.color.white));
                                                buttonFollow.setBackgroundColor(getResources().getColor(R.color.button_bg));
                                                Integer followers = Integer.parseInt(authorDetailRP.getAuthor_followers()) - 1;
                                                authorDetailRP.setAuthor_followers(followers.toString());
                                                textViewFollowers.setText(authorDetailRP.getAuthor_followers());
                                            }
                                        }
                                    };

                                    // Unfollowing asks for confirmation first, while following is
                                    // sent at once; both paths use the same callback to update the
                                    // button and the count.
                                    if (authorDetailRP.getIs_follow().equals("true")) {

                                        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(AuthorBook.this, R.style.DialogTitleTextStyle);
                                        builder.setMessage(getResources().getString(R.string.unfollow_msg));
                                        builder.setCancelable(true);
                                        builder.setPositiveButton(getResources().getString(R.string.yes), (dialog, which) -> method.addToFollow(authorDetailRP.getAuthor_id(), method.userId(), followIF));

                                        builder.setNegativeButton(getResources().getString(R.string.no), (dialog, which) -> {
                                            dialog.dismiss();
                                        });

                                        AlertDialog alertDialog = builder.create();
                                        alertDialog.show();

                                    } else {
                                        method.addToFollow(authorDetailRP.getAuthor_id(), method.userId(), followIF);
                                    }
                                } else {
                                    Method.loginBack = true;
                                    startActivity(new Intent(AuthorBook.this, Login.class));
                                }
                            });

                            conFollower.setOnClickListener(view -> {
                                conFollower.startAnimation(myAnim);
                                // A stored count of exactly "0" means there is no list to show, so
                                // the tap only plays the animation.
                                if (authorDetailRP.getAuthor_followers().equals("0")) {
                                    return;
                                }
                                // The Author screen receives this author's id and which list to
                                // show, "followers" or "following".
                                startActivity(new Intent(AuthorBook.this, Author.class).putExtra("authorId", id).putExtra("type", "followers"));
                            });

                            conFollowing.setOnClickListener(view -> {
                                conFollowing.startAnimation(myAnim);
                                if (authorDetailRP.getAuthor_following().equals("0")) {
                                    return;
                                }
                                startActivity(new Intent(AuthorBook.this, Author.class).putExtra("authorId", id).putExtra("type", "following"));
                            });

                            // The main layout appears only after the details load successfully,
                            // and the first book page is requested only from here, so books never
                            // load without a header.
                            conMain.setVisibility(View.VISIBLE);
                            authorBook(id);
                        } else {
                            method.alertBox(authorDetailRP.getMessage());
                        }
                    } catch (Exception e) {
                        Log.d("exception_error", e.toString());
                    }
                }
                // The progress bar is hidden after every response, whether it succeeded, reported
                // an error status or threw an exception.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(@NonNull Call<AuthorDetailRP> call, @NonNull Throwable t) {
                Log.e("fail", t.toString());
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Requests page paginationIndex of the author's books and appends them to bookLists. The first
     * non-empty page creates the adapter, later pages only refresh it, and an empty page after the
     * first ends paging.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void authorBook(final String id) {

        // A null adapter means no page has produced books yet, so the list is reset and the
        // progress bar is shown; later pages load without the progress bar.
        if (bookAdapterLV == null) {
            bookLists.clear();
            progressBar.setVisibility(View.VISIBLE);
        }

        Gson gson = new Gson();
        JsonObject object = gson.toJsonTree(new API(this)).getAsJsonObject();
        object.addProperty("author_id", id);
        // The page number comes from the field rather than a parameter, so callers must set
        // paginationIndex before calling.
        object.addProperty("page", paginationIndex);
        object.addProperty("ads_param", adsParam);
        object.addProperty("method_name", "get_author_id");
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<BookRP> call = apiInterface.getAuthorBook(API.toBase64(object.toString()));
        call.enqueue(new Callback<BookRP>() {
            @Override
            public void onResponse(@NonNull Call<BookRP> call, @NonNull Response<BookRP> response) {

                if (AuthorBook.this != null) {

                    try {
                        BookRP bookRP = response.body();

                        if (bookRP.getStatus().equals("1")) {

                            // The returned ads_param is kept so that the next page request sends
                            // it back.
                            adsParam = bookRP.getAds_param();
                            // An empty page with an existing adapter means the end of the list has
                            // been reached. An empty first page leaves the adapter null, so the
                            // no-data view is shown below.
                            if (bookRP.getBookLists().size() == 0) {
                                if (bookAdapterLV != null) {
                                    bookAdapterLV.hideHeader();
                                    isOver = true;
                                }
                            } else {
                                bookLists.addAll(bookRP.getBookLists());
                            }

                            // The adapter is created once, with the "author_by_list" mode and the
                            // shared onClick, over the same bookLists instance, so later appends
                            // only need a notify.
                            if (bookAdapterLV == null) {
                                if (bookLists.size() == 0) {
                                    conNoData.setVisibility(View.VISIBLE);
                                } else {
                                    bookAdapterLV = new BookAdapterLV(AuthorBook.this, bookLists,"author_by_list", onClick);
                                    recyclerView.setAdapter(bookAdapterLV);
                                    recyclerView.setLayoutAnimation(animation);
                                }
                            } else {
                                bookAdapterLV.notifyDataSetChanged();
                            }

                        } else {
                            // A non-success status shows the no-data view and the server message,
                            // even when earlier pages are already listed.
                            conNoData.setVisibility(View.VISIBLE);
                            method.alertBox(bookRP.getMessage());
                        }
                    } catch (Exception e) {
                        Log.d("exception_error", e.toString());
                    }
                }

                // Like the detail request, every response path ends with the progress bar hidden.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(@NonNull Call<BookRP> call, @NonNull Throwable t) {
                Log.e("fail", t.toString());
                // A failed request leaves paginationIndex already raised and isOver unchanged.
                progressBar.setVisibility(View.GONE);
            }
        });
    }
}
