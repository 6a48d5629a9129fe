/*
 * Shows a paged feed of books fetched with the get_feeds API method; the type argument chooses
 * which feed. onCreateView wires up the list and loads page 1. Each time the scroll listener
 * reports the end of the list, it waits a second, bumps paginationIndex and calls book() again,
 * until an empty page sets isOver. Every response is appended to bookLists, and the adapter is
 * created once the list first holds books and is only notified after that, so a null bookAdapterLV
 * means nothing is shown yet. Taps open BookDetail for a standalone book or BookInfo for a series.
 */
package com.cyterix.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyterix.android.R;
import com.cyterix.android.activity.BookDetail;
import com.cyterix.android.activity.BookInfo;
import com.cyterix.android.adapter.BookAdapterLV;
import com.cyterix.android.interfaces.OnClick;
import com.cyterix.android.item.BookList;
import com.cyterix.android.response.BookRP;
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

/**
 * One Feeds list, paged: arg "type" is "following" (books of the authors the user follows) or
 * "feeds" (everyone's newest).
 */
public class BookFragment extends Fragment {

    private Method method;
    private String type;
    private ProgressBar progressBar;
    private ConstraintLayout conNoData;
    private RecyclerView recyclerView;
    private List<BookList> bookLists;
    private BookAdapterLV bookAdapterLV;
    private OnClick onClick;
    private LayoutAnimationController animation;
    /**
     * Set once an empty page arrives after the adapter exists. From then on onLoadMore stops
     * requesting and only hides the loading row.
     */
    private Boolean isOver = false;
    /**
     * Starts at "1", is replaced by the server's ads_param after each successful response, and is
     * sent back with the next page request.
     */
    private String adsParam = "1";
    /**
     * Page number sent as "page", starting at 1. It is incremented just before each later request.
     */
    private int paginationIndex = 1;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_book, container, false);

        // The arguments must hold "type". It is both sent to the server and forwarded with each
        // tap.
        type = getArguments().getString("type");

        // Arg 8 is the series to open, "0" for a standalone book.
        onClick = (position, type, bookId, subId, title, image, extra, seriesId) -> {
            // equals is called on the argument, so every click must pass a non-null seriesId.
            if (seriesId.equals("0")) {
                startActivity(new Intent(getActivity(), BookDetail.class).putExtra("bookId", bookId).putExtra("position", position).putExtra("type", type));
            } else {
                startActivity(new Intent(getActivity(), BookInfo.class).putExtra("seriesId", seriesId).putExtra("position", position).putExtra("type", type));
            }
        };
        // Method gets this onClick, and the same listener is later given to BookAdapterLV.
        method = new Method(getActivity(), onClick);
        animation = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_fall_down);
        bookLists = new ArrayList<>();

        progressBar = view.findViewById(R.id.progressbar_book_fragment);
        conNoData = view.findViewById(R.id.con_noDataFound);
        recyclerView = view.findViewById(R.id.recyclerView_book_fragment);

        conNoData.setVisibility(View.GONE);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Each load-more call waits 1000 ms before incrementing paginationIndex, so the
                // page number changes only when the request is actually made.
                if (!isOver) {
                    new Handler().postDelayed(() -> {
                        paginationIndex++;
                        book();
                    }, 1000);
                } else {
                    // Once paging is over, the loading row is hidden and no further request is
                    // made.
                    bookAdapterLV.hideHeader();
                }
            }
        });

        // First request, with paginationIndex still 1.
        book();
        return view;
    }

    private void book() {
        // The delayed call or a response may come after the fragment has left its activity;
        // nothing is done then.
        if (getActivity() == null) {
            return;
        }
        // The full-screen progress bar is shown only while no adapter exists. Later pages rely on
        // the list's loading row, which hideHeader hides.
        if (bookAdapterLV == null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        // The request starts from API's fields serialised by Gson, then adds the user id, feed
        // type, page, ads_param and method name. The whole JSON text is encoded with API.toBase64
        // before it is sent.
        JsonObject jsObj = (JsonObject) new Gson().toJsonTree(new API(getActivity()));
        jsObj.addProperty("user_id", method.userId());
        jsObj.addProperty("type", type);
        jsObj.addProperty("page", paginationIndex);
        jsObj.addProperty("ads_param", adsParam);
        jsObj.addProperty("method_name", "get_feeds");
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<BookRP> call = apiInterface.getFeeds(API.toBase64(jsObj.toString()));
        call.enqueue(new Callback<BookRP>() {
            @Override
            public void onResponse(@NonNull Call<BookRP> call, @NonNull Response<BookRP> response) {
                if (getActivity() != null) {
                    try {
                        BookRP rp = response.body();
                        if (rp.getStatus().equals("1")) {
                            // Saved before the list is checked, so even an empty page updates the
                            // value sent with the next request.
                            adsParam = rp.getAds_param();
                            // An empty page after the first ends the paging.
                            if (rp.getBookLists().size() == 0) {
                                // On the first page bookAdapterLV is still null, so an empty first
                                // page leaves isOver false and falls through to the no-data view
                                // below.
                                if (bookAdapterLV != null) {
                                    bookAdapterLV.hideHeader();
                                    isOver = true;
                                }
                            } else {
                                bookLists.addAll(rp.getBookLists());
                            }
                            // Example: page 1 with 10 books creates the adapter; page 2 with 10
                            // more only notifies it, the list now holding 20; an empty page 3
                            // hides the loading row and sets isOver.
                            if (bookAdapterLV == null) {
                                if (bookLists.size() == 0) {
                                    conNoData.setVisibility(View.VISIBLE);
                                } else {
                                    bookAdapterLV = new BookAdapterLV(getActivity(), bookLists, type, onClick);
                                    recyclerView.setAdapter(bookAdapterLV);
                                    recyclerView.setLayoutAnimation(animation);
                                }
                            } else {
                                bookAdapterLV.notifyDataSetChanged();
                            }
                        } else {
                            // Any status other than "1" shows the no-data view and the server's
                            // message.
                            conNoData.setVisibility(View.VISIBLE);
                            method.alertBox(rp.getMessage());
                        }
                    } catch (Exception e) {
                        // A null body or a missing field throws inside the try and is only logged.
                        // The progress bar below is hidden either way.
                        Log.d("exception_error", e.toString());
                    }
                    // Hidden after every response, successful or not, as long as the fragment is
                    // still attached.
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(@NonNull Call<BookRP> call, @NonNull Throwable t) {
                Log.e("fail", t.toString());
                // On a network failure the progress bar is hidden and a generic error is shown, if
                // the fragment is still attached.
                if (getActivity() != null) {
                    progressBar.setVisibility(View.GONE);
                    method.alertBox(getResources().getString(R.string.wrong));
                }
            }
        });
    }
}
