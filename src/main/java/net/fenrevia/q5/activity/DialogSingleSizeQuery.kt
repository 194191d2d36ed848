/*
 * Same row editor and result as DialogSingleSize, reachable under its own route path.
 */
package net.fenrevia.q5.activity

import com.alibaba.android.arouter.facade.annotation.Route

@Route(path = "/zmrj/DialogSingleSizeQuery")
class DialogSingleSizeQuery : DialogSingleSize()
