/*
 * Shows a two-button dialog with an optional title and a message, built from fields that the
 * constructor and setters fill in. The layout is inflated and bound only in onCreate, so
 * setGravity, setLeftButton, setRightButton and setCanceledOnTouchOutside must be called before
 * the dialog is first shown to take effect. Each button dismisses the dialog first and then calls
 * the caller's listener, if one is set.
 */
package com.dralevo.squaredance.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dralevo.squaredance.R;

/**
 * 两个功能的dialog
 */
public class ChooseDialog extends Dialog {

	String leftBtnText;
	String rightBtnText;

	String title = "";
	CharSequence message;
	int gravity;

	View.OnClickListener leftBtnListener;
	View.OnClickListener rightBtnListener;
	boolean canceledOnTouchOutside = true;

	public ChooseDialog(Context context, CharSequence msg, String title) {
		super(context, R.style.translucentDialog);
		gravity = Gravity.CENTER;
		this.title = title;
		this.message = msg;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cutom_dialog_by_title);

		// A null or empty title hides both the title view and the divider line under it.
		if (!TextUtils.isEmpty(title)) {
			TextView tvTitle = ((TextView) findViewById(R.id.dialog_title));
			tvTitle.setText(title);
		} else {
			findViewById(R.id.dialog_title).setVisibility(View.GONE);
			findViewById(R.id.dialog_line).setVisibility(View.GONE);
		}

		TextView textV = (TextView) findViewById(R.id.dialog_message);
		textV.setText(message);
		textV.setGravity(gravity);

		Button leftButton = (Button) findViewById(R.id.left_btn);
		if (!TextUtils.isEmpty(leftBtnText)) {
			leftButton.setText(leftBtnText);
		}
		leftButton.setOnClickListener(leftBtnListener);
		// This wrapper replaces the listener set just above and reads leftBtnListener at click
		// time.
		leftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				if (leftBtnListener != null) {
					leftBtnListener.onClick(v);
				}
			}
		});

		Button rightButton = (Button) findViewById(R.id.right_btn);
		if (!TextUtils.isEmpty(rightBtnText)) {
			rightButton.setText(rightBtnText);
		}
		rightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				if (rightBtnListener != null) {
					rightBtnListener.onClick(v);
				}
			}
		});

		findViewById(R.id.dialog_view).setOnTouchListener(
				new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Any touch on the dialog_view layout dismisses while the flag is set;
						// returning false lets the touch go on to the views that handle it.
						if (canceledOnTouchOutside) {
							dismiss();
						}
						return false;
					}
				});

	}

	@Override
	public void setCanceledOnTouchOutside(boolean cancel) {
		// Only stores the flag read by the touch listener; the base Dialog setting is left
		// unchanged.
		canceledOnTouchOutside = cancel;
	}

	public void setGravity(int gravity) {
		this.gravity = gravity;
	}

	public void setLeftButton(String text,
			android.view.View.OnClickListener listener) {
		leftBtnText = text;
		leftBtnListener = listener;
	}

	public void setRightButton(String text,
			android.view.View.OnClickListener listener) {
		rightBtnText = text;
		rightBtnListener = listener;
	}

}
