/*
 * Shows the signed-in user's books page by page in a list. onCreate sets up the list with an empty
 * adapter and requests page 1. The endless scroll listener then raises page and requests the next
 * one, until a page comes back empty and isOver stops further requests. Each reply appends to
 * bookLists, which the adapter shares, so notifyDataSetChanged is enough to show the new rows. A
 * tap on a row opens BookInfo with either the book id or the series id.
 */
package com.cyterix.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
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
 * The signed-in user's published books and series, paged. A row opens the author's preview.
 */
public class RecentPosts extends AppCompatActivity {

    private Method method;
    private ProgressBar progressBar;
    private View conNoData;
    /**
     * Shared with the adapter by reference. Rows are only ever appended, never removed.
     */
    private List<BookList> bookLists = new ArrayList<>();
    private BookAdapterLV adapter;
    /**
     * This counter is the only page number used; the scroll listener's own page argument is
     * ignored. It starts at 1 and grows by one for each follow-up load.
     */
    private int page = 1;
    /**
     * Set once an empty page arrives. After that, scrolling to the end only hides the footer
     * spinner.
     */
    private boolean isOver = false;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_list);

        method = new Method(this);
        // Arg 8 is the series id, "0" for a book.
        OnClick onClick = (position, type, id, subId, title, image, extra, seriesId) -> {
            if (seriesId.equals("0")) {
                startActivity(new Intent(this, BookInfo.class).putExtra("bookId", id));
            } else {
                startActivity(new Intent(this, BookInfo.class).putExtra("seriesId", seriesId));
            }
        };

        MaterialToolbar toolbar = findViewById(R.id.toolbar_bookList);
        toolbar.setTitle(getResources().getString(R.string.recent_posts_title));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progressBar = findViewById(R.id.progressBar_bookList);
        conNoData = findViewById(R.id.con_noDataFound);
        RecyclerView recyclerView = findViewById(R.id.recyclerView_bookList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter starts with an empty list, so it shows no rows, not even the loading row,
        // until the first page arrives.
        adapter = new BookAdapterLV(this, bookLists, "recent_posts", onClick);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int p, int totalItemsCount) {
                // Past the last page no request is made; the footer spinner is hidden instead.
                if (isOver) {
                    adapter.hideHeader();
                } else {
                    page++;
                    getData();
                }
            }
        });
        getData();
    }

    private void getData() {
        // Only the first load uses the full-screen spinner. Later pages rely on the adapter's
        // loading row.
        progressBar.setVisibility(page == 1 ? View.VISIBLE : View.GONE);
        // The request is the API object turned into a JSON tree, plus user id, page and method
        // name, and it is sent base64-encoded.
        JsonObject jsObj = (JsonObject) new Gson().toJsonTree(new API(this));
        jsObj.addProperty("user_id", method.userId());
        jsObj.addProperty("page", page);
        jsObj.addProperty("method_name", "get_user_books");
        ApiClient.getClient().create(ApiInterface.class).getUserBooks(API.toBase64(jsObj.toString())).enqueue(new Callback<BookRP>() {
            @Override
            public void onResponse(Call<BookRP> call, Response<BookRP> response) {
                try {
                    BookRP bookRP = response.body();
                    if (bookRP.getStatus().equals("1")) {
                        // Example: an empty page 1 shows the no-data panel, while an empty page 3
                        // after two full pages hides the footer spinner. In both cases isOver
                        // stops paging.
                        if (bookRP.getBookLists().size() == 0) {
                            isOver = true;
                            if (page == 1) {
                                conNoData.setVisibility(View.VISIBLE);
                            } else {
                                adapter.hideHeader();
                            }
                        }
                        // This also runs for an empty page, which adds nothing.
                        bookLists.addAll(bookRP.getBookLists());
                        adapter.notifyDataSetChanged();
                    } else {
                        method.alertBox(bookRP.getMessage());
                    }
                } catch (Exception e) {
                    // A null body or null field throws inside the try and is only logged. The list
                    // stays as it was.
                    Log.d("exception_error", e.toString());
                }
                // Hidden after every reply, including one whose handling threw above.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<BookRP> call, Throwable t) {
                // Only logged. The list and page are left as they are.
                Log.e("fail", t.toString());
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
