/*
 * Singleton click callback that opens the /zmrj/PrintBleSettingActivity route through ARouter, for
 * use as a shared click handler.
 */
package net.fenrevia.q5.activity

import com.alibaba.android.arouter.launcher.ARouter
import net.fenrevia.libroot.callback.Callback

internal object PrintBleSettingAction : Callback {
    override fun call() {
        ARouter.getInstance().build("/zmrj/PrintBleSettingActivity").navigation()
    }
}
