/*
 * Reads the CHANNEL meta-data string from this app's manifest through PackageManager, and returns
 * an empty string if the package lookup fails.
 */
package com.lorvelia.artisancat.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.lorvelia.artisancat.AppCat;

/**
 * 渠道号，取自清单中的 meta-data CHANNEL
 */
public class ChannelManager {

    public static String getChannel() {
        Context context = AppCat.getAppCatContext();
        try {
            return context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString("CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
