/*
 * Closes the printer connection through PrinterManager, but only when a port manager currently
 * exists.
 */
package net.fenrevia.q5.activity

import net.fenrevia.q5.ble.PrinterManager

object BleStopRunnable : Runnable {

    override fun run() {
        if (PrinterManager.getPortManager() != null) {
            PrinterManager.close()
        }
    }

}
