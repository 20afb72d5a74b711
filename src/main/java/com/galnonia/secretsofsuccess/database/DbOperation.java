/*
 * Callback that receives an open database on the db thread.
 */
package com.galnonia.secretsofsuccess.database;

import android.database.sqlite.SQLiteDatabase;

public interface DbOperation {
    void run(SQLiteDatabase db);
}
