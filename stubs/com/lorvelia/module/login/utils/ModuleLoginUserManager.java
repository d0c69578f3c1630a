/* Stand-in for the maker's unpublished sign-in module (com.lorvelia.module.login): the signed-in user, kept in
 * the app's storage. */
package com.lorvelia.module.login.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.lorvelia.api.entity.user.TUser;
import com.lorvelia.supreme.sdk.utils.TSDKActivityUtils;

public class ModuleLoginUserManager {

    private static final ModuleLoginUserManager instance = new ModuleLoginUserManager();

    public static ModuleLoginUserManager getInstance() {
        return instance;
    }

    private SharedPreferences prefs() {
        return TSDKActivityUtils.getApplication().getSharedPreferences("module_login_user", Context.MODE_PRIVATE);
    }

    /** @return the signed-in user, or null when none */
    public TUser getUser() {
        String json = prefs().getString("user", null);
        return json == null ? null : JSON.parseObject(json, TUser.class);
    }

    /** Replaces the held user with the one given. */
    public void invalidateUser(TUser user) {
        if (user == null) {
            clearUser();
        } else {
            prefs().edit().putString("user", JSON.toJSONString(user)).apply();
        }
    }

    /** Signs out. */
    public void clearUser() {
        prefs().edit().remove("user").apply();
    }
}
