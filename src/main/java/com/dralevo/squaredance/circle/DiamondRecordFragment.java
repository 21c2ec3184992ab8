/*
 * Shows one paged list of diamond records, either type 1 (input_list, recharges) or type 2
 * (output_list, consumption), chosen by the "type" argument set in newInstance. initData reads the
 * type and calls loadData, which enters the refreshing state, requests the first page and binds a
 * new adapter. Scrolling to the end requests the next page, keyed by the record_id of the last
 * loaded record. onSuccess replaces records on a refresh or appends to them on load-more, and
 * marks noMore when a page is short or empty. updateEmptyView then chooses between the list, an
 * empty message and a network-error message.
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
import com.dralevo.squaredance.adapter.RechargeDetailAdapter;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.entity.DiamondDetailEntity;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.util.ToastUtils;

import java.util.ArrayList;

public class DiamondRecordFragment extends BaseFragment {

	/**
	 * Stays -1 unless read from the arguments; for any type other than 1 or 2, no request is sent
	 * and no adapter is set.
	 */
	private int recordType = -1;
	private ListView listView;
	private View emptyView;
	private ImageView emptyImage;
	private TextView emptyText;

	/**
	 * Raw list that holds InputListBean items for type 1 or OutputListBean items for type 2; it is
	 * null until the first reply arrives.
	 */
	private ArrayList records;
	private RechargeDetailAdapter adapter;

	/**
	 * Becomes true on the first scroll-state change, so onScroll calls made before any
	 * scroll-state change cannot start a load.
	 */
	private boolean scrolled;
	/**
	 * Result of the previous onScroll check; a load starts only when the list first reaches the
	 * end, not on every callback while it stays there.
	 */
	private boolean requireLoadMore;

	/**
	 * These two flags tell onSuccess whether to replace or append, and they block overlapping
	 * requests.
	 */
	private boolean refreshing;
	private boolean loadingMore;
	/**
	 * Set when a page returns fewer than pageSize records or none; it stops load-more requests
	 * until loadData resets it.
	 */
	private boolean noMore;

	private int pageSize = 20;

	public static DiamondRecordFragment newInstance(int type) {
		DiamondRecordFragment fragment = new DiamondRecordFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	protected View createView() {
		View view = inflater.inflate(R.layout.fragment_recharge, null);
		listView = (ListView) view.findViewById(R.id.list_view);
		emptyView = view.findViewById(R.id.empty_view);
		emptyImage = (ImageView) view.findViewById(R.id.iv_empty);
		emptyText = (TextView) view.findViewById(R.id.tv_empty_desc);
		return view;
	}

	@Override
	protected void initData() {
		Bundle arguments = getArguments();
		if (arguments != null) {
			recordType = arguments.getInt("type");
		}
		loadData();
	}

	@Override
	protected void initListener() {
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				scrolled = true;
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Needs at least one full page: 20 items with first visible 12 and 8 visible gives
				// 12 + 8 >= 20, so true; with 15 items it stays false.
				boolean requireLoadMore = totalItemCount >= pageSize && firstVisibleItem + visibleItemCount >= totalItemCount;
				Logger.d("mRequireLoadMore:" + DiamondRecordFragment.this.requireLoadMore + "---requireLoadMore:" + requireLoadMore);
				if (DiamondRecordFragment.this.requireLoadMore && requireLoadMore) {
					return;
				}
				Logger.d("requireLoadMore:" + requireLoadMore + "---scrollStateChanged:" + scrolled + "-----refreshIng " + refreshing + "----loadMoreIng" + loadingMore);
				if (scrolled && requireLoadMore && !refreshing && !loadingMore && NetUtil.isNetworkAvailable(getContext())) {
					Logger.d("noMore:" + noMore);
					if (!noMore) {

						loadingMore = true;
						Logger.d("加载更多");
						switch (recordType) {
							case 1:
								// The last loaded record's record_id is the cursor that selects
								// the next page.
								DiamondDetailEntity.ResDataBean.InputListBean reBean = (DiamondDetailEntity.ResDataBean.InputListBean) records.get(records.size() - 1);
								ApiManager.getInstance().getPrimaryProvider().requestDiamondRecords(DiamondRecordFragment.this, pageSize, reBean.record_id, 1);
								break;
							case 2:
								DiamondDetailEntity.ResDataBean.OutputListBean conBean = (DiamondDetailEntity.ResDataBean.OutputListBean) records.get(records.size() - 1);
								ApiManager.getInstance().getPrimaryProvider().requestDiamondRecords(DiamondRecordFragment.this, pageSize, conBean.record_id, 2);
								break;
						}
					}
				}
				// Stored after the check, so the next callback compares against this result.
				DiamondRecordFragment.this.requireLoadMore = requireLoadMore;

			}
		});
	}

	private void loadData() {
		refreshing = true;
		loadingMore = false;
		noMore = false;
		switch (recordType) {
			case 1:
				showLoadingDialog(getResources().getString(R.string.wait_moment));
				// Passes no record id, unlike load-more, which passes the last record's id.
				ApiManager.getInstance().getPrimaryProvider().requestDiamondRecords(this, pageSize, null, 1);
				// The adapter is built with records as it is now (null on the first load); replies
				// reach it later through setItems.
				adapter = new RechargeDetailAdapter(getContext(), records, android.R.layout.simple_expandable_list_item_1, 1);
				listView.setAdapter(adapter);
				break;
			case 2:
				showLoadingDialog(getResources().getString(R.string.wait_moment));
				ApiManager.getInstance().getPrimaryProvider().requestDiamondRecords(this, pageSize, null, 2);
				adapter = new RechargeDetailAdapter(getContext(), records, android.R.layout.simple_expandable_list_item_1, 2);
				listView.setAdapter(adapter);
				break;
		}
	}

	@Override
	public void onSuccess(int flag, String desc, Object object) {
		// The flag is not checked, so every successful reply is cast to DiamondDetailEntity.
		super.onSuccess(flag, desc, object);
		dismissLoadingDialog();
		if (object != null) {
			DiamondDetailEntity detailEntity = (DiamondDetailEntity) object;
			if (detailEntity.isSuccess()) {
				if (detailEntity.res_data != null) {
					ArrayList pageRecords = null;
					switch (recordType) {
						case 1:
							pageRecords = (ArrayList) detailEntity.res_data.input_list;
							break;
						case 2:
							pageRecords = (ArrayList) detailEntity.res_data.output_list;
							break;
					}
					if (pageRecords != null && pageRecords.size() > 0) {
						// A short page marks the end; for example, 12 records with pageSize 20
						// sets noMore.
						if (pageRecords.size() < pageSize) {
							noMore = true;
						}
						if (refreshing) {
							records = pageRecords;
						} else if (loadingMore) {
							records.addAll(pageRecords);
						}
					} else if (refreshing) {
						records = pageRecords;
					} else if (loadingMore) {
						noMore = true;
					}
				} else if (refreshing) {
					records = null;
				} else if (loadingMore) {
					noMore = true;
				}
				Logger.d("-------setList");
				// Runs after every successful reply, even when records did not change.
				adapter.setItems(records);
			}
		}

		// Cleared in every outcome, so a later scroll or refresh can request again.
		refreshing = false;
		loadingMore = false;
		updateEmptyView();
	}

	@Override
	public void onFailure(int flag, String desc) {
		super.onFailure(flag, desc);
		refreshing = false;
		loadingMore = false;
		dismissLoadingDialog();
		switch (recordType) {
			case 1:
				ToastUtils.showLongToast(getActivity(), "加载充值列表失败");
				break;
			case 2:
				ToastUtils.showLongToast(getActivity(), "加载消费列表失败");
				break;
		}
		updateEmptyView();
	}

	public void updateEmptyView() {
		// Null and empty both show the empty view; its text depends on network availability at
		// this moment, not on what failed.
		if (records == null || records.size() < 1) {
			emptyView.setVisibility(View.VISIBLE);
			emptyImage.setVisibility(View.VISIBLE);
			if (NetUtil.isNetworkAvailable(getContext())) {
				emptyImage.setImageDrawable(getResources().getDrawable(R.mipmap.icon_empty));
				switch (recordType) {
					case 1:
						emptyText.setText(getResources().getString(R.string.empty_recharge_record));
						break;
					case 2:
						emptyText.setText(getResources().getString(R.string.empty_consume_record));
						break;
				}
			} else {
				emptyImage.setImageDrawable(getResources().getDrawable(R.mipmap.icon_load_error));
				emptyText.setText(R.string.network_unavailable);
			}
		} else {
			emptyView.setVisibility(View.GONE);
		}

	}
}
