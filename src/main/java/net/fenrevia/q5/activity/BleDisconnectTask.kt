/*
 * Closes the printer connection through PrinterManager, only when a port manager currently exists.
 */
package net.fenrevia.q5.activity

import net.fenrevia.q5.ble.PrinterManager

/**
 * 断开蓝牙连接任务。
 */
internal object BleDisconnectTask : Runnable {
    /**
     * 断开蓝牙连接。
     */
    override fun run() {
        if (PrinterManager.getPortManager() != null) {
            PrinterManager.close()
        }
    }
}
