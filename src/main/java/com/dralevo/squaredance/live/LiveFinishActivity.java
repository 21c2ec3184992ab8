/*
 * Shows the summary screen after a live show or playback ends. initData reads host and room
 * details from the launching Intent, fills the title, avatar, medal and cover, and sends one room
 * request chosen by login state and whether a room id is known. Replies arrive in onSuccess, which
 * fills duration and watch, like and ticket counts, then stores the playback url, room id and
 * cover before updatePlaybackViews decides which of the playback, attention and info buttons show.
 * EventBus attention events, registered in initView and dropped in onDestroy, keep isAttention in
 * step; initData and initListener both use views found in initView, so it must run first.
 */
package com.dralevo.squaredance.live;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralevo.squaredance.BaseActivity;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.bean.EventEntity;
import com.dralevo.squaredance.dialog.DialogFactory;
import com.dralevo.squaredance.entity.BaseEntity;
import com.dralevo.squaredance.entity.LiveEndRoomEntity;
import com.dralevo.squaredance.entity.LiveLeftEntity;
import com.dralevo.squaredance.entity.LivePlayBackInfoEntity;
import com.dralevo.squaredance.http.ResultCallback;
import com.dralevo.squaredance.live.controller.LiveMsgDispatcher;
import com.dralevo.squaredance.live.controller.LivePicController;
import com.dralevo.squaredance.params.CoachDetailParams;
import com.dralevo.squaredance.util.ActivityNavigator;
import com.dralevo.squaredance.util.ImageLoader;
import com.dralevo.squaredance.util.ImageUrlUtils;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.util.ToastUtils;
import com.dralevo.squaredance.util.TrackingConstants;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

