/*
 * Renders the task's PDF file into the activity's shared page list; when the task for the list's
 * last index runs and pages exist, prints them all.
 */
package net.fenrevia.q5.activity

import java.io.File

class AddPdfPagesRunnable(private val task: LabelPdfWriteTask) : Runnable {

    override fun run() {
        val current = task.observer.activity
        val ls = current.renderPages(File(task.path), task.index)
        if (ls != null) {
            current.pages.addAll(ls)
        }
        if (task.index == task.list.size - 1 && current.pages.isNotEmpty()) {
            current.printPages(current.pages)
        }
    }

}
