/*
 * Shows a paged list of books fetched from a remote API, with the server method picked from the
 * "type" intent extra. onCreate reads the extras, builds the click handler, sets the toolbar
 * title, wires the views and an endless-scroll listener, then calls callData for page 1. callData
 * sends the request through bookLV or bookGV, depending on isListView. Each request sends a
 * base64-encoded JSON body and handles the reply on a Retrofit callback. Each reply appends to the
 * shared bookLists, then either creates the adapter (first non-empty page) or refreshes it. The
 * fields paginationIndex, adsParam, isOver and isLoaded carry paging and error state from one
 * request to the next.
 */
package com.cyterix.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyterix.android.R;
import com.cyterix.android.adapter.BookAdapterGV;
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
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Books extends AppCompatActivity {

    public MaterialToolbar toolbar;
    private Method method;
    private ConstraintLayout conNoData;
    private ProgressBar progressBar;
    /**
     * Shared by whichever adapter is created. Later pages are appended to it, so the adapter sees
     * them after notifyDataSetChanged.
     */
    private List<BookList> bookLists;
    /**
     * Read once from the intent. It picks both the toolbar title and the server method_name in
     * bookLV and bookGV.
     */
    private String type;
    private RecyclerView recyclerView;
    private BookAdapterLV bookAdapterLV;
    private BookAdapterGV bookAdapterGV;
    private LinearLayout linearLayout, linear_layout_page_error;
    private Button button_try_again;
    private LayoutAnimationController animation;
    private boolean isListView = true;
    private OnClick onClick;
    private String title, id, subId;
    private EndlessRecyclerViewScrollListener scrollListener;
    /**
     * Set true only when a later page comes back empty. After that the scroll listener hides the
     * footer instead of requesting more.
     */
    private Boolean isOver = false;
    /**
     * Starts at "1". It is replaced with the value returned by each successful reply and sent back
     * on the next request.
     */
    private String adsParam = "1";
    /**
     * 1-based page number in each request. It is incremented only by the scroll listener, so a
     * retry resends the same page.
     */
    private int paginationIndex = 1;
    /**
     * Becomes true after the first reply with status "1". From then on, network or parse failures
     * no longer show the full-page error panel over the list.
     */
    private Boolean isLoaded = false;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so its interceptors apply to the views this
        // activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_list);

        type = getIntent().getStringExtra("type");
        // Only these types carry title, id and subId. For other types ("latest", "popular",
        // "favourite", "continueBook") the three fields stay null, and their requests don't send
        // id or subId.
        if (type.equals("home_cat") || type.equals("story") || type.equals("poem") || type.equals("book_review") || type.equals("travelogue") || type.equals("non_fiction") || type.equals("category") || type.equals("subCategory") || type.equals("genre")) {
            title = getIntent().getStringExtra("title");
            id = getIntent().getStringExtra("id");
            subId = getIntent().getStringExtra("subId");
        }

        // The lambda parameters type, subId and title shadow the fields of the same names inside
        // this handler. A seriesId that is null, empty or "0" opens BookDetail for the single
        // book. Any other value, such as "12", opens BookInfo for the series.
        onClick = (position, type, bookId, subId, title, image, extra, seriesId) -> {
            if (seriesId == null || seriesId.isEmpty() || seriesId.equals("0")) {
                startActivity(new Intent(this, BookDetail.class).putExtra("bookId", bookId).putExtra("position", position).putExtra("type", type));
            } else {
                startActivity(new Intent(this, BookInfo.class).putExtra("seriesId", seriesId).putExtra("position", position).putExtra("type", type));
            }
        };

        method = new Method(Books.this, onClick);
        method.forceRTLIfSupported();
        animation = AnimationUtils.loadLayoutAnimation(Books.this, R.anim.layout_animation_fall_down);

        bookLists = new ArrayList<>();
        toolbar = findViewById(R.id.toolbar_bookList);
        // Default title, overwritten by the switch below. Types the switch does not list, such as
        // "subCategory", keep this title.
        toolbar.setTitle(getResources().getString(R.string.related_books));
        switch (type) {
            case "latest":
                toolbar.setTitle(getResources().getString(R.string.latest));
                break;
            case "popular":
                toolbar.setTitle(getResources().getString(R.string.popular_books));
                break;
            case "favourite":
                toolbar.setTitle(getResources().getString(R.string.favorite));
                break;
            case "continueBook":
                toolbar.setTitle(getResources().getString(R.string.continue_book));
                break;
            case "category":
            case "genre":
            case "poem":
            case "non_fiction":
            case "home_cat":
            case "story":
            case "book_review":
            case "travelogue":
                // Uses the title extra read above. Only types in the earlier equals check set it.
                toolbar.setTitle(title);
                break;
        }

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        conNoData = findViewById(R.id.con_noDataFound);
        progressBar = findViewById(R.id.progressBar_bookList);
        recyclerView = findViewById(R.id.recyclerView_bookList);
        linearLayout = findViewById(R.id.linearLayout_bookList);
        button_try_again = findViewById(R.id.button_try_again);
        linear_layout_page_error = findViewById(R.id.linear_layout_page_error);

        conNoData.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        method.adView(linearLayout);

        recyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // Called after the layout manager is set. loadMoreData casts the manager it receives to
        // LinearLayoutManager for the scroll listener.
        loadMoreData(layoutManager);

        button_try_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retries with the current paginationIndex and isListView, so the failed page is
                // requested again rather than the next one.
                callData();
            }
        });

        isListView = true;
        // First request, with paginationIndex 1 and adsParam "1".
        callData();

    }

    /**
     * Sends the request for the current layout mode when the network is up. When offline it hides
     * the spinner. The error panel appears only if no page has loaded yet, so an offline scroll
     * leaves the existing list on screen.
     */
    public void callData() {
        if (method.isNetworkAvailable()) {
            if (isListView) {
                bookLV();
            } else {
                bookGV();
            }
        } else {
            progressBar.setVisibility(View.GONE);
            if (!isLoaded)
                linear_layout_page_error.setVisibility(View.VISIBLE);

        }
    }

    public void loadMoreData(RecyclerView.LayoutManager layoutManager) {

        scrollListener = new EndlessRecyclerViewScrollListener((LinearLayoutManager) layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // While more data may exist, waits 1000 ms on the UI thread's Handler, then moves
                // to the next page and requests it. For example, with page 1 loaded, reaching the
                // end sets paginationIndex to 2 before callData runs.
                if (!isOver) {
                    new Handler().postDelayed(() -> {
                                paginationIndex++;
                                callData();
                            },
                            1000);
                } else {
                    // Once isOver is set, further scroll events only hide the adapter's header for
                    // the current layout mode.
                    if (isListView) {
                        bookAdapterLV.hideHeader();
                    } else {
                        bookAdapterGV.hideHeader();
                    }
                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.search_menu, menu);
        MenuItem menuItem = menu.findItem(R.id.ic_search);
        SearchView searchView = (SearchView) menuItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Opens SearchBook with the submitted text, id "0" and type "normal". Returning
                // false leaves SearchView's own submit handling in place.
                startActivity(new Intent(Books.this, SearchBook.class).
                        putExtra("id", "0").
                        putExtra("search", s).
                        putExtra("type", "normal"));
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Returning true marks text changes as handled, so typing alone triggers nothing.
                return true;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This local id shadows the id field within this method.
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            onBackPressed();
        }
        // Returns true for every item, not only the home button, so no item falls through to the
        // superclass.
        return true;
    }


    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Builds and sends the list-layout request for the current page. The list is cleared and the
     * spinner shown only before the list adapter exists, so later pages add to the loaded books.
     */
    public void bookLV() {
        if (bookAdapterLV == null) {
            bookLists.clear();
            progressBar.setVisibility(View.VISIBLE);
        }

        Gson gson = new Gson();
        // The request body starts as the API object serialized into a JSON object. The switch
        // below adds the keys for this type's method.
        JsonElement element = gson.toJsonTree(new API(this));
        JsonObject jsonObject = element.getAsJsonObject();

        // The default branch covers every type not listed, including "category", "subCategory",
        // "home_cat" and "story". It sends id and subId as cat_id and sub_cat_id.
        switch (type) {
            case "latest":
                jsonObject.addProperty("method_name", "get_latest_books");
                break;
            case "popular":
                jsonObject.addProperty("method_name", "get_popular_books");
                break;
            case "favourite":
                jsonObject.addProperty("user_id", method.userId());
                jsonObject.addProperty("method_name", "get_favourite_book");
                break;
            case "continueBook":
                jsonObject.addProperty("user_id", method.userId());
                jsonObject.addProperty("method_name", "get_continue_book");
                break;
            case "genre":
                jsonObject.addProperty("gen_id", id);
                jsonObject.addProperty("method_name", "get_gen_id");
                break;
            default:
                jsonObject.addProperty("cat_id", id);
                jsonObject.addProperty("sub_cat_id", subId);
                jsonObject.addProperty("method_name", "get_cat_id");
                break;

        }
        jsonObject.addProperty("ads_param", adsParam);
        jsonObject.addProperty("is_book", "list_book");
        jsonObject.addProperty("page", paginationIndex);

        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        // The whole JSON body is sent as one base64 string to getCatBook.
        String enc = API.toBase64(jsonObject.toString());

        Call<BookRP> call = apiInterface.getCatBook(enc);
        call.enqueue(new Callback<BookRP>() {
            @Override
            public void onResponse(@NonNull Call<BookRP> call, @NonNull Response<BookRP> response) {
                try {
                    // A null body makes the status check throw. The catch below then logs it and
                    // shows the error panel if nothing has loaded.
                    BookRP data = response.body();
                    if (data.getStatus().equals("1")) {
                        isLoaded = true;
                        linear_layout_page_error.setVisibility(View.GONE);
                        adsParam = data.getAds_param();
                        // An empty page with an existing adapter means the end of the data. The
                        // header is hidden and isOver stops further paging. An empty first page
                        // leaves isOver false and falls through to the no-data panel below.
                        if (data.getBookLists().size() == 0) {
                            if (bookAdapterLV != null) {
                                bookAdapterLV.hideHeader();
                                isOver = true;
                            }
                        } else {
                            bookLists.addAll(data.getBookLists());
                        }
                        // The adapter is created only from the first non-empty page and bound to
                        // bookLists. After that, appended pages need only notifyDataSetChanged.
                        if (bookAdapterLV == null) {
                            if (data.getBookLists().size() == 0) {
                                conNoData.setVisibility(View.VISIBLE);
                            } else {
                                bookAdapterLV = new BookAdapterLV(Books.this, bookLists, "related_book", onClick);
                                recyclerView.setAdapter(bookAdapterLV);
                                recyclerView.setLayoutAnimation(animation);
                            }
                        } else {
                            bookAdapterLV.notifyDataSetChanged();
                        }
                    } else {
                        // Any status other than "1" shows the no-data panel and the server's
                        // message in an alert.
                        conNoData.setVisibility(View.VISIBLE);
                        method.alertBox(data.getMessage());
                    }
                } catch (Exception e) {
                    Log.d("exception_error", e.toString());
                    if (!isLoaded)
                        linear_layout_page_error.setVisibility(View.VISIBLE);
                }
                // Runs after every reply, so the spinner is hidden whether the reply was handled
                // or threw.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(@NonNull Call<BookRP> call, @NonNull Throwable t) {
                Log.e("fail", t.toString());
                progressBar.setVisibility(View.GONE);
                if (!isLoaded)
                    linear_layout_page_error.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Same flow as bookLV, but it uses the grid adapter, marks is_book as "grid_book" and sends
     * the request to getLatestBook.
     */
    public void bookGV() {
        if (bookAdapterGV == null) {
            bookLists.clear();
            progressBar.setVisibility(View.VISIBLE);
        }
        Gson gson = new Gson();
        JsonElement element = gson.toJsonTree(new API(this));
        JsonObject jsonObject = element.getAsJsonObject();

        switch (type) {
            case "latest":
                jsonObject.addProperty("method_name", "get_latest_books");
                break;
            case "popular":
                jsonObject.addProperty("method_name", "get_popular_books");
                break;
            case "favourite":
                jsonObject.addProperty("user_id", method.userId());
                jsonObject.addProperty("method_name", "get_favourite_book");
                break;
            case "continueBook":
                jsonObject.addProperty("user_id", method.userId());
                jsonObject.addProperty("method_name", "get_continue_book");
                break;
            case "genre":
                jsonObject.addProperty("gen_id", id);
                jsonObject.addProperty("method_name", "get_gen_id");
                break;
            default:
                jsonObject.addProperty("cat_id", id);
                jsonObject.addProperty("sub_cat_id", subId);
                jsonObject.addProperty("method_name", "get_cat_id");
                break;

        }
        jsonObject.addProperty("ads_param", adsParam);
        jsonObject.addProperty("is_book", "grid_book");
        jsonObject.addProperty("page", paginationIndex);

        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        String enc = API.toBase64(jsonObject.toString());

        // Unlike bookLV, this uses the getLatestBook endpoint with the same encoded body.
        Call<BookRP> call = apiInterface.getLatestBook(enc);
        call.enqueue(new Callback<BookRP>() {
            @Override
            public void onResponse(@NonNull Call<BookRP> call, @NonNull Response<BookRP> response) {
                try {
                    BookRP data = response.body();
                    if (data.getStatus().equals("1")) {
                        isLoaded = true;
                        linear_layout_page_error.setVisibility(View.GONE);
                        adsParam = data.getAds_param();
                        // An empty page with a grid adapter already in place ends paging. An empty
                        // first page shows the no-data panel.
                        if (data.getBookLists().size() == 0) {
                            if (bookAdapterGV != null) {
                                bookAdapterGV.hideHeader();
                                isOver = true;
                            }
                        } else {
                            bookLists.addAll(data.getBookLists());
                        }
                        // The grid adapter is created once from the first non-empty page. After
                        // that, appended pages only need a refresh.
                        if (bookAdapterGV == null) {
                            if (data.getBookLists().size() == 0) {
                                conNoData.setVisibility(View.VISIBLE);
                            } else {
                                bookAdapterGV = new BookAdapterGV(Books.this, bookLists, "related_book", onClick);
                                recyclerView.setAdapter(bookAdapterGV);
                                recyclerView.setLayoutAnimation(animation);
                            }
                        } else {
                            bookAdapterGV.notifyDataSetChanged();
                        }
                    } else {
                        conNoData.setVisibility(View.VISIBLE);
                        method.alertBox(data.getMessage());
                    }
                } catch (Exception e) {
                    Log.d("exception_error", e.toString());
                    // The full-page error appears only if no page has loaded. Otherwise, a failed
                    // page leaves the current grid visible.
                    if (!isLoaded)
                        linear_layout_page_error.setVisibility(View.VISIBLE);
                }
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(@NonNull Call<BookRP> call, @NonNull Throwable t) {
                Log.e("fail", t.toString());
                progressBar.setVisibility(View.GONE);
                if (!isLoaded)
                    linear_layout_page_error.setVisibility(View.VISIBLE);
            }
        });
    }


}
