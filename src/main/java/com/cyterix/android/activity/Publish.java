/*
 * Lets a user edit and submit the details of a book or a series: title, description, genres, cover
 * image and, for a series, a completed flag. onCreate reads the intent extras to pick the mode,
 * then series or getBook loads the current record. Only a status "1" reply fills the form and
 * attaches the click listeners, so nothing can be submitted before a load succeeds. Cover picks
 * and genre choices arrive as event-bus events that update imageCover, isRemove, isProfile and
 * selectedList. save checks those fields and calls updateSeries or updateBook, and saveType then
 * decides whether to go back or open BookInfo.
 */
package com.cyterix.android.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.cyterix.android.R;
import com.cyterix.android.fragment.ProImage;
import com.cyterix.android.fragment.SelectGenreFragment;
import com.cyterix.android.item.GenreSpinnerList;
import com.cyterix.android.response.BookDataRP;
import com.cyterix.android.response.DataRP;
import com.cyterix.android.response.SeriesDetailRP;
import com.cyterix.android.rest.ApiClient;
import com.cyterix.android.rest.ApiInterface;
import com.cyterix.android.util.API;
import com.cyterix.android.util.Events;
import com.cyterix.android.util.GlobalBus;
import com.cyterix.android.util.Method;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Form state lives in fields shared by the click listeners, the event handlers and the Retrofit
 * callbacks. Retrofit delivers enqueued callbacks on the Android main thread by default, so these
 * callbacks may touch the views directly.
 */
public class Publish extends AppCompatActivity {

    ConstraintLayout conMain , conNoData;
    Method method;
    ProgressBar progressBar;
    ImageView imageViewBook, imageCoverView, imageViewEdit;
    TextInputEditText editTextTitle, editTextCategory;
    EditText editTextDescription;
    RadioGroup radioGroup;
    RadioButton radioButtonCompleted, radioButtonInProgress;
    RelativeLayout conSeriesStatus;
    InputMethodManager imm;
    MaterialButton buttonSubmit;
    TextInputLayout textInputLayoutCategory;
    CheckBox checkBoxAgree;
    /**
     * imageCover holds one of three things: the remote cover URL from the load, a local file path
     * from a picker event, or "" after a removal. save only checks that it is non-empty. It is
     * opened as a File only when isProfile is true. type falls back to "non-series" in onCreate.
     */
    private String imageCover,type= "";
    /**
     * bookId is also sent as series_id when type is "series". action is "update" or something
     * else. saveType is set on each submit click. seriesStatus is "1" or "0", taken from the
     * server or from the radio buttons.
     */
    private String bookId, action,saveType, seriesStatus;

