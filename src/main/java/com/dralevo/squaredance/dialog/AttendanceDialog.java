/*
 * Shows a full-screen daily check-in dialog: one row item per attendance entry, styled by how many
 * days are already signed, plus a gift image that claims the task reward. showDialog inflates the
 * layout and builds the items once, and later calls only reshow the same Dialog. Tapping the gift
 * calls the task API's receiveReward with the stored user id and taskId. On success it marks the
 * dialog signed, plays a coin animation and sound, notifies rewardListener, and dismisses itself
 * when the gift image load finishes. Closing while unsigned is counted in UserPrefs, and from the
 * second such close on, a confirmation is shown first.
 */
package com.dralevo.squaredance.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.activity.temp.GiftWebViewActivity;
import com.dralevo.squaredance.api.ErrorReporter;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.entity.AttendanceEntity;
import com.dralevo.squaredance.entity.MapEntity;
import com.dralevo.squaredance.http.ResultCallback;
import com.dralevo.squaredance.listener.ActionCallback;
import com.dralevo.squaredance.util.ImageLoader;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.util.ToastUtils;

import java.util.List;
import java.util.Map;

public class AttendanceDialog implements View.OnClickListener {
    /**
     * Created by the first showDialog call and reused afterwards; it is null until then, which
     * dismiss and isShowing check for.
     */
    public Dialog dialog;
    /**
     * Holds the get_num field of the last successful receiveReward reply, which playRewardAnim
     * shows as "+amount".
     */
    String rewardGold;
    private Context context;
    /**
     * Holds one entry per item built by buildItems, in display order; each index is compared with
     * signedDays to pick the signed, today or future style.
     */
    private List<AttendanceEntity.AttendanceInfo> attendanceList;
    private HorizontalScrollView attScrollView;
    private LinearLayout itemContainer;
    /**
     * Read from UserPrefs when the dialog is first built; a null value makes gift taps send no
     * request.
     */
    private UserPrefs.UserInfoStore user;
    /**
     * Items with a lower index are drawn as signed, and the item at exactly this index is drawn as
     * today's.
     */
    private int signedDays;
    /**
     * Overwritten on every loop pass in buildItems, so after building it refers to the last item's
     * button only; lineView below behaves the same way.
     */
    private Button signButton;
    private View lineView;
    private TextView convertibleText;
    /**
     * Set true only after a successful reward claim; it decides whether the close button dismisses
     * at once or goes through the close counter.
     */
    private boolean signed;
    /**
     * Receives onConfirm right after a successful claim, while the animation is still running.
     */
    private ActionCallback rewardListener;
    private int taskId;
    private TextView goldCountText;
    private ImageView giftImage;
    private RelativeLayout animLayout;
    private int viewWidth;
    private final Scroller scroller;

    public void setRewardListener(ActionCallback rewardListener) {
        this.rewardListener = rewardListener;
    }

    public boolean isSigned() {
        return signed;
    }

    public void setSigned(boolean signed) {
        this.signed = signed;
    }

    /**
     * Only stores the arguments; no view exists until showDialog runs.
     */
    public AttendanceDialog(Context context, List<AttendanceEntity.AttendanceInfo> attendanceList, int signedDays, int mTaskId) {
        this.context = context;
        this.attendanceList = attendanceList;
        this.signedDays = signedDays;
        this.taskId = mTaskId;
        Logger.d("AttendanceDialog", "mQdTask_id" + this.taskId);
        scroller = new Scroller(context);
    }

    /**
     * On the first call, sets the window to match its parent in both directions and calls
     * requestWindowFeature before setContentView, since the platform rejects that request once
     * content is set. Items are built before the dialog is shown, and outside touches are disabled
     * after it. Every call returns the same Dialog.
     */
    public Dialog showDialog() {
        if (dialog == null) {
            dialog = new Dialog(context, R.style.customProgressDialog);
            View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_attendance, null);
            ///全屏
            Window dialogWindow = dialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            dialogWindow.setAttributes(lp);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(contentView);
            //横向滑动的控件
            attScrollView = (HorizontalScrollView) dialog.findViewById(R.id.att_hScrollView);
            itemContainer = (LinearLayout) dialog.findViewById(R.id.att_ll);
            user = UserPrefs.getInstance().getUserInfo();
            buildItems();

            giftImage = (ImageView) dialog.findViewById(R.id.att_image);
            giftImage.setOnClickListener(this);

            goldCountText = (TextView) dialog.findViewById(R.id.tv_gold_count);
            animLayout = (RelativeLayout) dialog.findViewById(R.id.rl_view_anim);

            convertibleText = (TextView) dialog.findViewById(R.id.att_convertible);

            dialog.findViewById(R.id.att_close).setOnClickListener(this);
            convertibleText.setOnClickListener(this);
            convertibleText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            dialog.show();
            dialog.setCanceledOnTouchOutside(false);

        } else {
            dialog.show();
        }
        Log.i("AttDialog", "viewWidth" + viewWidth);

