/* Stand-in for the maker's unpublished image loader (com.lorvelia.supreme.sdk.imageloader). */
package com.lorvelia.supreme.sdk.imageloader.listener;

import android.graphics.Bitmap;

public interface TSDKBitmapRequestListener {
    void onReady(Bitmap bitmap);

    void onLoading(int progress);

    void onError(String error);
}
