package net.fenrevia.q5.activity

import net.fenrevia.libroot.utils.ViewUtils

object ShowDownloadFailedRunnable : Runnable {

    override fun run() {
        ViewUtils.toast("下载失败")
    }

}
