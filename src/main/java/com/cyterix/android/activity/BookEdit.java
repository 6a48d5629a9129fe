/*
 * Shows the editing screen for either a single book or a series, picked by the "type" intent
 * extra, where an empty string means a book. The data comes from a remote API, and the screen
 * shows the cover, title, description and the matching action buttons. initialize sends book mode
 * to scd and series mode to series, and series then calls getParts, which fills the published-part
 * list, the reorder controls and the first-draft panel. Each request takes a JSON object
 * serialized from API, adds a method_name and its own keys, base64-encodes it and enqueues it
 * through Retrofit, and the views are updated in the callbacks. The activity is registered on
 * GlobalBus from onCreate until onDestroy, and AddBook and RefreshPage events re-run initialize.
 */
package com.cyterix.android.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyterix.android.R;
import com.cyterix.android.adapter.SeriesPublishedAdapter;
import com.cyterix.android.interfaces.OnClick;
import com.cyterix.android.item.BookList;
import com.cyterix.android.response.BookDetailRP;
import com.cyterix.android.response.DataRP;
import com.cyterix.android.response.PartsRP;
import com.cyterix.android.response.SeriesDetailRP;
import com.cyterix.android.rest.ApiClient;
import com.cyterix.android.rest.ApiInterface;
import com.cyterix.android.util.API;
import com.cyterix.android.util.Events;
import com.cyterix.android.util.GlobalBus;
import com.cyterix.android.util.Method;
import com.cyterix.android.util.OnStartDragListener;
import com.bumptech.glide.Glide;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.textview.MaterialTextView;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BookEdit extends AppCompatActivity implements OnStartDragListener {

    private Animation myAnim;
    /**
     * Id of the book or series being edited, read from the intent and sent as book_id or series_id
     * depending on the request.
     */
    private String id;
    String title;
    /**
     * An empty string selects book mode and any other value selects series mode, in initialize,
     * the options menu, preview and unpublishBook; every check calls equals on it, so it must not
     * be null.
     */
    private String type;
    int position = 0;
    Method method;
    /**
     * Latest series response; the button listeners read it when tapped, not when they are set, so
     * they see the most recent successful load.
     */
    private SeriesDetailRP seriesEditRP;
    /**
     * Latest book response, read by the book-mode listeners when tapped.
     */
    private BookDetailRP bookEditRP;
    private ProgressDialog progressDialog;
    private InputMethodManager imm;
    private ConstraintLayout conMain;
    private ConstraintLayout conNoData;
    private ImageView imageViewBookCover;
    private MaterialTextView textViewBookName;
    private MaterialTextView textViewDescription;
    ProgressBar progressBar;
    public MaterialToolbar toolbar;
    /**
     * The one list instance shared with publishedAdapter: initialize clears it, getParts appends
     * to it, onMove swaps its items and confirmOrder reads its order.
     */
    List<BookList> publishedLists;
    RecyclerView recyclerViewPublished;
    private MaterialTextView buttonEditContent;
    private MaterialTextView buttonEditInfo;
    ConstraintLayout conPublished;
    MaterialTextView textViewReorder;
    MaterialTextView textViewConfirmReorder;
    private ExtendedFloatingActionButton buttonAddPart;
    private MaterialButton buttonConvertSeries;
    private MaterialButton buttonGoToSeries;
    ConstraintLayout conDraft;
    MaterialTextView textViewSeeAllDrafts;
    MaterialTextView textViewDraftName;
    MaterialTextView textViewDraftDate;
    ImageView imageViewDraftMore;
    /**
     * Id of the first draft from the latest parts load; the popup and row listeners read this
     * field when tapped, so a reload changes what they act on.
     */
    String draftBookId;
    ConstraintLayout conDraftPart;
    LayoutAnimationController animation;
    /**
     * Created once, on the first parts load that has published parts; later loads only notify it,
     * since it already holds publishedLists.
     */
    SeriesPublishedAdapter publishedAdapter;
    OnClick onClick;
    ItemTouchHelper itemTouchHelper;
    /**
     * True from a tap on the reorder link until a reorder request succeeds; it gates both
     * long-press drags and drags started from the adapter's handle.
     */
    Boolean reOrderView=false;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so that view inflation for this activity goes
        // through its interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_edit);
        // Registration happens before initialize, so the bus can reach this instance while its
        // first load is still in flight.
        GlobalBus.getBus().register(this);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        Intent intent = getIntent();
        id = intent.getStringExtra("id");
        title = intent.getStringExtra("title");
        type = intent.getStringExtra("type");
        position = intent.getIntExtra("position", 0);
        myAnim = AnimationUtils.loadAnimation(this, R.anim.bounce);
        progressDialog = new ProgressDialog(this);
        publishedLists = new ArrayList<>();
        // Each tap on a published part opens Read with the id, position and type that the adapter
        // passes in; these lambda parameters shadow the fields of the same names.
        onClick = (position, type, id, subId, title, image, extra, flag) -> startActivity(new Intent(this, Read.class).putExtra("id", id).putExtra("position", position).putExtra("type", type));
        method = new Method(this, onClick);
        method.forceRTLIfSupported();
        toolbar = findViewById(R.id.toolbar_bookEdit);
        setSupportActionBar(toolbar);
        // The title starts empty and is replaced by the book or series name once a response
        // arrives.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        conMain = findViewById(R.id.con_main_bookEdit);
        conNoData = findViewById(R.id.con_noDataFound);
        imageViewBookCover = findViewById(R.id.imageView_book_bookEdit);
        textViewBookName = findViewById(R.id.textView_bookName_bookEdit);
        textViewDescription = findViewById(R.id.textView_description_bookEdit);
        progressBar = findViewById(R.id.progressBar_bookEdit);
        recyclerViewPublished = findViewById(R.id.recyclerView_published_bookEdit);
        buttonEditContent = findViewById(R.id.textView_content_actions_bookEdit);
        buttonEditInfo = findViewById(R.id.textView_info_actions_bookEdit);
        conPublished = findViewById(R.id.con_published_bookEdit);
        conDraft = findViewById(R.id.con_draftList_bookEdit);
        textViewReorder = findViewById(R.id.textView_reorder_bookEdit);
        textViewConfirmReorder = findViewById(R.id.textView_confirm_reorder_bookEdit);
        buttonAddPart = findViewById(R.id.button_addPart_bookEdit);
        buttonConvertSeries = findViewById(R.id.button_convert_series_bookEdit);
        buttonGoToSeries = findViewById(R.id.button_goto_series_bookEdit);
        textViewSeeAllDrafts = findViewById(R.id.textView_all_draft_bookEdit);
        textViewDraftName = findViewById(R.id.textView_name_draft_adapter);
        textViewDraftDate = findViewById(R.id.textView_date_draft_adapter);
        imageViewDraftMore = findViewById(R.id.imageView_more_draft_bookEdit);
        conDraftPart = findViewById(R.id.con_parts_adapter);

        // Every content container starts hidden; the response callbacks decide which ones to show.
        conMain.setVisibility(View.GONE);
        conNoData.setVisibility(View.GONE);
        conPublished.setVisibility(View.GONE);
        conDraft.setVisibility(View.GONE);
        LinearLayout linearLayout = findViewById(R.id.linearLayout_bookEdit);
        method.adView(linearLayout);
        // Selecting the view is what lets a marquee-ellipsized TextView scroll a long name.
        textViewBookName.setSelected(true);

        recyclerViewPublished.setHasFixedSize(true);
        LinearLayoutManager recyclerViewLayoutManager = new LinearLayoutManager(this);
        recyclerViewPublished.setLayoutManager(recyclerViewLayoutManager);
        // The helper is attached once here; simpleCallback is a field initializer, so it already
        // exists when onCreate runs.
        itemTouchHelper=new ItemTouchHelper(simpleCallback);
        itemTouchHelper.attachToRecyclerView(recyclerViewPublished);
        initialize();
    }

    /**
     * Reloads the whole screen. The list is cleared here because getParts only appends to it. The
     * list instance must be kept, since the adapter holds this same list, and the adapter is told
     * at once so the rows on screen never point past the emptied list.
     */
    public void initialize() {
        publishedLists.clear();
        if (publishedAdapter != null) {
            publishedAdapter.notifyDataSetChanged();
        }
        if (method.isNetworkAvailable()) {
            // Book mode fetches one book; series mode fetches the series, whose success path goes
            // on to fetch its parts.
            if (type.equals("")) {
                scd(method.userId());

            } else {
                series(method.userId());
            }
        } else {
            // Offline, the spinner is hidden and an alert is shown, and the containers keep
            // whatever visibility they had (all hidden on a first load).
            progressBar.setVisibility(View.GONE);
            method.alertBox(getResources().getString(R.string.internet_connection));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The menu depends on the mode, so the items handled in onOptionsItemSelected come from
        // whichever menu was inflated.
        if (type.equals("")) {
            getMenuInflater().inflate(R.menu.book_edit_menu, menu);
        } else {
            getMenuInflater().inflate(R.menu.series_edit_menu, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.action_preview:
                preview();
                break;

            case R.id.action_existing_part:
                addExistingParts();
                break;

            case R.id.action_unpublish:
                unpublishBook(id);
                break;

            // Up navigation goes through onBackPressed, so it gets the same keyboard hiding and
            // task-root handling.
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                // If we got here, the user's action was not recognized.
                // Invoke the superclass to handle it.
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Loads the series detail with get_series. Status "1" fills the header, wires the buttons and
     * calls getParts; status "2" hands the message to method.suspend; any other status shows the
     * no-data view and an alert.
     */
    public void series(String userId) {
        progressBar.setVisibility(View.VISIBLE);
        // The base keys come from serializing an API object with Gson; the request-specific keys
        // are added after, and the whole JSON string is base64-encoded for the call.
        JsonObject parameters = new Gson().toJsonTree(new API(this)).getAsJsonObject();
        parameters.addProperty("series_id", id);
        parameters.addProperty("user_id", userId);
        parameters.addProperty("method_name", "get_series");

        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<SeriesDetailRP> call = apiInterface.getSeriesDetail(API.toBase64(parameters.toString()));
        call.enqueue(new Callback<SeriesDetailRP>() {
            @Override
            public void onResponse(Call<SeriesDetailRP> call, Response<SeriesDetailRP> response) {
                try {
                    // A null body or a missing field throws inside this try block. The exception
                    // is logged and shows the no-data view, and the spinner is still hidden below.
                    seriesEditRP = response.body();
                    Log.d("res", seriesEditRP.toString());
                    if (seriesEditRP.getStatus().equals("1")) {
                        toolbar.setTitle(seriesEditRP.getSeries_name());
                        Glide.with(BookEdit.this).load(seriesEditRP.getSeries_cover_img())
                                .placeholder(R.drawable.placeholder_portable).into(imageViewBookCover);
                        // An empty description hides the view instead of showing a blank gap;
                        // otherwise the text is rendered from HTML markup.
                        if (seriesEditRP.getSeries_description().equals("")) {
                            textViewDescription.setVisibility(View.GONE);
                        } else {
                            textViewDescription.setText(Html.fromHtml(seriesEditRP.getSeries_description()));
                            textViewDescription.setVisibility(View.VISIBLE);
                        }

                        textViewBookName.setText(seriesEditRP.getSeries_name());
                        conMain.setVisibility(View.VISIBLE);
                        conNoData.setVisibility(View.GONE);
                        // Series mode hides content editing and conversion and shows the add-part
                        // button.
                        buttonEditContent.setVisibility(View.GONE);
                        buttonAddPart.setVisibility(View.VISIBLE);
                        buttonConvertSeries.setVisibility(View.GONE);
                        buttonEditInfo.setOnClickListener(v -> startActivity(new Intent(BookEdit.this, Publish.class).putExtra("action", "update").putExtra("type", "series").putExtra("bookId", seriesEditRP.getSeries_id())));
                        buttonAddPart.setOnClickListener(v -> openAddPart(seriesEditRP.getSeries_cat_id()));
                        // Parts are fetched only after the series header has loaded successfully.
                        getParts(id);
                    } else if (seriesEditRP.getStatus().equals("2")) {
                        method.suspend(seriesEditRP.getMessage());
                    } else {
                        conNoData.setVisibility(View.VISIBLE);
                        method.alertBox(seriesEditRP.getMessage());
                    }
                } catch (Exception e) {
                    Log.d("exception_error", e.toString());
                    conNoData.setVisibility(View.VISIBLE);
                }
                // Sits after the try/catch, so the spinner is hidden on every response path,
                // including a thrown exception.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<SeriesDetailRP> call, Throwable t) {
                Log.e("fail", t.toString());
                conNoData.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Loads one book with get_single_book and uses the same status handling as series: "1" fills
     * the screen, "2" goes to method.suspend, and anything else shows the no-data view.
     */
    public void scd(String userId) {
        progressBar.setVisibility(View.VISIBLE);
        JsonObject parameters = new Gson().toJsonTree(new API(this)).getAsJsonObject();
        parameters.addProperty("book_id", id);
        parameters.addProperty("user_id", userId);
        parameters.addProperty("method_name", "get_single_book");
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<BookDetailRP> call = apiInterface.getBookDetail(API.toBase64(parameters.toString()));
        call.enqueue(new Callback<BookDetailRP>() {
            @Override
            public void onResponse(Call<BookDetailRP> call, Response<BookDetailRP> response) {
                try {
                    bookEditRP = response.body();
                    Log.d("res", bookEditRP.toString());
                    if (bookEditRP.getStatus().equals("1")) {
                        toolbar.setTitle(bookEditRP.getBook_title());
                        Glide.with(BookEdit.this).load(bookEditRP.getBook_cover_img())
                                .placeholder(R.drawable.placeholder_portable).into(imageViewBookCover);

                        if (bookEditRP.getBook_description().equals("")) {
                            textViewDescription.setVisibility(View.GONE);
                        } else {
                            textViewDescription.setText(Html.fromHtml(bookEditRP.getBook_description()));
                            textViewDescription.setVisibility(View.VISIBLE);
                        }

                        textViewBookName.setText(bookEditRP.getBook_title());
                        conMain.setVisibility(View.VISIBLE);
                        conNoData.setVisibility(View.GONE);
                        // Book mode hides the series-only parts: add-part, the drafts panel and
                        // the published list.
                        buttonAddPart.setVisibility(View.GONE);
                        conDraft.setVisibility(View.GONE);
                        conPublished.setVisibility(View.GONE);

                        // A parent_id other than "0" shows the go-to-series button instead of
                        // convert; for example parent_id "0" shows convert and hides go-to-series.
                        if (!bookEditRP.getParent_id().equals("0")) {
                            buttonConvertSeries.setVisibility(View.GONE);
                            buttonGoToSeries.setVisibility(View.VISIBLE);
                        } else {
                            buttonConvertSeries.setVisibility(View.VISIBLE);
                            buttonGoToSeries.setVisibility(View.GONE);
                        }

                        buttonEditContent.setOnClickListener(v -> startActivity(new Intent(BookEdit.this, Compose.class)
                                .putExtra("bookId", bookEditRP.getId()).putExtra("action", "update").putExtra("categoryId", bookEditRP.getCat_id())));
                        buttonEditInfo.setOnClickListener(v -> startActivity(new Intent(BookEdit.this, Publish.class).putExtra("action", "update").putExtra("bookId", bookEditRP.getId())));
                        // The network is checked at tap time, and a confirmation dialog comes
                        // before convertToSeries is called with the book id.
                        buttonConvertSeries.setOnClickListener(v -> {
                            if (method.isNetworkAvailable()) {
                                MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(BookEdit.this, R.style.DialogTitleTextStyle);
                                alertDialog.setMessage(getResources().getString(R.string.confirm_convert_series));
                                alertDialog.setCancelable(false);
                                alertDialog.setPositiveButton(getResources().getString(R.string.ok), (dialog, which) -> convertToSeries(bookEditRP.getId()));
                                alertDialog.setNegativeButton(getResources().getString(R.string.cancel), (dialog, which) -> dialog.dismiss());
                                alertDialog.create().show();
                            } else {
                                method.alertBox(getResources().getString(R.string.internet_connection));
                            }
                        });
                        buttonGoToSeries.setOnClickListener(v -> {
                            // Reopens this activity from its own intent with id swapped for the
                            // parent id and type set to series; any other extras, such as
                            // position, carry over.
                            BookEdit.this.finish();
                            startActivity(getIntent().putExtra("id", bookEditRP.getParent_id()).putExtra("type", "series").putExtra("title", ""));
                        });


                    } else if (bookEditRP.getStatus().equals("2")) {
                        method.suspend(bookEditRP.getMessage());
                    } else {
                        conNoData.setVisibility(View.VISIBLE);
                        method.alertBox(bookEditRP.getMessage());
                    }
                } catch (Exception e) {
                    Log.d("exception_error", e.toString());
                    conNoData.setVisibility(View.VISIBLE);
                }
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<BookDetailRP> call, Throwable t) {
                Log.e("fail", t.toString());
                conNoData.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Sends convert_to_series for the book. On status "1" it posts a RefreshPage event tagged
     * "convert_series" and restarts this screen in series mode for the returned series id; any
     * other status shows the server message.
     */
    public void convertToSeries(String bookId) {
        if (method.isNetworkAvailable()) {
            JsonObject parameters = new Gson().toJsonTree(new API(this)).getAsJsonObject();
            parameters.addProperty("book_id", bookId);
            parameters.addProperty("method_name", "convert_to_series");

            ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
            Call<SeriesDetailRP> call = apiInterface.convertSeries(API.toBase64(parameters.toString()));
            call.enqueue(new Callback<SeriesDetailRP>() {
                @Override
                public void onResponse(Call<SeriesDetailRP> call, Response<SeriesDetailRP> response) {
                    if (BookEdit.this != null) {
                        try {
                            SeriesDetailRP seriesDetailRP = response.body();
                            if (seriesDetailRP.getStatus().equals("1")) {
                                // This instance is still registered when the event is posted, so
                                // its own RefreshPage handler receives it as well as any other
                                // subscribers.
                                Events.RefreshPage refreshPage = new Events.RefreshPage(true, "convert_series");
                                GlobalBus.getBus().post(refreshPage);
                                BookEdit.this.finish();
                                startActivity(getIntent().putExtra("id", seriesDetailRP.getSeries_id()).putExtra("type", "series").putExtra("title", ""));

                            } else {
                                method.alertBox(seriesDetailRP.getMessage());
                            }
                        } catch (Exception e) {
                            Log.d("exception_error", e.toString());
                        }
                    }
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onFailure(Call<SeriesDetailRP> call, Throwable t) {
                    Log.e("fail", t.toString());
                    progressBar.setVisibility(View.GONE);
                }
            });
        } else {
            method.alertBox(getResources().getString(R.string.internet_connection));
        }
    }

    /**
     * Opens the composer for a new part, passing the series category and this screen's id as
     * seriesId in series mode.
     */
    public void openAddPart(String categoryId) {
        startActivity(new Intent(this, Compose.class).putExtra("categoryId", categoryId).putExtra("seriesId", id).putExtra("type", "series"));
    }

    /**
     * The current user's own id opens Profile; any other author opens AuthorBook with an empty
     * type.
     */
    public void viewAuthor(String id, String title) {
        if (id.equals(method.userId())) {
            startActivity(new Intent(this, Profile.class));
        } else {
            startActivity(new Intent(this, AuthorBook.class).putExtra("title", title).putExtra("id", id).putExtra("type", ""));
        }
    }

    /**
     * Loads every part of a series with get_series_all_parts, fills the published list, shows the
     * first draft and wires the reorder controls.
     */
    public void getParts(String id) {
        // The list is cleared and the spinner shown only before an adapter exists; on later loads
        // initialize has already cleared the list.
        if(publishedAdapter==null) {
            publishedLists.clear();
            progressBar.setVisibility(View.VISIBLE);
        }
        JsonObject parameters = new Gson().toJsonTree(new API(this)).getAsJsonObject();
        parameters.addProperty("series_id", id);
        parameters.addProperty("method_name", "get_series_all_parts");
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<PartsRP> call = apiInterface.getSeriesAllParts(API.toBase64(parameters.toString()));
        call.enqueue(new Callback<PartsRP>() {
            @Override
            public void onResponse(Call<PartsRP> call, Response<PartsRP> response) {
                if (BookEdit.this != null) {
                    try {
                        final PartsRP partsRP = response.body();
                        if (partsRP.getStatus().equals("1")) {
                            // Published parts are appended to the shared list; for example, three
                            // parts make conPublished visible and the list size 3.
                            if (partsRP.getPublishedList().size() == 0) {
                                conPublished.setVisibility(View.GONE);
                            } else {
                                conPublished.setVisibility(View.VISIBLE);
                                publishedLists.addAll(partsRP.getPublishedList());
                            }

                            // With no adapter yet and a non-empty list, an adapter is built over
                            // publishedLists with a drag callback; with zero parts no adapter is
                            // made, so the next load tries again.
                            if (publishedAdapter == null) {
                                if (publishedLists.size() == 0) {
                                    conPublished.setVisibility(View.GONE);
                                    textViewReorder.setVisibility(View.GONE);
                                } else {
                                    conPublished.setVisibility(View.VISIBLE);
                                    textViewReorder.setVisibility(View.VISIBLE);
                                    publishedAdapter = new SeriesPublishedAdapter(BookEdit.this, publishedLists, "author_by_list", onClick, vh -> onStartDrag(vh));
                                    recyclerViewPublished.setAdapter(publishedAdapter);
                                    recyclerViewPublished.setLayoutAnimation(animation);

                                }
                            } else {
                                publishedAdapter.notifyDataSetChanged();
                            }

                            // Only the first draft is shown in the panel; the see-all link appears
                            // only with more than one draft, so two drafts show it and one draft
                            // hides it.
                            if (partsRP.getDraftList().size() > 0) {
                                draftBookId=partsRP.getDraftList().get(0).getId();
                                textViewDraftName.setText(partsRP.getDraftList().get(0).getBook_title());
                                textViewDraftDate.setText("Last edited on " + partsRP.getDraftList().get(0).getModified_date());
                                if(partsRP.getDraftList().size()>1){
                                    textViewSeeAllDrafts.setOnClickListener(v->startActivity(new Intent(BookEdit.this,SeriesDrafts.class).putExtra("title",title).putExtra("id", id).putExtra("type", "")));
                                    textViewSeeAllDrafts.setVisibility(View.VISIBLE);
                                }else {
                                    textViewSeeAllDrafts.setVisibility(View.GONE);
                                }

                                // The popup sends Discard through confirmDelete and Preview
                                // through previewBook, both on the current draftBookId.
                                imageViewDraftMore.setOnClickListener(v->{
                                    Context wrapper = new ContextThemeWrapper(BookEdit.this, R.style.PopupMenu);
                                    PopupMenu popup = new PopupMenu(wrapper, imageViewDraftMore);
                                    popup.inflate(R.menu.parts_draft_menu);
                                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                        @Override
                                        public boolean onMenuItemClick(MenuItem item) {
                                            switch (item.getItemId()){
                                                case R.id.discard:
                                                    confirmDelete(draftBookId);
                                                    break;
                                                case R.id.preview:
                                                    // The category comes from partsRP as captured by
                                                    // this response, while the id comes from the field.
                                                    previewBook(draftBookId,partsRP.getDraftList().get(0).getCat_id());
                                                    break;
                                            }
                                            return false;
                                        }
                                    });
                                    popup.show();
                                });
                                // Tapping the draft row resumes editing that draft in the
                                // composer, in series mode for this series.
                                conDraftPart.setOnClickListener(v->startActivity(new Intent(BookEdit.this, Compose.class).putExtra("bookId", draftBookId).putExtra("seriesId", id).putExtra("type", "series").putExtra("categoryId", partsRP.getDraftList().get(0).getCat_id())));
                                conDraft.setVisibility(View.VISIBLE);
                            } else {
                                conDraft.setVisibility(View.GONE);
                            }

                            // Both reorder listeners are set again on each successful load;
                            // tapping the link enters reorder mode and swaps the reorder link for
                            // the confirm link.
                            textViewReorder.setOnClickListener(v->{
                                reOrderView=true;
                                textViewReorder.setVisibility(View.GONE);
                                textViewConfirmReorder.setVisibility(View.VISIBLE);
                                publishedAdapter.activateReorder(true);
                            });

                            textViewConfirmReorder.setOnClickListener(v-> {
                                // The network is checked before the new order is sent; offline,
                                // reorder mode stays on.
                                if(method.isNetworkAvailable()) {
                                    confirmOrder();
                                }else {
                                    method.alertBox(getResources().getString(R.string.internet_connection));
                                }
                            });

                        } else {
                            method.alertBox(partsRP.getMessage());
                        }
                    } catch (Exception e) {
                        Log.d("exception_error", e.toString());
                    }
                }

                // Runs for every response, so the spinner shown at the start is always hidden.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<PartsRP> call, Throwable t) {
                Log.e("fail", t.toString());
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Adding a book triggers a full reload of this screen.
     */
    @Subscribe
    public void getNotify(Events.AddBook addBook) {
        initialize();
    }

    /**
     * A page refresh, including the one convertToSeries posts, reloads the whole screen.
     */
    @Subscribe
    public void getNotify(Events.RefreshPage refreshPage) {
        initialize();
    }

    @Override
    public void onBackPressed() {
        // Hides the keyboard before leaving, if any view has focus.
        if (getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        // When this is the task's only activity, back opens Profile instead of leaving the app.
        if (isTaskRoot()) {
            startActivity(new Intent(BookEdit.this, Profile.class));
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops the bus from delivering reload events to a destroyed activity.
        GlobalBus.getBus().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
       // Drags started from the adapter's handle take effect only in reorder mode.
       if (reOrderView) {
           itemTouchHelper.startDrag(viewHolder);
       }
    }

    /**
     * Allows dragging in all four directions; the swipe flags are 0, so swiping is disabled and
     * onSwiped has nothing to do.
     */
    ItemTouchHelper.SimpleCallback simpleCallback = new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.START | ItemTouchHelper.END, 0) {
        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
            // Swaps the two positions in the shared list and reports the move, so the list order
            // keeps matching the rows on screen; for example, dragging row 0 onto row 1 swaps
            // items 0 and 1.
            final int fromPos = source.getAdapterPosition();
            final int toPos = target.getAdapterPosition();
            Collections.swap(publishedLists, fromPos, toPos);
            recyclerView.getAdapter().notifyItemMoved(fromPos, toPos);
            return false;
        }

        @Override
        public boolean isLongPressDragEnabled() {
            // Long-press dragging is available only while reorder mode is on.
            return reOrderView;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }
    };

    /**
     * Sends the ids of the published parts, in their current list order, as a "parts" JSON array
     * with reorder_parts, and shows the shared progress dialog until a reply arrives.
     */
    public void confirmOrder(){
        progressDialog.show();
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setCancelable(false);
        JsonObject parameters = new Gson().toJsonTree(new API(this)).getAsJsonObject();
        parameters.addProperty("series_id", id);
        List<String> partsArray = new ArrayList<>();
        // The order comes from publishedLists after any swaps; for example, rows with ids "7" then
        // "4" send parts ["7","4"].
        for (BookList bookList : publishedLists) {
            partsArray.add(bookList.getId());
        }
        JsonArray ordersArray = new Gson().toJsonTree(partsArray).getAsJsonArray();
        parameters.add("parts", ordersArray);
        parameters.addProperty("method_name", "reorder_parts");
        ApiInterface apiInterface=ApiClient.getClient().create(ApiInterface.class);
        Call<DataRP> call=apiInterface.reorderParts(API.toBase64(parameters.toString()));
        call.enqueue(new Callback<DataRP>() {
            @Override
            public void onResponse(Call<DataRP> call, Response<DataRP> response) {
                try {
                    DataRP dataRP=response.body();
                    // Reorder mode ends only on success; on any other status it stays on, so the
                    // user can send the order again.
                    if(dataRP.getStatus().equals("1")){
                        reOrderView=false;
                        textViewConfirmReorder.setVisibility(View.GONE);
                        textViewReorder.setVisibility(View.VISIBLE);
                        publishedAdapter.activateReorder(false);
                    }else {
                        method.alertBox(dataRP.getMessage());
                    }

                }catch (Exception e){
                    Log.d("exception_error",e.toString());
                }
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<DataRP> call, Throwable t) {
                Log.e("onFailure_data", t.toString());
                if(progressDialog!=null){
                    progressDialog.dismiss();
                }
            }
        });

    }

    /**
     * Asks for confirmation and deletes the given id only if the user confirms.
     */
    public void confirmDelete(String id) {
        MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(BookEdit.this, R.style.DialogTitleTextStyle);
        alertDialog.setMessage(getResources().getString(R.string.delete_msg));
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton(getResources().getString(R.string.delete), (dialog, which) -> {
            delete(id);
        });
        alertDialog.setNegativeButton(getResources().getString(R.string.cancel), (dialog, which) -> dialog.dismiss());
        alertDialog.create().show();
    }

    public void delete(String id) {
        // A separate local dialog is used here, so it does not clash with the progressDialog field
        // used by confirmOrder.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.show();
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setCancelable(false);
        JsonObject parameters = new Gson().toJsonTree(new API(this)).getAsJsonObject();
        parameters.addProperty("book_id", id);
        parameters.addProperty("method_name", "delete_book");
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<DataRP> call = apiInterface.deleteBook(API.toBase64(parameters.toString()));
        call.enqueue(new Callback<DataRP>() {
            @Override
            public void onResponse(Call<DataRP> call, Response<DataRP> response) {
                try {
                    DataRP dataRP = response.body();
                    // There are two levels of result: status "1" with success "1" reloads the
                    // screen, status "1" without success shows getMsg, and any other status shows
                    // getMessage.
                    if (dataRP.getStatus().equals("1")) {
                        if (dataRP.getSuccess().equals("1")) {
                            initialize();
                        } else {
                            method.alertBox(dataRP.getMsg());
                        }
                    } else {
                        method.alertBox(dataRP.getMessage());
                    }
                } catch (Exception e) {
                    Log.d("exception_error", e.toString());
                }

                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<DataRP> call, Throwable t) {
                Log.e("fail", t.toString());
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Opens the given draft in the composer in update mode with its category.
     */
    public void previewBook(String id,String categoryId) {
        startActivity(new Intent(this, Compose.class).putExtra("bookId", id).putExtra("action","update").putExtra("categoryId",categoryId));
    }

    /**
     * The preview goes to BookInfo with the id sent as bookId in book mode or as seriesId in
     * series mode.
     */
    public void preview() {
        if (type.equals("")) {
            startActivity(new Intent(this, BookInfo.class).putExtra("bookId", id).putExtra("type", "content"));
        } else {
            startActivity(new Intent(this, BookInfo.class).putExtra("seriesId", id).putExtra("type", "content"));
        }
    }

    /**
     * Opens the screen for adding existing books to this series.
     */
    public void addExistingParts() {
        startActivity(new Intent(this, AddExistingParts.class).putExtra("seriesId", id));
    }

    /**
     * Shows a yes/no dialog; the unpublish request is built and sent only from the yes button.
     */
    public void unpublishBook(String id) {
        MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(BookEdit.this, R.style.DialogTitleTextStyle);
        alertDialog.setMessage(getResources().getString(R.string.unpublish_msg));
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton(getResources().getString(R.string.yes), (dialog, which) -> {
            JsonObject parameters = new Gson().toJsonTree(new API(BookEdit.this)).getAsJsonObject();
            // In series mode id is the series id, so it goes as series_id.
            parameters.addProperty(type.equals("") ? "book_id" : "series_id", id);
            parameters.addProperty("method_name", "unpublish_book");
            ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
            Call<DataRP> call = apiInterface.unpublishBook(API.toBase64(parameters.toString()));
            call.enqueue(new Callback<DataRP>() {
                @Override
                public void onResponse(Call<DataRP> call, Response<DataRP> response) {
                    try {
                        DataRP dataRP = response.body();
                        // On full success it opens Profile and posts a DeleteBook event with this
                        // id and "all_book", so listening screens can drop the entry.
                        if (dataRP.getStatus().equals("1")) {
                            if (dataRP.getSuccess().equals("1")) {
                                // With FLAG_ACTIVITY_CLEAR_TOP, if Profile is already in the back
                                // stack, the activities above it, this one included, are finished.
                                BookEdit.this.startActivity(new Intent(BookEdit.this, Profile.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("bookId", id));
                                Events.DeleteBook deleteBook = new Events.DeleteBook(id, "all_book");
                                GlobalBus.getBus().post(deleteBook);
                            } else {
                                method.alertBox(dataRP.getMsg());
                            }
                        } else {
                            method.alertBox(dataRP.getMessage());
                        }
                    } catch (Exception e) {
                        Log.d("exception_error", e.toString());
                    }
                }

                @Override
                public void onFailure(Call<DataRP> call, Throwable t) {
                    Log.e("fail", t.toString());
                    // A transport failure shows a generic error string, not a server message.
                    method.alertBox(getResources().getString(R.string.wrong));
                }
            });
        });
        alertDialog.setNegativeButton(getResources().getString(R.string.no), (dialog, which) -> dialog.dismiss());
        alertDialog.create().show();
    }

}
