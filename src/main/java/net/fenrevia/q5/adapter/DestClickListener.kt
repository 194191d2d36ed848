/*
 * DestAdapter calls this with the destination on the row that was tapped.
 */
package net.fenrevia.q5.adapter

import net.fenrevia.q5.model.resp.BnDest

interface DestClickListener {

    fun onDestSelected(bnDest: BnDest)
}
