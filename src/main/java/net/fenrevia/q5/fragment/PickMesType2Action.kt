/*
 * Callback that opens the pick-message screen with the string extra "type" set to "2".
 */
package net.fenrevia.q5.fragment

import com.alibaba.android.arouter.launcher.ARouter
import net.fenrevia.libroot.callback.Callback

object PickMesType2Action : Callback {
    override fun call() {
        ARouter.getInstance().build("/zmrj/PickMesActivity").withString("type", "2").navigation()
    }
}
