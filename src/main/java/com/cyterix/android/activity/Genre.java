/*
 * Hosts an ExploreFragment under its own toolbar titled with the genre string, whose up arrow acts
 * as back.
 */
package com.cyterix.android.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.cyterix.android.R;
import com.cyterix.android.fragment.ExploreFragment;
import com.google.android.material.appbar.MaterialToolbar;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * The Explore genre grid in a screen of its own (ExploreFragment leaves this toolbar alone).
 */
public class Genre extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_genre);

        MaterialToolbar toolbar = findViewById(R.id.toolbar_genre);
        toolbar.setTitle(getResources().getString(R.string.genre_title));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // On a re-creation the fragment manager restores the fragment already added, so adding
        // only on a fresh start avoids a second copy in frameLayout_genre.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.frameLayout_genre, new ExploreFragment()).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow goes back; other items get the default handling.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
