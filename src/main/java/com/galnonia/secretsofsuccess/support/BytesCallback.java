/*
 * Receives the bytes of an asynchronous load; RemoteVideoLoader passes null on failure.
 */
package com.galnonia.secretsofsuccess.support;

public interface BytesCallback {
    public void onResult(byte[] bytes);
}
