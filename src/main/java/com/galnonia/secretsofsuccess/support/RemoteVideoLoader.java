package com.galnonia.secretsofsuccess.support;

import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

public class RemoteVideoLoader {

    private static FirebaseStorage storage = FirebaseStorage.d();
    private static StorageReference storageReference = storage.h();

    public static void loadRemoteVideo(String url, final BytesCallback bytesCallback){
        AppUtils.logDebug("getRemoteVideosFirebase+++++");
        storageReference.child(url).getBytes(1024 * 1024).h(new d.c.b.b.g.g_2<byte[]>() {
            @Override
            public void a(byte[] bytes) {
                AppUtils.logDebug("onSuccess+++++");
                bytesCallback.onResult(bytes);
            }
        }).f(new d.c.b.b.g.f_2() {
            @Override
            public void d(Exception exception) {
                AppUtils.logDebug("onFailure+++++");
                bytesCallback.onResult(null);
            }
        });
    }



}
