/*
 * A full-screen invite-task dialog that shows a title and text, with an icon that claims the task
 * reward and a close button. Tapping the icon calls receiveReward with the stored user id and
 * taskId. On success it plays the coin animation and sound, calls rewardListener's onConfirm then
 * onCancel, and dismisses once the gift image load finishes. When inviteEnabled is true, the close
 * button first asks the server to close the task and stores that in UserPrefs; otherwise it only
 * dismisses. Each showDialog call builds a fresh Dialog, and dismiss drops the reference again.
 */
package com.dralevo.squaredance.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.api.ErrorReporter;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.entity.MapEntity;
import com.dralevo.squaredance.http.ResultCallback;
import com.dralevo.squaredance.listener.ActionCallback;
import com.dralevo.squaredance.util.ImageLoader;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.util.ToastUtils;

import java.util.Map;

public class InviteDialog implements View.OnClickListener {
    private ImageView iconImage;
    private RelativeLayout animLayout;
    private TextView goldCountText;
    private TextView titleText;
    private TextView contextText;
    private String title;
    private String content;
    private Context context;
    private String goldText;
    /**
     * Set by showDialog and cleared by dismiss, so after a dismissal isShowing is false and
     * dismiss does nothing.
     */
    private Dialog dialog;
    /**
     * True by default; decides whether the close button calls closeTask or simply dismisses.
     */
    private boolean inviteEnabled = true;
    private int taskId;
    /**
     * Holds the get_num field of the last successful reward reply, shown as "+amount" by
     * playGoldAnim.
     */
    private String rewardGold;
    private ActionCallback rewardListener;

    /**
     * Only stores the values; views exist only after showDialog.
     */
    public InviteDialog(Context context, String title, String content, int taskId) {
        this.context = context;
        this.title = title;
        this.content = content;
        this.taskId = taskId;
    }


    public void setRewardListener(ActionCallback rewardListener) {
        this.rewardListener = rewardListener;
    }

    /**
     * Each call inflates a new layout and creates a new Dialog. Views are looked up on contentView
     * rather than on the dialog, because the content is set later in this method.
     */
    public Dialog showDialog() {
        dialog = new Dialog(context, R.style.customProgressDialog);
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_invite, null);
        animLayout = (RelativeLayout) contentView.findViewById(R.id.rl_view_anim);
        goldCountText = (TextView) contentView.findViewById(R.id.tv_gold_count);

        titleText = (TextView) contentView.findViewById(R.id.invite_title_text);
        contextText = (TextView) contentView.findViewById(R.id.invite_context_text);

