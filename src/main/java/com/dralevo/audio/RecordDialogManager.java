/*
 * Drives the dialog shown while the user holds to record. show builds a fresh dialog each time,
 * and showRecording, showCancel and showTooShort switch its state by setting the icon, the volume
 * image's visibility, and the hint's text and background. updateCountdown and setVolumeLevel
 * refresh the live parts. Every update method does nothing unless the dialog is showing.
 */
package com.dralevo.audio;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.util.DeviceUtils;

public class RecordDialogManager {

    private Context context;
    private Dialog dialog;
    private TextView hintView;

    /**
     * Default hint, meaning "slide finger up to cancel sending"; show restores it, and
     * updateCountdown replaces it with the seconds left.
     */
    private String hintText = "手指上滑，取消发送";
    private ImageView iconView;
    private ImageView voiceView;

    public RecordDialogManager(Context context) {
        this.context = context;
    }

    public void show() {
        hintText = "手指上滑，取消发送";
        dialog = new Dialog(context, R.style.Theme_audioDialog);

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_manager, null);
        // The context must be an Activity for this cast; the content becomes a square whose sides
        // are half the screen width.
        int currentwidth = DeviceUtils.getActivityScreenWidth((Activity) context);
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(currentwidth / 2, currentwidth / 2);
        view.findViewById(R.id.ll_view).setLayoutParams(ll);
        dialog.setContentView(view);
        iconView = (ImageView) dialog.findViewById(R.id.dialog_icon);
        voiceView = (ImageView) dialog.findViewById(R.id.dialog_voice);
        hintView = (TextView) dialog.findViewById(R.id.recorder_dialogtext);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public void updateCountdown(float duration) {
        // Counts down from 60 seconds: a duration of 12.7 truncates to 12 and gives 48 seconds
        // left. The text is stored even when it is not shown, so showRecording picks it up later.
        hintText = "您还可以录制" + (60 - (int) duration) + "秒";
        if (dialog != null && dialog.isShowing()) {
            // Only while the volume image is visible, which is the recording state, so the cancel
            // and too-short messages are not overwritten.
            if (voiceView.getVisibility() == View.VISIBLE) {
                hintView.setText(hintText);
            }
        }

    }

    public void showRecording() {
        if (dialog != null && dialog.isShowing()) {
            iconView.setVisibility(View.VISIBLE);
            voiceView.setVisibility(View.VISIBLE);
            hintView.setVisibility(View.VISIBLE);
            iconView.setImageResource(R.drawable.recorder);
            hintView.setBackgroundResource(R.color.transparent);
            hintView.setText(hintText);
        }
    }

    public void showCancel() {
        if (dialog != null && dialog.isShowing()) {
            iconView.setVisibility(View.VISIBLE);
            voiceView.setVisibility(View.GONE);
            hintView.setVisibility(View.VISIBLE);
            iconView.setImageResource(R.drawable.cancel);
            hintView.setBackgroundResource(R.color.colorPrimary);
            hintView.setText(R.string.want_to_cancle);
        }
    }

    public void showTooShort() {
        if (dialog != null && dialog.isShowing()) {
            iconView.setVisibility(View.VISIBLE);
            voiceView.setVisibility(View.GONE);
            hintView.setVisibility(View.VISIBLE);
            iconView.setImageResource(R.drawable.voice_to_short);
            hintView.setBackgroundResource(R.color.transparent);
            hintView.setText(R.string.tooshort);
        }
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }

    }

    public void setVolumeLevel(int level) {
        if (dialog != null && dialog.isShowing()) {
            // Looks up a drawable named "v" plus the level, so level 3 resolves to v3; a level
            // with no such drawable gives id 0.
            int resId = context.getResources().getIdentifier("v" + level, "drawable", context.getPackageName());
            voiceView.setImageResource(resId);
        }
    }

}
