/*
 * Robolectric tests for the topic list, which is opened with a category name and id in
 * MAIN_CATEGORY_NAME and MAIN_CATEGORY_ID. openList builds the screen straight from such an intent
 * and settles it. shows searches the whole window for text, and text reads a single TextView. The
 * tests cover a category's rows and the tap that opens a topic, the BOOKMARKS name with a null id
 * listing favourites, an id with no stored topics showing the expired-content message, and the two
 * ways to close the screen. Loaded rows land both in the adapter and in the static
 * AllTopicsListActivity.topics.
 */
package com.galnonia.secretsofsuccess.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.galnonia.secretsofsuccess.AppLauncher;
import com.galnonia.secretsofsuccess.R;
import com.galnonia.secretsofsuccess.database.QuoteRepository;
import com.galnonia.secretsofsuccess.support.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AllTopicsListActivityTest {

    /**
     * Both extras are strings, and the bookmarks case passes a null id.
     */
    static AllTopicsListActivity openList(String name, String id) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AllTopicsListActivity.class)
                .putExtra("MAIN_CATEGORY_NAME", name).putExtra("MAIN_CATEGORY_ID", id);
        AllTopicsListActivity list = Robolectric.buildActivity(AllTopicsListActivity.class, intent).setup().get();
        AppLauncher.settle();
        return list;
    }

    /**
     * findViewsWithText with FIND_VIEWS_WITH_TEXT matches rendered text case-insensitively as a
     * substring. That is why "Tap a topic" at 192 matches the full hint.
     */
    static boolean shows(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void categoryListsItsTopicsUnderItsImageAndATapOpensTheReaderWithTheTopic() throws Exception {
        // Starts with the hint flag stored as false, the state in which the hint is expected at
        // 179.
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).putBoolean("KEY_FULL_SCREEN_MODE_TOAST", false);
        AllTopicsListActivity list = openList("Habits", "3");

        assertEquals("Habits", text(list, R.id.header_title));
        assertTrue(((AppCompatImageView) list.findViewById(R.id.header)).getDrawable() != null);
        RecyclerView rows = list.findViewById(R.id.all_topics_recycler);
        // The adapter and the static topics list both hold the category's three topics.
        assertEquals(3, rows.getAdapter().getItemCount());
        assertEquals(3, AllTopicsListActivity.topics.size());
        assertTrue(shows(list, "Start small"));
        assertTrue(shows(list, "Tap a topic to read it in full screen"));

        // Tapping row 2 sends its position as STORY_POS and its id "303" and title as strings. The
        // category's name and id pass through unchanged, and STORY_READ is "0" because the topic
        // has not been read yet.
        rows.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(DetailTopicActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(2, open.getIntExtra("STORY_POS", -1));
        assertEquals("303", open.getStringExtra("STORY_ID"));
        assertEquals("Track the streak", open.getStringExtra("STORY_TITLE"));
        assertEquals("Habits", open.getStringExtra("STORY_CATEGORY_NAME"));
        assertEquals("3", open.getStringExtra("STORY_CAT_ID"));
        assertEquals("0", open.getStringExtra("STORY_READ"));

        // once a topic has been opened the hint no longer shows
        assertFalse(shows(openList("Habits", "3"), "Tap a topic"));
    }

    @Test
    public void bookmarksListTheFavouritesAndAnEmptyResultShowsTheEmptyState() throws Exception {
        AllTopicsListActivity none = openList("BOOKMARKS", null);
        // The header reads "Bookmarks", not the raw BOOKMARKS extra. With no favourites stored,
        // the empty state shows with its bookmarks message.
        assertEquals("Bookmarks", text(none, R.id.header_title));
        assertEquals(View.VISIBLE, none.findViewById(R.id.empty_state).getVisibility());
        assertEquals("No topics here yet", text(none, R.id.empty_state_message));

        // Marks topic 2902 as a favourite directly through QuoteRepository, with no screen
        // involved, so the next opening lists exactly that one topic.
        new QuoteRepository(RuntimeEnvironment.getApplication()).updateQuoteField("2902", "FAVOURITE", "1");
        AllTopicsListActivity bookmarks = openList("BOOKMARKS", null);
        assertEquals(1, AllTopicsListActivity.topics.size());
        assertTrue(shows(bookmarks, "Keep the why close"));
        assertEquals(View.GONE, bookmarks.findViewById(R.id.empty_state).getVisibility());

        // a category the database holds no topics of: the expired-database variant
        AllTopicsListActivity expired = openList("Wealth", "999");
        // The same empty_state view serves both cases; only the message differs between an empty
        // bookmarks list and a category id with no rows.
        assertEquals(View.VISIBLE, expired.findViewById(R.id.empty_state).getVisibility());
        assertEquals("This content has expired, please update the app", text(expired, R.id.empty_state_message));
    }

    @Test
    public void theBackIconAndBackCloseTheScreen() throws Exception {
        AllTopicsListActivity list = openList("Habits", "3");
        // Clicking toggle_grid_list finishes the screen. System back does the same on a second,
        // fresh instance.
        list.findViewById(R.id.toggle_grid_list).performClick();
        assertTrue(list.isFinishing());

        AllTopicsListActivity other = openList("Habits", "3");
        other.onBackPressed();
        assertTrue(other.isFinishing());
    }
}