        iconImage = (ImageView) contentView.findViewById(R.id.invite_icon_image);
        iconImage.setOnClickListener(this);
        contentView.findViewById(R.id.invite_dele).setOnClickListener(this);

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);

        fillText();

        // requestWindowFeature has to come before setContentView; the platform rejects it
        // afterwards.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(contentView);
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    private void fillText() {
        // With a null title, both texts keep their layout values, even when content is set.
        if (title != null && context != null) {
            titleText.setText(title);
            contextText.setText(content);
        }

    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            // Clearing the reference keeps isShowing false and lets a later showDialog build a new
            // dialog.
            dialog = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.invite_icon_image:
                ApiManager.getInstance().getTaskApi().receiveReward(new ResultCallback() {
                    @Override
                    public void onSuccess(int code, String responseContent, Object entity) {
                        MapEntity result = (MapEntity) entity;

                        if (result.isSuccess()) {
                            Map<String, String> resEntity = result.res_data;
                            goldText = resEntity.get("gold_coun");
                            rewardGold = resEntity.get("get_num");
                            ToastUtils.showShortToast(context, "恭喜您获得" + rewardGold + "金币");
                            playGoldAnim();
                            Logger.d("InviteDialog", "anims(0)");

                            // onConfirm and then onCancel run in that order, right after the
                            // animation starts rather than when it ends.
                            if (rewardListener != null) {
                                rewardListener.onConfirm();
                                rewardListener.onCancel();
                            }
                        } else {
                            ToastUtils.showShortToast(context, result.msg);
                        }
                    }

                    @Override
                    public void onFailure(int code, String responseContent) {
                        // A network failure closes the dialog, while a refused claim keeps it open
                        // and shows the server message.
                        dismiss();
                        ToastUtils.showShortToast(context, "网络错误");
                    }
                }, UserPrefs.getInstance().getUserInfo().getUserId(), taskId);
                break;
            case R.id.invite_dele:

                // When true, the dialog closes only after the server accepts closeTask, or after a
                // network failure.
                if (inviteEnabled) {

                    ApiManager.getInstance().getTaskApi().closeTask(new ResultCallback() {
                        @Override
                        public void onSuccess(int code, String responseContent, Object entity) {
                            MapEntity result = (MapEntity) entity;
                            if (result.isSuccess()) {
                                ToastUtils.showShortToast(context, "已用系统消息通知您");
                                dismiss();
                                // Stored in UserPrefs only after the server accepts the close.
                                UserPrefs.getInstance().setCloseRegTask(true);
                                if (rewardListener != null) {
                                    rewardListener.onConfirm();
                                    rewardListener.onCancel();
                                }
                            } else {
                                ToastUtils.showShortToast(context, result.msg);
                            }
                        }

                        @Override
                        public void onFailure(int code, String responseContent) {
                            dismiss();
                            ToastUtils.showShortToast(context, "网络错误");
                        }
                    }, UserPrefs.getInstance().getUserInfo().getUserId(), taskId);
                } else {
                    dismiss();
                }
                break;

        }
    }

    /**
     * The "+amount" text floats with gold_out while dialog_out runs on animLayout and the sound
     * plays; the dialog is dismissed when the ImageLoader callback on the icon reports finished.
     */
    private void playGoldAnim() {
        Animation getAnim = AnimationUtils.loadAnimation(context, R.anim.gold_out);
        goldCountText.setVisibility(View.VISIBLE);
        goldCountText.setText("+" + rewardGold);
        Logger.d("InviteDialog", "goldAnim(-0)");
        goldCountText.startAnimation(getAnim);
        Logger.d("InviteDialog", "goldAnim(-1)");
        playSound();
        Animation dialogAnim = AnimationUtils.loadAnimation(context, R.anim.dialog_out);
        animLayout.startAnimation(dialogAnim);
        Logger.d("InviteDialog", "anims(1)");
        iconImage.setVisibility(View.VISIBLE);

        ImageLoader.loadResourceWithCallback(context, R.mipmap.open_gold_gif, iconImage, new ImageLoader.LoadCallback() {
            @Override
            public void onFinished() {
                dismiss();
            }
        });
    }


    ///奖励音效
    private void playSound() {
        // The completion listener is set after prepare but before start, so it is in place before
        // playback can end. The finally closes the descriptor on both paths, since the player took
        // its own reference in setDataSource.
        MediaPlayer mp = new MediaPlayer();
        AssetManager am = context.getAssets();
        Logger.d("InviteDialog", "Sound(6)");
        AssetFileDescriptor fileDescriptor = null;
        try {
            fileDescriptor = am.openFd("open_red_packet.mp3");
            mp.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
            Logger.d("InviteDialog", "Sound(7)");
            mp.prepare();
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    player.release();
                }
            });
            mp.start();
            Logger.d("InviteDialog", "Sound(8)");
        } catch (Exception e) {
            // A missing asset or a playback error releases the player and is only printed and
            // reported, so the reward flow continues without sound.
            mp.release();
            e.printStackTrace();
            ErrorReporter.report(e);
        } finally {
            if (fileDescriptor != null) {
                try {
                    fileDescriptor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Read when the close button is tapped, so changing it while the dialog is open takes effect
     * on the next tap.
     */
    public void setInviteEnabled(boolean inviteEnabled) {
        this.inviteEnabled = inviteEnabled;
    }
}
