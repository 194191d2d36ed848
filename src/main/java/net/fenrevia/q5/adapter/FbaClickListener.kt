/*
 * Single-method callback that hands a selected BnDestFBAFba to its listener.
 */
package net.fenrevia.q5.adapter

import net.fenrevia.q5.model.resp.BnDestFBAFba

interface FbaClickListener {

    fun onFbaSelected(bnDestFBAFba: BnDestFBAFba)
}
