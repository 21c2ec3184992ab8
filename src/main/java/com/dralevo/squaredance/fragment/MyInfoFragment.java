/*
 * Renders the signed-in user's profile page and sends its menu rows either to other screens or to
 * a share popup. initView finds the widgets, initData loads the cached user info and wires the
 * settings button, and bindEvent routes row clicks into one onClick switch. Each onResume repaints
 * from the cached info, asks the server for fresh info at most once a minute, and syncs the
 * red-dot tip; a successful reply repaints again. The share popup either prefills an SMS or hands
 * a link built from the encrypted uid to a ShareSDK platform through shareSelect.
 */
package com.dralevo.squaredance.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dralevo.roundedimageview.RoundedImageView;
import com.dralevo.squaredance.MainActivity;
import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.activity.AppSetActivity;
import com.dralevo.squaredance.activity.BaseInfoActivity;
import com.dralevo.squaredance.activity.ConfirmationActivity;
import com.dralevo.squaredance.activity.DownloadVideoActivity;
import com.dralevo.squaredance.activity.MyShouCangActivity;
import com.dralevo.squaredance.activity.WatchHistoryActivity;
import com.dralevo.squaredance.activity.WebActivity;
import com.dralevo.squaredance.activity.temp.MyJinBiActivity;
import com.dralevo.squaredance.dao.VideoDownloadDao;
import com.dralevo.squaredance.dao.VideoWatchDao;
import com.dralevo.squaredance.data.RunningInfo;
import com.dralevo.squaredance.data.SPEngine;
import com.dralevo.squaredance.engine.EngineCallBack;
import com.dralevo.squaredance.engine.RequestFactory;
import com.dralevo.squaredance.listener.OnDaoLongListener;
import com.dralevo.squaredance.login_register.new_version_login.InputPhoneNoActivity;
import com.dralevo.squaredance.util.CryptoUtil;
import com.dralevo.squaredance.utils.ApplicationUtil;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.util.StringUtil;
import com.dralevo.squaredance.util.ToastUtils;
import com.dralevo.squaredance.utils.UIUtil;
import com.dralevo.squaredance.utils.UmengClickEvent;
import com.dralevo.squaredance.util.DeviceUtils;
import com.dralevo.view.HeaderItemClickListener;
import com.dralevo.view.ReboundScrollView;
import com.dralevo.view.TipImageView;
import com.dralevo.view.ToolBarView;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.HashMap;

/**
 * Acts as the click listener for every row registered in bindEvent, so one switch on the view id
 * decides what each row does.
 */
public class MyInfoFragment extends BaseFragment implements View.OnClickListener {

    RoundedImageView riv_head;
    RelativeLayout rl_user_baseinfo;
    RelativeLayout rl_my_money;
    RelativeLayout rl_my_share;
    RelativeLayout rl_my_download;
    RelativeLayout rl_my_collection;
    RelativeLayout rl_watch_history;
    RelativeLayout rl_upgrade_coach;
    RelativeLayout rl_normal_question;
    RelativeLayout rl_advice_feedback;
    TextView tv_nick;
    TextView tv_area;
    TextView tv_money_count;
    TextView tv_watch_history_hint;
    TextView tv_my_collection_hint;
    TextView tv_coach;
    TextView tv_coach_no_verify;
    TextView tv_download_hint;
    TextView tv_member_count;
    TextView tv_group_count;
    LinearLayout ll_member_group_container;

    ToolBarView toolbar;
    PopupWindow mPopupWindow;
    TipImageView iv_tab;

    private static final String TAG = "MyInfoFragment";
    /**
     * Selectors passed from the popup's click handler into shareSelect; the code only compares
     * them against each other in that switch.
     */
    private static final int SHARE_WECHAT = 8;
    private static final int SHARE_WECHATMOMENT = 4;
    private static final int SHARE_QQ = 32;
    private static final int SHARE_QZONE = 16;

    /**
     * Used only as the anchor view for the share popup's showAtLocation call.
     */
    private ReboundScrollView my_info_rbscrollview;

