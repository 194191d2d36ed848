/*
 * Picks two Bluetooth printers, a "w" slot and a "t" slot, and keeps each one's name and MAC in
 * CacheManager. Tapping a slot first asks the system to turn Bluetooth on if it is off. Otherwise
 * it opens a dialog that lists bonded devices or leads to a search screen. A device picked in the
 * dialog, or returned by the search screen, is written to that slot's labels and saved under its
 * keys, and onResume reloads the saved values. The request code carries which slot is being set
 * through the whole flow.
 */
package net.fenrevia.q5.ble

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.text.TextUtils
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import net.fenrevia.libroot.base.DisposableActivity
import net.fenrevia.libroot.util.CacheManager
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.q5.R

@Route(path = "/zmrj/PrintBleSettingActivity")
class PrintBleSettingActivity : DisposableActivity() {
  override fun getLayoutId(): Int = R.layout.activity_ble_print

  @SuppressLint("CheckResult")
  private fun checkLocationPermission(){
    if(!XXPermissions.isGranted(this, Permission.ACCESS_FINE_LOCATION)){
      XXPermissions.with(this)
        .permission(Permission.ACCESS_FINE_LOCATION)
        .request { _, _ -> }
    }
  }

  override fun initTitle(view: TextView?) {
    view?.text = getString(R.string.print_setting)
    ARouter.getInstance().inject(this)
  }

  lateinit var bltAdapter:BluetoothAdapter
  lateinit var adapter: BltListAdapter
  private val devices = ArrayList<BluetoothDevice>()

  /**
   * The enable code only marks the prompt to turn Bluetooth on; the w and t codes name the slot
   * being set.
   */
  val enableRequestCode = 200
  val wRequestCode = 101
  val tRequestCode = 102


  /**
   * Cache keys holding each slot's saved name and MAC.
   */
  val wNameKey = "Ble_w_name"
  val wMacKey = "Ble_w_mac"
  val tNameKey = "Ble_t_name"
  val tMacKey = "Ble_t_mac"

  @SuppressLint("SetTextI18n", "CheckResult")
  override fun bindViewModel() {
    checkLocationPermission()
    val defaultAdapter: BluetoothAdapter? = BluetoothAdapter.getDefaultAdapter()

    // No Bluetooth hardware: the activity finishes before bltAdapter is set or any click listener
    // is installed.
    if (defaultAdapter == null) {
      // 设备不支持蓝牙，退出
      ViewUtils.showToast(getString(R.string.ble_not_support))
      finish()
      return
    }
    bltAdapter = defaultAdapter


    findViewById<LinearLayout>(R.id.wc_print_w_im).setOnClickListener {
      // When Bluetooth is off, the tap only asks to enable it; the user must tap again to pick a
      // device.
      if (!bltAdapter.isEnabled) {
        val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
        startActivityForResult(enableBtIntent, enableRequestCode)
      } else if (bltAdapter.isEnabled) {

        showDeviceDialog(wRequestCode)
      }
    }
    findViewById<LinearLayout>(R.id.wc_print_t_im).setOnClickListener {
      if (!bltAdapter.isEnabled) {
        val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
        startActivityForResult(enableBtIntent, enableRequestCode)
      } else if (bltAdapter.isEnabled) {
        showDeviceDialog(tRequestCode)
      }
    }
  }


  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // The search screen returns the chosen device in the ble_name and ble_mac extras.
    if (requestCode == wRequestCode && resultCode == Activity.RESULT_OK) {
      data?.let {
        val name = it.getStringExtra("ble_name")
        // An empty name shows the placeholder string, but the raw name is what gets cached.
        if(TextUtils.isEmpty(name)){
          findViewById<TextView>(R.id.wc_print_w_name).text =
            getString(R.string.ungroup)
        }else{
          findViewById<TextView>(R.id.wc_print_w_name).text = name
        }


        val mac = it.getStringExtra("ble_mac")
        findViewById<TextView>(R.id.wc_print_w_mac).text = mac

        CacheManager.get().save(wNameKey, name)
        CacheManager.get().save(wMacKey, mac)
      }
    }

