/*
 * Shows authors from the get_author_list call as a paged two-column grid. onCreate reads the
 * optional author id and type extras, picks the toolbar title from type and calls callData. The
 * scroll listener calls callData again one second later with paginationIndex raised, until an
 * empty page sets isOver. authors appends each page to authorLists, which the adapter shares once
 * created. isLoaded records that a page has succeeded, so later network failures keep the shown
 * cards instead of the error panel; the try-again button re-runs callData.
 */
package com.cyterix.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyterix.android.R;
import com.cyterix.android.adapter.HomeAuthorAdapter;
import com.cyterix.android.interfaces.OnClick;
import com.cyterix.android.item.AuthorList;
import com.cyterix.android.response.AuthorRP;
import com.cyterix.android.rest.ApiClient;
import com.cyterix.android.rest.ApiInterface;
import com.cyterix.android.util.API;
import com.cyterix.android.util.EndlessRecyclerViewScrollListener;
import com.cyterix.android.util.Method;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Followers or following (extra "type") of the author in "authorId", paged; without extras the
 * server lists all authors. Each card opens AuthorBook.
 */
public class Author extends AppCompatActivity {

    private Method method;
    /**
     * One handler used both by Method and by the adapter; each tap opens AuthorBook with the
     * tapped id, title and type.
     */
    private OnClick onClick;
    private ConstraintLayout conNoData;
    private ProgressBar progressBar;
    private LinearLayout linear_layout_page_error;
    private RecyclerView recyclerView;
    private HomeAuthorAdapter authorAdapter;
    private List<AuthorList> authorLists;
    private String authorId, type;
    /**
     * isLoaded turns true on the first status "1" response; after that, failures no longer show
     * the page-error panel.
     */
    private Boolean isOver = false, isLoaded = false;
    private int paginationIndex = 1;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_list);

        // Missing extras become "" rather than null, so the equals checks on type below cannot
        // throw and the request sends empty strings.
        authorId = getIntent().hasExtra("authorId") ? getIntent().getStringExtra("authorId") : "";
        type = getIntent().hasExtra("type") ? getIntent().getStringExtra("type") : "";

        // The lambda's type parameter hides the field of the same name, so AuthorBook gets the
        // type supplied by the click, not this screen's type extra.
        onClick = (position, type, id, subId, title, image, extra, flag) ->
                startActivity(new Intent(this, AuthorBook.class).putExtra("id", id).putExtra("title", title).putExtra("type", type));
        method = new Method(this, onClick);
        method.forceRTLIfSupported();

        authorLists = new ArrayList<>();
        MaterialToolbar toolbar = findViewById(R.id.toolbar_bookList);
        // Example: "followers" gives the followers title, "following" the following title, and
        // anything else, including "", the general author title.
        toolbar.setTitle(getResources().getString(type.equals("followers") ? R.string.followers
                : type.equals("following") ? R.string.author_following : R.string.home_author_title));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        conNoData = findViewById(R.id.con_noDataFound);
        progressBar = findViewById(R.id.progressBar_bookList);
        recyclerView = findViewById(R.id.recyclerView_bookList);
        linear_layout_page_error = findViewById(R.id.linear_layout_page_error);

        conNoData.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);

        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);
        // The cards have no loading row, so reaching the end only asks for the next page.
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (!isOver) {
                    // The one-second delay runs before paginationIndex is raised and the next page
                    // is asked for.
                    new Handler().postDelayed(() -> {
                        paginationIndex++;
                        callData();
                    }, 1000);
                }
            }
        });

        // Retries with the current paginationIndex; paging is not reset.
        findViewById(R.id.button_try_again).setOnClickListener(view -> callData());

        callData();
    }

    private void callData() {
        if (method.isNetworkAvailable()) {
            authors();
        } else if (!isLoaded) {
            linear_layout_page_error.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    private void authors() {
        // A null adapter means nothing has loaded yet, so the spinner shows only on the first
        // request.
        if (authorAdapter == null) {
            progressBar.setVisibility(View.VISIBLE);
        }

        JsonObject jsonObject = new Gson().toJsonTree(new API(this)).getAsJsonObject();
        jsonObject.addProperty("author_id", authorId);
        jsonObject.addProperty("user_id", method.userId());
        jsonObject.addProperty("type", type);
        jsonObject.addProperty("page", paginationIndex);
        jsonObject.addProperty("method_name", "get_author_list");

        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<AuthorRP> call = apiInterface.getAuthorList(API.toBase64(jsonObject.toString()));
        call.enqueue(new Callback<AuthorRP>() {
            @Override
            public void onResponse(@NonNull Call<AuthorRP> call, @NonNull Response<AuthorRP> response) {
                try {
                    AuthorRP data = response.body();
                    if (data.getStatus().equals("1")) {
                        // Any status "1" response, even an empty page, counts as loaded and hides
                        // the error panel.
                        isLoaded = true;
                        linear_layout_page_error.setVisibility(View.GONE);
                        if (data.getAuthorLists().size() == 0) {
                            isOver = true;
                            if (authorAdapter == null) {
                                conNoData.setVisibility(View.VISIBLE);
                            }
                        } else {
                            authorLists.addAll(data.getAuthorLists());
                            if (authorAdapter == null) {
                                authorAdapter = new HomeAuthorAdapter(Author.this, authorLists, "author_list", onClick);
                                recyclerView.setAdapter(authorAdapter);
                            } else {
                                authorAdapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        // A status other than "1" shows the no-data view over whatever is shown,
                        // plus the server's message; isOver stays false.
                        conNoData.setVisibility(View.VISIBLE);
                        method.alertBox(data.getMessage());
                    }
                } catch (Exception e) {
                    Log.d("exception_error", e.toString());
                }
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(@NonNull Call<AuthorRP> call, @NonNull Throwable t) {
                Log.e("fail", t.toString());
                progressBar.setVisibility(View.GONE);
                // A network failure before anything has loaded shows the page-error panel with its
                // try-again button.
                if (!isLoaded) {
                    linear_layout_page_error.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
