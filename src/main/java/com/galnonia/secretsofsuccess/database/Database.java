/*
 * Wraps an SqliteHelper so that opening, reading, writing and closing each run as tasks on
 * DbExecutor's single thread. The builder collects its settings, then queues the helper's creation
 * and open before returning. Read, write and close are queued after that task, so the helper field
 * is set by the time they run.
 */
package com.galnonia.secretsofsuccess.database;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

public class Database {

    /**
     * Set only inside the task queued by build, and read only by later tasks on the same thread.
     */
    private SqliteHelper openHelper;

    public void close() {
        DbExecutor.runOnDbThread(() -> openHelper.close());
    }

    /**
     * Returns before the operation runs unless called on the db thread, so results must leave
     * through the operation itself.
     */
    public void read(DbOperation statement) {
        DbExecutor.runOnDbThread(() -> {
            SQLiteDatabase db = openHelper.getReadableDatabase();
            statement.run(db);
        });
    }

    public void write(DbOperation statement) {
        DbExecutor.runOnDbThread(() -> {
            SQLiteDatabase db = openHelper.getWritableDatabase();
            statement.run(db);
        });
    }

    /**
     * Builder for a {@link Database} instance. Finish by calling {@link #build()}.
     */
    @SuppressWarnings("unused")
    public static class DatabaseBuilder {

        private int version = 1;
        private String directory = "databases";
        private UpgradeListener upgradeListener;
        private SQLiteDatabase.CursorFactory cursorFactory;
        private DatabaseErrorHandler errorHandler;
        private Runnable openCallback;

        private final Context context;
        private final String databaseName;

        public DatabaseBuilder(Context context, String databaseName) {
            this.context = context;
            this.databaseName = databaseName;
        }

        /**
         * Returns with the helper still unset; only the queued methods may touch it afterwards.
         */
        public Database build() {
            Database db = new Database();

            DbExecutor.runOnDbThread(() -> {
                SqliteHelper openHelper = new SqliteHelper(context, databaseName, version, cursorFactory, errorHandler);
                db.setOpenHelper(openHelper);
                openHelper.setDirectory(directory);
                openHelper.setUpgradeListener(upgradeListener);
                openHelper.setOpenCallback(openCallback);

                openHelper.open();
            });

            return db;
        }

    }

    /**
     * Package-private so that only the builder's queued task assigns the helper.
     */
    void setOpenHelper(SqliteHelper helper) {
        this.openHelper = helper;
    }
}
