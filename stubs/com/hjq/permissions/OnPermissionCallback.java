/* Stand-in for the XXPermissions library (com.hjq.permissions), which no registry serves. */
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {
    /** @param all whether every requested permission is granted */
    void onGranted(List<String> permissions, boolean all);

    /** @param never whether the system will not ask for one of them again */
    void onDenied(List<String> permissions, boolean never);
}
