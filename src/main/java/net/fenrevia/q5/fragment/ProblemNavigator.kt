/*
 * Click callback that opens the /zmrj/ProblemActivity route through ARouter with no extras.
 */
package net.fenrevia.q5.fragment

import com.alibaba.android.arouter.launcher.ARouter
import net.fenrevia.libroot.callback.Callback

internal object ProblemNavigator : Callback {
    override fun call() {
        ARouter.getInstance().build("/zmrj/ProblemActivity").navigation()
    }
}
