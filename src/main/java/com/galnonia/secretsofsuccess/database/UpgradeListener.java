package com.galnonia.secretsofsuccess.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * upgrade listener for upgrading the database to a new version.
 */
public interface UpgradeListener {

    /**
     * @param db the database.
     * @param oldVersion the database's current version.
     * @param newVersion the version to be upgraded to.
     */
    void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

}
