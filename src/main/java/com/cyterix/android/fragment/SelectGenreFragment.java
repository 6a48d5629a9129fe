/*
 * Builds one checkbox per genre from the get_genre response and ticks those whose id appears in
 * the selectedList argument. The button then posts the ticked genres. Each checkbox carries its
 * genre as a GenreSpinnerList tag, so the button handler reads the choice back from the views
 * alone, with no separate list kept. The checkboxes exist only after the response has arrived.
 */
package com.cyterix.android.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.cyterix.android.R;
import com.cyterix.android.item.GenreList;
import com.cyterix.android.item.GenreSpinnerList;
import com.cyterix.android.response.GenRP;
import com.cyterix.android.rest.ApiClient;
import com.cyterix.android.rest.ApiInterface;
import com.cyterix.android.util.API;
import com.cyterix.android.util.Events;
import com.cyterix.android.util.GlobalBus;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Bottom sheet with every genre as a checkbox, the "selectedList" argument ticked. Done posts the
 * ticked genres as Events.GenreUpdate.
 */
public class SelectGenreFragment extends BottomSheetDialogFragment {

    private LinearLayout linearLayout;
    private ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.select_genre_sheet, container, false);
        linearLayout = view.findViewById(R.id.linearLayout_selectGenre);
        progressBar = view.findViewById(R.id.progressBar_selectGenre);

        // Every child of linearLayout is cast to CheckBox, so only checkboxes may be added to it.
        view.findViewById(R.id.button_selectGenre).setOnClickListener(v -> {
            ArrayList<GenreSpinnerList> ticked = new ArrayList<>();
            for (int i = 0; i < linearLayout.getChildCount(); i++) {
                CheckBox checkBox = (CheckBox) linearLayout.getChildAt(i);
                if (checkBox.isChecked()) {
                    // The tag set when the box was built is posted, which keeps each genre's id
                    // and name together.
                    ticked.add((GenreSpinnerList) checkBox.getTag());
                }
            }
            // Posted even when nothing is ticked, in which case the event carries an empty list.
            GlobalBus.getBus().post(new Events.GenreUpdate(ticked));
            dismiss();
        });

        // No page is sent, so the server answers with every genre.
        JsonObject jsObj = (JsonObject) new Gson().toJsonTree(new API(getActivity()));
        jsObj.addProperty("method_name", "get_genre");
        ApiClient.getClient().create(ApiInterface.class).getGenre(API.toBase64(jsObj.toString())).enqueue(new Callback<GenRP>() {
            @Override
            public void onResponse(Call<GenRP> call, Response<GenRP> response) {
                try {
                    // selectedList must be a serialized ArrayList of GenreSpinnerList. If it is
                    // missing, the exception is logged and no checkbox is built.
                    ArrayList<String> selected = new ArrayList<>();
                    for (GenreSpinnerList genre : (ArrayList<GenreSpinnerList>) requireArguments().getSerializable("selectedList")) {
                        selected.add(genre.getId());
                    }
                    for (GenreList genre : response.body().getGenreLists()) {
                        // Rows flagged as ads get no checkbox.
                        if (!genre.isIs_ads()) {
                            CheckBox checkBox = new CheckBox(getActivity());
                            checkBox.setText(genre.getGenre_name());
                            // Matching is by id string: a selected entry with id "7" ticks the
                            // genre whose gid is "7".
                            checkBox.setChecked(selected.contains(genre.getGid()));
                            checkBox.setTag(new GenreSpinnerList(genre.getGid(), genre.getGenre_name()));
                            linearLayout.addView(checkBox);
                        }
                    }
                } catch (Exception e) {
                    Log.d("exception_error", e.toString());
                }
                // Hidden whether the checkboxes were built or an exception was logged.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<GenRP> call, Throwable t) {
                Log.e("fail", t.toString());
                // On failure no checkbox is added and only the progress bar is cleared.
                progressBar.setVisibility(View.GONE);
            }
        });
        return view;
    }

}
