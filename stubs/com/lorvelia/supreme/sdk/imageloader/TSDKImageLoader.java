/* Stand-in for the maker's unpublished image loader (com.lorvelia.supreme.sdk.imageloader). */
package com.lorvelia.supreme.sdk.imageloader;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.lorvelia.supreme.sdk.imageloader.listener.TSDKBitmapRequestListener;
import com.lorvelia.supreme.sdk.imageloader.target.TSDKBitmapTarget;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/** Loads an http(s) address or a file path off the main thread, scaled to the size asked; answers on the main thread. */
public class TSDKImageLoader {

    private String url;
    private int width;
    private int height;
    private TSDKBitmapRequestListener listener;

    public static TSDKImageLoader with(Activity activity) {
        return new TSDKImageLoader();
    }

    public TSDKImageLoader load(String url) {
        this.url = url;
        return this;
    }

    public TSDKImageLoader resizePX(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public TSDKImageLoader loaderListener(TSDKBitmapRequestListener listener) {
        this.listener = listener;
        return this;
    }

    public void into(TSDKBitmapTarget target) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                Bitmap bitmap;
                if (url.startsWith("http")) {
                    try (InputStream in = new URL(url).openStream()) {
                        bitmap = BitmapFactory.decodeStream(in);
                    }
                } else {
                    bitmap = BitmapFactory.decodeFile(url);
                }
                if (bitmap == null) {
                    throw new IOException("not an image: " + url);
                }
                Bitmap scaled = width > 0 && height > 0 ? Bitmap.createScaledBitmap(bitmap, width, height, true) : bitmap;
                main.post(() -> {
                    listener.onReady(scaled);
                    target.onResourceReady(scaled);
                });
            } catch (Exception e) {
                main.post(() -> listener.onError(String.valueOf(e)));
            }
        }).start();
    }
}
