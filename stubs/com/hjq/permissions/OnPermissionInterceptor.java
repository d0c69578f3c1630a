/* Stand-in for the XXPermissions library (com.hjq.permissions), which no registry serves. */
package com.hjq.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public interface OnPermissionInterceptor {

    /** Asks the system for the permissions and reports its answer to the callback. */
    default void launchPermissionRequest(Activity activity, List<String> allPermissions, OnPermissionCallback callback) {
        ActivityResultLauncher<?>[] launcher = new ActivityResultLauncher<?>[1];
        // This stub sends the request through the activity's result registry, so it needs a
        // ComponentActivity and fails with a ClassCastException on a plain Activity; XXPermissions
        // itself takes any Activity.
        launcher[0] = ((ComponentActivity) activity).getActivityResultRegistry().register("XXPermissions",
                new ActivityResultContracts.RequestMultiplePermissions(), (Map<String, Boolean> result) -> {
                    launcher[0].unregister();
                    List<String> granted = new ArrayList<>();
                    List<String> denied = new ArrayList<>();
                    for (String permission : allPermissions) {
                        if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                            granted.add(permission);
                        } else {
                            denied.add(permission);
                        }
                    }
                    if (!granted.isEmpty()) {
                        callback.onGranted(granted, denied.isEmpty());
                    }
                    if (!denied.isEmpty()) {
                        boolean never = false;
                        for (String permission : denied) {
                            never |= !activity.shouldShowRequestPermissionRationale(permission);
                        }
                        callback.onDenied(denied, never);
                    }
                });
        ((ActivityResultLauncher<String[]>) launcher[0]).launch(allPermissions.toArray(new String[0]));
    }
}
