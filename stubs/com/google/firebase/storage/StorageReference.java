// Stands in for Firebase Cloud Storage's StorageReference: a path in the bucket whose bytes are read
// from the file of that path under the bucket's folder.
package com.google.firebase.storage;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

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
     * Reads the object; the task fails with IndexOutOfBoundsException when it is larger than
     * maxDownloadSizeBytes, or with the IOException of a missing file.
     */
    @NonNull
    public Task<byte[]> getBytes(long maxDownloadSizeBytes) {
        try (InputStream in = open()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                if (out.size() > maxDownloadSizeBytes)
                    throw new IndexOutOfBoundsException("the maximum allowed buffer size was exceeded");
            }
            return Tasks.forResult(out.toByteArray());
        } catch (Exception e) {
            return Tasks.forException(e);
        }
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
}
