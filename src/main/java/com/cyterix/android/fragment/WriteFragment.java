/*
 * Builds a writing page with a fixed grid of five categories and a draft list fetched from the
 * server. onCreateView sets up the views, the shared click handler and the category grid. onResume
 * calls callData once per view, which calls getData with the user id, or "0" for a guest. getData
 * sends a base64-encoded JSON request, and on success fills the draft list. AddBook and DeleteBook
 * bus events fetch again. The fragment is registered on the bus in onCreateView and unregistered
 * in onDestroyView, so both follow the view's lifetime.
 */
package com.cyterix.android.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SearchView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyterix.android.R;
import com.cyterix.android.activity.Books;
import com.cyterix.android.activity.Compose;
import com.cyterix.android.activity.Login;
import com.cyterix.android.activity.MainActivity;
import com.cyterix.android.activity.Profile;
import com.cyterix.android.activity.RecentPosts;
import com.cyterix.android.activity.SearchBook;
import com.cyterix.android.adapter.BookHomeAdapter;
import com.cyterix.android.adapter.SpinnerSubCatAdapter;
import com.cyterix.android.adapter.WriteCatAdapter;
import com.cyterix.android.adapter.WriteDraftAdapter;
import com.cyterix.android.interfaces.OnClick;
import com.cyterix.android.item.CategoryList;
import com.cyterix.android.item.DraftList;
import com.cyterix.android.item.SubCatSpinnerList;
import com.cyterix.android.response.SubCatSpinnerRP;
import com.cyterix.android.response.WriteRP;
import com.cyterix.android.rest.ApiClient;
import com.cyterix.android.rest.ApiInterface;
import com.cyterix.android.util.API;
import com.cyterix.android.util.Events;
import com.cyterix.android.util.GlobalBus;
import com.cyterix.android.util.Method;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textview.MaterialTextView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WriteFragment extends Fragment {

    private ConstraintLayout conMain, conDraft, conCat, conNoData;
    private LayoutAnimationController animation;
    private ProgressBar progressBar;
    private RecyclerView recyclerViewCat, recyclerViewDraft;
    private TextView textViewAll;
    private OnClick onClick;
    private WriteRP writeRP;
    private String title, id, subCatId;
    private Method method;
    private String adsParam = "0";
    private InputMethodManager imm;
    private List<DraftList> draftList;
    private List<CategoryList> categoryLists = new ArrayList<>();
    private String subCatType;
    private WriteCatAdapter writeCatAdapter;
    /**
     * loaded is true once the current view has started its fetch; onResume checks it and
     * onDestroyView clears it.
     */
    private Boolean loaded = false, loading = true;
    private BookHomeAdapter continueAdapter;
    private WriteDraftAdapter writeDraftAdapter;
    /**
     * Category ids are kept as strings because they travel as the "categoryId" intent extra when a
     * grid tile is clicked.
     */
    private String CAT_STORY = "11", CAT_POEM = "10", CAT_BOOK_REVIEW = "9", CAT_TRAVELOGUE = "6", CAT_NON_FICTION = "3", CAT_AUDIO = "2";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_write, container, false);
        title = getResources().getString(R.string.app_name);
        if (MainActivity.toolbar != null)
            MainActivity.toolbar.setTitle(title);

        // Registration makes both getNotify methods receive events; onDestroyView undoes it, so a
        // recreated view registers only once.
        GlobalBus.getBus().register(this);

        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Keeps the soft keyboard closed when the page first shows.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        animation = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_fall_down);

        // One handler serves both lists. "write_cat" comes from the category grid, and its id is
        // sent as the categoryId. Any other type, such as "write_draft" from the draft list, sends
        // the id as the bookId with a separate categoryId. A guest is sent to Login instead, and
        // finishAffinity closes the current activity stack.
        onClick = (position, type, id, subId, title, image, extra, categoryId) -> {
            if (method.isLogin()) {
                if (type.equals("write_cat")) {
                    startActivity(new Intent(getActivity(), Compose.class).putExtra("categoryId", id).putExtra("type", type));
                } else
                    startActivity(new Intent(getActivity(), Compose.class).putExtra("bookId", id).putExtra("categoryId", categoryId).putExtra("type", type));
            } else {
                startActivity(new Intent(getActivity(), Login.class));
                // Closing the stack means pressing back from Login does not return to this page as
                // a guest.
                getActivity().finishAffinity();
            }
        };

        // Method takes onClick, so it is built after the lambda; the lambda reads the method field
        // only when clicked, by which time this line has run.
        method = new Method(getActivity(), onClick);

        conMain = view.findViewById(R.id.con_main_write_fragment);
        conNoData = view.findViewById(R.id.con_noDataFound);
        progressBar = view.findViewById(R.id.progressBar_write_fragment);
        recyclerViewCat = view.findViewById(R.id.recyclerView_category_write_fragment);
        recyclerViewDraft = view.findViewById(R.id.recyclerView_write_fragment);
        conCat = view.findViewById(R.id.con_continue_write_fragment);
        conDraft = view.findViewById(R.id.books_write_fragment);
        textViewAll = view.findViewById(R.id.textView_mypost_viewall);

        conNoData.setVisibility(View.GONE);
        conDraft.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);

        recyclerViewCat.setHasFixedSize(true);
        // Three columns, so the five categories fill one row of three and one row of two.
        recyclerViewCat.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        recyclerViewCat.setFocusable(false);
        recyclerViewCat.setNestedScrollingEnabled(false);

        recyclerViewDraft.setHasFixedSize(true);
        recyclerViewDraft.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerViewDraft.setFocusable(false);
        recyclerViewDraft.setNestedScrollingEnabled(false);

        // The grid shows these five in this order. CAT_AUDIO is defined but not listed. A recreated
        // view fills the list again.
        categoryLists.clear();
        categoryLists.add(new CategoryList(CAT_STORY, "Story"));
        categoryLists.add(new CategoryList(CAT_POEM, "Poem"));
        categoryLists.add(new CategoryList(CAT_NON_FICTION, "Non Fiction"));
        categoryLists.add(new CategoryList(CAT_BOOK_REVIEW, "Book Review"));
        categoryLists.add(new CategoryList(CAT_TRAVELOGUE, "Travelogue"));

        // The "write_cat" type string given here is the value the onClick handler tests to tell
        // category clicks from draft clicks.
        writeCatAdapter = new WriteCatAdapter(getActivity(), categoryLists, "write_cat", onClick);
        recyclerViewCat.setAdapter(writeCatAdapter);

        // Without this call the fragment's onCreateOptionsMenu is never invoked.
        setHasOptionsMenu(true);
        return view;
    }

    // call on resume
    @Override
    public void onResume() {
        super.onResume();
        // Fetches once per view, not on every resume. Only onDestroyView resets loaded, so later
        // refreshes of a view come only from the bus events below.
        if (!loaded) {
            loading = true;
            callData();
            loaded = true;
        }
    }

    public void callData() {
        // Offline, no request is made and only a toast shows. onResume still marks the view
        // loaded, so a later resume does not retry.
        if (method.isNetworkAvailable()) {
            if (method.isLogin())
                getData(method.userId());
            else
                getData("0");
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.internet_connection), Toast.LENGTH_SHORT).show();
            progressBar.setVisibility(View.GONE);
        }
    }

    // call getData
    private void getData(String userId) {
        if (getActivity() != null) {
            // The API object's fields are turned into a JSON tree by Gson. user_id and method_name
            // are added, and the whole JSON string is base64-encoded as the single request
            // argument.
            API api = new API(getActivity());

            JsonObject obj = (JsonObject) new Gson().toJsonTree(api);
            obj.addProperty("user_id", userId);
            obj.addProperty("method_name", "get_write_page");

            ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
            Call<WriteRP> call = apiInterface.getWritePage(API.toBase64(obj.toString()));
            // The call is asynchronous; Retrofit runs these callbacks on the Android main thread,
            // so the views can be touched directly.
            call.enqueue(new Callback<WriteRP>() {
                @Override
                public void onResponse(Call<WriteRP> call, Response<WriteRP> response) {
                    // Skips UI work when the response arrives after the fragment has left its
                    // activity.
                    if (getActivity() != null) {
                        try {
                            // On a failed HTTP response the body can be null, and reading its
                            // status then throws; the catch below logs that instead of crashing.
                            writeRP = response.body();
                            // Status "1" is success, "2" hands the message to method.suspend, and
                            // any other value shows the no-data layout with an alert.
                            if (writeRP.getStatus().equals("1")) {

                                // An empty draft list hides the whole draft section rather than
                                // showing an empty list.
                                if (writeRP.getDraftList().size() != 0) {
                                    draftList = writeRP.getDraftList();

                                    // The "view all" link gets its listener only when drafts
                                    // exist, since the section holding it is hidden otherwise.
                                    textViewAll.setOnClickListener(v -> startActivity(new Intent(getActivity(), RecentPosts.class)));

                                    // A new adapter is built for each response, so a refetch from
                                    // a bus event replaces the old list.
                                    writeDraftAdapter = new WriteDraftAdapter(getActivity(), draftList, "write_draft", onClick);
                                    recyclerViewDraft.setAdapter(writeDraftAdapter);

                                    conDraft.setVisibility(View.VISIBLE);
                                } else {
                                    conDraft.setVisibility(View.GONE);
                                }
                                // The main layout is shown on success whether or not there are
                                // drafts.
                                conMain.setVisibility(View.VISIBLE);
                            } else if (writeRP.getStatus().equals("2")) {
                                method.suspend(writeRP.getMessage());
                            } else {
                                conNoData.setVisibility(View.VISIBLE);
                                method.alertBox(writeRP.getMessage());
                            }
                        } catch (Exception e) {
                            Log.d("exception_error", e.toString());
                        }
                    }
                    // Runs after every response, including one that arrives after detach.
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onFailure(Call<WriteRP> call, Throwable t) {
                    Log.e("fail", t.toString());
                    progressBar.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops menu items already added by the host activity, so home_menu is not
        // appended twice.
        menu.clear();
        inflater.inflate(R.menu.home_menu, menu);

        MenuItem menuItem = menu.findItem(R.id.ic_search);
        SearchView searchView = (SearchView) menuItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // A plain toolbar search uses id "0" and type "normal". The sub-category dialog
                // uses a real id and "sub_category_search" instead.
                startActivity(new Intent(getActivity(), SearchBook.class).putExtra("id", "0").putExtra("search", query).putExtra("type", "normal"));
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning true marks text changes as handled, so nothing happens until the query
                // is submitted.
                return true;
            }
        });

        MenuItem menuItem_profile = menu.findItem(R.id.ic_profile);
        menuItem_profile.setOnMenuItemClickListener(item -> {
            startActivity(new Intent(getActivity(), Profile.class));
            return false;
        });
    }

    /**
     * Shows a dialog to search books within one sub-category taken from a SubCatSpinnerRP. The
     * prompt row is inserted at index 0 of the passed list itself, so spinner positions match list
     * indexes in the listener.
     */
    private void showSearch(SubCatSpinnerRP subCatSpinnerRPS) {
        Dialog dialog = new Dialog(requireActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.search_dialog);
        // For right-to-left layouts the decor view is flipped so the dialog mirrors the app.
        if (method.isRtl())
            dialog.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        MaterialTextView textView = dialog.findViewById(R.id.textView_title_search_dialog);
        ImageView imageView = dialog.findViewById(R.id.imageView_close_search_dialog);
        AppCompatSpinner spinner = dialog.findViewById(R.id.spinner_search_dialog);
        TextInputEditText editText = dialog.findViewById(R.id.editText_search_dialog);
        MaterialButton button = dialog.findViewById(R.id.button_search_dialog);

        textView.setText(getResources().getString(R.string.search_sub_cat));
        editText.setHint(getResources().getString(R.string.search_book_name));

        subCatSpinnerRPS.getSubCatSpinnerLists().add(0, new SubCatSpinnerList("", getResources().getString(R.string.select_sub_category_type)));
        spinner.setAdapter(new SpinnerSubCatAdapter(getActivity(), subCatSpinnerRPS.getSubCatSpinnerLists()));

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                // Child 0 of the spinner is the TextView of the shown row. The prompt at position
                // 0 gets the hint colour, and a real choice gets the app colour.
                if (position == 0)
                    ((TextView) adapterView.getChildAt(0)).setTextColor(getResources().getColor(R.color.textView_spinner));
                else
                    ((TextView) adapterView.getChildAt(0)).setTextColor(getResources().getColor(R.color.textView_app_color));

                // Choosing the prompt sets subCatType to the prompt text and subCatId to "", which
                // the button check below rejects.
                subCatType = subCatSpinnerRPS.getSubCatSpinnerLists().get(position).getSub_cat_name();
                subCatId = subCatSpinnerRPS.getSubCatSpinnerLists().get(position).getSid();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        imageView.setOnClickListener(v -> dialog.dismiss());

        button.setOnClickListener(v -> {
            editText.setError(null);
            String book = editText.getText().toString();

            // The sub-category is checked before the book name. With nothing chosen, only the
            // alert shows and the text field is not checked.
            if (subCatType.equals(getResources().getString(R.string.select_sub_category_type)) || subCatType.equals("") || subCatType.isEmpty()) {
                method.alertBox(getResources().getString(R.string.please_select_sub_category));
            } else if (book.isEmpty() || book.equals("")) {
                editText.requestFocus();
                editText.setError(getResources().getString(R.string.please_enter_book));
            } else {
                editText.clearFocus();
                // The keyboard is hidden before the next activity opens, so it does not stay up
                // over the search results.
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

                Intent intent = new Intent(requireActivity(), SearchBook.class);
                intent.putExtra("id", subCatId);
                intent.putExtra("search", book);
                intent.putExtra("type", "sub_category_search");
                startActivity(intent);

                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Opens the Books activity with the type, title, id and subId passed through unchanged as
     * extras of the same names.
     */
    private void openBooks(String type, String title, String id, String subId) {
        startActivity(new Intent(getActivity(), Books.class)
                .putExtra("type", type)
                .putExtra("title", title)
                .putExtra("id", id)
                .putExtra("subId", subId));
    }

    @Subscribe
    public void getNotify(Events.AddBook addBook){
        // Refetches with method.userId() directly, without callData's network and login checks, so
        // the draft list reflects the added book.
        getData(method.userId());
    }

    @Subscribe
    public void getNotify(Events.DeleteBook deleteBook){
        // Same refetch as for an added book, so a deleted draft drops out of the list.
        getData(method.userId());
    }

    @Override
    public void onDestroyView() {
        // Unregistering here, before the view is gone, stops bus events from refetching into views
        // that no longer exist.
        GlobalBus.getBus().unregister(this);
        // A recreated view fetches again in onResume.
        loaded = false;
        super.onDestroyView();
    }

}
