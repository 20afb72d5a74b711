// Stand-in for Firebase Analytics (not served by any registry here): logs each event and keeps the last one.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    public String lastEvent;
    public Bundle lastParams;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null)
            instance = new FirebaseAnalytics();
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        lastEvent = name;
        lastParams = params;
        Log.i("FirebaseAnalytics", name + " " + params);
    }
}
