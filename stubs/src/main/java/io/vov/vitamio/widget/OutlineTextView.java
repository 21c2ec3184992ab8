// Stand-in for Vitamio's io.vov.vitamio.widget.OutlineTextView (a TextView drawn with an outline,
// used for the seek-time hint over the video); written for this app, called members only. Here it
// is a plain TextView.
package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class OutlineTextView extends TextView {
    public OutlineTextView(Context context) {
        super(context);
    }

    public OutlineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
