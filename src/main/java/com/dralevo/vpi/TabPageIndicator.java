/*
 * Builds a row of equal-width text tabs from the bound ViewPager's adapter and keeps their
 * highlight in step with the pager. The indicator registers itself as the pager's page change
 * listener, so a swipe, a tab tap or setCurrentItem all update the highlight through
 * onPageSelected or updateSelection. Each page event is then passed on to the optional outside
 * listener. setViewPager must run before setCurrentItem or notifyDataSetChanged, since both use
 * the bound pager.
 */
package com.dralevo.vpi;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralevo.autoscrollview.adapter.widget.indicator.PageIndicator;

/**
 * Text tab bar bound to a ViewPager: one tab per page (title from PagerAdapter.getPageTitle); a tap switches pages; the selected tab changes color;
 * page events are forwarded to the listener set with setOnPageChangeListener.
 */
public class TabPageIndicator extends HorizontalScrollView implements PageIndicator {

    private static final int COLOR_SELECTED = Color.parseColor("#FF4081");
    private static final int COLOR_NORMAL = Color.parseColor("#666666");

    /**
     * Single child of the scroll view; setFillViewport(true) stretches it to at least the view's
     * width so the weighted tabs can share that width.
     */
    private final LinearLayout tabLayout;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    /**
     * Index of the highlighted tab, compared against each child's position in updateSelection.
     */
    private int selectedIndex;

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        tabLayout = new LinearLayout(context);
        tabLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Rebinding the same pager does nothing, which also keeps this listener from being
        // registered twice.
        if (viewPager == view) {
            return;
        }
        if (viewPager != null) {
            // Detaches from the previous pager so its page events no longer move this indicator's
            // selection.
            viewPager.removeOnPageChangeListener(this);
        }
        if (view.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        viewPager = view;
        view.addOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        if (viewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        selectedIndex = item;
        viewPager.setCurrentItem(item);
        updateSelection();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        // Tabs are rebuilt from scratch each time, so call this after the adapter's page count or
        // titles change.
        tabLayout.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            final int index = i;
            CharSequence title = adapter.getPageTitle(i);
            TextView tab = new TextView(getContext());
            // A null title becomes an empty tab.
            tab.setText(title == null ? "" : title);
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tap only moves the pager; the highlight follows when the pager calls
                    // onPageSelected.
                    viewPager.setCurrentItem(index);
                }
            });
            // Width 0 with weight 1 gives each tab an equal share, e.g. four tabs on a 1080 px row
            // get 270 px each.
            tabLayout.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
        }
        // Starts from the pager's current page so a rebuilt bar highlights the right tab.
        selectedIndex = viewPager.getCurrentItem();
        updateSelection();
        requestLayout();
    }

    private void updateSelection() {
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            View child = tabLayout.getChildAt(i);
            boolean selected = i == selectedIndex;
            // setSelected lets selector-based backgrounds react, while the text color is set
            // directly; the cast holds because only TextViews are added to tabLayout.
            child.setSelected(selected);
            ((TextView) child).setTextColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Swipes and tab taps both arrive here, so the highlight is updated before the outside
        // listener sees the event.
        selectedIndex = position;
        updateSelection();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