        return dialog;
    }

    ///构建按钮
    private void buildItems() {
        // An empty list adds no items and also skips the scroll.
        if (attendanceList.size() > 0) {
            for (int i = 0; i < attendanceList.size(); i++) {
                View buildItemView = LayoutInflater.from(context)
                        .inflate(R.layout.item_dialog_att, null);
                signButton = (Button) buildItemView.findViewById(R.id.item_att_btn);
                Button singBtntoday = (Button) buildItemView.findViewById(R.id.item_att_btn1);
                lineView = buildItemView.findViewById(R.id.item_att_view);
                View view2 = buildItemView.findViewById(R.id.item_att_view2);
                TextView moneyText = (TextView) buildItemView.findViewById(R.id.itematt_money_text);
                TextView daytext = (TextView) buildItemView.findViewById(R.id.itematt_day_text);

                if (attendanceList.size() > 0) {
                    AttendanceEntity.AttendanceInfo att = attendanceList.get(i);
                    Logger.d("AttendanceDialog", att.gold_num + "-----" + att.sign_day + i);
                    if (att != null) {
                        // Example with signedDays 2 and seven entries: items 0 and 1 take the red
                        // signed style, item 2 the today style, and items 3 to 6 the grey future
                        // style.
                        if (i < signedDays) {
                            signButton.setBackgroundResource(R.drawable.circle_red);
                            lineView.setBackgroundColor(context.getResources()
                                    .getColor(R.color.threepoint_red));
                            view2.setBackgroundColor(context.getResources()
                                    .getColor(R.color.threepoint_red));
                            singBtntoday.setVisibility(View.GONE);
                            moneyText.setTextColor(context.getResources().getColor(R.color.threepoint_red));
                            daytext.setTextColor(context.getResources().getColor(R.color.threepoint_red));
                        } else if (i == signedDays) {
                            signButton.setBackgroundResource(R.drawable.circle_gray);
                            lineView.setBackgroundColor(context.getResources()
                                    .getColor(R.color.threepoint_red));
                            view2.setBackgroundColor(context.getResources().
                                    getColor(R.color.item_att_text));
                            singBtntoday.setVisibility(View.VISIBLE);
                            singBtntoday.setBackgroundResource(R.drawable.circle_gray);
                            signButton.setVisibility(View.GONE);
                            moneyText.setTextColor(context.getResources().getColor(R.color.divider_no_transparent));
                            daytext.setTextColor(context.getResources().getColor(R.color.divider_no_transparent));
                            if (i == 0) {
                                lineView.setBackgroundColor(context.getResources()
                                        .getColor(R.color.item_att_text));
                            }
                        } else {
                            signButton.setBackgroundResource(R.drawable.circle_gray);
                            lineView.setBackgroundColor(context.getResources()
                                    .getColor(R.color.item_att_text));
                            view2.setBackgroundColor(context.getResources().
                                    getColor(R.color.item_att_text));
                            singBtntoday.setVisibility(View.GONE);
                            moneyText.setTextColor(context.getResources().getColor(R.color.divider_no_transparent));
                            daytext.setTextColor(context.getResources().getColor(R.color.divider_no_transparent));
                        }
                        // For example, gold_num 10 is shown as "+10金币".
                        moneyText.setText(String.valueOf("+" + att.gold_num) + "金币");
                        daytext.setText(att.sign_day);
                    }

                    itemContainer.addView(buildItemView);
                }
            }
            //如果是只有第一个，则不需要滑动
            if (signedDays > 1) {
                //延迟5毫秒
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int width = context.getResources().getDimensionPixelOffset(R.dimen.d_70dp);
                        attScrollView.scrollTo(width * (signedDays - 1), 0);
                        Logger.d("AttendanceDialog", "scrollTo");
                    }
                }, 5L);
            }
        }
    }

    /**
     * Does nothing if the dialog was never built or is already hidden; the Dialog object is kept
     * for a later showDialog.
     */
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    @Override
    public void onClick(View v) {
        // The close, link and gift clicks all come through here and are told apart by view id.
        switch (v.getId()) {
            case R.id.att_close:
                // Once signed, the dialog just closes. Otherwise the stored close count goes up by
                // one per unsigned close: the first such close dismisses at once, and from the
                // second on, a two-button prompt appears first.
                if (isSigned()) {
                    dismiss();
                } else {
                    UserPrefs.getInstance().setCloseSize(UserPrefs.getInstance().getCloseSize() + 1);
                    if (UserPrefs.getInstance().getCloseSize() >= 2) {
                        DialogFactory.getInstance().showTwoButtonDialog(context, "", context.getResources().getString(R.string.att_tips)
                                , context.getResources().getString(R.string.title_left), context.getResources().getString(R.string.commit),
                                new DialogClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        // The factory reports BUTTON_POSITIVE for the button
                                        // labelled commit and BUTTON_NEGATIVE for the title_left
                                        // one. Both dismiss, but the latter also lowers the count,
                                        // for example from 2 back to 1, so the next unsigned close
                                        // prompts again.
                                        if (which == DialogInterface.BUTTON_POSITIVE) {
                                            dismiss();
                                        } else {
                                            dismiss();
                                            UserPrefs.getInstance().setCloseSize(UserPrefs.getInstance().getCloseSize() - 1);
                                        }
                                    }
                                });
                    } else {
                        dismiss();
                    }

                }
                Log.i("AttendanceDialog", "getCloseSizesss---" + UserPrefs.getInstance().getCloseSize());
                break;
            case R.id.att_convertible:
                // Opens GiftWebViewActivity with the extras type 2 and title "2".
                Intent webIntent = new Intent();
                webIntent.setClass(context, GiftWebViewActivity.class)
                        .putExtra("type", 2)
                        .putExtra("title", "2");
                context.startActivity(webIntent);
                break;
            case R.id.att_image:
                if (user != null) {
                    Logger.d("AttendanceDialog", "mQdTask_id" + taskId);
                    ApiManager.getInstance().getTaskApi().receiveReward(new ResultCallback() {

                        @Override
                        public void onSuccess(int code, String responseContent, Object entity) {
                            MapEntity result = (MapEntity) entity;
                            Map<String, String> resEntity = result.res_data;

                            // Because signed is set here, a close tap during the animation
                            // dismisses directly without touching the close count.
                            if (result.isSuccess()) {
                                String goldCount = resEntity.get("gold_count");
                                rewardGold = resEntity.get("get_num");
                                ToastUtils.showLongToast(context, "恭喜您获得" + rewardGold + "金币");
                                UserPrefs.getInstance().setReceive(true);
                                setSigned(true);
                                playRewardAnim();
                                if (rewardListener != null) {
                                    rewardListener.onConfirm();
                                }
                            } else {
                                // A refused claim shows the server's msg and leaves the dialog
                                // open and unsigned.
                                ToastUtils.showLongToast(context, result.msg);
                            }
                        }

                        @Override
                        public void onFailure(int code, String responseContent) {
                            // A network failure only shows a toast; the dialog stays open so the
                            // gift can be tapped again.
                            ToastUtils.showLongToast(context, R.string.network_error);
                        }
                    }, user.getUserId(), taskId);
                }
                break;
        }
    }

    ///签收动画.
    private void playRewardAnim() {
        // The "+amount" text floats with gold_out while dialog_out runs on animLayout and the
        // sound plays. The dialog is dismissed only when the ImageLoader callback for the gift
        // image reports finished.
        Animation getAnim = AnimationUtils.loadAnimation(context, R.anim.gold_out);
        goldCountText.setVisibility(View.VISIBLE);
        goldCountText.setText("+" + rewardGold);
        Logger.d("AttendanceDialog", "anims(1)");
        goldCountText.startAnimation(getAnim);
        Logger.d("AttendanceDialog", "anims(2)");
        playSound();
        Animation dialogAnim = AnimationUtils.loadAnimation(context, R.anim.dialog_out);
        animLayout.startAnimation(dialogAnim);
        Logger.d("AttendanceDialog", "anims(3)");
        giftImage.setVisibility(View.VISIBLE);

        ImageLoader.loadResourceWithCallback(context, R.mipmap.open_gold_gif, giftImage, new ImageLoader.LoadCallback() {
            @Override
            public void onFinished() {
                dismiss();
            }
        });


    }

    ///奖励音效
    private void playSound() {
        // Creates a new player on each call; it is released when playback completes, or in the
        // catch after any failure.
        MediaPlayer mp = new MediaPlayer();
        AssetManager am = context.getAssets();
        Logger.d("AttendanceDialog", "anims(8)");
        try {
            AssetFileDescriptor fileDescriptor = am.openFd("open_red_packet.mp3");
            // The descriptor may be closed as soon as setDataSource returns, because the player
            // keeps its own reference. The inner finally closes it even when setDataSource throws.
            try {
                mp.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
            } finally {
                fileDescriptor.close();
            }
            Logger.d("AttendanceDialog", "anims(9)");
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    player.release();
                }
            });
            mp.prepare();
            mp.start();
            Logger.d("AttendanceDialog", "anims(10)");
        } catch (Exception e) {
            // A missing asset or a playback error is only printed and reported, so the reward flow
            // continues without sound.
            mp.release();
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }

}
