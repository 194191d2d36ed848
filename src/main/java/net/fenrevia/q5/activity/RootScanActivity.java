/*
 * Scans QR codes and barcodes with a zxing capture fragment. In single mode, the first result or
 * failure goes back to the caller through setResult and the activity finishes. In batch mode, set
 * by the BOO_BATCH extra, each decoded text is posted on MessageBus and scanning restarts, while
 * failures only show a toast. Buttons cancel the screen or toggle the flashlight, and the light is
 * switched off on destroy.
 */
package net.fenrevia.q5.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.hjq.permissions.XXPermissions;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import net.fenrevia.libroot.base.DisposableActivity;
import net.fenrevia.libroot.bus.MessageBus;
import net.fenrevia.libroot.model.ApiError;
import net.fenrevia.libroot.util.ViewUtils;
import net.fenrevia.q5.R;

@Route(path = "/root/ScanActivity")
public class RootScanActivity extends DisposableActivity implements View.OnClickListener{
    @Autowired(name = "BOO_BATCH")
    public boolean batchMode = false;
    private Button cancelButton;
    private Button toggleButton;

    private boolean flashOn = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_root_scan;
    }

    /**
     * Route injection happens here, so batchMode holds the BOO_BATCH extra only after initTitle
     * has run. The title view is left unchanged.
     */
    @Override
    protected void initTitle(TextView title) { com.alibaba.android.arouter.launcher.ARouter.getInstance().inject(this); }

    @Override
    protected void bindViewModel() {
        // Without camera permission, a dialog offers to request it. Scanner setup below still
        // proceeds without waiting for the answer.
        if (!XXPermissions.isGranted(this, "android.permission.CAMERA")) {
            showDismissDialog("提示", "需要获取相机权限用于扫描二维码，条码", "拒绝", "允许", ((dialog, which) -> {
                requestCameraPermission(dialog, which);
            }));
        }
        cancelButton = findViewById(R.id.btn_root_scan_cancel);
        cancelButton.setOnClickListener(this);
        toggleButton = findViewById(R.id.btn_root_scan_off);
        toggleButton.setOnClickListener(this);
        setupScanner();
    }

    // 将扫码 fragment 放入容器
    private void setupScanner() {
        final com.uuzuche.lib_zxing.activity.CaptureFragment scanFragment = new com.uuzuche.lib_zxing.activity.CaptureFragment();
        // The fragment uses the custom my_camera layout for its camera view.
        CodeUtils.setFragmentArgs(scanFragment, R.layout.my_camera);

        scanFragment.setAnalyzeCallback(new CodeUtils.AnalyzeCallback() {
            @Override
            public void onAnalyzeFailed() {
                if (batchMode) {
                    ViewUtils.showToast(R.string.tip_scan_batch_message);
                } else {
                    // Both outcomes return RESULT_OK, and callers tell them apart by result_type:
                    // 2 for a failed decode with an empty result_string, 1 for a success.
                    Intent resultIntent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putInt("result_type", 2);
                    bundle.putString("result_string", "");
                    resultIntent.putExtras(bundle);
                    setResult(RESULT_OK, resultIntent);
                    finish();
                }
            }

            @Override
            public void onAnalyzeSuccess(Bitmap bm, String result) {
                if (batchMode) {
                    // The decoded text is carried in an ApiError object for bus subscribers.
                    ApiError apiError = new ApiError(result);
                    MessageBus.getInstance().post(apiError);
                    // Asks the capture handler to restart the preview after one second, so
                    // scanning resumes for the next code without leaving the screen.
                    scanFragment.getHandler().sendEmptyMessageDelayed(R.id.restart_preview, 1000L);
                } else {
                    Intent resultIntent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putInt("result_type", 1);
                    bundle.putString("result_string", result);
                    resultIntent.putExtras(bundle);
                    setResult(RESULT_OK, resultIntent);
                    finish();
                }
            }
        });
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.zxing_container, scanFragment);
        transaction.commit();
    }

    private void requestCameraPermission(DialogInterface dialog, int which) {
        XXPermissions.with(this) // 申请单个权限
                .permission("android.permission.CAMERA")
                .request((grantedList, allGranted) -> {
                    // Only an incomplete grant is reported; a full grant needs no message.
                    if (!allGranted) {
                        ViewUtils.showToast("获取部分权限成功");
                    }
                });

    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.btn_root_scan_cancel) {
            finish();
        } else if (viewId == R.id.btn_root_scan_off) {
            // 开关闪光灯
            flashOn = !flashOn;
            // flashOn mirrors the light state as toggled here, and the button text then offers the
            // opposite action.
            if (flashOn) {
                com.uuzuche.lib_zxing.activity.CodeUtils.isLightEnable(true);
                toggleButton.setText(R.string.close_flash);
            } else {
                com.uuzuche.lib_zxing.activity.CodeUtils.isLightEnable(false);
                toggleButton.setText(R.string.open_flash);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The light is turned off after the superclass teardown, so it does not stay on once the
        // screen closes.
        com.uuzuche.lib_zxing.activity.CodeUtils.isLightEnable(false);
    }
}
