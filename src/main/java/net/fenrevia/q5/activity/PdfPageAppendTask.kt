/*
 * Converts one written PDF file into print pages, appends them to the activity's pageBitmaps, and
 * prints the collected pages when the task for the last index runs.
 */
package net.fenrevia.q5.activity

import net.fenrevia.q5.ble.PrintPage
import java.io.File

internal class PdfPageAppendTask(private val activity: PrintActivity,
private val path: String,
private val index: Int,
private val pages: MutableList<String>) : Runnable {
    override fun run() {
        val list: List<PrintPage>? = activity.convertPdfToJpg(File(path), index)
        list?.also { activity.pageBitmaps.addAll(it) }
        if (index == pages.size - 1 && activity.pageBitmaps.isNotEmpty()) {
            activity.sendBitmapsToPrinter(activity.pageBitmaps)
        }
    }
}
