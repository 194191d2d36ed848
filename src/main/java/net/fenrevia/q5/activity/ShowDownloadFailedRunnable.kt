/*
 * Runnable that shows a toast telling the user the download failed.
 */
package net.fenrevia.q5.activity

import net.fenrevia.libroot.util.ViewUtils

object ShowDownloadFailedRunnable : Runnable {

    override fun run() {
        ViewUtils.showToast("下载失败")
    }

}
