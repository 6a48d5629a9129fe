/*
 * Hosts a two-tab book feed, with search and profile entries in the toolbar menu. Tab 0 is the
 * "following" feed, which needs a login and otherwise shows a login prompt in place of the
 * content; tab 1 is the general "feeds" feed. Each tab change calls book, which swaps a new
 * BookFragment into the frame with the chosen type. The first onResume of the view runs callData,
 * which picks the starting tab from the login state.
 */
package com.cyterix.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.cyterix.android.R;
import com.cyterix.android.activity.BookDetail;
import com.cyterix.android.activity.Login;
import com.cyterix.android.activity.MainActivity;
import com.cyterix.android.activity.Profile;
import com.cyterix.android.activity.SearchBook;
import com.cyterix.android.interfaces.OnClick;
import com.cyterix.android.util.Method;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;

public class FeedsFragment extends Fragment {

    private FrameLayout frameLayout;
    private TabLayout tabLayout;
    private Method method;
    private LayoutAnimationController animation;
    private ConstraintLayout conNotLogin;
    private MaterialButton buttonLogin;
    /**
     * Holds the BookFragment most recently placed in the frame; each book call replaces it with a
     * new one.
     */
    private Fragment fragment = null;
    /**
     * loaded makes only the first onResume of this instance set up the starting tab.
     */
    private Boolean loaded = false, loading = true;
    private OnClick onClick;
    private String title, id, subId, type;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_feeds, container, false);

        // The "type" argument falls back to "latest" when the fragment is created without
        // arguments.
        if (getArguments() != null) {
            type = getArguments().getString("type");
        } else {
            type = "latest";
        }

        if (MainActivity.toolbar != null) {
            MainActivity.toolbar.setTitle(getResources().getString(R.string.app_name));
        }

        // Tapping a book opens BookDetail with its id, list position and type; the callback is
        // passed to Method.
        onClick = (position, type, bookId, subId, title, image, extra, flag) -> startActivity(new Intent(getActivity(), BookDetail.class)
                .putExtra("bookId", bookId)
                .putExtra("position", position)
                .putExtra("type", type));

        method = new Method(getActivity(), onClick);

        animation = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_fall_down);

        conNotLogin = view.findViewById(R.id.con_not_login);
        tabLayout = view.findViewById(R.id.tabLayout_library_fragment);
        frameLayout = view.findViewById(R.id.frameLayout_library_fragment);
        buttonLogin = view.findViewById(R.id.button_not_login);

        conNotLogin.setVisibility(View.GONE);

        // Login opens the Login screen and, through finishAffinity, closes this activity and the
        // ones below it in its task.
        buttonLogin.setOnClickListener(view1 -> {
            startActivity(new Intent(getActivity(), Login.class));
            getActivity().finishAffinity();
        });

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                // The following feed loads only for a logged-in user; otherwise the frame is
                // hidden and the login prompt takes its place.
                if (position == 0) {
                    if (method.isLogin()) {
                        book("following");
                        conNotLogin.setVisibility(View.GONE);
                        frameLayout.setVisibility(View.VISIBLE);
                    } else {
                        conNotLogin.setVisibility(View.VISIBLE);
                        frameLayout.setVisibility(View.GONE);
                    }

                } else if (position == 1) {
                    // The general feed needs no login, so the prompt is hidden and the frame
                    // shown.
                    book("feeds");
                    conNotLogin.setVisibility(View.GONE);
                    frameLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        setHasOptionsMenu(true);

        return view;
    }

    /**
     * Each call builds a new BookFragment with the given type as its "type" argument.
     */
    public void book(String type) {
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        fragment = new BookFragment();
        fragment.setArguments(bundle);
        // Using the child fragment manager keeps the feed inside this fragment's frame, and
        // replace drops the previous feed before the new one is attached.
        getChildFragmentManager().beginTransaction().replace(R.id.frameLayout_library_fragment, fragment, title).commit();
    }

    /**
     * Logged-in users start on the following tab, others on the general feed tab.
     */
    public void callData() {
        if (method.isLogin()) {
            // book is also called directly, so the frame gets its content here whether or not
            // selecting the tab fires onTabSelected.
            tabLayout.getTabAt(0).select();
            book("following");
        } else {
            tabLayout.getTabAt(1).select();
            book("feeds");
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.home_menu, menu);
        MenuItem searchItem = menu.findItem(R.id.ic_search);
        SearchView searchView = (SearchView) searchItem.getActionView();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                startActivity(new Intent(getActivity(), SearchBook.class)
                        .putExtra("id", "0")
                        .putExtra("search", query)
                        .putExtra("type", "normal"));
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return true;
            }
        });

        MenuItem menuItem = menu.findItem(R.id.ic_profile);
        menuItem.setOnMenuItemClickListener(item -> {
            startActivity(new Intent(getActivity(), Profile.class));
            return false;
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back from another screen keeps the current tab and feed; only the first resume
        // runs callData.
        if (!loaded) {
            loading = true;
            callData();
            loaded = true;
        }
    }

}