public class LiveFinishActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleView;
    private TextView liveTimeView;
    private TextView watchCountView;
    private TextView approveCountView;
    private TextView ticketCountView;
    private TextView finishView;
    private TextView nameView;
    private ImageView coverView;
    private ImageView headView;
    private ImageView medalView;
    private TextView attentionView;
    private TextView infoView;
    private TextView closeView;
    private TextView backPlayerView;
    private TextView noBackTipView;
    private View headLayout;

    /**
     * rank, dvRank and userType are only used together, as the inputs to
     * LiveMsgDispatcher.getMedalIcon for the medal badge.
     */
    private String rank;
    private String dvRank;
    private String userType;
    private String roomId;
    private String avatarAddress;//头像地址
    private String nickName;
    /**
     * Empty until a server reply sets it; while empty, the playback button stays hidden and a
     * successful follow does not reveal the info button.
     */
    private String playbackUrl;//回放地址
    private String lordId;//主播id
    private String liveRoomId; //直播间id
    private String liveCover;
    private int isAttention;  //1关注 0未关注
    /**
     * Read from live_room_type with default 2. Values 1 and 2 give the live-ended title, 1 and 4
     * hide the host block, and only 1 shows the short-show tip and the reason dialog.
     */
    private int liveRoomType;
    /**
     * Optional summary passed in the Intent. When present, its room id replaces the room_id extra,
     * and initListener shows its stats before any server reply arrives.
     */
    private LiveEndRoomEntity endRoomEntity;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initView, so onEvent stops touching this screen's views
        // once it is gone.
        EventBus.getDefault().unregister(this);

    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_live_finish);
        EventBus.getDefault().register(this);
        titleView = (TextView) findView(R.id.tv_title);
        liveTimeView = (TextView) findView(R.id.tv_live_time);
        watchCountView = (TextView) findView(R.id.tv_watch_count);
        approveCountView = (TextView) findView(R.id.tv_approve);
        ticketCountView = (TextView) findView(R.id.tv_ticket_count);
        nameView = (TextView) findView(R.id.tv_name);
        finishView = (TextView) findView(R.id.tv_finish);
        attentionView = (TextView) findView(R.id.tv_attention);
        infoView = (TextView) findView(R.id.tv_info);
        closeView = (TextView) findView(R.id.tv_close);
        backPlayerView = (TextView) findView(R.id.tv_back_player);
        noBackTipView = (TextView) findView(R.id.tv_no_back_tip);
        coverView = (ImageView) findView(R.id.iv_cover);
        headView = (ImageView) findView(R.id.iv_head);
        medalView = (ImageView) findView(R.id.iv_medal);
        headLayout = (View) findView(R.id.ll_head);
    }

    @Override
    protected void initData() {
        rank = getIntent().getStringExtra("rank");
        dvRank = getIntent().getStringExtra("dv_rank");
        userType = getIntent().getStringExtra("user_type");
        avatarAddress = getIntent().getStringExtra("avatara_address");
        roomId = getIntent().getStringExtra("room_id");
        nickName = getIntent().getStringExtra("nick_name");
        lordId = getIntent().getStringExtra("lord_id");
        isAttention = getIntent().getIntExtra("is_attention", 0);
        liveRoomType = getIntent().getIntExtra("live_room_type", 2);
        // Null when the caller passed no summary; every later use checks for that.
        endRoomEntity = (LiveEndRoomEntity) getIntent().getSerializableExtra("liveEndRoomEntity");
        if (endRoomEntity != null) {
            // The summary's room id wins over the room_id extra, which changes which request is
            // sent below.
            roomId = endRoomEntity.live_room_id;
        }
        // Any other type, for example 3 or 4, is treated as a finished playback.
        if (liveRoomType == 1 || liveRoomType == 2) {
            titleView.setText("直播已结束");
        } else {
            titleView.setText("回放已结束");
        }
        // Uses the Intent's avatar first; a later server reply can replace it through loadImages.
        ImageLoader.loadRounded(LiveFinishActivity.this, ImageUrlUtils.appendScaledWidth(avatarAddress, 68), headView);
        Logger.d("live_room_type", "live_room_type = " + liveRoomType);
        // Logged in with a room id calls exitRoom, logged in without one asks for the host's info
        // by lordId, and a guest without a room id sends no request, leaving only Intent data on
        // screen.
        if (UserPrefs.getInstance().isLoginState()) {
            if (!TextUtils.isEmpty(roomId)) {
                ApiManager.getInstance().getKApi().exitRoom(this, roomId);
            } else {
                ApiManager.getInstance().getKApi().getLordLiveInfo(LiveFinishActivity.this, lordId);
            }
        } else {//未登录
            if (!TextUtils.isEmpty(roomId)) {
                ApiManager.getInstance().getKApi().getGuestLiveRoomInfo(LiveFinishActivity.this, roomId);
            }
        }

        // Types 1 and 4 show just the finish button; every other type shows the host block with
        // attention, info and close buttons.
        if (liveRoomType != 1 && liveRoomType != 4) {
            headLayout.setVisibility(View.VISIBLE);
            nameView.setVisibility(View.VISIBLE);
            finishView.setVisibility(View.GONE);
            // Set visible first and then narrowed just below, so a host already followed
            // (isAttention 1) gets no attention button.
            attentionView.setVisibility(View.VISIBLE);
            infoView.setVisibility(View.VISIBLE);
            closeView.setVisibility(View.VISIBLE);
            if (isAttention == 1) {
                attentionView.setVisibility(View.GONE);
            } else {
                attentionView.setVisibility(View.VISIBLE);
            }
        } else {
            headLayout.setVisibility(View.GONE);
            nameView.setVisibility(View.GONE);
            finishView.setVisibility(View.VISIBLE);
            attentionView.setVisibility(View.GONE);
            infoView.setVisibility(View.GONE);
            closeView.setVisibility(View.GONE);
        }
        nameView.setText(nickName);

        // A result of 0 means no medal image applies, so the badge view is hidden rather than left
        // empty.
        int medalId = LiveMsgDispatcher.getMedalIcon(rank, dvRank, userType);
        if (medalId == 0) {
            medalView.setVisibility(View.GONE);
        } else {
            medalView.setVisibility(View.VISIBLE);
            medalView.setImageResource(medalId);
        }

        liveCover = getIntent().getStringExtra("live_cover");
        if (!TextUtils.isEmpty(liveCover)) {
            LivePicController controller = new LivePicController();
            // The cover is requested at width 720, while the avatar above uses a scaled width of
            // 68.
            controller.loadPicture(LiveFinishActivity.this, ImageUrlUtils.appendImageWidth(liveCover, 720), coverView);
        }

    }

    @Override
    protected void initListener() {
        finishView.setOnClickListener(this);
        attentionView.setOnClickListener(this);
        infoView.setOnClickListener(this);
        closeView.setOnClickListener(this);
        headView.setOnClickListener(this);
        // These stats come from the Intent summary, so they show at once; a later server reply
        // overwrites the same views.
        if (endRoomEntity != null) {
            // A live_time of 0 leaves the duration text as the layout gives it. The value is in
            // seconds, hence the times 1000 for formatDuration.
            if (endRoomEntity.live_time != 0)
                liveTimeView.setText(formatDuration(endRoomEntity.live_time * 1000));
            Logger.d("tv_no_back_tip", "tv_no_back_tip liveEndRoomEntity.live_time = " + endRoomEntity.live_time);
            // The tip shows only for type 1 and a show shorter than 300 seconds: 299 shows it, 300
            // hides it. For other types its visibility is left untouched.
            if (liveRoomType == 1) {
                if (endRoomEntity.live_time < 300) {
                    noBackTipView.setVisibility(View.VISIBLE);
                } else {
                    noBackTipView.setVisibility(View.GONE);
                }
            }
            watchCountView.setText(String.format(getString(R.string.live_finish_look), endRoomEntity.watch_count));
            approveCountView.setText(String.format(getString(R.string.live_finish_attention), endRoomEntity.like_count));
            ticketCountView.setText(String.format(getString(R.string.live_finish_ticket), endRoomEntity.dance_ticket));
            // A non-empty reason is shown in a message dialog, but only for type 1.
            if (!TextUtils.isEmpty(endRoomEntity.reason) && 1 == liveRoomType) {
                DialogFactory.getInstance().showMessage(this, null,
                        endRoomEntity.reason, null);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_finish:
                finish();
                break;
            case R.id.iv_head:
            case R.id.tv_info:
                MobclickAgent.onEvent(LiveFinishActivity.this, TrackingConstants.Codes.zbhfzy);
                // Without a host id only the tracking event is sent, and no screen opens.
                if (lordId != null) {
                    CoachDetailParams params = new CoachDetailParams(lordId, null, null);
                    ActivityNavigator.startCoachDetail(LiveFinishActivity.this, params);
                }
                break;
            case R.id.tv_attention:
                MobclickAgent.onEvent(LiveFinishActivity.this, TrackingConstants.Codes.zbhfgz);
                if (lordId != null) {
                    // On success the attention button is hidden, and info appears only when a
                    // playback url is already known. isAttention itself is not changed here;
                    // onEvent changes it when an attention event is posted.
                    ApiManager.getInstance().getKApi().addAttention(new ResultCallback() {
                        @Override
                        public void onFailure(int requestType, String errorCode) {
                            ToastUtils.showShortToast(LiveFinishActivity.this, getString(R.string.net_error));
                        }

                        @Override
                        public void onSuccess(int requestType, String message, Object obj) {
                            BaseEntity entity = (BaseEntity) obj;
                            if (entity.isSuccess()) {
                                attentionView.setVisibility(View.GONE);
                                if (!TextUtils.isEmpty(playbackUrl))
                                    infoView.setVisibility(View.VISIBLE);
                            } else {
                                ToastUtils.showShortToast(LiveFinishActivity.this, entity.msg);
                            }
                        }
                    }, lordId);
                }
                break;

            case R.id.tv_close:
                finish();
                break;
        }
    }

    @Override
    public void onSuccess(int requestType, String msg, Object obj) {
        // The base class handling runs first; the cases below then cast obj to the entity type
        // each requestType delivers.
        super.onSuccess(requestType, msg, obj);
        // requestType tells which API request answered
        switch (requestType) {
            // Shows the counts only when the reply reports success; otherwise the server's msg is
            // toasted and the screen keeps its earlier values.
            case 3103:
                LiveLeftEntity leftEntity = (LiveLeftEntity) obj;
                if (leftEntity.isSuccess()) {

                    // Assumes res_data is present whenever isSuccess is true, since it is used
                    // without a null check.
                    LiveLeftEntity.LiveLeftData leftData = leftEntity.res_data;
                    if (leftData.live_time != 0)
                        liveTimeView.setText(formatDuration(leftData.live_time * 1000));
                    Logger.d("tv_no_back_tip", "tv_no_back_tip res_data.live_time 3 = " + leftData.live_time);
                    if (liveRoomType == 1) {
                        if (leftData.live_time < 300) {
                            noBackTipView.setVisibility(View.VISIBLE);
                        } else {
                            noBackTipView.setVisibility(View.GONE);
                        }
                    }
                    watchCountView.setText(String.format(getString(R.string.live_finish_look), leftData.watch_count));
                    approveCountView.setText(String.format(getString(R.string.live_finish_attention), leftData.like_count));
                    ticketCountView.setText(String.format(getString(R.string.live_finish_ticket), leftData.dance_ticket));

                    // These fields must be set before updatePlaybackViews, which reads playbackUrl and
                    // isAttention. The playback click listener reads lordId, liveRoomId and
                    // liveCover when it is clicked.
                    playbackUrl = leftData.live_playback_url;
                    liveRoomId = leftData.live_room_id;
                    liveCover = leftData.live_cover;
                    updatePlaybackViews();
                    // The server's avatar and cover replace the ones taken from the Intent; an
                    // empty avatar falls back to the cover.
                    loadImages(leftData.avatara_address, leftData.live_cover);

                } else {
                    ToastUtils.showShortToast(LiveFinishActivity.this, leftEntity.msg);
                }
                break;

            // Unlike the case above, success is judged by res_data being non-null rather than
            // isSuccess, and this reply also refreshes the name, medal and attention state.
            case 3116:
                LiveLeftEntity entity = (LiveLeftEntity) obj;
                LiveLeftEntity.LiveLeftData data = entity.res_data;
                if (data != null) {
                    if (data.live_time != 0)
                        liveTimeView.setText(formatDuration(data.live_time * 1000));
                    Logger.d("tv_no_back_tip", "tv_no_back_tip res_data.live_time 2 = " + data.live_time);
                    if (liveRoomType == 1) {
                        if (data.live_time < 300) {
                            noBackTipView.setVisibility(View.VISIBLE);
                        } else {
                            noBackTipView.setVisibility(View.GONE);
                        }
                    }
                    watchCountView.setText(String.format(getString(R.string.live_finish_look), data.watch_count));
                    approveCountView.setText(String.format(getString(R.string.live_finish_attention), data.like_count));
                    ticketCountView.setText(String.format(getString(R.string.live_finish_ticket), data.dance_ticket));
                    nameView.setText(data.nick_name);
                    int medalId = LiveMsgDispatcher.getMedalIcon(data.rank, data.dv_rank, data.live_user_type);
                    if (medalId == 0) {
                        medalView.setVisibility(View.GONE);
                    } else {
                        medalView.setVisibility(View.VISIBLE);
                        medalView.setImageResource(medalId);
                    }

                    // This block uses the isAttention held before this response. updatePlaybackViews
                    // below applies the server's is_attention, assigned just before it.
                    if (liveRoomType != 1 && liveRoomType != 4) {
                        if (isAttention == 1) {
                            attentionView.setVisibility(View.GONE);
                        } else {
                            attentionView.setVisibility(View.VISIBLE);
                        }
                    }

                    playbackUrl = data.live_playback_url;
                    liveRoomId = data.live_room_id;
                    liveCover = data.live_cover;
                    // The server's follow state overrides the Intent's is_attention value from
                    // here on.
                    isAttention = data.is_attention;
                    updatePlaybackViews();
                    loadImages(data.avatara_address, data.live_cover);

                } else {
                    ToastUtils.showShortToast(LiveFinishActivity.this, entity.msg);
                }
                break;

            // Refreshes only the duration and counts. It uses approve_count and the back-ticket
            // string, and leaves the playback button and attention state as they were.
            case 3115: {
                LivePlayBackInfoEntity backInfoEntity = (LivePlayBackInfoEntity) obj;
                if (backInfoEntity.isSuccess()) {
                    LivePlayBackInfoEntity.LivePlayBackInfoData backInfoData = backInfoEntity.res_data;
                    if (backInfoData.live_time != 0)
                        liveTimeView.setText(formatDuration(backInfoData.live_time * 1000));
                    watchCountView.setText(String.format(getString(R.string.live_finish_look), backInfoData.watch_count));
                    approveCountView.setText(String.format(getString(R.string.live_finish_attention), backInfoData.approve_count));
                    ticketCountView.setText(String.format(getString(R.string.live_finish_back_ticket), backInfoData.dance_ticket));
                } else {
                    ToastUtils.showShortToast(this, backInfoEntity.msg);
                }
            }
            break;
        }
    }

    /**
     * The avatar falls back to the cover when it is empty. For example, an empty avatar with cover
     * "c" loads "c" at width 68 into the head and at width 720 into the cover; when both are
     * empty, nothing loads.
     */
    private void loadImages(String avater_address, String cover) {
        LivePicController controller = new LivePicController();
        if (!TextUtils.isEmpty(avater_address)) {
            ImageLoader.loadHead(LiveFinishActivity.this, ImageUrlUtils.appendScaledWidth(avater_address, 68), headView);
        } else if (!TextUtils.isEmpty(cover)) {
            ImageLoader.loadHead(LiveFinishActivity.this, ImageUrlUtils.appendScaledWidth(cover, 68), headView);
        }
        if (!TextUtils.isEmpty(cover)) {
            controller.loadPicture(LiveFinishActivity.this, ImageUrlUtils.appendImageWidth(cover, 720), coverView);
        }
    }

    /**
     * Shows the playback button and the attention/info views for the current playback url and attention state.
     */
    private void updatePlaybackViews() {
        // With no playback url the info button's visibility is left as it was; only the attention
        // button follows isAttention.
        if (TextUtils.isEmpty(playbackUrl)) {   //回放地址
            backPlayerView.setVisibility(View.GONE);
            if (isAttention == 1) {
                attentionView.setVisibility(View.GONE);
            } else {
                attentionView.setVisibility(View.VISIBLE);
            }
        } else {
            backPlayerView.setVisibility(View.VISIBLE);
            // The attention button gets a different background only when a playback exists.
            attentionView.setBackgroundResource(R.drawable.shape_live_no_save);
            if (isAttention == 1) {
                attentionView.setVisibility(View.GONE);
                infoView.setVisibility(View.VISIBLE);
            } else {
                attentionView.setVisibility(View.VISIBLE);
                infoView.setVisibility(View.GONE);
            }
            // A new listener is set on each call; it reads lordId, liveRoomId and liveCover when
            // tapped, so it always uses the latest reply.
            backPlayerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LiveNavigator.showLiveUnavailable(LiveFinishActivity.this, lordId, liveRoomId, liveCover);
                }
            });
        }
    }

    /**
     * Takes milliseconds and returns two-digit hours, minutes and seconds. For example, 3,725,000
     * gives hour 1, minute 2 and second 5, formatted as "01:02:05".
     */
    public static String formatDuration(long duration) {
        long day = duration / (24 * 60 * 60 * 1000);
        long hour = (duration % (24 * 60 * 60 * 1000) / (60 * 60 * 1000));
        long minute = ((duration % (24 * 60 * 60 * 1000) % (60 * 60 * 1000)) / (60 * 1000));
        // Each unit is taken from the remainder left by the larger units, so minutes and seconds
        // always fall in 0 to 59.
        long second = ((duration % (24 * 60 * 60 * 1000) % (60 * 60 * 1000)) % (60 * 1000)) / 1000;

        return (hour < 10 ? "0" + hour : String.valueOf(hour)) + ":" + (minute < 10 ? "0" + minute : String.valueOf(minute)) + ":" + (second < 10 ? "0" + second : String.valueOf(second));
    }


    /**
     * event.value must be a String holding a lord id; events for other ids are ignored. Both keys
     * are checked independently, and each re-runs updatePlaybackViews so the buttons follow the new
     * state.
     */
    public void onEvent(EventEntity event) {
        if ("IS_ATTENTION".equals(event.key)) {
            if (((String) event.value).equals(lordId)) {
                isAttention = 1;
                updatePlaybackViews();
            }

        }
        if ("NO_ATTENTION".equals(event.key)) {
            if (((String) event.value).equals(lordId)) {
                isAttention = 0;
                updatePlaybackViews();
            }
        }
    }
}