    //头像、等级
    private String avatar_address;
    /**
     * rank and dv_rank are copied from userInfo on each updateInfo and forwarded to
     * ConfirmationActivity, so they hold whatever the latest render read.
     */
    private int rank;
    private int dv_rank;


    /**
     * Fetched once in initData; updateInfo always renders from this same object, so initData must
     * run before the first updateInfo.
     */
    SPEngine.UserInfo userInfo;

    /**
     * Created by the popup handler just before shareSelect is called, and dismissed inside
     * shareSelect right before the platform share starts.
     */
    ProgressDialog mProgressDialog;

    ImageView iv_coach_grade;

    LinearLayout rl_user_tipes;
    ImageView image_user_tipes;


    /**
     * Written only by shareSelect; if encryption there fails, it keeps the link from the previous
     * share, or null if none succeeded yet.
     */
    private String url;


    @Override
    protected View initView() {
        // Inflated without a parent, so the layout's root attributes are resolved by whatever
        // container the base fragment attaches it to.
        View view = inflater.inflate(R.layout.fragment_my, null);
        riv_head = (RoundedImageView) $(view, R.id.riv_head);
        rl_user_baseinfo = (RelativeLayout) $(view, R.id.rl_user_baseinfo);
        rl_my_money = (RelativeLayout) $(view, R.id.rl_my_money);
        tv_money_count = (TextView) $(view, R.id.tv_money_count);
        iv_tab = (TipImageView) $(view, R.id.iv_tab);
        rl_my_share = (RelativeLayout) $(view, R.id.rl_my_share);
        rl_my_download = (RelativeLayout) $(view, R.id.rl_my_download);
        rl_my_collection = (RelativeLayout) $(view, R.id.rl_my_collection);
        rl_watch_history = (RelativeLayout) $(view, R.id.rl_watch_history);
        rl_upgrade_coach = (RelativeLayout) $(view, R.id.rl_upgrade_coach);
        // Looked up inside the coach row rather than the root view, so the id only needs to be
        // unique within that row.
        tv_coach = (TextView) rl_upgrade_coach.findViewById(R.id.tv_coach);
        rl_normal_question = (RelativeLayout) $(view, R.id.rl_normal_question);
        rl_advice_feedback = (RelativeLayout) $(view, R.id.rl_advice_feedback);
        tv_nick = (TextView) $(view, R.id.tv_nick);
        tv_area = (TextView) $(view, R.id.tv_area);
        tv_coach_no_verify = (TextView)$(view, R.id.tv_coach_no_verify);
        tv_download_hint = (TextView) $(view, R.id.tv_download_hint);
        tv_my_collection_hint = (TextView) $(view, R.id.tv_my_collection_hint);
        tv_watch_history_hint = (TextView) $(view, R.id.tv_watch_history_hint);
        ll_member_group_container = (LinearLayout) $(view, R.id.ll_member_group_container);
        tv_member_count = (TextView) $(view, R.id.tv_member_count);
        tv_group_count = (TextView) $(view, R.id.tv_group_count);
        toolbar = (ToolBarView) $(view, R.id.toolbar);
        my_info_rbscrollview = (ReboundScrollView) $(view, R.id.my_info_rbscrollview);
        iv_coach_grade = (ImageView) view.findViewById(R.id.iv_coach_grade);
        rl_user_tipes = (LinearLayout) view.findViewById(R.id.rl_user_tipes);
        image_user_tipes = (ImageView) view.findViewById(R.id.image_user_tipes);

        return view;
    }

