/*
 * Shows the home screen: a pull-to-refresh list of banners, plates, plate videos and playback
 * videos, plus a header with a search bar, a login entry, a "more" menu and a dismissible
 * live-broadcast bar. The home-list response fills the banner and plate lists, and the type of the
 * last plate picks a follow-up load of either plate videos or playback videos. Those two lists
 * then grow page by page as the user scrolls near the end, with `page`, `loading` and `noMoreData`
 * shared between them. The adapter holds the four lists by reference, so every response edits them
 * in place and then notifies the adapter. All network results come back through `onSuccess` or
 * `onFailure`, keyed by an integer code, and each one ends any running refresh.
 */
package com.dralevo.squaredance.circle;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.adapter.HomeVideoAdapter;
import com.dralevo.squaredance.activity.DanceSearchActivity;
import com.dralevo.squaredance.activity.ReleaseVideoActivity;
import com.dralevo.squaredance.activity.WebBannerActivity;
import com.dralevo.squaredance.api.ErrorReporter;
import com.dralevo.squaredance.api.UserConfig;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.bean.EventEntity;
import com.dralevo.squaredance.entity.HomeVideoEntity;
import com.dralevo.squaredance.entity.PlayBackVideoEntity;
import com.dralevo.squaredance.entity.SearchVideoEntity;
import com.dralevo.squaredance.entity.WebVideoLiveEntity;
import com.dralevo.squaredance.login_register.LoginActivity;
import com.dralevo.squaredance.util.FileUtils;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.util.MoreMenuPopup;
import com.dralevo.squaredance.util.ToastUtils;
import com.dralevo.squaredance.util.TrackingConstants;
import com.dralevo.squaredance.util.ViewUtils;
import com.dralevo.view.gifview.GifImageView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends BaseFragment implements View.OnClickListener {
    private PtrClassicFrameLayout refreshLayout;
    private RecyclerView recyclerView;
    private HomeVideoAdapter adapter;
    /**
     * `pl_id` of the last plate in the latest home-list response; it is the id used when loading
     * and paging playback videos.
     */
    private String lastPlateId;
    GifImageView gifImageView;
    private LinearLayout searchBar;
    private LinearLayout loginLayout;
    private TextView moreTip;
    private MoreMenuPopup morePopup;
    private ImageView moreButton;
    private LinearLayout liveLayout;
    private TextView liveTitle;
    private TextView liveContent;
    private ImageView liveDeleteButton;
    /**
     * Shared by both loaders. It is reset to 1 when a fresh first page is requested, and a
     * successful non-empty response clears its list only while it is still 1 and then increments
     * it.
     */
    private int page = 1;
    /**
     * Page size; for example, the first request asks for range 0 to 1 * 18 - 1 = 17.
     */
    private int pageSize = 18;
    /**
     * Total number of plate videos as reported by the last 3019 response; search-list paging stops
     * once `searchList` reaches it.
     */
    private int plateTotalCount = 0;
    /**
     * Total number of playback videos as reported by the last 2031 response; it bounds playback
     * paging the same way.
     */
    private int playBackTotalCount = 0;
    /**
     * True while a page request is in flight; both paging branches check it, so at most one page
     * request runs at a time.
     */
    private boolean loading = false;
    /**
     * Set when a page comes back empty. It blocks both paging branches until `loadHomeVideos` or
     * `loadPlayBackVideos` resets it.
     */
    private boolean noMoreData = false;

    /**
     * These four lists are handed to the adapter in `initData` and are only cleared and refilled
     * afterwards. Reassigning one would leave the adapter showing a stale list.
     */
    private List<HomeVideoEntity.HomeVideoDataInfors> plateList = new ArrayList<HomeVideoEntity.HomeVideoDataInfors>();
    private List<SearchVideoEntity.SearchVideoItem> searchList = new ArrayList<>();
    private List<HomeVideoEntity.BannerItem> bannerList = new ArrayList<>();
    private List<PlayBackVideoEntity.PlayBackVideoItem> playBackList = new ArrayList<>();

    @Override
    protected View createView() {
        View view = inflater.inflate(R.layout.home_fragment, null);
        refreshLayout = (PtrClassicFrameLayout) view.findViewById(R.id.rotate_header_web_view_frame);
        // Ties the header's "last updated" time to this fragment instance.
        refreshLayout.setLastUpdateTimeRelateObject(HomeFragment.this);
        // With pull-to-refresh off, the library starts a refresh when the header is released past
        // the threshold, not while it is still being pulled.
        refreshLayout.setPullToRefresh(false);
        //刷新加载中的动画
        gifImageView = (GifImageView) view.findViewById(R.id.gif_image_view);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        searchBar = (LinearLayout) view.findViewById(R.id.ll_search_bar);
        loginLayout = (LinearLayout) view.findViewById(R.id.ll_login);
        moreTip = (TextView) view.findViewById(R.id.tv_more_tip);

        liveLayout = (LinearLayout) view.findViewById(R.id.ll_live);
        liveTitle = (TextView) view.findViewById(R.id.tv_live_title);
        liveContent = (TextView) view.findViewById(R.id.tv_live_content);
        liveDeleteButton = (ImageView) view.findViewById(R.id.iv_live_del);

        moreButton = (ImageView) view.findViewById(R.id.iv_more);

        return view;
    }

    @Override
    protected void initData() {

        // Built here rather than in `createView` because it needs `moreButton` as its anchor, and
        // that view only exists once the layout is inflated.
        morePopup = new MoreMenuPopup(callback, moreButton);

        // Pull resistance 1.7, refresh triggered at 1.2 times the header height, 200 ms and 1000
        // ms close animations, and the header stays visible while the refresh runs.
        refreshLayout.setResistance(1.7f);
        refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        refreshLayout.setDurationToClose(200);
        refreshLayout.setDurationToCloseHeader(1000);
        refreshLayout.setKeepHeaderWhenRefresh(true);

        // The adapter shares the fragment's lists, so a change to a list only shows after
        // `notifyDataSetChanged`.
        adapter = new HomeVideoAdapter(callback, plateList, searchList, bannerList, playBackList);
        recyclerView.setAdapter(adapter);

        // First load of banners and plates. Its 2028 response triggers the follow-up video load in
        // `onSuccess`.
        ApiManager.getInstance().getSecondaryProvider().requestHomeVideoList(HomeFragment.this);

        getResources().getDimensionPixelOffset(R.dimen.d_10dp);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

    }

    /**
     * Starts the plate-video list over from page 1 for the given plate code and clears
     * `noMoreData`. The 3019 response sees `page == 1`, so it replaces `searchList` instead of
     * appending to it.
     */
    private void loadHomeVideos(String code) {
        page = 1;
        noMoreData = false;
        ApiManager.getInstance().getSecondaryProvider().searchVideo(HomeFragment.this, 0, page * pageSize - 1, code, null, null);
    }

    /**
     * Same reset as `loadHomeVideos`, but for the playback list, keyed by plate id. Its response
     * arrives as code 2031.
     */
    private void loadPlayBackVideos(String code) {
        page = 1;
        noMoreData = false;
        ApiManager.getInstance().getSecondaryProvider().requestPlayBackVideoList(HomeFragment.this, 0, page * pageSize - 1, code);
    }

    @Override
    protected void initListener() {
        searchBar.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        loginLayout.setOnClickListener(this);
        liveDeleteButton.setOnClickListener(this);

        // Registration is what lets `onEvent` receive live-start events.
        EventBus.getDefault().register(this);

        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Checks the RecyclerView instead of the `content` argument, so a pull only starts
                // a refresh when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, recyclerView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A refresh reloads the live bar and the home list. The header closes when a
                // response reaches `refreshComplete` in `onSuccess` or `onFailure`.
                ApiManager.getInstance().getSecondaryProvider().requestWebVideoLive(HomeFragment.this);
                ApiManager.getInstance().getSecondaryProvider().requestHomeVideoList(HomeFragment.this);
            }
        });

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Paging starts once the last visible position is within 10 of the end while
                // scrolling down. For example, with 40 items it starts when position 30 or later
                // is visible.
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();//最后一个Item
                int totalItemCount = layoutManager.getItemCount();//总Item数量

                //分页
                if (lastVisibleItem >= totalItemCount - 10 && dy > 0 && !noMoreData) {
                    // Asks for the next block right after what is already loaded. With 18 items
                    // loaded, the request covers 18 to 35 for the last plate's code. It stops once
                    // the list reaches `plateTotalCount`.
                    if (!loading && searchList.size() > 0 && searchList.size() < plateTotalCount) {
                        Logger.d("HomeFragment", "home_到底了:视频分页");
                        loading = true;
                        String code = plateList.get(plateList.size() - 1).plate_code;
                        ApiManager.getInstance().getSecondaryProvider().searchVideo(HomeFragment.this, searchList.size(), searchList.size() + pageSize - 1, code, null, null);
                    }


                }

                //回放列表分页
                if (lastVisibleItem >= totalItemCount - 10 && dy > 0 && !noMoreData) {
                    // Runs after the search branch. If that branch has just set `loading`, this
                    // one waits for a later scroll, so the two lists never fetch at the same time.
                    if (!loading && playBackList.size() > 0 && playBackList.size() < playBackTotalCount) {
                        Logger.d("HomeFragment", "home_到底了：回放分页");
                        loading = true;
                        ApiManager.getInstance().getSecondaryProvider().requestPlayBackVideoList(HomeFragment.this, playBackList.size(), playBackList.size() + pageSize - 1, lastPlateId);
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Only logs positions when scrolling stops; paging is driven from `onScrolled`
                // alone.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Logger.d("HomeFragment", "lastVisibleItem=>" + layoutManager.findLastCompletelyVisibleItemPosition());
                    Logger.d("HomeFragment", "totalItemCount=>" + layoutManager.getItemCount());

                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_more:
                // The first tap records that the menu has been seen, so `onResume` stops showing
                // the hint from then on.
                if (!UserPrefs.getInstance().isClickHomeMore()) {
                    UserPrefs.getInstance().setClickHomeMore(true);
                    moreTip.setVisibility(View.GONE);

                }
                MobclickAgent.onEvent(callback, TrackingConstants.Codes.syfb);
                // The popup opens only for a logged-in user; otherwise `checkLogin` has already
                // opened the login screen.
                if (checkLogin()) {
                    // User type "1" gets the extra menu items. Any other type has them hidden, and
                    // the popup is shown 1dp below its anchor.
                    if (UserPrefs.getInstance().getUserInfo().getUserType().equals("1")) {
                        morePopup.setItemVisibility(View.VISIBLE);
                    } else {
                        morePopup.setItemVisibility(View.GONE);
                    }
                    morePopup.show(0, getResources().getDimensionPixelOffset(R.dimen.d_1dp));
                }
                break;
            case R.id.ll_search_bar:
                MobclickAgent.onEvent(callback, TrackingConstants.Codes.syss);
                startActivity(new Intent(callback, DanceSearchActivity.class));
                break;
            case R.id.iv_live_del:
                // The dismissal is saved, so `onResume` and `onEvent` stop requesting live info
                // from then on.
                liveLayout.setVisibility(View.GONE);
                UserPrefs.getInstance().setClickLive(true);
                break;
            case R.id.ll_login:
                MobclickAgent.onEvent(callback, TrackingConstants.Codes.sydl);
                // Opens login at index 0 with animation, and swaps the activity transition for a
                // slide-in from the bottom.
                startActivity(new Intent(callback, LoginActivity.class).putExtra("current_index", 0).putExtra("anim", true));

                callback.overridePendingTransition(R.anim.translate_bottom_in, R.anim.no_anim);
                break;
            default:
                break;
        }


    }

    /**
     * Returns the saved login flag. When it is false, it also opens the login screen so the caller
     * can simply skip its action.
     */
    private boolean checkLogin() {
        boolean otherLoginFlag = UserPrefs.getInstance().isLoginState();
        if (!otherLoginFlag) {
            Logger.d("checkLogin","otherToken=>"+ UserConfig.getInstance().getCoachToken()+"\notherUserId:"+UserConfig.getInstance().getCoachUserId());
            startActivity(new Intent(callback, LoginActivity.class));
        }
        return otherLoginFlag;
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.d("HomeFragment","isRefreshing: "+refreshLayout.isRefreshing()+"\nisPullToRefresh:"+refreshLayout.isPullToRefresh()+"\nisAutoRefresh"+refreshLayout.isAutoRefresh());
        // Closes a refresh header that was left open, for example when the fragment was paused
        // before a response arrived.
        if (refreshLayout.isPullToRefresh() || refreshLayout.isRefreshing()) {
            refreshLayout.refreshComplete();
        }

        int searchPadding = getResources().getDimensionPixelOffset(R.dimen.d_18dp);

        // A logged-in user with a non-empty user id gets the "more" button and no right padding on
        // the search bar. Anyone else gets the login entry, and the search bar is padded on both
        // sides.
        if (UserPrefs.getInstance().isLoginState() && !TextUtils.isEmpty(UserPrefs.getInstance().getUserInfo().getUserId())) {
            loginLayout.setVisibility(View.GONE);
            searchBar.setPadding(searchPadding, 0, 0, 0);
            moreButton.setVisibility(View.VISIBLE);
        } else {
            loginLayout.setVisibility(View.VISIBLE);
            searchBar.setPadding(searchPadding, 0, searchPadding, 0);
            moreButton.setVisibility(View.GONE);
        }


        // The "more" hint appears only for logged-in users who have never tapped the button.
        if (!UserPrefs.getInstance().isClickHomeMore()&& UserPrefs.getInstance().isLoginState()) {
            moreTip.setVisibility(View.VISIBLE);

        } else {
            moreTip.setVisibility(View.GONE);
        }

        // The live bar is re-queried on every resume unless the user has dismissed it.
        if (!UserPrefs.getInstance().isClickLive()) {
            ApiManager.getInstance().getSecondaryProvider().requestWebVideoLive(HomeFragment.this);
        }

        adapter.refreshNewIcon();
        Logger.d("xxx:onResume.setNewsState(iv_new)");
        adapter.showMainGuide();
        Logger.d("xxx:onResume.setIsShowNextView_Home(mitv_coach)");
    }

    @Override
    public void onSuccess(int code, String msg, final Object entity) {
        super.onSuccess(code, msg, entity);
        switch (code) {
            // Code 2028 carries a HomeVideoEntity. On success it replaces the banners and plates,
            // then looks at the last plate.
            case 2028:
                Logger.d("HomeFragment", "首页接口：" + msg + "\ndata:" + entity);
                HomeVideoEntity mHomeVideoEntity = (HomeVideoEntity) entity;
                if (mHomeVideoEntity.isSuccess()) {
                    HomeVideoEntity.HomeVideoData res_data = mHomeVideoEntity.res_data;

                    List<HomeVideoEntity.BannerItem> banner_list = res_data.banner_list;
                    bannerList.clear();
                    bannerList.addAll(banner_list);

                    List<HomeVideoEntity.HomeVideoDataInfors> plate_data = res_data.plate_data;
                    plateList.clear();
                    plateList.addAll(plate_data);

                    if (plateList.size() != 0) {
                        String lastPlateCode = plateList.get(plateList.size() - 1).plate_code;
                        Logger.d("HomeFragment","Last:plate_code=>" + lastPlateCode);
                        // Reads the same last element as the line above, since `plateList` was
                        // just copied from `plate_data`.
                        HomeVideoEntity.HomeVideoDataInfors infors = plate_data.get(plateList.size()-1);
                        Logger.d("HomeFragment", "infors =>" + infors.type+"\n"+infors.pl_id);
                        lastPlateId = infors.pl_id;

                        // Types "1" and "2" lead to plate videos loaded by plate code; type "5"
                        // leads to playback videos loaded by plate id; any other type loads
                        // nothing further.
                        switch (infors.type) {
                            case "1":
                            case "2":
                                //使用缓存数据时不加载列表
                                try {
                                    // `msg` is parsed as JSON to find `useLastCache`. When it is
                                    // true, or when parsing fails, the follow-up load is skipped
                                    // and the current list stays.
                                    JSONObject jsonObject = new JSONObject(msg);
                                    boolean useLastCache = jsonObject.optBoolean("useLastCache");
                                    if (!useLastCache) {
                                        loadHomeVideos(lastPlateCode);
                                    }
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                    ErrorReporter.report(e1);
                                }
                                break;
                            case "5":
                                //使用缓存数据时不加载列表
                                try {
                                    JSONObject jsonObject = new JSONObject(msg);
                                    boolean useLastCache = jsonObject.optBoolean("useLastCache");
                                    if (!useLastCache) {
                                        loadPlayBackVideos(lastPlateId);
                                    }
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                    ErrorReporter.report(e1);
                                }

                                break;
                            default: //其他
                                break;
                        }


                    }
                } else {
                    // A failed home response closes the refresh early and shows a server-error
                    // toast. The adapter is still notified below.
                    refreshLayout.refreshComplete();
                    ToastUtils.showShortToast(callback, "服务器异常");
                }
                adapter.notifyDataSetChanged();

                break;
            case 2031:
                // Code 2031 carries a PlayBackVideoEntity. An empty or missing list sets
                // `noMoreData`, and the adapter is notified in every case.
                PlayBackVideoEntity data = (PlayBackVideoEntity) entity;
                if (data.isSuccess()) {
                    PlayBackVideoEntity.PlayBackVideoData play_res_data = data.res_data;
                    if (play_res_data != null && play_res_data.list != null && play_res_data.list.size() != 0) {
                        if (page ==1) {
                            // Clears only on the first page, so later pages are appended.
                            playBackList.clear();
                        }
                        page++;
                        playBackTotalCount = play_res_data.count;
                        playBackList.addAll(play_res_data.list);
                    } else {
                        noMoreData = true;
                    }
                }
                adapter.notifyDataSetChanged();
                loading = false;
                break;
            case 3019:
                // Code 3019 carries a SearchVideoEntity and follows the same page rules. Here the
                // adapter is notified only when new items were added.
                SearchVideoEntity searchVideoEntity = (SearchVideoEntity) entity;
                if (searchVideoEntity.isSuccess()) {
                    SearchVideoEntity.SearchVideoData search_res_data = searchVideoEntity.res_data;
                    if (search_res_data != null && search_res_data.list != null && search_res_data.list.size() != 0) {
                        if (page ==1) {
                            searchList.clear();
                        }
                        page++;
                        plateTotalCount = search_res_data.count;
                        searchList.addAll(search_res_data.list);
                        adapter.notifyDataSetChanged();
                    } else {
                        noMoreData = true;
                    }
                }
                // Cleared even when the response reported failure, so scrolling can try again.
                loading = false;
                break;
            case 3100:
                // Code 3100 carries a WebVideoLiveEntity, and only the first entry is used. A
                // `stat` of "0" hides the bar; any other value fills it in and makes it open the
                // entry's web URL.
                WebVideoLiveEntity liveListEntity = (WebVideoLiveEntity) entity;
                if (liveListEntity.isSuccess()) {
                    WebVideoLiveEntity.WebVideoData live_res_data = liveListEntity.res_data;
                    if (live_res_data != null && live_res_data.list != null) {
                        List<WebVideoLiveEntity.WebVideoLive> list = live_res_data.list;
                        if (list != null && list.size() > 0) {
                            WebVideoLiveEntity.WebVideoLive webVideoLive = list.get(0);
                            String video_title = webVideoLive.video_title;
                            String video_desc = webVideoLive.video_desc;
                            // Declared final so the click listener below can capture it.
                            final String webVideoUrl = webVideoLive.web_video_url;
                            String stat = webVideoLive.stat;
                            if ("0".equals(stat)) {
                                liveLayout.setVisibility(View.GONE);
                            } else {
                                liveLayout.setVisibility(View.VISIBLE);
                                liveTitle.setText(video_title);
                                liveContent.setText(video_desc);

                                liveLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        callback.startActivity(new Intent(callback, WebBannerActivity.class).putExtra("info_url", webVideoUrl));
                                    }
                                });
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
        // Runs for every code, so any response ends a pull-to-refresh.
        refreshLayout.refreshComplete();
    }


    @Override
    public void onFailure(int code, String msg) {
        refreshLayout.refreshComplete();
        ToastUtils.showShortToast(getActivity(), R.string.refresh_fail);
        // Code 2031 has no statements of its own and falls through to 3019's handling. Both clear
        // `loading`, and the extra network toast only shows when plates are already loaded.
        switch (code) {
            case 2031:

            case 3019:
                if (plateList.size() != 0) {
                    ToastUtils.showShortToast(callback, getString(R.string.net_error));
                }
                loading = false;
                break;
            default:
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Showing the fragment again restores a white status bar.
            ViewUtils.setStatusBarColor(callback, R.color.white);//重新设置状态栏颜色
        }
    }

    /**
     * Called through EventBus with a "WebLive"/"start" event. It refreshes the live bar unless the
     * user has dismissed it.
     */
    public void onEvent(EventEntity entity) {
        if ("WebLive".equals(entity.key) && "start".equals(entity.value)) { //更新直播信息
            if (!UserPrefs.getInstance().isClickLive()) {
                ApiManager.getInstance().getSecondaryProvider().requestWebVideoLive(HomeFragment.this);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 0 with RESULT_OK, this expects `data` to carry a content URI. The URI
        // is turned into a file path and passed as "path" to the release screen.
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {

                Uri uri = data.getData();
                String filePath = FileUtils.getFilePathFromUri(callback, uri);
                startActivity(new Intent(callback, ReleaseVideoActivity.class).putExtra("path", filePath));

            }

        }
    }
}
