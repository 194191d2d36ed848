/*
 * ProgressDialog that shows the given message with an indeterminate spinner rather than a
 * percentage.
 */
package net.fenrevia.q5.ble;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 搜索蓝牙设备时显示的进度框。
 */
public class SearchProgressDialog extends ProgressDialog {

    public SearchProgressDialog(Context context, String message) {
        super(context);
        setMessage(message);
        setIndeterminate(true);
    }
}
