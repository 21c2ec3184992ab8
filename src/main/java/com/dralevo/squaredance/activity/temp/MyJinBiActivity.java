/*
 * Shows the user's gold screen: a paged list of gold entries, a header with usable and used totals
 * and a strip of gift tiles, and a toolbar sign-in button. initView builds the views and the list
 * header, and initData binds the adapter to goldList and sends three requests: the gold summary,
 * the first page of entries and the task list. Every reply comes back through onSuccess or
 * onFailure and is chosen by request code. The task-list reply (3043) writes a receive flag to
 * UserPrefs, which updateSignButton reads, and may send the sign-in record request (3038) that
 * opens the attendance dialog. Further pages use the last loaded gold_id as a cursor, and
 * scrolling stops asking once goldList reaches totalCount.
 */
package com.dralevo.squaredance.activity.temp;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.ToolBarBaseActivity;
import com.dralevo.squaredance.adapter.GoldDetailAdapter;
import com.dralevo.squaredance.activity.WebBannerActivity;
import com.dralevo.squaredance.api.ApiConfig;
import com.dralevo.squaredance.api.ErrorReporter;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.dialog.AttendanceDialog;
import com.dralevo.squaredance.dialog.InviteDialog;
import com.dralevo.squaredance.entity.AttendanceEntity;
import com.dralevo.squaredance.entity.GoldDetailEntity;
import com.dralevo.squaredance.entity.InviteEntity;
import com.dralevo.squaredance.entity.MyGoldEntity;
import com.dralevo.squaredance.entity.TaskListEntity;
import com.dralevo.squaredance.listener.ActionCallback;
import com.dralevo.squaredance.util.CryptoUtil;
import com.dralevo.squaredance.util.DeviceUtils;
import com.dralevo.squaredance.util.ImageLoader;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.util.StringUtil;
import com.dralevo.squaredance.util.ToastUtils;
import com.dralevo.squaredance.util.TrackingConstants;
import com.dralevo.view.ToolBarView;
import com.umeng.analytics.MobclickAgent;

import io.vov.vitamio.utils.Log;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的金币
 */
public class MyJinBiActivity extends ToolBarBaseActivity implements View.OnClickListener, ToolBarView.OnHeaderItemClickListener{

    private ListView listView;
    private TextView usableMoneyView;
    private TextView usedMoneyView;
    private LinearLayout seeAllLayout;
    HorizontalScrollView horizontalScroll;
    private TextView getMoreView;
    private LinearLayout galleryLayout;
    private ProgressBar progressBar;
    private GoldDetailAdapter goldAdapter;
    /**
     * Sent as a string with every detail request as the number of entries to return per page.
     */
    int pageSize = 5;
    /**
     * loadGoldDetail resets this to 1. The 2011 reply clears goldList only while it is 1 and then
     * increments it, so a reload replaces the list and later pages are appended.
     */
    private int pageIndex = 1;
    /**
     * initData builds the adapter over this same list, so the list is only changed in place (clear
     * or addAll) and then notified, and is never reassigned.
     */
    private List<GoldDetailEntity.GoldDetailItem> goldList = new ArrayList<>();
    /**
     * Taken from res_data.count of the latest non-empty 2011 reply. The scroll listener stops
     * paging once goldList.size() reaches it.
     */
    private int totalCount;
    private LinearLayout.LayoutParams galleryParams;
    private LinearLayout.LayoutParams itemParams;
    private LinearLayout.LayoutParams picParams;
    private Button rightButton;
    /**
     * Built on the first 3038 reply with is_sign 0. Later such replies only re-show its inner
     * dialog, so the list and sign_count it was built with stay as they were.
     */
    private AttendanceDialog signInDialog;
    private int signTaskId;
    /**
     * Sent with the 3041 request from the toolbar button and passed to InviteDialog.
     */
    private int otherTaskId;

