/*
 * Two status-bar presets applied to an activity's window. Each call replaces the decor view's
 * system UI flags as a whole, so calling one after the other drops the first call's flags.
 * setTransparent lets the layout extend under the bar, and setWhite asks for dark icons on the
 * white bar.
 */
package com.lorvelia.artisancat;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;

/**
 * 状态栏工具
 */
public class StatusBarUtil {

    /**
     * 白色状态栏，深色图标
     */
    public static void setWhite(Activity activity) {
        Window window = activity.getWindow();
        window.setStatusBarColor(Color.WHITE);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /**
     * 透明状态栏，内容延伸到状态栏下
     */
    public static void setTransparent(Activity activity) {
        Window window = activity.getWindow();
        window.setStatusBarColor(Color.TRANSPARENT);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }
}
