/*
 * ListView that measures its height as AT_MOST a cap, so it grows to fit its items up to
 * maxHeight, or without a practical limit while maxHeight is 0.
 */
package com.dralevo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class MyNotScrollListView extends ListView {
	/**
	 * 最大高度（像素），0 表示不限
	 */
	private int maxHeight;

	public MyNotScrollListView(Context context) {
		super(context);
	}

	public MyNotScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public MyNotScrollListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Shifting MAX_VALUE right by 2 keeps the size inside the bits a MeasureSpec leaves free
		// beside its mode bits.
		int expandSpec = MeasureSpec.makeMeasureSpec(maxHeight > 0 ? maxHeight : Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

	public void setMaxHeight(int maxHeight) {
		this.maxHeight = maxHeight;
		requestLayout();
	}
}
