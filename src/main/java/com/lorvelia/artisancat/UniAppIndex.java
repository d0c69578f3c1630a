/*
 * Starts the uni-app mini program by racing an update download against a 4-second timer. Whichever
 * finishes first claims hasLaunched and goes through open, which waits 1.5 s on the first start
 * and 1 s afterwards before calling openUniApp. openUniApp first releases a locally saved .wgt
 * package into the run path on the main looper, or starts directly when there is no such package.
 * start opens the app through DCUniMPSDK and records the instance in uniMap and uniAppIds.
 * initUniAppConfig sets up the SDK and its close callback, but nothing in the launch path calls
 * it.
 */
package com.lorvelia.artisancat;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.lorvelia.artisancat.util.AppUtil;

import io.dcloud.feature.sdk.DCSDKInitConfig;
import io.dcloud.feature.sdk.DCUniMPSDK;
import io.dcloud.feature.sdk.Interface.IDCUniMPPreInitCallback;
import io.dcloud.feature.sdk.Interface.IUniMP;
import io.dcloud.feature.sdk.Interface.IUniMPOnCloseCallBack;
import io.dcloud.feature.unimp.config.IUniMPReleaseCallBack;
import io.dcloud.feature.unimp.config.UniMPOpenConfiguration;
import io.dcloud.feature.unimp.config.UniMPReleaseConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * UniApp 主入口管理类
 */
public class UniAppIndex {

    private static final String TAG = "UniAppIndex";

    /**
     * 匠猫 - UniApp 主应用 AppId
     */
    public static String UNI_ID_JIANG_MAP = "__UNI__54336FB";

    /**
     * 当前顶部 Activity
     */
    private static Activity topActivity;

    /**
     * UniApp 实例映射表
     */
    private static HashMap<String, IUniMP> uniMap = new HashMap<>();

    /**
     * 已打开的 UniApp ID 列表
     */
    private static List<String> uniAppIds = new ArrayList<>();

    /**
     * 启动延迟时间（毫秒）
     */
    private static final long defStartDelayed = 1000;
    /**
     * Used until the first delayed callback has actually run. An open cancelled before it fires
     * keeps this longer delay for the next attempt.
     */
    private static final long firstStartDelayed = 1500;

    /**
     * 是否为首次启动
     */
    private static boolean isFirstStart = true;

    /**
     * 启动延迟 Handler
     */
    private static Handler uniStartHandler = new Handler();
    
    /**
     * 主线程Handler
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    
    /**
     * 是否已经进行过启动
     */
    private static AtomicBoolean hasLaunched = new AtomicBoolean(false);

    /**
     * 获取指定的 UniApp 实例
     * @param uniAppId UniApp 应用 ID
     * @return IUniMP 实例
     */
    public static IUniMP getUni(String uniAppId) {
        // Returns null for an ID that was never started successfully; after repeated starts of the
        // same ID it holds the latest instance.
        return uniMap.get(uniAppId);
    }

    /**
     * 设置当前顶部 Activity
     * @param topActivity 当前顶部 Activity
     */
    public static void setTopActivity(Activity topActivity) {
        UniAppIndex.topActivity = topActivity;
    }

    /**
     * 获取当前顶部 Activity
     * @return 当前顶部 Activity
     */
    public static Activity getTopActivity() {
        return topActivity;
    }

    /**
     * 将任务退到后台
     */
    public static void moveTaskToBack() {
        if (topActivity != null) {
            // Passing true moves the whole task back even when topActivity is not the task's root
            // activity.
            topActivity.moveTaskToBack(true);
        }
    }

