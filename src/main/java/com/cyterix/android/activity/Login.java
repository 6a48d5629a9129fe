/*
 * Signs a user in with email and password and stores the session through Method's preferences
 * editor. onCreate captures and clears the static Method.loginBack flag. The button validates both
 * fields and checks the network before login sends the request. On status "1" the user's id, name,
 * email and image are committed with is_login set. The screen then finishes, opening MainActivity
 * first only when the captured flag was false.
 */
package com.cyterix.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.cyterix.android.R;
import com.cyterix.android.response.LoginRP;
import com.cyterix.android.rest.ApiClient;
import com.cyterix.android.rest.ApiInterface;
import com.cyterix.android.util.API;
import com.cyterix.android.util.Method;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Email and password sign-in. Afterwards it returns to the screen that sent the user here when
 * Method.loginBack was set, else it opens MainActivity.
 */
public class Login extends AppCompatActivity {

    private Method method;
    private TextInputEditText editTextEmail, editTextPassword;
    /**
     * Copy of Method.loginBack taken in onCreate; it decides where a successful sign-in goes.
     */
    private boolean loginBack;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        method = new Method(Login.this);
        method.forceRTLIfSupported();

        // Read and reset at once, so that leaving this screen with back does not leave it set.
        loginBack = Method.loginBack;
        Method.loginBack = false;

        editTextEmail = findViewById(R.id.editText_email_login);
        editTextPassword = findViewById(R.id.editText_password_login);
        MaterialButton button = findViewById(R.id.button_login);

        button.setOnClickListener(view -> {
            // The email is trimmed, but the password is taken as typed, so spaces in it are kept.
            String email = editTextEmail.getText().toString().trim();
            String password = editTextPassword.getText().toString();
            // Fields are checked in order; only the first empty one gets an error and focus, and
            // no request is sent.
            if (email.isEmpty()) {
                editTextEmail.setError(getResources().getString(R.string.login_email_empty));
                editTextEmail.requestFocus();
            } else if (password.isEmpty()) {
                editTextPassword.setError(getResources().getString(R.string.login_password_empty));
                editTextPassword.requestFocus();
            } else if (method.isNetworkAvailable()) {
                login(email, password);
            } else {
                method.alertBox(getResources().getString(R.string.internet_connection));
            }
        });
    }

    private void login(String email, String password) {
        JsonObject jsObj = (JsonObject) new Gson().toJsonTree(new API(Login.this));
        jsObj.addProperty("email", email);
        jsObj.addProperty("password", password);
        jsObj.addProperty("method_name", "user_login");
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<LoginRP> call = apiInterface.userLogin(API.toBase64(jsObj.toString()));
        call.enqueue(new Callback<LoginRP>() {
            @Override
            public void onResponse(@NonNull Call<LoginRP> call, @NonNull Response<LoginRP> response) {
                try {
                    LoginRP rp = response.body();
                    if (rp.getStatus().equals("1")) {
                        // Values go through method.editor; commit writes them synchronously, so
                        // the session is stored before the next screen starts.
                        method.editor.putBoolean("is_login", true);
                        method.editor.putString("user_id", rp.getUser_id());
                        method.editor.putString("user_name", rp.getUser_name());
                        method.editor.putString("user_email", rp.getUser_email());
                        method.editor.putString("user_image", rp.getUser_image());
                        method.editor.commit();
                        // Either way this screen finishes, so back never returns to the login
                        // form.
                        if (!loginBack) {
                            startActivity(new Intent(Login.this, MainActivity.class));
                        }
                        finish();
                    } else {
                        method.alertBox(rp.getMessage());
                    }
                } catch (Exception e) {
                    // Any exception while reading the response shows the generic error message
                    // instead of failing silently.
                    Log.d("exception_error", e.toString());
                    method.alertBox(getResources().getString(R.string.wrong));
                }
            }

            @Override
            public void onFailure(@NonNull Call<LoginRP> call, @NonNull Throwable t) {
                Log.e("fail", t.toString());
                // A network failure shows the same generic message; the fields keep their text for
                // another try.
                method.alertBox(getResources().getString(R.string.wrong));
            }
        });
    }
}
