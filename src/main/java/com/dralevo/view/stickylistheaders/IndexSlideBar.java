/*
 * Vertical index bar that draws letters stacked in equal rows and tells a listener which letter
 * the finger is over. setLetters stores the array in a static field, so every bar shares it, and
 * asks for a redraw. onMeasure sets the height from letter count and text size, while onDraw and
 * dispatchTouchEvent both split the view height evenly by letter count to map rows to letters.
 * While the finger is down the listener hears pressed=true each time the letter changes; on
 * release it hears pressed=false once with the final letter clamped to the ends.
 */
package com.dralevo.view.stickylistheaders;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

public class IndexSlideBar extends View {
    /**
     * 触摸事件
     */
    private boolean pressed = false;
    /**
     * -1 means no letter is highlighted; release sets it back to -1.
     */
    private int selectedIndex = -1;
    /**
     * Starts in sp; the two- and three-argument constructors convert it to pixels, the
     * one-argument constructor keeps the raw 13.
     */
    private float textSize = 13;
    // data
    private static String[] letters = new String[] {};
    // draw
    private Paint paint = new Paint();
    // callback
    private LetterChangeListener letterListener;
    int textColor = 0xff8a9099;

    public IndexSlideBar(Context context) {
        super(context);
    }

    public IndexSlideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, getResources()
                .getDisplayMetrics());
    }

    public IndexSlideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, getResources()
                .getDisplayMetrics());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is textSize times (count + density + 0.5), rounded: 26 letters, 39px text and
        // density 3 give 39 × 29.5 = 1150.5, plus 0.5 truncates to 1151; the width spec passes
        // through unchanged.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                (int) (textSize * (letters.length + getResources().getDisplayMetrics().density - 1 + 1.5) + 0.5),
                MeasureSpec.EXACTLY));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int len = letters.length;
        if (len > 0) {
            int width = getWidth();
            // Integer division, so leftover pixels fall below the last row.
            int itemHeight = getHeight() / len;

            for (int i = 0; i < len; i++) {
                paint.setColor(textColor);
                paint.setTypeface(Typeface.DEFAULT);
                paint.setAntiAlias(true);
                paint.setTextSize(textSize);
                if (i == selectedIndex) {
                    paint.setColor(0xff000000);
                    paint.setFakeBoldText(true);
                }

                float xPos = width / 2 - paint.measureText(letters[i]) / 2;
                // The baseline is the row top plus textSize, so each letter sits inside its row.
                float yPos = i * itemHeight + textSize; ;
                canvas.drawText(letters[i], xPos, yPos, paint);
                // reset clears the bold flag and color, which is why every pass sets the paint up
                // again.
                paint.reset();

            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        final float y = ev.getY();
        final int oldIndex = selectedIndex;
        // Proportional mapping: y = 300 in a 600px bar with 26 letters gives 13; a touch below the
        // bottom gives an index past the end, which the range checks skip.
        int newIndex = (int) (y / getHeight() * letters.length);
        switch (action) {
        case MotionEvent.ACTION_DOWN: {
            pressed = true;
            // Nothing changes unless a listener is set, so without one the highlight never moves.
            if (oldIndex != newIndex) {
                if (letterListener != null && newIndex >= 0 && newIndex < letters.length) {
                    selectedIndex = newIndex;
                    letterListener.onLetterChanged(pressed,letters[newIndex]);
                    invalidate();
                }
            }
            break;
        }
        case MotionEvent.ACTION_MOVE: {
            if (oldIndex != newIndex) {
                if (letterListener != null && newIndex >= 0 && newIndex < letters.length) {
                    selectedIndex = newIndex;
                    letterListener.onLetterChanged(pressed,letters[newIndex]);
                    invalidate();
                }
            }
            break;
        }
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP: {
            pressed = false;
            selectedIndex = -1;
            if (letterListener != null && letters.length > 0) {
                // Release always reports a letter: indexes at or above the top map to the first
                // letter, past the bottom to the last.
                if(newIndex <= 0){
                    letterListener.onLetterChanged(pressed,letters[0]);
                }else if(newIndex > 0 && newIndex < letters.length){
                    letterListener.onLetterChanged(pressed,letters[newIndex]);
                }else if(newIndex >= letters.length){
                    letterListener.onLetterChanged(pressed,letters[letters.length-1]);
                }
                
            }
            invalidate();
            break;
        }
        }
        // Returning true without calling super consumes every event, so onTouchEvent is never
        // reached and the rest of the gesture keeps arriving here.
        return true;
    }

    public void setLetters(String[] letters) {
        IndexSlideBar.letters = letters;
        // postInvalidate lets the letters be set from any thread.
        postInvalidate();
    }

    public void setOnTouchLetterChangeListener(LetterChangeListener listener) {
        letterListener = listener;
    }

    public interface LetterChangeListener {
        void onLetterChanged(boolean pressed, String letters);
    }

}
