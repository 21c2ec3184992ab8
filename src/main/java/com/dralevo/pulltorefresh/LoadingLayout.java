/*
 * Builds the view that a pull-to-refresh container reveals at one end of its list: a row holding
 * an image frame (arrow image with a hidden spinner stacked on it) and a column of main and
 * secondary text. The constructor picks the labels and the inner row's gravity from the mode, then
 * sets the default drawable and calls reset, so the subclass hooks onLoadingDrawableSet and
 * onReset run inside this constructor, before any subclass field initializers. PullToRefreshBase
 * calls pullToRefresh, releaseToRefresh, refreshing and reset as a pull moves through its states.
 * Each one sets the main text, then hands the visual change to the matching abstract hook. During
 * a drag it also calls onPull with the fraction revealed, and it uses getContentSize as the height
 * that must be reached.
 */
package com.dralevo.pulltorefresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dralevo.squaredance.R;

/**
 * Loading view shown at the top or bottom of the list while pulling down or up: arrow image, progress spinner and hint text.
 * Subclasses decide how the arrow animates in each state.
 */
public abstract class LoadingLayout extends FrameLayout implements ILoadingLayout {

    /**
     * One shared linear interpolator, for subclasses to use in their arrow animations.
     */
    protected final Interpolator animationInterpolator = new LinearInterpolator();
    protected final ImageView headerImage;
    protected final ProgressBar headerProgress;
    /**
     * Chooses between the two label sets and the inner row's gravity in the constructor:
     * PULL_FROM_END means footer, anything else means header.
     */
    protected final PullToRefreshBase.Mode mode;
    protected final PullToRefreshBase.Orientation scrollDirection;

    private final LinearLayout innerLayout;
    private final TextView headerText;
    private final TextView subHeaderText;

    private CharSequence pullLabel;
    private CharSequence refreshingLabel;
    private CharSequence releaseLabel;

    public LoadingLayout(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.Orientation scrollDirection, TypedArray attrs, boolean hasOverEdge) {
        super(context);
        this.mode = mode;
        this.scrollDirection = scrollDirection;

        // Ten density-independent pixels converted to pixels; for example, a density of 2.0 gives
        // 20 px of padding on every side of the row.
        int padding = (int) (10 * getResources().getDisplayMetrics().density);
        innerLayout = new LinearLayout(context);
        innerLayout.setOrientation(LinearLayout.HORIZONTAL);
        innerLayout.setGravity(Gravity.CENTER);
        innerLayout.setPadding(padding, padding, padding, padding);

        FrameLayout imageFrame = new FrameLayout(context);
        headerImage = new ImageView(context);
        imageFrame.addView(headerImage, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        headerProgress = new ProgressBar(context);
        headerProgress.setIndeterminate(true);
        // The spinner is a square twice the padding, so at density 2.0 it is 40 × 40 px, centred
        // over the arrow in the same frame.
        int progressSize = padding * 2;
        imageFrame.addView(headerProgress, new FrameLayout.LayoutParams(progressSize, progressSize, Gravity.CENTER));
        // The spinner starts GONE and nothing in this class shows it, so the subclass hooks decide
        // when it appears.
        headerProgress.setVisibility(View.GONE);
        innerLayout.addView(imageFrame);

        LinearLayout textLayout = new LinearLayout(context);
        textLayout.setOrientation(LinearLayout.VERTICAL);
        textLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        // Left padding only, to keep the text column apart from the image frame.
        textLayout.setPadding(padding, 0, 0, 0);
        headerText = new TextView(context);
        headerText.setTextColor(getResources().getColor(R.color.ptr_text_color));
        textLayout.addView(headerText);
        subHeaderText = new TextView(context);
        subHeaderText.setTextColor(getResources().getColor(R.color.ptr_text_color));
        // Hidden until setLastUpdatedLabel receives non-empty text.
        subHeaderText.setVisibility(View.GONE);
        textLayout.addView(subHeaderText);
        innerLayout.addView(textLayout);

        // The header's content sits on the list side (bottom); the footer loading view's content sits at the top
        int gravity = mode == PullToRefreshBase.Mode.PULL_FROM_END ? Gravity.TOP : Gravity.BOTTOM;
        // The row keeps its natural WRAP_CONTENT height while PullToRefreshBase changes this
        // frame's height, so any part of the row beyond the frame's current height is cut off.
        addView(innerLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity));

        // The footer uses the from-bottom strings; the header and any other mode use the default
        // pull, refreshing and release strings.
        if (mode == PullToRefreshBase.Mode.PULL_FROM_END) {
            pullLabel = context.getString(R.string.ptr_from_bottom_pull_label);
            refreshingLabel = context.getString(R.string.ptr_from_bottom_refreshing_label);
            releaseLabel = context.getString(R.string.ptr_from_bottom_release_label);
        } else {
            pullLabel = context.getString(R.string.ptr_pull_label);
            refreshingLabel = context.getString(R.string.ptr_refreshing_label);
            releaseLabel = context.getString(R.string.ptr_release_label);
        }

        // The drawable is set before reset, so onReset sees the image that onLoadingDrawableSet
        // has already handled.
        setLoadingDrawable(getResources().getDrawable(getDefaultDrawableResId()));
        reset();
    }

