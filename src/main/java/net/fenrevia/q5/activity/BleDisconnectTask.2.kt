package net.fenrevia.q5.activity

import net.fenrevia.q5.ble.PrinterManager

/**
 * 断开连接
 */
internal object BleDisconnectTask : Runnable{

    override fun run() {
        if (PrinterManager.getDevice() != null){
            PrinterManager.disconnect()
        }
    }
}
