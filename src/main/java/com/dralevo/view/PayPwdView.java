/*
 * Shows a password as one masked cell per entered character, using the TextView children of a
 * container inflated from layout_paypwd, in layout order. setText stores the given StringBuilder
 * and redraws: every cell is cleared, then one cell per character gets a placeholder.
 */
package com.dralevo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralevo.squaredance.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 支付密码输入框
 */
public class PayPwdView extends LinearLayout {

	private LinearLayout container;
	private List<TextView> digitViews;
	private StringBuilder password;

	public PayPwdView(Context context) {
		super(context);
		initViews();
	}

	public PayPwdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	private void initViews() {
		LayoutInflater.from(getContext()).inflate(R.layout.layout_paypwd, this);
		container = (LinearLayout) findViewById(R.id.ll_paypwd_container);
		int childCount = container.getChildCount();
		digitViews = new ArrayList<>();
		for (int index = 0; index < childCount; index++) {
			View child = container.getChildAt(index);
			// Children that are not TextViews are skipped, so only TextViews count as cells.
			if (child instanceof TextView) {
				digitViews.add((TextView) child);
			}
		}
	}

	/**
	 * 设置已输入的密码, 每位以占位字符显示
	 */
	public void setText(StringBuilder password) {
		// The builder is kept by reference, so later edits to it appear only after another setText
		// call; its length must not exceed the number of cells.
		this.password = password;
		refreshDigits();
	}

	private void refreshDigits() {
		if (digitViews != null) {
			int size = digitViews.size();
			for (int index = 0; index < size; index++) {
				digitViews.get(index).setText("");
			}

			if (password != null) {
				int pwdLength = password.length();
				for (int i = 0; i < pwdLength; i++) {
					// Each entered character shows as the same placeholder, never the real digit.
					digitViews.get(i).setText("A");
				}
			}
		}
	}
}
