/* Stand-in for the maker's unpublished sign-in module (com.lorvelia.module.login): the sign-in service is not
 * rebuilt. This signs nobody in; it sends the sign-in to the module's web page, as the module does when it must. */
package com.lorvelia.module.login.biz;

import android.app.Activity;

import com.lorvelia.module.login.event.ModuleLoginEventLogin;

import org.greenrobot.eventbus.EventBus;

public class ModuleLoginLoginHelper {

    /** The sign-in web page. */
    public static String loginPageUrl = "https://www.shop-site.example/login";

    public void loginAuth(Activity activity, int requestCode) {
        EventBus.getDefault().post(new ModuleLoginEventLogin(22, loginPageUrl));
    }
}
