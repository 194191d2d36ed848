/*
 * Click callback that opens the /zmrj/WaybillCreateActivity route through ARouter without passing
 * any extras.
 */
package net.fenrevia.q5.fragment

import com.alibaba.android.arouter.launcher.ARouter
import net.fenrevia.libroot.callback.Callback

internal object WaybillCreateNavigator : Callback {
    override fun call() {
        ARouter.getInstance().build("/zmrj/WaybillCreateActivity").navigation()
    }
}
