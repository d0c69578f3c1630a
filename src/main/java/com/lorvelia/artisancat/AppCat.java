/*
 * Holds the process-wide Application instance and a private preferences flag that records privacy
 * consent, and makes main-process setup wait on that flag. onCreate stores the instance before
 * anything else, because the static helpers for context, preferences and consent all read it. It
 * then registers a lifecycle callback that hands each resumed activity to UniAppIndex. It runs
 * initMainProcess right away only if consent was saved on an earlier run; otherwise a later caller
 * must call setAgree and then initMainProcess once the user agrees.
 */
package com.lorvelia.artisancat;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.lorvelia.supreme.sdk.utils.TSDKActivityUtils;

/**
 * 应用入口：记录隐私同意，同意后初始化主进程
 */
public class AppCat extends Application {

    /** 用户服务协议 */
    public static String userServiceUrl = "https://www.shop-site.example/agreement/user.html";
    /** 隐私政策 */
    public static String privacyUrl = "https://www.shop-site.example/agreement/privacy.html";
    /** 主小程序更新包地址，后接 "<appId>.wgt" */
    public static String uniUpdateUrl = "https://www.shop-site.example/uniapp/";

    /**
     * Set in onCreate and read by every static helper here, so onCreate must have run before any
     * of them is called.
     */
    private static AppCat appCat;

    public static Context getAppCatContext() {
        return appCat;
    }

    private static SharedPreferences prefs() {
        return appCat.getSharedPreferences("app_cat", MODE_PRIVATE);
    }

    /**
     * 记录用户已同意隐私政策
     */
    public static void setAgree() {
        // apply writes to disk in the background, but isAgree sees the new value at once from the
        // in-memory preferences.
        prefs().edit().putBoolean("agree", true).apply();
    }

    public static boolean isAgree() {
        // Stays false on this install until setAgree has been called at least once.
        return prefs().getBoolean("agree", false);
    }

    /**
     * 主进程初始化（需在同意隐私政策之后）
     */
    public static void initMainProcess() {
        UniAppIndex.initUniAppConfig(appCat);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before the isAgree check below, since prefs() reads this field.
        appCat = this;
        TSDKActivityUtils.init(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                // Only resume is tracked, so UniAppIndex always holds the activity that resumed
                // last; the other callbacks do nothing.
                UniAppIndex.setTopActivity(activity);
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        // On a first launch this is false, so initialisation waits until consent is given.
        if (isAgree()) {
            initMainProcess();
        }
    }
}
