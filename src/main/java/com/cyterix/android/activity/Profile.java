package com.cyterix.android.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.cyterix.android.util.Method;

/**
 * The signed-in user's own author page: opens AuthorBook with the user's id and closes. A guest
 * goes to Login and comes back.
 */
public class Profile extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Method method = new Method(Profile.this);
        if (method.isLogin()) {
            // CLEAR_TOP (sent after unpublishing, with bookId) is passed on, so the user's page
            // below is opened afresh without the book.
            startActivity(new Intent(Profile.this, AuthorBook.class)
                    .addFlags(getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .putExtra("title", method.pref.getString("user_name", ""))
                    .putExtra("id", method.userId())
                    .putExtra("type", ""));
        } else {
            Method.loginBack = true;
            startActivity(new Intent(Profile.this, Login.class));
        }
        finish();
    }
}
