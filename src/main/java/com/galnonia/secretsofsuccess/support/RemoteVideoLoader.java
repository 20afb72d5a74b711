/*
 * Downloads a file from Firebase Storage, given as a path under the bucket root, and hands its
 * bytes to a BytesCallback. Downloads are capped at 1 MiB. A larger file, a missing path or a
 * network error ends in onFailure, which passes null, so callers must check for null.
 */
package com.galnonia.secretsofsuccess.support;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

public class RemoteVideoLoader {

    /**
     * Both handles are created when the class first loads, so the default Firebase app must
     * already exist when the class is first used.
     */
    private static FirebaseStorage storage = FirebaseStorage.getInstance();
    private static StorageReference storageReference = storage.getReference();

    public static void loadRemoteVideo(String url, final BytesCallback bytesCallback){
        AppUtils.logDebug("getRemoteVideosFirebase+++++");
        storageReference.child(url).getBytes(1024 * 1024).addOnSuccessListener(new OnSuccessListener<byte[]>() {
            @Override
            public void onSuccess(byte[] bytes) {
                AppUtils.logDebug("onSuccess+++++");
                bytesCallback.onResult(bytes);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
                AppUtils.logDebug("onFailure+++++");
                bytesCallback.onResult(null);
            }
        });
    }



}