    @Override
    protected void initData() {
        // The SDK is initialised here so that ShareSDK.getPlatform in shareSelect finds a ready
        // SDK when a share icon is tapped.
        ShareSDK.initSDK(activity);
        userInfo = SPEngine.getSPEngine().getUserInfo();
        // The third argument becomes the right-hand toolbar title, and the listener below makes
        // that title open AppSetActivity.
        toolbar.setHeaderTitlesSimple(null, getString(R.string.tab_user), "设置");
        toolbar.setOnClickRight(new HeaderItemClickListener() {
            @Override
            public void onHeaderItemClick(View v) {
                Intent intent = new Intent(getActivity(), AppSetActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void bindEvent() {
        // Every profile row shares this fragment as its listener; the share row and the phone tip
        // row are handled in the same onClick.
        rl_user_baseinfo.setOnClickListener(this);
        rl_my_download.setOnClickListener(this);
        rl_my_collection.setOnClickListener(this);
        rl_watch_history.setOnClickListener(this);
        rl_upgrade_coach.setOnClickListener(this);
        rl_normal_question.setOnClickListener(this);
        rl_advice_feedback.setOnClickListener(this);
        rl_my_money.setOnClickListener(this);
        rl_my_share.setOnClickListener(this);
        rl_user_tipes.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Stays null for the share row and for ids with no case, so only the branches that build
        // an intent start an activity below.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.tv_help:
                intent = new Intent(getActivity(), AppSetActivity.class);
                break;
            case R.id.rl_user_baseinfo:// 个人基本资料
                intent = new Intent(getActivity(), BaseInfoActivity.class);
                break;
            case R.id.rl_my_download:// 视频下载
                intent = new Intent(getActivity(), DownloadVideoActivity.class);
                break;
            case R.id.rl_my_collection:// 我的收藏
                intent = new Intent(getActivity(), MyShouCangActivity.class);
                break;
            case R.id.rl_watch_history:// 观看历史
                intent = new Intent(getActivity(), WatchHistoryActivity.class);
                break;
            case R.id.rl_upgrade_coach:// 升级教练
                intent = new Intent(getActivity(), ConfirmationActivity.class);
                // The rank values and avatar come from the last updateInfo call, so they reflect
                // the cached info at the time of the last repaint.
                intent.putExtra("rank", rank);
                intent.putExtra("dv_rank", dv_rank);
                intent.putExtra("avatar_address", avatar_address);

                Log.i("coachRankfragment",rank+"......."+dv_rank);

                break;
            case R.id.rl_normal_question:// 常见问题
                intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra(WebActivity.EXTRA_TITLE, "常见问题");
                intent.setData(Uri.parse("http://m.app.example/web/qlist"));
                break;
            case R.id.rl_advice_feedback:// 意见反馈
                intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra(WebActivity.EXTRA_TITLE, "意见反馈");
                intent.setData(Uri.parse("http://m.app.example/web/opinion"));
                break;
            case R.id.rl_my_money: //我的金币
                intent = new Intent(getActivity(), MyJinBiActivity.class);
                // The cast requires the host to be MainActivity; the red dot is cleared in the
                // activity, in the application flag and on the local tab, so initRedPoint won't
                // show it again on the next resume.
                MainActivity activity = (MainActivity)getActivity();
                activity.tipIvUser.showTip(false);
                activity.tips_lly.setVisibility(View.GONE);
                MyApplication.getInstance().setIsShowRedPoint(false);
                iv_tab.showTip(false);
                break;
            case R.id.rl_my_share: // 我的分享
                showShareMenu();
                break;

            case R.id.rl_user_tipes:
                intent = new Intent(getActivity(), InputPhoneNoActivity.class);
                // The type extra is read by InputPhoneNoActivity; this row is only visible when
                // the cached profile has no mobile number.
                intent.putExtra("type",2);
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repaints from the cached info first, so the page shows data at once even when no network
        // request is made.
        updateInfo();
        String uid = SPEngine.getSPEngine().getUserInfo().getUid();
        if (DeviceUtils.isNetworkConnected() && !TextUtils.isEmpty(uid)) {
            // Example: if the last request was 30 s ago the difference is -30000, its absolute
            // value is under 60000 and no request is sent; at 90 s ago the absolute value is 90000
            // and a refresh starts.
            long timeDiff = RunningInfo.getInstance().getMyInfoUpdateTime() - System.currentTimeMillis();
            if (Math.abs(timeDiff) > 60 * 1000) {
                RequestFactory.getInstance().getUserEngine().requestMyUserInfo(new EngineCallBack(this));
                // The timestamp is stored when the request is sent, not when it answers, so a
                // request that fails still holds off the next one for a minute.
                RunningInfo.getInstance().setMyInfoUpdateTime(System.currentTimeMillis());
            }
        }
        //更新界面ui
        UIUtil.setStatusBarColor(getActivity(), R.color.bg_tool_bar);

        // Runs after the repaint so the tab tip reflects the current login state and application
        // flag on every resume.
        initRedPoint();

    }

    private void initRedPoint() {
        // The application-wide flag decides the tip first; the login check below runs after it so
        // a logged-out user never sees the dot, whatever the flag says.
        if (MyApplication.getInstance().isShowRedPoint()) {
            Logger.d(TAG, "isShowRedPoint=>" + MyApplication.getInstance().isShowRedPoint);
            iv_tab.showTip(true);
        } else {
            iv_tab.showTip(false);
        }
        if (!SPEngine.getSPEngine().isLoginState()) {
            iv_tab.showTip(false);
        }
    }

    private void updateInfo() {
        // An empty nickname leaves the label's previous text in place instead of clearing it.
        if (!TextUtils.isEmpty(userInfo.getNickName())) {
            tv_nick.setText(userInfo.getNickName());
        }
        avatar_address = userInfo.getAvatar_address();
        if (!TextUtils.isEmpty(avatar_address)) {
            // Loads the avatar asynchronously with the application's head-image options; without
            // an address the default head drawable is used.
            ImageLoader.getInstance().displayImage(avatar_address, riv_head, MyApplication.getInstance().getHeadOptions());
        } else {
            riv_head.setImageResource(R.mipmap.default_head);
        }
        // Shown first and then hidden again in the non-coach branch, so only user type "3" keeps
        // the member and group counts visible.
        ll_member_group_container.setVisibility(View.VISIBLE);
        tv_member_count.setText(String.valueOf(userInfo.getMember_count()));
        tv_group_count.setText(String.valueOf(userInfo.getGroup_count()));
        tv_money_count.setText(String.valueOf(userInfo.getGold_num()));

        String user_type = userInfo.getUser_type();

        rank = userInfo.getRank();
        dv_rank = userInfo.getDv_rank();
        Log.i("coachRank","rank = "+rank + ".......dv_rank ="+dv_rank);
        // Comparing from the literal side keeps a null user type on the non-coach branch instead
        // of throwing.
        if("3".equals(user_type)){
            tv_coach_no_verify.setVisibility(View.VISIBLE);
            iv_coach_grade.setVisibility(View.VISIBLE);
            tv_area.setVisibility(View.GONE);

            // Ranks 1 to 6 each set a label and a grade icon; any other rank leaves the text and
            // icon from the layout or the previous render.
            switch (rank) {
                case 1:
                    tv_coach_no_verify.setText("尚未成为认证教练");
                    iv_coach_grade.setImageResource(R.mipmap.my_user_icon);
                    break;
                case 2:
                    tv_coach_no_verify.setText("三级教练员");
                    iv_coach_grade.setImageResource(R.mipmap.my_user_icon_two);
                    break;
                case 3:
                    tv_coach_no_verify.setText("二级教练员");
                    iv_coach_grade.setImageResource(R.mipmap.my_user_icon_three);
                    break;
                case 4:
                    tv_coach_no_verify.setText("一级教练员");
                    iv_coach_grade.setImageResource(R.mipmap.rank_quanxiu);
                    break;
                case 5:
                    tv_coach_no_verify.setText("高级教练员");
                    iv_coach_grade.setImageResource(R.mipmap.rank_jingbiao);
                    break;
                case 6:
                    tv_coach_no_verify.setText("导师级教练员");
                    iv_coach_grade.setImageResource(R.mipmap.rank_baiyin);

                    break;
            }

        }else{
            tv_coach_no_verify.setVisibility(View.GONE);
            iv_coach_grade.setVisibility(View.GONE);
            tv_area.setVisibility(View.VISIBLE);
            ll_member_group_container.setVisibility(View.GONE);
        }


        // Example: province "A", city "A", district "D" gives "A D" because an equal city is
        // skipped; province "A" with an empty city gives "A " since the district is only read when
        // a city exists.
        if (!TextUtils.isEmpty(userInfo.getProvince_name())) {
            StringBuilder sb = new StringBuilder();
            sb.append(userInfo.getProvince_name()).append(" ");
            if (!TextUtils.isEmpty(userInfo.getCity_name())) {
                if (!userInfo.getProvince_name().equals(userInfo.getCity_name())) {
                    sb.append(userInfo.getCity_name()).append(" ");
                }
                if (!TextUtils.isEmpty(userInfo.getDistrict_name())) {
                    sb.append(userInfo.getDistrict_name());
                }
            }
            tv_area.setText(sb);
        }else{
            // Falls back to a placeholder label when no province is stored, even if city or
            // district values are present.
            tv_area.setText("地区");
        }

        // Watch and download counts come from local DAOs through callbacks, while the collection
        // count below is taken from the cached user info.
        VideoWatchDao videoWatchDao = new VideoWatchDao();
        videoWatchDao.getWatchCount(new OnDaoLongListener() {
            @Override
            public void onCallback(long count) {
                if (count > 0) {
                    // A count of zero or less clears the hint, so only positive counts appear
                    // beside the row.
                    tv_watch_history_hint.setText(Long.toString(count));
                } else {
                    tv_watch_history_hint.setText("");
                }
            }
        });


        //收藏数获取
        int col_count = userInfo.getCol_count();
        if (col_count > 0) {
            tv_my_collection_hint.setText(Integer.toString(col_count));
        } else {
            tv_my_collection_hint.setText("");
        }

        VideoDownloadDao videoDownloadDao = new VideoDownloadDao();
        videoDownloadDao.getCount(new OnDaoLongListener() {
            @Override
            public void onCallback(final long count) {
                if (count > 0) {
                    tv_download_hint.setText(Long.toString(count));
                } else {
                    tv_download_hint.setText("");
                }
            }
        });

        // An empty mobile number shows the bind-phone tip row and its image; both are hidden once
        // a number is stored.
        String mobile = userInfo.getMobile();
        if (StringUtil.isEmpty(mobile)) {
            rl_user_tipes.setVisibility(View.VISIBLE);
            image_user_tipes.setVisibility(View.VISIBLE);
        }else{
            rl_user_tipes.setVisibility(View.GONE);
            image_user_tipes.setVisibility(View.GONE);
        }
    }


    @Override
    public void onSuccess(int requestFlag, String response, Object result) {
        // The base class handles the response first; this override only adds the repaint for its
        // own request flags.
        super.onSuccess(requestFlag, response, result);
        switch (requestFlag) {
            case 22: // 获取用户信息
                // Flag 22 is the flag for which a success repaints the page from userInfo.
                updateInfo();
                break;
            case 27:
                // Flag 27 only logs the raw response and changes no view.
                Logger.d(response);
                break;
        }
    }


    private void showShareMenu() {
        final View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_share, null);
        // One listener serves every icon in the popup, switching on the id, then closes the popup
        // whatever the choice was.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                switch (v.getId()) {
                    case R.id.iv_share_wechat:
                        MobclickAgent.onEvent(getContext(), UmengClickEvent.UmengEvent.SPFX, UmengClickEvent.MMobChildEvent.SPFX_menu2);
                        // The install check comes before the progress dialog, so a missing client
                        // only shows a toast and shareSelect is never reached.
                        if (ApplicationUtil.isPackageExist(getContext(), "com.tencent.mm")) {
                            mProgressDialog = ProgressDialog.show(getContext(), "提示", "正在打开微信");
                            shareSelect(SHARE_WECHAT);
                        } else {
                            ToastUtils.showShortToast(getContext(), "请先安装微信客户端之后再分享");
                        }

                        break;
                    case R.id.iv_share_qzone:
                        MobclickAgent.onEvent(getContext(), UmengClickEvent.UmengEvent.SPFX, UmengClickEvent.MMobChildEvent.SPFX_menu3);
                        if (ApplicationUtil.isPackageExist(getContext(), "com.tencent.mobileqq")) {
                            mProgressDialog = ProgressDialog.show(getContext(), "提示", "正在打开QQ空间");
                            shareSelect(SHARE_QZONE);
                        } else {
                            ToastUtils.showShortToast(getContext(), "请先安装QQ客户端之后再分享");
                        }

                        break;
                    case R.id.iv_share_qq:
                        MobclickAgent.onEvent(getContext(), UmengClickEvent.UmengEvent.SPFX, UmengClickEvent.MMobChildEvent.SPFX_menu4);
                        if (ApplicationUtil.isPackageExist(getContext(), "com.tencent.mobileqq")) {
                            mProgressDialog = ProgressDialog.show(getContext(), "提示", "正在打开QQ");
                            shareSelect(SHARE_QQ);
                        } else {
                            ToastUtils.showShortToast(getContext(), "请先安装QQ客户端之后再分享");
                        }

                        break;
                    case R.id.iv_share_wechat_moment:
                        MobclickAgent.onEvent(getContext(), UmengClickEvent.UmengEvent.SPFX, UmengClickEvent.MMobChildEvent.SPFX_menu1);
                        if (ApplicationUtil.isPackageExist(getContext(), "com.tencent.mm")) {
                            mProgressDialog = ProgressDialog.show(getContext(), "提示", "正在打开微信");
                            shareSelect(SHARE_WECHATMOMENT);
                        } else {
                            ToastUtils.showShortToast(getContext(), "请先安装微信客户端之后再分享");
                        }

                        break;
                    case R.id.iv_share_message:
                        // Encrypts the uid, URL-encodes the result and appends it to the template
                        // text before opening the SMS composer; any failure is only printed and no
                        // message is opened.
                        try {
                            String uid = SPEngine.getSPEngine().getUserInfo().getUid();
                            uid = URLEncoder.encode(CryptoUtil.getInstance().encrypt(uid), "UTF-8");
                            sendSMS(getString(R.string.quan_moban) + uid);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
                // Dismissing fires the dismiss listener set below, which restores the window alpha
                // to fully opaque.
                if (mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }
            }
        };
        view.findViewById(R.id.iv_share_blog).setOnClickListener(onClickListener);
        view.findViewById(R.id.iv_share_message).setOnClickListener(onClickListener);
        view.findViewById(R.id.iv_share_wechat_moment).setOnClickListener(onClickListener);
        view.findViewById(R.id.iv_share_wechat).setOnClickListener(onClickListener);
        view.findViewById(R.id.iv_share_qzone).setOnClickListener(onClickListener);
        view.findViewById(R.id.iv_share_qq).setOnClickListener(onClickListener);
        // The popup wraps its content; it is rebuilt on every tap of the share row, replacing the
        // previous instance in mPopupWindow.
        mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
        mPopupWindow.setAnimationStyle(R.style.pop_window_login_style);

        mPopupWindow.setOutsideTouchable(false);

        mPopupWindow.setFocusable(true);
        // A transparent drawable gives the popup a background while the dim effect comes from the
        // window alpha instead.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        // Anchored to the bottom of the window through the scroll view's window, with zero
        // offsets.
        mPopupWindow.showAtLocation(my_info_rbscrollview, Gravity.BOTTOM, 0, 0);

        // Dims the page after the popup is shown; the dismiss listener sets the alpha back to 1.
        backgroundAlpha(0.64f);
    }

    final void backgroundAlpha(float bgAlpha) {
        // The alpha is applied to the activity's whole window attributes, so values run from 0 for
        // invisible to 1 for opaque.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        getActivity().getWindow().setAttributes(lp);
    }

    final void sendSMS(String smsBody) {
        // The smsto URI carries no recipient, so the messaging app opens with only the body filled
        // in from the sms_body extra.
        Uri smsToUri = Uri.parse("smsto:");
        Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        intent.putExtra("sms_body", smsBody);
        startActivity(intent);
    }


    /**
     * 分享到所选的社交平台
     *
     * @param position
     */
    final void shareSelect(int position) {
        // The title and description strings feed the Wechat and QQ shares, while the moments and
        // QZone shares use the share_content string instead.
        String title = getString(R.string.share_title);
        String desc = getString(R.string.share_desc);
        try {
            // The share link is the web_share_url string followed by the encrypted uid,
            // URL-encoded so that characters produced by encryption survive in the query.
            String uid = SPEngine.getSPEngine().getUserInfo().getUid();
            uid = CryptoUtil.getInstance().encrypt(uid);
            url = getString(R.string.web_share_url) + URLEncoder.encode(uid, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Platform platform;
        switch (position) {
            // Every platform branch dismisses the progress dialog just before sharing, so
            // shareSelect relies on the caller having shown one first.
            case SHARE_WECHAT:
                Wechat.ShareParams wechat = new Wechat.ShareParams();
                wechat.setText(desc);
                wechat.setTitle(title);
                wechat.setShareType(Platform.SHARE_WEBPAGE);
                wechat.setImageUrl(getString(R.string.app_logo_url));
                wechat.setUrl(url);
                platform = ShareSDK.getPlatform(Wechat.NAME);
                mProgressDialog.dismiss();
                platform.share(wechat);
                break;
            case SHARE_WECHATMOMENT:
                WechatMoments.ShareParams moment = new WechatMoments.ShareParams();
                // Moments gets only a title and no text, unlike the Wechat branch, which sets both
                // text and title.
                moment.setTitle(getString(R.string.share_content));
                moment.setImageUrl(getString(R.string.app_logo_url));
                moment.setShareType(Platform.SHARE_WEBPAGE);
                moment.setUrl(url);
                platform = ShareSDK.getPlatform(
                        WechatMoments.NAME);
                mProgressDialog.dismiss();
                platform.share(moment);
                break;
            case SHARE_QZONE:
                QZone.ShareParams qzone = new QZone.ShareParams();
                qzone.setText(getString(R.string.share_content));
                // QZone and QQ link the title to the share URL and also report it as the site URL
                // together with the app name.
                qzone.setTitleUrl(url); // 标题的超链接
                qzone.setShareType(Platform.SHARE_WEBPAGE);
                qzone.setSite(getContext().getString(R.string.app_name));
                qzone.setSiteUrl(url);
                qzone.setImageUrl(getString(R.string.app_logo_url));
                platform = ShareSDK.getPlatform(QZone.NAME);
                // Only the QZone branch attaches a listener, so only this platform reports
                // success, failure or cancel with a toast.
                platform.setPlatformActionListener(new PlatformActionListener() {
                    @Override
                    public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
                        ToastUtils.showShortToast(getContext(), "分享成功");

                    }

                    @Override
                    public void onError(Platform arg0, int arg1, Throwable arg2) {
                        ToastUtils.showShortToast(getContext(), "分享失败");
                    }

                    @Override
                    public void onCancel(Platform arg0, int arg1) {
                        ToastUtils.showShortToast(getContext(), "分享已取消");
                    }
                });
                mProgressDialog.dismiss();
                platform.share(qzone);
                break;
            case SHARE_QQ:
                QQ.ShareParams qqshare = new QQ.ShareParams();
                qqshare.setText(desc);
                qqshare.setTitle(title);
                qqshare.setImageUrl(getString(R.string.app_logo_url));

                qqshare.setTitleUrl(url); // 标题的超链接
                qqshare.setShareType(Platform.SHARE_WEBPAGE);
                qqshare.setSite(getContext().getString(R.string.app_name));
                qqshare.setSiteUrl(url);
                platform = ShareSDK.getPlatform(QQ.NAME);

                mProgressDialog.dismiss();
                platform.share(qqshare);
                break;
            // Any other selector builds no share and leaves the progress dialog as it is.
            default:
                break;
        }
    }


}
