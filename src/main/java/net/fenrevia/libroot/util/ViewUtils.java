/*
 * Static helpers for resources, toasts, clicks, focus, the soft keyboard and dialog layout. init
 * or setup stores the application Context that getApplicationId, getVersionName, getString,
 * getColor and the toasts read. Those getters use it directly, so one of the two must run first.
 * Per-activity keyboard choices are kept in their own preferences file.
 */
package net.fenrevia.libroot.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import net.fenrevia.libroot.R;
import net.fenrevia.libroot.callback.Callback;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 视图、资源、提示、软键盘相关的工具
 */
public class ViewUtils {

    private static final String SP_NAME = "libroot_view_utils";
    private static final String KEY_SOFT_INPUT = "soft_input_enabled_";

    private static Context appContext = null;

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ViewUtils() {
    }

    /** 在Application中初始化 */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /** 页面创建时调用 */
    public static void setup(Activity atv) {
        // Fills appContext only if init has not set it, and never replaces an earlier value.
        if (null == appContext && null != atv) {
            appContext = atv.getApplicationContext();
        }
    }

    public static Context getContext() {
        return appContext;
    }

    public static String getApplicationId() {
        return appContext.getPackageName();
    }

    /** 获取版本名 */
    public static String getVersionName() {
        try {
            return appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getString(@StringRes int resId) {
        return appContext.getString(resId);
    }

    @ColorInt
    public static int getColor(@ColorRes int resId) {
        return ContextCompat.getColor(appContext, resId);
    }

    /** 毫秒时间转为 yyyy-MM-dd HH:mm:ss */
    public static String getDateStr(long millis) {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe; it
        // uses the device's default locale and time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(millis));
    }

    /** 显示提示，可在任意线程调用 */
    public static void showToast(final String msg) {
        if (null == appContext || TextUtils.isEmpty(msg)) {
            return;
        }
        // A toast needs a Looper thread, so off the main thread it is posted to the main-thread
        // handler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public static void showToast(@StringRes int resId) {
        if (null == appContext) {
            return;
        }
        // Reuses the text overload, so an empty string resource also shows nothing.
        showToast(appContext.getString(resId));
    }

    /** 设置点击回调 */
    public static void setOnClick(View view, final Callback callback) {
        if (null == view) {
            return;
        }
        // A null callback removes any existing listener.
        if (null == callback) {
            view.setOnClickListener(null);
            return;
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.call();
            }
        });
    }

    /** 输入框获取焦点，光标移到末尾 */
    public static void requestEditFocus(EditText et) {
        if (null == et) {
            return;
        }
        // Focusability is enabled first, so the focus request also works on a field the layout
        // made unfocusable.
        et.setFocusable(true);
        et.setFocusableInTouchMode(true);
        et.requestFocus();
        et.setSelection(et.length());
    }

    /** 输入框获取焦点时不弹出软键盘（扫描输入），并收起已弹出的软键盘 */
    public static void disableSoftInput(EditText et) {
        if (null == et) {
            return;
        }
        // The field still takes focus and hardware or scanner key input, but gaining focus no
        // longer raises the on-screen keyboard.
        et.setShowSoftInputOnFocus(false);
        hideSoftInput(et);
    }

    /** 弹出软键盘 */
    public static void showSoftInput(EditText et) {
        if (null == et) {
            return;
        }
        // The input method shows only for the focused view, so focus is requested first.
        et.requestFocus();
        InputMethodManager imm = (InputMethodManager) et.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != imm) {
            imm.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /** 收起软键盘 */
    public static void hideSoftInput(View view) {
        if (null == view) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != imm) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** 页面是否允许弹出软键盘（用户在页面上的选择，按页面保存） */
    public static boolean isSoftInputEnabled(Activity atv) {
        // The key is the prefix plus the activity's full class name, so every instance of one
        // activity class shares the setting; an unset key reads false.
        return getPreferences(atv).getBoolean(KEY_SOFT_INPUT + atv.getClass().getName(), false);
    }

    public static void setSoftInputEnabled(Activity atv, boolean enabled) {
        getPreferences(atv).edit().putBoolean(KEY_SOFT_INPUT + atv.getClass().getName(), enabled).apply();
    }

    /** 显示或收起页面当前焦点上的系统软键盘 */
    public static void setSystemKeyboardShown(Activity atv, boolean shown) {
        View focus = atv.getCurrentFocus();
        if (null == focus) {
            // With nothing focused, the decor view supplies a window token for the keyboard calls.
            focus = atv.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) atv.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null == imm) {
            return;
        }
        if (shown) {
            imm.showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
        } else {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /** 设置对话框标题的文字颜色和背景色 */
    public static void setDialogColors(Context context, Dialog dialog, @ColorInt int titleTextColor, @ColorInt int titleBgColor) {
        // Changes nothing unless the dialog has a da_title view that is a TextView.
        View title = dialog.findViewById(R.id.da_title);
        if (title instanceof TextView) {
            ((TextView) title).setTextColor(titleTextColor);
            title.setBackgroundColor(titleBgColor);
        }
    }

    /** 设置对话框宽高（dp），不超过屏幕 */
    public static void setDialogSize(Context context, Dialog dialog, int widthDp, int heightDp) {
        Window window = dialog.getWindow();
        if (null == window) {
            return;
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        WindowManager.LayoutParams lp = window.getAttributes();
        // dp times density, truncated and capped to the screen: 400dp at density 2.75 is 1100px,
        // which a 1080px-wide screen caps to 1080.
        lp.width = Math.min((int) (widthDp * dm.density), dm.widthPixels);
        lp.height = Math.min((int) (heightDp * dm.density), dm.heightPixels);
        window.setAttributes(lp);
    }

    /**
     * Uses the caller's Context rather than appContext, and a file separate from CacheManager's.
     */
    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }
}
