/*
 * Tests the category list reached from the home screen: its titles and rows, opening a row's
 * detail, the favourite and read toggles, copying, and the bookmarks list. Helpers open the first
 * home category (Habits, category "3"), find row views by adapter position, and read a category's
 * rows back from the database through QuoteRepository. That read-back lets each test compare what
 * the screen shows with what was written. AppLauncher.settle() follows every step that hands work
 * off, so database work and its callbacks finish before anything is asserted.
 */
package com.galnonia.secretsofsuccess.activities;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galnonia.secretsofsuccess.AppLauncher;
import com.galnonia.secretsofsuccess.R;
import com.galnonia.secretsofsuccess.database.QuoteRepository;
import com.galnonia.secretsofsuccess.dispatch.MainThreadDispatcher;
import com.galnonia.secretsofsuccess.model.Quote;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShowDetailListActivityTest {

    @Before
    public void paceFrames() {
        // the app bar asks for a new menu on every layout: frames must come with the clock
        ShadowChoreographer.setPaused(true);
    }

    /** The rows of a category as the database holds them, by id. */
    static Map<Integer, Quote> stored(String categoryId) throws Exception {
        Map<Integer, Quote> rows = new HashMap<>();
        // Rows arrive through a MainThreadDispatcher callback and are keyed by Quote.id, so
        // callers look them up by id such as 301; settle lets the query and callback run before
        // the map is returned.
        new QuoteRepository(RuntimeEnvironment.getApplication()).getQuotesByCategory(categoryId, new MainThreadDispatcher<ArrayList<Quote>>() {
            @Override
            protected void onResult(ArrayList<Quote> quotes) {
                for (Quote q : quotes) rows.put(q.id, q);
            }
        });
        AppLauncher.settle();
        return rows;
    }

    /** Taps the first home category and starts the screen it opens. */
    static ShowDetailListActivity openFirstCategory() throws Exception {
        // Settling after building home lets its category list fill, so child 0 exists to be
        // tapped.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppLauncher.settle();
        ListView categories = home.findViewById(R.id.main_category_list);
        categories.performItemClick(categories.getChildAt(0), 0, 0);
        // The intent home started is reused to build the list screen, and settling again lets its
        // rows load.
        ShowDetailListActivity list = Robolectric.buildActivity(ShowDetailListActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        AppLauncher.settle();
        return list;
    }

    /**
     * An id of 0 returns the whole row view and any other id a child of it;
     * findViewHolderForAdapterPosition returns null for a row that is not laid out, so only rows
     * on screen can be used.
     */
    static View rowView(ShowDetailListActivity list, int position, int id) {
        RecyclerView rows = list.findViewById(R.id.recycler_detail_list_view);
        View row = rows.findViewHolderForAdapterPosition(position).itemView;
        return id == 0 ? row : row.findViewById(id);
    }

    @Test
    public void homeCategoryListsItsRowsAndATapOpensTheDetailWithTheRow() throws Exception {
        ShowDetailListActivity list = openFirstCategory();

        // The category name shows in both the header and the action bar; Habits holds three rows,
        // and row 1 is "Tie it to a cue".
        assertEquals("Habits", ((TextView) list.findViewById(R.id.showdetailListHeaderTitle)).getText().toString());
        assertEquals("Habits", list.getSupportActionBar().getTitle());
        assertEquals(3, ((RecyclerView) list.findViewById(R.id.recycler_detail_list_view)).getAdapter().getItemCount());
        assertEquals("Tie it to a cue", ((TextView) rowView(list, 1, R.id.detill_row_title)).getText().toString());

        rowView(list, 1, 0).performClick();
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        // The tap passes position 1 as an int, while the row id 302, category "3", title, category
        // name and read flag "0" all go as strings.
        assertEquals(1, detail.getIntExtra("STORY_POS", -1));
        assertEquals("302", detail.getStringExtra("STORY_ID"));
        assertEquals("3", detail.getStringExtra("STORY_CAT_ID"));
        assertEquals("Tie it to a cue", detail.getStringExtra("STORY_TITLE"));
        assertEquals("Habits", detail.getStringExtra("STORY_CATEGORY_NAME"));
        assertEquals("0", detail.getStringExtra("STORY_READ"));
    }

    @Test
    public void favouriteAndReadFlipBetweenZeroAndOneInTheDatabaseAndOnTheRow() throws Exception {
        ShowDetailListActivity list = openFirstCategory();

        // The first tap on row 0 (id 301) must write "1", select the icon and toast; the second
        // must write "0" and clear the selection.
        rowView(list, 0, R.id.detill_row_favourite).performClick();
        AppLauncher.settle();
        assertEquals("Added to favourites", ShadowToast.getTextOfLatestToast());
        assertEquals("1", stored("3").get(301).getFavourite());
        assertTrue(rowView(list, 0, R.id.detill_row_favourite).isSelected());

        rowView(list, 0, R.id.detill_row_favourite).performClick();
        AppLauncher.settle();
        assertEquals("Removed from favourites", ShadowToast.getTextOfLatestToast());
        assertEquals("0", stored("3").get(301).getFavourite());
        assertFalse(rowView(list, 0, R.id.detill_row_favourite).isSelected());

        // Marking the row at position 2 (id 303) read must change the database, the static topics
        // list and the icon, while row 301 stays "0", so only the tapped row is touched.
        rowView(list, 2, R.id.detill_row_read_status).performClick();
        AppLauncher.settle();
        assertEquals("Marked as read", ShadowToast.getTextOfLatestToast());
        assertEquals("1", stored("3").get(303).getRead());
        assertEquals("1", ShowDetailListActivity.topics.get(2).getRead());
        assertTrue(rowView(list, 2, R.id.detill_row_read_status).isSelected());
        assertEquals("0", stored("3").get(301).getRead());
    }

    @Test
    public void copyPutsTitleAndBodyOnTheClipboard() throws Exception {
        ShowDetailListActivity list = openFirstCategory();

        rowView(list, 2, R.id.detill_row_copy_clipbaord).performClick();

        ClipboardManager clipboard = (ClipboardManager) list.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text is the title, a colon, a blank line and then the body.
        assertEquals("Track the streak:\n\nMark each day you keep the habit. A visible chain is easier to keep than to break.",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied to clipboard", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bookmarksListTheFavouritesOutsideCategory100UnderBookmarks() throws Exception {
        QuoteRepository repository = new QuoteRepository(RuntimeEnvironment.getApplication());
        // Two quotes are marked favourite, yet the bookmarks list must hold only 2801, the one the
        // test name places outside category 100.
        repository.updateQuoteField("2801", "FAVOURITE", "1");
        repository.updateQuoteField("10001", "FAVOURITE", "1");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();

        // openMenuItem is called directly and must report the item as handled; the intent it
        // starts builds the list screen.
        assertTrue(MainActivity.openMenuItem(home, R.id.menu_bookmarks));
        ShowDetailListActivity list = Robolectric.buildActivity(ShowDetailListActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        AppLauncher.settle();

        assertEquals("Bookmarks", list.getSupportActionBar().getTitle());
        assertEquals(1, ShowDetailListActivity.topics.size());
        assertEquals(2801, ShowDetailListActivity.topics.get(0).getId());
        rowView(list, 0, 0).performClick();
        // A bookmark opens its detail with "Bookmarks" as the category name.
        assertEquals("Bookmarks", shadowOf(list).getNextStartedActivity().getStringExtra("STORY_CATEGORY_NAME"));
    }
}
