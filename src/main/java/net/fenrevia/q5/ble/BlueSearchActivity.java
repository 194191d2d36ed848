/*
 * Lets the user choose a Bluetooth device. It lists bonded devices, runs classic discovery for
 * unbonded ones, pairs and unpairs them, and ends with RESULT_OK carrying the chosen paired
 * device's name and MAC as ble_name and ble_mac. bindViewModel first requests fine location, whose
 * grant registers the discovery and bond receivers. It then builds the two lists and their
 * adapters, checks for Bluetooth support, and either loads bonded devices or asks the system to
 * turn Bluetooth on. From then on broadcasts drive the lists: DiscoveryReceiver files each found
 * device by bond state, and bondReceiver moves the tapped device into the paired list once bonding
 * succeeds.
 */
package net.fenrevia.q5.ble;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.fenrevia.libroot.base.DisposableActivity;
import net.fenrevia.libroot.util.CacheManager;
import net.fenrevia.libroot.util.ViewUtils;
import net.fenrevia.q5.R;

@Route(path = "/bluetoothsearch/BlueSearchActivity")
public class BlueSearchActivity extends DisposableActivity{

    /**
     * Request code that onActivityResult matches against the system enable-Bluetooth prompt.
     */
    private static int REQUEST_ENABLE_BT = 200;

    private BluetoothAdapter bluetoothAdapter;

    /**
     * Becomes true only once the adapter is on, either at start or after the user accepts the
     * enable prompt. While it is false, startDiscovery shows a toast instead of scanning.
     */
    private boolean bluetoothEnabled;

    private RecyclerView pairedList;
    private RecyclerView discoveredList;
    /**
     * Each list is shared by reference with its BleDeviceAdapter, so every edit here is followed
     * by setDevices to redraw the rows.
     */
    private List<BluetoothDevice> pairedDevices = new ArrayList<>();
    private List<BluetoothDevice> discoveredDevices = new ArrayList<>();
    private DiscoveryReceiver discoveryReceiver;
    private net.fenrevia.q5.ble.BleDeviceAdapter pairedAdapter;
    private net.fenrevia.q5.ble.BleDeviceAdapter discoveredAdapter;
    private Button scanButton;
    private SearchProgressDialog searchDialog;
    private IntentFilter discoveryFilter;
    private IntentFilter bondFilter;

    /**
     * MAC of the discovered device the user last tapped. bondReceiver reports success or failure
     * only for broadcasts about this address.
     */
    private String selectedAddress = "";

    /**
     * Cache keys for three saved device name and MAC pairs. Deleting a paired device clears each
     * pair whose stored MAC equals that device's address.
     */
    public static String TSC_MAC_KEY = "Ble_tsc_mac";
    public static String W_NAME_KEY = "Ble_w_name";
    public static String W_MAC_KEY = "Ble_w_mac";
    public static String T_NAME_KEY = "Ble_t_name";
    public static String T_MAC_KEY = "Ble_t_mac";
    public static String TSC_NAME_KEY = "Ble_tsc_name";

    /**
     * Filled from the FROM intent extra by ARouter.inject.
     */
    @Autowired(name = "FROM")
    public String from;

