/* Stand-in for the maker's unpublished API library (com.lorvelia.api): the common request parameters. */
package com.lorvelia.api.network;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.lorvelia.supreme.sdk.utils.TSDKActivityUtils;

import java.util.HashMap;
import java.util.Map;

public class TCommonParamsManager {

    /** Parameters of this device and app, in a new map each call. */
    public static Map<String, String> getPublicParams() {
        Context context = TSDKActivityUtils.getApplication();
        Map<String, String> params = new HashMap<>();
        params.put("platform", "android");
        params.put("os_version", Build.VERSION.RELEASE);
        params.put("brand", Build.BRAND);
        params.put("model", Build.MODEL);
        params.put("package", context.getPackageName());
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            params.put("app_version", info.versionName);
            params.put("app_version_code", String.valueOf(info.versionCode));
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return params;
    }
}
