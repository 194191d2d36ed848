/*
 * Declares a view model over a LoadingView that exposes no fields and sends no requests.
 */
package net.fenrevia.q5.viewmodel

import androidx.lifecycle.MutableLiveData
import net.fenrevia.libroot.base.BaseViewModel
import net.fenrevia.libroot.callback.LoadingView

class PlaceholderViewModel : BaseViewModel<LoadingView>() {
    init {
        // 创建后不保留引用
        MutableLiveData<Any>()
        MutableLiveData<Any>()
        MutableLiveData<Any>()
    }
}
