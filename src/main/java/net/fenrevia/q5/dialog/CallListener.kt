/*
 * Callback passing a PrintModeDialog and a BnDiaoyongResp result to its implementer.
 */
package net.fenrevia.q5.dialog

import net.fenrevia.q5.model.resp.BnDiaoyongResp

interface CallListener {
    fun onCallResult(dialog: PrintModeDialog, result: BnDiaoyongResp)
}
