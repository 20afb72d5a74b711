/*
 * Builds the bundled database in two stages. First it opens the file directly, creates BOOK_TYPE
 * and BOOK_DETAILS, inserts CATEGORIES with raw SQL, sets version 1 and closes the file. Then it
 * turns ROWS into Quote objects and hands them to QuoteRepository.insertQuotes, which writes on
 * the database thread and reports back through the main looper. The method waits for both, checks
 * that every row went in, and copies the file over the asset. The file is created and closed
 * before the repository gets its own connection.
 */
package com.galnonia.secretsofsuccess;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.galnonia.secretsofsuccess.database.DbExecutor;
import com.galnonia.secretsofsuccess.database.QuoteRepository;
import com.galnonia.secretsofsuccess.dispatch.MainThreadDispatcher;
import com.galnonia.secretsofsuccess.model.Quote;
import com.galnonia.secretsofsuccess.support.AppPreferences;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Makes src/main/assets/databases/sos.db: the schema, the categories, and the rows written through
 * QuoteRepository.insertQuotes, so TITLE and DESCRIPTION are stored in the app's own hidden form.
 * Run with: mvn -q test-compile exec:exec -Dlauncher=com.galnonia.secretsofsuccess.DatabaseMaker
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseMaker {

    /** CATEGORY_ID, TYPE_ID, CATEGORY_NAME: type 1 is listed on the home screen. */
    static final Object[][] CATEGORIES = {
            {3, 1, "Habits"},
            {28, 1, "Leadership"},
            {29, 1, "Motivation"},
            {30, 1, "Money"},
            {31, 1, "Time"},
            {100, 2, "Success Quotes"},
    };

    /** ID, CATEGORY_ID, TITLE, DESCRIPTION. */
    static final Object[][] ROWS = {
            {301, 3, "Start small", "Pick one habit that takes two minutes. Do it every day until skipping it feels strange, then make it a little bigger."},
            {302, 3, "Tie it to a cue", "Attach the new habit to something you already do: after the morning coffee, read one page."},
            {303, 3, "Track the streak", "Mark each day you keep the habit. A visible chain is easier to keep than to break."},
            {2801, 28, "Listen first", "A team follows the person who understands it. Ask, listen, and repeat back what you heard before you decide."},
            {2802, 28, "Give credit", "Share the praise in public and take the blame in private. Trust grows from both."},
            {2803, 28, "Be clear", "Say what done looks like. Most missed goals were never described well enough to hit."},
            {2901, 29, "Begin anyway", "Motivation often follows action rather than leading it. Start for five minutes and see how you feel."},
            {2902, 29, "Keep the why close", "Write down why the goal matters and read it when the work gets dull."},
            {2903, 29, "Count the wins", "At the end of each day, note one thing that moved forward, however small."},
            {3001, 30, "Pay yourself first", "Set aside a fixed part of every income before spending the rest."},
            {3002, 30, "Know where it goes", "Write down every expense for one month. The list alone changes habits."},
            {3101, 31, "Plan the day before", "Choose tomorrow's three most important tasks tonight, and do the hardest first."},
            {3102, 31, "Guard deep work", "Block time without messages for the work that needs full attention."},
            {10001, 100, "Success", "Success is the sum of small efforts repeated day in and day out."},
            {10002, 100, "Success", "The secret of getting ahead is getting started."},
            {10003, 100, "Success", "Do not wait for the perfect moment; take the moment and make it perfect."},
            {10004, 100, "Success", "Discipline is choosing between what you want now and what you want most."},
            {10005, 100, "Success", "Every expert was once a beginner who refused to give up."},
            {10006, 100, "Success", "Success rarely arrives in one leap. It is built from a long row of ordinary days in which you kept the promise you made to yourself: you did the work when nobody watched, you learned from each mistake instead of hiding it, you asked for help when you needed it, and you kept going when the first results were small."},
    };

    @Test
    public void make() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Loads the key before insertQuotes runs, as SchedulingService does before it reads
        // through the repository.
        AppPreferences.getInstance(context).decodeKey(context);
        // This is where SqliteHelper keeps a file named sos.db under its default directory
        // "databases"; because the file already exists, such a helper opens it rather than copying
        // from assets.
        File file = new File(new File(context.getApplicationInfo().dataDir, "databases"), "sos.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE BOOK_TYPE (CATEGORY_ID INTEGER, TYPE_ID INTEGER, CATEGORY_NAME TEXT)");
        // ID is the primary key, so ROWS must hold unique ids; FAVOURITE, READ, POSITION and NOTES
        // are not given by ROWS.
        db.execSQL("CREATE TABLE BOOK_DETAILS (ID INTEGER PRIMARY KEY, CATEGORY_ID INTEGER, TITLE TEXT, DESCRIPTION TEXT, "
                + "FAVOURITE TEXT, READ TEXT, POSITION TEXT, NOTES TEXT)");
        for (Object[] category : CATEGORIES)
            db.execSQL("INSERT INTO BOOK_TYPE VALUES (?, ?, ?)", category);
        // SqliteHelper compares this stored version with the one it is built with: a helper at
        // version 1 runs no upgrade, while a higher one runs its listener and then stores its own
        // version.
        db.setVersion(1);
        // Closed here so that only the repository's connection writes the quote rows.
        db.close();

        ArrayList<Quote> quotes = new ArrayList<>();
        for (Object[] row : ROWS) {
            Quote quote = new Quote();
            // The array literals box the ids as Integer, and these casts unbox them; a row whose
            // id is not an Integer would throw ClassCastException here.
            quote.id = (Integer) row[0];
            quote.categoryId = (Integer) row[1];
            // Category 100 lists read their text from TITLE (getRandomQuotesByCategory), so those
            // rows carry the quote there as well.
            quote.title = quote.categoryId == 100 ? (String) row[3] : (String) row[2];
            quote.description = (String) row[3];
            quotes.add(quote);
        }
        // A one-element array, so the anonymous dispatcher can write the count into it; it stays
        // -1 if the result never arrives.
        long[] inserted = {-1};
        QuoteRepository repository = new QuoteRepository(context);
        // The Long reported here is compared below with the number of rows handed in.
        repository.insertQuotes(quotes, new MainThreadDispatcher<Long>() {
            @Override
            protected void onResult(Long result) {
                inserted[0] = result;
            }
        });
        repository.closeDatabase();
        CountDownLatch closed = new CountDownLatch(1);
        // Runs countDown on the database thread; once it has run, the work queued there before it
        // has finished, which AppLauncher.settle also relies on.
        DbExecutor.runOnDbThread(closed::countDown);
        closed.await(10, TimeUnit.SECONDS);
        // The result is delivered on the main looper, which Robolectric runs only when it is
        // idled, so settle gives it the chance.
        AppLauncher.settle();
        // ROWS has 19 entries, so any other count, including -1 for no result, stops the run
        // before the asset is overwritten.
        if (inserted[0] != ROWS.length)
            throw new AssertionError("inserted " + inserted[0] + " of " + ROWS.length);
        // The path is relative, so the run must start in the project root; REPLACE_EXISTING
        // overwrites the asset written before.
        Files.copy(file.toPath(), new File("src/main/assets/databases/sos.db").toPath(), StandardCopyOption.REPLACE_EXISTING);
        System.out.println("wrote src/main/assets/databases/sos.db with " + inserted[0] + " rows");
    }

    /**
     * Runs make through JUnitCore, prints each failure's trace, and turns the result into the exit
     * code: 0 on success, 1 otherwise.
     */
    public static void main(String[] args) {
        Result r = new JUnitCore().run(DatabaseMaker.class);
        for (Failure f : r.getFailures()) System.err.println(f.getTrace());
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