    /**
     * 打开匠猫应用
     * 
     * 尝试下载更新并最多等待4秒，如果4秒内下载成功就使用新包启动，否则直接启动
     * 
     * @param context 上下文
     */
    public static void goUniApp(Context context) {
        Log.d(TAG, "goUniApp() bbc>> with: 开始启动流程");
        
        // 标记尚未启动，保证只启动一次
        hasLaunched.set(false);
        
        // 4秒超时，无论结果都启动
        mainHandler.postDelayed(() -> {
            // getAndSet returns the previous value, so only the first of the timer and the three
            // update callbacks sees false and launches. For example, if the download succeeds at
            // 2.5 s, the callback launches and the timer is dropped; if it finishes at 5 s, the
            // timer has already launched.
            if (!hasLaunched.getAndSet(true)) {
                Log.d(TAG, "goUniApp() bbc>> with: 4秒超时，直接启动");
                openUniAppWithDelay(context);
            }
        }, 4000);
        
                // 开始下载更新 - 检查是否有新版本
        Log.d(TAG, "goUniApp() bbc>> with: 开始下载更新");
        // The update check runs alongside the timer, and each of its three outcomes leads to the
        // same open path, differing only in what is logged.
        TUniAppManager.updateUniAppWithCallback(context, new TUniAppManager.UpdateCallback() {
            @Override
            public void onDownloadSuccess(String appId) {
                Log.d(TAG, "goUniApp() bbc>> with: 下载成功 = [" + appId + "]");
                if (!hasLaunched.getAndSet(true)) {
                    // 取消4秒定时器
                    mainHandler.removeCallbacksAndMessages(null);
                    Log.d(TAG, "goUniApp() bbc>> with: 4秒内完成，使用新包启动");
                    openUniAppWithDelay(context);
                } else {
                    // Only this success path logs a late result; the failure and no-update
                    // callbacks do nothing once the timer has launched.
                    Log.d(TAG, "goUniApp() bbc>> with: 下载完成但已超时启动");
                }
            }
            
            @Override
            public void onDownloadFailed(String appId, Exception e) {
                Log.d(TAG, "goUniApp() bbc>> with: 下载失败 = [" + appId + ", error:" + e.getMessage() + "]");
                if (!hasLaunched.getAndSet(true)) {
                    // 取消4秒定时器
                    mainHandler.removeCallbacksAndMessages(null);
                    Log.d(TAG, "goUniApp() bbc>> with: 下载失败，直接启动");
                    openUniAppWithDelay(context);
                }
            }
            
            @Override
            public void onNoUpdate(String appId) {
                Log.d(TAG, "goUniApp() bbc>> with: 无需更新 = [" + appId + "]");
                if (!hasLaunched.getAndSet(true)) {
                    // 取消4秒定时器
                    mainHandler.removeCallbacksAndMessages(null);
                    Log.d(TAG, "goUniApp() bbc>> with: 无更新，直接启动");
                    openUniAppWithDelay(context);
                }
            }
        });
    }



    /**
     * 执行延迟启动
     */
    private static void openUniAppWithDelay(Context context) {
        Log.d(TAG, "openUniAppWithDelay() bbc>> with: 执行原有启动逻辑");
        // No init callback is passed, so open only schedules openUniApp for UNI_ID_JIANG_MAP after
        // the start delay.
        open(context, UNI_ID_JIANG_MAP, null);
    }

