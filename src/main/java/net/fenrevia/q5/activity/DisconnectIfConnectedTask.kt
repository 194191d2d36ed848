/*
 * Closes the printer connection when PrinterManager has a port manager; otherwise does nothing.
 */
package net.fenrevia.q5.activity

import net.fenrevia.q5.ble.PrinterManager

internal object DisconnectIfConnectedTask : Runnable {
    override fun run() {
        if (PrinterManager.getPortManager() != null) {
            PrinterManager.close()
        }
    }
}
