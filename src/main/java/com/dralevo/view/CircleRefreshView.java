/*
 * A container that stacks a refresh icon above an OverScrollListView and turns the list's
 * over-scroll drag into a pull-to-refresh gesture. The list reports drag offsets, which move and
 * turn the icon and record how far it travelled. It also reports the finger lifting, which decides
 * whether a refresh starts. A refresh spins the icon endlessly and calls the listener.
 * finishRefresh slides the icon back, and the refreshing flag clears when that slide ends.
 */
package com.dralevo.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.dralevo.squaredance.R;

import java.util.ArrayList;

public class CircleRefreshView extends ViewGroup implements OverScrollListView.OnDragOffsetListener, OverScrollListView.OnActionUpListener {

    private OverScrollListView listView;
    private ImageView refreshIcon;
    private int measuredWidth;
    private int measuredHeight;
    /**
     * These distances are written in dp and converted to pixels once in init, and every later
     * comparison uses pixels.
     */
    private int triggerDistance = 70; //触发刷新动画的距离DP
    private int maxDistance = 70;
    private int iconTop = -50;
    private int iconSize = 30;
    /**
     * Holds the icon's last travel in pixels from updateIconPosition, or the negative iconTop
     * after a drag the other way. onActionUp compares it with triggerDistance.
     */
    private int offset;
    private ObjectAnimator rotateAnimator;
    private ObjectAnimator resetAnimator;
    /**
     * Set in onActionUp when a release starts a refresh. While it is set, drags leave the icon
     * alone.
     */
    boolean refreshing;
    OnCircleRefreshListener refreshListener;

    public CircleRefreshView(Context context) {
        this(context, null);
    }

