package com.dralevo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class MyNotScrollListView extends ListView {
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
		// AT_MOST with a huge bound makes the list take the height of all its rows. The shift
		// keeps the size clear of the two mode bits.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
