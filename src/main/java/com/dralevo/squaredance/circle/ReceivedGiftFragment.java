/*
 * Loads a paged list of gifts the user has received, with giftType from the arguments selecting
 * the kind, and shows the totals and an empty state. loadData fetches the first page with no
 * cursor. A scroll listener asks for the next page using the last loaded record_id once the list
 * reaches its end. Both requests return through onSuccess or onFailure, which read the refreshing
 * and loadingMore flags to either replace or append gifts, and then refresh the empty view.
 */
package com.dralevo.squaredance.circle;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loovee.common.utils.nets.NetUtil;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.adapter.ReceiveGiftAdapter;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.entity.ReceiveGiftEntity;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.util.ToastUtils;

import java.util.ArrayList;

public class ReceivedGiftFragment extends BaseFragment {

    private int pageSize = 20;
    private boolean noMore;
    private boolean refreshing;
    private boolean loadingMore;
    private boolean userScrolled;
    /**
     * Remembers the bottom state seen by the last onScroll, so sitting at the bottom triggers only
     * one load until the list leaves and reaches the bottom again.
     */
    private boolean atBottom;//判断到底部是否已经自动触发监听方法
    /**
     * Null until the first successful page; it is replaced on refresh and appended to on
     * load-more.
     */
    private ArrayList gifts;
    private ListView giftListView;
    private TextView goldSumView;
    private TextView descView;
    private ReceiveGiftAdapter giftAdapter;
    private View emptyView;
    private ImageView emptyImageView;
    private TextView emptyDescView;

    /**
     * 1 金币礼物, 2 钻石礼物
     */
    private int giftType = -1;

