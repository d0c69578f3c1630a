/*
 * Downloads the main mini program's package on a background thread and reports the outcome on the
 * main thread through UpdateCallback. If a saved .wgt already exists, its modification time is
 * sent as If-Modified-Since, so a 304 response leads to onNoUpdate. A 200 response is streamed
 * into a .part file, which is then renamed over the .wgt, and the file time is set to the server's
 * Last-Modified so the next check compares against it. Any other status or error deletes the
 * partial file and leads to onDownloadFailed.
 */
package com.lorvelia.artisancat;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * 主小程序更新：按已保存包的时间做条件请求，有新包则完整下载到 <external cache>/UniAPP/<appId>.wgt
 */
public class TUniAppManager {

    /**
     * Each run posts exactly one of these methods to the main handler.
     */
    public interface UpdateCallback {
        void onDownloadSuccess(String appId);

        void onDownloadFailed(String appId, Exception e);

        void onNoUpdate(String appId);
    }

    public static void updateUniAppWithCallback(Context context, UpdateCallback callback) {
        final String appId = UniAppIndex.UNI_ID_JIANG_MAP;
        final File dir = new File(UniAppIndex.getSavePath(context));
        final Handler main = UniAppIndex.getMainThreadHandler();
        new Thread(() -> {
            File wgt = new File(dir, appId + ".wgt");
            File part = new File(dir, appId + ".wgt.part");
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(AppCat.uniUpdateUrl + appId + ".wgt").openConnection();
                connection.setConnectTimeout(4000);
                connection.setReadTimeout(10000);
                if (wgt.exists()) {
                    connection.setIfModifiedSince(wgt.lastModified());
                }
                int code = connection.getResponseCode();
                if (code == HttpURLConnection.HTTP_NOT_MODIFIED) {
                    main.post(() -> callback.onNoUpdate(appId));
                    return;
                }
                if (code != HttpURLConnection.HTTP_OK) {
                    throw new IllegalStateException("HTTP " + code);
                }
                // The directory may not exist yet on a first download, so it is created here,
                // before the partial file is written.
                dir.mkdirs();
                try (InputStream in = connection.getInputStream()) {
                    Files.copy(in, part.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                // Writing to .part first means a failed download never leaves a truncated .wgt
                // behind.
                if (!part.renameTo(wgt)) {
                    throw new IllegalStateException("cannot save " + wgt);
                }
                // getLastModified returns 0 when the server sends no Last-Modified header; in that
                // case the current time is used.
                wgt.setLastModified(connection.getLastModified() > 0 ? connection.getLastModified() : System.currentTimeMillis());
                main.post(() -> callback.onDownloadSuccess(appId));
            } catch (Exception e) {
                part.delete();
                main.post(() -> callback.onDownloadFailed(appId, e));
            }
        }).start();
    }
}
