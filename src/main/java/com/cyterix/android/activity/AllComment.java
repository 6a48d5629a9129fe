/*
 * Shows one book's comments as a paged list and keeps it in step with replies and deletions made
 * elsewhere. onCreate registers with GlobalBus, builds the toolbar and list, and calls callData,
 * which checks the network before comments fetches a page. The scroll listener raises
 * paginationIndex and calls callData again after a one-second delay until isOver is set. The
 * adapter is created on the first non-empty page and shares commentLists, so later pages and both
 * event handlers only change that list and notify. onDestroy undoes the bus registration made in
 * onCreate.
 */
package com.cyterix.android.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyterix.android.R;
import com.cyterix.android.adapter.AllCommentAdapter;
import com.cyterix.android.item.CommentList;
import com.cyterix.android.response.CommentRP;
import com.cyterix.android.rest.ApiClient;
import com.cyterix.android.rest.ApiInterface;
import com.cyterix.android.util.API;
import com.cyterix.android.util.EndlessRecyclerViewScrollListener;
import com.cyterix.android.util.Events;
import com.cyterix.android.util.GlobalBus;
import com.cyterix.android.util.Method;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.Subscribe;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A book's comments, paged. Reads the extras bookId and authorId (Read sends no authorId); each row
 * opens ReplyComment.
 */
public class AllComment extends AppCompatActivity {

    private Method method;
    private ProgressBar progressBar;
    private ConstraintLayout conNoData;
    private RecyclerView recyclerView;
    private AllCommentAdapter allCommentAdapter;
    /**
     * Shared with the adapter; filled by comments and edited by the two getNotify handlers.
     */
    private List<CommentList> commentLists;
    private String bookId, authorId;
    /**
     * Sent as "page"; starts at 1.
     */
    private int paginationIndex = 1;
    private Boolean isOver = false;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_comment);
        // Registered before any request so events posted while this screen is open reach the
        // getNotify handlers; paired with the unregister in onDestroy.
        GlobalBus.getBus().register(this);

        bookId = getIntent().getStringExtra("bookId");
        // authorId may be null and is handed to the adapter as it is.
        authorId = getIntent().getStringExtra("authorId");

        method = new Method(AllComment.this);
        method.forceRTLIfSupported();
        commentLists = new ArrayList<>();

        MaterialToolbar toolbar = findViewById(R.id.toolbar_all_comment);
        toolbar.setTitle(getResources().getString(R.string.comments));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        conNoData = findViewById(R.id.con_noDataFound);
        progressBar = findViewById(R.id.progressBar_all_comment);
        recyclerView = findViewById(R.id.recyclerView_all_comment);
        method.adView(findViewById(R.id.linearLayout_all_comment));
        // Kept hidden here; comments shows it only while allCommentAdapter is still null, that is,
        // for the first load.
        progressBar.setVisibility(View.GONE);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (!isOver) {
                    // The delay runs on a handler for the calling thread; paginationIndex is
                    // raised when it fires, one second after the scroll reached the end.
                    new Handler().postDelayed(() -> {
                        paginationIndex++;
                        callData();
                    }, 1000);
                } else {
                    // Once paging is over, further scrolls to the end only hide the adapter's
                    // header.
                    allCommentAdapter.hideHeader();
                }
            }
        });

        callData();
    }

    private void callData() {
        if (method.isNetworkAvailable()) {
            comments();
        } else {
            // Offline: only an alert is shown and no request is made.
            method.alertBox(getResources().getString(R.string.internet_connection));
        }
    }

    private void comments() {
        // A null adapter means nothing has loaded yet, so the spinner shows only on the first
        // request.
        if (allCommentAdapter == null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        JsonObject jsObj = (JsonObject) new Gson().toJsonTree(new API(this));
        jsObj.addProperty("book_id", bookId);
        jsObj.addProperty("user_id", method.userId());
        jsObj.addProperty("page", paginationIndex);
        jsObj.addProperty("method_name", "get_all_comment");
        Call<CommentRP> call = ApiClient.getClient().create(ApiInterface.class).getAllComment(API.toBase64(jsObj.toString()));
        call.enqueue(new Callback<CommentRP>() {
            @Override
            public void onResponse(@NonNull Call<CommentRP> call, @NonNull Response<CommentRP> response) {
                try {
                    CommentRP commentRP = response.body();
                    if (commentRP.getStatus().equals("1")) {
                        // An empty later page ends paging; an empty first page shows the no-data view.
                        if (commentRP.getCommentLists().size() == 0) {
                            // With rows already shown, isOver stops further scroll loads; after an
                            // empty first page isOver stays false.
                            if (allCommentAdapter != null) {
                                allCommentAdapter.hideHeader();
                                isOver = true;
                            } else {
                                conNoData.setVisibility(View.VISIBLE);
                            }
                        } else {
                            commentLists.addAll(commentRP.getCommentLists());
                            if (allCommentAdapter == null) {
                                // Created with the list it will share and the authorId extra.
                                allCommentAdapter = new AllCommentAdapter(AllComment.this, commentLists, authorId);
                                recyclerView.setAdapter(allCommentAdapter);
                            } else {
                                allCommentAdapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        // A status other than "1" shows the no-data view even over rows already on
                        // screen, then the server's message.
                        conNoData.setVisibility(View.VISIBLE);
                        method.alertBox(commentRP.getMessage());
                    }
                } catch (Exception e) {
                    Log.d("exception_error", e.toString());
                }
                // Reached after success and after any caught exception alike.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(@NonNull Call<CommentRP> call, @NonNull Throwable t) {
                Log.e("fail", t.toString());
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * A reply posted in ReplyComment raises its comment's reply count here.
     */
    @Subscribe
    public void getNotify(Events.AddComment add) {
        // Matches rows by parent id. total_reply is held as a string, so it is parsed, raised and
        // turned back into text, e.g. "4" becomes "5".
        for (CommentList commentList : commentLists) {
            if (commentList.getComment_id().equals(add.getParent_id())) {
                commentList.setTotal_reply(Integer.parseInt(commentList.getTotal_reply()) + 1 + "");
                allCommentAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * A comment deleted here or in ReplyComment leaves the list.
     */
    @Subscribe
    public void getNotify(Events.DeleteComment delete) {
        // Matches by comment id and removes that row from the shared list, which the adapter then
        // redraws.
        for (int i = 0; i < commentLists.size(); i++) {
            if (commentLists.get(i).getComment_id().equals(delete.getComment_id())) {
                commentLists.remove(i);
                allCommentAdapter.notifyDataSetChanged();
            }
        }
        // Runs on every delete event, even one for a comment not in this list, so the no-data view
        // follows whether any rows remain.
        conNoData.setVisibility(commentLists.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onDestroy() {
        // Unregisters before the activity goes so the bus keeps no reference to it.
        GlobalBus.getBus().unregister(this);
        super.onDestroy();
    }
}
