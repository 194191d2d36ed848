/*
 * Fragment base that mirrors BaseActivity's loading and alert dialogs, building them on the host
 * activity captured in onAttach, which must be a BaseActivity. onCreateView inflates the layout
 * from getLayoutId and keeps it in rootView. Once the host activity is created, ViewUtils is set
 * up and the initViews and then initData hooks run. As in the activity, a single alertDialog field
 * is shared by every helper, and onDestroy closes it and the loading dialog before the platform
 * teardown.
 */
package net.fenrevia.libroot.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import net.fenrevia.libroot.R;
import net.fenrevia.libroot.callback.LoadingView;
import net.fenrevia.libroot.util.ViewUtils;
import net.fenrevia.libroot.widget.dialog.LoadingDialog;

public abstract class BaseFragment extends Fragment implements LoadingView {

    /**
     * Host set in onAttach; showDialog, showLoading and showDismissDialog do nothing when it is
     * null.
     */
    protected BaseActivity activity;

    /**
     * Inflated layout root, kept so subclasses can find views in it.
     */
    protected View rootView;

    private AlertDialog alertDialog;

    private LoadingDialog loadingDialog;

    /**
     * 退出加载框
     */
    @Override
    public void hideLoading() {
        if (null != loadingDialog) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }

    /**
     * 显示对话框
     */
    @Override
    public void showDialog(String msg) {
        Dialog mAlertDialog = alertDialog;
        if (null != mAlertDialog && mAlertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        BaseActivity base = this.activity;
        if (base == null) {
            // Without a host there is nothing to build the dialog on; the earlier dialog has
            // already been dismissed above.
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(base);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.libroot_dialog_ent, null);
        builder.setCancelable(false);
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * 加载中状态
     *
     * @param msg 提示语
     */
    @Override
    public void showLoading(String msg) {
        // The old loading dialog is dismissed even when no new one can be shown.
        hideLoading();
        BaseActivity loop = this.activity;
        if (loop == null) {
            return;
        }
        loadingDialog = new LoadingDialog(loop, msg);
        loadingDialog.show();
    }

    /**
     * 显示带图标的Dialog
     */
    public void showIconDialog(String title, Drawable icon, String message, String positiveContent, DialogInterface.OnClickListener positiveClickLis,
                               String negativeContent, DialogInterface.OnClickListener negativeClickListener) {
        if (null != alertDialog) {
            alertDialog.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setIcon(icon);
        builder.setPositiveButton(positiveContent, positiveClickLis);
        builder.setNegativeButton(negativeContent, negativeClickListener);
        builder.setCancelable(false);
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * 点击弹框，点击确认消失弹框
     *
     * @param title           标题
     * @param message         描述
     * @param positiveContent 按钮内容
     */
    public void showDismissDialog(String title, String message, String positiveContent, String negativeContent, DialogInterface.OnClickListener clickListener) {
        if (null != alertDialog) {
            alertDialog.dismiss();
        }
        BaseActivity baseLope = this.activity;
        if (baseLope == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(baseLope);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positiveContent, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirm only closes the dialog; the caller's listener goes to the negative
                // button.
                alertDialog.dismiss();
            }
        });
        builder.setNegativeButton(negativeContent, clickListener);
        builder.setCancelable(false);
        alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the host has finished onCreate, so its views and setup exist; initData
        // follows initViews.
        ViewUtils.setup(activity);
        initViews();
        initData();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is not a BaseActivity.
        activity = (BaseActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Dialogs are closed before super.onDestroy runs.
        if (null != alertDialog) {
            alertDialog.dismiss();
            alertDialog = null;
        }
        hideLoading();
        super.onDestroy();
    }

    protected abstract void initViews();

    protected abstract void initData();

    protected abstract int getLayoutId();
}
