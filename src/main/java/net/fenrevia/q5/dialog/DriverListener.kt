/*
 * Callback receiving a filled BnDriver and the DriverDialog that produced it.
 */
package net.fenrevia.q5.dialog

import net.fenrevia.q5.model.resp.BnDriver

interface DriverListener {
    fun onDriverSelected(dialogPlate: DriverDialog, bn: BnDriver)
}
