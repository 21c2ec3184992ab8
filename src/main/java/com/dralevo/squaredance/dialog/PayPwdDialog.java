/*
 * Collects a six-digit payment password through an on-screen keypad and reports it to an
 * OnPwdDismissListener. onCreate sizes the input strip and keypad from the screen metrics and
 * routes every key and button click to onClick. onClick edits one shared StringBuilder and mirrors
 * it into the PayPwdView. The right button reports the digits with success true only when all six
 * are entered, and any dismissal reports the current digits with success false. The dismiss
 * listener is fixed in onCreate, and the public setter refuses to replace it.
 */
package com.dralevo.squaredance.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.util.ToastUtils;
import com.dralevo.squaredance.util.ViewUtils;
import com.dralevo.view.PayPwdView;

public class PayPwdDialog extends Dialog implements View.OnClickListener {
    /**
     * Receives both the confirm result and the dismiss result. When it is null, both reports are
     * skipped.
     */
    OnPwdDismissListener listener;
    private Button btn_choose_left;
    private Button btn_choose_right;
    /**
     * Holds the digits typed so far; onClick keeps its length between 0 and 6.
     */
    StringBuilder stringBuilder;
    private PayPwdView pwdVew;
    private TextView tv_0;
    private TextView tv_1;
    private TextView tv_2;
    private TextView tv_3;
    private TextView tv_4;
    private TextView tv_5;
    private TextView tv_6;
    private TextView tv_7;
    private TextView tv_8;
    private TextView tv_9;
    private ImageView iv_delete;

    public PayPwdDialog(Context context, OnPwdDismissListener listener) {
        super(context, R.style.CustomDialog);
        this.listener = listener;
        stringBuilder = new StringBuilder();
    }

    /**
     * Empties the typed digits and refreshes the display, and does nothing when already empty. It
     * touches pwdVew only once digits exist, which can only happen after onCreate has set pwdVew.
     */
    public void clean() {
        if (stringBuilder.length() > 0) {
            stringBuilder.delete(0, stringBuilder.length());
            pwdVew.setText(stringBuilder);
        }
    }

    @Override
    public void onBackPressed() {
        // Back press does not close the dialog directly: it asks for confirmation and dismisses
        // only when the positive button is chosen, so any other choice keeps the entry in place.
        IDialog.getInstance().showChooseDialog(getContext(), null, "确认取消支付", new DialogCallBack() {
            @Override
            public void onClick(int which) {
                if (DialogInterface.BUTTON_POSITIVE == which) {
                    dismiss();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_pay_pwd);
        DisplayMetrics dm = ViewUtils.getDisplayMetrics(getContext());
        int wPixels = dm.widthPixels;
        int hPixels = dm.heightPixels;

        // Splits the screen width into six equal cells after removing a 20dp margin and seven line
        // widths for the borders around and between them. For example, 1080px wide with a 40px
        // margin and 2px lines gives (1080 - 40 - 14) / 6 = 171px.
        int itemWidth = (wPixels -
                getContext().getResources().getDimensionPixelSize(R.dimen.d_20dp)
                - 7 * getContext().getResources().getDimensionPixelSize(R.dimen.view_line))
                / 6;

        pwdVew = ((PayPwdView) findViewById(R.id.pwdVew));
        ViewGroup.LayoutParams layoutParams = pwdVew.getLayoutParams();
        // Uses the cell width as the strip height so each digit cell is square.
        layoutParams.height = itemWidth;
        pwdVew.setLayoutParams(layoutParams);

        LinearLayout ll_nine_container = ((LinearLayout) findViewById(R.id.ll_nine_container));
        ViewGroup.LayoutParams layoutParams1 = ll_nine_container.getLayoutParams();
        // The keypad takes one third of the screen height, e.g. 640px on a 1920px-tall screen.
        layoutParams1.height = hPixels / 3;
        ll_nine_container.setLayoutParams(layoutParams1);

        btn_choose_left = (Button) findViewById(R.id.btn_choose_left);
        btn_choose_right = (Button) findViewById(R.id.btn_choose_right);
        tv_1 = (TextView) findViewById(R.id.tv_1);
        tv_2 = (TextView) findViewById(R.id.tv_2);
        tv_3 = (TextView) findViewById(R.id.tv_3);
        tv_4 = (TextView) findViewById(R.id.tv_4);
        tv_5 = (TextView) findViewById(R.id.tv_5);
        tv_6 = (TextView) findViewById(R.id.tv_6);
        tv_7 = (TextView) findViewById(R.id.tv_7);
        tv_8 = (TextView) findViewById(R.id.tv_8);
        tv_9 = (TextView) findViewById(R.id.tv_9);
        tv_0 = (TextView) findViewById(R.id.tv_0);
        iv_delete = ((ImageView) findViewById(R.id.iv_delete));

        tv_1.setOnClickListener(this);
        tv_2.setOnClickListener(this);
        tv_3.setOnClickListener(this);
        tv_4.setOnClickListener(this);
        tv_5.setOnClickListener(this);
        tv_6.setOnClickListener(this);
        tv_7.setOnClickListener(this);
        tv_8.setOnClickListener(this);
        tv_9.setOnClickListener(this);
        tv_0.setOnClickListener(this);
        iv_delete.setOnClickListener(this);
        btn_choose_left.setOnClickListener(this);
        btn_choose_right.setOnClickListener(this);
        // Calls the superclass setter directly because this class overrides setOnDismissListener
        // to throw.
        super.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Fires on every dismissal, including a dismissal after a successful confirm, and
                // always reports success false with whatever digits are present.
                if (listener != null) {
                    listener.onPwdDismiss(stringBuilder.toString(), false);
                }
            }
        });
    }

