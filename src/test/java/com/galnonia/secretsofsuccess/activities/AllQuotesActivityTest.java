/*
 * Robolectric tests for the quotes list that the home menu's success-quotes item opens.
 * openFromHomeMenu follows the real route: it builds MainActivity, clicks the menu item and
 * replays the intent that click started into AllQuotesActivity. Each assertion then compares three
 * things: what a row shows (read through row), the Quote objects in the static MainActivity.quotes
 * list, and the stored BOOK_DETAILS column (read back through column). AppLauncher.settle comes
 * after each click whose result is checked in the database. DetailQuoteActivityTest reuses these
 * helpers, so changing their signatures affects both test classes.
 */
package com.galnonia.secretsofsuccess.activities;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.galnonia.secretsofsuccess.AppLauncher;
import com.galnonia.secretsofsuccess.R;
import com.galnonia.secretsofsuccess.database.SqliteHelper;
import com.galnonia.secretsofsuccess.model.Quote;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AllQuotesActivityTest {

    /** Opens the list as the home menu does and lets the database answer. */
    static AllQuotesActivity openFromHomeMenu() throws Exception {
        // The home screen is set up and settled before its menu is used, so the click acts on a
        // fully started activity.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppLauncher.settle();
        shadowOf(home).clickMenuItem(R.id.menu_success_quotes);
        // getNextStartedActivity hands back the intent the menu click fired without launching it.
        // Building the list from that intent gives it exactly the extras the menu passes.
        Intent open = shadowOf(home).getNextStartedActivity();
        AllQuotesActivity list = Robolectric.buildActivity(AllQuotesActivity.class, open).setup().get();
        AppLauncher.settle();
        return list;
    }

    /**
     * The row at position must be laid out. findViewHolderForAdapterPosition returns null for a
     * row that is off screen, and then itemView throws.
     */
    static View row(AllQuotesActivity list, int position) {
        RecyclerView recycler = list.findViewById(R.id.recyclerview_all_quotes_view);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Opens a separate SqliteHelper on sos.db and reads one column of the BOOK_DETAILS row with
     * the given ID. This checks what was written to the database, not the in-memory Quote. The
     * column name is joined into the SQL text, so callers pass a literal column such as FAVOURITE
     * or READ; the id is bound as a parameter. The cursor is closed by try-with-resources before
     * the finally block closes the helper.
     */
    static String column(String column, int id) {
        SqliteHelper helper = new SqliteHelper(RuntimeEnvironment.getApplication(), "sos.db", 1, null, null);
        try (Cursor cursor = helper.getReadableDatabase().rawQuery("select " + column + " from BOOK_DETAILS where ID = ?",
                new String[]{String.valueOf(id)})) {
            cursor.moveToFirst();
            return cursor.getString(0);
        } finally {
            helper.close();
        }
    }

    @Test
    public void listShowsCategory100AndItsRowControlsAct() throws Exception {
        AllQuotesActivity list = openFromHomeMenu();
        Toolbar toolbar = list.findViewById(R.id.all_quotes_toolbar);
        assertEquals("Success Quotes", toolbar.getTitle().toString());
        // Loading the list fills the static MainActivity.quotes. This category holds six quotes,
        // and the check bounds their ids to 10001 through 10006.
        assertEquals(6, MainActivity.quotes.size());
        Quote second = (Quote) MainActivity.quotes.get(1);
        assertTrue(second.id > 10000 && second.id <= 10006);
        assertEquals(second.getDescription(), ((TextView) row(list, 1).findViewById(R.id.quote_text)).getText().toString());

        // the favourite flips in the database and on screen, both ways
        row(list, 1).findViewById(R.id.bookmark_layout).performClick();
        AppLauncher.settle();
        // second is the same object held in MainActivity.quotes, so this shows the click updates
        // the shared object itself; column then confirms the stored value.
        assertEquals("1", second.getFavourite());
        assertEquals("1", column("FAVOURITE", second.id));
        // A second click returns both values to "0", which shows the control toggles rather than
        // only setting.
        row(list, 1).findViewById(R.id.bookmark_layout).performClick();
        AppLauncher.settle();
        assertEquals("0", second.getFavourite());
        assertEquals("0", column("FAVOURITE", second.id));

        // Copy needs no settle, because the clipboard is read right after the click.
        row(list, 1).findViewById(R.id.copy_layout).performClick();
        ClipboardManager clipboard = (ClipboardManager) list.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(second.getDescription(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        row(list, 1).findViewById(R.id.share_layout).performClick();
        // Share starts a chooser; the actual send intent travels inside it as EXTRA_INTENT.
        Intent send = shadowOf(list).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertEquals(second.getDescription(), send.getStringExtra(Intent.EXTRA_TEXT));

        // a tap elsewhere on the row opens the tapped quote
        row(list, 1).performClick();
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(DetailQuoteActivity.class.getName(), detail.getComponent().getClassName());
        // STORY_POS carries adapter position 1. The favourite extra is "0" because the two
        // bookmark clicks above left it unset.
        assertEquals(1, detail.getIntExtra("STORY_POS", -1));
        assertEquals(String.valueOf(second.id), detail.getStringExtra("STORY_ID"));
        assertEquals(second.getDescription(), detail.getStringExtra("STORY_DESCRIPTION"));
        assertEquals("0", detail.getStringExtra("STORY_FAVOURITE"));
    }

    @Test
    public void favouriteIconSwitchesToFavouritesOrShowsTheEmptyLayout() throws Exception {
        AllQuotesActivity list = openFromHomeMenu();
        // Tapping the toolbar's favourite icon reloads MainActivity.quotes with favourites only.
        // With none marked, the list is empty and the empty layout shows.
        list.findViewById(R.id.all_quotes_favourite).performClick();
        AppLauncher.settle();
        assertEquals("Favourite Quotes", ((Toolbar) list.findViewById(R.id.all_quotes_toolbar)).getTitle().toString());
        assertEquals(0, MainActivity.quotes.size());
        assertEquals(View.VISIBLE, list.findViewById(R.id.empty_list_layout_id).getVisibility());

        // A fresh list reloads the whole category. There is no settle between the bookmark and the
        // icon click, so the one settle at 111 covers both the write and the reload.
        list = openFromHomeMenu();
        Quote favourite = (Quote) MainActivity.quotes.get(2);
        row(list, 2).findViewById(R.id.bookmark_layout).performClick();
        list.findViewById(R.id.all_quotes_favourite).performClick();
        AppLauncher.settle();
        assertEquals(1, MainActivity.quotes.size());
        // The sole favourite now sits at position 0, both in the static list and on screen, and
        // the empty layout is gone.
        assertEquals(favourite.id, ((Quote) MainActivity.quotes.get(0)).id);
        assertEquals(favourite.getDescription(), ((TextView) row(list, 0).findViewById(R.id.quote_text)).getText().toString());
        assertEquals(View.GONE, list.findViewById(R.id.empty_list_layout_id).getVisibility());
    }
}
