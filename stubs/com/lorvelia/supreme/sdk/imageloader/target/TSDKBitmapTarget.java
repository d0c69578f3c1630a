/* Stand-in for the maker's unpublished image loader (com.lorvelia.supreme.sdk.imageloader). */
package com.lorvelia.supreme.sdk.imageloader.target;

import android.graphics.Bitmap;

public interface TSDKBitmapTarget {
    void onResourceReady(Bitmap bitmap);
}
