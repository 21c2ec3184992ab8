package com.dralevo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * Touch layer of a live room. Every touch that starts on it is first reported to the listener;
 * when the listener returns true the whole gesture is consumed here and its children do not see
 * it (for example a tap that only closes the keyboard).
 */
public class LiveTouchView extends RelativeLayout {

    public interface LiveTouchListener {
        boolean onLiveTouch();
    }

    private LiveTouchListener listener;
    private boolean consuming;

    public LiveTouchView(Context context) {
        super(context);
    }

    public LiveTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveTouchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnLiveTouchListener(LiveTouchListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            consuming = listener != null && listener.onLiveTouch();
        }
        return consuming || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return consuming || super.onTouchEvent(event);
    }
}
