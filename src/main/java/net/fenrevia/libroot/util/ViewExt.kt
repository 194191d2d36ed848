/*
 * Kotlin extension and top-level functions that forward straight to ViewUtils, so Kotlin callers
 * get the same null checks and behavior.
 */
package net.fenrevia.libroot.util

import android.view.View
import android.widget.EditText
import androidx.annotation.StringRes
import net.fenrevia.libroot.callback.Callback

/**
 * ViewUtils 的 Kotlin 写法
 */

/** 设置点击回调，间隔太短的重复点击被忽略 */
fun View.setOnClick(callback: Callback) = ViewUtils.setOnClick(this, callback)

/** 输入框获取焦点，光标移到末尾 */
fun EditText.requestInputFocus() = ViewUtils.requestEditFocus(this)

/** 收起软键盘 */
fun hideSoftInput(view: View?) = ViewUtils.hideSoftInput(view)

fun showToast(msg: String?) = ViewUtils.showToast(msg)

fun showToast(@StringRes resId: Int) = ViewUtils.showToast(resId)
