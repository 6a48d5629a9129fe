/*
 * Shows one comment with its thread of replies, and lets the user like it, delete it or reply to
 * it. onCreate reads the comment id, book id, author id and type from the launching Intent, wires
 * the views and calls callData, which fetches the comment through commentDetail. Only after that
 * request succeeds does commentDetail fill the header, attach the click handlers and call
 * commentReply for the first page of replies. Later pages come from the scroll listener, which
 * increments paginationIndex and calls commentReply again until an empty page sets isOver. Sending
 * text goes through Comment, which puts the new reply first in replyList, raises the reply count
 * in the shared commentDetailRP and posts an event on GlobalBus, while delete posts a delete event
 * and leaves the screen. Every request body is an API object serialised to JSON with extra fields
 * added, and the service receives it in Base64 form.
 */
package com.cyterix.android.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyterix.android.R;
import com.cyterix.android.adapter.ReplyAdapter;
import com.cyterix.android.interfaces.LikeIF;
import com.cyterix.android.interfaces.OnClick;
import com.cyterix.android.item.CommentList;
import com.cyterix.android.response.CommentDetailRP;
import com.cyterix.android.response.CommentRP;
import com.cyterix.android.response.UserCommentRP;
import com.cyterix.android.rest.ApiClient;
import com.cyterix.android.rest.ApiInterface;
import com.cyterix.android.util.API;
import com.cyterix.android.util.EndlessRecyclerViewScrollListener;
import com.cyterix.android.util.Events;
import com.cyterix.android.util.GlobalBus;
import com.cyterix.android.util.Method;
import com.bumptech.glide.Glide;
import com.google.android.material.appbar.MaterialToolbar;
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
 * Activity whose fields hold the views of the comment header, the reply composer bar and the reply
 * list, plus the state that the network callbacks share.
 */
public class ReplyComment extends AppCompatActivity {

    private Method method;
    private ProgressBar progressBar;
    private ConstraintLayout conMain;
    private EditText editTextComment;

    private CircleImageView circleImageView;
    private ImageView imageViewComment, imageViewLike, imageViewMore, imageViewLabel;
    private RecyclerView recyclerView;
    private LinearLayoutCompat conReply;
    private ReplyAdapter replyAdapter;
    private MaterialTextView textViewDate, textViewName, textViewComment, textViewLikeCount, textViewReplyCount, textViewLabel;
    private TextView textViewReplyName,textViewCancelReply;

    private String adsParam = "1";

    /**
     * The same list object is handed to ReplyAdapter, so pages and new replies are added to it in
     * place and the adapter is notified. Assigning a new list here would leave the adapter showing
     * the old one.
     */
    private List<CommentList> replyList;
    /**
     * Pages are counted from 1. The value is sent as the "page" field and is raised by one before
     * each load-more request.
     */
    private int paginationIndex = 1;
    /**
     * Becomes true once a later page comes back empty while an adapter exists. From then on
     * onLoadMore only hides the adapter's header and sends no more requests.
     */
    private Boolean isOver = false;

    /**
     * Holds the parent comment returned by get_single_comment. likeComment and Comment change its
     * like and reply counts in place, and both are reached only through handlers that
     * commentDetail attaches after this field is set.
     */
    private CommentDetailRP commentDetailRP;
    private InputMethodManager inputMethodManager;

    /**
     * replyUserId is sent as reply_id by Comment. addReply sets it, and cancelReply resets it to
     * an empty string.
     */
    private String replyUserName, commentId,imageReplyComment,authorId, replyUserId, bookId, type;
    private boolean isReplyComment = false, isRemove = false;

    private OnClick onClick;

