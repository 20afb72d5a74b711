/*
 * Tests SqliteHelper and Database against the shipped sos.db. Opening copies it into the app's
 * databases directory. A close queued before the helper exists still closes what an earlier read
 * opened. The upgrade listener runs only when the requested version grows, and the copied file is
 * kept. helper() applies the directory, listener and open callback before any database access,
 * since those settings shape the first open.
 */
package com.galnonia.secretsofsuccess.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SqliteHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Either listener or callback may be null; tests pass null where that hook is not under test.
     */
    private SqliteHelper helper(int version, UpgradeListener listener, Runnable callback) {
        SqliteHelper helper = new SqliteHelper(context, "sos.db", version, null, null);
        helper.setDirectory("databases");
        helper.setUpgradeListener(listener);
        helper.setOpenCallback(callback);
        return helper;
    }

    @Test
    public void copiesTheShippedDatabaseIntoPlaceAndOpensIt() {
        boolean[] opened = {false};
        SqliteHelper helper = helper(1, null, () -> opened[0] = true);
        helper.open();

        assertTrue(new File(new File(context.getApplicationInfo().dataDir, "databases"), "sos.db").exists());
        assertTrue(opened[0]);
        try (Cursor cursor = helper.getReadableDatabase().rawQuery("select count(*) from BOOK_TYPE", null)) {
            cursor.moveToFirst();
            // The shipped copy holds six rows in BOOK_TYPE.
            assertEquals(6, cursor.getInt(0));
        }
        helper.close();
    }

    @Test
    public void closeCalledBeforeTheHelperIsBuiltIsQueuedAndClosesIt() throws Exception {
        CountDownLatch hold = new CountDownLatch(1);
        // Blocks the database thread so that build, read and close below all queue behind it,
        // which makes close be requested before the helper is built.
        DbExecutor.runOnDbThread(() -> {
            try {
                hold.await();
            } catch (InterruptedException ignored) {
            }
        });
        Database database = new Database.DatabaseBuilder(context, "sos.db").build();
        SQLiteDatabase[] opened = new SQLiteDatabase[1];
        database.read(db -> opened[0] = db);
        try {
            database.close();
        } finally {
            hold.countDown();
        }
        CountDownLatch done = new CountDownLatch(1);
        DbExecutor.runOnDbThread(done::countDown);
        // A marker task queued last signals once everything ahead of it on the database thread,
        // including the close, has run.
        done.await(60, TimeUnit.SECONDS);

        // The read ran first in queue order and handed out its database, which the later close has
        // shut.
        assertFalse(opened[0].isOpen());
    }

    @Test
    public void callsTheUpgradeListenerOnlyWhenTheVersionGrows() {
        SqliteHelper first = helper(1, (db, oldVersion, newVersion) -> {
            throw new AssertionError("no upgrade at the shipped version");
        }, null);
        // Changes a row at version 1 so the next open can show whether the file was replaced.
        first.getWritableDatabase().execSQL("update BOOK_TYPE set CATEGORY_NAME = 'Kept' where CATEGORY_ID = 3");
        first.close();

        int[] seen = new int[2];
        SqliteHelper second = helper(2, (db, oldVersion, newVersion) -> {
            seen[0] = oldVersion;
            seen[1] = newVersion;
        }, null);
        SQLiteDatabase db = second.getReadableDatabase();
        // Going from version 1 to 2 calls the listener with the old and new versions.
        assertArrayEquals(new int[]{1, 2}, seen);
        assertEquals(2, db.getVersion());
        try (Cursor cursor = db.rawQuery("select CATEGORY_NAME from BOOK_TYPE where CATEGORY_ID = 3", null)) {
            cursor.moveToFirst();
            assertEquals("the copy in place is kept, not copied again", "Kept", cursor.getString(0));
        }
        second.close();
    }
}
