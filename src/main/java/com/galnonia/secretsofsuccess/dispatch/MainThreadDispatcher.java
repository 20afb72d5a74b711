/*
 * Binds ResultDispatcher to one shared main-Looper Handler, so every onResult runs on the UI
 * thread.
 */
package com.galnonia.secretsofsuccess.dispatch;

import android.os.Handler;
import android.os.Looper;

public abstract class MainThreadDispatcher<T> extends ResultDispatcher<T> {

    static final Handler mainHandler = new Handler(Looper.getMainLooper());

    protected MainThreadDispatcher() {
        super(mainHandler);
    }
}
