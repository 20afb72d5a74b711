/*
 * Writes one quote through QuoteRepository, reads its category back, and then opens the same
 * database file directly to show that the stored TITLE differs from the text given. Both
 * repository calls report through MainThreadDispatcher callbacks, which have run once
 * AppLauncher.settle() returns. The results list therefore holds the insert count first and the
 * category list second.
 */
package com.galnonia.secretsofsuccess.database;

import android.content.Context;
import android.database.Cursor;

import com.galnonia.secretsofsuccess.AppLauncher;
import com.galnonia.secretsofsuccess.dispatch.MainThreadDispatcher;
import com.galnonia.secretsofsuccess.model.Quote;
import com.galnonia.secretsofsuccess.support.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

@RunWith(RobolectricTestRunner.class)
public class QuoteRepositoryTest {

    @Test
    public void insertedQuoteReadsBackWithTheTextGivenAndIsStoredHidden() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // decodeKey runs on the preferences before the repository is created; the round trip below
        // depends on this setup step.
        AppPreferences.getInstance(context).decodeKey(context);
        QuoteRepository repository = new QuoteRepository(context);

        Quote quote = new Quote();
        quote.id = 9001;
        quote.categoryId = 31;
        quote.title = "Round trip";
        quote.description = "Written and read back through the repository.";
        ArrayList<Quote> given = new ArrayList<>();
        given.add(quote);
        List<Object> results = new ArrayList<>();
        repository.insertQuotes(given, new MainThreadDispatcher<Long>() {
            @Override
            protected void onResult(Long inserted) {
                results.add(inserted);
            }
        });
        repository.getQuotesByCategory("31", new MainThreadDispatcher<ArrayList<Quote>>() {
            @Override
            protected void onResult(ArrayList<Quote> quotes) {
                results.add(quotes);
            }
        });
        AppLauncher.settle();

        assertEquals(1L, results.get(0));
        Quote read = null;
        for (Quote q : (ArrayList<Quote>) results.get(1))
            if (q.id == 9001) read = q;
        assertEquals("Round trip", read.getTitle());
        assertEquals("Written and read back through the repository.", read.getDescription());
        // A newly inserted quote reads back as not favourite, "0".
        assertEquals("0", read.getFavourite());

        // A raw helper on the same file goes around the repository, so the TITLE column is read as
        // stored rather than as the repository returns it.
        SqliteHelper helper = new SqliteHelper(context, "sos.db", 1, null, null);
        try (Cursor cursor = helper.getReadableDatabase().rawQuery("select TITLE from BOOK_DETAILS where ID = 9001", null)) {
            cursor.moveToFirst();
            assertNotEquals("Round trip", cursor.getString(0));
        }
        helper.close();
    }
}
