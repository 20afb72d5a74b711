/*
 * Tests the quotes list screen, always started with category "100", whose list and toolbar title
 * are chosen by the MAIN_CATEGORY_NAME extra. Favourites, Random and Short Quotes each pick their
 * own list, and any other name, or none, gives the full list. Loaded quotes are read from the
 * static MainActivity.quotes rather than the adapter, so each start() replaces whatever the
 * previous screen left there. Helpers start the screen and let database work plus two seconds of
 * main-looper time pass, read the title and ids, fetch row views, and insert quotes of a chosen
 * length. Static flags and preferences that tests change are put back in finally blocks.
 */
package com.galnonia.secretsofsuccess.activities;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.galnonia.secretsofsuccess.AppLauncher;
import com.galnonia.secretsofsuccess.R;
import com.galnonia.secretsofsuccess.database.QuoteRepository;
import com.galnonia.secretsofsuccess.dispatch.MainThreadDispatcher;
import com.galnonia.secretsofsuccess.model.Quote;
import com.galnonia.secretsofsuccess.support.AdManager;
import com.galnonia.secretsofsuccess.support.AppPreferences;
import com.galnonia.secretsofsuccess.support.FeatureFlags;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TextQuotesListActivityTest {

    /**
     * AppLauncher.forgetFileProviderRoots runs before every test; the image action tested below
     * hands out a FileProvider URI for a file in the cache dir.
     */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        AppLauncher.forgetFileProviderRoots();
    }

    /**
     * The name extra is only added when non-null, so start(null) covers a missing name; settle
     * runs the database work, and two seconds of looper time let delayed UI steps run, such as
     * hiding the progress dialog.
     */
    static ActivityController<TextQuotesListActivity> start(String name) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TextQuotesListActivity.class)
                .putExtra("MAIN_CATEGORY_ID", "100");
        if (name != null) intent.putExtra("MAIN_CATEGORY_NAME", name);
        ActivityController<TextQuotesListActivity> controller = Robolectric.buildActivity(TextQuotesListActivity.class, intent).setup();
        AppLauncher.settle();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return controller;
    }

    static String title(TextQuotesListActivity screen) {
        return ((Toolbar) screen.findViewById(R.id.text_list_toolbar)).getTitle().toString();
    }

    /**
     * Collects Quote.id from the untyped static list in list order, casting each element.
     */
    static List<Integer> ids() {
        List<Integer> ids = new ArrayList<>();
        for (Object quote : MainActivity.quotes) ids.add(((Quote) quote).id);
        return ids;
    }

    static View row(TextQuotesListActivity screen, int position) {
        RecyclerView recycler = screen.findViewById(R.id.text_list_recycler_view);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Each character of new char[length] is '\0', and replace turns each into 'a', so a length of
     * 3 gives "aaa"; the quote goes into category 100 with the title "Short".
     */
    static void insert(int id, int length) throws Exception {
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).decodeKey(RuntimeEnvironment.getApplication());
        Quote quote = new Quote();
        quote.id = id;
        quote.categoryId = 100;
        quote.title = "Short";
        quote.description = new String(new char[length]).replace('\0', 'a');
        // The insert's result is ignored; settle waits for the write before returning.
        new QuoteRepository(RuntimeEnvironment.getApplication()).insertQuotes(new ArrayList<>(Arrays.asList(quote)),
                new MainThreadDispatcher<Long>() {
                    @Override
                    protected void onResult(Long result) {
                    }
                });
        AppLauncher.settle();
    }

    @Test
    public void eachNamePicksItsListAndTitle() throws Exception {
        // Only 10002 is marked favourite, so Favourites must list exactly that quote with its
        // text.
        new QuoteRepository(RuntimeEnvironment.getApplication()).updateQuoteField("10002", "FAVOURITE", "1");
        AppLauncher.settle();

        TextQuotesListActivity screen = start("Favourites").get();
        assertEquals("Favourites", title(screen));
        assertEquals(Arrays.asList(10002), ids());
        assertEquals("The secret of getting ahead is getting started.",
                ((TextView) row(screen, 0).findViewById(R.id.quote_text)).getText().toString());
        assertFalse(screen.progressDialog.isShowing());

        screen = start("Random").get();
        assertEquals("Random Quotes", title(screen));
        // Random order is not fixed, so the ids are sorted before being compared with all six
        // quotes.
        List<Integer> random = ids();
        random.sort(null);
        assertEquals(Arrays.asList(10001, 10002, 10003, 10004, 10005, 10006), random);

        screen = start("Short Quotes").get();
        assertEquals("Short Quotes", title(screen));
        // Short Quotes keeps 10001 to 10005 in id order and leaves out 10006.
        assertEquals(Arrays.asList(10001, 10002, 10003, 10004, 10005), ids());

        // Both a missing name and an unrelated one such as "Habits" fall back to the "Success
        // Quotes" title with all six quotes in id order.
        for (String other : new String[]{null, "Habits"}) {
            screen = start(other).get();
            assertEquals("Success Quotes", title(screen));
            assertEquals(Arrays.asList(10001, 10002, 10003, 10004, 10005, 10006), ids());
            // each row is drawn on its background and offers the image action
            assertTrue(((Quote) MainActivity.quotes.get(0)).backgroundId > 0);
            assertTrue(row(screen, 0).findViewById(R.id.quote_layout).getBackground() != null);
            assertEquals(View.VISIBLE, row(screen, 0).findViewById(R.id.image_layout).getVisibility());
            assertFalse(screen.progressDialog.isShowing());
        }
    }

    @Test
    public void shortQuotesKeepUpTo250Characters() throws Exception {
        // A 250-character description is kept and a 251-character one dropped, which puts the
        // boundary at 250 inclusive; 10006 stays excluded.
        insert(10250, 250);
        insert(10251, 251);
        start("Short Quotes");
        assertTrue(ids().contains(10250));
        assertFalse(ids().contains(10251));
        assertFalse(ids().contains(10006));
    }

    @Test
    public void emptyListShowsNoDataViewWithItsMessage() throws Exception {
        TextQuotesListActivity screen = start("Favourites").get();
        // With no favourites, the empty layout shows the favourites message and its image is moved
        // up by 50.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.no_data_layout).getVisibility());
        assertEquals(screen.getString(R.string.no_favourites_msg),
                ((TextView) screen.findViewById(R.id.no_data_msg_tv)).getText().toString());
        assertEquals(-50f, screen.findViewById(R.id.no_data_imageview).getTranslationY(), 0.01f);

        // any other list that comes back empty says description_unavailable
        screen = start("Short Quotes").get();
        // Empties the static list and calls populateQuotes directly, so the empty view must now
        // show description_unavailable.
        MainActivity.quotes = new ArrayList<>();
        screen.populateQuotes();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.no_data_layout).getVisibility());
        assertEquals(screen.getString(R.string.description_unavailable),
                ((TextView) screen.findViewById(R.id.no_data_msg_tv)).getText().toString());
    }

    @Test
    public void rowActionsCopyShareImageFavouriteAndOpen() throws Exception {
        ActivityController<TextQuotesListActivity> controller = start(null);
        TextQuotesListActivity screen = controller.get();
        // Row 1's quote, taken from the static list, is what each action below is checked against.
        Quote quote = (Quote) MainActivity.quotes.get(1);

        row(screen, 1).findViewById(R.id.copy_layout).performClick();
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts only the description on the clipboard, without the title.
        assertEquals(quote.getDescription(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The counter is read before the click so the image action can be shown to add exactly
        // one.
        int downloads = AdManager.downloadCount;
        row(screen, 1).findViewById(R.id.image_layout).performClick();
        // The image is made in the background, so this polls up to 100 times, 50 ms apart, for the
        // started chooser.
        for (int i = 0; i < 100 && shadowOf(screen).peekNextStartedActivity() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        Intent image = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", image.getType());
        Uri uri = image.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.galnonia.secretsofsuccess.fileprovider", uri.getAuthority());
        // The URI's last path segment names a file in the cache dir that must not be empty.
        File file = new File(screen.getCacheDir(), uri.getLastPathSegment());
        assertTrue(file.length() > 0);
        assertEquals(downloads + 1, AdManager.downloadCount);

        row(screen, 1).findViewById(R.id.bookmark_layout).performClick();
        AppLauncher.settle();
        assertEquals("1", quote.getFavourite());
        // Bookmarking must set both the quote in memory and its FAVOURITE column in the database.
        assertEquals("1", AllQuotesActivityTest.column("FAVOURITE", quote.id));

        row(screen, 1).findViewById(R.id.share_layout).performClick();
        Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        // Share sends the description as plain text inside a chooser.
        assertEquals(quote.getDescription(), send.getStringExtra(Intent.EXTRA_TEXT));

        row(screen, 1).performClick();
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(DetailQuoteActivity.class.getName(), detail.getComponent().getClassName());
        // Tapping the row opens DetailQuoteActivity with the position as an int and the id as a
        // string.
        assertEquals(1, detail.getIntExtra("STORY_POS", -1));
        assertEquals(String.valueOf(quote.id), detail.getStringExtra("STORY_ID"));

        // leaving stores the download count
        controller.pause().stop().destroy();
        // After destroy, the stored KEY_DOWNLOAD_COUNT must match the static counter; the default
        // of -1 would mean nothing was stored.
        assertEquals(AdManager.downloadCount, AppPreferences.getInstance(screen).getInt("KEY_DOWNLOAD_COUNT", -1));
    }

    @Test
    public void navigationAndBackCloseAndAFailureShowsTheErrorView() throws Exception {
        TextQuotesListActivity screen = start("Random").get();
        Toolbar toolbar = screen.findViewById(R.id.text_list_toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        // The toolbar's navigation button and, on a fresh screen, back must each finish the
        // activity.
        assertTrue(screen.isFinishing());

        screen = start("Random").get();
        screen.onBackPressed();
        assertTrue(screen.isFinishing());

        // a setting stored under another type stops the set-up before the loader exists
        AppPreferences preferences = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        // The string is written under a key the screen reads as something else; the finally block
        // writes a boolean false back so later tests start clean.
        preferences.putString("KEY_FULL_SCREEN_MODE_TOAST", "yes");
        try {
            screen = start("Random").get();
        } finally {
            preferences.putBoolean("KEY_FULL_SCREEN_MODE_TOAST", false);
        }
        // The failure must show error_view and a snackbar with something_went_wrong.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.error_view).getVisibility());
        // The snackbar's text view is found by the material library's id in the window's decor
        // view.
        TextView snackbar = screen.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(screen.getString(R.string.something_went_wrong), snackbar.getText().toString());
    }

    @Test
    public void backgroundIdsFollowTheFlag() throws Exception {
        // Each pass fills the static list with 1000 blank quotes and assigns backgrounds; the ids
        // seen must span exactly 2 to 33 with the flag off and 1 to 16 with it on, and 1000 draws
        // make reaching both ends all but certain.
        TextQuotesListActivity screen = start(null).get();
        try {
            for (boolean extended : new boolean[]{false, true}) {
                FeatureFlags.extendedBackgrounds = extended;
                MainActivity.quotes = new ArrayList<>();
                for (int i = 0; i < 1000; i++) MainActivity.quotes.add(new Quote());
                screen.assignRandomBackgrounds();
                // min starts at Integer.MAX_VALUE and max at 0, so the first quote sets both.
                int min = Integer.MAX_VALUE, max = 0;
                for (Object quote : MainActivity.quotes) {
                    min = Math.min(min, ((Quote) quote).backgroundId);
                    max = Math.max(max, ((Quote) quote).backgroundId);
                }
                assertEquals(extended ? 1 : 2, min);
                assertEquals(extended ? 16 : 33, max);
            }
        } finally {
            // The flag is static and would otherwise carry into later tests.
            FeatureFlags.extendedBackgrounds = false;
        }
    }
}
