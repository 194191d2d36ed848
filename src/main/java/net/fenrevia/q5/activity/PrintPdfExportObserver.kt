/*
 * Observer that receives a list of Base64 PDF strings, hides the loading indicator and clears the
 * activity's pageBitmaps. It then starts one PdfWriteTask per string on a background runner,
 * writing each to the public Downloads/Q5 folder.
 */
package net.fenrevia.q5.activity

import android.os.Environment
import androidx.lifecycle.Observer
import net.fenrevia.libroot.util.BackgroundRunner
import net.fenrevia.libroot.util.LogUtil
import java.io.File
import java.util.concurrent.atomic.AtomicReference

internal class PrintPdfExportObserver<T>(private val activity: PrintActivity) : Observer<T> {
    override fun onChanged(pdfStrs: T?) {
        exportPdfs(pdfStrs as MutableList<String>)
    }

    fun exportPdfs(pdfStrs: MutableList<String>) {
        activity.hideLoading()

        activity.pageBitmaps.clear()

        pdfStrs.forEachIndexed { index: Int, pdfStr: String ->
            val path = Environment.getExternalStoragePublicDirectory("${Environment.DIRECTORY_DOWNLOADS}${File.separator}Q5${File.separator}")
            val file = File(path.toString())
            file.mkdirs()
            // The timestamp plus index keeps file names distinct within one batch, e.g. the third
            // string ends in _2.pdf.
            val outPath = path.toString() + "/Q5" + System.currentTimeMillis() + "_" + index + ".pdf"
            LogUtil.d(outPath)
            val pdfStrRef = AtomicReference<String?>(pdfStr.replace("\r\n", ""))
            BackgroundRunner.execute(PdfWriteTask(activity, pdfStrRef, outPath, index, pdfStrs))
        }
    }
}
