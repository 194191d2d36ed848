/*
 * Shows each Bluetooth device as one text row holding its name and address.
 */
package net.fenrevia.q5.ble

import android.bluetooth.BluetoothDevice
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import net.fenrevia.q5.R

class BltListAdapter(ls: MutableList<BluetoothDevice>,
                     val inteCall: DeviceSelectListener) :
  BaseQuickAdapter<BluetoothDevice, BaseViewHolder> (R.layout.item_resouce, ls) {
  override fun convert(helper: BaseViewHolder, item: BluetoothDevice) {
    // A null name is printed as "null" by string concatenation.
    helper.setText(R.id.idractypertv, item.name + "   " + item.address)
    // Only the text view is clickable, not the whole row.
    helper.getView<TextView>(R.id.idractypertv).setOnClickListener {
      inteCall.onDeviceSelected(item)
    }
  }
}
