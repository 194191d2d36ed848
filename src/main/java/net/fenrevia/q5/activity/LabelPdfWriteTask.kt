/*
 * Runnable that decodes the Base64 text held in an AtomicReference and writes the bytes to path,
 * replacing any file there. It then posts AddPdfPagesRunnable, built with this task, on the UI
 * thread of the observer's activity.
 */
package net.fenrevia.q5.activity

import android.util.Base64
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.atomic.AtomicReference
import net.fenrevia.libroot.util.LogUtil

/**
 * 将Base64内容写入PDF文件的异步任务
 */
class LabelPdfWriteTask(
        val observer: PdfSaveObserver,
        private val content: AtomicReference<String?>,
        val path: String,
        val index: Int,
        val list: List<String>
) : Runnable {

    override fun run() {
        // 解码Base64并写入本地
        val data = Base64.decode(content.get(), Base64.DEFAULT)
        val outputStream = FileOutputStream(File(path))
        outputStream.write(data, 0, data.size)
        outputStream.flush()
        outputStream.close()
        // 写入完成
        LogUtil.log("pdf下载成功")
        observer.activity.runOnUiThread(AddPdfPagesRunnable(this))
    }

}
