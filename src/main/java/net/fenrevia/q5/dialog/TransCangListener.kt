/*
 * Callback receiving the BnTransCang tapped in a TransCangDialog.
 */
package net.fenrevia.q5.dialog

import net.fenrevia.q5.model.resp.BnTransCang

interface TransCangListener {
    fun onTransCangSelected(dialogPlate: TransCangDialog, bn: BnTransCang)
}
