// Stands in for Firebase Cloud Storage's StorageReference: a path in the bucket whose bytes are read
// from the file of that path under the bucket's folder.
package com.google.firebase.storage;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class StorageReference {
    private static final String ASSETS = "/android_asset/";
    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    /** The reference at pathString below this one. */
    @NonNull
    public StorageReference child(@NonNull String pathString) {
        String child = pathString.replaceAll("^/+|/+$", "");
        return new StorageReference(storage, path.isEmpty() ? child : path + "/" + child);
    }

    /**
     * Reads the object in the background; fails with IndexOutOfBoundsException when it is larger
     * than maxDownloadSizeBytes, or with the IOException of a missing file.
     */
    @NonNull
    public Task<byte[]> getBytes(final long maxDownloadSizeBytes) {
        final BytesTask task = new BytesTask();
        new Thread(() -> {
            try (InputStream in = open()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    if (out.size() > maxDownloadSizeBytes)
                        throw new IndexOutOfBoundsException("the maximum allowed buffer size was exceeded");
                }
                task.complete(out.toByteArray(), null);
            } catch (Exception e) {
                task.complete(null, e);
            }
        }).start();
        return task;
    }

    private InputStream open() throws IOException {
        String folder = Uri.parse(storage.bucket).getPath();
        if (folder.startsWith(ASSETS))
            return storage.context.getAssets().open(folder.substring(ASSETS.length()) + "/" + path);
        return new FileInputStream(new File(folder, path));
    }

    /** Names the object by bucket and path, as cache keys need. */
    @Override
    public String toString() {
        return storage.bucket + "/" + path;
    }

    /** Hands its result or failure to its listeners on the main thread. */
    private static final class BytesTask extends Task<byte[]> {
        private final Handler main = new Handler(Looper.getMainLooper());
        private final List<OnSuccessListener<? super byte[]>> successListeners = new ArrayList<>();
        private final List<OnFailureListener> failureListeners = new ArrayList<>();
        private boolean complete;
        private byte[] result;
        private Exception failure;

        @NonNull
        @Override
        public synchronized Task<byte[]> addOnSuccessListener(@NonNull OnSuccessListener<? super byte[]> listener) {
            successListeners.add(listener);
            if (complete) deliver();
            return this;
        }

        @NonNull
        @Override
        public synchronized Task<byte[]> addOnFailureListener(@NonNull OnFailureListener listener) {
            failureListeners.add(listener);
            if (complete) deliver();
            return this;
        }

        synchronized void complete(byte[] bytes, Exception e) {
            complete = true;
            result = bytes;
            failure = e;
            deliver();
        }

        private void deliver() {
            for (OnSuccessListener<? super byte[]> listener : successListeners)
                if (failure == null) main.post(() -> listener.onSuccess(result));
            for (OnFailureListener listener : failureListeners)
                if (failure != null) main.post(() -> listener.onFailure(failure));
            successListeners.clear();
            failureListeners.clear();
        }
    }
}
