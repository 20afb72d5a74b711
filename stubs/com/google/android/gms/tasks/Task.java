// Stands in for Google Play services Tasks' Task: a result that arrives later and is handed to listeners.
package com.google.android.gms.tasks;

import androidx.annotation.NonNull;

public abstract class Task<TResult> {

    /** Called on the main thread with the result once the task succeeds. */
    @NonNull
    public abstract Task<TResult> addOnSuccessListener(@NonNull OnSuccessListener<? super TResult> listener);

    /** Called on the main thread with the failure once the task fails. */
    @NonNull
    public abstract Task<TResult> addOnFailureListener(@NonNull OnFailureListener listener);
}
