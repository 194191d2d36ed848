/*
 * Base screen class that gives every subclass a shared lifecycle hook, a themed toolbar and status
 * bar, and a tracked set of dialogs. onCreate runs a fixed template: the init hook, the layout (a
 * resource id, or a built view when the id is 0), toolbar and color setup, registration in
 * ActivityStack, then the abstract initTitle and bindViewModel hooks. The four alert helpers share
 * the single alertDialog field, so each new dialog first dismisses the one before it; the loading
 * dialog is tracked separately. onDestroy closes both dialogs, drops the lifecycle callback and
 * unregisters the activity.
 */
package net.fenrevia.libroot.base;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import net.fenrevia.libroot.R;
import net.fenrevia.libroot.callback.LifecycleCallback;
import net.fenrevia.libroot.callback.LoadingView;
import net.fenrevia.libroot.utils.ACB;
import net.fenrevia.libroot.ui.ActivityStack;
import net.fenrevia.libroot.ui.ThemeColors;
import net.fenrevia.libroot.util.ViewUtils;
import net.fenrevia.libroot.widget.dialog.LoadingDialog;

public abstract class BaseActivity extends AppCompatActivity implements LoadingView {

    /**
     * Last alert dialog shown by any helper here; each new one replaces it, and onDestroy
     * dismisses it.
     */
    private AlertDialog alertDialog;

    /**
     * Loading dialog on screen, or null; showLoading always goes through hideLoading first, so at
     * most one is tracked.
     */
    private LoadingDialog loadingDialog;

    /**
     * Read from ACB's singleton when the activity is constructed; every lifecycle forward checks
     * it for null, and onDestroy clears it so no later forward reaches it.
     */
    @Nullable
    private LifecycleCallback lifecycleCallback = ACB.getInstance().getLifecycleCallback();

    /**
     * 退出加载框
     */
    @Override
    public void hideLoading() {
        if (null != loadingDialog) {
            loadingDialog.dismiss();
        }
        // Cleared after dismissing, so the next showLoading starts fresh and a repeated call does
        // nothing.
        loadingDialog = null;
    }

