// Stands in for Firebase Cloud Storage's FirebaseStorage: the bucket is the app's google_storage_bucket
// setting, a folder of the app's assets (file:///android_asset/...) or of this machine (file:///...).
package com.google.firebase.storage;

import android.content.Context;

import androidx.annotation.NonNull;

public class FirebaseStorage {
    final Context context;
    final String bucket;

    private FirebaseStorage(Context context) {
        this.context = context;
        int id = context.getResources().getIdentifier("google_storage_bucket", "string", context.getPackageName());
        this.bucket = context.getString(id);
    }

    /** The storage of the app's bucket. */
    @NonNull
    public static FirebaseStorage getInstance() {
        return new FirebaseStorage(application());
    }

    /** The root of the bucket. */
    @NonNull
    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    // The SDK takes its Context from the app that its start-up provider registers; this stand-in
    // asks the process for its Application.
    private static Context application() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("No application in this process", e);
        }
    }
}
