/*
 * Configures a device scan service by broadcast: each setter sends one intent whose action name is
 * also the key of the extra carrying the value. Nothing waits for a reply, and the broadcast goes
 * out whether or not a receiver is present.
 */
package net.fenrevia.scanninglibrary;

import android.content.Context;
import android.content.Intent;

/**
 * 通过广播设置扫描服务（扫描结果以 android.intent.action.SCANRESULT 广播返回的机型）
 */
public class IntentScanner {

    private static final String ACTION_OUTPUT_MODE = "android.intent.action.BARCODEOUTPUT";
    private static final String ACTION_BEEP = "android.intent.action.BEEP";

    private final Context context;

    public IntentScanner(Context context) {
        this.context = context;
    }

    /**
     * 扫描结果的输出方式：0 填入焦点输入框，1 以广播发出
     */
    public void setOutputMode(int mode) {
        // Values other than the two documented modes are sent unchanged.
        Intent intent = new Intent(ACTION_OUTPUT_MODE);
        intent.putExtra(ACTION_OUTPUT_MODE, mode);
        context.sendBroadcast(intent);
    }

    /**
     * 扫描成功时是否响提示音
     */
    public void setSoundEnabled(boolean enabled) {
        Intent intent = new Intent(ACTION_BEEP);
        intent.putExtra(ACTION_BEEP, enabled);
        context.sendBroadcast(intent);
    }
}
