/*
 * Shows a paged grid of dance videos, chosen by the "type" argument (1 for the music-based list, 2
 * for the category list), and opens the player when an item is tapped. initData reads the
 * arguments, binds the adapter and starts the first request through refreshData. Pull-to-refresh
 * and scrolling near the bottom both send range requests to the video engine. The results come
 * back through onSuccess or onFailure, which merge pages into datas and reset the shared flags
 * (refreshIng, loadMoreIng, isLastShow, noMore, isShowAll) that decide whether the next scroll may
 * fetch again.
 */
package com.dralevo.squaredance.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dralevo.squaredance.activity.VideoPlayerActivity;
import com.dralevo.squaredance.adapter.VideoListTypeAdapter;
import com.dralevo.squaredance.engine.RequestFactory;
import com.dralevo.squaredance.entity.HotVideoListTypeEntity;
import com.dralevo.squaredance.entity.HotVideoListTypeEntity.HotVideoListTypeData;
import com.dralevo.squaredance.entity.HotVideoListTypeEntity.HotVideoListTypeItem;
import com.dralevo.squaredance.uithread.UIThreadTool;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.util.ToastUtils;
import com.dralevo.squaredance.util.DeviceUtils;
import com.dralevo.view.xrefresh.XRefreshLayout.OnRefreshListener;
import com.dralevo.view.xrefresh.XRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频列表
 */
public class VideoListTypeFragment extends BaseFragment {

	private GridView gridView;
	XRefreshLayout xrefresh_layout;

	/**
	 * Argument keys read in initData; a missing TYPE gives -1, and then neither request branch
	 * runs.
	 */
	public static final String TAB = "tab";
	public static final String TYPE = "type";
	public static final String ITEMID = "itemID";
	public static final String AUDIOID = "audioID";
	String tab;
	int type;
	private boolean isInitData;
	private View empty_view;
	private ImageView iv_empty;
	private TextView tv_empty_desc;
	private TextView tv_retry;
	/**
	 * Set to 1 on refresh and incremented on each appended page.
	 */
	int curPage;
	/**
	 * Marks an append in progress so onSuccess adds the returned page to datas instead of
	 * replacing it.
	 */
	boolean loadMoreIng;
	boolean noMore;// 服务器是否返回所有数据
	/**
	 * Total item count reported by the server; scrolling fetches more only while datas holds fewer
	 * items than this.
	 */
	int dataCount = 0;// 总共数量
	/**
	 * Requests ask for an inclusive index range, so a page is start to start + 17, which is 18
	 * items.
	 */
	public static final int page_Size = 18;
	private static final String TAG = "VideoListTypeFragment";
	public VideoListTypeAdapter adapter;
	List<HotVideoListTypeItem> datas;
	ProgressBar imageProgress;// 加载图

	private boolean refreshIng;// 刷新ing
	private boolean showDefault;// 显示默认图
	/**
	 * Set when a scroll fetch starts and cleared by onSuccess or onFailure, so only one page
	 * request is in flight at a time.
	 */
	boolean isLastShow = false;
	String item_id;// 分类id
	/**
	 * Set when a response has an empty list; it blocks further scroll fetches until
	 * requestInterface clears it.
	 */
	boolean isShowAll = false;
	String audio_id;// 歌曲id
	boolean isShowNoMore;//一列表只显示一次没有更多数据

	private static final int LOAD_MORE_DATA_SUCCESS = 0;
	private static final int LOAD_MORE_DATA_ERROR = 1;

