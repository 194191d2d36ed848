/*
 * Background step that Base64-decodes one PDF string and writes the bytes to the given file. It
 * then posts a PdfPageAppendTask to the UI thread, so page conversion sees a complete file.
 */
package net.fenrevia.q5.activity

import android.util.Base64
import net.fenrevia.libroot.util.LogUtil
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.atomic.AtomicReference

internal class PdfWriteTask(private val activity: PrintActivity,
private val pdfStr: AtomicReference<String?>,
private val path: String,
private val index: Int,
private val pages: MutableList<String>) : Runnable {
    override fun run() {
        val bytes = Base64.decode(pdfStr.get(), Base64.DEFAULT)
        val fos = FileOutputStream(File(path))
        fos.write(bytes, 0, bytes.size)
        fos.flush()
        fos.close()
        LogUtil.d("pdf下载成功")
        activity.runOnUiThread(PdfPageAppendTask(activity, path, index, pages))
    }
}