    @Override
    protected void initTitle(TextView view){
        ARouter.getInstance().inject(this);
        if(view != null){
            view.setText(getString(R.string.bluetooth_search));
        }
        // The up arrow shown here is handled as finish in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void bindViewModel(){
        // If fine location is already granted, this registers both receivers at once. Otherwise
        // registration waits for the user's answer and happens only when every requested
        // permission is granted.
        checkPermission();
        searchDialog=new SearchProgressDialog(this, getString(R.string.bluetooth_searching));
        searchDialog.setCancelable(true);
        pairedList = findViewById(R.id.bluetooth_list_peded);
        discoveredList = findViewById(R.id.bluetooth_list_discovered);
        scanButton=findViewById(R.id.bluetooth_scan_btn);
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both lists are emptied before scanning, so bonded devices come back only as
                // discovery reports them. The button stays disabled until
                // ACTION_DISCOVERY_FINISHED re-enables it.
                discoveredDevices.clear();
                discoveredAdapter.setDevices(discoveredDevices);
                pairedDevices.clear();
                pairedAdapter.setDevices(pairedDevices);
                // A scan already in progress is not restarted, but the lists are still cleared.
                if(!bluetoothAdapter.isDiscovering()) {
                    startDiscovery(bluetoothEnabled);
                }
                scanButton.setEnabled(false);
            }
        });
        pairedList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        pairedAdapter = new net.fenrevia.q5.ble.BleDeviceAdapter(pairedDevices);
        pairedList.setAdapter(pairedAdapter);
        pairedAdapter.setOnItemClickListener(new net.fenrevia.q5.ble.BleDeviceAdapter.BleDeviceClickListener() {
            @Override
            public void onItemClick(int position) {
                // A null or empty name is replaced by the bluetooth_none_name string before being
                // returned.
                String name = TextUtils.isEmpty(pairedDevices.get(position).getName())? getString(R.string.bluetooth_none_name) : pairedDevices.get(position).getName();
                Intent intent = new Intent();
                intent.putExtra("ble_name", name);
                intent.putExtra("ble_mac", pairedDevices.get(position).getAddress());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        pairedAdapter.setOnItemLongClickListener(new net.fenrevia.q5.ble.BleDeviceAdapter.BleDeviceLongClickListener() {
            @Override
            public void onItemLongClick(final int position) {
                // A long press opens a delete confirmation; position is final so the delete
                // handler acts on the pressed row.
                final Dialog mDialog = new Dialog(BlueSearchActivity.this, R.style.VersionDialogTheme);
                mDialog.setContentView(R.layout.ble_device_delete);
                TextView delete = mDialog.findViewById(R.id.tv_delete);
                TextView cancel = mDialog.findViewById(R.id.tv_cancel);

                ViewUtils.setDialogSize(BlueSearchActivity.this, mDialog, 300, 500);
                mDialog.setCancelable(true);
                mDialog.show();

                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Unbonds by reflection, then checks each of the three cached MAC keys on
                        // its own. A device saved under several keys therefore has every matching
                        // name and MAC pair cleared.
                        unpairDevice(pairedDevices.get(position));
                        String lock_mac = CacheManager.getInstance().getString(BlueSearchActivity.W_MAC_KEY, "");
                        if (lock_mac.equals(pairedDevices.get(position).getAddress())) {
                            CacheManager.getInstance().putString(BlueSearchActivity.W_MAC_KEY, "");
                            CacheManager.getInstance().putString(BlueSearchActivity.W_NAME_KEY, "");
                        }
                        String paired_mac = CacheManager.getInstance().getString(BlueSearchActivity.T_MAC_KEY, "");
                        if (paired_mac.equals(pairedDevices.get(position).getAddress())) {
                            CacheManager.getInstance().putString(BlueSearchActivity.T_MAC_KEY, "");
                            CacheManager.getInstance().putString(BlueSearchActivity.T_NAME_KEY, "");
                        }
                        String priner_mac = CacheManager.getInstance().getString(BlueSearchActivity.TSC_MAC_KEY, "");
                        if (priner_mac.equals(pairedDevices.get(position).getAddress())) {
                            CacheManager.getInstance().putString(BlueSearchActivity.TSC_MAC_KEY,"");
                            CacheManager.getInstance().putString(BlueSearchActivity.TSC_NAME_KEY,"");
                        }
                        // Removal comes last because every check above still reads
                        // pairedDevices.get(position).
                        pairedDevices.remove(position);
                        pairedAdapter.setDevices(pairedDevices);
                        mDialog.dismiss();
                    }
                });

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialog.dismiss();
                    }
                });
            }
        });
        discoveredList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        discoveredAdapter = new net.fenrevia.q5.ble.BleDeviceAdapter(discoveredDevices);
        discoveredList.setAdapter(discoveredAdapter);
        discoveredAdapter.setOnItemClickListener(new net.fenrevia.q5.ble.BleDeviceAdapter.BleDeviceClickListener() {
            @Override
            public void onItemClick(int position) {
                // Only a device whose bond state is BOND_NONE gets the pair prompt. Tapping one
                // that is bonding or bonded just records its address.
                selectedAddress = discoveredDevices.get(position).getAddress();
                BluetoothDevice device = bluetoothAdapter.getRemoteDevice(selectedAddress);
                if (device.getBondState() == BluetoothDevice.BOND_NONE) {
                    bluetoothAdapter.cancelDiscovery();
                    showPairConfirmDialog(device);
                }
            }
        });
        // Without BLE support, or with no Bluetooth adapter at all, the user sees a toast and the
        // activity is asked to finish.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            ViewUtils.showToast(getString(R.string.bluetooth_not_support_le));
            finish();
        }
        // 位置权限尚未授予时广播接收器还未注册，这里先取得适配器
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            ViewUtils.showToast(getString(R.string.bluetooth_not_support_bluetooth));
            finish();
        } else if (!bluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        } else if (bluetoothAdapter.isEnabled()) {
            bluetoothEnabled = true;
        }
        if (bluetoothAdapter != null && bluetoothEnabled) {
            Set<BluetoothDevice> pairedDevice = bluetoothAdapter.getBondedDevices();
            for (BluetoothDevice device: pairedDevice) {
                pairedDevices.add(device);
            }
            pairedAdapter.setDevices(pairedDevices);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acceptance loads the bonded devices; refusal or dismissal shows a toast and closes the
        // screen.
        if (requestCode == REQUEST_ENABLE_BT) {
            if (resultCode == RESULT_OK) {
                ViewUtils.showToast(getString(R.string.open_ble_success));
                bluetoothEnabled = true;
                pairedDevices.addAll(bluetoothAdapter.getBondedDevices());
                pairedAdapter.setDevices(pairedDevices);
            } else {
                ViewUtils.showToast(getString(R.string.deny_open_ble));
                bluetoothEnabled = false;
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a running scan so discovery does not continue after the screen closes.
        if (bluetoothAdapter != null && bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        }
        try {
            if(discoveryReceiver != null)
                unregisterReceiver(discoveryReceiver);
            unregisterReceiver(discoveryReceiver);
        } catch (Exception e) {
            discoveryReceiver = null;
        }
        // bondReceiver is created with the activity, so it is non-null even if permission was
        // never granted and it was never registered. The IllegalArgumentException that
        // unregisterReceiver then throws is caught here.
        try {
            if (bondReceiver != null)
                unregisterReceiver(bondReceiver);
            unregisterReceiver(bondReceiver);
        } catch (Exception e) {
            bondReceiver = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @SuppressLint("CheckResult")
    private void requestLocationPermission() {

        // Registers straight away when permission is already granted. Otherwise XXPermissions
        // shows the request and hands the outcome to onPermissionResult.
        if (!XXPermissions.isGranted(this, Permission.ACCESS_FINE_LOCATION)) {
            XXPermissions.with(this)
                    .permission(Permission.ACCESS_FINE_LOCATION)
                    .request((permissions, all) -> {
                        onPermissionResult(permissions, all);
                    });
        } else {
            registerReceivers();
        }
    }

    private void checkPermission() {
        requestLocationPermission();
    }

    /**
     * Both receivers are registered without a handler, so onReceive runs on the main thread, which
     * lets them update lists, dialogs and the button directly.
     */
    private void registerReceivers() {
        discoveryFilter = new IntentFilter();
        discoveryFilter.addAction(BluetoothDevice.ACTION_FOUND);
        discoveryFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        discoveryFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        discoveryReceiver = new DiscoveryReceiver();
        registerReceiver(discoveryReceiver, discoveryFilter);
        bondFilter = new IntentFilter();
        bondFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        bondFilter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        registerReceiver(bondReceiver, bondFilter);
        // Re-reads the default adapter, since this may run before bindViewModel assigns it when
        // permission was already granted.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    private void startDiscovery(boolean enableBluetooth) {
        if (enableBluetooth) {
            searchDialog.show();
            // BluetoothAdapter.startDiscovery returns at once. Found devices arrive through
            // DiscoveryReceiver, which also dismisses the progress dialog when the scan finishes.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    bluetoothAdapter.startDiscovery();
                }
            }).start();
        } else {
            ViewUtils.showToast(getString(R.string.please_open_ble_first));
        }
    }


    /**
     * Files each found device by bond state into pairedDevices or discoveredDevices, skipping one
     * whose address is already listed. It ends the search UI when discovery finishes; other
     * actions fall through untouched.
     */
    public class DiscoveryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BluetoothDevice.ACTION_FOUND)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                boolean hasDevice = false;
                if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                    // Matching is by address string. For example, a bonded device reported twice
                    // in one scan stays a single row, though setDevices still redraws.
                    for (BluetoothDevice pairedDevice: pairedDevices) {
                        if (pairedDevice.getAddress().equals(device.getAddress())) {
                            hasDevice = true;
                        }
                    }
                    if (!hasDevice) {
                        pairedDevices.add(device);
                    }
                    pairedAdapter.setDevices(pairedDevices);
                } else if (device.getBondState() != BluetoothDevice.BOND_BONDED){
                    for (BluetoothDevice disconveredevice: discoveredDevices) {
                        if (disconveredevice.getAddress().equals(device.getAddress())) {
                            hasDevice = true;
                        }
                    }
                    if (!hasDevice) {
                        discoveredDevices.add(device);
                    }
                    discoveredAdapter.setDevices(discoveredDevices);
                }
            } else if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
                scanButton.setEnabled(true);
                searchDialog.dismiss();
            }
        }
    }

    /**
     * Starts bonding by calling createBond through reflection. An exception is only printed, and
     * the result arrives later as bond-state broadcasts.
     */
    private void pairDevice(BluetoothDevice device) {
        try {
            Method createBondMethod = BluetoothDevice.class.getMethod("createBond");
            Log.e(getPackageName(),"开始配对");
            createBondMethod.invoke(device);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showPairConfirmDialog(final BluetoothDevice device) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The message is the confirmation string with the device name appended. Confirming starts
        // bonding; cancelling only closes the dialog.
        builder.setMessage(getString(R.string.bluetooth_confirm_paired) + device.getName());
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                pairDevice(device);
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Calls removeBond on the device by reflection and ignores any exception, so the caller
     * removes the row from the list whether or not unbonding worked.
     */
    public void unpairDevice(BluetoothDevice device) {
        try {
            Method m = device.getClass().getMethod("removeBond", (Class[]) null);
            m.invoke(device, (Object[]) null);
        } catch (Exception e) {
        }
    }

    /**
     * 配对广播
     */
    public BroadcastReceiver bondReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Pairing-request broadcasts reach this same switch, since both actions carry the
            // device extra; only the device's current bond state decides what happens.
            String action = intent.getAction();
            BluetoothDevice receiveDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            int bondstate = receiveDevice.getBondState();
            switch(bondstate){
                case BluetoothDevice.BOND_BONDED:
                    // For example, after the user taps a device with MAC A, a BONDED broadcast for
                    // A hides loading, moves A to the paired list and shows success. A BONDED
                    // broadcast for any other MAC is ignored.
                    if (selectedAddress.equals(receiveDevice.getAddress())) {
                        hideLoading();
                        onDeviceBonded(receiveDevice);
                        ViewUtils.showToast(getString(R.string.bluetooth_add_success));
                    }
                    break;
                // Unlike the other cases, loading shows for any device that enters bonding, not
                // only the selected one.
                case BluetoothDevice.BOND_BONDING:
                    showLoading(getString(R.string.bluetooth_login));
                    break;
                case BluetoothDevice.BOND_NONE:
                    if (selectedAddress.equals(receiveDevice.getAddress())) {
                        hideLoading();
                        ViewUtils.showToast(getString(R.string.bluetooth_add_failure));
                    }
                    break;
                default:
                    break;
            }
        }

    };

    private void onDeviceBonded(BluetoothDevice receiveDevice) {
        // BluetoothDevice equality compares addresses, so the broadcast's instance removes the
        // listed entry. The add has no duplicate check, and both adapters are refreshed
        // afterwards.
        discoveredDevices.remove(receiveDevice);
        pairedDevices.add(receiveDevice);
        pairedAdapter.setDevices(pairedDevices);
        discoveredAdapter.setDevices(discoveredDevices);
    }

    private void onPermissionResult(List<String> permissions, boolean isAll) {
        // A partial grant only shows a toast and leaves both receivers unregistered, so no
        // discovery results or bond updates reach this screen.
        if(!isAll){
            ViewUtils.showToast("获取部分权限成功");
            return;
        }

        registerReceivers();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ac2_search;
    }

}
