/*
 * Vertical A–Z index strip. Touches are mapped to one of 27 equal bands. Each change of band calls
 * the listener, updates the optional preview TextView and redraws with that letter highlighted.
 * dispatchTouchEvent writes selectedIndex, and onDraw reads it to choose the highlighted row.
 * Lifting the finger resets it to -1 and hides the preview.
 */
package net.fenrevia.q5.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import net.fenrevia.q5.R;
import net.fenrevia.q5.util.DensityUtil;

public class SideBar extends View {
    /**
     * The order sets the bands from top to bottom. Both touch mapping and drawing divide the
     * height by the current length of this public, non-final array.
     */
    public static String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

    private OnTouchingLetterChangedListener listener;

    private Paint paint = new Paint();

    /**
     * -1 means no letter is highlighted; otherwise it is an index into LETTERS.
     */
    private int selectedIndex = -1;
    private TextView textView;

    public interface OnTouchingLetterChangedListener
    {
        public void onLetterChanged(String letter);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();

        final float y = event.getY();
        final int oldIndex = selectedIndex;
        final OnTouchingLetterChangedListener localListener = listener;
        // Example: height 540 and a touch at y 100 give 100 / 540 * 27 = 5, letter F. A y at or
        // below the bottom edge gives 27 or more, which the bounds check below ignores.
        final int newIndex = (int) (y / getHeight() * LETTERS.length);

        switch (action)
        {
            // Only ACTION_UP clears the selection; every other action, cancel included, falls to
            // default.
            case MotionEvent.ACTION_UP:
                setBackground(new ColorDrawable(0));
                selectedIndex = -1;
                invalidate();
                if (textView != null)
                {
                    textView.setVisibility(INVISIBLE);
                }
                break;

            default:
                setBackgroundResource(R.color.bg);
                // The callback fires only on a change of band, so moving within one letter does
                // not repeat it.
                if (oldIndex != newIndex)
                {
                    if (newIndex >= 0 && newIndex < LETTERS.length) {
                        if (localListener != null)
                        {
                            localListener.onLetterChanged(LETTERS[newIndex]);
                        }
                        if (textView != null)
                        {
                            textView.setText(LETTERS[newIndex]);
                            textView.setVisibility(VISIBLE);
                        }
                        selectedIndex = newIndex;
                        invalidate();
                    }
                }
                break;
        }
        // Always consumes the event, so the following moves and the up keep reaching this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int height = getHeight();
        final int width = getWidth();
        // Integer division: with height 550 each row is 20 px, and the 10 px left over stays blank
        // at the bottom.
        final int singleHeight = height / LETTERS.length;

        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(ContextCompat.getColor(getContext(), R.color.text_black));
            paint.setAntiAlias(true);
            paint.setTextSize(DensityUtil.dp2px(getContext(), 11.0F));
            if (i == selectedIndex)
            {
                paint.setColor(Color.parseColor("#cdcdcd"));
                paint.setFakeBoldText(true);
            }
            float xPos = width / 2 - paint.measureText(LETTERS[i]) / 2;
            // The baseline sits at the bottom of row i; for example, row 2 with 20 px rows draws
            // at y 60.
            float yPos = singleHeight * i + singleHeight;
            canvas.drawText(LETTERS[i], xPos, yPos, paint);
            // reset clears colour, size and bold so the highlight does not carry into the next
            // letter, and the loop sets them again at its top.
            paint.reset();
        }

    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener)
    {
        this.listener = listener;
    }
    public void setTextView(TextView textView) {
        this.textView = textView;
    }

}
