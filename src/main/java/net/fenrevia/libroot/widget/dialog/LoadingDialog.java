/*
 * Loading dialog in the libroot style that an outside touch does not dismiss; a non-empty msg
 * replaces the layout's message text. show and dismiss guard against pages that are finishing or
 * already gone.
 */
package net.fenrevia.libroot.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import net.fenrevia.libroot.R;

/**
 * 加载中对话框：进度圈 + 提示语
 */
public class LoadingDialog extends AppCompatDialog {

    private final Context context;

    public LoadingDialog(Context context, String msg) {
        super(context, R.style.LibRootDialogBaseStyle);
        this.context = context;
        setContentView(R.layout.libroot_dialog_loading);
        setCanceledOnTouchOutside(false);
        if (!TextUtils.isEmpty(msg)) {
            TextView tvMessage = findViewById(R.id.librootLoadingMessage);
            if (null != tvMessage) {
                tvMessage.setText(msg);
            }
        }
    }

    @Override
    public void show() {
        // Showing on a finishing Activity would fail because its window is going away, so the call
        // is skipped.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        super.show();
    }

    @Override
    public void dismiss() {
        // Skipped when not showing, so repeated dismiss calls do nothing.
        if (!isShowing()) {
            return;
        }
        try {
            super.dismiss();
        } catch (IllegalArgumentException e) {
            // 页面已销毁，窗口已不在
            e.printStackTrace();
        }
    }
}
