/*
 * Runs a book search and shows the results in a paged list. onCreate reads the search text, type
 * and category id from the intent and calls callData, which checks the network before calling
 * search(). The scroll listener repeats this for the next page after a one-second delay, until an
 * empty page sets isOver. The adapter is created only when the first non-empty page arrives. So
 * bookAdapterLV being null means nothing has been shown yet, and several branches use that to
 * choose between the full-screen panels and the footer spinner. Each successful reply also returns
 * ads_param, which is sent with the next request.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyterix.android.R;
import com.cyterix.android.adapter.BookAdapterLV;
import com.cyterix.android.interfaces.OnClick;
import com.cyterix.android.item.BookList;
import com.cyterix.android.response.BookRP;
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
 * Search results for the "search" extra, paged like Books. Type "sub_category_search" limits them
 * to the category in "id"; type "normal" searches everything.
 */
public class SearchBook extends AppCompatActivity {

    private Method method;
    private ConstraintLayout conNoData;
    private ProgressBar progressBar;
    private LinearLayout linear_layout_page_error;
    private RecyclerView recyclerView;
    private BookAdapterLV bookAdapterLV;
    private List<BookList> bookLists;
    private OnClick onClick;
    /**
     * The category id, search text and search type as read from the intent. All three are sent
     * unchanged with every request.
     */
    private String id, search, type;
    /**
     * isOver stops paging after an empty page. isLoaded records that at least one reply with
     * status "1" came back; from then on, network errors no longer show the error panel.
     */
    private Boolean isOver = false, isLoaded = false;
    /**
     * Starts at "1" and is replaced by each successful reply's ads_param, so every page request
     * carries the value the previous reply returned.
     */
    private String adsParam = "1";
    /**
     * The page number sent to the server. It is raised by one just before each follow-up load.
     */
    private int paginationIndex = 1;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_list);

        id = getIntent().getStringExtra("id");
        search = getIntent().getStringExtra("search");
        type = getIntent().getStringExtra("type");

        // Arg 8 is the series id to open, or "0" for a standalone book.
        onClick = (position, type, bookId, subId, title, image, extra, seriesId) -> {
            if (seriesId.equals("0")) {
                // Here type is the lambda's own argument, which hides the field. So the click's
                // type is passed on, not the search type.
                startActivity(new Intent(this, BookDetail.class).putExtra("bookId", bookId).putExtra("position", position).putExtra("type", type));
            } else {
                startActivity(new Intent(this, BookInfo.class).putExtra("seriesId", seriesId).putExtra("position", position).putExtra("type", type));
            }
        };
        method = new Method(this, onClick);
        method.forceRTLIfSupported();

        bookLists = new ArrayList<>();
        MaterialToolbar toolbar = findViewById(R.id.toolbar_bookList);
        // The toolbar shows the search text itself.
        toolbar.setTitle(search);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        conNoData = findViewById(R.id.con_noDataFound);
        progressBar = findViewById(R.id.progressBar_bookList);
        recyclerView = findViewById(R.id.recyclerView_bookList);
        linear_layout_page_error = findViewById(R.id.linear_layout_page_error);

        conNoData.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        method.adView(findViewById(R.id.linearLayout_bookList));

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (!isOver) {
                    // Waits one second before asking for the next page. paginationIndex is raised
                    // only when the delayed task runs.
                    new Handler().postDelayed(() -> {
                        paginationIndex++;
                        callData();
                    }, 1000);
                } else {
                    // isOver is only set while the adapter exists, so bookAdapterLV is not null
                    // here.
                    bookAdapterLV.hideHeader();
                }
            }
        });

        // Retries the current page; paginationIndex is not changed.
        findViewById(R.id.button_try_again).setOnClickListener(view -> callData());

        callData();
    }

    private void callData() {
        // When offline with results already shown, nothing happens and the list stays as it is.
        // When offline before any results, the error panel with its retry button appears.
        if (method.isNetworkAvailable()) {
            search();
        } else if (!isLoaded) {
            linear_layout_page_error.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    private void search() {
        // Before the first results, the list is emptied and the full-screen spinner is shown.
        // Later pages use the adapter's footer row instead.
        if (bookAdapterLV == null) {
            bookLists.clear();
            progressBar.setVisibility(View.VISIBLE);
        }

        // The request is the API object's JSON tree plus the search fields, page and ads_param,
        // sent base64-encoded.
        JsonObject jsonObject = new Gson().toJsonTree(new API(this)).getAsJsonObject();
        jsonObject.addProperty("search", search);
        jsonObject.addProperty("type", type);
        jsonObject.addProperty("id", id);
        jsonObject.addProperty("page", paginationIndex);
        jsonObject.addProperty("ads_param", adsParam);
        jsonObject.addProperty("method_name", "get_search_book");

        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<BookRP> call = apiInterface.getSearchBook(API.toBase64(jsonObject.toString()));
        call.enqueue(new Callback<BookRP>() {
            @Override
            public void onResponse(@NonNull Call<BookRP> call, @NonNull Response<BookRP> response) {
                try {
                    BookRP data = response.body();
                    if (data.getStatus().equals("1")) {
                        isLoaded = true;
                        linear_layout_page_error.setVisibility(View.GONE);
                        adsParam = data.getAds_param();
                        // An empty page after the first ends paging; an empty first page shows
                        // the no-data panel.
                        if (data.getBookLists().size() == 0) {
                            if (bookAdapterLV != null) {
                                bookAdapterLV.hideHeader();
                                isOver = true;
                            } else {
                                conNoData.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // Example: a first page of 10 books creates the adapter, which shows
                            // 10 books and a loading row. A second page of 10 is appended to the
                            // same list, giving 21 items after notifyDataSetChanged.
                            bookLists.addAll(data.getBookLists());
                            if (bookAdapterLV == null) {
                                bookAdapterLV = new BookAdapterLV(SearchBook.this, bookLists, "search_book", onClick);
                                recyclerView.setAdapter(bookAdapterLV);
                            } else {
                                bookAdapterLV.notifyDataSetChanged();
                            }
                        }
                    } else {
                        // A status other than "1" shows the no-data panel, even when earlier pages
                        // are on screen.
                        conNoData.setVisibility(View.VISIBLE);
                        method.alertBox(data.getMessage());
                    }
                } catch (Exception e) {
                    // A null body or null field ends up here and is only logged; the spinner is
                    // still hidden below.
                    Log.d("exception_error", e.toString());
                }
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(@NonNull Call<BookRP> call, @NonNull Throwable t) {
                Log.e("fail", t.toString());
                progressBar.setVisibility(View.GONE);
                // After any successful reply, failures are only logged, so results already on
                // screen stay visible.
                if (!isLoaded) {
                    linear_layout_page_error.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
