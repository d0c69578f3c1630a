/*
 * Static helpers for the image flow and for app parameters. They read the two source-id string
 * resources and launch the gallery picker, the camera and the system crop with request codes 1, 3
 * and 2, which the caller's onActivityResult must match. The camera writes into a file made by
 * createImageFile and shared through the app's FileProvider. The crop asks for its result as a
 * bitmap, which getImageByBitmap saves as a JPEG. readUrlFile copies a picked content Uri to a
 * local path.
 */
package com.lorvelia.artisancat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * 图片选择、拍照、裁剪与来源参数
 */
public class Utils {

    public static String getProSourceId() {
        return AppCat.getAppCatContext().getString(R.string.pro_sourceid);
    }

    public static String getProSSourceId() {
        return AppCat.getAppCatContext().getString(R.string.pro_s_sourceid);
    }

    /**
     * 设备广告标识（OAID）。OAID 服务未接入，这里是一个什么都不提供的替身：没有可用的标识。
     */
    public static String getUniUseOaid() {
        return "";
    }

    public static void openSystemPhotoPicker(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, 1); // 相册
    }

    public static File createImageFile(Context context) throws IOException {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // The timestamp prefix plus the random suffix added by createTempFile keeps names unique
        // within one millisecond; the file is created empty in the app's external Pictures
        // directory.
        return File.createTempFile("IMG_" + System.currentTimeMillis() + "_", ".jpg", dir);
    }

    public static void openSystemCamera(Activity activity, File file) {
        // The authority must match a FileProvider declared as the package name plus
        // ".fileprovider", otherwise getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // The grant flags let the camera app write its photo into the shared Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, 3); // 拍照
    }

    /**
     * 系统裁剪，结果以 "data" 中的 Bitmap 返回
     */
    public static void startSystemCrop(Activity activity, Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // Asks for a 1:1 aspect and 300x300 output; return-data asks for the bitmap inline rather
        // than as a file, which is why callers read it from "data".
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", true);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, 2); // 裁剪
    }

    /**
     * 外部缓存目录，不可用时用内部缓存目录
     */
    public static File getCacheDir(Context context) {
        File dir = context.getExternalCacheDir();
        // getExternalCacheDir returns null when external storage is unavailable.
        return dir != null ? dir : context.getCacheDir();
    }

    /**
     * 保存 Bitmap 为新文件，返回路径；失败返回空串
     */
    public static String getImageByBitmap(Bitmap bitmap) {
        File file = new File(AppCat.getAppCatContext().getExternalCacheDir(), System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 100; JPEG has no alpha channel, so transparency is lost.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * 把 Uri 指向的内容复制到 path；失败返回 null
     */
    public static File readUrlFile(Context context, Uri uri, String path) {
        File file = new File(path);
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // REPLACE_EXISTING overwrites any file already at path; any failure, including a null
            // stream from the resolver, ends in the catch and returns null.
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return file;
        } catch (Exception e) {
            return null;
        }
    }
}
