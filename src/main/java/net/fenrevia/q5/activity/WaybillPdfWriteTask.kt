/*
 * Runnable that decodes the Base64 text in pdfStr when it runs and writes it to path, replacing
 * any file there. It then posts LoadFileItemsTask(this) on the UI thread of the observer's
 * activity, so that step can read path, index and list.
 */
package net.fenrevia.q5.activity

import android.util.Base64
import net.fenrevia.libroot.util.LogUtil
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.atomic.AtomicReference

internal class WaybillPdfWriteTask(
    val observer: PdfListObserver,
    private val pdfStr: AtomicReference<String?>,
    val path: String,
    val index: Int,
    val list: List<String>,
) : Runnable {
    override fun run() {
        val bytes = Base64.decode(pdfStr.get(), Base64.DEFAULT)
        val stream = FileOutputStream(File(path))
        stream.write(bytes, 0, bytes.size)
        stream.flush()
        stream.close()
        LogUtil.d("pdf下载成功")
        observer.activity.runOnUiThread(LoadFileItemsTask(this))
    }
}
