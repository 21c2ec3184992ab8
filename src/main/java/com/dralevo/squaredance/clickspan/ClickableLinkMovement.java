/*
 * Turns touches on a TextView into clicks on ClickableSpans and highlights the touched span while
 * the finger is down. ACTION_DOWN finds the spans at the touch offset, selects the first one and
 * adds a BackgroundColorSpan. ACTION_UP clicks it and removes the highlight. Other actions, except
 * MOVE, only remove the highlight. setContext must be called before a DOWN lands on a span,
 * because the highlight color is resolved through getContext.
 */
package com.dralevo.squaredance.clickspan;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.BaseMovementMethod;
import android.text.method.Touch;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import com.dralevo.squaredance.R;

public class ClickableLinkMovement extends BaseMovementMethod {
    public final String tag = ClickableLinkMovement.class.getSimpleName();

    /**
     * Set to false when a DOWN hits a span and to true when it misses; outside code can only read
     * it.
     */
    private boolean enabled = true;
    /**
     * Spans under the last ACTION_DOWN point; ACTION_UP clicks element 0 of this array, not
     * whatever lies under the lift point.
     */
    private ClickableSpan[] clickSpans;
    /**
     * Color resource ids; any that are not passed default to transparent.
     */
    private int idleBackgroundRes;
    private int highlightColorRes;

    private Spannable text;
    private BackgroundColorSpan highlightSpan;


    public ClickableLinkMovement() {
        idleBackgroundRes = R.color.transparent;
        highlightColorRes = R.color.transparent;
    }

    public ClickableLinkMovement(int highlightColorRes) {
        this.highlightColorRes = highlightColorRes;
        idleBackgroundRes = R.color.transparent;
    }

    public ClickableLinkMovement(int highlightColorRes, int idleBackgroundRes) {
        this.highlightColorRes = highlightColorRes;
        this.idleBackgroundRes = idleBackgroundRes;
    }

    public boolean isEnabled() {
        return enabled;
    }

    private void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        // Kept so that clearHighlight can later remove the span from this same buffer.
        text = buffer;
        int action = event.getAction();
        if (action != MotionEvent.ACTION_DOWN) {
            if (action != MotionEvent.ACTION_MOVE) {
                if (action != MotionEvent.ACTION_UP) {
                    if (highlightSpan != null) {
                        buffer.removeSpan(highlightSpan);
                        highlightSpan = null;
                    }
                    // Actions such as CANCEL drop the highlight without clicking.
                    widget.setBackgroundResource(R.color.transparent);
                } else {
                    if (clickSpans.length > 0) {
                        clickSpans[0].onClick(widget);

                        if (highlightSpan != null) {
                            buffer.removeSpan(highlightSpan);
                            highlightSpan = null;
                        }
                    }

                    Selection.removeSelection(buffer);
                    widget.setBackgroundResource(R.color.transparent);
                }
            }
        } else {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Converts view coordinates to layout coordinates; for example, x 50 with 10 px left
            // padding and scrollX 30 gives 70.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            clickSpans = buffer.getSpans(off, off, ClickableSpan.class);
            if (clickSpans.length > 0) {
                setEnabled(false);
                Selection.setSelection(buffer, buffer.getSpanStart(clickSpans[0]), buffer.getSpanEnd(clickSpans[0]));

                // The reference is kept so that UP, CANCEL or clearHighlight can remove exactly
                // this span instance.
                highlightSpan = new BackgroundColorSpan(getContext().getResources().getColor(highlightColorRes));
                buffer.setSpan(highlightSpan, buffer.getSpanStart(clickSpans[0]), buffer.getSpanEnd(clickSpans[0]), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                setEnabled(true);
                widget.setBackgroundResource(idleBackgroundRes);
            }
        }

        // Every event, MOVE included, is also passed to Touch for scrolling, and its result is
        // returned.
        return Touch.onTouchEvent(widget, buffer, event);
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    private Context context;


    public void clearHighlight() {
        if (text != null && highlightSpan != null) {
            text.removeSpan(highlightSpan);
            highlightSpan = null;
        }
    }
}
