/*
 * Non-cancelable dialog that shows a download as a percentage bar plus a text of kilobytes done,
 * total kilobytes and percent. updateProgress can be called again for each new amount.
 */
package net.fenrevia.q5.dialog

import android.content.Context
import android.widget.ProgressBar
import android.widget.TextView
import net.fenrevia.libroot.base.BaseDialog
import net.fenrevia.q5.R

/** 下载进度弹窗：已下载 / 总大小 */
class DownloadProgressDialog(ctx: Context, private var progress: Int, private var size: Int) : BaseDialog(ctx) {

    init {
        setCancelable(false)
        updateProgress(progress, size)
    }

    fun updateProgress(progress: Int, size: Int) {
        this.progress = progress
        this.size = size
        // Long math keeps progress × 100 from overflowing an Int; 5,242,880 of 10,485,760 bytes
        // gives 50, and a size of 0 gives 0.
        val percent = if (size > 0) (progress.toLong() * 100 / size).toInt() else 0
        findViewById<ProgressBar>(R.id.pbDownload)?.progress = percent
        findViewById<TextView>(R.id.tvDownloadProgress)?.text =
            context.getString(R.string.download_progress, progress / 1024, size / 1024, percent)
    }

    override fun getLayoutId() = R.layout.dialog_download_progress
}