    private ProgressDialog progressDialog;
    private InputMethodManager imm;
    private Animation myAnim;
    private LayoutAnimationController animation;
    public MaterialToolbar toolbar;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so that views inflated by this activity go through ViewPump's
        // inflation interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reply_comment);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard stays hidden when the screen opens. addReply shows it explicitly once the
        // user picks someone to reply to.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        toolbar = findViewById(R.id.toolbar_reply_comment);
        toolbar.setTitle(getResources().getString(R.string.reply));
        setSupportActionBar(toolbar);
        inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // These extras drive the whole screen. commentId is both the comment that is loaded and
        // the parent_id of every reply sent. bookId goes with each new reply.
        commentId = getIntent().getStringExtra("comment_id");
        bookId = getIntent().getStringExtra("book_id");
        // authorId is compared with the commenter's id to show the author badge and to let the
        // book's author see the delete menu. It is also passed to ReplyAdapter.
        authorId = getIntent().getStringExtra("author_id");
        // When type is "reply", commentDetail opens the composer for the comment's author as soon
        // as the comment loads.
        type = getIntent().getStringExtra("type");


        animation =
                AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_fall_down);
        myAnim = AnimationUtils.loadAnimation(this, R.anim.bounce);

        replyList = new ArrayList<>();

        // Only the "reply" action is handled. ReplyAdapter passes the user's id and name in the id
        // and title slots.
        onClick = (position, action, userId, subId, userName, image, extra, flag) -> {
            if (action.equals("reply")) {
                addReply(userId, userName);
            }
        };
        // method is created with this screen's onClick handler. It is used throughout for the
        // login state, the network check, the current user id and alert dialogs.
        method = new Method(this, onClick);
        method.forceRTLIfSupported();
        progressDialog = new ProgressDialog(ReplyComment.this);
        conMain = findViewById(R.id.con_main_reply_comment);
        progressBar = findViewById(R.id.progressbar_reply_comment);
        recyclerView = findViewById(R.id.recyclerView_reply_comment);
        conReply = findViewById(R.id.con_reply_comment);
        textViewReplyName = findViewById(R.id.textView_name_reply_comment);
        textViewCancelReply = findViewById(R.id.textView_cancel_reply_comment);
        circleImageView = findViewById(R.id.imageView_comment_adapter);
        textViewName = findViewById(R.id.textView_userName_comment_adapter);
        textViewDate = findViewById(R.id.textView_date_comment_adapter);
        textViewComment = findViewById(R.id.textView_comment_adapter);
        imageViewMore = findViewById(R.id.icon_more_comment_adapter);
        textViewReplyCount = findViewById(R.id.textView_comment_comment_adapter);
        textViewLikeCount = findViewById(R.id.textView_like_comment_adapter);
        imageViewComment = findViewById(R.id.icon_comment_comment_adapter);
        imageViewLike = findViewById(R.id.icon_like_comment_adapter);
        textViewLabel = findViewById(R.id.textView_author_comment_adapter);
        imageViewLabel = findViewById(R.id.author_icon_comment_adapter);
        editTextComment = findViewById(R.id.EditText_comment_reply_comment);
        ImageView imageViewSend = findViewById(R.id.imageView_send_reply_comment);
        LinearLayout linearLayout = findViewById(R.id.linearLayout_reply_comment);


        method.adView(linearLayout);



        // The progress bar, the comment header and the reply bar all start hidden. commentDetail
        // shows the header only after a successful load, and addReply shows the reply bar.
        progressBar.setVisibility(View.GONE);
        conMain.setVisibility(View.GONE);
        conReply.setVisibility(View.GONE);

        recyclerView.setHasFixedSize(true);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(ReplyComment.this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setFocusable(false);


        // The page number the listener supplies is ignored. paginationIndex is raised one second
        // after the listener fires, and then the same comment's replies are requested for that
        // page.
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (!isOver) {
                    new Handler().postDelayed(() -> {
                        paginationIndex = paginationIndex + 1;
                        commentReply(commentId);
                    }, 1000);
                } else {
                    // After the last page, further scrolling to the end only hides the loading
                    // header.
                    replyAdapter.hideHeader();
                }
            }

        });

        imageViewSend.setOnClickListener(view -> {
            // Guests are sent to Login with Method.loginBack set, and the typed text stays in the
            // box.
            if (method.isLogin()) {
                editTextComment.setError(null);
                String commentStr = editTextComment.getText().toString();
                // Only a zero-length string is rejected here. It gets an inline error and focus
                // instead of being sent.
                if (commentStr.isEmpty()) {
                    editTextComment.requestFocus();
                    editTextComment.setError(getResources().getString(R.string.please_enter_comment));
                } else {
                    if (method.isNetworkAvailable()) {
                        // The box is cleared and the keyboard hidden before the request goes out,
                        // so from here on the text exists only in commentStr. onFailure only logs,
                        // so the text is not put back if the request fails.
                        editTextComment.setText("");
                        editTextComment.clearFocus();
                        inputMethodManager.hideSoftInputFromWindow(editTextComment.getWindowToken(), 0);
                        // replyUserId is whoever addReply last chose, or an empty string after
                        // cancelReply.
                        Comment(method.userId(), commentStr, replyUserId);
                    } else {
                        method.alertBox(getResources().getString(R.string.internet_connection));
                    }
                }


            } else {
                Method.loginBack = true;
                startActivity(new Intent(ReplyComment.this, Login.class));
            }
        });

        callData();

    }

    private void callData() {
        // Without a network only an alert is shown. Nothing is loaded and the header stays hidden.
        if (method.isNetworkAvailable()) {
            commentDetail(commentId);
        } else {
            method.alertBox(getResources().getString(R.string.internet_connection));
        }

    }


    /**
     * Requests get_single_comment with the comment id and the current user's id. On success it
     * sets up the header and then starts the reply list, so the order matters: replies are never
     * loaded if this call fails.
     */
    public void commentDetail(String id) {
        progressBar.setVisibility(View.VISIBLE);

        Gson gson = new Gson();
        JsonObject jsObj = gson.toJsonTree(new API(this)).getAsJsonObject();
        jsObj.addProperty("comment_id", id);
        jsObj.addProperty("user_id", method.userId());
        jsObj.addProperty("method_name", "get_single_comment");

        ApiInterface apiService =
                ApiClient.getClient().create(ApiInterface.class);

        Call<CommentDetailRP> call = apiService.getCommentDetail(API.toBase64(jsObj.toString()));
        call.enqueue(new Callback<CommentDetailRP>() {
            @Override
            public void onResponse(Call<CommentDetailRP> call, Response<CommentDetailRP> response) {
                if (ReplyComment.this != null) {
                    try {
                        commentDetailRP = response.body();
                        // Status "1" means success, and any other status shows the server's
                        // message. All the work below runs inside the try block, so an exception
                        // such as a null body is only logged, and the progress bar is still hidden
                        // afterwards.
                        if (commentDetailRP.getStatus().equals("1")) {
                            // An empty profile URL clears any image Glide had put in the avatar
                            // rather than loading one.
                            if (!commentDetailRP.getUser_profile().equals("")) {
                                Glide.with(ReplyComment.this)
                                        .load(commentDetailRP.getUser_profile()).placeholder(R.drawable.profile)
                                        .into(circleImageView);
                            } else {
                                Glide.with(ReplyComment.this).clear(circleImageView);
                            }
                            // The more menu, whose only action is delete, shows for the commenter
                            // or for the book's author. Guests never see it.
                            if (method.isLogin()) {
                                if (method.userId().equals(commentDetailRP.getUser_id()) || method.userId().equals(authorId)) {
                                    imageViewMore.setVisibility(View.VISIBLE);
                                } else {
                                    imageViewMore.setVisibility(View.GONE);
                                }
                            } else {
                                imageViewMore.setVisibility(View.GONE);
                            }

                            textViewName.setText(commentDetailRP.getUser_name());
                            textViewDate.setText(commentDetailRP.getComment_date());
                            textViewComment.setText(commentDetailRP.getComment_text());
                            textViewLikeCount.setText(commentDetailRP.getTotal_likes());
                            textViewReplyCount.setText(commentDetailRP.getTotal_reply());
                            // Counts arrive as strings. A count of "0" hides its label with
                            // INVISIBLE, which keeps its layout space, while any other value shows
                            // it.
                            if (commentDetailRP.getTotal_likes().equals("0")) {
                                textViewLikeCount.setVisibility(View.INVISIBLE);
                            } else {
                                textViewLikeCount.setVisibility(View.VISIBLE);
                            }
                            if (commentDetailRP.getTotal_reply().equals("0")) {
                                textViewReplyCount.setVisibility(View.INVISIBLE);
                            } else {
                                textViewReplyCount.setVisibility(View.VISIBLE);
                            }
                            // The author badge and icon show only when the commenter's id equals
                            // the book's author id.
                            if(commentDetailRP.getUser_id().equals(authorId)) {
                                textViewLabel.setVisibility(View.VISIBLE);
                                imageViewLabel.setVisibility(View.VISIBLE);
                            } else {
                                textViewLabel.setVisibility(View.GONE);
                                imageViewLabel.setVisibility(View.GONE);
                            }
                            // The like icon is tinted as selected only when is_liked is exactly
                            // the string "true".
                            if (commentDetailRP.getIs_liked().equals("true")) {
                                imageViewLike.setColorFilter(
                                        getResources().getColor(R.color.read_bottom_bar_icon_selected_color));
                            } else {
                                imageViewLike.setColorFilter(
                                        getResources().getColor(R.color.textView_badge_comment_adapter));
                            }
                            // The avatar and the name both open viewAuthor for the commenter.
                            circleImageView.setOnClickListener(v ->
                                    viewAuthor(commentDetailRP.getUser_id(), commentDetailRP.getUser_name()));

                            textViewName.setOnClickListener(v ->
                                    viewAuthor(commentDetailRP.getUser_id(), commentDetailRP.getUser_name()));
                            // The confirmation dialog cannot be dismissed by tapping outside it.
                            // Only the delete button sends the delete request, using the book and
                            // comment ids from the loaded comment.
                            imageViewMore.setOnClickListener(v->{
                                imageViewMore.startAnimation(myAnim);
                                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(
                                        ReplyComment.this,
                                        R.style.DialogTitleTextStyle);
                                builder.setMessage(getResources().getString(R.string.delete_comment));
                                builder.setCancelable(false);
                                builder.setPositiveButton(
                                        getResources().getString(R.string.delete),
                                        (dialog, which) -> delete(commentDetailRP.getBook_id(), commentDetailRP.getComment_id()));
                                builder.setNegativeButton(getResources().getString(R.string.cancel),
                                        (dialog, which) -> dialog.dismiss());
                                AlertDialog alert = builder.create();
                                alert.show();
                            });
                            // The like icon and the like count both toggle the like through
                            // likeComment.
                            imageViewLike.setOnClickListener(v ->
                                    likeComment(commentDetailRP.getComment_id()));
                            textViewLikeCount.setOnClickListener(v ->
                                    likeComment(commentDetailRP.getComment_id()));
                            textViewCancelReply.setOnClickListener(v ->
                                    cancelReply());
                            // When the screen was opened with type "reply", the composer is filled
                            // at once, targeting the parent comment's author. The reply count and
                            // comment icon do the same when tapped.
                            if(type.equals("reply")) {
                                addReply(commentDetailRP.getUser_id(), commentDetailRP.getUser_name());
                            }
                            textViewReplyCount.setOnClickListener(v ->
                                    addReply(commentDetailRP.getUser_id(), commentDetailRP.getUser_name()));
                            imageViewComment.setOnClickListener(v ->
                                    addReply(commentDetailRP.getUser_id(), commentDetailRP.getUser_name()));

                            // The header is shown only now that it is filled, and the first page
                            // of replies is then requested for the same id.
                            conMain.setVisibility(View.VISIBLE);
                            commentReply(id);
                        } else {
                            method.alertBox(commentDetailRP.getMessage());
                        }

                    } catch (Exception e) {
                        Log.d("exception_error", e.toString());
                    }
                }
                // Runs for success, error status and exceptions alike, so the spinner never stays
                // on after a response.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<CommentDetailRP> call, Throwable t) {
                // Log error here since request failed
                Log.e("fail", t.toString());
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Guests are sent to Login. For a signed-in user, Method.likeComment reports the new state
     * through lif, which updates the stored count, the icon tint and the label.
     */
    public void likeComment(String id) {
        if (method.isLogin()) {
            LikeIF lif = (isLiked, extra) -> {
                // An empty isLiked value leaves everything unchanged. "true" adds one to the
                // count, for example "3" becomes "4".
                if (!isLiked.equals("")) {
                    if(isLiked.equals("true")) {
                        int totalLike = Integer.parseInt(commentDetailRP.getTotal_likes());
                        totalLike = totalLike + 1;
                        commentDetailRP.setTotal_likes(totalLike + "");
                        imageViewLike.setColorFilter(
                                getResources().getColor(R.color.read_bottom_bar_icon_selected_color));
                    } else {
                        // Un-liking never takes the count below zero. From "1" it goes to "0", but
                        // at "0" the count and tint stay as they are, and only is_liked is stored.
                        if (!commentDetailRP.getTotal_likes().equals("0")) {
                            int totalLike = Integer.parseInt(commentDetailRP.getTotal_likes());
                            totalLike = totalLike - 1;
                            commentDetailRP.setTotal_likes(totalLike + "");
                            imageViewLike.setColorFilter(
                                    getResources().getColor(R.color.textView_badge_comment_adapter));
                        }
                    }
                    // Visibility is set again after the change, so a count that reaches "0" hides
                    // its label and one that leaves "0" shows it.
                    if (commentDetailRP.getTotal_likes().equals("0")) {
                        textViewLikeCount.setVisibility(View.INVISIBLE);
                    } else {
                        textViewLikeCount.setVisibility(View.VISIBLE);
                    }
                    commentDetailRP.setIs_liked(isLiked);
                    textViewLikeCount.setText(commentDetailRP.getTotal_likes());
                }
            };
            method.likeComment(id,method.userId(),lif);
        } else {
            Method.loginBack = true;
            startActivity(new Intent(ReplyComment.this, Login.class));
        }
    }

    /**
     * On the first call, when no adapter exists yet, the list is cleared and the spinner shown.
     * Later pages are added quietly to the same list.
     */
    public void commentReply(String id) {
        if (replyAdapter == null) {
            replyList.clear();
            progressBar.setVisibility(View.VISIBLE);
        }
        Gson gson = new Gson();
        JsonObject jsObj = gson.toJsonTree(new API(this)).getAsJsonObject();
        jsObj.addProperty("comment_id", id);
        jsObj.addProperty("user_id", method.userId());
        jsObj.addProperty("page", paginationIndex);
        jsObj.addProperty("method_name", "get_reply");

        ApiInterface apiService =
                ApiClient.getClient().create(ApiInterface.class);

        Call<CommentRP> call = apiService.getCommentReply(API.toBase64(jsObj.toString()));
        call.enqueue(new Callback<CommentRP>() {
            @Override
            public void onResponse(Call<CommentRP> call, Response<CommentRP> response) {
                if (ReplyComment.this != null) {
                    try {
                        CommentRP commentRP = response.body();
                        if (commentRP.getStatus().equals("1")) {
                            // An empty page ends paging only if an adapter already exists. An
                            // empty first page leaves replyAdapter null and isOver false, and the
                            // list stays empty until Comment creates the adapter.
                            if (commentRP.getCommentLists().size() == 0) {
                                if(replyAdapter!=null){
                                    replyAdapter.hideHeader();
                                    isOver= true;

                                }
                            } else {
                                replyList.addAll(commentRP.getCommentLists());
                            }
                            // The adapter is created only once there is at least one reply to
                            // show. After that each new page only notifies it, because it shares
                            // replyList.
                            if (replyAdapter == null) {
                                if(replyList.size()!=0){
                                    replyAdapter = new ReplyAdapter(ReplyComment.this, replyList,authorId, onClick);
                                    recyclerView.setAdapter(replyAdapter);
                                    // The fall-down layout animation is set only when the adapter
                                    // is first attached.
                                    recyclerView.setLayoutAnimation(animation);
                                }
                            } else {
                                replyAdapter.notifyDataSetChanged();
                            }

                        } else {
                            method.alertBox(commentRP.getMessage());
                        }
                    } catch (Exception e) {
                        Log.d("exception_error", e.toString());
                    }
                }
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<CommentRP> call, Throwable t) {
                // Log error here since request failed
                Log.e("fail", t.toString());
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Records which user the next reply answers and shows that name in the reply bar. It also
     * focuses the box and asks for the keyboard. The comment header calls it, and so do
     * ReplyAdapter rows through the onClick "reply" action.
     */
    public void addReply(String uId, String uName) {
        replyUserId = uId;
        replyUserName = uName;
        textViewReplyName.setText(uName);
        conReply.setVisibility(View.VISIBLE);
        editTextComment.requestFocus();
        imm.showSoftInput(editTextComment, InputMethodManager.SHOW_IMPLICIT);
    }
    /**
     * Clears the reply target and hides the bar, so the next Comment call sends an empty reply_id.
     */
    public void cancelReply(){
        replyUserId = "";
        replyUserName = "";
        textViewReplyName.setText("");
        conReply.setVisibility(View.GONE);
    }

    /**
     * The user's own id opens Profile. Any other id opens AuthorBook with the name as title, the
     * id, and an empty type.
     */
    public void viewAuthor(String authorId, String authorName) {
        if (authorId.equals(method.userId())) {
            startActivity(new Intent(ReplyComment.this, Profile.class));
        } else {
            startActivity(new Intent(ReplyComment.this, AuthorBook.class).putExtra("title", authorName).putExtra("id", authorId).putExtra("type",""));
        }
    }
    /**
     * Sends delete_comment for the given book and comment ids, with no progress indicator. On
     * success it posts a DeleteComment event with the server's new total, both ids and the tag
     * "reply_comment", then leaves the screen through onBackPressed.
     */
    public void delete(String bookId,String id) {
        Gson gson = new Gson();
        JsonObject jsObj = gson.toJsonTree(new API(this)).getAsJsonObject();
        jsObj.addProperty("book_id", bookId);
        jsObj.addProperty("comment_id", id);
        jsObj.addProperty("method_name", "delete_comment");

        ApiInterface apiService =
                ApiClient.getClient().create(ApiInterface.class);

        Call<UserCommentRP> call = apiService.deleteComment(API.toBase64(jsObj.toString()));
        call.enqueue(new Callback<UserCommentRP>() {
            @Override
            public void onResponse(Call<UserCommentRP> call, Response<UserCommentRP> response) {
                try {
                    UserCommentRP commentRP = response.body();
                    if (commentRP.getStatus().equals("1")) {
                        // Status "1" with a success value other than "1" shows msg, while any
                        // other status shows message, so the two failure kinds read different
                        // fields.
                        if (commentRP.getSuccess().equals("1")) {
                            Events.DeleteComment deleteComment = new Events.DeleteComment(commentRP.getTotal_comment(), bookId,id,"reply_comment");
                            GlobalBus.getBus().post(deleteComment);
                            onBackPressed();
                        } else {
                            method.alertBox(commentRP.getMsg());
                        }
                    } else {
                        method.alertBox(commentRP.getMessage());
                    }
                } catch (Exception e) {
                    Log.d("exception_error", e.toString());
                }
            }

            @Override
            public void onFailure(Call<UserCommentRP> call, Throwable t) {
                // Log error here since request failed
                Log.e("fail", t.toString());
            }
        });
    }
    /**
     * Sends user_comment with this screen's commentId as parent_id and the chosen target as
     * reply_id. Status "2" goes to method.suspend instead of a plain alert.
     */
    public void Comment(final String userId, final String commentStr, final String commentReplyId) {
        Gson gson = new Gson();
        JsonObject jsObj = gson.toJsonTree(new API(this)).getAsJsonObject();
        jsObj.addProperty("book_id", bookId);
        jsObj.addProperty("comment_text", commentStr);
        jsObj.addProperty("user_id", userId);
        jsObj.addProperty("parent_id", commentId);
        jsObj.addProperty("reply_id", commentReplyId);
        jsObj.addProperty("method_name", "user_comment");

        ApiInterface apiService =
                ApiClient.getClient().create(ApiInterface.class);

        Call<UserCommentRP> call = apiService.submitComment(API.toBase64(jsObj.toString()));
        call.enqueue(new Callback<UserCommentRP>() {
            @Override
            public void onResponse(Call<UserCommentRP> call, Response<UserCommentRP> response) {
                try {
                    UserCommentRP commentRP = response.body();
                    if (commentRP.getStatus().equals("1")) {
                        if (commentRP.getSuccess().equals("1")) {
                            // The box is cleared again on success, because the user may have typed
                            // more while the request was running.
                            editTextComment.setText("");
                            CommentList commentList = new CommentList(commentRP.getComment_id(),
                                    commentRP.getBook_id(), commentRP.getUser_id(), commentRP.getUser_name(),
                                    commentRP.getUser_profile(), commentRP.getComment_text(), commentRP.getComment_date(),
                                    commentRP.getParent_id(),commentRP.getReply_id(),
                                    commentRP.getReply_user_name(), commentRP.getReply_user_profile(),
                                    commentRP.getTotal_reply(),
                                    commentRP.getTotal_likes(), commentRP.getIs_liked());
                            // The new reply goes in at index 0, so it appears first. The header's
                            // reply count goes up by one, for example from "4" to "5", and is made
                            // visible even if it was "0" before.
                            replyList.add(0, commentList);
                            int totalReply = Integer.parseInt(commentDetailRP.getTotal_reply());
                            totalReply = totalReply + 1;
                            commentDetailRP.setTotal_reply(totalReply + "");
                            textViewReplyCount.setText(commentDetailRP.getTotal_reply());
                            textViewReplyCount.setVisibility(View.VISIBLE);
                            // The adapter may still be missing here if the thread had no replies.
                            // In that case it is created now around the same replyList.
                            if (replyAdapter == null) {
                                replyAdapter = new ReplyAdapter(ReplyComment.this, replyList,authorId, onClick);
                                recyclerView.setAdapter(replyAdapter);
                            } else {
                                replyAdapter.notifyDataSetChanged();

                            }

                            // The AddComment event carries the new reply's fields and the server's
                            // total comment count, so other screens listening on GlobalBus can
                            // update.
                            Events.AddComment addComment = new Events.AddComment(commentRP.getComment_id(),
                                    commentRP.getBook_id(), commentRP.getUser_id(), commentRP.getUser_name(),
                                    commentRP.getUser_profile(), commentRP.getComment_text(), commentRP.getComment_date(),
                                    commentRP.getTotal_comment(), commentRP.getParent_id(),commentRP.getReply_id(),
                                    commentRP.getReply_user_name(), commentRP.getReply_user_profile(),
                                    commentRP.getTotal_reply(),
                                    commentRP.getTotal_likes(), commentRP.getIs_liked());
                            GlobalBus.getBus().post(addComment);
                        } else {
                            method.alertBox(commentRP.getMsg());
                        }
                    } else if (commentRP.getStatus().equals("2")) {
                        method.suspend(commentRP.getMessage());
                    } else {
                        method.alertBox(commentRP.getMessage());
                    }
                } catch (Exception e) {
                    Log.d("exception_error", e.toString());
                }
            }

            @Override
            public void onFailure(Call<UserCommentRP> call, Throwable t) {
                // Log error here since request failed
                Log.e("fail", t.toString());
            }
        });
    }
    @SuppressLint("RestrictedApi")
    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation reuses onBackPressed, so the keyboard is hidden there too.
        onBackPressed();
        return true;
    }
    @Override
    public void onBackPressed() {
        // getCurrentFocus returns null when no view has focus, and then there is no window token
        // to hide the keyboard from.
        if (getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        super.onBackPressed();
    }

}
