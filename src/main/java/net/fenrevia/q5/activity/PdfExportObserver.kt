/*
 * Saves each Base64 PDF string from a LiveData update into Downloads/Q5 and prints the rendered
 * pages. For every string a SavePdfTask decodes it and writes the file on a BackgroundRunner
 * thread, then ReloadPdfListTask renders it on the UI thread and appends its pages to the
 * activity's shared pageBitmaps list. That list is cleared at the start of each update, and the
 * task for the last index prints whatever pages have been collected by then.
 */
package net.fenrevia.q5.activity

import android.os.Environment
import androidx.lifecycle.Observer
import net.fenrevia.libroot.util.BackgroundRunner
import net.fenrevia.libroot.util.LogUtil
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.atomic.AtomicReference

internal class PdfExportObserver(private val activity: BagActivity) : Observer<List<String>> {
    override fun onChanged(pdfList: List<String>?) {
        exportPdfs(pdfList)
    }

    private fun exportPdfs(pdfList: List<String>?) {
        activity.hideLoading()
        activity.pageBitmaps.clear()
        for (i in pdfList!!.indices) {
            val pdfDir =
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS + File.separator + "Q5" + File.separator)

            File(pdfDir.toString()).mkdirs()
            // The name joins the current time in milliseconds and the index, so index 2 gives
            // Q5<millis>_2.pdf and files from one update do not collide.
            val targetPdf = pdfDir.toString() + "/" + "Q5" + System.currentTimeMillis() + "_" + i + ".pdf"
            LogUtil.log(targetPdf)
            // CRLF line breaks are stripped before decoding.
            val pdfStr = AtomicReference<String?>(pdfList[i].replace("\r\n", ""))
            BackgroundRunner.execute(SavePdfTask(pdfStr, targetPdf, i, pdfList))
        }
    }

    // Writes one Base64-encoded PDF to disk, then continues on the UI thread.
    private inner class SavePdfTask(
        private val pdfStr: AtomicReference<String?>,
        private val path: String?,
        private val index: Int,
        private val list: List<String?>
    ) : Runnable {
        override fun run() {
            // Flag 0 is Base64.DEFAULT.
            val pdfAsBytes: ByteArray = android.util.Base64.decode(pdfStr.get(), 0)
            val os = FileOutputStream(File(path))
            os.write(pdfAsBytes, 0, pdfAsBytes.size)
            os.flush()
            os.close()
            LogUtil.log("pdf下载成功")
            activity.runOnUiThread(ReloadPdfListTask())
        }

        // Renders the saved PDF and shows all pages once the last one is in.
        private inner class ReloadPdfListTask : Runnable {
            override fun run() {
                val images = activity.renderPdfPages(File(path))
                images?.let { activity.pageBitmaps.addAll(it) }
                // Only the task for the final index prints, and only when at least one page was
                // rendered.
                if (index == list.size - 1) {
                    if (activity.pageBitmaps.isNotEmpty()) {
                        activity.printPages(activity.pageBitmaps)
                    }
                }
            }
        }
    }
}
