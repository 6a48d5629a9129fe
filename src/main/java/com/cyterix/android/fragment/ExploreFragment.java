/*
 * Shows a paged three-column grid of genres fetched from the server, with search and profile
 * entries in the toolbar menu. onCreateView resets the list, adapter and paging state and wires
 * the grid, the endless-scroll listener and the retry button. The first onResume of each view
 * calls callData, which checks the network and runs genre. genre posts a request for the current
 * page and, in its callback, appends results, builds the adapter on the first non-empty page or
 * refreshes it after that. Later pages come from the scroll listener raising paginationIndex and
 * calling callData again until an empty page sets isOver.
 */
package com.cyterix.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyterix.android.R;
import com.cyterix.android.activity.Books;
import com.cyterix.android.activity.MainActivity;
import com.cyterix.android.activity.Profile;
import com.cyterix.android.activity.SearchBook;
import com.cyterix.android.adapter.GenreAdapter;
import com.cyterix.android.interfaces.OnClick;
import com.cyterix.android.item.GenreList;
import com.cyterix.android.response.GenRP;
import com.cyterix.android.rest.ApiClient;
import com.cyterix.android.rest.ApiInterface;
import com.cyterix.android.util.API;
import com.cyterix.android.util.EndlessRecyclerViewScrollListener;
import com.cyterix.android.util.Method;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ExploreFragment extends Fragment {

    private ConstraintLayout conNoData;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private GenreAdapter genreAdapter;
    private InputMethodManager imm;
    private List<GenreList> genreLists;
    private Method method;
    private OnClick onClick;
    private Button button_try_again;
    private LinearLayout linear_layout_page_error;
    /**
     * Set to true when a later page comes back empty; once set, scrolling to the end only hides
     * the adapter header and stops requesting pages.
     */
    private Boolean isOver = false;
    /**
     * Page number sent as "page" with each request; 1 for the first load, then raised by one per
     * scroll-triggered load, so the third load asks for page 3.
     */
    private int paginationIndex = 1;
    /**
     * Sent as "ads_param" and replaced by the value each successful response returns, so every
     * request carries what the previous reply sent back.
     */
    private String adsParam = "1";
    /**
     * loaded makes only the first onResume of a view fetch; the error page is only shown while
     * isLoaded is false.
     */
    private Boolean loaded = false, loading = true, isLoaded = false;
    private LayoutAnimationController animation;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_explore, container, false);
        if (MainActivity.toolbar != null) {
            MainActivity.toolbar.setTitle(getResources().getString(R.string.app_name));
        }

        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Keeps the soft keyboard hidden when this screen opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        animation = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_fall_down);

        genreLists = new ArrayList<>();
        // A recreated view gets a new list and grid, so the adapter and paging start over with it.
        genreAdapter = null;
        loaded = false;
        isOver = false;
        paginationIndex = 1;
        adsParam = "1";
        // Tapping a genre opens the Books screen with its type, title, id and subId; the same
        // callback goes to Method and to the adapter.
        onClick = (position, type, id, subId, title, image, extra, flag) -> startActivity(new Intent(getActivity(), Books.class)
                .putExtra("type", type)
                .putExtra("title", title)
                .putExtra("id", id)
                .putExtra("subId", subId));
        method = new Method(getActivity(), onClick);

        conNoData = view.findViewById(R.id.con_noDataFound);
        progressBar = view.findViewById(R.id.progressbar_explore_fragment);
        recyclerView = view.findViewById(R.id.recyclerView_explore_fragment);
        button_try_again = view.findViewById(R.id.button_try_again);
        linear_layout_page_error = view.findViewById(R.id.linear_layout_page_error);

        conNoData.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        recyclerView.setHasFixedSize(true);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        // Genre items take one column; other view types span the full row
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // With three columns, three view-type-1 items share a row, while any other type
                // takes all three spans and sits on its own row.
                if (genreAdapter.getItemViewType(position) == 1) {
                    return 1;
                }
                return 3;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setFocusable(false);

        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(gridLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // The one-second delay runs before the page number is raised, so the next request
                // goes out after that pause.
                if (!isOver) {
                    new Handler().postDelayed(() -> {

                        // Raised before callData so that genre sends the next page number; a retry
                        // after a failed page asks for that same page again.
                        paginationIndex = paginationIndex + 1;
                        callData();

                    }, 1000);
                } else {
                    // An earlier empty page ended the list, so the header is hidden instead of
                    // requesting more.
                    genreAdapter.hideHeader();
                }
            }
        });

        button_try_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry hides the error page and repeats the last request with the current page
                // number and adsParam.
                loading = true;
                linear_layout_page_error.setVisibility(View.GONE);
                callData();
            }
        });

        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the first onResume of a view fetches. Coming back from another screen keeps the list
        // that is already loaded.
        if (!loaded) {
            loading = true;
            callData();
            loaded = true;
        }
    }


    private void callData() {

        // With no network the request is skipped and the error page with its retry button is shown
        // instead.
        if (method.isNetworkAvailable()) {
            genre();
        } else {
            if (!isLoaded) {
                linear_layout_page_error.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // The menu is cleared first so that home_menu items are not added on top of items already
        // in the host's menu.
        menu.clear();
        inflater.inflate(R.menu.home_menu, menu);
        MenuItem searchItem = menu.findItem(R.id.ic_search);
        SearchView searchView = (SearchView) searchItem.getActionView();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // A submitted query opens SearchBook with id "0" and type "normal"; returning
                // false leaves the SearchView to run its default submit handling.
                startActivity(new Intent(getActivity(), SearchBook.class)
                        .putExtra("id", "0")
                        .putExtra("search", query)
                        .putExtra("type", "normal"));
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return true;
            }
        });

        MenuItem menuItem = menu.findItem(R.id.ic_profile);
        // The profile item opens the Profile screen.
        menuItem.setOnMenuItemClickListener(item -> {
            startActivity(new Intent(getActivity(), Profile.class));
            return false;
        });
    }


    private void genre() {
        if (getActivity() != null) {
            // No adapter means this is the first page for this view, so the list is emptied and
            // the progress bar shows; later pages load without it.
            if (genreAdapter == null) {
                genreLists.clear();
                progressBar.setVisibility(View.VISIBLE);
            }
            // The request body starts as the JSON form of an API object built from the activity,
            // plus the paging fields and the method name "get_genre".
            JsonObject obj = (JsonObject) new Gson().toJsonTree(new API(getActivity()));
            obj.addProperty("ads_param", adsParam);
            obj.addProperty("page", paginationIndex);
            obj.addProperty("method_name", "get_genre");

            ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
            // The whole JSON text is Base64-encoded and passed to getGenre as a single value.
            Call<GenRP> call = apiInterface.getGenre(API.toBase64(obj.toString()));
            call.enqueue(new Callback<GenRP>() {
                @Override
                public void onResponse(@NonNull Call<GenRP> call, @NonNull Response<GenRP> response) {
                    if (getActivity() != null) {

                        try {
                            GenRP genRP = response.body();
                            // Only status "1" counts as success; any other status shows the
                            // no-data view and the server's message in an alert.
                            if (genRP.getStatus().equals("1")) {

                                linear_layout_page_error.setVisibility(View.GONE);
                                adsParam = genRP.getAds_param();

                                // An empty page when an adapter exists marks the end of the list;
                                // an empty first page leaves genreLists empty, which shows the
                                // no-data view below.
                                if (genRP.getGenreLists().size() == 0) {
                                    if (genreAdapter != null) {
                                        genreAdapter.hideHeader();
                                        isOver = true;
                                    }
                                } else {
                                    genreLists.addAll(genRP.getGenreLists());
                                }

                                // The adapter is created once, on the first page that has items,
                                // and gets the fall-down layout animation; later pages only
                                // refresh it.
                                if (genreAdapter == null) {

                                    if (genreLists.size() == 0) {
                                        conNoData.setVisibility(View.VISIBLE);
                                    } else {
                                        genreAdapter = new GenreAdapter(getActivity(), genreLists, "genre", onClick);
                                        recyclerView.setAdapter(genreAdapter);
                                        recyclerView.setLayoutAnimation(animation);
                                    }
                                } else {
                                    genreAdapter.notifyDataSetChanged();
                                }

                            } else {
                                conNoData.setVisibility(View.VISIBLE);
                                method.alertBox(genRP.getMessage());
                            }
                        } catch (Exception e) {
                            Log.d("exception_error", e.toString());
                            if (!isLoaded) {
                                linear_layout_page_error.setVisibility(View.VISIBLE);
                            }
                        }

                    }
                    // The progress bar is hidden after every response, including failures and
                    // responses that arrive after the fragment has left its activity.
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onFailure(@NonNull Call<GenRP> call, @NonNull Throwable t) {
                    Log.e("fail", t.toString());
                    // A network failure hides the progress bar and shows the error page while
                    // isLoaded is false.
                    progressBar.setVisibility(View.GONE);
                    if (!isLoaded) {
                        linear_layout_page_error.setVisibility(View.VISIBLE);
                    }

                }
            });
        }

    }
}
