/*
 * Shows a short toast saying there is no permission when invoked.
 */
package net.fenrevia.q5.fragment

import net.fenrevia.libroot.callback.Callback
import net.fenrevia.libroot.util.ViewUtils

object NoPermissionAction2 : Callback {
    override fun call() {
        ViewUtils.showToast("没有权限")
    }
}
