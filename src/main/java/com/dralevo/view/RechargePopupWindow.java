/*
 * Builds a full-screen popup for choosing a recharge payment. The constructor inflates the layout,
 * initWindow looks up the views and configures the window, and setClickListeners wires the two
 * clickable views. Tapping the WeChat row forwards to the callback last set through
 * setPayListener. The cancel button, or a finger lifted above the content panel, dismisses the
 * popup. showPrice fills in and reveals the price line and can be called any time after
 * construction.
 */
package com.dralevo.view;

import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.listener.WXPayCallback;

/**
 * 充值弹出框
 */
public class RechargePopupWindow extends PopupWindow {
    private View contentView;
    private RelativeLayout wxPayLayout;
    private Button cancelButton;
    private WXPayCallback payListener;
    private TextView priceView;

    /**
     * 构造函数
     */
    public RechargePopupWindow() {
        // Inflated with the application context and no parent, so the layout root's own layout
        // parameters are not applied. initWindow must run before setClickListeners because it
        // assigns the views that method uses.
        this.contentView = LayoutInflater.from(MyApplication.getInstance()).inflate(R.layout.item_pop_recharge, null);
        initWindow();
        setClickListeners();
    }

    public void setClickListeners() {
        wxPayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so setPayListener may be called after the
                // popup is already showing. With none set, the tap does nothing.
                if (payListener != null) {
                    payListener.onSelectWXPay();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RechargePopupWindow.this.dismiss();
            }
        });
    }

    private void initWindow() {
        wxPayLayout = (RelativeLayout) contentView.findViewById(R.id.rl_wx_pay);
        cancelButton = (Button) contentView.findViewById(R.id.bt_cancel);
        priceView = (TextView) contentView.findViewById(R.id.tv_pay_price);
        setContentView(contentView);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setOutsideTouchable(true);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0x4D000000));
        // Dismisses when a finger lifts at a y above the top edge of the content panel, which is
        // the dimmed area. Returning false lets the event still reach the window's views, so taps
        // inside the panel behave normally.
        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int bottom = v.findViewById(R.id.ll_pop_content).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < bottom) {
                        RechargePopupWindow.this.dismiss();
                    }
                }
                return false;
            }
        });
        setAnimationStyle(R.style.rechage_popu_anim);
    }

    public void showPrice(String price, String reward) {
        // The string takes two format arguments: the diamonds bought first, the price in yuan second.
        String desc = MyApplication.getInstance().getResources().getString(R.string.text_recharge_worth_desc);
        priceView.setVisibility(View.VISIBLE);
        priceView.setText(String.format(desc, price, reward));
    }

    public void setPayListener(WXPayCallback payListener) {
        this.payListener = payListener;
    }
}
