/*
 * Permission callback that, when the permission library reports a grant, caches the value 2 under
 * the current user's number followed by "status".
 */
package net.fenrevia.q5.activity

import com.hjq.permissions.OnPermissionCallback
import net.fenrevia.libroot.http.ApiClient
import net.fenrevia.libroot.util.CacheManager

internal object GrantedCallback : OnPermissionCallback {
    override fun onGranted(permissions: MutableList<String>, all: Boolean) {
        val userNo = ApiClient.getInfoUser().userNo
        CacheManager.getInstance().put("$userNo" + "status", 2)
    }
}