    /**
     * 检查启动延迟
     * @param initCallback 初始化完成回调接口
     */
    private static void checkStartDelayed(OnUniAppInitCallback initCallback) {
        // The static initializer's new Handler() binds to the looper of the thread that loads this
        // class, and the delayed runnables run on that thread.
        if (uniStartHandler == null) uniStartHandler = new Handler();
        // Dropping pending runnables means that rapid repeated opens launch only once. For
        // example, two calls 300 ms apart give a single openUniApp 1 s (or 1.5 s) after the second
        // call.
        uniStartHandler.removeCallbacksAndMessages(null);

        if (!isFirstStart) {
            uniStartHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (initCallback != null) {
                        initCallback.onUniAppInit();
                    }
                }
            }, defStartDelayed);
        } else {
            uniStartHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (initCallback != null) {
                        initCallback.onUniAppInit();
                    }
                    // Cleared only once the first delayed run has fired, so every later open uses
                    // defStartDelayed.
                    isFirstStart = false;
                }
            }, firstStartDelayed);
        }
    }

    /**
     * 延迟打开指定的 UniApp 应用
     * @param context 上下文
     * @param uniAppId UniApp 应用 ID
     * @param initCallback 初始化完成回调
     */
    private static void open(Context context, String uniAppId, OnUniAppInitCallback initCallback) {
        checkStartDelayed(new OnUniAppInitCallback() {
            @Override
            public void onUniAppInit() {
                // The extras are passed as null; openUniApp does not read them.
                openUniApp(context, uniAppId, null, null);
                if (initCallback != null) initCallback.onUniAppInit();
            }
        });
    }

    /**
     * 启动 UniApp 应用，若本地存在 .wgt 包则先释放到运行目录再启动
     * @param context 上下文
     * @param uniAppId UniApp 应用 ID
     * @param extraData 未使用
     * @param extraDataKey 未使用
     */
    public static void openUniApp(Context context, String uniAppId, String extraData, String extraDataKey){
        if (context == null || TextUtils.isEmpty(uniAppId)){
            return;
        }
        // Resolves to <getSavePath>/<uniAppId>.wgt, the same folder getSavePath exposes to the
        // rest of the package.
        String wgtPath = getSavePath(context) + File.separator + uniAppId + ".wgt";
        if (new File(wgtPath).exists()){
            UniMPReleaseConfiguration uniMPReleaseConfiguration = new UniMPReleaseConfiguration();
            uniMPReleaseConfiguration.wgtPath = wgtPath;
            // The release runs on the main looper, and start is reached only from the SDK's
            // release callback, not synchronously from this method.
            getMainThreadHandler().post(new Runnable() {
                @Override
                public void run() {
                    DCUniMPSDK.getInstance().releaseWgtToRunPath(uniAppId, uniMPReleaseConfiguration, new IUniMPReleaseCallBack() {
                        @Override
                        public void onCallBack(int code, Object pArgs) {
                            Log.e("unimp", "code ---  "+code+"  pArgs --"+pArgs);

                            // 1 表示释放成功
                            if (code == 1) {
                                // For any other code nothing is opened, and the log line above is
                                // the only record of the result.
                                start(context, uniAppId);
                            }
                        }
                    });
                }
            });

        }else {
            // Without a local package the app is opened directly, with no release step.
            start(context, uniAppId);
        }
    }

    /**
     * 开始启动 UniApp 应用（私有方法）
     * @param context 上下文
     * @param uniAppId UniApp 应用 ID
     */
    private static void start(Context context, String uniAppId) {
        try {
            // The event callback is registered again on every start, always pointing at the
            // UniAppEvent singleton.
            DCUniMPSDK.getInstance().setOnUniMPEventCallBack(UniAppEvent.getInstance());

            Log.e("initUniAppConfig", "start---- getProcessName ---"+AppUtil.getProcessName(context));

            UniMPOpenConfiguration configuration = new UniMPOpenConfiguration();
            configuration.splashClass = UniSplashView.class;
            // 使用亮色模式
            configuration.extraData.put("darkmode", "light");
            // If openUniMP throws, the catch below logs the error and neither uniMap nor uniAppIds
            // is updated.
            IUniMP uniMP = DCUniMPSDK.getInstance().openUniMP(context, uniAppId, configuration);

            // put replaces any earlier instance for this ID, while uniAppIds gains one entry on
            // every successful start, duplicates included.
            uniMap.put(uniAppId, uniMP);
            uniAppIds.add(uniAppId);
        } catch (Exception e) {
            Log.e("unimp", "start failed: " + uniAppId, e);
        }
    }

    /**
     * 初始化 UniApp 配置
     * @param context 应用上下文
     */
    public static void initUniAppConfig(Context context) {
        // Disables the capsule and background running, and supplies the OAID from Utils.
        DCSDKInitConfig config = new DCSDKInitConfig.Builder()
                .setCapsule(false)
                .setEnableBackground(false)
                .setCustomOAID(Utils.getUniUseOaid())
                .build();
        // The init result is only logged; start does not wait for it or check it.
        DCUniMPSDK.getInstance().initialize(context, config, new IDCUniMPPreInitCallback() {
            @Override
            public void onInitFinished(boolean success) {
                Log.d("TUniAppManager", "onInitFinished() bbc>> with: success = [" + success + "]");
            }
        });
        DCUniMPSDK.getInstance().setUniMPOnCloseCallBack(new IUniMPOnCloseCallBack() {
            @Override
            public void onClose(String appId) {
                Log.d("TUniAppManager", "onClose() bbc>> with: appId = [" + appId + "]");
            }
        });
    }

    /**
     * 获取保存路径
     * @param context 上下文
     * @return 保存路径
     */
    static String getSavePath(Context context) {
        // Appends /UniAPP to the cache directory from Utils; openUniApp looks for <appId>.wgt
        // inside this folder.
        return Utils.getCacheDir(context).getPath() + "/UniAPP";
    }

    /**
     * 获取主线程 Handler
     * @return 主线程 Handler
     */
    public static Handler getMainThreadHandler() {
        // Creates a new handler on each call, always bound to the main looper, so posted work runs
        // on the UI thread.
        return new Handler(Looper.getMainLooper());
    }

}