	/**
	 * A Handler built with no Looper uses the looper of the thread that creates the fragment.
	 * Background work posts results here so that datas and the views are touched on that thread.
	 */
	Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_MORE_DATA_SUCCESS:
				List<HotVideoListTypeItem> lsd = (List<HotVideoListTypeItem>) msg.obj;
				// Appends to whatever list datas points to now; after a refresh that is the server
				// list that replaced it.
				datas.addAll(lsd);
				adapter.notifyDataSetChanged();
				imageProgress.setVisibility(View.GONE);
				break;
			case LOAD_MORE_DATA_ERROR:
				imageProgress.setVisibility(View.GONE);
				break;
			}
		}
	};

	@Override
	protected View initView() {
		View view = inflater.inflate(com.dralevo.squaredance.R.layout.fragment_main_video, null);
		imageProgress = (ProgressBar) $(view, com.dralevo.squaredance.R.id.progressBar);
		gridView = (GridView) $(view, com.dralevo.squaredance.R.id.refreshgrid);
		xrefresh_layout = (XRefreshLayout) $(view, com.dralevo.squaredance.R.id.viewgroup);
		empty_view = (View) $(view, com.dralevo.squaredance.R.id.layout_empty);
		iv_empty = (ImageView) $(view, com.dralevo.squaredance.R.id.iv_empty);
		tv_empty_desc = (TextView) $(view, com.dralevo.squaredance.R.id.tv_empty_desc);
		tv_retry = (TextView) $(view, com.dralevo.squaredance.R.id.tv_retry);

		return view;
	}

	@Override
	protected void initData() {
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));// 去除gridview默认点击背景色
		// Must be set before refreshData, which does nothing until initialisation has finished.
		isInitData = true;
		datas = new ArrayList<>();
		xrefresh_layout.setOpType(2);
		Bundle bundle = getArguments();
		tab = bundle.getString(TAB);
		type = bundle.getInt(TYPE, -1);
		item_id = bundle.getString(ITEMID);
		audio_id = bundle.getString(AUDIOID);

		adapter = new VideoListTypeAdapter(getActivity(), datas);
		gridView.setAdapter(adapter);

		// With no network, no request is sent and the empty view shows the network message
		// instead.
		if (DeviceUtils.isNetworkConnected()) {// 有网
			refreshData();
			Logger.d(TAG, "initData=> 接口");
		} else {
			empty_view.setVisibility(View.VISIBLE);
			imageProgress.setVisibility(View.GONE);
			iv_empty.setImageResource(com.dralevo.squaredance.R.mipmap.viewmodedefont_icon);
			tv_empty_desc.setText(com.dralevo.squaredance.R.string.connect_network_exception);
		}

	}

	@Override
	protected void bindEvent() {
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Logger.d(TAG, "position=>" + position);
				// Items are type-checked before the cast, and the video id is passed to the player
				// as the "video_id" extra.
				if (parent.getAdapter().getItem(position) instanceof HotVideoListTypeItem) {//分类和舞曲列表跳转
					HotVideoListTypeItem itme = (HotVideoListTypeItem) parent.getAdapter().getItem(position);
					// 启动视频播放界面
					Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
					intent.putExtra("video_id", itme.video_id);
					startActivity(intent);
				}
			}
		});
		// 下拉刷新，上拉加载更多
		xrefresh_layout.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onLoadMore(XRefreshLayout refreshLayout) {

			}

			@Override
			public void onRefresh(XRefreshLayout refreshLayout) {// 下拉刷新数据
				// With no network, the toast is shown and stopRefresh is posted to the main thread
				// so the pull gesture still ends.
				if (DeviceUtils.isNetworkConnected()) {// 有网
					refreshData();
				} else {
					ToastUtils.showShortToast(getActivity(), com.dralevo.squaredance.R.string.network_exception_toast);
					UIThreadTool.runOnMainThreadAsync(new Runnable() {
						@Override
						public void run() {
							xrefresh_layout.stopRefresh(5);
						}
					});
				}
			}
		});

		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				boolean isLastItem = firstVisibleItem + visibleItemCount == totalItemCount;
				// Fires once the visible end is within 10 items of the total. Example: total 18,
				// first visible 6 and 4 visible gives 10 > 8. All of these must also hold: no
				// fetch running, isShowAll false, at least one item loaded, and fewer items than
				// dataCount.
				if ((firstVisibleItem + visibleItemCount > totalItemCount - 10) && !isLastShow && !isShowAll && datas.size() > 0 && datas.size() < dataCount) {// 判断是否滚动到底部
					Logger.d(TAG, "到底了isLastItem=>" + isLastItem);
					isLastShow = true;
					// After a short page the "no more" toast appears only once per list;
					// refreshData resets isShowNoMore.
					if (noMore) {// 没有更多数据了
						if(!isShowNoMore){
							isShowNoMore = true;
							ToastUtils.showShortToast(getActivity(), "没有更多数据");
						}
					} else {
						loadMoreIng = true;
						imageProgress.setVisibility(View.VISIBLE);
						if (type == 1) {// 舞曲
							// The next page starts at the current size. For example, with 18
							// loaded it requests 18 to 35.
							RequestFactory.getInstance().getVideoEngine().requestHotDanceMusicList(VideoListTypeFragment.this, datas.size(), datas.size() + page_Size - 1, audio_id, tab);
							Logger.d(TAG, "load更多舞曲列表tab=>" + tab);
						} else if (type == 2) {// 舞蹈
							RequestFactory.getInstance().getVideoEngine().requestHotDanceTypeList(VideoListTypeFragment.this, datas.size(), datas.size() + page_Size - 1, item_id, tab);
							Logger.d(TAG, "load更多舞蹈分类列表tab=>" + tab);
						}
					}
				}
			}
		});

	}

	public void onLoadMoreData() {// 加载更多数据

		// Sleeps one second on a worker thread, builds three sample items and posts them as
		// LOAD_MORE_DATA_SUCCESS, so mHandler appends them on the handler's thread.
		new Thread() {
			@Override
			public void run() {
				SystemClock.sleep(1000);
				List<HotVideoListTypeItem> ls = new ArrayList<>();
				for (int i = 0; i < 3; i++) {
					ls.add(new HotVideoListTypeItem("更多舞蹈神曲《最炫民族风》" + i, "group_id" + i));
				}
				Message.obtain(mHandler, 0, ls).sendToTarget();

			}
		}.start();

	}

	public void refreshData() {
		if (isInitData) {//初始化完毕才能加载数据
			// Hides the empty view and marks the request as a refresh, so onSuccess replaces datas
			// with the first page. It also clears noMore and the one-time toast flag.
			empty_view.setVisibility(View.GONE);
			imageProgress.setVisibility(View.VISIBLE);
			refreshIng = true;
			noMore = false;
			isShowNoMore = false;
			requestInterface();
		}

	}

	/**
	 * Always asks for the first page (0 to 17). It clears isShowAll so that scroll loading is
	 * allowed again.
	 */
	private void requestInterface() {// 加载数据
		isShowAll = false;
		if (type == 1) {// 舞曲列表
			RequestFactory.getInstance().getVideoEngine().requestHotDanceMusicList(VideoListTypeFragment.this, 0, page_Size - 1, audio_id, tab);

			Logger.d(TAG, "调了舞曲列表tab=>" + tab);
		} else if (type == 2) {// 舞蹈分类列表
			RequestFactory.getInstance().getVideoEngine().requestHotDanceTypeList(VideoListTypeFragment.this, 0, page_Size - 1, item_id, tab);
			Logger.d(TAG, "调了舞蹈分类tab=>" + tab);
		}
	}

	@Override
	public void onSuccess(int requestCode, String desc, Object obj) {
		super.onSuccess(requestCode, desc, obj);
		Logger.d(TAG, "视频列表_result=>" + desc + "\ndata=>" + obj);
		imageProgress.setVisibility(View.GONE);
		switch (requestCode) {
		// Both list requests share one result path; other request codes only hide the progress
		// bar.
		case 1011:
		case 1013:
			if (datas != null) {
				HotVideoListTypeEntity hotVideoListTypeEntity = (HotVideoListTypeEntity) obj;
				if (hotVideoListTypeEntity.isSuccess()) {
					HotVideoListTypeData data = hotVideoListTypeEntity.res_data;
					List<HotVideoListTypeItem> list = data.list;
					if (list != null && list.size() > 0) {
						dataCount = data.count;
						// A page shorter than 18 means the server has no further items, so later
						// scroll fetches show the toast instead of sending a request.
						if (list.size() < page_Size) {// 没有更多数据了
							noMore = true;
						}
						if (refreshIng) {// 下拉刷新
							curPage = 1;
							// A refresh swaps in the returned list object itself, which is why
							// adapter.setDatas is called below to point the adapter at the new
							// list.
							datas = list;
						} else if (loadMoreIng) {// 上拉加载更多
							curPage++;
							datas.addAll(list);
						}
					} else {
						if (refreshIng) {// 下拉刷新
							curPage = 1;
							datas = new ArrayList<>();
						} else if (loadMoreIng) {// 上拉加载更多
							noMore = true;// 服务器没有更多数据了
						}
						// An empty response ends paging for this list, whether it came from a
						// refresh or an append.
						isShowAll = true;//真实数据全返回 不走到底了刷新
					}
				}
			}

			// Datas is null only when a response arrived before initData built the list.
			if (datas != null && datas.size() > 0) {
				empty_view.setVisibility(View.GONE);
				xrefresh_layout.setOpType(2);
			} else {// 无数据
				empty_view.setVisibility(View.VISIBLE);
				tv_empty_desc.setText(com.dralevo.squaredance.R.string.common_loading_error);
				iv_empty.setImageResource(com.dralevo.squaredance.R.mipmap.viewmodedefont_icon);
				xrefresh_layout.setOpType(2);

			}
			// Only a refresh stops the pull indicator; both mode flags are cleared here so the
			// next response is read fresh.
			if (refreshIng) {// 下拉刷新

				//停止刷新
				xrefresh_layout.stopRefresh(5);
				refreshIng = false;
				loadMoreIng = false;
			}
			adapter.setDatas(datas);
			// Cleared after each response so the next scroll near the bottom can fetch again.
			isLastShow = false;
			break;
		}
	}

	@Override
	public void onFailure(int errorNo, String desc) {
		super.onFailure(errorNo, desc);
		imageProgress.setVisibility(View.GONE);
		// Cleared on failure as well, so a failed page can be retried by scrolling again.
		isLastShow = false;
		if (refreshIng) {
			xrefresh_layout.stopRefresh(5);
		}
		refreshIng = false;
		loadMoreIng = false;

		if (datas != null && datas.size() > 0) {
			empty_view.setVisibility(View.GONE);
		} else {// 无数据
			empty_view.setVisibility(View.VISIBLE);
			// The retry text appears only when the device is online. Offline, a network error
			// message is shown instead.
			if (DeviceUtils.isNetworkConnected()) {
				tv_retry.setVisibility(View.VISIBLE);
				iv_empty.setImageResource(com.dralevo.squaredance.R.mipmap.viewmodedefont_icon);
				tv_empty_desc.setText(com.dralevo.squaredance.R.string.common_loading_error);
			} else {
				tv_empty_desc.setText(com.dralevo.squaredance.R.string.common_network_error);
				iv_empty.setImageResource(com.dralevo.squaredance.R.mipmap.viewmodedefont_icon);
			}
		}
	}

	public void setShowDefault(boolean showDefault) {
		this.showDefault = showDefault;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Logger.d("onDestroyView" + this);
	}
}
