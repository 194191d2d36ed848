/*
 * Receives a list of encoded PDF strings from LiveData, hides the loading indicator, empties the
 * activity's page list and queues one LabelPdfWriteTask per string on BackgroundRunner. Each task
 * carries its index and the whole list, which is how AddPdfPagesRunnable knows when the last one
 * ran.
 */
package net.fenrevia.q5.activity

import android.os.Environment
import androidx.lifecycle.Observer
import java.io.File
import java.util.concurrent.atomic.AtomicReference
import net.fenrevia.libroot.util.BackgroundRunner
import net.fenrevia.libroot.util.LogUtil

class PdfSaveObserver(val activity: WaybillCreatePrintActivity) : Observer<List<String>> {

    override fun onChanged(it: List<String>) {
        savePdfs(it)
    }

    private fun savePdfs(it: List<String>) {
        activity.hideLoading()
        // Cleared before any task is queued, so pages from an earlier batch are not printed again.
        activity.pages.clear()
        for (i in it.indices) {
            val root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS + File.separator + "Q5" + File.separator)
            File(root.toString()).mkdirs()
            // Millisecond time plus index keeps names distinct within one batch, e.g. Q5<ms>_0.pdf
            // and Q5<ms>_1.pdf.
            val savPath = root.toString() + "/Q5" + System.currentTimeMillis() + "_" + i + ".pdf"
            LogUtil.log(savPath)
            val base64str = AtomicReference<String?>(it[i].replace("\r\n", ""))
            BackgroundRunner.execute(LabelPdfWriteTask(this, base64str, savPath, i, it))
        }
    }

}
