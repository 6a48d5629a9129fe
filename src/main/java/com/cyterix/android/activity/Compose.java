/*
 * Runs a screen for writing or editing a book's text: a plain title field plus a rich HTML editor,
 * saved to a remote API. onCreate reads the intent extras, wires the formatting buttons and change
 * tracking, and, when a bookId arrives, getBook loads the existing title and HTML. Menu items and
 * the back key set saveType and call book(), which checks input for that mode and then calls
 * updateBook when bookId is non-empty or addBook otherwise. textContent, isChanged, saveType and
 * bookId are shared across these steps, and a successful addBook stores the returned id so later
 * saves update instead of adding.
 */
package com.cyterix.android.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.cyterix.android.R;
import com.cyterix.android.item.ContactList;
import com.cyterix.android.response.AddBookRP;
import com.cyterix.android.response.BookContentRP;
import com.cyterix.android.response.DataRP;
import com.cyterix.android.rest.ApiClient;
import com.cyterix.android.rest.ApiInterface;
import com.cyterix.android.util.API;
import com.cyterix.android.util.Events;
import com.cyterix.android.util.GlobalBus;
import com.cyterix.android.util.Method;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.wasabeef.richeditor.RichEditor;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Compose extends AppCompatActivity {

    private TextInputEditText editTextTitle;
    private RichEditor richEditor;

    private ProgressBar progressBar;
    private ProgressDialog progressDialog;

    private Method method;

    private List<ContactList> contactLists;

    /**
     * Null or empty means the book has not been stored yet. The initial empty string is replaced
     * by getStringExtra in onCreate, which may set null.
     */
    private String bookId = "";
    private String categoryId;
    private String action;
    private String type;
    private String seriesId;

    /**
     * Holds the latest HTML from the editor. It starts empty, so content checks in book() fail
     * until the user types or a load finishes.
     */
    private String textContent = "";

    private Animation myAnim;

    private InputMethodManager imm;

    /**
     * Holds "save", "publish", "update" or "back" and is set just before each book() call. The
     * response callbacks read it when the reply arrives, not when the request was sent.
     */
    private String saveType;

    /**
     * Set by edits to either the title or the body, and cleared after a successful save. A
     * back-press save runs only while it is true. Loading a book also sets it, because setText on
     * the title fires the watcher.
     */
    private Boolean isChanged = false;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so view inflation for this screen goes through ViewPump.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compose);

        method = new Method(this);

        method.forceRTLIfSupported();

        contactLists = new ArrayList<>();

        MaterialToolbar toolbar = findViewById(R.id.toolbar_compose);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        myAnim = AnimationUtils.loadAnimation(this, R.anim.bounce);

        progressDialog = new ProgressDialog(this);

        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Keeps the soft keyboard closed when the screen first opens, even though the title field
        // can take focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        Intent intent = getIntent();
        bookId = intent.getStringExtra("bookId");

        categoryId = intent.getStringExtra("categoryId");
        action = intent.getStringExtra("action");
        type = intent.getStringExtra("type");
        seriesId = intent.getStringExtra("seriesId");

        // Defaults for a screen opened with no extras: a new, stand-alone book. A seriesId of "0"
        // means no parent, and later decides whether book_status is sent.
        if (action == null) {
            action = "add";
        }
        if (type == null) {
            type = "non-series";
        }
        if (seriesId == null) {
            seriesId = "0";
        }

        progressBar = findViewById(R.id.progressBar_compose);

        editTextTitle = findViewById(R.id.editText_title_compose);

        richEditor = findViewById(R.id.richEditor);
        richEditor.setEditorFontSize(16);
        richEditor.setPadding(10, 15, 10, 15);

        richEditor.setEditorBackgroundColor(getResources().getColor(R.color.colorPrimary));
        richEditor.setEditorFontColor(getResources().getColor(R.color.editText_compose));


        // Each edit stores the editor's full HTML in textContent. book() reads content only from
        // that field, never from the editor directly.
        richEditor.setOnTextChangeListener(new RichEditor.OnTextChangeListener() {
            @Override
            public void onTextChange(String text) {
                Log.d("RichEditor", "Preview " + text);
                textContent = text;
                isChanged = true;
            }
        });

        // Each toolbar button plays the bounce animation and then applies its editing command to
        // the current selection or caret.
        findViewById(R.id.action_undo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(myAnim);
                richEditor.undo();
            }
        });

        findViewById(R.id.action_redo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(myAnim);
                richEditor.redo();
            }
        });

        findViewById(R.id.action_bold).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(myAnim);
                richEditor.setBold();
            }
        });

        findViewById(R.id.action_italic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(myAnim);
                richEditor.setItalic();
            }
        });

        findViewById(R.id.action_underline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(myAnim);
                richEditor.setUnderline();
            }
        });

        findViewById(R.id.action_align_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(myAnim);
                richEditor.setAlignLeft();
            }
        });

        findViewById(R.id.action_align_center).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(myAnim);
                richEditor.setAlignCenter();
            }
        });

        findViewById(R.id.action_insert_bullets).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(myAnim);
                richEditor.setBullets();
            }
        });




        // Only onTextChanged matters here: any title change marks the screen dirty. The title
        // itself is read from the field when saving.
        editTextTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isChanged = true;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        progressBar.setVisibility(View.GONE);

        // An existing book is fetched only when a bookId extra was given; otherwise the editor
        // stays empty for a new book.
        if (bookId != null) {
            getData();
        }

    }


    /**
     * Checks connectivity first and shows an alert instead of making the request when offline.
     */
    private void getData() {
        if (method.isNetworkAvailable()) {
            getBook(bookId);
        } else {
            method.alertBox(getResources().getString(R.string.internet_connection));
        }

    }

    /**
     * Returns true only when the whole string matches the platform's email address pattern.
     */
    private boolean isValidMail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }


    /**
     * Builds the request from the API object's fields plus book_id and method_name, and passes the
     * JSON string through API.toBase64. On status "1", the title is shown HTML-decoded and the
     * body is loaded into the editor. Any failure while reading the reply, such as a null body, is
     * caught and logged, and the progress bar is hidden on every path.
     */
    public void getBook(String book_id) {
        progressBar.setVisibility(View.VISIBLE);
        JsonObject parameters = (JsonObject) new Gson().toJsonTree(new API(this));
        parameters.addProperty("book_id", book_id);
        parameters.addProperty("method_name", "get_book_content");
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<BookContentRP> call = apiInterface.getBookContent(API.toBase64(parameters.toString()));
        call.enqueue(new Callback<BookContentRP>() {
            @Override
            public void onResponse(@NonNull Call<BookContentRP> call, @NonNull Response<BookContentRP> response) {
                try {
                    BookContentRP mainResp = response.body();
                    if (mainResp.getStatus().equals("1")) {
                        editTextTitle.setText(Html.fromHtml(mainResp.getBook_title()));
                        // Set directly so book() sees the loaded content even if the user saves
                        // before touching the editor.
                        textContent = mainResp.getBook_content();
                        richEditor.setHtml(mainResp.getBook_content());
                    } else {
                        method.alertBox(mainResp.getMessage());
                    }

                } catch (Exception e) {
                    Log.d("exception_error", e.toString());
                }
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(@NonNull Call<BookContentRP> call, @NonNull Throwable t) {
                Log.e("onFailure_data", t.toString());
                progressBar.setVisibility(View.GONE);
            }
        });
    }


    /**
     * Checks input by saveType and then sends the request. "save" needs non-empty content, and the
     * title may be blank. "publish" needs a title and at least 100 characters of HTML, so a titled
     * chapter with 80 characters is stopped with the content_validation toast. "back" silently
     * returns when nothing changed or the content is empty. "update" has no branch, so it always
     * goes on to send.
     */
    public void book() {

        String title = editTextTitle.getText().toString();
        if (saveType.equals("save")) {
            if (textContent.equals("") || textContent.isEmpty()) {
                richEditor.requestFocus();
                Toast.makeText(this, getResources().getString(R.string.please_enter_content), Toast.LENGTH_SHORT).show();
                return;
            }
        } else if (saveType.equals("publish")) {
            if (title.equals("") || title.isEmpty()) {
                editTextTitle.requestFocus();
                Toast.makeText(this, getResources().getString(R.string.please_enter_title), Toast.LENGTH_SHORT).show();
                return;
            } else if (textContent.equals("") || textContent.isEmpty() || textContent.length() < 100) {
                richEditor.requestFocus();
                Toast.makeText(this, getResources().getString(R.string.content_validation), Toast.LENGTH_SHORT).show();
                return;
            }
        }else if(saveType.equals("back")){
            if(!isChanged || textContent.isEmpty()){
                return;
            }
        }

        // Drops focus and closes the keyboard before the request, so the progress dialog is not
        // hidden behind it.
        editTextTitle.clearFocus();

        imm.hideSoftInputFromWindow(editTextTitle.getWindowToken(), 0);

        if (method.isNetworkAvailable()) {
            if (title.isEmpty()) {
                // An empty title, which only "save", "back" or "update" can reach, becomes "New
                // Draft - " plus today's date in day/month/year form.
                title = "New Draft - " + new SimpleDateFormat("dd/MM/yyyy").format(new Date());
            }
            // A known id means the book already exists on the server, so it is updated rather than
            // added again.
            if (bookId != null && !bookId.equals("") && !bookId.isEmpty()) {
                updateBook(title, textContent, seriesId);
            } else {
                addBook(title, textContent, seriesId);
            }
        } else {
            method.alertBox(getResources().getString(R.string.internet_connection));
        }
    }

    /**
     * Sends the existing bookId with the title, content and parent id as a multipart request body,
     * with null as the second argument. The dialog is dismissed before the reply is read. On
     * success, the dirty flag is cleared and an AddBook event is posted, then saveType decides
     * what follows. A "back" save does nothing further here, because onBackPressed already closed
     * the screen.
     */
    public void updateBook(final String title, String content, String parentId) {

        progressDialog.show();
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setCancelable(false);

        JsonObject parameters = (JsonObject) new Gson().toJsonTree(new API(this));

        parameters.addProperty("book_id", bookId);
        parameters.addProperty("book_title", title);
        parameters.addProperty("book_content", content);
        parameters.addProperty("parent_id", parentId);
        parameters.addProperty("method_name", "update_book");

        // Example: seriesId "12" with saveType "publish" adds book_status 3. Either seriesId "0"
        // or any other saveType leaves it out.
        if (!parentId.equals("0") && saveType.equals("publish")) {
            parameters.addProperty("book_status", 3);
        }

        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), API.toBase64(parameters.toString()));

        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<DataRP> call = apiInterface.updateBook(requestBody, null);
        call.enqueue(new Callback<DataRP>() {
            @Override
            public void onResponse(@NonNull Call<DataRP> call, @NonNull Response<DataRP> response) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                try {
                    DataRP mainResp = response.body();
                    if (mainResp.getStatus().equals("1")) {
                        isChanged = false;
                        // The event carries the id, title and categoryId, with its other fields
                        // blank.
                        GlobalBus.getBus().post(new Events.AddBook(bookId, title, "", "", categoryId, "", ""));
                        if (saveType.equals("save")) {
                            method.alertBox(mainResp.getMsg());
                        } else if (saveType.equals("update")) {
                            // "update" is only set from the update menu, shown when action is
                            // "update". onBackPressed skips its own save in that case, so this
                            // does not trigger a second request.
                            onBackPressed();
                        } else if (saveType.equals("publish")) {
                            // Series chapters just close the screen; a stand-alone book moves on
                            // to the Publish screen with its id.
                            if (type.equals("series")) {
                                finish();
                            } else {
                                startActivity(new Intent(Compose.this, Publish.class).putExtra("bookId", bookId));
                            }

                        }
                    } else {
                        method.alertBox(mainResp.getMessage());
                    }

                } catch (Exception e) {
                    Log.d("exception_error", e.toString());
                }
            }

            @Override
            public void onFailure(@NonNull Call<DataRP> call, @NonNull Throwable t) {
                Log.e("onFailure_data", t.toString());
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }

        });
    }

    /**
     * Unlike updateBook, sends no book_id, adds the author id from method.userId() and the
     * category, and passes the encoded string straight to the call. The dialog is dismissed after
     * the reply is read, and there is no "update" branch, since that mode only occurs when action
     * is "update".
     */
    public void addBook(final String title, String content, String parentId) {

        progressDialog.show();
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setCancelable(false);

        JsonObject parameters = (JsonObject) new Gson().toJsonTree(new API(this));

        parameters.addProperty("book_title", title);
        parameters.addProperty("book_content", content);
        parameters.addProperty("aid", method.userId());
        parameters.addProperty("cat_id", categoryId);
        parameters.addProperty("parent_id", parentId);

        if (!parentId.equals("0") && saveType.equals("publish")) {
            parameters.addProperty("book_status", 3);
        }

        parameters.addProperty("method_name", "add_book");

        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<AddBookRP> call = apiInterface.addBook(API.toBase64(parameters.toString()));

        call.enqueue(new Callback<AddBookRP>() {
            @Override
            public void onResponse(@NonNull Call<AddBookRP> call, @NonNull Response<AddBookRP> response) {

                try {
                    AddBookRP mainResp = response.body();
                    if (mainResp.getStatus().equals("1")) {
                        isChanged = false;
                        // Keeps the new id so the next save from this screen goes through
                        // updateBook instead of creating a duplicate book.
                        bookId = mainResp.getBook_id();
                        GlobalBus.getBus().post(new Events.AddBook(mainResp.getBook_id(), title, "", "", categoryId, "", ""));
                        if (saveType.equals("save")) {
                            method.alertBox(mainResp.getMsg());
                        } else if (saveType.equals("publish")) {
                            if (type.equals("series")) {
                                finish();
                            } else {
                                startActivity(new Intent(Compose.this, Publish.class).putExtra("bookId", mainResp.getBook_id()));
                            }

                        }
                    } else {
                        method.alertBox(mainResp.getMessage());
                    }

                } catch (Exception e) {
                    Log.d("exception_error", e.toString());
                }
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(@NonNull Call<AddBookRP> call, @NonNull Throwable t) {
                Log.e("onFailure_data", t.toString());
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * The toolbar's up arrow takes the same path as the back key, including the automatic save.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }


    /**
     * For any action other than "update", tries a "back" save through book(). super.onBackPressed
     * then runs at once without waiting for the request, so its callback may arrive after the
     * screen has closed.
     */
    @Override
    public void onBackPressed() {
        if (getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        if(!action.equals("update")){
            saveType = "back";
            book();
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // A save started by back can still be running; its dialog closes with the screen, so the
        // later dismiss in the callback finds nothing to remove.
        progressDialog.dismiss();
        super.onDestroy();
    }


    /**
     * The "update" action gets a menu with a single update item; every other action gets save and
     * publish. Each listener only sets saveType and calls book(). Returning false lets the click
     * continue through the normal menu handling.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        if (action.equals("update")) {
            menuInflater.inflate(R.menu.compose_menu_update, menu);
            menu.findItem(R.id.ic_update).setOnMenuItemClickListener(item -> {
                saveType = "update";
                book();
                return false;
            });
        } else {
            menuInflater.inflate(R.menu.compose_menu, menu);

            menu.findItem(R.id.ic_save).setOnMenuItemClickListener(item -> {
                saveType = "save";
                book();
                return false;
            });

            menu.findItem(R.id.ic_publish).setOnMenuItemClickListener(item -> {
                saveType = "publish";
                book();
                return false;
            });

        }


        return true;
    }

}
