package com.dralevo.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.EditText;

/**
 * Get-verification-code button: counts down after a tap, cannot be tapped during the countdown, and shows "seconds left + countdown text";
 * afterwards it shows its normal text again and becomes tappable when the bound phone number field has 11 digits
 */
public class TimerTaskButton extends Button {

    private EditText bindEdit;
    private CountDownTimer timer;
    private boolean counting;
    private String countdownText = "";
    private String normalText;

    public TimerTaskButton(Context context) {
        super(context);
    }

    public TimerTaskButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimerTaskButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void bindEditText(EditText editText) {
        this.bindEdit = editText;
    }

    /**
     * Stops the previous countdown before starting a new one
     */
    public void initTimer() {
        stopTimer();
    }

    public TimerTaskButton setCountdownText(String text) {
        this.countdownText = text;
        return this;
    }

    public TimerTaskButton setNormalText(String text) {
        this.normalText = text;
        return this;
    }

    public void startTimer(long millis) {
        stopTimer();
        counting = true;
        super.setEnabled(false);
        setText(millis / 1000 + countdownText);
        timer = new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                setText(millisUntilFinished / 1000 + countdownText);
            }

            @Override
            public void onFinish() {
                timer = null;
                finishCounting();
            }
        };
        timer.start();
    }

    public void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (counting) {
            finishCounting();
        }
    }

    private void finishCounting() {
        counting = false;
        if (normalText != null) {
            setText(normalText);
        }
        super.setEnabled(bindEdit == null || bindEdit.getText().toString().trim().length() == 11);
    }

    /**
     * Stays untappable during the countdown
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled && !counting);
    }
}
