/*
 * Hands out one SQLiteDatabase handle per helper, opened only when first asked for.
 * getReadableDatabase and getWritableDatabase both go through open(), which reuses a handle that
 * is still open. Otherwise it copies the asset into place if the data file is missing, opens the
 * file read-write, runs the upgrade listener when the stored version is behind, and then runs the
 * open callback. open() reads the directory, listener and callback each time it runs, so the
 * setters only affect opens made after they are called. close() drops the handle, so the next
 * request reopens the file and runs the callback again.
 */
package com.galnonia.secretsofsuccess.database;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import com.galnonia.secretsofsuccess.support.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens a database that ships with the app: on first open the copy under assets/databases/ is
 * written into the app's directory, and that file is used from then on.
 */
public class SqliteHelper {

    private final Context context;
    private final String name;
    private final int version;
    private final SQLiteDatabase.CursorFactory cursorFactory;
    private final DatabaseErrorHandler errorHandler;
    /**
     * Used twice, as the folder under assets and as the folder under the app's data directory: a
     * name "x.db" is read from assets/databases/x.db and written to the data directory's
     * databases/x.db.
     */
    private String directory = "databases";
    private UpgradeListener upgradeListener;
    private Runnable openCallback;
    private SQLiteDatabase database;

    public SqliteHelper(Context context, String name, int version, SQLiteDatabase.CursorFactory cursorFactory, DatabaseErrorHandler errorHandler) {
        this.context = context;
        this.name = name;
        this.version = version;
        this.cursorFactory = cursorFactory;
        this.errorHandler = errorHandler;
    }

    public void setDirectory(String directory) {
        this.directory = directory;
    }

    public void setUpgradeListener(UpgradeListener upgradeListener) {
        this.upgradeListener = upgradeListener;
    }

    public void setOpenCallback(Runnable openCallback) {
        this.openCallback = openCallback;
    }

    public synchronized void open() {
        if (database != null && database.isOpen())
            return;
        File file = new File(new File(context.getApplicationInfo().dataDir, directory), name);
        if (!file.exists())
            copyFromAssets(file);
        database = SQLiteDatabase.openDatabase(file.getPath(), cursorFactory, SQLiteDatabase.OPEN_READWRITE, errorHandler);
        int oldVersion = database.getVersion();
        // Only a stored version below the requested one triggers the listener; an equal or higher
        // one is left alone. setVersion runs after the listener, so if the listener throws, the
        // old version stays and the upgrade is tried again on the next open.
        if (oldVersion < version) {
            if (upgradeListener != null)
                upgradeListener.onUpgrade(database, oldVersion, version);
            database.setVersion(version);
        }
        if (openCallback != null)
            openCallback.run();
    }

    private void copyFromAssets(File file) {
        file.getParentFile().mkdirs();
        try (InputStream in = context.getAssets().open(directory + "/" + name);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0)
                out.write(buffer, 0, read);
        } catch (IOException e) {
            AppUtils.logException(e);
            // Removes a partly written file, so the exists() check in open() does not take it for
            // a finished copy.
            file.delete();
        }
    }

    public SQLiteDatabase getReadableDatabase() {
        open();
        return database;
    }

    public SQLiteDatabase getWritableDatabase() {
        // Same call and same read-write handle as getReadableDatabase.
        open();
        return database;
    }

    public synchronized void close() {
        if (database != null)
            database.close();
        database = null;
    }
}
