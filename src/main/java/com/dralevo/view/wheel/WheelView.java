/*
 * Shows five rows in itemsLayout, which rebuildItems rebuilds around currentItem whenever the
 * current item or the adapter changes. A vertical drag shifts itemsLayout by scrollOffset. Each
 * full itemHeight of movement steps currentItem and rebuilds the rows, so the layout stays shifted
 * by less than one row. Release settles on the nearest item and resets the offset, and a tap
 * without a drag maps its y position to a row. Change, scroll and click listeners are called
 * synchronously from these paths, in the order they were added.
 */
package com.dralevo.view.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dralevo.view.wheel.adapter.BaseWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel picker: shows the current item and two above and below; dragging changes the current item; tapping an item notifies the click listener
 */
public class WheelView extends FrameLayout {

    /**
     * Two rows on each side of the current one, so five rows in all.
     */
    private static final int HALF_VISIBLE = 2;

    private BaseWheelAdapter adapter;
    private int currentItem;
    private final LinearLayout itemsLayout;
    /**
     * Taken from the first item view built, then kept for all rows; 0 until one has been built.
     */
    private int itemHeight;
    /**
     * Current drag shift of itemsLayout in pixels; positive means dragged down, toward earlier
     * items.
     */
    private float scrollOffset;
    private float downY;
    private float lastY;
    private boolean dragging;
    private final int touchSlop;

    private final List<OnWheelChangedListener> changedListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollListeners = new ArrayList<>();
    private final List<OnWheelClickedListener> clickedListeners = new ArrayList<>();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        addView(itemsLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
    }

    public void setViewAdapter(BaseWheelAdapter adapter) {
        this.adapter = adapter;
        int count = getItemsCount();
        // Clamps the current item into the new adapter's range, and an empty adapter gives 0.
        // Change listeners are not told about this.
        if (currentItem >= count) {
            currentItem = Math.max(0, count - 1);
        }
        scrollOffset = 0;
        rebuildItems();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * When animated, handled as one scroll: scroll start and end are notified before and after
     */
    public void setCurrentItem(int index, boolean animated) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        // Example: with 10 items, index 15 becomes 9 and -2 becomes 0.
        index = Math.max(0, Math.min(count - 1, index));
        // When the clamped index is already current, nothing changes and no listeners are called.
        if (index == currentItem) {
            return;
        }
        if (animated) {
            notifyScrollingStarted();
        }
        changeCurrentItem(index);
        if (animated) {
            notifyScrollingFinished();
        }
    }

    public void addChangedListener(OnWheelChangedListener listener) {
        changedListeners.add(listener);
    }

    public void addScrollListener(OnWheelScrollListener listener) {
        scrollListeners.add(listener);
    }

    public void addClickedListener(OnWheelClickedListener listener) {
        clickedListeners.add(listener);
    }

    private int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private void changeCurrentItem(int index) {
        int old = currentItem;
        // The state is updated and the rows rebuilt before listeners run, so getCurrentItem()
        // inside onChanged returns the new index.
        currentItem = index;
        rebuildItems();
        for (OnWheelChangedListener listener : changedListeners) {
            listener.onChanged(this, old, index);
        }
    }

