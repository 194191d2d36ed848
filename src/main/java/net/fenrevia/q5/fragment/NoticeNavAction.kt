/*
 * Callback that opens the notice screen through its router path when invoked.
 */
package net.fenrevia.q5.fragment

import com.alibaba.android.arouter.launcher.ARouter
import net.fenrevia.libroot.callback.Callback

object NoticeNavAction : Callback {
    override fun call() {
        ARouter.getInstance().build("/zmrj/NoticeActivity").navigation()
    }
}
