/*
 * Shared UI helpers and user-facing text: a short toast on the application context, a dial screen
 * with a number filled in, a two-button alert dialog, and a lookup of the current process's name.
 */
package com.lorvelia.artisancat.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;
import android.widget.Toast;

import com.lorvelia.artisancat.AppCat;

/**
 * 通用工具与文案
 */
public class AppUtil {

    /** 微信开放平台 AppId */
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";

    public static final String LEAVE_FOR_WECHAT_MESSAGE = "即将离开匠猫，打开“微信”";
    public static final String LOCATION_PERMISSION_TITLE = "位置权限使用说明";
    public static final String LOCATION_PERMISSION_REASON = "用于获取您的位置，为您展示附近的门店与服务";
    public static final String LOCATION_PERMISSION_DENIED_MESSAGE = "位置权限已被禁止，是否前往设置页面开启？";
    public static final String OPEN_WECHAT_TITLE = "打开微信";

    /**
     * Uses the application context, so no activity is needed, but AppCat must already be created.
     */
    public static void showToast(String text) {
        Toast.makeText(AppCat.getAppCatContext(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * 打开拨号界面并填入号码
     */
    public static void callPhone(Activity activity, String phone) {
        // ACTION_DIAL only opens the dialer with the number filled in; it places no call and needs
        // no call permission.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        activity.startActivity(intent);
    }

    public static void showDialog(Activity activity, String title, String message, String positive, String negative,
                                  DialogInterface.OnClickListener onPositive, DialogInterface.OnClickListener onNegative) {
        // A button still shows when its listener is null, and clicking it just dismisses the
        // dialog.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positive, onPositive)
                .setNegativeButton(negative, onNegative)
                .show();
    }

    public static String getProcessName(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Finds this process by matching its pid among the running processes; returns null if none
        // matches.
        for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
            if (info.pid == Process.myPid()) {
                return info.processName;
            }
        }
        return null;
    }
}
