/*
 * Callback through which an asynchronous load hands back a Bitmap.
 */
package com.galnonia.secretsofsuccess.support;

import android.graphics.Bitmap;

public interface BitmapCallback {
    public void onResult(Bitmap bitmap);
}
