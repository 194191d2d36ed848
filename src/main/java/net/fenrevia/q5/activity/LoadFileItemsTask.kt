/*
 * Runs once a PDF has been written to writeTask.path: it renders that file's pages into the
 * activity's shared printPages list. When the batch's last index finishes and pages exist, it
 * sends every collected page to the printer.
 */
package net.fenrevia.q5.activity

import java.io.File

internal class LoadFileItemsTask(private val writeTask: WaybillPdfWriteTask) : Runnable {
    override fun run() {
        writeTask.observer.activity.apply {
            val file = File(writeTask.path)
            val pageBitmaps = renderPdfPages(file)
            pageBitmaps?.let {
                printPages.addAll(it)
            }
            if (writeTask.index == writeTask.list.size - 1 && printPages.isNotEmpty()) {
                sendPagesToPrinter(printPages)
            }
        }
    }
}
