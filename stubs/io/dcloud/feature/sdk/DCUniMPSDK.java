/* Stand-in for the DCloud uni mini-program runtime, which no registry serves: it keeps the app's callbacks,
 * unpacks .wgt packages into their run folders and shows an opened mini program's splash; it runs no mini program. */
package io.dcloud.feature.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import io.dcloud.feature.sdk.Interface.IDCUniMPAppSplashView;
import io.dcloud.feature.sdk.Interface.IDCUniMPPreInitCallback;
import io.dcloud.feature.sdk.Interface.IOnUniMPEventCallBack;
import io.dcloud.feature.sdk.Interface.IUniMP;
import io.dcloud.feature.sdk.Interface.IUniMPOnCloseCallBack;
import io.dcloud.feature.unimp.config.IUniMPReleaseCallBack;
import io.dcloud.feature.unimp.config.UniMPOpenConfiguration;
import io.dcloud.feature.unimp.config.UniMPReleaseConfiguration;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DCUniMPSDK {

    /** How long the splash stays before it is closed. */
    public static final long SPLASH_MILLIS = 1000;

    private static final DCUniMPSDK instance = new DCUniMPSDK();

    private Context context;
    private IOnUniMPEventCallBack eventCallBack;
    private IUniMPOnCloseCallBack closeCallBack;

    public static DCUniMPSDK getInstance() {
        return instance;
    }

    public void initialize(Context context, DCSDKInitConfig config, IDCUniMPPreInitCallback callback) {
        this.context = context.getApplicationContext();
        callback.onInitFinished(true);
    }

    public void setOnUniMPEventCallBack(IOnUniMPEventCallBack callBack) {
        eventCallBack = callBack;
    }

    /** Where the runtime delivers a mini program's native calls. */
    public IOnUniMPEventCallBack getOnUniMPEventCallBack() {
        return eventCallBack;
    }

    public void setUniMPOnCloseCallBack(IUniMPOnCloseCallBack callBack) {
        closeCallBack = callBack;
    }

    /** Unpacks the .wgt (a zip) into this app id's run folder. */
    public void releaseWgtToRunPath(String appId, UniMPReleaseConfiguration configuration, IUniMPReleaseCallBack callBack) {
        File runDir = new File(context.getFilesDir(), "unimp/" + appId + "/www");
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(configuration.wgtPath))) {
            int files = 0;
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                File out = new File(runDir, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else {
                    out.getParentFile().mkdirs();
                    Files.copy(zip, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    files++;
                }
            }
            if (files == 0) {
                throw new IOException("no files in " + configuration.wgtPath);
            }
            callBack.onCallBack(1, runDir.getPath());
        } catch (IOException e) {
            callBack.onCallBack(-1, e.toString());
        }
    }

    /** Shows the configured splash over the opening screen, closes it after SPLASH_MILLIS, and returns the instance. */
    public IUniMP openUniMP(Context context, String appId, UniMPOpenConfiguration configuration) throws Exception {
        IDCUniMPAppSplashView splash = (IDCUniMPAppSplashView) configuration.splashClass.newInstance();
        if (context instanceof Activity) {
            FrameLayout container = new FrameLayout(context);
            container.addView(splash.getSplashView(context, appId, null, null));
            ((Activity) context).addContentView(container, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            new Handler(Looper.getMainLooper()).postDelayed(() -> splash.onCloseSplash(container), SPLASH_MILLIS);
        }
        Log.i("DCUniMPSDK", "open " + appId + " " + configuration.extraData);
        return (event, data) -> {
            Log.i("DCUniMPSDK", appId + " <- " + event + " " + data);
            return true;
        };
    }
}
