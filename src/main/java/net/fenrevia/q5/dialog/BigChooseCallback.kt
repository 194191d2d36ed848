/*
 * Receives the BnProductDaleiResp tapped in a BigChooseDialog, together with that dialog.
 */
package net.fenrevia.q5.dialog

import net.fenrevia.q5.model.resp.BnProductDaleiResp

interface BigChooseCallback {
    fun onSelected(dialog: BigChooseDialog, item: BnProductDaleiResp)
}