    /**
     * Content height (pixels), i.e. how far it must be revealed to refresh
     */
    public final int getContentSize() {
        // Measuring with UNSPECIFIED gives the row's natural height whatever this frame's current
        // height is (often 0). That natural height is the threshold PullToRefreshBase compares
        // against and the height it holds while refreshing.
        innerLayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return innerLayout.getMeasuredHeight();
    }

    /**
     * scaleOfLayout is the revealed height divided by the content height. For example, 30 px
     * revealed of 60 gives 0.5, and it goes above 1 once the pull passes the threshold.
     */
    public final void onPull(float scaleOfLayout) {
        onPullProgress(scaleOfLayout);
    }

    /**
     * The image is made visible again here, so a hook that hid it (for example while refreshing)
     * gets it back at the next pull.
     */
    public final void pullToRefresh() {
        headerText.setText(pullLabel);
        headerImage.setVisibility(View.VISIBLE);
        onPullToRefresh();
    }

    public final void releaseToRefresh() {
        headerText.setText(releaseLabel);
        onReleaseToRefresh();
    }

    public final void refreshing() {
        headerText.setText(refreshingLabel);
        onRefreshing();
    }

    /**
     * reset shows the pull label rather than clearing the text, so the view is ready for the next
     * pull.
     */
    public final void reset() {
        headerText.setText(pullLabel);
        onReset();
    }

    @Override
    public void setLastUpdatedLabel(CharSequence label) {
        // A null or empty label hides the secondary line instead of showing an empty row.
        if (TextUtils.isEmpty(label)) {
            subHeaderText.setVisibility(View.GONE);
        } else {
            subHeaderText.setText(label);
            subHeaderText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void setLoadingDrawable(Drawable drawable) {
        headerImage.setImageDrawable(drawable);
        onLoadingDrawableSet(drawable);
    }

    /**
     * These setters only store the text; it appears at the next state call, because headerText is
     * not updated here.
     */
    @Override
    public void setPullLabel(CharSequence pullLabel) {
        this.pullLabel = pullLabel;
    }

    @Override
    public void setRefreshingLabel(CharSequence refreshingLabel) {
        this.refreshingLabel = refreshingLabel;
    }

    @Override
    public void setReleaseLabel(CharSequence releaseLabel) {
        this.releaseLabel = releaseLabel;
    }

    /**
     * Subclasses supply the default image resource and react to each state; these hooks run after
     * the main text has already been set.
     */
    protected abstract int getDefaultDrawableResId();

    protected abstract void onLoadingDrawableSet(Drawable imageDrawable);

    /**
     * Receives the revealed fraction on every move event while dragging.
     */
    protected abstract void onPullProgress(float scaleOfLayout);

    protected abstract void onPullToRefresh();

    protected abstract void onRefreshing();

    protected abstract void onReleaseToRefresh();

    protected abstract void onReset();
}
