/*
 * Callback that opens the Bluetooth print settings screen by navigating to its ARouter route when
 * called.
 */
package net.fenrevia.q5.activity

import com.alibaba.android.arouter.launcher.ARouter
import net.fenrevia.libroot.callback.Callback

/**
 * 蓝牙打印设置回调。
 */
internal object BleSettingCallback : Callback {
    /**
     * 跳转至蓝牙打印设置界面。
     */
    override fun call() {
        ARouter.getInstance().build("/zmrj/PrintBleSettingActivity").navigation()
    }
}
