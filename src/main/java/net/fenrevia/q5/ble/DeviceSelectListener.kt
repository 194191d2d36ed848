/*
 * Callback through which a device list reports the tapped device.
 */
package net.fenrevia.q5.ble

import android.bluetooth.BluetoothDevice

interface DeviceSelectListener {
  fun onDeviceSelected(device: BluetoothDevice)
}
