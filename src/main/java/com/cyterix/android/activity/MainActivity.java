/*
 * Hosts the four bottom-navigation tabs in frameLayout_main and puts a fresh fragment there on
 * each selection. Home is loaded on a fresh start and is also the fallback for any item id not
 * matched. The shared home_menu's Favourites item opens the Books screen from here.
 */
package com.cyterix.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.cyterix.android.R;
import com.cyterix.android.fragment.ExploreFragment;
import com.cyterix.android.fragment.FeedsFragment;
import com.cyterix.android.fragment.HomeFragment;
import com.cyterix.android.fragment.WriteFragment;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class MainActivity extends AppCompatActivity {

    // Static so that the tab fragments can set its title.
    public static MaterialToolbar toolbar;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        toolbar = findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);

        BottomNavigationView bottomNavigationView = findViewById(R.id.bottomNavigation_main);
        // Each selection builds a new fragment, so a tab's state is not kept when switching away
        // and back; returning true marks the item as selected.
        bottomNavigationView.setOnItemSelectedListener(item -> {
            int id = item.getItemId();
            if (id == R.id.bottom_explore) {
                loadFragment(new ExploreFragment());
            } else if (id == R.id.bottom_feeds) {
                loadFragment(new FeedsFragment());
            } else if (id == R.id.bottom_write) {
                loadFragment(new WriteFragment());
            } else {
                loadFragment(new HomeFragment());
            }
            return true;
        });

        // On a re-creation the fragment manager restores the shown tab itself.
        if (savedInstanceState == null) {
            loadFragment(new HomeFragment());
        }
    }

    // The four tabs share home_menu, so its Favourites item is handled here once.
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.ic_favourite) {
            // Opens Books with type "favourite" and the favourite string as its title.
            startActivity(new Intent(this, Books.class).putExtra("type", "favourite").putExtra("title", getResources().getString(R.string.favorite)));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void loadFragment(Fragment fragment) {
        // replace removes the current tab fragment before adding the new one; nothing is added to
        // the back stack, so back leaves the activity rather than stepping through tabs.
        getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout_main, fragment).commit();
    }

}