    /**
     * 显示对话框
     */
    @Override
    public void showDialog(String msg) {
        Dialog mAlertDialog = alertDialog;
        // Only a dialog that is showing is dismissed here, while the other helpers dismiss
        // whenever the field is set.
        if (null != mAlertDialog && mAlertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
        builder.setMessage(msg);
        // A null listener keeps the default behaviour, where the button just closes the dialog;
        // with setCancelable(false) below, that button is the user's only way to close it.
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
        // Dismisses any earlier loading dialog so that two never stack.
        hideLoading();
        loadingDialog = new LoadingDialog(BaseActivity.this, msg);
        loadingDialog.show();
    }

    /**
     * 关于收到系统字号大小变化的影响APP字号改变的回调
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration conf = res.getConfiguration();
        // Font scale is pinned to 1 so text sizes ignore the system font-size setting; for
        // example, a system scale of 1.3 is reset to 1 and sp text renders at its default size.
        float defaultScale = 1;
        if (conf.fontScale != defaultScale) {
            // conf is the resources' own configuration object, so it is changed in place and then
            // pushed back with updateConfiguration; when the scale is already 1, nothing is
            // updated.
            conf.fontScale = defaultScale;
            res.updateConfiguration(conf, res.getDisplayMetrics());
        }
        return res;
    }

    /**
     * 无论参数为何，总是将任务移到后台
     */
    @Override
    public boolean moveTaskToBack(boolean nonRoot) {
        // Always passes true, so the task moves to the back even when this activity is not the
        // task's root, whatever the caller asked for.
        return super.moveTaskToBack(true);
    }

    /**
     * 显示带图标的Dialog
     */
    public void showIconDialog(String title, Drawable icon, String message, String positiveContent, DialogInterface.OnClickListener positiveClickLis,
                               String negativeContent, DialogInterface.OnClickListener negativeClickListener) {
        // Dismisses the previous alert dialog whether or not it is showing, then the field is
        // replaced below.
        if (null != alertDialog) {
            alertDialog.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setIcon(icon);
        builder.setPositiveButton(positiveContent, positiveClickLis);
        builder.setNegativeButton(negativeContent, negativeClickListener);
        builder.setCancelable(false);
        alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (null != lifecycleCallback) {
            // The shared hook sees the activity before the subclass init runs and before any
            // layout exists.
            lifecycleCallback.onCreate(this);
        }
        // init runs before the content view is set, so subclasses can prepare state here, such as
        // a view model, that bindViewModel needs later.
        init();
        int layoutId = getLayoutId();
        // A layout id of 0 selects the view from getContentView, which returns null unless a
        // subclass overrides it.
        if (layoutId == 0) {
            setContentView(getContentView());
        } else {
            setContentView(layoutId);
        }
        // Both toolbar views are looked up by id and are optional; a layout without them skips the
        // styling, and initTitle then receives null.
        TextView tvTitle = findViewById(R.id.librootToolbarTitle);
        if (tvTitle != null) {
            tvTitle.setTextColor(ThemeColors.getTextColor());
        }
        ThemeColors.setStatusBarColor(this, ThemeColors.getThemeColor());
        Toolbar toolbar = findViewById(R.id.librootToolbar);
        if (null != toolbar) {
            // The toolbar's own title is emptied, and the separate title text view styled above
            // carries the text instead.
            toolbar.setTitle("");
            toolbar.setBackgroundColor(ThemeColors.getThemeColor());
            setSupportActionBar(toolbar);
            // The back arrow is tinted with the theme text color using SRC_ATOP, which keeps the
            // icon's shape and replaces its color.
            Drawable upArrow = ContextCompat.getDrawable(this, R.mipmap.ico_root_arrowback);
            if (null != upArrow) {
                upArrow.setColorFilter(new PorterDuffColorFilter(ThemeColors.getTextColor(), PorterDuff.Mode.SRC_ATOP));
                ActionBar supportActionBar = getSupportActionBar();
                if (null != supportActionBar) {
                    supportActionBar.setHomeAsUpIndicator(upArrow);
                }
            }
        }
        ViewUtils.setup(BaseActivity.this);
        // Registered here and removed again in onDestroy.
        ActivityStack.getInstance().addActivity(BaseActivity.this);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Enabled on every activity that has an action bar; onOptionsItemSelected handles the
            // resulting home press by finishing the activity.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        initTitle(tvTitle);
        // Runs last, once the layout, toolbar and title are ready.
        bindViewModel();
    }

    @Override
    protected void onDestroy() {
        // Teardown runs after the platform's onDestroy: the hook is told first, then the dialogs
        // are closed, the callback is dropped and the activity leaves ActivityStack.
        super.onDestroy();
        if (null != lifecycleCallback) {
            lifecycleCallback.onDestroy(this);
        }
        hideLoading();
        if (null != alertDialog) {
            alertDialog.dismiss();
            alertDialog = null;
        }
        lifecycleCallback = null;
        ActivityStack.getInstance().removeActivity(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The toolbar's up button arrives as android.R.id.home and closes this screen; every other
        // item goes to the default handling.
        if (null != menuItem) {
            int id = menuItem.getItemId();
            if (android.R.id.home == id) {
                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (null != lifecycleCallback) {
            lifecycleCallback.onPause(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null != lifecycleCallback) {
            lifecycleCallback.onResume(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (null != lifecycleCallback) {
            lifecycleCallback.onStop(this);
        }
    }

    /**
     * 显示dialog
     */
    public void showAlertDialog(String title, String message, String positiveContent, DialogInterface.OnClickListener positiveClickLis,
                                String negativeContent, DialogInterface.OnClickListener negativeClickListener) {
        if (null != alertDialog) {
            alertDialog.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
        builder.setTitle(title);
        builder.setMessage(message);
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
        AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
        builder.setTitle(title);
        builder.setMessage(message);
        // The confirm button only dismisses the dialog; the caller's listener is attached to the
        // negative button alone.
        builder.setPositiveButton(positiveContent, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });
        builder.setNegativeButton(negativeContent, clickListener);
        builder.setCancelable(false);
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * 获取布局Id
     *
     * @return 布局Id
     */
    protected abstract int getLayoutId();

    /**
     * 获取布局
     *
     * @return 布局
     */
    protected View getContentView() {
        // Used only when getLayoutId returns 0, so a subclass that takes that path must override
        // this.
        return null;
    }

    /**
     * Empty hook that onCreate calls before the layout is set.
     */
    protected void init() {

    }

    /**
     * Receives the view with id librootToolbarTitle, or null when the layout has none; it is
     * called after the toolbar is set up.
     */
    protected abstract void initTitle(TextView tvTitle);

    /**
     * Final step of onCreate.
     */
    protected abstract void bindViewModel();
}
