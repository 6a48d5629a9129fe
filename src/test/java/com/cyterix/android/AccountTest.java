/*
 * Robolectric tests of sign-in against the local HTTP server reached through ServerTest, whose
 * port shows up in stored image URLs. Each test drives real activities, waits with waitFor for the
 * asynchronous server answers, and then checks the "cyterix" preferences, the next started intent
 * or the latest dialog. Method.loginBack is static and outlives a single test. Tests that depend
 * on it therefore set it first, and any test that changes it resets it.
 */
package com.cyterix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyterix.android.activity.AuthorBook;
import com.cyterix.android.activity.BookInfo;
import com.cyterix.android.activity.Login;
import com.cyterix.android.activity.MainActivity;
import com.cyterix.android.activity.Profile;
import com.cyterix.android.util.Method;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

public class AccountTest extends ServerTest {

    @Test
    public void loginOpensMainActivityOrReturnsWhenLoginBack() throws Exception {
        // The flag is static and carries over between tests, so it is set explicitly before each
        // login.
        Method.loginBack = false;
        Login login = login("asha@cyterix.test", "asha123");
        // Login finishes only after the server has answered, so the asserts wait for isFinishing
        // first.
        waitFor(login::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(prefs().getBoolean("is_login", false));
        assertEquals("1", prefs().getString("user_id", ""));
        assertEquals("Asha Verma", prefs().getString("user_name", ""));
        // Image URLs come back absolute and point at the local server's /images/ path.
        assertTrue(prefs().getString("user_image", "").startsWith("http://127.0.0.1:" + server.port() + "/images/"));

        Method.loginBack = true;
        login = login("kabir@cyterix.test", "kabir123");
        // The flag is already false right after the click, before the test waits for the server.
        assertFalse(Method.loginBack);
        waitFor(login::isFinishing);
        // With loginBack set, Login finishes without starting MainActivity, and user 4's id
        // replaces user 1's in the same preferences.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("4", prefs().getString("user_id", ""));
    }

    @Test
    public void feedsShowFollowedAuthorsBooks() throws Exception {
        signIn("4", "Kabir Singh");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.bottomNavigation_main)).setSelectedItemId(R.id.bottom_feeds);
        // The feeds fragment loads its list asynchronously, so the RecyclerView or its adapter is
        // missing until the answer arrives.
        waitFor(() -> list(main) != null && list(main).getAdapter() != null);
        assertEquals(0, ((TabLayout) main.findViewById(R.id.tabLayout_library_fragment)).getSelectedTabPosition());
        RecyclerView list = list(main);
        // Measuring and laying out at 1080 by 20000 px gives every row a view holder; off-screen
        // rows would otherwise have none, and findViewHolderForAdapterPosition would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        // Kabir follows Asha and Rohan: their 10 entries (Asha's series among them), no book of Meera
        List<String> titles = new ArrayList<>();
        // Stops one short of getItemCount(), which leaves out the last adapter position.
        for (int i = 0; i < list.getAdapter().getItemCount() - 1; i++) {
            titles.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.textView_name_bookListView_adapter)).getText().toString());
        }
        assertEquals(10, titles.size());
        assertTrue(titles.contains("Rain on Tin Roofs"));
        assertFalse(titles.contains("Small Habits, Big Days"));
        // The series entry opens BookInfo carrying a seriesId, checked below.
        list.findViewHolderForAdapterPosition(titles.indexOf("The Lighthouse Keeper")).itemView.findViewById(R.id.con_bookListView_adapter).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(BookInfo.class.getName(), next.getComponent().getClassName());
        assertEquals("101", next.getStringExtra("seriesId"));
    }

    @Test
    public void profileOpensOwnAuthorPage() throws Exception {
        signIn("1", "Asha Verma");
        Profile profile = Robolectric.buildActivity(Profile.class).setup().get();
        // For a signed-in user, Profile finishes during setup and hands off at once, carrying the
        // user's own id.
        assertTrue(profile.isFinishing());
        Intent intent = shadowOf(profile).getNextStartedActivity();
        assertEquals("1", intent.getStringExtra("id"));
        // Building AuthorBook from the forwarded intent opens the author page, and the name
        // appears once the server answers.
        AuthorBook page = Robolectric.buildActivity(AuthorBook.class, intent).setup().get();
        TextView name = page.findViewById(R.id.textView_name_pro);
        waitFor(() -> name.getText().toString().equals("Asha Verma"));

        // after unpublishing (CLEAR_TOP + bookId) the page below is opened afresh
        profile = Robolectric.buildActivity(Profile.class, new Intent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("bookId", "8")).setup().get();
        // Only the flag is checked here: the CLEAR_TOP on the incoming intent must be carried on
        // to the next screen.
        assertTrue((shadowOf(profile).getNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void suspendedUserIsSignedOutByHome() throws Exception {
        signIn("5", "Vikram Rao");
        Robolectric.buildActivity(MainActivity.class).setup();
        // getBoolean defaults to true here, so the wait ends only once is_login has actually been
        // written as false.
        waitFor(() -> !prefs().getBoolean("is_login", true));
        // The user_id key is removed entirely rather than blanked.
        assertFalse(prefs().contains("user_id"));
        // assertDialog reads the message text that Method.alertBox sets, here the server's
        // suspension message.
        assertDialog("Your account has been suspended. Please contact support.");
    }

    // The rules the cases above rest on.

    @Test
    public void loginRefusesEmptyFieldsAndWrongPassword() throws Exception {
        Login login = login("", "");
        // Empty fields are refused before any request, with the error on the email field.
        assertNotNull(((TextView) login.findViewById(R.id.editText_email_login)).getError());
        login = login("asha@cyterix.test", "");
        assertNotNull(((TextView) login.findViewById(R.id.editText_password_login)).getError());
        // No dialog appears, because no request and so no server answer came for either empty
        // case.
        assertNull(ShadowDialog.getLatestDialog());

        login = login("asha@cyterix.test", "wrong");
        // The wrong password does reach the server, and its refusal arrives as a dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertDialog("Wrong email or password");
        // Login stays open and nothing is stored on a refusal.
        assertFalse(login.isFinishing());
        assertFalse(prefs().getBoolean("is_login", false));
    }

    @Test
    public void guestProfileAndFollowingGoToLogin() throws Exception {
        Method.loginBack = false;
        // A guest opening Profile is sent to Login with loginBack set, so Login returns to the
        // calling screen afterwards.
        Profile profile = Robolectric.buildActivity(Profile.class).setup().get();
        assertEquals(Login.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        assertTrue(Method.loginBack);
        // Reset so the static flag does not leak into later tests.
        Method.loginBack = false;

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.bottomNavigation_main)).setSelectedItemId(R.id.bottom_feeds);
        // Running the main looper lets the feeds fragment attach before its first tab is selected.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((TabLayout) main.findViewById(R.id.tabLayout_library_fragment)).getTabAt(0).select();
        // Guests see the not-signed-in panel instead of a list on that tab.
        assertEquals(View.VISIBLE, main.findViewById(R.id.con_not_login).getVisibility());
    }

    /**
     * Builds a fresh Login for each call, fills both fields and clicks, then returns without
     * waiting for the server.
     */
    private static Login login(String email, String password) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((TextView) login.findViewById(R.id.editText_email_login)).setText(email);
        ((TextView) login.findViewById(R.id.editText_password_login)).setText(password);
        login.findViewById(R.id.button_login).performClick();
        return login;
    }

    private static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.recyclerView_book_fragment);
    }

    private static SharedPreferences prefs() {
        // Opens the same private file that Method reads and writes, through the application
        // context.
        return RuntimeEnvironment.getApplication().getSharedPreferences("cyterix", Context.MODE_PRIVATE);
    }

    private static void assertDialog(String message) {
        // A message set with setMessage appears in android.R.id.message, which is where the text
        // is read from; the dialog must also still be showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
