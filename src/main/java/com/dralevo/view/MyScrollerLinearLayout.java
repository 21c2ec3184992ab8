/*
 * LinearLayout whose scroll position can be driven by a linear Scroller and whose alpha fades with
 * vertical scroll distance once fading is enabled. Both scrollTo and scrollBy recompute alpha
 * after moving, so every scroll path, including the Scroller animation in computeScroll, updates
 * the fade.
 */
package com.dralevo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.dralevo.squaredance.R;

public class MyScrollerLinearLayout extends LinearLayout {
	private Scroller scroller;
	private boolean scrollLocked = false;
	private boolean alphaChangeEnabled = false;
	private int fadeDistance;
	private final int offsetDistance;

	public MyScrollerLinearLayout(Context context) {
		super(context);
		scroller = new Scroller(context, new LinearInterpolator());
		fadeDistance = getResources().getDimensionPixelOffset(R.dimen.d_70dp);
		offsetDistance = getResources().getDimensionPixelOffset(R.dimen.d_35dp);
	}

	public MyScrollerLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context, new LinearInterpolator());
		fadeDistance = getResources().getDimensionPixelOffset(R.dimen.d_70dp);
		offsetDistance = getResources().getDimensionPixelOffset(R.dimen.d_35dp);
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		if (!scroller.computeScrollOffset()) return;
		// The Scroller has already advanced above, so while locked, those animation steps are
		// skipped rather than replayed later.
		if (scrollLocked) return;
		scrollTo(0, scroller.getCurrY());
		// Invalidating requests another draw, which calls computeScroll again until the Scroller
		// finishes.
		invalidate();
	}

	@Override
	public void scrollBy(int x, int y) {
		super.scrollBy(x, y);
		updateAlpha();
	}

	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(x, y);
		updateAlpha();
	}

	public void setStartAlphaChange(boolean changeStart) {
		alphaChangeEnabled = changeStart;
	}

	/**
	 * 根据纵向滚动距离调整透明度
	 */
	public void updateAlpha() {
		if (alphaChangeEnabled) {
			// alpha = sqrt(max(0, 1 - |scrollY| / fadeDistance)); with fadeDistance 140 px and
			// scrollY 105 px this is sqrt(0.25) = 0.5, and at 140 px or beyond it reaches 0.
			float alpha = (float) Math.sqrt(Math.max(0f, (1 - Math.abs(getScrollY()) * 1.f / fadeDistance)));

			if (alpha > 1) {
				alpha = 1;
				setAlpha(alpha);
			} else if (alpha < 0) {
				alpha = 0;
				setAlpha(alpha);
			} else {
				setAlpha(alpha);
			}
		}
	}

}
