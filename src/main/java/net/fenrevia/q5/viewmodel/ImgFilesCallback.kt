/*
 * Receives the file records parsed for PickOrderViewModel3.loadImgFiles and posts the list to
 * imgFiles through onImgFilesLoaded.
 */
package net.fenrevia.q5.viewmodel

import net.fenrevia.libroot.callback.LoadingView
import net.fenrevia.libroot.rx.BaseObserver
import net.fenrevia.q5.model.pram.BnUpImgFilePram

class ImgFilesCallback(
    view: LoadingView,
    private val viewModel: PickOrderViewModel3
) : BaseObserver<List<BnUpImgFilePram>>(view) {

    override fun onSuccess(bnRsps: List<BnUpImgFilePram>) { onImgFilesLoaded(bnRsps)
    }

    private fun onImgFilesLoaded(bnRsps: List<BnUpImgFilePram>) {
        viewModel.imgFiles.setValue(bnRsps)
    }
}
