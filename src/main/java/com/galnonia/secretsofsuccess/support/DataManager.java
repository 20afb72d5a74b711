package com.galnonia.secretsofsuccess.support;

import android.content.Context;

/** The app's one shared data holder; screens take it through getInstance. */
public class DataManager {
    private static DataManager instance;

    public static synchronized DataManager getInstance(Context context) {
        if (instance == null) {
            instance = new DataManager();
        }
        return instance;
    }
}
