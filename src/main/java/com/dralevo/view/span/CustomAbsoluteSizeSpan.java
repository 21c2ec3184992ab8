/*
 * Raises the span's text, set in dp, so that its top or its vertical center lines up with the
 * whole text of the TextView. updateDrawState measures the full text with the view's paint and the
 * span text with the span's paint. It then turns the difference into shiftOffset and lowers
 * baselineShift by it. updateMeasureState reuses the last shiftOffset.
 */
package com.dralevo.view.span;

import android.graphics.Rect;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.widget.TextView;

/**
 * 自定义AbsoluteSizeSpan，针对textview.
 *
 */

public class CustomAbsoluteSizeSpan extends AbsoluteSizeSpan {

	private TextView textView;
	private String spanText; // 设置的文字
	private String viewText; // 整个控件的显示文字
	private int alignMode; // 1: 顶部对齐, 2: 居中对齐, 3: 底部对齐
	private Rect viewTextBounds = new Rect();
	private Rect spanTextBounds = new Rect();
	/**
	 * Zero until updateDrawState computes it in mode 1 or 2.
	 */
	private int shiftOffset;

	public CustomAbsoluteSizeSpan(String text, String spantext, int size, TextView tv, int alignMode) {
		super(size, true);
		this.spanText = spantext;
		this.textView = tv;
		this.alignMode = alignMode;
		this.viewText = text;
	}

	@Override
	public void updateDrawState(TextPaint tp) {
		super.updateDrawState(tp);

		// 底部对齐 (alignMode == 3) 不需要处理
		if (alignMode != 3) {
			TextPaint textViewPaint = textView.getPaint();

			textViewPaint.getTextBounds(viewText, 0, viewText.length(), viewTextBounds);// 获取控件整个文本的边界
			tp.getTextBounds(spanText, 0, spanText.length(), spanTextBounds);// 获取span文本的边界

			// 不同对齐方式需要不同的偏移量，跟viewText和spanText上下的对齐方式有关
			switch (alignMode) {
			case 1: // 顶部对齐
				// Example: heights 40 and 20 with bottoms 10 and 4 give 40-20-6=14.
				shiftOffset = viewTextBounds.height() - spanTextBounds.height() - (viewTextBounds.bottom - spanTextBounds.bottom);
				break;
			case 2: // 居中对齐
				shiftOffset = (viewTextBounds.height() / 2) - (spanTextBounds.height() / 2) - (viewTextBounds.bottom - spanTextBounds.bottom);
				break;
			default:
				break;
			}

			// A negative baseline shift moves the span text upward.
			tp.baselineShift -= shiftOffset;
		}
	}

	@Override
	public void updateMeasureState(TextPaint tp) {
		super.updateMeasureState(tp);

		tp.baselineShift -= shiftOffset;
	}
}
