/*
 * Single-method callback that hands a selected BnDestFBADest to its listener.
 */
package net.fenrevia.q5.adapter

import net.fenrevia.q5.model.resp.BnDestFBADest

interface FbaDestClickListener {

    fun onFbaDestSelected(bnDestFBADest: BnDestFBADest)
}
