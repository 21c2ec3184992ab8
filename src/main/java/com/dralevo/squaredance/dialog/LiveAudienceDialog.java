/*
 * Shows a live-stream member's profile card as a dialog docked at the screen bottom, or as a left
 * side panel after setLeftLayout. bindEntity copies the member data into fields, then updateViews
 * fills the texts, medal and visibility and wires every click listener. The follow and mute
 * buttons call the remote API, and on success update the shared attentionState or bannedState
 * field and redraw their button. Follow changes are posted on EventBus, and the dialog subscribes
 * only between show and dismiss, so any registered card for the same member picks up the new
 * state. setReportMode must be called before bindEntity, because the report button's behavior is
 * chosen during binding.
 */
package com.dralevo.squaredance.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.activity.temp.ZBAttentionPersonActivity;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.bean.EventEntity;
import com.dralevo.squaredance.entity.BaseEntity;
import com.dralevo.squaredance.entity.LiveMemberInfoEntity;
import com.dralevo.squaredance.entity.ReportListEntity;
import com.dralevo.squaredance.http.ResultCallback;
import com.dralevo.squaredance.params.CoachDetailParams;
import com.dralevo.squaredance.util.ActivityNavigator;
import com.dralevo.squaredance.util.ImageLoader;
import com.dralevo.squaredance.util.ToastUtils;

import de.greenrobot.event.EventBus;

/**
 * 用户信息
 */
public class LiveAudienceDialog extends Dialog {

    /**
     * Id of the member shown, set by bindEntity and passed to every API call and navigation in
     * this dialog.
     */
    private String lordId;
    /**
     * Holds the constructor's context cast to Activity, used for toasts, strings and starting
     * activities.
     */
    private Activity activity;

    private View containerView;
    private TextView attentionText;
    private ImageView attentionIcon;
    private View addAudienceView;
    /**
     * 1 when the viewer follows this member, 0 when not; the click handler adds a follow only on 0
     * and cancels on any other value.
     */
    private int attentionState;
    /**
     * 0 when the member is not muted; flipped locally only after setBanned reports success.
     */
    private int bannedState;
    /**
     * Created on the first report click and reused on later clicks.
     */
    private LiveReportDialog reportDialog;
    /**
     * 0 turns the text button into a report button, and any other value turns it into a mute
     * toggle; it is read only when updateViews runs.
     */
    private int reportMode;

    public LiveAudienceDialog(Context context) {
        this(context, R.style.customProgressDialog);
    }

    /**
     * The context must be an Activity, or the cast throws ClassCastException; the layout is
     * inflated here so findViewById works before show.
     */
    public LiveAudienceDialog(Context context, int theme) {
        super(context, theme);
        activity = (Activity) context;
        initView();
    }

    /**
     * The bottom layout is the default until setLeftLayout replaces it.
     */
    private void initView() {
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        View view = getLayoutInflater().inflate(R.layout.dialog_live_audience_info, null);
        setContentView(view);
        containerView = view.findViewById(R.id.ll_container);
        setBottomLayout();
    }

    public void setBottomLayout() {
        Window window = getWindow();
        // The fullscreen flag hides the status bar for this window, and a dim amount of 0 leaves
        // the screen behind the dialog undimmed.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        window.getAttributes().gravity = Gravity.BOTTOM;
        window.setWindowAnimations(R.style.bottom_anim_style);
        window.setDimAmount(0);

        // The container's height follows the window's mode: it wraps its content here and fills
        // the window in setLeftLayout.
        ViewGroup.LayoutParams lp2 = containerView.getLayoutParams();
        lp2.height = WindowManager.LayoutParams.WRAP_CONTENT;
        containerView.setLayoutParams(lp2);
    }

    /**
     * Turns the card into a full-height panel on the left edge, as wide as the d_320dp dimension,
     * with the left slide animation.
     */
    public void setLeftLayout(){
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.width = getContext().getResources().getDimensionPixelOffset(R.dimen.d_320dp);
        window.setAttributes(lp);
        window.getAttributes().gravity = Gravity.LEFT;
        window.setWindowAnimations(R.style.left_anim_style);
        window.setDimAmount(0);

        ViewGroup.LayoutParams lp2 = containerView.getLayoutParams();
        lp2.height =  WindowManager.LayoutParams.MATCH_PARENT;
        containerView.setLayoutParams(lp2);
    }


    public void setReportMode(int mode) {
        reportMode = mode;
    }

