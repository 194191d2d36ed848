/*
 * EditText that puts a clear icon in its end drawable slot while it is enabled, focused and
 * holding text, and empties itself when the icon is tapped. init picks and sizes the icon and adds
 * a text watcher. Text, focus and enabled changes all go through updateClearIcon, and onTouchEvent
 * checks isClearIconShown and isOnClearIcon before normal touch handling.
 */
package net.fenrevia.libroot.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

/**
 * 带清除按钮的输入框：有内容且获得焦点时在末尾显示清除按钮，点击清空
 */
public class ViewClearEditText extends AppCompatEditText {

    /** 点击清除按钮后的回调 */
    public interface ClearChangeListener {
        void onClearChanged(boolean isClear);
    }

    private Drawable clearDrawable = null;

    private ClearChangeListener clearChangeListener = null;

    public ViewClearEditText(Context context) {
        this(context, null);
    }

    public ViewClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, androidx.appcompat.R.attr.editTextStyle);
    }

    public ViewClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // 布局里给了 drawableEnd 就用它，否则用系统的清除图标
        Drawable[] drawables = getCompoundDrawablesRelative();
        // Slot 2 of the relative drawables is the end slot (start, top, end, bottom), so a
        // drawableEnd set in the layout is reused as the icon.
        clearDrawable = drawables[2];
        if (null == clearDrawable) {
            clearDrawable = ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel);
        }
        if (null != clearDrawable) {
            // setCompoundDrawablesRelative uses each drawable's own bounds, so a square of 1.2
            // times the text size is set here; 40px text gives a 48px icon.
            int size = (int) (getTextSize() * 1.2f);
            clearDrawable.setBounds(0, 0, size, size);
        }
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearIcon();
            }
        });
        updateClearIcon();
    }

    public void setClearChangeListener(ClearChangeListener listener) {
        clearChangeListener = listener;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearIcon();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        updateClearIcon();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Acts only on release and only while the icon shows, so the end area does nothing while
        // the icon is hidden.
        if (isClearIconShown() && event.getAction() == MotionEvent.ACTION_UP && isOnClearIcon(event)) {
            // Emptying the text fires afterTextChanged, which hides the icon.
            setText("");
            if (null != clearChangeListener) {
                clearChangeListener.onClearChanged(true);
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    private boolean isOnClearIcon(MotionEvent event) {
        int iconWidth = clearDrawable.getBounds().width();
        // Tests x only. In left-to-right the zone is the last paddingRight plus the icon width, so
        // width 600, padding 20 and icon 48 give x from 532; right-to-left mirrors this on the
        // left edge.
        if (getLayoutDirection() == LAYOUT_DIRECTION_RTL) {
            return event.getX() <= getPaddingLeft() + iconWidth;
        }
        return event.getX() >= getWidth() - getPaddingRight() - iconWidth;
    }

    private boolean isClearIconShown() {
        // Identity test: the icon counts as shown only if the end slot holds this exact drawable.
        return null != clearDrawable && getCompoundDrawablesRelative()[2] == clearDrawable;
    }

    private void updateClearIcon() {
        if (null == clearDrawable) {
            return;
        }
        boolean show = isEnabled() && hasFocus() && length() > 0;
        Drawable[] drawables = getCompoundDrawablesRelative();
        Drawable end = show ? clearDrawable : null;
        // Drawables are replaced only when the end slot actually changes, and the other three
        // slots are kept.
        if (drawables[2] != end) {
            setCompoundDrawablesRelative(drawables[0], drawables[1], end, drawables[3]);
        }
    }
}
