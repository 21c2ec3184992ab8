/*
 * Shows a bottom-aligned vertical stack of buttons, one per item string plus a final cancel
 * button, and reports the tapped item's index to a DialogClickListener. The constructor loads
 * colors, sizes and backgrounds from resources. onCreate makes a full-window vertical LinearLayout
 * the content view and calls buildButtons. Each item button gets an id offset from R.id.content,
 * so onClick recovers the index by subtraction. Any button tap dismisses the dialog first.
 */
package com.dralevo.squaredance.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.util.ViewUtils;

import java.util.List;

public class ActionSheetDialog extends Dialog implements View.OnClickListener
{
	/**
	 * buttonGap is 0 here and no code in this class changes it, so item buttons after the first
	 * get a zero top margin.
	 */
	int sidePadding, buttonGap = 0;
	/**
	 * Chosen by position in getButtonBackground; the middle-row drawable is not cached and is
	 * loaded on each call.
	 */
	Drawable cancelBackground, topBackground, bottomBackground, singleBackground;
	int normalTextColor, darkTextColor;
	private int cancelMargin;

	/**
	 * Read by the container's touch listener; defaults to true.
	 */
	private boolean cancelOnTouchOutside = true;

	private List<String> items;
	private String cancelText;

	private LinearLayout buttonContainer;
	DialogClickListener listener;

	public ActionSheetDialog(Context context, List<String> items, DialogClickListener listener)
	{
		super(context, R.style.bottomDialog);
		this.items = items;

		Resources res = context.getResources();

		sidePadding = res.getDimensionPixelSize(R.dimen.activity_horizontal_margin);

		cancelBackground = res.getDrawable(R.drawable.slt_as_ios7_cancel_bt);
		topBackground = res.getDrawable(R.drawable.slt_as_ios7_other_bt_top);
		bottomBackground = res.getDrawable(R.drawable.slt_as_ios7_other_bt_bottom);
		singleBackground = res.getDrawable(R.drawable.slt_as_ios7_other_bt_single);

		normalTextColor = res.getColor(R.color.textcolor_gray);
		darkTextColor = res.getColor(R.color.textcolor_gray_dark);

		// 10dp converted to pixels, used as both the top and bottom margin of the cancel button.
		cancelMargin = ViewUtils.dpToPx(getContext(), 10.0F);

		this.listener = listener;

		cancelText = "取消";
	}

	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		buttonContainer = new LinearLayout(getContext());
		// -1 is MATCH_PARENT, so the container fills the window and its bottom gravity pushes the
		// buttons to the bottom edge.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
		buttonContainer.setLayoutParams(params);
		buttonContainer.setOrientation(LinearLayout.VERTICAL);
		buttonContainer.setGravity(Gravity.BOTTOM);

		setContentView(buttonContainer);

		// Clickable buttons consume their own touches, so this listener sees touches on the empty
		// area and padding. Returning false leaves the event unconsumed.
		buttonContainer.setOnTouchListener(new View.OnTouchListener()
		{
			@Override public boolean onTouch(View view, MotionEvent event)
			{
				if (cancelOnTouchOutside)
					dismiss();
				return false;
			}
		});

		buildButtons();
	}

	private void buildButtons()
	{

		// With null items only the cancel button is built.
		if (items != null)
		{
			for (int i = 0; i < items.size(); i++)
			{
				Button button = new Button(getContext());
				// Index 2 gets id R.id.content + 3, and onClick subtracts R.id.content + 1 to get
				// back 2.
				button.setId(R.id.content + i + 1);
				button.setOnClickListener(this);
				button.setBackgroundDrawable(getButtonBackground(i));
				button.setText(items.get(i));
				button.setTextColor(darkTextColor);
				button.setTextSize(15);
				if (i > 0)
				{
					LinearLayout.LayoutParams params = createButtonParams();
					params.topMargin = buttonGap;
					buttonContainer.addView(button, params);
				}
				else
				{
					// With no LayoutParams a vertical LinearLayout supplies match-parent width and
					// wrap-content height, the same as createButtonParams with no margin.
					buttonContainer.addView(button);
				}
			}
		}

		Button button = new Button(getContext());
		button.getPaint().setFakeBoldText(true);
		button.setTextSize(15);

		button.setId(R.id.btn_cancel);
		button.setBackgroundDrawable(cancelBackground);
		button.setText(cancelText);
		button.setTextColor(normalTextColor);
		button.setOnClickListener(this);
		LinearLayout.LayoutParams params = createButtonParams();
		params.topMargin = cancelMargin;
		params.bottomMargin = cancelMargin;
		buttonContainer.addView(button, params);

		// Padding is horizontal only; vertical spacing comes from the cancel button's margins.
		buttonContainer.setPadding(sidePadding, 0, sidePadding, 0);
	}

	/**
	 * Picks a shape by list position. One item gets the single background. Two items get top then
	 * bottom. With four items, index 0 is top, 1 and 2 are middle, and 3 is bottom. Returns null
	 * only for an empty list, which the build loop never reaches.
	 */
	private Drawable getButtonBackground(int i)
	{
		if (items.size() == 1)
		{
			return singleBackground;
		}
		else if (items.size() == 2)
		{
			switch (i)
			{
			case 0:
				return topBackground;
			case 1:
				return bottomBackground;
			}
		}
		else if (items.size() > 2)
		{
			if (i == 0)
			{
				return topBackground;
			}
			else if (i == items.size() - 1)
			{
				return bottomBackground;
			}
			else
			{
				Resources res = getContext().getResources();
				return res.getDrawable(R.drawable.slt_as_ios7_other_bt_middle);
			}
		}
		return null;
	}

	/**
	 * A new object on each call, so a margin set for one button does not carry over to another.
	 */
	public LinearLayout.LayoutParams createButtonParams()
	{
		return new LinearLayout.LayoutParams(-1, -2);
	}

	/**
	 * Dismisses before notifying. Cancel taps reach no callback, and a null listener is skipped.
	 */
	public void onClick(View v)
	{
		dismiss();
		if (v.getId() != R.id.btn_cancel && listener != null)
		{
			listener.onClick(v.getId() - R.id.content - 1);
		}
	}

	/**
	 * Stores the flag that the container's touch listener reads.
	 */
	public void setCanceledOnTouchOutside(boolean cancel)
	{
		this.cancelOnTouchOutside = cancel;
	}
}
