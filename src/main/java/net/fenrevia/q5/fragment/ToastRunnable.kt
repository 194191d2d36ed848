/*
 * Runnable that shows a fixed failure toast through `ViewUtils` when run.
 */
package net.fenrevia.q5.fragment

import net.fenrevia.libroot.util.ViewUtils

internal object ToastRunnable : Runnable {
    override fun run() {
        ViewUtils.showToast("下载失败")
    }
}