    public CircleRefreshView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleRefreshView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        triggerDistance = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, triggerDistance, metrics);
        maxDistance = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, maxDistance, metrics);
        iconTop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, iconTop, metrics);
        iconSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, iconSize, metrics);
        // offset starts at 0, so this conversion leaves it at 0.
        offset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, offset, metrics);

        refreshIcon = new ImageView(getContext());
        refreshIcon.setImageResource(R.mipmap.icon_wuyouquan_refresh);

        listView = new OverScrollListView(getContext());

        // The list is added first and the icon second, so the icon draws on top of the list.
        addView(listView);
        addView(refreshIcon);

        listView.setOnDragOffsetListener(this);
        listView.setOnActionUpListener(this);

        initAnimators();
    }

    /**
     * Holder for the saved state. wrapped, label and the list entries are written to a parcel, and
     * EMPTY is used when the parcel held no wrapped object.
     */
    private static class ParcelableList extends ArrayList<Parcelable> implements Parcelable {
        String label;
        public static final ParcelableList EMPTY = new ParcelableList(){};
        private final Parcelable wrapped;

        public static final Creator<ParcelableList> CREATOR = new Creator<ParcelableList>() {
            @Override
            public ParcelableList createFromParcel(Parcel source) {
                return new ParcelableList(source);
            }

            @Override
            public ParcelableList[] newArray(int size) {
                return new ParcelableList[size];
            }
        };

        private ParcelableList(){
            wrapped = null;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        protected ParcelableList(Parcel in) {
            Parcelable parcelable = in.readParcelable(null);
            wrapped = parcelable == null ? EMPTY : parcelable;
            label = in.readString();
            in.readList(this, ParcelableList.class.getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(wrapped,flags);
            dest.writeString(label);
            dest.writeList(this);
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // Saved state is a two-entry list: index 0 holds this view's own state and index 1 the
        // inner list's.
        ParcelableList list = new ParcelableList();
        list.add(super.onSaveInstanceState());
        list.add(listView.onSaveInstanceState());
        return list;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        ParcelableList list = (ParcelableList) state;
        // An empty list restores a freshly taken state of this view and leaves the inner list as
        // it is.
        if(list.size() == 0){
            super.onRestoreInstanceState(super.onSaveInstanceState());
        } else {
            Parcelable selfState = list.get(0);
            Parcelable listState = list.get(1);
            super.onRestoreInstanceState(selfState);
            listView.onRestoreInstanceState(listState);
        }
    }


    @Override
    public void onDragOffset(AbsListView absListView, float offset) {
        // During a refresh the animators own the icon, so drag offsets are ignored.
        if(!refreshing) {
            updateIconPosition(offset);
        }
    }

    @Override
    public void onActionUp(boolean isFingerUp) {
        // Lifting the finger while a refresh is running calls the listener again.
        if (refreshing && isFingerUp) {
            if(refreshListener != null){
                refreshListener.onRefresh(this);
            }
        } else if (!refreshing && offset >= triggerDistance - 5) {
            // The 5 subtracted above is in pixels, not dp, so a release just short of
            // triggerDistance still starts a refresh.
            refreshing = true;
            // When offset falls short, animateBack slides the icon to triggerDistance and calls
            // the listener when the slide ends. When offset already equals triggerDistance, no
            // slide runs and this branch calls no listener.
            if (offset != triggerDistance) {
                animateBack(offset);
            }
            rotateAnimator.start();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The icon box spans iconSize/2 to 3*iconSize/2 across, with its top at iconTop above the
        // view's edge. At density 2 that is x 30 to 90 and y -100 to -40, so the icon shows only
        // once translated down.
        refreshIcon.layout(iconSize / 2, iconTop, iconSize * 3 / 2, iconTop + iconSize);
        listView.layout(0, 0, measuredWidth, measuredHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Takes the spec sizes as its own whatever their mode, and lays the list out to exactly
        // that size.
        measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        measureChildren(widthMeasureSpec,heightMeasureSpec);
    }

    public void setAdapter(BaseAdapter adapter) {
        listView.setAdapter(adapter);
    }

    public ListView getListView(){
        return listView;
    }
    public ImageView getImagView(){
        return refreshIcon;
    }

    private void updateIconPosition(float offset) {
        // A non-positive offset moves the icon down by its size, capped at triggerDistance, and
        // turns it by twice the offset in degrees. At density 2, -60.4 gives a translation of 60.4
        // px, a rotation of -120.8 and this.offset 60 after rounding. -200 gives a translation of
        // 140 and this.offset 140.
        if (offset <= 0) {
            if (Math.abs(offset) <= triggerDistance) {
                refreshIcon.setTranslationY(Math.abs(offset));
                refreshIcon.setRotation(offset * 2);
                this.offset = (int) (Math.abs(offset) + 0.5f);
            } else {
                refreshIcon.setTranslationY(triggerDistance);
                refreshIcon.setRotation(offset * 2);
                this.offset = triggerDistance;
            }
        } else {
            // A positive offset parks the icon and stores the negative iconTop, which can never
            // meet the trigger test.
            refreshIcon.setTranslationY(0);
            this.offset = iconTop;
        }

    }

    private void initAnimators() {
        // The spin repeats forever (-1 is INFINITE), one turn per 800 ms at constant speed, until
        // it is cancelled.
        rotateAnimator = ObjectAnimator.ofFloat(refreshIcon, "rotation", 0f, 360f);
        rotateAnimator.setRepeatCount(-1);
        rotateAnimator.setDuration(800);
        rotateAnimator.setInterpolator(new LinearInterpolator());

        // Slides the icon from triggerDistance back to its untranslated position.
        resetAnimator = ObjectAnimator.ofFloat(refreshIcon, "translationY", triggerDistance, 0);
        resetAnimator.removeAllListeners();
        resetAnimator.addListener(new AnimationListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // This is the only place refreshing is cleared, so a new refresh cannot start
                // until the slide-back finishes.
                refreshing = false;
            }
        });
    }

    private void animateBack(int start) {
        // A fresh animator is built on each call, running from the release point to
        // triggerDistance.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(refreshIcon, "translationY", start, triggerDistance);
        objectAnimator.removeAllListeners();
        objectAnimator.addListener(new AnimationListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (refreshListener != null) {
                    refreshListener.onRefresh(CircleRefreshView.this);
                }
            }
        });
        objectAnimator.start();
    }

    /**
     * No-op listener, so the anonymous listeners above need only override onAnimationEnd.
     */
    class AnimationListenerAdapter implements Animator.AnimatorListener {

        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {

        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }


    public void finishRefresh() {
        // Does nothing unless a refresh is running. Otherwise it stops the spin and starts the
        // slide-back.
        if (refreshing) {
            rotateAnimator.cancel();
            resetAnimator.start();
        }
    }

    public void setOnRefreshListener(OnCircleRefreshListener listener) {
        this.refreshListener = listener;
    }

    public interface OnCircleRefreshListener {

        void onRefresh(View view);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // On reattachment the spin restarts if a refresh is still running and neither animator is
        // active.
        if (refreshing && !resetAnimator.isStarted() && !rotateAnimator.isStarted()) {
            rotateAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        listView.smoothScrollBy(0, 0);
        // The endless rotation is stopped here and restarted on attach if still refreshing.
        rotateAnimator.cancel();
        super.onDetachedFromWindow();

    }

}
