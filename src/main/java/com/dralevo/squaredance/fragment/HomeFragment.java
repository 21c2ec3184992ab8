/*
 * Builds the home screen: a pull-to-refresh grid whose header holds a looping banner carousel,
 * shortcut buttons and four-slot video sections, followed by a paged list of search results.
 * initView builds the views, bindEvent wires the listeners and initData sends the home request and
 * the first search page. Replies arrive in onSuccess or onFailure, keyed by request type: 3021 for
 * home data, 3019 for search, 3100 for live broadcasts. A Handler posts message 0 every 3 seconds
 * to turn the banner. The scroll listener and the search reply share isLastShow, isShowAll and
 * dataCount so page loads never overlap or run past the total. onResume re-reads login and coach
 * state to set the title button, login bar, padding and live notice.
 */
package com.dralevo.squaredance.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.activity.DanceSearchActivity;
import com.dralevo.squaredance.activity.DownloadVideoActivity;
import com.dralevo.squaredance.activity.DraftVideoActivity;
import com.dralevo.squaredance.activity.MyGroupActivity;
import com.dralevo.squaredance.activity.ReleaseVideoActivity;
import com.dralevo.squaredance.activity.SelectVideoActivity;
import com.dralevo.squaredance.activity.VideoListActivity;
import com.dralevo.squaredance.activity.VideoPlayerActivity;
import com.dralevo.squaredance.activity.WebBannerActivity;
import com.dralevo.squaredance.activity.temp.HotDanceActivity;
import com.dralevo.squaredance.activity.temp.HotDanceMusicActivity;
import com.dralevo.squaredance.activity.temp.HotDanceTypeActivity;
import com.dralevo.squaredance.adapter.BannerPagerAdapter;
import com.dralevo.squaredance.adapter.SearchVideoAdapter;
import com.dralevo.squaredance.bean.EventEntity;
import com.dralevo.squaredance.data.PublicSpEngine;
import com.dralevo.squaredance.data.SPEngine;
import com.dralevo.squaredance.engine.RequestFactory;
import com.dralevo.squaredance.entity.SearchVideoEntity;
import com.dralevo.squaredance.entity.SearchVideoEntity.SearchVideoData;
import com.dralevo.squaredance.entity.SearchVideoEntity.SearchVideoItem;
import com.dralevo.squaredance.entity.VideoHomeEntity;
import com.dralevo.squaredance.entity.VideoHomeEntity.BannerItem;
import com.dralevo.squaredance.entity.VideoHomeEntity.VideoHomeData;
import com.dralevo.squaredance.entity.VideoHomeEntity.VideoHomeItems;
import com.dralevo.squaredance.entity.WebVideoLiveEntity;
import com.dralevo.squaredance.entity.WebVideoLiveEntity.WebVideoData;
import com.dralevo.squaredance.entity.WebVideoLiveEntity.WebVideoLive;
import com.dralevo.squaredance.listener.JiazaiImageLoadingListener;
import com.dralevo.squaredance.login_register.LoginActivity;
import com.dralevo.squaredance.login_register.OneKeyLoginActivity;
import com.dralevo.squaredance.util.FileUtils;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.utils.MorePop;
import com.dralevo.squaredance.util.ToastUtils;
import com.dralevo.squaredance.utils.UIUtil;
import com.dralevo.squaredance.utils.UmengClickEvent.MMobChildEvent;
import com.dralevo.squaredance.utils.UmengClickEvent.UmengEvent;
import com.dralevo.squaredance.utils.UrlUtils;
import com.dralevo.view.HeaderGridView;
import com.dralevo.view.LoopViewPager;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import android.support.v4.view.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseFragment implements Handler.Callback, View.OnClickListener {

    /**
     * Request code for the camera capture started in toVideoRecorderPager; onActivityResult
     * matches on it.
     */
    public static final int VIDEO_RECORDER = 0x2;
    private LoopViewPager viewPager;
    private BannerPagerAdapter bannerPagerAdapter;
    private List<BannerItem> bannerItems = new ArrayList<>();
    /**
     * Replaced by each successful home reply. It starts as an empty entity so the field is never
     * null before the first reply.
     */
    private VideoHomeEntity videoHomeEntity = new VideoHomeEntity();

    private View view_hot_reco;
    private View view_hot_rank;
    private View view_new;

    private LinearLayout ll_point;
    private int animTag;
    /**
     * The fragment itself is the callback, so each delayed message 0 lands in handleMessage and
     * advances the banner.
     */
    private Handler mHandler = new Handler(this);

    /**
     * One carousel tick. It moves to the next banner, wrapping to 0 after the last. For example,
     * with 3 banners, page 0 goes to 1 with animation, but page 2 goes to 0 with smoothScroll
     * false, so the jump back has no animation. It reschedules itself through startHandler even
     * when there are 0 or 1 banners, so the tick keeps running until stopHandler removes it.
     */
    @Override
    public boolean handleMessage(Message msg) {
        int size = bannerItems.size();
        if (size > 1) {
            int currentItem = viewPager.getCurrentItem();
            // 切换到下一页
            viewPager.setCurrentItem((currentItem + 1) % size, currentItem == size - 1 ? false : true);
        }
        startHandler();
        return false;
    }

    @Override
    protected void bindEvent() {
        btnTitleRight.setOnClickListener(this);
        mitv_tuijian.setOnClickListener(this);// 推荐
        mitv_hot.setOnClickListener(this);// 热门排行
        mitv_new.setOnClickListener(this);// 最新成品
        mitv_xiazai.setOnClickListener(this);// 下载视频

        ll_search_bar.setOnClickListener(this);
        iv_more.setOnClickListener(this);//更多

        ll_login.setOnClickListener(this);//登录
        iv_live_del.setOnClickListener(this);//关闭直播提示

        EventBus.getDefault().register(this);
        // The pull gesture is only allowed when the grid itself can be pulled down, that is, when
        // it is scrolled to the top. A refresh re-requests only the home data (3021), not the
        // search list.
        mPtrFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, gridView,
                        header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // 下拉刷新重新加载数据
                RequestFactory.getInstance().getVideoEngine().requestVideoHome(HomeFragment.this);
            }
        });

        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            // Paging trigger. It fires once fewer than 10 items remain below the visible window,
            // provided a load is not already running (isLastShow), the server has not returned an
            // empty page (isShowAll), the first page has arrived and fewer items are held than the
            // server's total. For example, with 18 items held and size 18, it requests rows 18 to
            // 35.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // 如果加载过最后一页或者超过加载的数量,不进行加载
                if (firstVisibleItem + visibleItemCount > totalItemCount - 10 && !(isShowAll)
                        && !(isLastShow) && list.size() > 0 && list.size() < dataCount) {
                    // Set before the request so that further scroll events cannot send the same
                    // page again. The 3019 branch of onSuccess or onFailure clears it.
                    isLastShow = true;
                    RequestFactory
                            .getInstance()
                            .getVideoEngine()
                            .requestVideoSearch(HomeFragment.this, list.size(), list.size() + size - 1,
                                    "3", null, null);
                }
            }
        });


        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter position is shifted down by two before indexing list, so grid
                // positions and list indices differ by that header offset.
                SearchVideoItem xingcheng = list.get(position - 2);
                startActivity(new Intent(activity, VideoPlayerActivity.class).putExtra("video_id", xingcheng.video_id));
            }
        });
    }

    @Override
    protected void initData() {
        morePop = new MorePop(activity, iv_more);

        // The adapter wraps the same bannerItems list that onSuccess clears and refills. Banners
        // therefore update in place rather than through a new adapter.
        bannerPagerAdapter = new BannerPagerAdapter(activity, bannerItems);

        // Pull feel: resistance 1.7, a pull of 1.2 times the header height to trigger, and the
        // header kept visible while the request runs.
        mPtrFrame.setResistance(1.7f);
        mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        mPtrFrame.setDurationToClose(200);
        mPtrFrame.setDurationToCloseHeader(1000);
        mPtrFrame.setKeepHeaderWhenRefresh(true);
        // 请求首页数据
        RequestFactory.getInstance().getVideoEngine().requestVideoHome(this);

        searchVideoAdapter = new SearchVideoAdapter(activity, list);
        gridView.setAdapter(searchVideoAdapter);

        // 初始化参数
        page = 1;
        isShowAll = false;
        // First search page: rows 0 to size-1, so 0 to 17 with size 18. The type argument is "3"
        // and the other two filters are null; the scroll listener repeats the same arguments for
        // later pages.
        RequestFactory.getInstance().getVideoEngine().requestVideoSearch(HomeFragment.this, 0, size - 1, "3", null, null);
    }


    private MorePop morePop;
    private TextView tvTitleLeft;
    private TextView tv_title;
    private Button btnTitleRight;

    private View mitv_tuijian;
    private View mitv_hot;
    private View mitv_new;
    private View mitv_xiazai;//下载

    private LinearLayout ll_search_bar;
    private PtrClassicFrameLayout mPtrFrame;
    /**
     * Package-private, unlike its neighbours. The grid shows search results, and the banner and
     * section header is added as a grid header in initView.
     */
    HeaderGridView gridView;

    private ImageView iv_more;
    private LinearLayout ll_login;
    private TextView tv_more_tip;
    private LinearLayout ll_live;
    private TextView tv_live_title;
    private TextView tv_live_content;
    private ImageView iv_live_del;
    private SearchVideoAdapter searchVideoAdapter;


    @Override
    protected View initView() {
        // Inflates the page layout with no parent. The header layout is inflated separately and
        // attached to the grid with addHeaderView, so it scrolls with the results.
        View view = inflater.inflate(R.layout.fragment_home_page, null);
        mPtrFrame = (PtrClassicFrameLayout) view.findViewById(R.id.ptr_frame);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        // With pull-to-refresh off, the refresh starts when the user releases past the threshold,
        // not as soon as the pull distance is reached.
        mPtrFrame.setPullToRefresh(false);
        View headView_hot = LayoutInflater.from(activity).inflate(R.layout.home_head_hot, null);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        btnTitleRight = (Button) view.findViewById(R.id.btn_title_right);

        viewPager = (LoopViewPager) headView_hot.findViewById(R.id.vp_banner);
        ll_point = (LinearLayout) headView_hot.findViewById(R.id.ll_point);

        view_hot_reco = headView_hot.findViewById(R.id.view_hot_reco);
        view_hot_rank = headView_hot.findViewById(R.id.view_hot_rank);
        view_new = headView_hot.findViewById(R.id.view_new);

        // The third section hides its own divider lines, unlike the other two sections.
        view_new.findViewById(R.id.line_vertical).setVisibility(View.GONE);
        view_new.findViewById(R.id.line_horizontal).setVisibility(View.GONE);

        mitv_tuijian = headView_hot.findViewById(R.id.mitv_tuijian);
        mitv_hot = headView_hot.findViewById(R.id.mitv_hot);
        mitv_new = headView_hot.findViewById(R.id.mitv_new);
        mitv_xiazai = headView_hot.findViewById(R.id.mitv_xiazai);

        ll_search_bar = (LinearLayout) view.findViewById(R.id.ll_search_bar);

        gridView = (HeaderGridView) view.findViewById(R.id.gridview);

        iv_more = (ImageView) view.findViewById(R.id.iv_more);

        ll_login = (LinearLayout) view.findViewById(R.id.ll_login);
        tv_more_tip = (TextView) view.findViewById(R.id.tv_more_tip);
        ll_live = (LinearLayout) view.findViewById(R.id.ll_live);
        tv_live_title = (TextView) view.findViewById(R.id.tv_live_title);
        tv_live_content = (TextView) view.findViewById(R.id.tv_live_content);
        iv_live_del = (ImageView) view.findViewById(R.id.iv_live_del);

        gridView.addHeaderView(headView_hot);
        return view;
    }


    //轮播图
    private void initViewpager() {
        viewPager.setAdapter(bannerPagerAdapter);
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Dragging pauses the auto-advance so it does not fight the finger. Lifting or
                // cancelling restarts the 3 second countdown from zero. Returning false leaves the
                // swipe itself to the ViewPager.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        stopHandler();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        startHandler();
                        break;
                }
                return false;
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }

            // Every dot is re-enabled, then the selected page's dot is disabled; the disabled
            // state marks the current page. The size check skips the marking when the page index
            // has no matching dot.
            @Override
            public void onPageSelected(int i) {
                for (View view : dot_view) {
                    view.setEnabled(true);
                }
                int ichecked = i;
                if (ichecked < dot_view.size()) {
                    dot_view.get(ichecked).setEnabled(false);
                }
            }
        });

        // Old dots are dropped first so that a refresh with fewer banners leaves no stray
        // indicators.
        dot_view.clear();
        ll_point.removeAllViews();
        for (BannerItem item : bannerItems) {
            View view = new View(activity);
            view.setBackgroundResource(R.drawable.shape_biankuang_point);
            // Dot size and right margin come from dimension resources as floats and are truncated
            // to int pixels, so every dot is square.
            float height = getResources().getDimension(R.dimen.dot_height);
            float margin = getResources().getDimension(R.dimen.dot_margin);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) height, (int) height);
            params.rightMargin = (int) margin;
            dot_view.add(view);
            ll_point.addView(view, params);
        }
        // The first dot starts marked, matching page 0, because onPageSelected does not fire for
        // the initial page.
        if (dot_view.size() > 0)
            dot_view.get(0).setEnabled(false);
    }

    /**
     * One indicator view per banner, in banner order, so page index i maps to dot_view.get(i).
     */
    List<View> dot_view = new ArrayList<>();


    //图标grid
    private int[] image_ids = {R.id.iv_hot_reco, R.id.iv_hot_rank, R.id.iv_new_reco, R.id.video_iv4};
    private int[] text_ids = {R.id.tv_hot_reco, R.id.tv_hot_rank, R.id.tv_new_reco, R.id.video_tv4};
    private int[] ll_view_ids = {R.id.ll_hot_reco, R.id.ll_hot_rank, R.id.ll_new_reco, R.id.ll_tupian};


    /**
     * Fills the four slots of one section from video_list. The analytics event is picked from
     * which header view was passed: view_hot_rank, view_new, or anything else. Slots beyond the
     * list size become INVISIBLE rather than GONE, so the grid keeps its shape; for example, 2
     * videos leave slots 3 and 4 as blank space.
     */
    private void setVideoImageText(final List<VideoHomeItems> video_list, View headView_video_hot) {
        final String event = headView_video_hot == view_hot_rank ? UmengEvent.SYZR
                : headView_video_hot == view_new ? UmengEvent.SYZX : UmengEvent.SYRM;

        for (int i = 0; i < 4; i++) {

            View ll_view = headView_video_hot.findViewById(ll_view_ids[i]);
            ImageView imageView = (ImageView) headView_video_hot.findViewById(image_ids[i]);
            TextView textView = (TextView) headView_video_hot.findViewById(text_ids[i]);
            // One-based slot number, reported in the click event label.
            final int position = i + 1;
            if (i < video_list.size()) {

                ll_view.setVisibility(View.VISIBLE);
                final VideoHomeItems video = video_list.get(i);
                String pic_path = video.pic_path;
                String video_name = video.video_name;
                if (pic_path != null) {
                    // A path with no query string is rewritten by UrlUtils.createQiniuImageUrl
                    // using the ImageView's current width and height. Paths that already carry
                    // parameters are used as given.
                    if (!pic_path.contains("?")) {
                        pic_path = UrlUtils.createQiniuImageUrl(pic_path, imageView.getWidth(), imageView.getHeight());
                    }
                    ImageLoader.getInstance().displayImage(pic_path, imageView,
                            MyApplication.getInstance().getImageOptions(), new JiazaiImageLoadingListener(imageView));
                } else
                    imageView.setImageResource(R.drawable.wode_pngnopic);

                textView.setText(video_name);

                // The final locals captured here tie each click to the video and slot it was bound
                // with. Rebinding the section replaces the listener.
                ll_view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(activity, event, "第" + position + "位置");
                        startActivity(new Intent(activity, VideoPlayerActivity.class).putExtra("video_id", video.video_id));
                    }
                });
            } else
                ll_view.setVisibility(View.INVISIBLE);
        }
    }

    private void toDraftVideoPager() {
        startActivity(new Intent(activity, DraftVideoActivity.class));
    }

    private void toMyVideoPager() {
        startActivity(new Intent(activity, MyGroupActivity.class));
    }

    /**
     * Opens the video picker with the camera hidden and select mode 0, under request code 2001.
     * onActivityResult here only handles VIDEO_RECORDER.
     */
    private void toSelectVideoPager() {
        Intent intent = new Intent(activity, SelectVideoActivity.class);
        intent.putExtra("show_camera", false);
        intent.putExtra("select_count_mode", 0);
        startActivityForResult(intent, 2001);
    }


    @Override
    public void onClick(View v) {
        // Each shortcut logs the same UmengEvent.SYQQ event with a different child label (menu0 to
        // menu3) before navigating.
        switch (v.getId()) {
            // 推荐
            case R.id.mitv_tuijian:
                MobclickAgent.onEvent(activity, UmengEvent.SYQQ, MMobChildEvent.SYQQ_menu0);
                startActivity(new Intent(activity, HotDanceMusicActivity.class));
                break;
            // 热舞
            case R.id.mitv_hot:
                MobclickAgent.onEvent(activity, UmengEvent.SYQQ, MMobChildEvent.SYQQ_menu1);
                startActivity(new Intent(activity, HotDanceActivity.class).putExtra("type", ""));
                break;
            // 最新成品
            case R.id.mitv_new:
                MobclickAgent.onEvent(activity, UmengEvent.SYQQ, MMobChildEvent.SYQQ_menu2);
                startActivity(new Intent(activity, HotDanceTypeActivity.class));
                break;
            case R.id.mitv_xiazai:// 下载视频
                MobclickAgent.onEvent(activity, UmengEvent.SYQQ, MMobChildEvent.SYQQ_menu3);
                // The download screen opens only for a logged-in user. Otherwise checkLogin has
                // already launched a login screen.
                if (checkLogin())
                    startActivity(new Intent(activity, DownloadVideoActivity.class));
                break;
            case R.id.ll_search_bar:// 舞曲搜索
                MobclickAgent.onEvent(activity, UmengEvent.SYSS);
                startActivity(new Intent(activity, DanceSearchActivity.class));
                break;
            case R.id.iv_more: //更多
                // The first tap on "more" stores the clicked flag and hides the hint. onResume
                // then keeps the hint hidden on later visits.
                if (!SPEngine.getSPEngine().isClickHomeMore()) {
                    SPEngine.getSPEngine().setIsClickHomeMore(true);
                    tv_more_tip.setVisibility(View.GONE);
                }
                MobclickAgent.onEvent(activity, UmengEvent.SYFB);
                // The upload entry in the popup is shown only to coaches. The popup is toggled at
                // an offset of minus 80dp vertically.
                if (checkLogin()) {
                    if (SPEngine.getSPEngine().getUserInfo().isCoach()) {
                        morePop.setUploadVisibility(View.VISIBLE);
                    } else {
                        morePop.setUploadVisibility(View.GONE);
                    }
                    morePop.togglePopMenu(0, -getResources().getDimensionPixelOffset(R.dimen.dp80));
                }
                break;
            case R.id.ll_login:
                startActivity(new Intent(activity, LoginActivity.class).putExtra("current_index", 0).putExtra("anim", true));
                activity.overridePendingTransition(R.anim.activity_down_to_up, R.anim.activity_no_move);
                break;
            case R.id.iv_live_del:
                // Dismissing the live notice is stored. onResume and onEvent then stop requesting
                // the live list.
                ll_live.setVisibility(View.GONE);
                SPEngine.getSPEngine().setClickLive(true);
                break;
            case R.id.btn_title_right:
                // The title button's label is set in onResume to match this same coach check:
                // coaches go to the video picker, everyone else to their group videos.
                if (SPEngine.getSPEngine().getUserInfo().isCoach()) {
                    toSelectVideoPager();
                } else {
                    toMyVideoPager();
                }
                break;
        }
    }

    // 视频录制
    private void toVideoRecorderPager() {
        // Asks the system camera to record video with a 768000 byte size limit and a 45 second
        // duration limit (45 * 1000). The result returns to onActivityResult under VIDEO_RECORDER.
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 768000);
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 45 * 1000);
        startActivityForResult(intent, VIDEO_RECORDER);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Only a successful recording is handled. The returned Uri is turned into a file path
            // and passed to the release screen as "path".
            case VIDEO_RECORDER:
                if (resultCode == Activity.RESULT_OK) {
                    Uri uri = data.getData();
                    String videoPath = FileUtils.getFilePathFromUri(activity, uri);
                    startActivity(new Intent(activity, ReleaseVideoActivity.class).putExtra("path", videoPath));
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the carousel that onPause stopped. startHandler clears any pending tick first,
        // so this cannot double the rate.
        startHandler();
        UIUtil.setStatusBarColor(getActivity(), R.color.green_normal);

        if (SPEngine.getSPEngine().getUserInfo().isCoach()) {
            btnTitleRight.setText("上传视频");
        } else {
            btnTitleRight.setText("舞队视频");
        }
        Logger.d("onResume", "mPtrFrame.isRefreshing() = " + mPtrFrame.isRefreshing());
        Logger.d("onResume", "mPtrFrame.isPullToRefresh() = " + mPtrFrame.isPullToRefresh());
        Logger.d("onResume", "mPtrFrame.isAutoRefresh() = " + mPtrFrame.isAutoRefresh());

        // Ends a refresh that is still showing, so the header does not stay open after returning
        // to the fragment.
        if (mPtrFrame.isPullToRefresh() || mPtrFrame.isRefreshing()) {
            // 停止刷新
            mPtrFrame.refreshComplete();
        }

        int pixelOffset = getResources().getDimensionPixelOffset(R.dimen.dp10);
        // Counts as logged in only when the login flag is set and the stored uid is non-empty.
        // Logged-out users see the login bar, so the grid gets a 50dp bottom padding and the
        // search bar gets padding on both sides.
        if (SPEngine.getSPEngine().isLoginState() && !TextUtils.isEmpty(SPEngine.getSPEngine().getUserInfo().getUid())) {
            ll_login.setVisibility(View.GONE);
            gridView.setPadding(0, 0, 0, 0);
            ll_search_bar.setPadding(pixelOffset, 0, 0, 0);
            iv_more.setVisibility(View.VISIBLE);
        } else {
            ll_login.setVisibility(View.VISIBLE);
            gridView.setPadding(0, 0, 0, getResources().getDimensionPixelOffset(R.dimen.dp50));
            ll_search_bar.setPadding(pixelOffset, 0, pixelOffset, 0);
            iv_more.setVisibility(View.GONE);
        }

        // The "more" hint shows only to logged-in users who have never tapped the more button.
        if (!SPEngine.getSPEngine().isClickHomeMore() && SPEngine.getSPEngine().isLoginState()) {
            tv_more_tip.setVisibility(View.VISIBLE);
        } else {
            tv_more_tip.setVisibility(View.GONE);
        }

        // The live list is re-queried on every resume until the user dismisses the notice.
        if (!SPEngine.getSPEngine().isClickLive()) {
            RequestFactory.getInstance().getVideoEngine().requestVideoLiveList(HomeFragment.this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // 停止轮播
        stopHandler();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            UIUtil.setStatusBarColor(activity, R.color.green_normal);
        }
    }

    /**
     * EventBus callback, received because bindEvent registers the fragment. Only the key "WebLive"
     * with the value "start" triggers a live-list query, and only if the notice has not been
     * dismissed.
     */
    public void onEvent(EventEntity entity) {
        if ("WebLive".equals(entity.key) && "start".equals(entity.value)) {//web直播
            if (!SPEngine.getSPEngine().isClickLive()) {
                RequestFactory.getInstance().getVideoEngine().requestVideoLiveList(HomeFragment.this);
            }
        }
    }

    /**
     * Returns the stored login state and, when logged out, also opens a login screen. That screen
     * is the one-key login if a token from PublicSpEngine is present, otherwise the normal login.
     * Callers must act only on a true result.
     */
    private boolean checkLogin() {
        boolean loginState = SPEngine.getSPEngine().isLoginState();
        if (!loginState) {
            // 未登录,跳转登录界面
            String otherToken = PublicSpEngine.getInstance().getOtherToken();
            Logger.d("checkLogin", "otherToken=>" + otherToken + "\notherUserId:" + PublicSpEngine.getInstance().getOtherUserId());
            if (!TextUtils.isEmpty(otherToken)) {
                startActivity(new Intent(activity, OneKeyLoginActivity.class));
            } else {
                startActivity(new Intent(activity, LoginActivity.class));
            }
        }
        return loginState;
    }

    /**
     * Clearing message 0 before posting keeps at most one pending tick. For example, calling this
     * twice within a second still gives one banner change 3 seconds after the last call.
     */
    public void startHandler() {
        mHandler.removeMessages(0);
        mHandler.sendEmptyMessageDelayed(0, 3000);
    }

    public void stopHandler() {
        mHandler.removeMessages(0);
    }


    /**
     * Set when a search reply comes back empty. It stops the scroll listener from requesting more
     * pages.
     */
    boolean isShowAll = false;
    boolean isLastShow = false;// 是否是加载数据，为了防止下拉同时加载最后一页数据

    /**
     * Page size for search requests: each request asks for size rows, from the current list length
     * onward.
     */
    int size = 18;
    /**
     * Only its value of 1 matters, because it makes the next search reply replace list instead of
     * appending. It is incremented on every non-empty reply.
     */
    private int page = 1;
    List<SearchVideoItem> list = new ArrayList<>();
    /**
     * Total result count reported by the server. Paging stops once list.size() reaches it.
     */
    int dataCount = 0;


    @Override
    public void onSuccess(int requestType, String message, Object obj) {
        super.onSuccess(requestType, message, obj);

        switch (requestType) {
            case 3100: //直播查询
                WebVideoLiveEntity webVideoLiveEntity = (WebVideoLiveEntity) obj;
                if (webVideoLiveEntity.isSuccess()) {
                    WebVideoData webVideoData = webVideoLiveEntity.res_data;
                    if (webVideoData != null) {
                        List<WebVideoLive> lives = webVideoData.list;
                        // Only the first live entry is shown. A stat of "0" hides the notice; any
                        // other value shows the title and description and opens web_video_url on
                        // tap.
                        if (lives != null && lives.size() > 0) {
                            WebVideoLive live = lives.get(0);
                            final String video_title = live.video_title;
                            String video_desc = live.video_desc;
                            final String web_video_url = live.web_video_url;
                            String stat = live.stat;
                            if ("0".equals(stat)) {
                                ll_live.setVisibility(View.GONE);
                            } else {
                                ll_live.setVisibility(View.VISIBLE);
                                tv_live_title.setText(video_title);
                                tv_live_content.setText(video_desc);
                                ll_live.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        activity.startActivity(new Intent(activity, WebBannerActivity.class).putExtra("info_url", web_video_url));
                                    }
                                });
                            }
                        }
                    }
                }
                break;
            case 3019: {// 视频搜索
                SearchVideoEntity searchVideoEntity = (SearchVideoEntity) obj;
                if (searchVideoEntity.isSuccess()) {
                    SearchVideoData data = searchVideoEntity.res_data;
                    // An empty or missing list marks the results as exhausted without touching the
                    // items already shown.
                    if (data == null || data.list == null || data.list.size() == 0) {
                        isShowAll = true;
                    } else {

                        // 加载第一页
                        if (page == 1) {
                            list.clear();
                        }
                        // 记录显示页数
                        page++;
                        // 记录总条数
                        dataCount = data.count;
                        list.addAll(data.list);
                    }
                }
                // Runs whether or not the reply succeeded. The isLastShow reset lets the scroll
                // listener request the next page.
                searchVideoAdapter.notifyDataSetChanged();
                isLastShow = false;
                break;
            }
            case 3021: {
                videoHomeEntity = (VideoHomeEntity) obj;
                if (videoHomeEntity.isSuccess()) {
                    VideoHomeData data = videoHomeEntity.res_data;

                    ((TextView) view_hot_reco.findViewById(R.id.tv_content)).setText("热门推荐");
                    ((TextView) view_hot_rank.findViewById(R.id.tv_content)).setText("热门排行");
                    ((TextView) view_new.findViewById(R.id.tv_content)).setText("最新视频");

                    // Only the recommended and ranking sections are filled from this reply. The
                    // three "more" links open VideoListActivity with types "1", "2" and "3".
                    setVideoImageText(data.hot_reco_list, view_hot_reco);
                    setVideoImageText(data.hot_rank_list, view_hot_rank);
                    view_hot_reco.findViewById(R.id.tv_more).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(activity, VideoListActivity.class).putExtra("type", "1"));
                        }
                    });
                    view_hot_rank.findViewById(R.id.tv_more).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(activity, VideoListActivity.class).putExtra("type", "2"));
                        }
                    });
                    view_new.findViewById(R.id.tv_more).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(activity, VideoListActivity.class).putExtra("type", "3"));
                        }
                    });

                    List<BannerItem> banners = data.banner_list;
                    // The carousel is stopped before bannerItems changes, so no tick fires while
                    // the adapter and dots describe a different list. It restarts after
                    // initViewpager has rebuilt them.
                    stopHandler();
                    bannerItems.clear();
                    bannerItems.addAll(banners);
                    initViewpager();
                    startHandler();
                } else {
                    mPtrFrame.refreshComplete();
                    ToastUtils.showShortToast(activity, "服务器异常");
                }
                break;
            }
        }

        // Every successful reply, of any request type, closes the refresh header here.
        mPtrFrame.refreshComplete();
    }

    @Override
    public void onFailure(int requestType, String error) {
        // Every failure closes the refresh header and shows the network toast. A failed search
        // page also shows a no-data toast when items are already listed, and clears isLastShow so
        // scrolling can retry.
        mPtrFrame.refreshComplete();
        ToastUtils.showShortToast(getActivity(), R.string.network_unavailable);
        switch (requestType) {
            case 3019:// 视频搜索加载失败
                if (list.size() != 0) {
                    ToastUtils.showShortToast(activity, getString(R.string.error_no_data));
                }
                isLastShow = false;
                break;
        }

    }
}