    @Override
    public void setOnDismissListener(OnDismissListener listener) {
        // Any outside attempt to set a dismiss listener fails, so the report installed in onCreate
        // stays the only dismiss handler.
        throw new RuntimeException("不能设置");
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_choose_left:
                dismiss();
                break;
            case R.id.btn_choose_right:
                // Confirm reports success true only at exactly six digits, and it does not dismiss
                // the dialog itself. Shorter input shows a short toast instead.
                if (stringBuilder.length() == 6) {
                    if (listener != null) {
                        listener.onPwdDismiss(stringBuilder.toString(), true);
                    }
                } else {
                    ToastUtils.showShortToast(getContext(), "请输入完整");
                }
                break;
            case R.id.tv_1:
                // Each digit key appends only while fewer than six digits exist, so a seventh
                // press is ignored; the other digit cases follow the same rule.
                if (stringBuilder.length() < 6) {
                    stringBuilder.append("1");
                    pwdVew.setText(stringBuilder);
                }
                break;
            case R.id.tv_2:
                if (stringBuilder.length() < 6) {
                    stringBuilder.append("2");
                    pwdVew.setText(stringBuilder);
                }
                break;
            case R.id.tv_3:
                if (stringBuilder.length() < 6) {
                    stringBuilder.append("3");
                    pwdVew.setText(stringBuilder);
                }
                break;
            case R.id.tv_4:
                if (stringBuilder.length() < 6) {
                    stringBuilder.append("4");
                    pwdVew.setText(stringBuilder);
                }
                break;
            case R.id.tv_5:
                if (stringBuilder.length() < 6) {
                    stringBuilder.append("5");
                    pwdVew.setText(stringBuilder);
                }
                break;
            case R.id.tv_6:
                if (stringBuilder.length() < 6) {
                    stringBuilder.append("6");
                    pwdVew.setText(stringBuilder);
                }
                break;
            case R.id.tv_7:
                if (stringBuilder.length() < 6) {
                    stringBuilder.append("7");
                    pwdVew.setText(stringBuilder);
                }
                break;
            case R.id.tv_8:
                if (stringBuilder.length() < 6) {
                    stringBuilder.append("8");
                    pwdVew.setText(stringBuilder);
                }
                break;
            case R.id.tv_9:
                if (stringBuilder.length() < 6) {
                    stringBuilder.append("9");
                    pwdVew.setText(stringBuilder);
                }
                break;
            case R.id.tv_0:
                if (stringBuilder.length() < 6) {
                    stringBuilder.append("0");
                    pwdVew.setText(stringBuilder);
                }
                break;
            case R.id.iv_delete:
                // Delete removes the last digit and is ignored when nothing is typed.
                if (stringBuilder.length() > 0) {
                    stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                    pwdVew.setText(stringBuilder);
                }
                break;
        }
    }

    /**
     * Gets the entered digits and whether they came from the confirm button (true) or from a
     * dismissal (false).
     */
    public interface OnPwdDismissListener {
        public void onPwdDismiss(String pwd, boolean success);
    }
}
