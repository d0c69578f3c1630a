/* Stand-in for the maker's unpublished SDK utilities (com.lorvelia.supreme.sdk.utils): the application and the
 * activity in front, tracked from init on. */
package com.lorvelia.supreme.sdk.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class TSDKActivityUtils {

    private static Application application;
    private static Activity topActivity;

    public static void init(Application app) {
        application = app;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                topActivity = activity;
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (topActivity == activity) {
                    topActivity = null;
                }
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
        });
    }

    public static Application getApplication() {
        return application;
    }

    /** @return the activity now in front */
    public static Activity getTopActivity() {
        return topActivity;
    }
}
