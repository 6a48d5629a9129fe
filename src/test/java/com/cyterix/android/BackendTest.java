package com.cyterix.android;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cyterix.android.activity.MainActivity;
import com.cyterix.android.util.Method;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** The app against the backend stand-in: the home screen and Method's toggles. */
public class BackendTest extends ServerTest {

    @Test
    public void homeShowsEverySectionFromGetHome() throws Exception {
        signIn("3", "Meera Iyer");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView latest = activity.findViewById(R.id.recyclerView_latest_home);
        waitFor(() -> latest.getAdapter() != null && latest.getAdapter().getItemCount() > 0);
        int[] sections = {R.id.con_slider_home, R.id.con_continue_home, R.id.con_category_home, R.id.con_latest_home,
                R.id.con_popular_home, R.id.con_author_home, R.id.con_story_home, R.id.con_poem_home,
                R.id.con_book_review_home, R.id.con_travelogue_home, R.id.con_non_fiction_home};
        for (int section : sections) {
            assertEquals(View.VISIBLE, activity.findViewById(section).getVisibility());
        }
    }

    @Test
    public void togglesAnswerWithTheNewFlagFirst() throws Exception {
        signIn("4", "Kabir Singh");
        Method method = new Method(Robolectric.buildActivity(MainActivity.class).setup().get());
        List<String> flags = new ArrayList<>();
        method.addToFav("8", "4", (isFav, unused) -> flags.add(isFav));
        waitFor(() -> flags.size() == 1);
        method.addToFav("8", "4", (isFav, unused) -> flags.add(isFav));
        waitFor(() -> flags.size() == 2);
        method.addToFollow("3", "4", (isFollow, unused) -> flags.add(isFollow));
        waitFor(() -> flags.size() == 3);
        assertEquals(List.of("true", "false", "true"), flags);
    }
}
