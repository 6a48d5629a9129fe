/*
 * Lets the user tick existing books and attach them to one series. onCreate reads the series id,
 * sets an adapter over the shared bookLists and loads page 1 through getData. The scroll listener
 * raises page and calls getData again until an empty page sets isOver. Each result is appended to
 * bookLists, which the adapter reads directly, so a notify is enough to show it. The toolbar
 * action calls addParts, which sends the adapter's selected ids and, on success, posts a
 * RefreshPage event and finishes.
 */
package com.cyterix.android.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyterix.android.R;
import com.cyterix.android.adapter.ExistingPartsAdapter;
import com.cyterix.android.item.BookList;
import com.cyterix.android.response.BookRP;
import com.cyterix.android.response.DataRP;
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

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The user's published standalone books, paged, to tick and add to the series in extra "seriesId".
 * After adding, BookEdit is refreshed through RefreshPage and this screen closes.
 */
public class AddExistingParts extends AppCompatActivity {

    private Method method;
    private ProgressBar progressBar;
    private View conNoData;
    /**
     * Owned by this activity and handed by reference to the adapter; getData only appends to it,
     * so rows from earlier pages stay in place.
     */
    private List<BookList> bookLists = new ArrayList<>();
    private ExistingPartsAdapter adapter;
    private String seriesId;
    /**
     * Sent as "page"; starts at 1 and is raised before each further request, so the first request
     * always asks for page 1.
     */
    private int page = 1;
    /**
     * Set once a page comes back empty; from then on the scroll listener stops raising page.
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
        // If the extra is absent this is null, and Gson's addProperty then sends series_id as a
        // JSON null in both requests.
        seriesId = getIntent().getStringExtra("seriesId");
        method = new Method(this);

        MaterialToolbar toolbar = findViewById(R.id.toolbar_bookList);
        toolbar.setTitle(getResources().getString(R.string.menu_title_existing_part));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progressBar = findViewById(R.id.progressBar_bookList);
        conNoData = findViewById(R.id.con_noDataFound);
        RecyclerView recyclerView = findViewById(R.id.recyclerView_bookList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter shares bookLists and gets the tag "existing_parts", so later pages need only
        // notifyDataSetChanged, not a new adapter.
        adapter = new ExistingPartsAdapter(this, bookLists, "existing_parts");
        recyclerView.setAdapter(adapter);
        // The adapter has no loading row, so the end of the list only stops paging.
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int p, int totalItemsCount) {
                // The listener's own page argument p is ignored; the activity keeps its own page
                // count.
                if (!isOver) {
                    page++;
                    getData();
                }
            }
        });
        getData();
    }

    private void getData() {
        progressBar.setVisibility(View.VISIBLE);
        // Starts from the fields API serialises to, adds this call's fields, and sends the whole
        // JSON Base64-encoded through API.toBase64.
        JsonObject jsObj = (JsonObject) new Gson().toJsonTree(new API(this));
        jsObj.addProperty("user_id", method.userId());
        jsObj.addProperty("series_id", seriesId);
        jsObj.addProperty("page", page);
        jsObj.addProperty("method_name", "get_existing_books");
        ApiClient.getClient().create(ApiInterface.class).getExistingBooks(API.toBase64(jsObj.toString())).enqueue(new Callback<BookRP>() {
            @Override
            public void onResponse(Call<BookRP> call, Response<BookRP> response) {
                // Any exception while reading the body is only logged; the progress bar is still
                // hidden after the try.
                try {
                    BookRP bookRP = response.body();
                    if (bookRP.getStatus().equals("1")) {
                        // Example: an empty page 1 shows the no-data view, while an empty page 3
                        // only sets isOver and leaves the rows of pages 1 and 2.
                        if (bookRP.getBookLists().size() == 0) {
                            isOver = true;
                            if (page == 1) {
                                conNoData.setVisibility(View.VISIBLE);
                            }
                        }
                        // Adding an empty page changes nothing, so this runs safely in both
                        // branches above.
                        bookLists.addAll(bookRP.getBookLists());
                        adapter.notifyDataSetChanged();
                    } else {
                        method.alertBox(bookRP.getMessage());
                    }
                } catch (Exception e) {
                    Log.d("exception_error", e.toString());
                }
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<BookRP> call, Throwable t) {
                // A network failure is only logged and the spinner hidden; no alert is shown.
                Log.e("fail", t.toString());
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The Add action is built in code and always shown in the toolbar; its id is the one
        // onOptionsItemSelected matches.
        menu.add(Menu.NONE, R.id.action_existing_part, Menu.NONE, R.string.add_existing_parts_add)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_existing_part) {
            addParts();
        } else if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Returns true for every item, including ids not matched above.
        return true;
    }

    /**
     * The server refuses an empty selection with its own message.
     */
    private void addParts() {
        // No progress bar is shown for this request.
        JsonObject jsObj = (JsonObject) new Gson().toJsonTree(new API(this));
        jsObj.addProperty("series_id", seriesId);
        // Gson turns whatever getSelectedBooks returns into a JSON tree, so a list of ids goes out
        // as a JSON array.
        jsObj.add("book_ids", new Gson().toJsonTree(adapter.getSelectedBooks()));
        jsObj.addProperty("method_name", "add_existing_parts");
        ApiClient.getClient().create(ApiInterface.class).addExistingParts(API.toBase64(jsObj.toString())).enqueue(new Callback<DataRP>() {
            @Override
            public void onResponse(Call<DataRP> call, Response<DataRP> response) {
                try {
                    DataRP dataRP = response.body();
                    if (dataRP.getStatus().equals("1")) {
                        // The event is posted before finish so subscribers can reload with the new
                        // parts. On an error status the screen stays open with its selection for
                        // another try.
                        GlobalBus.getBus().post(new Events.RefreshPage(true, "existing_parts"));
                        finish();
                    } else {
                        method.alertBox(dataRP.getMessage());
                    }
                } catch (Exception e) {
                    Log.d("exception_error", e.toString());
                }
            }

            @Override
            public void onFailure(Call<DataRP> call, Throwable t) {
                // Failure is only logged; the screen stays open with the ticked books.
                Log.e("fail", t.toString());
            }
        });
    }

}