    if (requestCode == tRequestCode && resultCode == Activity.RESULT_OK) {
      data?.let {
        val name = it.getStringExtra("ble_name")
        if(TextUtils.isEmpty(name)){
          findViewById<TextView>(R.id.wc_print_t_name).text =
            getString(R.string.ungroup)
        }else{
          findViewById<TextView>(R.id.wc_print_t_name).text = name
        }


        val mac = it.getStringExtra("ble_mac")
        findViewById<TextView>(R.id.wc_print_t_mac).text = mac

        CacheManager.get().save(tNameKey, name)
        CacheManager.get().save(tMacKey, mac)
      }
    }

    // The enable prompt's result only shows a toast.
    if (requestCode == enableRequestCode) {
      if (resultCode == Activity.RESULT_OK) {
        ViewUtils.showToast(getString(R.string.bluetooth_enabled))
      } else {
        ViewUtils.showToast(getString(R.string.bluetooth_fail))
      }
    }
  }

  /**
   * Runs after onActivityResult on return, so the labels end up showing the cached values; keys
   * never saved read as empty strings.
   */
  override fun onResume() {
    super.onResume()
    val wMac = CacheManager.get().getString(wMacKey, "") as String
    val tMac = CacheManager.get().getString(tMacKey, "") as String
    val wName = CacheManager.get().getString(wNameKey, "") as String
    val tName = CacheManager.get().getString(tNameKey, "") as String

    findViewById<TextView>(R.id.wc_print_w_mac).text = wMac
    findViewById<TextView>(R.id.wc_print_w_name).text = wName

    findViewById<TextView>(R.id.wc_print_t_mac).text = tMac
    findViewById<TextView>(R.id.wc_print_t_name).text = tName
  }


  @SuppressLint("CutPasteId")
  fun showDeviceDialog(requestCode: Int){
    val dialog = Dialog(this, R.style.fullscreen)
    dialog.setContentView(R.layout.dialog_device_select)

    val searchTV = dialog.findViewById<TextView>(R.id.searchTV)
    val deviceRV = dialog.findViewById<RecyclerView>(R.id.wc_blt_bond_lv)

    // The slot's request code is forwarded, so the search result lands in the matching branch of
    // onActivityResult.
    searchTV.setOnClickListener {
      ARouter.getInstance().build("/bluetoothsearch/BlueSearchActivity")
        .navigation(this, requestCode)
      dialog.dismiss()
    }

    // A new adapter is built each time the dialog opens, but all of them share the devices list; a
    // pick updates the slot named by requestCode and closes the dialog.
    adapter = BltListAdapter(devices, object : DeviceSelectListener{
      override fun onDeviceSelected(device: BluetoothDevice) {
        if (requestCode == wRequestCode) {

            if(TextUtils.isEmpty(device.name)){
              findViewById<TextView>(R.id.wc_print_w_name).text =
                getString(R.string.ungroup)
            }else{
              findViewById<TextView>(R.id.wc_print_w_name).text = device.name
            }


            findViewById<TextView>(R.id.wc_print_w_mac).text = device.address

            CacheManager.get().save(wNameKey, device.name)
            CacheManager.get().save(wMacKey, device.address)
          dialog.dismiss()
        }

        if (requestCode == tRequestCode) {

            if(TextUtils.isEmpty(device.name)){
              findViewById<TextView>(R.id.wc_print_t_name).text =
                getString(R.string.ungroup)
            }else{
              findViewById<TextView>(R.id.wc_print_t_name).text = device.name
            }

            findViewById<TextView>(R.id.wc_print_t_mac).text = device.address

            CacheManager.get().save(tNameKey, device.name)
            CacheManager.get().save(tMacKey, device.address)
          dialog.dismiss()
        }
      }
    })
    deviceRV.layoutManager = LinearLayoutManager(this)
    deviceRV.adapter = adapter

    if(bltAdapter != null && bltAdapter.isEnabled){
      // The list is rebuilt from paired devices only, dropping entries from any earlier opening.
      devices.clear()
      val pairedDevices = bltAdapter.getBondedDevices()
      for( each in pairedDevices){
        devices.add(each)
      }

      adapter.notifyDataSetChanged()
    }


    ViewUtils.setDialogSize(this,dialog,500, 1000)
    dialog.show()
  }
}
