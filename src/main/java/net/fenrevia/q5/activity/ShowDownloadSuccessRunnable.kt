/*
 * Runnable that shows a toast telling the user the download succeeded.
 */
package net.fenrevia.q5.activity

import net.fenrevia.libroot.util.ViewUtils

object ShowDownloadSuccessRunnable : Runnable {

    override fun run() {
        ViewUtils.showToast("下载成功")
    }

}
