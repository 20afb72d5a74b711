package com.galnonia.secretsofsuccess.dispatch;

import android.os.Handler;

import java.util.concurrent.ExecutorService;

/**
 * Subclass and implement onResult(). Use dispatch() to deliver the result
 * to the correct thread.
 */
public abstract class ResultDispatcher<T> {

    private final Handler handler;
    private final ExecutorService executor;

    /**
     * Results are posted to handler.
     */
    protected ResultDispatcher(Handler handler) {
        this.handler  = handler;
        this.executor = null;
    }

    protected abstract void onResult(T result);

    /**
     * Runs onResult on the executor when one is set, otherwise posts it to the handler. Either
     * way, dispatch returns before onResult runs.
     */
    public void dispatch(T result) {
        if (executor != null) {
            executor.execute(() -> onResult(result));
        } else {
            handler.post(() -> onResult(result));
        }
    }
}
