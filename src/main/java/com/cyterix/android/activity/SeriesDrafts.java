/*
 * Lists every draft part of one series. onCreate only builds the toolbar and an empty adapter.
 * onResume, which also runs right after onCreate, asks the server for the series' parts and
 * replaces the list contents with the drafts in the reply. This screen gives the rows no click
 * handler.
 */
package com.cyterix.android.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyterix.android.R;
import com.cyterix.android.adapter.SeriesDraftAdapter;
import com.cyterix.android.item.BookList;
import com.cyterix.android.response.PartsRP;
import com.cyterix.android.rest.ApiClient;
import com.cyterix.android.rest.ApiInterface;
import com.cyterix.android.util.API;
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
 * All draft parts of a series (extra "id"). Reloaded on every resume, so a draft published or
 * saved in Compose shows its new state on return.
 */
public class SeriesDrafts extends AppCompatActivity {

    private Method method;
    private ProgressBar progressBar;
    /**
     * Shared with the adapter. It is emptied and refilled on each successful reload.
     */
    private List<BookList> draftLists = new ArrayList<>();
    private SeriesDraftAdapter adapter;
    /**
     * The series id from the intent, sent as series_id.
     */
    private String id;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_list);
        id = getIntent().getStringExtra("id");
        method = new Method(this);

        MaterialToolbar toolbar = findViewById(R.id.toolbar_bookList);
        toolbar.setTitle(getResources().getString(R.string.book_edit_drafts));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progressBar = findViewById(R.id.progressBar_bookList);
        RecyclerView recyclerView = findViewById(R.id.recyclerView_bookList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // null is passed as the click handler.
        adapter = new SeriesDraftAdapter(this, draftLists, "series_drafts", null);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The full-screen spinner shows on every reload, not just the first. It is hidden in both
        // callbacks.
        progressBar.setVisibility(View.VISIBLE);
        // The request is the API object's JSON tree plus series_id and the method name, sent
        // base64-encoded.
        JsonObject jsObj = (JsonObject) new Gson().toJsonTree(new API(this));
        jsObj.addProperty("series_id", id);
        jsObj.addProperty("method_name", "get_series_all_parts");
        ApiClient.getClient().create(ApiInterface.class).getSeriesAllParts(API.toBase64(jsObj.toString())).enqueue(new Callback<PartsRP>() {
            @Override
            public void onResponse(Call<PartsRP> call, Response<PartsRP> response) {
                try {
                    PartsRP partsRP = response.body();
                    if (partsRP.getStatus().equals("1")) {
                        // Clearing first means repeated resumes replace the drafts instead of
                        // adding duplicates.
                        draftLists.clear();
                        draftLists.addAll(partsRP.getDraftList());
                        adapter.notifyDataSetChanged();
                    } else {
                        // On a status other than "1", or on a failure, the drafts from the last
                        // successful load stay on screen.
                        method.alertBox(partsRP.getMessage());
                    }
                } catch (Exception e) {
                    // A null body or null field ends up here and is only logged.
                    Log.d("exception_error", e.toString());
                }
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<PartsRP> call, Throwable t) {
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
