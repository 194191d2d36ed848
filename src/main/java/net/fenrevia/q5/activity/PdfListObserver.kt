/*
 * Receives a list of PDF strings as an androidx lifecycle Observer and starts one background
 * WaybillPdfWriteTask per item, each with its own file under Downloads/Q5. Every task carries this
 * observer, its index and the whole list, so LoadFileItemsTask can reach the activity and detect
 * the batch's last item.
 */
package net.fenrevia.q5.activity

import android.os.Environment
import androidx.lifecycle.Observer
import net.fenrevia.libroot.util.BackgroundRunner
import net.fenrevia.libroot.util.LogUtil
import java.io.File
import java.util.concurrent.atomic.AtomicReference

internal class PdfListObserver(val activity: WaybillCreateActivity) : Observer<List<String>> {
    override fun onChanged(pdfList: List<String>) {
        savePdfs(pdfList)
    }

    /**
     * 将pdf解码成字节
     * 将字节写入磁盘，获取到文件对象
     */
    fun savePdfs(dataList: List<String>) {
        activity.hideLoading()
        // Drops pages left from an earlier batch, so only this list's pages are printed.
        activity.printPages.clear()
        dataList.forEachIndexed { index, s ->
            val path = Environment.getExternalStoragePublicDirectory("${Environment.DIRECTORY_DOWNLOADS}${File.separator}Q5${File.separator}")
            File(path.toString()).mkdirs()
            // Index plus millisecond timestamp keeps names unique within one batch, e.g. item 2
            // becomes Q5<millis>_2.pdf.
            val pdfFname: String = path.toString()+ "/Q5" + System.currentTimeMillis() + "_" + index + ".pdf"
            LogUtil.d(pdfFname)
            val pdfStr = AtomicReference<String?>(s.replace("\r\n", ""))
            BackgroundRunner.execute(WaybillPdfWriteTask(this, pdfStr, pdfFname, index,dataList))
        }
    }
}
