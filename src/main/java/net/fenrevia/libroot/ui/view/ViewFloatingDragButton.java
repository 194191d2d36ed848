/*
 * Image button that can be dragged inside its parent by changing its translation. A touch that
 * never moves past the touch slop still acts as a normal press and click.
 */
package net.fenrevia.libroot.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.appcompat.widget.AppCompatImageButton;

/**
 * 可拖动的悬浮按钮：按住拖动改变位置，未拖动时按点击处理
 */
public class ViewFloatingDragButton extends AppCompatImageButton {

    private float downX;
    private float downY;
    private boolean dragging;

    public ViewFloatingDragButton(Context context) {
        this(context, null);
    }

    public ViewFloatingDragButton(Context context, AttributeSet attrs) {
        this(context, attrs, androidx.appcompat.R.attr.imageButtonStyle);
    }

    public ViewFloatingDragButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stores the finger position minus the current translation, so on MOVE rawX minus
                // downX keeps the same grip point: translation 100 and a touch at rawX 300 give
                // downX 200, and a move to 350 gives tx 150.
                downX = event.getRawX() - getTranslationX();
                downY = event.getRawY() - getTranslationY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float tx = event.getRawX() - downX;
                float ty = event.getRawY() - downY;
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                // Dragging starts once either axis moves more than the slop, and it stays on until
                // UP.
                if (dragging || Math.abs(tx - getTranslationX()) > slop || Math.abs(ty - getTranslationY()) > slop) {
                    dragging = true;
                    View parent = (View) getParent();
                    if (parent != null) {
                        // Keeps the edges inside the parent: left 50, right 150 and a parent width
                        // of 500 allow tx from -50 to 350.
                        tx = Math.max(-getLeft(), Math.min(tx, parent.getWidth() - getRight()));
                        ty = Math.max(-getTop(), Math.min(ty, parent.getHeight() - getBottom()));
                    }
                    setTranslationX(tx);
                    setTranslationY(ty);
                    setPressed(false);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    setPressed(false);
                    // Consuming the UP without the base class means no click fires after a drag.
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }
}
