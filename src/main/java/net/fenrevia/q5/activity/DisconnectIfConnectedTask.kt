package net.fenrevia.q5.activity

import net.fenrevia.q5.ble.PrinterManager

internal object DisconnectIfConnectedTask : Runnable {
    override fun run() {
        if (PrinterManager.getConnection() != null) {
            PrinterManager.disconnect()
        }
    }
}
