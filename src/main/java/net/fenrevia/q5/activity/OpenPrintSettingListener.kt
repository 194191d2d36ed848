/*
 * Dialog button listener that navigates to the PrintBleSettingActivity ARouter route without
 * dismissing the dialog itself.
 */
package net.fenrevia.q5.activity

import android.content.DialogInterface
import com.alibaba.android.arouter.launcher.ARouter

internal object OpenPrintSettingListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        ARouter.getInstance().build("/zmrj/PrintBleSettingActivity").navigation()
    }
}
