package net.fenrevia.scanninglibrary;

import android.app.Activity;
import android.app.ScansManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.device.ScanManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import java.util.List;

public class ScanHelper {

    private static Activity activity;
    private static android.device.ScanDevice scanService;
    private static ScanManager scanManager;
    private static BroadcastReceiver receiver;
    private static boolean registered;

    private static Intent lastIntent;

    private static void registerSeuicReceiver(Activity activity, final ScanCallback<String> scanCallback) {
        ScansManager mScanManager = (ScansManager) activity.getSystemService("scans");
        mScanManager.setInputMode(0);
        mScanManager.setExtras(0);
        mScanManager.setDecodeTipAudio(false);

        final IntentFilter intentFilter = new IntentFilter();
        String rev = "seuic.android.scanner.scannertestreciever";
        intentFilter.addAction(rev);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                lastIntent = intent;
                if (!TextUtils.isEmpty(action) && action.equals("seuic.android.scanner.scannertestreciever")) {
                    String str = intent.getStringExtra("barcode");
                    str = str.replace("%", "");
                    scanCallback.onResult(str);
                }
            }
        };
        activity.registerReceiver(receiver, intentFilter);
    }

    private static void registerHoneywellReceiver(Activity activity, final ScanCallback<String> scanCallback) {
        final IntentFilter intentFilter = new IntentFilter();
        String rev = "com.honeywell.testbroadcast";
        intentFilter.addAction(rev);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                lastIntent = intent;
                if (!TextUtils.isEmpty(action) && action.equals("com.honeywell.testbroadcast")) {
                    String data = intent.getStringExtra("data");
                    String str = data.replace("%", "");
                    scanCallback.onResult(str);
                }
            }
        };
        activity.registerReceiver(receiver, intentFilter);
    }

    private static void registerIntentScanReceiver(Activity activity,final ScanCallback<String> scanCallback) {
        final IntentScanner mIntentScan = new IntentScanner(activity);
        mIntentScan.setOutputMode(1);
        mIntentScan.setSoundEnabled(false);
        final IntentFilter intentFilter = new IntentFilter("android.intent.action.SCANRESULT");
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                lastIntent = intent;
                if (!TextUtils.isEmpty(action) && action.equals("android.intent.action.SCANRESULT")) {
                    String code = intent.getStringExtra("value");
                    String str = code.replace("%", "");
                    scanCallback.onResult(str);
                }
            }
        };
        activity.registerReceiver(receiver, intentFilter);
    }

    private static void registerPdaKeyReceiver(final Activity activity, final ScanCallback<String> scanCallback) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Intent intent = new Intent("com.android.service_settings");
        intent.putExtra("pda_key_dis", false);
        int keyCount = 8;
        intent.putExtra("pda_key_dis_string", keyCount);
        intent.putExtra("pda_key_home", "on");
        intent.putExtra("pda_key_menu", "on");
        intent.putExtra("scanner_vibrate", false);
        intent.putExtra("scanner_scan_continue", "off");
        activity.sendBroadcast(intent);

        final IntentFilter intentFilter = new IntentFilter("com.android.receive_scan_action");
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                lastIntent = intent;
                if (action != null && action.equals("com.android.receive_scan_action")) {
                    String data = intent.getStringExtra("data");
                    String	str = data.replace("%", "");
                    if (str != null && !"".equals(str)) {
                        scanCallback.onResult(str);
                    }
                }
            }
        };
        activity.registerReceiver(receiver, intentFilter);
    }

    private static void registerUnsupported(Activity activity,final ScanCallback<String> scanCallback) {
        new android.device.ScanDevice();
        // scanning through this service is not supported
        throw null;
    }

    private static void registerUploadReceiver(Activity activity, final ScanCallback<String> scanCallback) {
        ScansManager mScanManager = (ScansManager) activity.getSystemService("scans");
        mScanManager.setInputMode(0);
        mScanManager.setExtras(0);
        mScanManager.setDecodeTipAudio(false);

        final IntentFilter intentFilter = new IntentFilter();
        String rev = "android.scanservice.action.UPLOAD_BARCODE_DATA";
        intentFilter.addAction(rev);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                lastIntent = intent;
                if (!TextUtils.isEmpty(action) && action.equals("android.scanservice.action.UPLOAD_BARCODE_DATA")) {
                    String str = intent.getStringExtra("barcode");
                    str = str.replace("%", "");
                    scanCallback.onResult(str);
                }
            }
        };
        activity.registerReceiver(receiver, intentFilter);
    }

    public static void startScanning(Activity activity, ScanCallback<String> scanCallback) {
        if (registered) {
            if (ScanHelper.activity == activity) return;
            stopAll();
        }
        ScanHelper.activity = activity;
        if (hasReceiver()) {
            return;
        }

        String model = android.os.Build.MODEL;
        Log.e("zcyModel", model);
        String manufacturer = android.os.Build.MANUFACTURER;
        Log.e("zcyModelmanufacturer", manufacturer);

        if (model.equals(DeviceModels.MODEL_K7) || model.equals(DeviceModels.MODEL_585P) || model.equals(DeviceModels.MODEL_570) || model.equals(DeviceModels.MODEL_K2)) {
            registerPdaKeyReceiver(activity, scanCallback);
            registered = true;
        } else if (model.equals(DeviceModels.OS_ANDROID) || model.equals(DeviceModels.OS_ANDROID_TD) || model.contains("95")) {
            registerIntentScanReceiver(activity, scanCallback);
            registered = true;
        } else if (!TextUtils.isEmpty(manufacturer) && manufacturer.equals("UBX") || model.equals(DeviceModels.MODEL_I6200S) || model.equals(DeviceModels.MODEL_I6200) || model.equals(DeviceModels.MODEL_I6300A) || model.equals(DeviceModels.MODEL_SQ38) || model.equals(DeviceModels.MODEL_I6310C) || model.equals(DeviceModels.MODEL_CT48) || model.contains(DeviceModels.MODEL_I6310) || model.toUpperCase().contains(DeviceModels.MODEL_HB660.toUpperCase())) {
            registerScanManagerReceiver(activity, scanCallback);
            registered = true;
        } else if (model.contains(DeviceModels.PREFIX_DT) && !model.contains(DeviceModels.PREFIX_PDT)) {
            registerScanManagerReceiver(activity, scanCallback);
            registered = true;
        } else if (!TextUtils.isEmpty(manufacturer) && manufacturer.equals("Holocene")) {
            registerScanManagerReceiver(activity, scanCallback);
            registered = true;
        } else if (model.contains(DeviceModels.MODEL_C5000)) {
            registerScanContextReceiver(activity, scanCallback);
            registered = true;
        } else if (model.contains(DeviceModels.PREFIX_PDA)) {
            if (!TextUtils.isEmpty(manufacturer) && manufacturer.equals("UBX")) {
            } else {
                registerUnsupported(activity, scanCallback);
            }
        } else if (model.contains(DeviceModels.MODEL_N60)) {
            registerUploadReceiver(activity, scanCallback);
            registered = true;
        } else if (model.contains(DeviceModels.PREFIX_EDA)) {
            registerHoneywellReceiver(activity, scanCallback);
            registered = true;
        } else if (model.contains(DeviceModels.MODE_AUTO) && !(model.equals("AUTOID9N"))) {
            registerSeuicReceiver(activity, scanCallback);
            registered = true;
        } else if (model.equals("AUTOID9N")) {
            registerChinaAutoIdReceiver(activity, scanCallback);
            registered = true;
        } else if (model.contains(DeviceModels.PREFIX_PDT)) {
            registerChinaAutoIdReceiver(activity, scanCallback);
            registered = true;
        }
    }

    private static void registerChinaAutoIdReceiver(Activity activity,
                                                    final ScanCallback<String> scanCallback) {
        Intent i = new Intent("com.android.scanner.service_settings");

        i.putExtra("action_barcode_broadcast", "com.example.chinaautoid"); // 将扫描到的条码以广播形式抛出
        i.putExtra("barcode_send_mode",  "BROADCAST"); // 条码以广播方式发送
        i.putExtra("endchar", "NONE"); // 条码后缀、结束符设置为NONE
        i.putExtra("sound_play", "false"); // 关闭扫描提示音
        activity.sendBroadcast(i);
        //获取条码
        IntentFilter intentFilter = new IntentFilter("com.example.chinaautoid");
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                lastIntent = intent;
                if (!TextUtils.isEmpty(action)
                        && action.equals("com.example.chinaautoid")) {
                    String data = intent.getStringExtra("scannerdata");
                    String str = data.replace("%", "");
                    scanCallback.onResult(str);
                }
            }
        };
        activity.registerReceiver(receiver, intentFilter);
    }

    private static void registerScanContextReceiver(Activity activity, final ScanCallback<String> scanCallback) {
        final IntentFilter intentFilter = new IntentFilter();
        String rev = "com.android.scancontext";
        intentFilter.addAction(rev);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                lastIntent = intent;
                if (!TextUtils.isEmpty(action) && action.equals("com.android.scancontext")) {
                    String context1 = intent.getStringExtra("Scan_context");
                    String str = context1.replace("%", "");
                    scanCallback.onResult(str);
                }
            }
        };
        activity.registerReceiver(receiver, intentFilter);
    }

    private static void registerScanManagerReceiver(Activity activity, final ScanCallback<String> scanCallback) {
        scanManager = new ScanManager();
        scanManager.openScanner(); // 打开扫描引擎
        scanManager.switchOutputMode(0);  // 0 广播形式
        final IntentFilter intentFilter = new IntentFilter();
        // 读取扫描广播的action，读不到时使用默认action
        int[] idbuf = new int[]{200000, 200002};
        String[] value_buf = scanManager.getParameterString(idbuf);
        if (value_buf != null && value_buf[0] != null && !value_buf[0].equals("")) {
            String action = value_buf[0];
            intentFilter.addAction(action);
        } else {
            intentFilter.addAction("android.intent.ACTION_DECODE_DATA");
        }

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                lastIntent = intent;
                if (!TextUtils.isEmpty(action) && intentFilter.hasAction(action)) {
                    byte[] barcode = intent.getByteArrayExtra("barcode");
                    int barcodelen = intent.getIntExtra("length", 0);
                    String barcodeStr = new String(barcode, 0, barcodelen);
                    barcodeStr = barcodeStr.replace("\u0002", "");
                    barcodeStr = barcodeStr.replace("%", "");
                    scanCallback.onResult(barcodeStr);
                }
            }
        };
        activity.registerReceiver(receiver, intentFilter);

    }

    public static boolean hasReceiver() {
        if (lastIntent != null) {
            List<ResolveInfo> receivers = activity.getPackageManager().queryBroadcastReceivers(lastIntent, 0);
            if (receivers != null && !receivers.isEmpty()) return true;
        }
        return false;
    }

    public static void stopAll() {
        if (scanService != null) {
            scanService.closeScan();
        } else if (registered){
            activity.unregisterReceiver(receiver);
            registered = false;
        }
    }

    public static void stopScanning(Activity activity) {
        if (scanService != null) {
            scanService.closeScan();
        } else if (registered){
            ScanHelper.activity.unregisterReceiver(receiver);
            registered = false;
        }
    }
}
