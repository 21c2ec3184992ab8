// Stand-in for aigestudio WheelPicker (com.aigestudio.wheelpicker, not served by a registry): a
// view that shows the selected item of setData(List) in the middle with its neighbours above and
// below; a tap above the middle selects the previous item, a tap below it the next, and the
// OnItemSelectedListener hears of it. Written for this app, called members only.
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class WheelPicker extends View {

    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List data = new ArrayList();
    private int selectedPosition;
    private int visibleItemCount = 7;
    private int itemTextColor = Color.GRAY;
    private int selectedItemTextColor = Color.BLACK;
    private boolean cyclic;
    private OnItemSelectedListener listener;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
    }

    public void setData(List data) {
        this.data = data != null ? data : new ArrayList();
        if (selectedPosition >= this.data.size()) {
            selectedPosition = Math.max(0, this.data.size() - 1);
        }
        invalidate();
    }

    public void setSelectedItemPosition(int position) {
        if (position >= 0 && position < data.size()) {
            selectedPosition = position;
            invalidate();
        }
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setVisibleItemCount(int count) {
        this.visibleItemCount = count;
        requestLayout();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public void setItemTextSize(int size) {
        paint.setTextSize(size);
        requestLayout();
    }

    public void setItemTextColor(int color) {
        this.itemTextColor = color;
        invalidate();
    }

    public void setSelectedItemTextColor(int color) {
        this.selectedItemTextColor = color;
        invalidate();
    }

    /** Only the drawing style of the real wheel; the items are drawn flat here. */
    public void setAtmospheric(boolean atmospheric) {
    }

    /** Only the drawing style of the real wheel; the items are drawn flat here. */
    public void setCurved(boolean curved) {
    }

    private float itemHeight() {
        return paint.getFontSpacing() * 1.6f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (itemHeight() * Math.max(3, visibleItemCount)) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data.isEmpty()) {
            return;
        }
        float itemHeight = itemHeight();
        float centerY = getHeight() / 2f;
        float x = getWidth() / 2f;
        int half = Math.max(1, visibleItemCount / 2);
        for (int offset = -half; offset <= half; offset++) {
            int index = selectedPosition + offset;
            if (cyclic) {
                index = ((index % data.size()) + data.size()) % data.size();
            } else if (index < 0 || index >= data.size()) {
                continue;
            }
            paint.setColor(offset == 0 ? selectedItemTextColor : itemTextColor);
            float baseline = centerY + offset * itemHeight - (paint.descent() + paint.ascent()) / 2f;
            canvas.drawText(String.valueOf(data.get(index)), x, baseline, paint);
        }
    }

    /**
     * Only taps move the selection here: a tap outside the middle row steps one item and a tap on
     * it steps none. The library's wheel instead scrolls and flings with the finger, and the item
     * that comes to rest in the middle becomes the selection.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP && !data.isEmpty()) {
            float centerY = getHeight() / 2f;
            float half = itemHeight() / 2f;
            int step = event.getY() < centerY - half ? -1 : event.getY() > centerY + half ? 1 : 0;
            int next = selectedPosition + step;
            if (cyclic) {
                next = ((next % data.size()) + data.size()) % data.size();
            }
            if (step != 0 && next >= 0 && next < data.size()) {
                selectedPosition = next;
                invalidate();
                if (listener != null) {
                    listener.onItemSelected(this, data.get(next), next);
                }
            }
            performClick();
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