    /**
     * Lays out again the visible items above and below the current one; out-of-range positions get blank fillers of the same height
     */
    private void rebuildItems() {
        itemsLayout.removeAllViews();
        int count = getItemsCount();
        View[] views = new View[HALF_VISIBLE * 2 + 1];
        for (int i = 0; i < views.length; i++) {
            int index = currentItem - HALF_VISIBLE + i;
            if (index >= 0 && index < count) {
                // No convertView is offered, so the adapter builds fresh views on each rebuild.
                views[i] = adapter.getItem(index, null, itemsLayout);
                if (views[i] != null && itemHeight <= 0) {
                    ViewGroup.LayoutParams lp = views[i].getLayoutParams();
                    if (lp != null && lp.height > 0) {
                        // A fixed layout height wins; otherwise the view is measured with no
                        // constraint.
                        itemHeight = lp.height;
                    } else {
                        views[i].measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                        itemHeight = views[i].getMeasuredHeight();
                    }
                }
            }
        }
        for (int i = 0; i < views.length; i++) {
            View view = views[i];
            if (view == null) {
                // Blank fillers keep the current item in the middle row at either end of the list.
                view = new View(getContext());
            }
            // The current item is opaque, the others faded
            view.setAlpha(i == HALF_VISIBLE ? 1f : 0.4f);
            itemsLayout.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight > 0 ? itemHeight : ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // Reapplies the drag shift, because a rebuild during scrollBy happens in the middle of a
        // drag.
        itemsLayout.setTranslationY(scrollOffset);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Taking every touch from the children means item views never receive clicks; taps are
        // reported through clickedListeners instead.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no items, the touch is still consumed but does nothing.
        if (getItemsCount() == 0) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                downY = lastY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(event.getY() - downY) > touchSlop) {
                    dragging = true;
                    // Movement before the slop was crossed is dropped, so the wheel does not jump
                    // by the slop distance.
                    lastY = event.getY();
                    notifyScrollingStarted();
                }
                if (dragging) {
                    scrollBy(event.getY() - lastY);
                    lastY = event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    // On release, settle on the nearest item
                    if (itemHeight > 0 && Math.abs(scrollOffset) > itemHeight / 2f) {
                        // Example with 50-pixel rows: an offset of 30 (dragged down) steps back
                        // one item, -30 steps forward one, and 20 stays put.
                        int next = currentItem + (scrollOffset > 0 ? -1 : 1);
                        scrollOffset = 0;
                        if (next >= 0 && next < getItemsCount()) {
                            changeCurrentItem(next);
                        }
                    }
                    scrollOffset = 0;
                    itemsLayout.setTranslationY(0);
                    dragging = false;
                    notifyScrollingFinished();
                } else if (event.getAction() == MotionEvent.ACTION_UP && itemHeight > 0) {
                    // Example: with itemsLayout's top at 10 and 50-pixel rows, a tap at y 135
                    // gives row 2, the current item; row 0 is two items before it.
                    int row = (int) ((event.getY() - itemsLayout.getTop()) / itemHeight);
                    int index = currentItem - HALF_VISIBLE + row;
                    // Rows over blank fillers, or otherwise outside the item range, give no click.
                    if (row >= 0 && index >= 0 && index < getItemsCount()) {
                        for (OnWheelClickedListener listener : clickedListeners) {
                            listener.onItemClicked(this, index);
                        }
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void scrollBy(float dy) {
        scrollOffset += dy;
        // Example with 50-pixel rows and current item 3: an offset of 120 steps to item 1 and
        // leaves 20.
        if (itemHeight > 0) {
            // Each item height dragged moves the current item back or forward by one
            while (scrollOffset >= itemHeight && currentItem > 0) {
                scrollOffset -= itemHeight;
                changeCurrentItem(currentItem - 1);
            }
            while (scrollOffset <= -itemHeight && currentItem < getItemsCount() - 1) {
                scrollOffset += itemHeight;
                changeCurrentItem(currentItem + 1);
            }
        }
        // Do not go past either end
        if ((currentItem == 0 && scrollOffset > 0) || (currentItem == getItemsCount() - 1 && scrollOffset < 0)) {
            scrollOffset = 0;
        }
        itemsLayout.setTranslationY(scrollOffset);
    }

    private void notifyScrollingStarted() {
        // Runs for drags and for animated setCurrentItem calls.
        for (OnWheelScrollListener listener : scrollListeners) {
            listener.onScrollingStarted(this);
        }
    }

    private void notifyScrollingFinished() {
        for (OnWheelScrollListener listener : scrollListeners) {
            listener.onScrollingFinished(this);
        }
    }
}
