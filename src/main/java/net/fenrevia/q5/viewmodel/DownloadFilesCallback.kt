/*
 * Drives the one-at-a-time download loop started by PickOrderViewModel3.downloadFiles, sharing the
 * ids queue and the collected imgList across every step.
 */
package net.fenrevia.q5.viewmodel

import net.fenrevia.libroot.callback.LoadingView
import net.fenrevia.libroot.rx.BaseObserver
import net.fenrevia.q5.model.pram.BnUpImgFilePram

class DownloadFilesCallback(
    view: LoadingView,
    private val viewModel: PickOrderViewModel3,
    private val ids: ArrayList<Long>,
    private val imgList: ArrayList<BnUpImgFilePram>
) : BaseObserver<BnUpImgFilePram>(view) {

    override fun onSuccess(t: BnUpImgFilePram) {
        // Drops the id just fetched, which downloadFiles took from index 0; for example, ids [7,
        // 9] becomes [9], so the next request is for 9.
        ids.removeAt(0)
        imgList.add(t)

        // Only once the queue is empty is the whole list posted; otherwise the next download
        // starts with the same two lists.
        if (ids.isEmpty()) {
            viewModel.downloadedFiles.setValue(imgList)
        } else {
            viewModel.downloadFiles(ids, imgList)
        }
    }
}
