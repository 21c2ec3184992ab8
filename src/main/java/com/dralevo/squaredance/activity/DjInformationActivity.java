/*
 * Shows a user's profile page: a header with avatar, certification badge, counts and a follow
 * button, above a tabbed pager of content pages. initView binds the views and requests the profile
 * with this activity as the ResultCallback, so every reply comes back through onSuccess or
 * onFailure. When the reply with id 2022 succeeds, onSuccess stores it in userData, then
 * applyUserData builds the pages and fillUserInfo fills the header, in that order. hasLiveChannel,
 * which applyUserData derives from live_user_No, decides one tab or three, and later code reads it
 * too. attentionState tracks whether the shown user is followed; it is set from the profile,
 * toggled by the follow replies 2017 and 2018, and read by the follow button.
 */
package com.dralevo.squaredance.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralevo.squaredance.BaseActivity;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.activity.temp.ZBAttentionPersonActivity;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.bean.EventEntity;
import com.dralevo.squaredance.circle2.BaseListPage;
import com.dralevo.squaredance.circle2.DanceTeamVideoPage;
import com.dralevo.squaredance.circle2.DjFriendCirclePage;
import com.dralevo.squaredance.circle2.PlaybackPage;
import com.dralevo.squaredance.dialog.DialogClickListener;
import com.dralevo.squaredance.dialog.DialogFactory;
import com.dralevo.squaredance.entity.BaseEntity;
import com.dralevo.squaredance.entity.DjInformationEntity;
import com.dralevo.squaredance.http.ResultCallback;
import com.dralevo.squaredance.live.LiveNavigator;
import com.dralevo.squaredance.util.DeviceUtils;
import com.dralevo.squaredance.util.ImageLoader;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.util.StringUtil;
import com.dralevo.squaredance.util.ToastUtils;
import com.dralevo.squaredance.util.TrackingConstants;
import com.dralevo.squaredance.util.ViewUtils;
import com.dralevo.view.ToolBarView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class DjInformationActivity extends BaseActivity implements View.OnClickListener, ResultCallback {
    public ViewPager viewPager;
    /**
     * 是否拥有直播频道ID
     */
    private int hasLiveChannel;
    private LinearLayout headLayout;
    private RelativeLayout lineLayout;
    private RelativeLayout bottomLayout;
    private TabLayout tabLayout;
    private ToolBarView toolBar;
    private TextView titleView;
    private TextView liveCountView;
    private TextView friendCountView;
    private TextView videoCountView;

    private ImageView headImage;
    private TextView nameView;
    private TextView certificationView;
    private RelativeLayout playLayout;
    private View attentionView;
    private ImageView attentionButton;
    private TextView attentionCountView;
    private TextView fansCountView;
    private TextView danceCountView;
    private ImageView certificationImage;
    private ProgressBar loadingBar;

    /**
     * Default titles; applyUserData replaces this array. DjPagerAdapter takes its page count from
     * this length and indexes pageViews with the same positions, so the two must always have the
     * same size (three and three with a live channel, one and one without).
     */
    private String[] tabTitles = new String[]{"直播回放", "舞友圈", "舞队视频"};
    /**
     * Filled from the "view_user_id" intent extra in initView and sent with the profile request.
     * fillUserInfo compares it with the logged-in user's id to decide whether the bottom chat bar
     * appears.
     */
    private String viewUserId = "";

    /**
     * Pre-built page objects in tab order. Only applyUserData creates this list, so the adapter
     * can only be set after it.
     */
    private List<BaseListPage> pageViews;
    /**
     * Null until the profile reply arrives. The header views can be clicked before then, which is
     * why most onClick branches check it.
     */
    DjInformationEntity.DjUserDate userData;

    /**
     * Only the pages created in applyUserData are non-null. The friend-circle page is created in
     * both branches; the playback and team-video pages exist only for users with a live channel.
     */
    DjFriendCirclePage lordPresenter;
    PlaybackPage livePresenter;
    DanceTeamVideoPage teamVideoPresenter;
    /**
     * 1 means the shown user is followed, 0 means not. fillUserInfo copies it from is_attention,
     * onSuccess changes it after a follow or unfollow reply, and onClick reads it to choose
     * between cancelling and following.
     */
    private int attentionState;


    /**
     * Forwards the resume to the friend-circle page only once the profile has loaded and that page
     * exists.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (lordPresenter != null) {
            lordPresenter.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (lordPresenter != null) {
            lordPresenter.onDestroy();
        }
    }

    /**
     * Several views are looked up inside headLayout rather than the whole window. The request
     * started at the end returns asynchronously, so nothing that depends on the profile can be set
     * up here.
     */
    @Override
    protected void initView() {
        setContentView(R.layout.activity_dj_information);

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        toolBar = (ToolBarView) findViewById(R.id.toolbar);

        liveCountView = (TextView) findViewById(R.id.tv_live_count);
        friendCountView = (TextView) findViewById(R.id.tv_friend_count);
        videoCountView = (TextView) findViewById(R.id.tv_video_count);
        lineLayout = (RelativeLayout) findViewById(R.id.dj_infor_rlline);

        loadingBar = (ProgressBar) findViewById(R.id.progressbar);

        titleView = (TextView) findViewById(R.id.dj_infor_title);//用户昵称表头
        headLayout = (LinearLayout) findViewById(R.id.dj_main_layout_head);//头部
        headImage = (ImageView) headLayout.findViewById(R.id.riv_head);
        nameView = (TextView) findViewById(R.id.dj_infor_name);
        certificationView = (TextView) headLayout.findViewById(R.id.dj_certification);
        playLayout = (RelativeLayout) headLayout.findViewById(R.id.dj_isplay);
        attentionCountView = (TextView) headLayout.findViewById(R.id.tv_attention_number);
        fansCountView = (TextView) headLayout.findViewById(R.id.tv_fans_number);
        danceCountView = (TextView) headLayout.findViewById(R.id.tv_dance_number);
        attentionButton = (ImageView) headLayout.findViewById(R.id.dj_attention);//关注按钮
        certificationImage = (ImageView) headLayout.findViewById(R.id.dj_certification_image);
        attentionView = headLayout.findViewById(R.id.dj_att_view);//和关注按钮一起显示和隐藏

        bottomLayout = (RelativeLayout) findViewById(R.id.dj_infor_bottom);
        bottomLayout.findViewById(R.id.dj_bottom_chatlog).setOnClickListener(this);
        bottomLayout.findViewById(R.id.dj_bottom_sendmessage).setOnClickListener(this);

        // Stays visible until onSuccess or onFailure hides it; both hide it for any request id.
        loadingBar.setVisibility(View.VISIBLE);

        // getStringExtra returns null when the extra is absent, which replaces the "" default.
        viewUserId = getIntent().getStringExtra("view_user_id");
        ApiManager.getInstance().getKApi().getDjInformation(this, viewUserId);
    }

    /**
     * Left empty because the page data comes only from the profile reply handled in onSuccess.
     */
    @Override
    protected void initData() {

    }

    /**
     * Chooses the page layout from live_user_No: for example "123" gives hasLiveChannel 1 and
     * three tabs, while an empty value gives 0 and a single friend-circle tab. The visibility set
     * here is the starting state; fillUserInfo can change the certification and play views again
     * afterwards.
     */
    public void applyUserData(DjInformationEntity.DjUserDate userData) {
        Logger.d("DjInformationActivity", "initData--" + userData.lord_id);
        pageViews = new ArrayList<>();
        if (!StringUtil.isEmpty(userData.live_user_No))
            hasLiveChannel = 1;
        else
            hasLiveChannel = 0;

        if (hasLiveChannel == 1) {
            showTitle(getResources().getString(R.string.dj_channel_id) + userData.live_user_No);
            tabTitles = new String[]{"直播回放", "舞友圈", "舞队视频"};
            liveCountView.setVisibility(View.VISIBLE);
            headLayout.findViewById(R.id.ll_dance_number).setVisibility(View.VISIBLE);
            headLayout.findViewById(R.id.ll_dance_line).setVisibility(View.VISIBLE);
            certificationView.setVisibility(View.VISIBLE);
            certificationImage.setVisibility(View.VISIBLE);
            playLayout.setVisibility(View.VISIBLE);

            livePresenter = new PlaybackPage(this, userData.live_user_No);
            pageViews.add(livePresenter);
            lordPresenter = new DjFriendCirclePage(this, userData.lord_id, userData.lord_name, userData.lord_pic_path);
            lordPresenter.onStart();
            pageViews.add(lordPresenter);
            teamVideoPresenter = new DanceTeamVideoPage(this);
            pageViews.add(teamVideoPresenter);
            // The adapter is set before setCurrentItem and setupWithViewPager, because both need
            // the pages to exist. setupWithViewPager builds the tabs from getPageTitle.
            viewPager.setAdapter(new DjPagerAdapter());
            viewPager.setCurrentItem(1);
            friendCountView.setTextColor(getResources().getColor(R.color.register_btn));
            tabLayout.setVisibility(View.VISIBLE);
            lineLayout.setVisibility(View.GONE);
            tabLayout.setupWithViewPager(viewPager);

        } else {
            showTitle("用户主页");
            tabTitles = new String[]{"舞友圈"};
            liveCountView.setVisibility(View.GONE);
            videoCountView.setVisibility(View.GONE);
            headLayout.findViewById(R.id.ll_dance_number).setVisibility(View.GONE);
            headLayout.findViewById(R.id.ll_dance_line).setVisibility(View.GONE);
            certificationView.setVisibility(View.GONE);
            certificationImage.setVisibility(View.GONE);
            playLayout.setVisibility(View.GONE);

            lordPresenter = new DjFriendCirclePage(this, userData.lord_id, userData.lord_name, userData.lord_pic_path);
            pageViews.add(lordPresenter);
            // The single-page pager stays linked to the tabs, but the tab row is made invisible
            // and lineLayout is shown in its place.
            viewPager.setAdapter(new DjPagerAdapter());
            friendCountView.setTextColor(getResources().getColor(R.color.register_btn));
            tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.white));
            tabLayout.setupWithViewPager(viewPager);
            lineLayout.setVisibility(View.VISIBLE);
            tabLayout.setVisibility(View.INVISIBLE);
            friendCountView.setVisibility(View.GONE);

        }
        // Called only after hasLiveChannel is set and the pager has its adapter, because the
        // listeners read both.
        initListener();
    }

    /**
     * The dance-team count is only clickable when the user has a live channel; without one,
     * applyUserData has hidden that row.
     */
    @Override
    protected void initListener() {


        if (hasLiveChannel == 1)
            headLayout.findViewById(R.id.ll_dance_number).setOnClickListener(this);//舞队数量

        headLayout.findViewById(R.id.ll_fans_number).setOnClickListener(this);//粉丝数量
        headLayout.findViewById(R.id.ll_attention_number).setOnClickListener(this);//关注数量
        attentionButton.setOnClickListener(this);
        playLayout.setOnClickListener(this);

        // On each page change, logs one analytics event per tab and colours the count for that tab
        // with register_btn while greying the others. Without a live channel there is only
        // position 0.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int position) {

            }

            @Override
            public void onPageSelected(int position) {
                if (hasLiveChannel == 1) {
                    switch (position) {
                        case 0:
                            MobclickAgent.onEvent(DjInformationActivity.this, TrackingConstants.Codes.zyhf);
                            videoCountView.setTextColor(getResources().getColor(R.color.bg_gray_2));
                            friendCountView.setTextColor(getResources().getColor(R.color.bg_gray_2));
                            liveCountView.setTextColor(getResources().getColor(R.color.register_btn));
                            break;
                        case 1:
                            MobclickAgent.onEvent(DjInformationActivity.this, TrackingConstants.Codes.zywyq);
                            friendCountView.setTextColor(getResources().getColor(R.color.register_btn));
                            videoCountView.setTextColor(getResources().getColor(R.color.bg_gray_2));
                            liveCountView.setTextColor(getResources().getColor(R.color.bg_gray_2));
                            break;
                        case 2:
                            MobclickAgent.onEvent(DjInformationActivity.this, TrackingConstants.Codes.zywdsp);
                            videoCountView.setTextColor(getResources().getColor(R.color.register_btn));
                            friendCountView.setTextColor(getResources().getColor(R.color.bg_gray_2));
                            liveCountView.setTextColor(getResources().getColor(R.color.bg_gray_2));
                            break;
                        default:
                            break;
                    }
                } else {
                    switch (position) {
                        case 0:
                            friendCountView.setTextColor(getResources().getColor(R.color.register_btn));
                            break;
                        case 1:
                            friendCountView.setTextColor(getResources().getColor(R.color.bg_gray_2));
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }

    /**
     * Sets the toolbar header, with the given text as the centre title.
     */
    private void showTitle(String title) {
        toolBar.setHeaderTitlesSimple("\u8fd4\u56de", title, null);
        toolBar.getIvTitleRight();
    }

    /**
     * Has to run after applyUserData, because it passes the profile to whichever pages that method
     * created and reads hasLiveChannel. It also reads the field this.userData, which onSuccess
     * sets to the same object before calling it.
     */
    private void fillUserInfo(DjInformationEntity.DjUserDate userData) {
        Logger.d("DjInformationActivity", "LoadSetInformation" + hasLiveChannel);
        if (userData != null) {
            if (lordPresenter != null)
                lordPresenter.bindUserData(userData, hasLiveChannel == 1);
            if (livePresenter != null)
                livePresenter.loadFirstPage(userData);
            if (teamVideoPresenter != null)
                teamVideoPresenter.loadTeams(userData);

            /*---标题昵称---*/
            titleView.setText(userData.lord_name);
            nameView.setText(userData.lord_name);

            /*---头像---*/
            ImageLoader.loadCircle(this, userData.lord_pic_path, headImage);
            // Picks the certification badge from live_user_type: "1" hides it, "2" works it out
            // from the coach ranks, "3" and "4" show fixed medals, and any other non-null value
            // shows "未认证". When the type is null, the visibility applyUserData set stays as it is.
            if (userData.live_user_type != null) {
                switch (userData.live_user_type) {
                    case "1":
                        certificationView.setVisibility(View.GONE);
                        certificationImage.setVisibility(View.GONE);
                        break;
                    case "2": //教练
                        certificationView.setVisibility(View.VISIBLE);
                        certificationImage.setVisibility(View.VISIBLE);
                        // A rank above 1 counts as certified. For example rank 3 with dv_rank 1
                        // calls showCertification(3, "广场舞"), which shows "广场舞二级教练员" with rank_two.
                        // When both ranks are above 1, e.g. 4 and 2, the icon comes from the
                        // larger one (4), and the text joins both titles from ViewUtils. When the
                        // two ranks are equal, the icon comes from dv_rank.
                        if (userData.rank > 1 && userData.dv_rank <= 1) {
                            showCertification(userData.rank, "广场舞");
                        } else if (userData.rank <= 1 && userData.dv_rank > 1) {
                            showCertification(userData.dv_rank, "排舞");
                        } else if (userData.rank > 1 && userData.dv_rank > 1) {
                            if (userData.rank > userData.dv_rank) {
                                certificationImage.setImageResource(ViewUtils.getRankIcon(userData.rank));
                            } else {
                                certificationImage.setImageResource(ViewUtils.getRankIcon(userData.dv_rank));
                            }
                            String gdRank = ViewUtils.getTeacherTitle(userData.rank, "广场舞");
                            String dvRank = ViewUtils.getTeacherTitle(userData.dv_rank, "排舞");
                            certificationView.setText(gdRank + "、" + dvRank);
                        } else {

                            certificationView.setText("未认证");
                            certificationImage.setImageResource(R.mipmap.rank_no);
                        }
                        break;
                    case "3": //达人
                        certificationView.setVisibility(View.VISIBLE);
                        certificationImage.setVisibility(View.VISIBLE);
                        certificationImage.setImageResource(R.mipmap.medal_show);
                        certificationView.setText("达人");
                        break;
                    case "4": //签约老师
                        certificationView.setVisibility(View.VISIBLE);
                        certificationImage.setVisibility(View.VISIBLE);
                        certificationImage.setImageResource(R.mipmap.medal_teacher);
                        certificationView.setText("签约老师");
                        break;
                    default:
                        certificationView.setVisibility(View.VISIBLE);
                        certificationImage.setVisibility(View.VISIBLE);
                        certificationView.setText("未认证");
                        certificationImage.setImageResource(R.mipmap.rank_no);
                        break;
                }
            }

            /*---数字---*/
            if (hasLiveChannel == 1) {
                danceCountView.setText(String.valueOf(userData.group_count));
                liveCountView.setText(String.valueOf(userData.video_back_count));
            }
            attentionCountView.setText(String.valueOf(userData.attent_count));
            fansCountView.setText(String.valueOf(userData.fans_count));
            /*---只能关注别人,不能关注自己---*/
            if (!this.userData.lord_id.equals(UserPrefs.getInstance().getUserInfo().getUserId())) {
                attentionView.setVisibility(View.VISIBLE);
                attentionButton.setVisibility(View.VISIBLE);
                if (userData.is_attention == 0) {
                    attentionButton.setImageResource(R.mipmap.btn_zhuye_jiaguanzhu);
                } else {
                    attentionButton.setImageResource(R.mipmap.btn_zhuye_yiguanzhu);
                }
            } else {
                attentionButton.setVisibility(View.GONE);
                attentionView.setVisibility(View.GONE);
            }
            // Must come after the block above. When video_status is non-zero, attentionView copies
            // the attention button's visibility; when it is 0, both the play area and
            // attentionView are hidden, whatever the block above set.
            if (userData.video_status == 0) {
                playLayout.setVisibility(View.GONE);
                attentionView.setVisibility(View.GONE);
            } else {
                playLayout.setVisibility(View.VISIBLE);
                if (attentionButton.getVisibility() == View.VISIBLE) {
                    attentionView.setVisibility(View.VISIBLE);
                } else {
                    attentionView.setVisibility(View.GONE);
                }
            }
            /*---记录当前关注状态--*/
            attentionState = userData.is_attention;

            // The bottom chat bar appears only when same_group is 1 and the viewer is not on their
            // own page, judged by the id from the intent.
            friendCountView.setText(String.valueOf(userData.dance_dynamic_count));
            videoCountView.setText(String.valueOf(userData.group_video_count));
            if (userData.same_group == 1 && !UserPrefs.getInstance().getUserInfo().getUserId().equals(viewUserId)) {
                bottomLayout.setVisibility(View.VISIBLE);
            } else {
                bottomLayout.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Turns a rank into a text prefixed by the dance type, plus an icon. Ranks 2 to 6 map to
     * third-level up to mentor coach. For example rank 5 with "排舞" gives "排舞高级教练员" and
     * rank_senior. A rank of 1, or any value outside 2 to 6, gives "未认证" with rank_no.
     */
    private void showCertification(int rank, String type) {
        switch (rank) {
            case 1:
                certificationView.setText("未认证");
                certificationImage.setImageResource(R.mipmap.rank_no);
                break;
            case 2:
                certificationView.setText(type + "三级教练员");
                certificationImage.setImageResource(R.mipmap.rank_three);
                break;
            case 3:
                certificationView.setText(type + "二级教练员");
                certificationImage.setImageResource(R.mipmap.rank_two);
                break;
            case 4:
                certificationView.setText(type + "一级教练员");
                certificationImage.setImageResource(R.mipmap.rank_one);
                break;
            case 5:
                certificationView.setText(type + "高级教练员");
                certificationImage.setImageResource(R.mipmap.rank_senior);
                break;
            case 6:
                certificationView.setText(type + "导师级教练员");
                certificationImage.setImageResource(R.mipmap.rank_mentor);
                break;
            default:
                certificationView.setText("未认证");
                certificationImage.setImageResource(R.mipmap.rank_no);
                break;
        }
    }

    /**
     * Each click logs its analytics code before checking userData. The type extra 1, 2 or 3 tells
     * ZBAttentionPersonActivity which list was tapped: attention count, fans count or dance-team
     * count. The owner's lord_id goes with it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_attention_number:
                MobclickAgent.onEvent(this, TrackingConstants.Codes.zygz);
                if (userData != null && !StringUtil.isEmpty(userData.lord_id)) {
                    startActivity(new Intent(this, ZBAttentionPersonActivity.class).putExtra("type", 1).putExtra("user_id", userData.lord_id));
                }
                break;
            case R.id.ll_fans_number:
                MobclickAgent.onEvent(this, TrackingConstants.Codes.zyfs);
                if (userData != null && !StringUtil.isEmpty(userData.lord_id)) {
                    startActivity(new Intent(this, ZBAttentionPersonActivity.class).putExtra("type", 2).putExtra("user_id", userData.lord_id));
                }
                break;
            case R.id.ll_dance_number:
                MobclickAgent.onEvent(this, TrackingConstants.Codes.zywdry);
                if (userData != null && !StringUtil.isEmpty(userData.lord_id)) {
                    startActivity(new Intent(this, ZBAttentionPersonActivity.class).putExtra("type", 3).putExtra("user_id", userData.lord_id));
                }
                break;
            case R.id.dj_bottom_chatlog:
                if (userData != null)
                    startActivity(new Intent(this, PersonChatHistoryActivity.class).putExtra("chatImId", DeviceUtils.addMarkSuffix(userData.m_user_id)));
                break;
            case R.id.dj_bottom_sendmessage:
                if (userData != null && !StringUtil.isEmpty(userData.lord_id)) {
                    Intent intent = new Intent(this, PersonalChatActivity.class);
                    intent.putExtra("user_id", userData.lord_id);
                    intent.putExtra("m_user_id", DeviceUtils.addMarkSuffix(userData.m_user_id));
                    intent.putExtra("avatar", userData.lord_pic_path);
                    intent.putExtra("nick", userData.lord_name);
                    startActivity(intent);
                }
                break;
            case R.id.dj_attention:
                MobclickAgent.onEvent(this, TrackingConstants.Codes.zyjgz);
                Logger.d("DjInformationActivity", "onclick--" + attentionState);
                if (userData != null) {
                    // Unfollowing (state 1) asks for confirmation first; following happens at
                    // once. Both paths post their EventBus events straight after sending the
                    // request, without waiting for the reply. The button image and attentionState
                    // change only in onSuccess.
                    if (attentionState == 1) {
                        // 取消关注
                        DialogFactory.getInstance().showConfirm(this, "", getResources().getString(R.string.dj_attention_titile), new DialogClickListener() {
                            @Override
                            public void onClick(int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    ApiManager.getInstance().getKApi().cancelAttention(DjInformationActivity.this, userData.lord_id);
                                    EventBus.getDefault().post(new EventEntity("LIVE_UPDATE_ATT", userData.lord_id));
                                    EventEntity ee = new EventEntity("NO_ATTENTION", userData.lord_id);
                                    EventBus.getDefault().post(ee);
                                }
                            }
                        });
                    } else {
                        //点击关注
                        ApiManager.getInstance().getKApi().addAttention(DjInformationActivity.this, userData.lord_id);
                        EventBus.getDefault().post(new EventEntity("LIVE_UPDATE_ATT", userData.lord_id));
                        EventEntity ee = new EventEntity("IS_ATTENTION", userData.lord_id);
                        EventBus.getDefault().post(ee);
                        Logger.d("DjInformationActivity", "EventEntity-infor" + userData.lord_id);
                    }
                }

                break;
            // On the user's own profile this only shows a toast; for anyone else it hands the
            // owner's id and avatar to LiveNavigator.
            case R.id.dj_isplay:

                if (userData != null) {
                    if (userData.lord_id.equals(UserPrefs.getInstance().getUserInfo().getUserId())) {
                        ToastUtils.showLongToast(this, R.string.dj_liveing);
                    } else {
                        LiveNavigator.showLiveUnavailable(this, userData.lord_id, userData.lord_pic_path);
                    }
                }
                break;

        }
    }

    /**
     * Hides the loading bar for any failed request. Only id 1014 shows a message; other failures
     * are silent.
     */
    @Override
    public void onFailure(int id, String msg) {
        loadingBar.setVisibility(View.GONE);
        switch (id) {
            case 1014:
                ToastUtils.showLongToast(this, R.string.network_error);
                break;

        }
    }

    /**
     * Sorts replies by request id. 2017 and 2018 update the follow button and attentionState only
     * when the BaseEntity reports success. 2022 carries the DjInformationEntity profile.
     */
    @Override
    public void onSuccess(int id, String msg, Object result) {
        loadingBar.setVisibility(View.GONE);
        switch (id) {
            case 2017:
                if (((BaseEntity) result).isSuccess()) {
                    attentionButton.setImageResource(R.mipmap.btn_zhuye_yiguanzhu);
                    attentionState = 1;

                    EventEntity ee = new EventEntity("IS_ATTENTION", userData.lord_id);
                    EventBus.getDefault().post(ee);
                }
                break;
            case 2018:
                if (((BaseEntity) result).isSuccess()) {
                    attentionButton.setImageResource(R.mipmap.btn_zhuye_jiaguanzhu);
                    attentionState = 0;

                    EventEntity ee = new EventEntity("NO_ATTENTION", userData.lord_id);
                    EventBus.getDefault().post(ee);

                }
                break;


            case 2022:
                DjInformationEntity djEntity = (DjInformationEntity) result;
                if (djEntity.isSuccess()) {
                    // The field is assigned before fillUserInfo runs, because that method reads
                    // this.userData.lord_id. applyUserData must come first because it creates the
                    // pages that fillUserInfo fills.
                    this.userData = djEntity.res_data;
                    if (this.userData != null) {
                        applyUserData(userData);
                        fillUserInfo(userData);

                    }
                }
                break;

        }
    }

    /**
     * Serves the pre-built pages from pageViews instead of creating views. instantiateItem adds a
     * page's rootView and returns that same view as the key, so isViewFromObject is an identity
     * check. destroyItem only detaches the view, so the same page object is reattached when the
     * user scrolls back.
     */
    class DjPagerAdapter extends PagerAdapter {

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public int getCount() {
            // Counting from tabTitles keeps the number of pages and the number of tab titles the
            // same.
            return tabTitles.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pageViews.get(position).rootView);
            return pageViews.get(position).rootView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
