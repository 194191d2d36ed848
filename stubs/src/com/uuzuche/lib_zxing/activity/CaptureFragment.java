/*
 * Stand-in for the camera scanner library lib_zxing (com.uuzuche.lib_zxing), which no registry serves.
 * The camera is a device part: this plain stand-in shows the given layout and, instead of decoding camera frames,
 * hands back the code it is given in the system property "q5.scan.code" (nothing is read when it is not set).
 */
package com.uuzuche.lib_zxing.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class CaptureFragment extends Fragment {

    private CodeUtils.AnalyzeCallback analyzeCallback;
    private Handler handler;

    public void setAnalyzeCallback(CodeUtils.AnalyzeCallback analyzeCallback) {
        this.analyzeCallback = analyzeCallback;
    }

    /** The decode handler; its messages (restart the preview) need no work without a camera. */
    public Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(@NonNull Message msg) {
                }
            };
        }
        return handler;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        int layoutId = bundle == null ? -1 : bundle.getInt(CodeUtils.LAYOUT_ID, -1);
        if (layoutId != -1) {
            return inflater.inflate(layoutId, container, false);
        }
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        readCode();
    }

    private void readCode() {
        String code = System.getProperty("q5.scan.code");
        if (analyzeCallback != null && !TextUtils.isEmpty(code) && isResumed()) {
            analyzeCallback.onAnalyzeSuccess(null, code);
        }
    }
}