    /**
     * Created on the main thread, so it handles messages on the main looper. What 0 appends the
     * list in msg.obj and refreshes the adapter; what 1 only hides the progress bar.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    List<GoldDetailEntity.GoldDetailItem> list = (List<GoldDetailEntity.GoldDetailItem>) msg.obj;
                    goldList.addAll(list);
                    goldAdapter.notifyDataSetChanged();
                    progressBar.setVisibility(View.GONE);
                    break;
                case 1:
                    progressBar.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    protected void initView() {
        // The layout must be set before any findViewById/findView call below.
        setContentView(R.layout.activity_my_money);
        initBackButton();
        rightButton = (Button) findViewById(R.id.btnTitleRight);
        rightButton.setVisibility(View.VISIBLE);
        // Shows the cached receive flag until the task-list reply updates it. This needs
        // rightButton assigned first, and it hides the button for users without a phone number.
        updateSignButton(UserPrefs.getInstance().isReceive());
        listView = (ListView) findView(R.id.lv);
        progressBar = (ProgressBar) findView(R.id.imageProgress);
        // Adds the list header here, before initData sets the adapter, because older platform
        // versions of ListView accept header views only before an adapter is set.
        initHeader();
    }

    private void initHeader() {
        //获取资源头布局
        View view = LayoutInflater.from(this).inflate(R.layout.activity_my_money_header, null);
        // The header takes list position 0, so the positions logged by the item click listener
        // count it.
        listView.addHeaderView(view);
        usableMoneyView = (TextView) view.findViewById(R.id.tv_usable_money);
        usedMoneyView = (TextView) view.findViewById(R.id.tv_used_money);
        seeAllLayout = (LinearLayout) view.findViewById(R.id.ll_horizontalscroll_seeall);
        getMoreView = (TextView) view.findViewById(R.id.tv_getmore_gold);
        galleryLayout = (LinearLayout) view.findViewById(R.id.ll_gallery);
        horizontalScroll = (HorizontalScrollView) view.findViewById(R.id.horizontal_view);

        // The tile sizes depend on the screen width and are computed once, before any gallery is
        // built.
        initLayoutParams();
    }

    private int[] galleryPics = new int[]{R.mipmap.pic_tu4, R.mipmap.pic_tu4, R.mipmap.pic_tu4, R.mipmap.pic_tu4, R.mipmap.pic_tu4, R.mipmap.user_pic_gift_2};

    /**
     * size is the gift count plus one. Slots 0 to size-2 read gift_list.get(j), and the last slot
     * is the "see all" tile, so size must not exceed gift_list.size() + 1. For example, 3 gifts
     * give size 4: gift tiles at j = 0, 1 and 2, and the see-all tile at j = 3.
     */
    private void showGiftGallery(List<MyGoldEntity.MyGiftItem> gift_list, int size) {
        // Clears the earlier tiles so that a second 2010 reply does not add a second set.
        galleryLayout.removeAllViews();
        for (int j = 0; j < size; j++) {
            if (j != size - 1) {
                View view = LayoutInflater.from(this).inflate(R.layout.horizontal_item, null);
                ImageView pic = (ImageView) view.findViewById(R.id.iv_goods_pic);
                MyGoldEntity.MyGiftItem myGiftItem = gift_list.get(j);
                // A null item or an empty img_url loads nothing, so the tile keeps whatever its
                // layout shows.
                if (myGiftItem != null) {
                    if (!TextUtils.isEmpty(myGiftItem.img_url)) {
                        ImageLoader.load(MyJinBiActivity.this, myGiftItem.img_url, pic);
                    }
                }
                view.setLayoutParams(itemParams);
                pic.setLayoutParams(picParams);
                // A tap on a gift tile goes through the same phone-binding check as "see all".
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onSeeAllClick();
                    }
                });
                galleryLayout.addView(view);
            } else {
                // last slot is the "see all" entry
                View view = LayoutInflater.from(this).inflate(R.layout.horizontal_empty_item, null);
                TextView textView = (TextView) view.findViewById(R.id.tv_seeAll);
                textView.setLayoutParams(picParams);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Logger.d("MyJinBiActivity", "tv_seeAll=>" + v);
                        onSeeAllClick();
                    }
                });
                galleryLayout.addView(view);
            }


        }
    }

    /**
     * Example for a 1080-pixel-wide screen: items are 1080/3.6 = 300 px wide and pictures are
     * 1080/4.0 = 270 px square, so about 3.6 tiles fit across.
     */
    private void initLayoutParams() {
        int screenWidth = DeviceUtils.getScreenWidth(this);
        galleryParams = new LinearLayout.LayoutParams((int) (screenWidth / 3.6), LinearLayout.LayoutParams.MATCH_PARENT);
        itemParams = new LinearLayout.LayoutParams((int) (screenWidth / 3.6), LinearLayout.LayoutParams.WRAP_CONTENT);
        picParams = new LinearLayout.LayoutParams((int) (screenWidth / 4.0), (int) (screenWidth / 4.0));
    }


    @Override
    protected void initData() {
        goldAdapter = new GoldDetailAdapter(this, goldList);
        listView.setAdapter(goldAdapter);
        // These three requests do not wait on one another. Each reply is handled on its own in
        // onSuccess.
        loadUserGold();
        loadGoldDetail();
        loadTaskList();
    }


    public void loadUserGold() {
        // The reply arrives as request code 2010 (MyGoldEntity).
        ApiManager.getInstance().getPrimaryProvider().getUserGold(this, UserPrefs.getInstance().getUserInfo().getUserId());
    }

    public void loadGoldDetail() {
        progressBar.setVisibility(View.VISIBLE);
        // Resetting to 1 makes the 2011 reply replace goldList instead of appending to it. The
        // null cursor arguments ask for the first page.
        pageIndex = 1;
        ApiManager.getInstance().getPrimaryProvider().getGoldDetail(this, pageSize + "", UserPrefs.getInstance().getUserInfo().getUserId(), null, null);
    }


    @Override
    protected void initListener() {
        toolBar.setOnClickRight(this);
        getMoreView.setOnClickListener(this);
        seeAllLayout.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Logger.d("MyJinBiActivity", "position=>" + position);
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Set when a next page is requested, and cleared only when the list is scrolled away
            // from the bottom. This allows one request each time the list reaches the bottom.
            boolean isLoadingMore = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                boolean isLastItem = (firstVisibleItem + visibleItemCount == totalItemCount);
                // The list is at the bottom when the first visible position plus the visible count
                // equals the total. Example: 3 + 7 = 10 items. The total includes the header.
                if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
                    if (!isLoadingMore) {
                        // A non-empty list supplies the cursor for loadNextPage, and the size
                        // check stops paging once every entry is loaded. Example: with totalCount
                        // 12 and 10 entries loaded, one more page is requested.
                        if (goldList.size() > 0 && goldList.size() < totalCount) {
                            isLoadingMore = true;
                            progressBar.setVisibility(View.VISIBLE);
                            Logger.d("MyJinBiActivity", "isLastItem=>" + isLastItem + "\nitem_count" + totalCount);
                            loadNextPage();
                        }
                    }
                } else {
                    isLoadingMore = false;
                }
            }
        });
    }

    private void loadNextPage() {
        progressBar.setVisibility(View.VISIBLE);
        // The gold_id of the last loaded entry is the cursor for the next page. goldList must be
        // non-empty here, which the scroll listener checks.
        String gold_id = goldList.get(goldList.size() - 1).gold_id;
        ApiManager.getInstance().getPrimaryProvider().getGoldDetail(this, pageSize + "", UserPrefs.getInstance().getUserInfo().getUserId(), gold_id, "1");
    }

    /**
     * Handles the two header views registered in initListener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_horizontalscroll_seeall:
                //点击更多礼物
                MobclickAgent.onEvent(this, TrackingConstants.Codes.wdlpsc);
                onSeeAllClick();
                break;
            case R.id.tv_getmore_gold:
                MobclickAgent.onEvent(this, TrackingConstants.Codes.wdhqjb);
                //点击获取更多
                openGoldPage();
                break;
            default:
                break;

        }
    }

    private void onSeeAllClick() {
        // Users without a bound phone number get NoBindPhoneDialog instead of the gift page.
        if (TextUtils.isEmpty(UserPrefs.getInstance().getUserInfo().getPhoneNumber())) {
            new NoBindPhoneDialog(MyJinBiActivity.this, getResources().getString(R.string.no_bind_phone), 2).showDialog();
        } else {
            openGiftPage();
        }
    }

    private void openGoldPage() {
        // The page URL is the mobile base URL plus a string resource, passed to WebBannerActivity
        // in the "info_url" extra.
        String goldUrl = ApiConfig.mobileBaseUrl + getResources().getString(R.string.gold_url);
        startActivity(new Intent(this, WebBannerActivity.class).putExtra("info_url", goldUrl));
    }

    private void openGiftPage() {
        String url;
        try {
            // The user id and token are each encrypted with CryptoUtil and then URL-encoded for
            // use as path segments.
            String url_userId = URLEncoder.encode(CryptoUtil.getInstance().encrypt(UserPrefs.getInstance().getUserInfo().getUserId()), "UTF-8");
            String token = URLEncoder.encode(CryptoUtil.getInstance().encrypt(UserPrefs.getInstance().getToken()), "UTF-8");

            // Removes encoded line feeds that the encrypted text may contain, so that they do not
            // end up in the URL path.
            String tmp_userid = url_userId.replaceAll("%0A", "");
            String tmp_token = token.replaceAll("%0A", "");

            // Resulting shape: base URL + gift path + token + "/" + user id, with the token first.
            url = ApiConfig.mobileBaseUrl + getResources().getString(R.string.gift_url) + tmp_token + "/" + tmp_userid;

        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
            url = ApiConfig.mobileBaseUrl + getResources().getString(R.string.gift_url);
        }
        startActivity(new Intent(this, WebBannerActivity.class).putExtra("info_url", url).putExtra("type", 1));
    }

    @Override
    public void onSuccess(int requestCode, String result, Object entity) {
        super.onSuccess(requestCode, result, entity);
        // Hides the progress bar for every reply code before the code-specific handling.
        progressBar.setVisibility(View.GONE);
        switch (requestCode) {
            case 2010:
                Logger.d("MyJinBiActivity", "我的金币user_gold=>" + result);
                progressBar.setVisibility(View.GONE);
                MyGoldEntity myGoldEntity = (MyGoldEntity) entity;
                if (myGoldEntity.isSuccess()) {
                    MyGoldEntity.MyGoldData res_data = myGoldEntity.res_data;
                    if (res_data != null) {
                        // The gallery is rebuilt only for a non-empty gift list, so an empty list
                        // leaves earlier tiles in place. The extra slot in size is the "see all"
                        // tile.
                        if (res_data.gift_list != null && res_data.gift_list.size() != 0) {
                            List<MyGoldEntity.MyGiftItem> gift_list = res_data.gift_list;
                            int size = gift_list.size() + 1;
                            MyGoldEntity.MyGiftItem firstItem = gift_list.get(0);
                            showGiftGallery(gift_list, size);
                        }

                        // The totals are shown whether or not any gifts came back.
                        int consume_gold = res_data.consume_gold;
                        int usable_gold = res_data.usable_gold;
                        Logger.d("MyJinBiActivity", "已使用" + consume_gold + "\n可用" + usable_gold);
                        usedMoneyView.setText("已使用:" + consume_gold);
                        usableMoneyView.setText("" + usable_gold);
                    }
                } else {
                    progressBar.setVisibility(View.GONE);
                    ToastUtils.showShortToast(this, myGoldEntity.msg);
                }
                break;
            case 2011:
                Logger.d("MyJinBiActivity", "我的金币detail=>" + result);
                GoldDetailEntity goldDetailEntity = (GoldDetailEntity) entity;
                if (goldDetailEntity.isSuccess()) {
                    GoldDetailEntity.GoldDetailData res_data = goldDetailEntity.res_data;
                    // Only a non-empty page changes the list. An empty page shows the "no more"
                    // toast when fewer child views are on screen than entries are loaded.
                    // getChildCount counts visible views, including the header.
                    if (res_data != null && res_data.gold_list != null && res_data.gold_list.size() != 0) {
                        List<GoldDetailEntity.GoldDetailItem> gold_list = res_data.gold_list;
                        GoldDetailEntity.GoldDetailItem firstItem = gold_list.get(0);
                        totalCount = res_data.count;
                        // Example: loadGoldDetail sets pageIndex to 1, so this reply clears the
                        // list and pageIndex becomes 2. loadNextPage leaves pageIndex alone, so
                        // its reply is appended.
                        if (pageIndex == 1) {
                            goldList.clear();
                        }
                        pageIndex++;
                        goldList.addAll(gold_list);
                        goldAdapter.notifyDataSetChanged();
                    } else if (listView.getChildCount() < goldList.size()) {
                        progressBar.setVisibility(View.GONE);
                        ToastUtils.showShortToast(this, getString(R.string.no_more));
                    }
                    if (goldList.size() == 0) {
                    }
                } else {
                    progressBar.setVisibility(View.GONE);
                    ToastUtils.showShortToast(this, goldDetailEntity.msg);
                }
                break;
            case 3038:
                Logger.d("MyJinBiActivity", "我的金币_每日签到=>" + result);
                AttendanceEntity signEntity = (AttendanceEntity) entity;
                if (signEntity.isSuccess()) {
                    AttendanceEntity.ResData res_data = signEntity.res_data;
                    // res_data is read without a null check. The dialog appears only when is_sign
                    // is 0, and any other value does nothing.
                    List<AttendanceEntity.AttendanceInfo> list = res_data.list;
                    if (res_data.is_sign == 0) {
                        //领取签到金币
                        if (signInDialog == null) {
                            signInDialog = new AttendanceDialog(this, list, res_data.sign_count, res_data.task_id);
                            signInDialog.setSigned(true);
                            // On confirm, the activity reloads the totals and the first detail
                            // page and redraws the button from the stored flag.
                            signInDialog.setRewardListener(new ActionCallback() {
                                @Override
                                public void onConfirm() {
                                    loadUserGold();
                                    loadGoldDetail();
                                    updateSignButton(UserPrefs.getInstance().isReceive());
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                            signInDialog.showDialog();
                        } else {
                            signInDialog.dialog.show();
                        }
                    }

                }
                break;
            case 3041:
                Logger.d("MyJinBiActivity", "我的金币_查询文案=>" + result);
                if (((InviteEntity) entity).isSuccess()) {
                    final InviteEntity.ResData resData = ((InviteEntity) entity).res_data;
                    String promptContent = UserPrefs.getInstance().getPromptContent();
                    Logger.d("MyJinBiActivity", "getPrompt_content() = " + promptContent);
                    // The dialog opens only when the MD5 of the content differs from the hash
                    // stored in preferences. The hash is stored only on confirm, so cancelling
                    // lets the same content appear again.
                    String md5Content = DeviceUtils.md5(resData.content);
                    Logger.d("MyJinBiActivity", "resData = " + md5Content);
                    if (md5Content != null && !md5Content.equals(promptContent)) {
                        // otherTaskId comes from the 3043 response and stays 0 until an invite task
                        // (type "1") has been seen.
                        InviteDialog dialog = new InviteDialog(this, resData.title, resData.content, otherTaskId);
                        dialog.setRewardListener(new ActionCallback() {
                            @Override
                            public void onConfirm() {
                                //邀请提示
                                loadUserGold();
                                loadGoldDetail();
                                UserPrefs.getInstance().setPromptContent(DeviceUtils.md5(resData.content));
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                        dialog.showDialog();
                    }
                }
                break;
            case 3043:
                Logger.d("MyJinBiActivity", "我的金币_未完成的任务=>" + result);
                if (((TaskListEntity) entity).isSuccess()) {
                    // The list is read without a null check. Tracing the loop: tasks [1, 2] end
                    // with the flag true (disabled button), and tasks [3, 1] end false (enabled).
                    // Each type "3" task sends its own 3038 request, so two such tasks send two.
                    List<TaskListEntity.TaskInfor> list = ((TaskListEntity) entity).res_data.list;
                    if (list.size() > 0) {
                        for (TaskListEntity.TaskInfor taskInfor : list) {
                            // Every task that is not type "3" (sign-in) sets the receive flag and every
                            // invite task (type "1") clears it. The last task in list order wins, and
                            // that value drives the button.
                            if(!taskInfor.task_type.equals("3")){
                                UserPrefs.getInstance().setReceive(true);
                            }
                            if (taskInfor.task_type.equals("3")) {
                                signTaskId = taskInfor.task_id;
                                //请求签到的数据
                                ApiManager.getInstance().getTaskApi().requestCheckRecordList(this, UserPrefs.getInstance().getUserInfo().getUserId());
                            }else if(taskInfor.task_type.equals("1")) {
                                otherTaskId = taskInfor.task_id;
                                UserPrefs.getInstance().setReceive(false);
                            }

                        }
                    } else {
                        //标记任务列表空状态
                        UserPrefs.getInstance().setReceive(true);
                    }
                    // Applies whatever the loop or the empty case left in UserPrefs.
                    updateSignButton(UserPrefs.getInstance().isReceive());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onFailure(int requestCode, String error) {
        super.onFailure(requestCode, error);
        // Hides progress for every failure code. Only the gold summary (2010) and detail (2011)
        // requests show a network-error toast.
        progressBar.setVisibility(View.GONE);
        switch (requestCode) {
            case 2010:
                ToastUtils.showLongToast(this, R.string.network_error);
                break;
            case 2011:
                ToastUtils.showLongToast(this, R.string.network_error);
                break;
            default:
                break;
        }
    }

    @Override
    public void onHeaderItemClick(View v) {
        switch (v.getId()) {
            case R.id.btnTitleRight:
                // The button sends the invite-text request (3041) only while the receive flag is
                // false.
                if (!UserPrefs.getInstance().isReceive()) {
                    //查询提示语
                    ApiManager.getInstance().getTaskApi().requestTaskRecord(this, UserPrefs.getInstance().getUserInfo().getUserId(), otherTaskId);
                }
                break;
            default:
                break;
        }
    }

    //每日签到
    private void loadTaskList() {
        // The reply arrives as request code 3043 (TaskListEntity).
        ApiManager.getInstance().getTaskApi().requestTaskList(this, UserPrefs.getInstance().getUserInfo().getUserId());
    }

    /**
     * 更新签到按钮
     */
    public void updateSignButton(boolean needReceive) {
        Log.i("MyJinBiActivity", "isRecevice--" + needReceive);
        // With a phone number: true gives a disabled grey "已签到" button, and false gives an enabled
        // "签到" button in the primary colour. Without a phone number, the toolbar shows only a
        // title and the button is hidden.
        if (!StringUtil.isEmpty(UserPrefs.getInstance().getUserInfo().getPhoneNumber())) {
            if (needReceive) {
                toolBar.setHeaderTitlesSimple(getString(R.string.title_left), "我的金币", "已签到");
                rightButton.setEnabled(false);
                rightButton.setTextColor(getResources().getColor(R.color.bg_gray_3));
            } else {
                // Logs an analytics event each time the button is drawn in its enabled state.
                MobclickAgent.onEvent(this, TrackingConstants.Codes.wdqd);

                toolBar.setHeaderTitlesSimple(getString(R.string.title_left), "我的金币", "签到");
                rightButton.setEnabled(true);
                rightButton.setTextColor(getResources().getColor(R.color.colorPrimary));
            }
        } else {
            toolBar.setHeaderTitleLeftCenter(getString(R.string.title_left), "我的金币");
            rightButton.setVisibility(View.GONE);
        }
    }
}
