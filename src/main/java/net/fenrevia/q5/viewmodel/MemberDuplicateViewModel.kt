/*
 * Searches for duplicate members by keyword and posts the server's list to duplicateList. If
 * getJson returns null, no request is made and the list stays as it was.
 */
package net.fenrevia.q5.viewmodel

import androidx.lifecycle.MutableLiveData

import net.fenrevia.libroot.http.ApiClient
import net.fenrevia.libroot.base.BaseViewModel
import net.fenrevia.libroot.callback.LoadingView
import net.fenrevia.libroot.rx.BaseObserver
import net.fenrevia.libroot.rx.RxTransformers
import net.fenrevia.q5.model.resp.BnVipCf

class MemberDuplicateViewModel : BaseViewModel<LoadingView>() {

    val duplicateList = MutableLiveData<List<BnVipCf>>()
    val duplicateKeyword = MutableLiveData<String>()

    /**
     * 筛查重复会员
     */
    fun checkDuplicate(str: String) {
        val map = hashMapOf<String, Any>().apply {
            // The text is sent unchanged as the keyword query value, with no trimming or empty
            // check, so an empty string is still sent.
            put("keyword", str)
        }
        ApiClient.getInstance().getJson("/mms/member/duplicate/list", map)?.apply {
            compose(RxTransformers.ioToMain()).compose(RxTransformers.parseList(BnVipCf::class.java))
                    .subscribeWith(object : BaseObserver<List<BnVipCf>>(view) {
                        override fun onSuccess(bnRsps: List<BnVipCf>) {
                            // Each successful reply replaces the list wholesale, including with an
                            // empty list.
                            duplicateList.setValue(bnRsps)
                        }

                        override fun onError(e: Throwable) {
                            super.onError(e)
                        }

                    }).apply { addDisposable(this) }
        }
    }
}
