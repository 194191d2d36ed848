/*
 * Callback that SignLogDialog calls with a tapped BnDPUser row.
 */
package net.fenrevia.q5.dialog

import net.fenrevia.q5.model.resp.BnDPUser

interface OnSignLogSelectListener {
    fun onSignLogSelected(dialog: SignLogDialog, user: BnDPUser)
}