    /**
     * Factory that stores the gift type in the arguments; initData reads it back, and it stays -1
     * when there are no arguments.
     */
    public static ReceivedGiftFragment newInstance(int type) {
        ReceivedGiftFragment fragment = new ReceivedGiftFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected View createView() {
        View rootView = inflater.inflate(R.layout.fragment_my_gift, null);
        giftListView = (ListView) rootView.findViewById(R.id.list_view);
        goldSumView = (TextView) rootView.findViewById(R.id.tv_gift_sum);
        descView = (TextView) rootView.findViewById(R.id.tv_desc);
        emptyView = rootView.findViewById(R.id.empty_view);
        emptyImageView = (ImageView) rootView.findViewById(R.id.iv_empty);
        emptyDescView = (TextView) rootView.findViewById(R.id.tv_empty_desc);
        return rootView;
    }

    @Override
    protected void initData() {
        Bundle arguments = this.getArguments();
        if (arguments != null) {
            giftType = arguments.getInt("type");
        }


        // The first page load happens here, so giftType must already be read from the arguments.
        loadData();
    }

    @Override
    protected void initListener() {

        giftListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any scroll state change marks the list as user-scrolled, so onScroll calls made
                // during layout cannot start a load-more before the user has scrolled.
                userScrolled = true;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {


                boolean isBottom = false;

                // The bottom only counts once at least a page of rows exists. Example: total 20,
                // first visible 12, visible 8 gives 12 + 8 >= 20, so isBottom; with 15 rows it
                // never triggers.
                if ((totalItemCount >= pageSize) && ((firstVisibleItem + visibleItemCount) >= totalItemCount)) {
                    isBottom = true;
                }

                // The block runs only when the bottom state changes, and it starts a request only
                // if no other request is running, the network is up and noMore is false.
                if (!atBottom || !isBottom) {


                    if (userScrolled && (isBottom)) {

                        if (!refreshing && !loadingMore) {

                            if (NetUtil.isNetworkAvailable(getContext())) {

                                Logger.d("noMore:" + noMore);
                                if (!noMore) {
                                    loadingMore = true;

                                    Logger.d("加载更多");

                                    // Cursor paging: the last loaded record's record_id asks the
                                    // server for the page after it.
                                    ReceiveGiftEntity.ResDataBean.ListBean lastGift = (ReceiveGiftEntity.ResDataBean.ListBean) gifts.get(gifts.size() - 1);
                                    ApiManager.getInstance().getPrimaryProvider().getGifts(ReceivedGiftFragment.this, pageSize, lastGift.record_id, giftType);
                                }
                            }
                        }
                    }
                    atBottom = isBottom;
                }
            }
        });
    }

    //加载网络数据
    private void loadData() {
        // Dismisses any earlier dialog, then resets the flags so that onSuccess treats the reply
        // as a fresh first page.
        dismissLoadingDialog();// 首先结束对话框
        refreshing = true;
        loadingMore = false;
        noMore = false;

        giftAdapter = new ReceiveGiftAdapter(getContext(), gifts, giftType);
        giftListView.setAdapter(giftAdapter);
        showLoadingDialog(getResources().getString(R.string.wait_moment));
        ApiManager.getInstance().getPrimaryProvider().getGifts(this, pageSize, null, giftType);
    }

    @Override
    public void onSuccess(int flag, String message, Object entity) {
        super.onSuccess(flag, message, entity);

        dismissLoadingDialog();

        if (entity != null) {
            ReceiveGiftEntity giftEntity = (ReceiveGiftEntity) entity;
            Logger.d("-------------");
            if (giftEntity.isSuccess()) {
                if (giftEntity.res_data != null) {
                    ArrayList tmps = (ArrayList) giftEntity.res_data.list;

                    if (tmps != null && tmps.size() > 0) {
                        // A page shorter than pageSize is the last one. Example: 7 rows with a
                        // page size of 20 sets noMore.
                        if (tmps.size() < pageSize) {
                            Logger.d("-------------tmps != null && tmps.size() > 0");
                            noMore = true;
                        }
                        if (refreshing) {
                            gifts = tmps;
                            Logger.d("-------------refreshIng,tmps.size():" + tmps.size());
                        } else if (loadingMore) {
                            gifts.addAll(tmps);
                        }
                    } else {
                        // An empty first page replaces the list with what came back; an empty
                        // load-more page only sets noMore.
                        if (refreshing) {
                            Logger.d("-------------refreshIng2,tmps.size():" + (tmps == null ? 0 : tmps.size()));
                            gifts = tmps;
                        } else if (loadingMore) {
                            noMore = true;
                        }
                    }

                } else {
                    if (refreshing) {
                        gifts = null;
                        Logger.d("-------------null");
                    } else if (loadingMore) {
                        noMore = true;
                        Logger.d("-------------  noMore = true;");
                    }
                }

                Logger.d("-------------setList");

                // The totals are updated only when res_data exists, while the list is handed to
                // the adapter on every successful reply.
                if (giftEntity.res_data != null) {
                    giftAdapter.setWorth(giftEntity.res_data.total_gold_num, giftEntity.res_data.total_diamond_num);
                }
                giftAdapter.setGifts(gifts);
            }
        }

        // Both flags are cleared after every reply, even one that was not a success, so the next
        // scroll can request again.
        refreshing = false;
        loadingMore = false;

        updateEmptyView();
    }

    @Override
    public void onFailure(int flag, String errorMsg) {
        super.onFailure(flag, errorMsg);
        refreshing = false;
        loadingMore = false;
        dismissLoadingDialog();

        // The toast names the gift kind; any type other than 1 or 2 gets no toast.
        switch (giftType) {
            case 1:// 金币礼物
                ToastUtils.showLongToast(getActivity(), "加载金币礼物列表失败");
                break;

            case 2:// 钻石礼物
                ToastUtils.showLongToast(getActivity(), "加载钻石礼物列表失败");
                break;
        }

        updateEmptyView();
    }

    /**
     * Shows the placeholder for a null or empty list. When online it shows the empty icon and a
     * type-specific text (types 1 and 2 only); when offline it shows the error icon and the
     * network message.
     */
    public void updateEmptyView() {
        if (gifts == null || gifts.size() < 1) {

            emptyView.setVisibility(View.VISIBLE);
            emptyImageView.setVisibility(View.VISIBLE);
            if (NetUtil.isNetworkAvailable(getContext())) {

                emptyImageView.setImageDrawable(getResources().getDrawable(R.mipmap.icon_empty));
                switch (giftType) {
                    case 1:
                        emptyDescView.setText(getResources().getString(R.string.not_receive_gold));

                        break;
                    case 2:
                        emptyDescView.setText(getResources().getString(R.string.not_receive_diamond));

                        break;
                }
            } else {// 网络不可用

                emptyImageView.setImageDrawable(getResources().getDrawable(R.mipmap.icon_load_error));
                emptyDescView.setText(R.string.network_unavailable);
            }
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

}