    ProgressDialog progressDialog;
    /**
     * isProfile turns true on the first local image pick, and nothing in this class sets it back.
     * It decides whether a cover file part is attached to the update request. isRemove mirrors the
     * last picker event and is sent to the server as is_remove.
     */
    private boolean isProfile = false, isRemove = false;
    private Animation myAnim;
    /**
     * Starts empty, so save refuses to submit until genres are loaded or chosen. Both the loaders
     * and GenreUpdate events replace the list as a whole rather than merging into it.
     */
    private ArrayList<GenreSpinnerList> selectedList = new ArrayList<>();
    public MaterialToolbar toolbar;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so its inflation interceptors apply to every view
        // this activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Builds the form, adjusts it for the action and type extras, and then starts at most one
     * load. When there is no network it starts none and only shows an alert.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish);

        toolbar = findViewById(R.id.toolbar_publish);
        toolbar.setTitle(getResources().getString(R.string.publish));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        final Intent intent = getIntent();
        // bookId has no fallback and is passed as-is to whichever loader runs. The two checks
        // below make sure action and type are never null before the equals calls that follow.
        bookId = intent.getStringExtra("bookId");
        action = intent.getStringExtra("action");
        type = intent.getStringExtra("type");
        if (action == null) {
            action = "add";
        }
        if (type == null) {
            type = "non-series";
        }

        myAnim = AnimationUtils.loadAnimation(this, R.anim.bounce);

        // From here until onDestroy, ProImage and GenreUpdate events posted on the bus reach the
        // two getData handlers.
        GlobalBus.getBus().register(this);

        method = new Method(this);
        progressDialog = new ProgressDialog(this);
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Keeps the keyboard closed when the screen first opens, even though it holds text fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        conMain = findViewById(R.id.con_main_publish);
        conNoData = findViewById(R.id.con_noDataFound);
        progressBar = findViewById(R.id.progressBar_publish);
        imageViewBook = findViewById(R.id.imageView_book_publish);
        imageCoverView = findViewById(R.id.imageView_cover_publish);
        imageViewEdit = findViewById(R.id.imageView_edit_publish);
        editTextTitle = findViewById(R.id.editText_title_publish);
        editTextDescription = findViewById(R.id.textArea_description_publish);
        editTextCategory = findViewById(R.id.editText_category_publish);
        buttonSubmit = findViewById(R.id.button_publish);
        textInputLayoutCategory = findViewById(R.id.textInput_category_publish);
        checkBoxAgree = findViewById(R.id.checkBox_agree_publish);
        radioGroup = findViewById(R.id.radio_group);
        radioButtonCompleted = findViewById(R.id.radio_completed);
        radioButtonInProgress = findViewById(R.id.radio_inprogress);
        conSeriesStatus = findViewById(R.id.con_radio_group);

        // Any action other than "update", including the "add" fallback, gets the publish label.
        if (action.equals("update")) {
            buttonSubmit.setText(getResources().getString(R.string.update));
        } else {
            buttonSubmit.setText(getResources().getString(R.string.publish));
        }

        // Only series titles are editable here
        if (!type.equals("series")) {
            // Disabling focus, enabling, the cursor and the key listener together leaves the title
            // visible but uneditable, including from a hardware keyboard.
            editTextTitle.setFocusable(false);
            editTextTitle.setEnabled(false);
            editTextTitle.setCursorVisible(false);
            editTextTitle.setKeyListener(null);
        }

        final LinearLayout linearLayout = findViewById(R.id.linearLayout_publish);
        method.adView(linearLayout);

        // The cover banner is a third of the screen width tall. For example, a 1080 px wide screen
        // gives a 360 px tall banner.
        imageCoverView.setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, method.getScreenWidth() / 3));

        // Dark mode uses ic_add_profile; otherwise the white variant is shown.
        if (method.isDarkMode()) {
            imageViewEdit.setImageDrawable(getResources().getDrawable(R.drawable.ic_add_profile));
        } else {
            imageViewEdit.setImageDrawable(getResources().getDrawable(R.drawable.ic_add_profile_white));
        }

        // The category field is not focusable, so a tap reaches the click listener attached after
        // loading and opens the genre sheet instead of the keyboard.
        editTextCategory.setFocusable(false);
        conNoData.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);

        // Maps the checked radio id to seriesStatus: completed gives "1", in progress gives "0".
        // Any other id leaves it unchanged. The setChecked calls in series() also fire this
        // listener, which writes back the same value.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                switch (checkedId) {
                    case R.id.radio_completed:
                        seriesStatus = "1";
                        break;
                    case R.id.radio_inprogress:
                        seriesStatus = "0";
                        break;
                }
            }
        });

        // For a series the agree box is hidden and pre-checked, so save's agreement check always
        // passes. A book keeps the box visible, and the user must tick it.
        if (method.isNetworkAvailable()) {
            if (type.equals("series")) {
                conSeriesStatus.setVisibility(View.VISIBLE);
                checkBoxAgree.setVisibility(View.GONE);
                checkBoxAgree.setChecked(true);
                series(bookId);
            } else {
                conSeriesStatus.setVisibility(View.GONE);
                getBook(bookId);
            }
        } else {
            method.alertBox(getResources().getString(R.string.internet_connection));
        }

    }

    /**
     * Applies a cover picker result. A non-empty path is shown as a local file and sets isProfile.
     * A remove event clears imageCover to "" and shows the placeholder. If one event carries both
     * a path and remove, remove wins because it is handled second.
     */
    @Subscribe
    public void getData(Events.ProImage event) {
        isRemove = event.isRemove();
        imageCover = event.getImagePath();
        if (imageCover != null && !imageCover.isEmpty()) {
            File imgFile = new File(imageCover);
            Uri source = Uri.fromFile(imgFile);
            RequestOptions requestOptions = new RequestOptions();
            requestOptions.placeholder(R.drawable.placeholder_portable);
            Glide.with(getApplicationContext()).load(source).apply(requestOptions).into(imageViewBook);
            isProfile = true;
        }
        if (isRemove) {
            imageCover = "";
            RequestOptions requestOptions = new RequestOptions();
            requestOptions.placeholder(R.drawable.placeholder_portable);
            Glide.with(getApplicationContext()).load(R.drawable.placeholder_portable).apply(requestOptions).into(imageViewBook);
        }
    }

    @Subscribe
    public void getData(Events.GenreUpdate event) {
        // Takes the event's list reference as the new selection and rewrites the category text
        // from it.
        selectedList = event.getGenreSpinnerList();
        setCategoryText(selectedList);
    }

    /**
     * Joins genre names with ", ". For example, Drama and Horror append "Drama, Horror, ", and the
     * substring cuts the last two characters to give "Drama, Horror". An empty list leaves the
     * field blank, and a null list throws at size().
     */
    public void setCategoryText(ArrayList<GenreSpinnerList> categories) {
        editTextCategory.setText("");
        if (categories.size() > 0) {
            for (GenreSpinnerList genre : categories) {
                editTextCategory.append(genre.getGenre_name() + ", ");
            }
            // Drop the trailing ", "
            editTextCategory.setText(editTextCategory.getText().toString().substring(0, editTextCategory.getText().length() - 2));
        }
    }

    /**
     * Loads a series for editing. The request is the API object's JSON plus series_id, user_id and
     * the get_series method name, Base64-encoded and sent through getSeriesDetail. On success the
     * reply fills the form and wires every listener the form needs.
     */
    public void series(final String series_id) {
        progressBar.setVisibility(View.VISIBLE);
        final API api = new API(this);

        // Gson turns the API object's fields into a JSON tree, and the request-specific properties
        // are added on top of it.
        JsonObject jsObj = (JsonObject) new Gson().toJsonTree(api);
        jsObj.addProperty("series_id", series_id);
        jsObj.addProperty("user_id", method.userId());
        jsObj.addProperty("method_name", "get_series");

        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<SeriesDetailRP> call = apiService.getSeriesDetail(API.toBase64(jsObj.toString()));
        call.enqueue(new Callback<SeriesDetailRP>() {
            @Override
            public void onResponse(Call<SeriesDetailRP> call, Response<SeriesDetailRP> response) {
                // A null body or a null field throws here, and the exception is logged and shows
                // the no-data view. The progress bar is still hidden below, but no listeners are
                // attached.
                try {
                    SeriesDetailRP resp = response.body();
                    // Only status "1" fills the form and attaches listeners. Any other status
                    // shows the server message, and the submit button, cover and category taps
                    // stay inert.
                    if (resp.getStatus().equals("1")) {

                        editTextTitle.setText(Html.fromHtml(resp.getSeries_name()));
                        editTextDescription.setText(Html.fromHtml(resp.getSeries_description()));
                        // Storing the remote URL lets save's cover check pass without a new pick.
                        // No file is uploaded unless a local pick has set isProfile.
                        imageCover = resp.getSeries_cover_img();

                        selectedList = resp.getGids();
                        setCategoryText(selectedList);

                        seriesStatus = resp.getIs_completed();
                        // Any value other than "1", including "0", checks the in-progress button.
                        // A null value throws and ends up in the catch below.
                        if (seriesStatus.equals("1")) {
                            radioButtonCompleted.setChecked(true);
                        } else {
                            radioButtonInProgress.setChecked(true);
                        }

                        RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.placeholder_portable);
                        Glide.with(getApplicationContext()).load(resp.getSeries_cover_img()).apply(requestOptions).into(imageViewBook);

                        imageViewBook.setOnClickListener(view -> {
                            new ProImage(2,3).show(getSupportFragmentManager(), "Bottom Sheet Dialog Fragment");
                        });

                        imageViewEdit.setOnClickListener(view -> {
                            new ProImage(2,3).show(getSupportFragmentManager(), "Bottom Sheet Dialog Fragment");
                        });

                        // saveType is chosen when the button is clicked, from action: "update"
                        // returns to the previous screen after success, anything else opens
                        // BookInfo.
                        buttonSubmit.setOnClickListener(view -> {
                            if(action.equals("update")){
                                saveType = "update";
                            } else {
                                saveType = "publish";
                            }
                            save();
                        });

                        // Passes the current selection so the sheet can show it. The user's new
                        // choice comes back through a GenreUpdate event, not a return value.
                        editTextCategory.setOnClickListener(view -> {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("selectedList", selectedList);
                            BottomSheetDialogFragment bottomSheetDialogFragment = new SelectGenreFragment();
                            bottomSheetDialogFragment.setArguments(bundle);
                            bottomSheetDialogFragment.show(getSupportFragmentManager(), "Bottom Sheet Dialog Fragment");
                        });

                    } else {
                        method.alertBox(resp.getMessage());
                    }
                } catch (Exception e) {
                    Log.d("exception_error", e.toString());
                    conNoData.setVisibility(View.VISIBLE);
                }
                // Runs after the success branch, the error branch and any caught exception, so the
                // spinner never stays up after a reply.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<SeriesDetailRP> call, Throwable t) {
                // A network or conversion failure shows the no-data view in place of an empty
                // form.
                Log.e("fail", t.toString());
                conNoData.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Loads a book the same way series does, with book_id and get_book and no user_id or
     * completion status. Unlike series, a caught exception or a failure here only logs and hides
     * the progress bar; the no-data view stays hidden.
     */
    public void getBook(final String bookId) {
        progressBar.setVisibility(View.VISIBLE);
        final API api = new API(this);

        JsonObject jsObj = (JsonObject) new Gson().toJsonTree(api);
        jsObj.addProperty("book_id", bookId);
        jsObj.addProperty("method_name", "get_book");

        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<BookDataRP> call = apiService.getBookData(API.toBase64(jsObj.toString()));
        call.enqueue(new Callback<BookDataRP>() {
            @Override
            public void onResponse(Call<BookDataRP> call, Response<BookDataRP> response) {
                try {
                    BookDataRP resp = response.body();
                    // As with series, only status "1" fills the form and makes submit, cover and
                    // category taps active.
                    if (resp.getStatus().equals("1")) {

                        editTextTitle.setText(Html.fromHtml(resp.getBook_title()));
                        editTextDescription.setText(Html.fromHtml(resp.getBook_description()));
                        // The remote cover URL satisfies save's cover check until the user picks
                        // or removes an image.
                        imageCover = resp.getBook_cover_img();

                        selectedList = resp.getGids();
                        setCategoryText(selectedList);

                        RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.placeholder_portable);
                        Glide.with(getApplicationContext()).load(resp.getBook_cover_img()).apply(requestOptions).into(imageViewBook);

                        imageViewBook.setOnClickListener(view -> {
                            new ProImage(2,3).show(getSupportFragmentManager(), "Bottom Sheet Dialog Fragment");
                        });

                        imageViewEdit.setOnClickListener(view -> {
                            new ProImage(2,3).show(getSupportFragmentManager(), "Bottom Sheet Dialog Fragment");
                        });

                        buttonSubmit.setOnClickListener(view -> {
                            if(action.equals("update")){
                                saveType = "update";
                            } else {
                                saveType = "publish";
                            }
                            save();
                        });

                        editTextCategory.setOnClickListener(view -> {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("selectedList", selectedList);
                            BottomSheetDialogFragment bottomSheetDialogFragment = new SelectGenreFragment();
                            bottomSheetDialogFragment.setArguments(bundle);
                            bottomSheetDialogFragment.show(getSupportFragmentManager(), "Bottom Sheet Dialog Fragment");
                        });

                    } else {
                        method.alertBox(resp.getMessage());
                    }
                } catch (Exception e) {
                    Log.d("exception_error", e.toString());
                }
                // Hidden after every reply, whether it succeeded, failed or threw.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<BookDataRP> call, Throwable t) {
                Log.e("onFailure_data", t.toString());
                progressBar.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Checks title, cover, genres, agreement and network in that order. The first failing check
     * reports its problem and stops, so an empty title with no genres shows only the title error.
     * When all pass, it hides the keyboard and sends the update that matches type.
     */
    private void save() {
        String title = editTextTitle.getText().toString();
        String description = editTextDescription.getText().toString();
        editTextTitle.setError(null);
        editTextDescription.setError(null);
        // A title made only of spaces is not empty and passes this check.
        if (!title.equals("") && !title.isEmpty()) {
            if (imageCover != null && !imageCover.equals("")) {
                if (selectedList.size() == 0) {
                    Toast.makeText(this, getResources().getString(R.string.category_validation), Toast.LENGTH_SHORT).show();
                } else {
                    if (checkBoxAgree.isChecked()) {
                        if (method.isNetworkAvailable()) {
                            editTextTitle.clearFocus();
                            editTextDescription.clearFocus();
                            imm.hideSoftInputFromWindow(editTextTitle.getWindowToken(), 0);
                            imm.hideSoftInputFromWindow(editTextDescription.getWindowToken(), 0);
                            if (method.isNetworkAvailable()) {
                                // type alone picks the endpoint; saveType is read later in the
                                // reply handler.
                                if (type.equals("series")) {
                                    updateSeries(title, description);
                                } else {
                                    updateBook(title, description);
                                }
                            } else {
                                method.alertBox(getResources().getString(R.string.internet_connection));
                            }
                        } else {
                            method.alertBox(getResources().getString(R.string.internet_connection));
                        }

                    } else {
                        Toast.makeText(this, getResources().getString(R.string.agree_validation), Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                Toast.makeText(this, getResources().getString(R.string.cover_validation), Toast.LENGTH_SHORT).show();
            }
        } else {
            editTextTitle.requestFocus();
            editTextTitle.setError(getResources().getString(R.string.please_enter_title));
        }
    }

    /**
     * Returns true only when the whole string matches Android's built-in EMAIL_ADDRESS pattern.
     */
    private boolean isValidMail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }


    /**
     * Sends a series update as a multipart request: a Base64-encoded JSON part and an optional
     * cover file part named series_cover_img. bookId is sent as series_id. How a success is
     * handled depends on saveType.
     */
    public void updateSeries(final String seriesName, final String seriesDescription) {

        // The dialog cannot be cancelled while the request runs. Both callbacks dismiss it.
        progressDialog.show();
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setCancelable(false);

        API api = new API(this);

        JsonObject jsObj = (JsonObject) new Gson().toJsonTree(api);
        jsObj.addProperty("series_id", bookId);
        jsObj.addProperty("series_name", seriesName);
        jsObj.addProperty("series_description", seriesDescription);
        // is_remove is sent as a JSON boolean. is_completed is sent as the "1" or "0" string held
        // in seriesStatus.
        jsObj.addProperty("is_remove", isRemove);
        jsObj.addProperty("is_completed", seriesStatus);
        // Gson writes each selected GenreSpinnerList's fields as one object in the gids array.
        JsonArray jsonArray = new Gson().toJsonTree(selectedList).getAsJsonArray();
        jsObj.add("gids", jsonArray);
        jsObj.addProperty("method_name", "update_series");

        MultipartBody.Part fileToUpload = null;
        // A file part is built only after a local pick. Otherwise fileToUpload stays null and the
        // remote URL is not re-sent.
        if (isProfile) {
            RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), new File(imageCover));
            fileToUpload = MultipartBody.Part.createFormData("series_cover_img", new File(imageCover).getName(), requestFile);
        }

        // The whole encoded JSON travels as one text body labelled multipart/form-data.
        RequestBody data = RequestBody.create(MediaType.parse("multipart/form-data"), API.toBase64(jsObj.toString()));

        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

        Call<DataRP> call = apiService.updateSeries(data, fileToUpload);
        call.enqueue(new Callback<DataRP>() {
            @Override
            public void onResponse(Call<DataRP> call, Response<DataRP> response) {
                try {
                    DataRP resp = response.body();
                    if (resp.getStatus().equals("1")) {
                        // With status "1", "update" goes back to the previous screen and "publish"
                        // opens BookInfo. Any saveType not matched here only dismisses the dialog.
                        if(saveType.equals("save")){
                            method.alertBox(resp.getMsg());
                        } else if (saveType.equals("update")){
                            onBackPressed();
                        } else if (saveType.equals("publish")){
                            // Clearing the task means Back from BookInfo does not return to this
                            // form. This series branch passes only bookId.
                            startActivity(new Intent(Publish.this, BookInfo.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("bookId",bookId));
                        }
                    } else {
                        method.alertBox(resp.getMessage());
                    }

                } catch (Exception e) {
                    // A null body or null status lands here and shows the generic error alert.
                    Log.d("exception_error", e.toString());
                    method.alertBox(getResources().getString(R.string.wrong));
                }
                // Dismissed after every reply, including caught exceptions.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<DataRP> call, Throwable t) {
                Log.e("onFailure_data", t.toString());
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });

    }

    /**
     * Sends a book update the same way updateSeries does, with book fields and a cover part named
     * book_cover_img. Its BookInfo launch also carries type.
     */
    public void updateBook(final String book_title, final String book_description) {

        progressDialog.show();
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setCancelable(false);

        API api = new API(this);

        JsonObject jsObj = (JsonObject) new Gson().toJsonTree(api);
        jsObj.addProperty("book_id", bookId);
        jsObj.addProperty("book_title", book_title);
        jsObj.addProperty("book_description", book_description);
        // Every book save sends book_status "3" and file type "content", whatever the action.
        jsObj.addProperty("book_status", "3");
        jsObj.addProperty("book_file_type", "content");
        // is_remove tells the server whether the last picker event removed the cover.
        jsObj.addProperty("is_remove", isRemove);
        JsonArray jsonArray = new Gson().toJsonTree(selectedList).getAsJsonArray();
        jsObj.add("gids", jsonArray);
        jsObj.addProperty("method_name", "update_book");

        MultipartBody.Part fileToUpload = null;
        // As in updateSeries, only a local pick adds the cover file part.
        if (isProfile) {
            RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), new File(imageCover));
            fileToUpload = MultipartBody.Part.createFormData("book_cover_img", new File(imageCover).getName(), requestFile);
        }

        RequestBody data = RequestBody.create(MediaType.parse("multipart/form-data"), API.toBase64(jsObj.toString()));

        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

        Call<DataRP> call = apiService.updateBook(data, fileToUpload);
        call.enqueue(new Callback<DataRP>() {
            @Override
            public void onResponse(Call<DataRP> call, Response<DataRP> response) {
                try {
                    DataRP resp = response.body();
                    if (resp.getStatus().equals("1")) {
                        // saveType gives the same outcomes as in updateSeries: back for "update",
                        // BookInfo for "publish".
                        if(saveType.equals("save")){
                            method.alertBox(resp.getMsg());
                        } else if (saveType.equals("update")){
                            onBackPressed();
                        } else if (saveType.equals("publish")){
                            // Same task-clearing launch as the series branch, plus the type extra.
                            startActivity(new Intent(Publish.this, BookInfo.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("bookId",bookId).putExtra("type", type));
                        }
                    } else {
                        method.alertBox(resp.getMessage());
                    }

                } catch (Exception e) {
                    // A null body or field is caught and shown as the generic error.
                    Log.d("exception_error", e.toString());
                    method.alertBox(getResources().getString(R.string.wrong));
                }
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<DataRP> call, Throwable t) {
                Log.e("onFailure_data", t.toString());
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Hides the keyboard using the focused view's window token before leaving. With nothing
        // focused there is no keyboard to hide.
        if (getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register in onCreate.
        GlobalBus.getBus().unregister(this);
        // Once unregistered, no picker or genre event can reach the views of this destroyed
        // activity.
        super.onDestroy();
    }
}
