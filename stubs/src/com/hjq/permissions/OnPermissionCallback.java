/*
 * Stand-in for XXPermissions (com.hjq.permissions, com.github.getActivity:XXPermissions), which no registry serves.
 * Written from the calls Q5 makes.
 */
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {

    /**
     * Some permissions were granted.
     *
     * @param permissions the granted permissions
     * @param all         whether every requested permission was granted
     */
    void onGranted(List<String> permissions, boolean all);

    /**
     * Some permissions were denied.
     *
     * @param permissions the denied permissions
     * @param never       whether the user chose never to be asked again
     */
    default void onDenied(List<String> permissions, boolean never) {
    }
}