    /**
     * Expects res_data to be present, since its fields are read without a check; any earlier state
     * for another member is overwritten.
     */
    public void bindEntity(LiveMemberInfoEntity entity, String liveId) {
        LiveMemberInfoEntity.LiveMemberInfoData data = entity.res_data;
        String liveNumber = data.live_user_No;
        int attentionCount = data.attent_count;
        int fansCount = data.fans_count;
        int danceCount = data.group_count;
        String name = data.lord_name;
        String picPath = data.lord_pic_path;
        String liveUserType = data.live_user_type;
        int rank = data.rank;
        lordId = data.lord_id;
        attentionState = data.is_attention;
        bannedState = data.is_banned;
        // Kept for the setBanned call made from the mute button.
        this.liveId = liveId;
        updateViews(liveNumber, attentionCount, fansCount, danceCount, name, picPath, lordId, liveUserType, rank, data.dv_rank);
    }

    private String liveId;

    /**
     * Looks the views up again on every call and caches in fields those that later callbacks need;
     * each call replaces all click listeners set by an earlier bind.
     */
    private void updateViews(String liveNumber, int attentionCount, int fansCount, int danceCount, String name, String picPath, final String lordId, String liveUserType, int rank, int dvRank) {
        TextView tvLiveNumber = (TextView) findViewById(R.id.tv_live_number);
        TextView tvName = (TextView) findViewById(R.id.tv_name);
        final TextView tvRank = (TextView) findViewById(R.id.tv_rank);
        TextView tvAttentionCount = (TextView) findViewById(R.id.tv_count1);
        TextView tvFansCount = (TextView) findViewById(R.id.tv_count2);
        TextView tvCardCount = (TextView) findViewById(R.id.tv_count3);
        ImageView ivHead = (ImageView) findViewById(R.id.iv_head);
        ImageView ivMedal = (ImageView) findViewById(R.id.iv_medal);
        ImageView ivFinish = (ImageView) findViewById(R.id.iv_finish);
        View homepageView = findViewById(R.id.rl_look_homepage);
        View bottomView = findViewById(R.id.ll_bottom_view);
        attentionText = (TextView) findViewById(R.id.tv_attention);
        attentionIcon = (ImageView) findViewById(R.id.iv_attention);
        addAudienceView = findViewById(R.id.ll_add_audience);
        reportView = (TextView) findViewById(R.id.tv_report);
        // A null or empty live number clears the text instead of showing the label with nothing
        // after it.
        if (!TextUtils.isEmpty(liveNumber)) {
            tvLiveNumber.setText("直播号: " + liveNumber);
        } else {
            tvLiveNumber.setText(null);
        }
        tvName.setText(name);
        tvAttentionCount.setText("关注 " + attentionCount);
        tvFansCount.setText("粉丝 " + fansCount);
        tvCardCount.setText("舞队成员 " + danceCount);
        // On the viewer's own card the follow bar and the report/mute button are hidden.
        if (lordId.equals(UserPrefs.getInstance().getUserInfo().getUserId())) {
            bottomView.setVisibility(View.GONE);
            reportView.setVisibility(View.GONE);
        } else {
            bottomView.setVisibility(View.VISIBLE);
            reportView.setVisibility(View.VISIBLE);
        }
        ImageLoader.loadHead(getContext(), picPath, ivHead);
        // Medal and rank are made visible first, so that hiding them for type "1" on an earlier
        // bind does not carry over; types other than "1" to "4" keep whatever image and text were
        // set before.
        ivMedal.setVisibility(View.VISIBLE);
        tvRank.setVisibility(View.VISIBLE);
        if (liveUserType != null) {
            switch (liveUserType) {
                case "1":
                    ivMedal.setVisibility(View.GONE);
                    tvRank.setVisibility(View.GONE);
                    break;
                case "3":
                    ivMedal.setImageResource(R.mipmap.medal_show);
                    tvRank.setText("达人");
                    break;
                case "4":
                    ivMedal.setImageResource(R.mipmap.medal_teacher);
                    tvRank.setText("签约老师");
                    break;
                case "2": {
                    // The medal shows the higher of the two ranks
                    int finalRank = rank < dvRank ? dvRank : rank;
                    StringBuffer sb = new StringBuffer();
                    // The coach title is skipped only when rank is 1 and dvRank is above 1. For
                    // example, rank 1 and dvRank 3 give only "二级排舞教练员", with medal_erji; rank 1
                    // and dvRank 0 give "未认证", with medal_weirenzheng.
                    if (dvRank <= 1 || rank != 1) {
                        switch (rank) {
                            case 1:
                                sb.append("未认证");
                                break;
                            case 2:
                                sb.append("三级广场舞教练员");
                                break;
                            case 3:
                                sb.append("二级广场舞教练员");
                                break;
                            case 4:
                                sb.append("一级广场舞教练员");
                                break;
                            case 5:
                                sb.append("高级广场舞教练员");
                                break;
                            case 6:
                                sb.append("导师级广场舞教练员");
                                break;
                            default:
                                break;
                        }
                        // The separator is added only when both titles appear: rank 4 and dvRank 2
                        // give "一级广场舞教练员、三级排舞教练员", and the medal comes from finalRank 4
                        // (medal_yiji).
                        if (sb.length() > 0 && dvRank > 1) {
                            sb.append("、");
                        }
                    }
                    switch (dvRank) {
                        case 2:
                            sb.append("三级排舞教练员");
                            break;
                        case 3:
                            sb.append("二级排舞教练员");
                            break;
                        case 4:
                            sb.append("一级排舞教练员");
                            break;
                        case 5:
                            sb.append("高级排舞教练员");
                            break;
                        case 6:
                            sb.append("导师级排舞教练员");
                            break;
                        default:
                            break;
                    }

                    // A finalRank outside 1 to 6, such as rank 0 with dvRank 0, hides the medal.
                    switch (finalRank) {
                        case 1:
                            ivMedal.setImageResource(R.mipmap.medal_weirenzheng);
                            break;
                        case 2:
                            ivMedal.setImageResource(R.mipmap.medal_sanji);
                            break;
                        case 3:
                            ivMedal.setImageResource(R.mipmap.medal_erji);
                            break;
                        case 4:
                            ivMedal.setImageResource(R.mipmap.medal_yiji);
                            break;
                        case 5:
                            ivMedal.setImageResource(R.mipmap.medal_gaoji);
                            break;
                        case 6:
                            ivMedal.setImageResource(R.mipmap.medal_daoshi);
                            break;
                        default:
                            ivMedal.setVisibility(View.GONE);
                            break;
                    }
                    tvRank.setText(sb.toString());
                    break;
                }
                default:
                    break;
            }
        }
        // Draws the follow state loaded from the entity before any clicks.
        updateAttentionState(attentionState);
        addAudienceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the field rather than a captured value, so each click acts on the state
                // left by the last successful toggle.
                if (attentionState == 0) {
                    ApiManager.getInstance().getKApi().addAttention(new ResultCallback() {
                        @Override
                        public void onSuccess(int code, String message, Object data) {
                            BaseEntity entity = (BaseEntity) data;
                            if (entity.isSuccess()) {
                                attentionState = 1;
                                updateAttentionState(attentionState);
                                // While this dialog is shown, the post also reaches its own
                                // onEvent, which sets the same state again, along with any other
                                // subscriber.
                                EventEntity event = new EventEntity("IS_ATTENTION", lordId);
                                EventBus.getDefault().post(event);
                            }else{
                                ToastUtils.showShortToast(activity,entity.msg);
                            }
                        }

                        @Override
                        public void onFailure(int code, String message) {
                            ToastUtils.showShortToast(activity,activity.getString(R.string.net_error));
                        }
                    }, lordId);
                } else {
                    ApiManager.getInstance().getKApi().cancelAttention(new ResultCallback() {
                        @Override
                        public void onSuccess(int code, String message, Object data) {
                            BaseEntity entity = (BaseEntity) data;
                            if (entity.isSuccess()) {
                                attentionState = 0;
                                updateAttentionState(attentionState);
                                EventEntity event = new EventEntity("NO_ATTENTION", lordId);
                                EventBus.getDefault().post(event);
                            }else{
                                ToastUtils.showShortToast(activity,entity.msg);
                            }
                        }

                        @Override
                        public void onFailure(int code, String message) {
                            ToastUtils.showShortToast(activity,activity.getString(R.string.net_error));
                        }
                    }, lordId);
                }
            }
        });

        // The report path closes this card before showing the report dialog; closing it also
        // unregisters it from EventBus.
        if (reportMode == 0) {
            reportView.setText("举报");
            reportView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (reportDialog == null) {
                        reportDialog = new LiveReportDialog(activity);
                    }
                    dismiss();
                    reportDialog.show();
                }
            });
        } else {
            updateBanText(reportView);
            reportView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the target state, 1 to mute when bannedState is 0 and 0 otherwise, and
                    // flips the field only on success. For example, bannedState 0 requests 1,
                    // becomes 1 on success, and the button then reads "已禁言".
                    ApiManager.getInstance().getKApi().setBanned(new ResultCallback() {
                        @Override
                        public void onSuccess(int code, String message, Object data) {
                            BaseEntity entity = (BaseEntity) data;
                            if (entity.isSuccess()) {
                                if (bannedState == 0) {
                                    bannedState = 1;
                                } else {
                                    bannedState = 0;
                                }
                                updateBanText(reportView);
                            }else {
                                ToastUtils.showShortToast(getContext(),entity.msg);
                            }
                        }

                        @Override
                        public void onFailure(int code, String message) {
                            ToastUtils.showShortToast(getContext(), getContext().getString(R.string.net_error));
                        }
                    }, lordId, liveId, bannedState == 0 ? 1 : 0);
                }
            });
        }

        // One listener serves all tappable views and dispatches by view id. The three counts open
        // the same list activity with type 1, 2 or 3, in the order of their labels; the head and
        // the homepage row both open the coach detail for lordId.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_count1:
                        activity.startActivity(new Intent(activity, ZBAttentionPersonActivity.class).putExtra("type", 1).putExtra("user_id", lordId));
                        break;
                    case R.id.tv_count2:
                        activity.startActivity(new Intent(activity, ZBAttentionPersonActivity.class).putExtra("type", 2).putExtra("user_id", lordId));
                        break;
                    case R.id.tv_count3:
                        activity.startActivity(new Intent(activity, ZBAttentionPersonActivity.class).putExtra("type", 3).putExtra("user_id", lordId));
                        break;
                    case R.id.iv_finish:
                        dismiss();
                        break;
                    case R.id.iv_head:
                    case R.id.rl_look_homepage:
                        ActivityNavigator.startCoachDetail(activity, new CoachDetailParams(lordId, null, null));
                        break;
                    default:
                        break;
                }
            }
        };
        tvAttentionCount.setOnClickListener(onClickListener);
        tvFansCount.setOnClickListener(onClickListener);
        tvCardCount.setOnClickListener(onClickListener);
        ivHead.setOnClickListener(onClickListener);
        ivFinish.setOnClickListener(onClickListener);
        homepageView.setOnClickListener(onClickListener);
    }

    private TextView reportView;

    /**
     * The text comes from the bannedState field; the parameter only names the view to update.
     */
    private void updateBanText(TextView textView) {
        if (bannedState == 0) {
            textView.setText("禁言");
        } else {
            textView.setText("已禁言");
        }
    }

    /**
     * Needs the views cached by updateViews; state 1 shows the grey followed style, and any other
     * value shows the orange follow style.
     */
    private void updateAttentionState(int state) {
        if (state == 1) {
            attentionText.setText("已关注");
            addAudienceView.setBackgroundColor(Color.parseColor("#D9D9D9"));
            attentionIcon.setImageResource(R.mipmap.icon_mingpian_yiguanzhu);
        } else {
            attentionText.setText("关注");
            addAudienceView.setBackgroundColor(Color.parseColor("#FF9200"));
            attentionIcon.setImageResource(R.mipmap.icon_mingpian_jiaguanzhu);
        }
    }

    /**
     * The dialog receives events only from here until dismiss.
     */
    @Override
    public void show() {
        super.show();
        EventBus.getDefault().register(this);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        EventBus.getDefault().unregister(this);
    }

    /**
     * greenrobot EventBus routes a posted report list item to this method by parameter type; it
     * closes the report dialog if one was created.
     */
    public void onEvent(ReportListEntity.ReportListItem bean) {
        if (reportDialog != null) {
            reportDialog.dismiss();
        }
    }

    /**
     * Needs the views cached by bindEntity. The String cast is evaluated only after the key
     * matches, and only events for the member shown change the state.
     */
    public void onEvent(EventEntity entity) {
        if ("IS_ATTENTION".equals(entity.key) && ((String) entity.value).equals(lordId)) {
            attentionState = 1;
            updateAttentionState(attentionState);
        }
        if ("NO_ATTENTION".equals(entity.key) && ((String) entity.value).equals(lordId)) {
            attentionState = 0;
            updateAttentionState(attentionState);
        }
    }
}
