/*
 * Shows a dance team's member list for the coach view, loading it from the API in pages of ten and
 * filtering it locally by nickname. The group id, IM group id and creator id come from the
 * launching intent. When the current user is the creator, the screen enables long-press delete,
 * the edit button and the add-member button. Responses arrive through onSuccess and onFailure,
 * where the isRefreshing and isLoadingMore flags decide whether a page replaces or extends
 * members. The adapter and the search both read that shared members list. A scroll listener
 * requests each further page, using the last loaded user id as the cursor.
 */
package com.dralevo.squaredance.activity.temp;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.ToolBarBaseActivity;
import com.dralevo.squaredance.adapter.TeamMemberAdapter;
import com.dralevo.squaredance.activity.InviteTeamMemberActivity;
import com.dralevo.squaredance.api.ErrorReporter;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.dialog.DialogClickListener;
import com.dralevo.squaredance.dialog.DialogFactory;
import com.dralevo.squaredance.entity.MapEntity;
import com.dralevo.squaredance.entity.SeeTeamMemberEntity;
import com.dralevo.squaredance.entity.SeeTeamMemberEntity.SeeTeamMemberData;
import com.dralevo.squaredance.entity.SeeTeamMemberEntity.SeeTeamMemberItem;
import com.dralevo.squaredance.http.ResultCallback;
import com.dralevo.squaredance.params.CoachDetailParams;
import com.dralevo.squaredance.util.ActivityNavigator;
import com.dralevo.squaredance.util.DeviceUtils;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.util.SimpleTextWatcher;
import com.dralevo.squaredance.util.ToastUtils;
import com.dralevo.squaredance.util.TrackingConstants;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Description 舞队成员Activity-教练版
 */
public class TeamMembersCoachVersionActivity extends ToolBarBaseActivity implements Handler.Callback,
		View.OnClickListener {

	private String groupId;
	private String groupCreator;

	private int pageIndex = 1;
	private String imGroupId;
	/**
	 * Full loaded list, never filtered; while a keyword is set the adapter may hold a filtered
	 * subset instead, and deletions remove entries from both.
	 */
	public List<SeeTeamMemberItem> members;

	private ListView listView;
	private TeamMemberAdapter memberAdapter;
	private View addMemberButton;
	private EditText searchEditText;
	private LinearLayout noResultLayout;
	private String searchKeyword;
	private String firstUserId;
	private int totalCount;
	private Button rightTitleButton;
	private boolean wasScrolledToEnd;          //滚动到最后一个可见Item
	private boolean userScrolled;              //滚动事件
	private boolean hasLoadedData;             //搜索api是否已经加载完毕
	/**
	 * Set once a page comes back with fewer than ten items, or once an extra page comes back
	 * empty; while set, reaching the bottom sends no request.
	 */
	private boolean noMoreData;
	/**
	 * Tells onSuccess to replace members, and blocks paging while the first page is in flight.
	 */
	private boolean isRefreshing;
	/**
	 * Tells onSuccess to append to members, and prevents a second page request while one is
	 * pending.
	 */
	private boolean isLoadingMore;
	private boolean isCoach;
	private ProgressBar progressBar;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_team_members);
		toolBar.setHeaderTitlesSimple(getString(R.string.title_left), "舞队成员", null);
		initBackButton();
		addMemberButton = findView(R.id.btn_add_member);
		searchEditText = (EditText) findView(R.id.et_search);
		noResultLayout = (LinearLayout) findView(R.id.rl_no_result);
		noResultLayout.setVisibility(View.GONE);
		progressBar = (ProgressBar) findView(R.id.imageProgress);
		listView = (ListView) findView(R.id.lv);
		setupListViews();
	}

	private void setupListViews() {
		try {
			Intent intent = getIntent();
			groupId = intent.getStringExtra("groupId");
			imGroupId = intent.getStringExtra("im_group_id");
			groupCreator = intent.getStringExtra("group_creater");
			// True only when the logged-in user's id equals the creator extra; if any lookup here
			// throws, the error is reported and isCoach stays false, so coach controls stay
			// hidden.
			isCoach = UserPrefs.getInstance().getUserInfo().getUserId().equals(groupCreator);
			Logger.d("groupId:" + groupId);
			Logger.d("im_group_id:" + imGroupId);
		} catch (Exception e) {
			ErrorReporter.report(e);
		}

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				if (position >= 0) {
					// The position indexes the adapter's current list, which may be a
					// search-filtered subset, so members cannot be indexed with it directly.
					SeeTeamMemberItem item = memberAdapter.getMembers().get(position);
					Logger.d("item.user_id:  " + item.user_id);
					Logger.d("item.m_user_id:  " + item.m_user_id);
					ActivityNavigator.startCoachDetail(TeamMembersCoachVersionActivity.this, new CoachDetailParams(item.user_id, null, null));
				}
			}
		});
		// The long-press delete listener is attached only for the coach; other users get plain
		// click navigation.
		if (isCoach) {
			Logger.d("TeamMembersCoachVersionActivity", "isCoach=删除=>" + isCoach);
			listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

					Logger.d("TeamMembersCoachVersionActivity", "长按删除：" + position);
					final List<String> mlist = Arrays.asList(getResources().getStringArray(R.array.select_type_del));
					final SeeTeamMemberItem item = memberAdapter.getMembers().get(position);
					Logger.d("TeamMembersCoachVersionActivity", "Del" + item);
					// 舞队创建者不可删除
					if (item.user_id.equals(groupCreator)) {
						// Returning true consumes the long-press, so no dialog opens for the
						// creator's row.
						return true;
					}
					DialogFactory.getInstance().showListDialog(TeamMembersCoachVersionActivity.this, null, mlist, new DialogClickListener() {
						@Override
						public void onClick(int which) {
							switch (which) {
								//删除
								case 0:
									// Deletion sends a one-element id list; on success the
									// callback removes every matching entry from members and from
									// the adapter's list.
									final List<String> userIds = new ArrayList<>();
									userIds.add(item.user_id);
									DeleteMembersCallback deleteMembersCallback = new DeleteMembersCallback(userIds);
									ApiManager.getInstance().getApiProtocol().removeMembers(deleteMembersCallback, UserPrefs.getInstance().getUserInfo().getUserId(), groupId, userIds);
									break;
							}
						}
					}).setCanceledOnTouchOutside(true);
					return true;
				}
			});
		}
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				userScrolled = true;
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				// True when the last row is visible, e.g. first 5 + visible 6 >= total 10; a list
				// of zero or one item never qualifies.
				boolean loadMore = totalItemCount > 1 && (firstVisibleItem + visibleItemCount >= totalItemCount);

				// Paging fires only on the transition into the end-of-list state: while
				// wasScrolledToEnd stays true, repeated onScroll calls at the bottom are skipped
				// until the list moves away, so each arrival at the bottom sends at most one
				// request.
				if (!wasScrolledToEnd || !loadMore) {
					// userScrolled stays false until the first scroll-state change, so onScroll
					// calls made before the user scrolls never page.
					if (userScrolled && loadMore && !isRefreshing && !isLoadingMore) {
						if (DeviceUtils.isNetworkConnected()) {
							if (!noMoreData) {
								isLoadingMore = true;
								progressBar.setVisibility(View.VISIBLE);
								Logger.d("加载更多");
								// The last loaded member's user id is the cursor for the next page
								// of ten.
								String last_user_id = members.get(members.size() - 1).user_id;
								ApiManager.getInstance().getApiProtocol().getGroupMembers(TeamMembersCoachVersionActivity.this, groupId, "10", UserPrefs.getInstance().getUserInfo().getUserId(), last_user_id);
							}
						} else {
							ToastUtils.showLongToast(TeamMembersCoachVersionActivity.this, R.string.network_unavailable);
						}
					}

					wasScrolledToEnd = loadMore;
				}
			}
		});
	}

	@Override
	protected void initData() {
		if (isCoach) {
			rightTitleButton = toolBar.getBtnTitleRight();
			rightTitleButton.setVisibility(View.VISIBLE);
			rightTitleButton.setText("编辑");
			rightTitleButton.setTextColor(0xFFCD3436);
			rightTitleButton.setOnClickListener(this);
			addMemberButton.setVisibility(View.VISIBLE);
		} else {
			addMemberButton.setVisibility(View.GONE);
		}

		memberAdapter = new TeamMemberAdapter(this, members, groupCreator);
		listView.setAdapter(memberAdapter);
		loadMembers();
	}

	private void loadMembers() {
		// Resets paging for a first-page fetch: the null cursor asks for the first ten members,
		// and isRefreshing makes onSuccess replace members rather than append.
		isRefreshing = true;
		isLoadingMore = false;
		noMoreData = false;
		progressBar.setVisibility(View.VISIBLE);
		ApiManager.getInstance().getApiProtocol().getGroupMembers(this, groupId, "10", UserPrefs.getInstance().getUserInfo().getUserId(), null);
	}

	@Override
	protected void initListener() {

		addMemberButton.setOnClickListener(this);

		setupSearch();
	}

	private void setupSearch() {
		searchEditText.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each text change re-filters at once; an empty keyword restores the full list.
				searchKeyword = s.toString().trim();
				if (s.length() >= 0) {
					searchMembers();
				}
			}
		});
	}

	/**
	 * Keeps members whose non-empty nick_name contains the keyword as a case-sensitive substring,
	 * then gives the subset and the keyword to the adapter. members itself is left unchanged, and
	 * if no members are loaded a non-empty keyword does nothing.
	 */
	private void searchMembers() {
		Logger.d("TeamMembersCoachVersionActivity", "else:searchDatas()");
		if (!TextUtils.isEmpty(searchKeyword)) {
			if (members != null && members.size() > 0) {
				List<SeeTeamMemberItem> list_temp = new ArrayList<>();

				for (int i = 0; i < members.size(); i++) {
					if (!TextUtils.isEmpty(members.get(i).nick_name)) {
						if (members.get(i).nick_name.contains(searchKeyword)) {
							list_temp.add(members.get(i));
						}
					}
				}
				if (list_temp.size() > 0) {
					noResultLayout.setVisibility(View.GONE);
				} else {
					ToastUtils.showLongToast(TeamMembersCoachVersionActivity.this, "暂无结果");
					noResultLayout.setVisibility(View.VISIBLE);
				}
				Logger.d("list_temp: " + list_temp.size() + " -- " + list_temp.toString());
				memberAdapter.setKeyword(searchKeyword);
				memberAdapter.setMembers(list_temp);
			}
		} else {
			memberAdapter.setKeyword(searchKeyword);
			memberAdapter.setMembers(members);
			noResultLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

	@Override
	public void onSuccess(int requestCode, String msg, Object result) {
		super.onSuccess(requestCode, msg, result);
		Logger.d("TeamMembersCoachVersionActivity", "查看舞队成员=教练==>" + msg);

		progressBar.setVisibility(View.GONE);

		switch (requestCode) {

			// 查看舞队成员成功
			case 2001:
				SeeTeamMemberEntity entity = (SeeTeamMemberEntity) result;
				if (entity != null) {
					if (entity.isSuccess()) {
						SeeTeamMemberData data = entity.res_data;
						totalCount = data.count;

						List<SeeTeamMemberItem> list = data.list;
						if (list != null && list.size() > 0) {
							// A short page marks the end, e.g. 7 items sets noMoreData, so further
							// scrolling sends no request.
							if (list.size() < 10) {
								noMoreData = true;
							}
							// A refresh replaces the list and a load-more appends to it, e.g. 10
							// loaded plus a page of 7 gives 17 members.
							if (isRefreshing) {
								members = list;
							} else if (isLoadingMore) {
								members.addAll(list);
							}
							if (!hasLoadedData) {
								hasLoadedData = true;
							}
							firstUserId = list.get(0).user_id;
						} else {
							// An empty first page leaves members empty or null and scrolls to the
							// top; an empty extra page only stops paging.
							if (isRefreshing) {
								members = list;
								listView.setSelection(0);
							} else if (isLoadingMore) {
								noMoreData = true;
							}
						}
						if (members == null || members.size() == 0) {
							ToastUtils.showLongToast(TeamMembersCoachVersionActivity.this, "暂无成员");
							noResultLayout.setVisibility(View.VISIBLE);
						}
					} else {
						progressBar.setVisibility(View.GONE);
						ToastUtils.showLongToast(this, entity.msg);
					}
				} else {
					// A null entity clears members on a refresh and stops paging on a load-more.
					if (isRefreshing) {
						members = null;
					} else if (isLoadingMore) {
						noMoreData = true;
					}
				}
				// The adapter is reset to the full list, then re-filtered if a keyword is active,
				// so newly loaded pages respect the current search.
				memberAdapter.setMembers(members);
				if (!TextUtils.isEmpty(searchKeyword)) {
					searchMembers();
				}
				memberAdapter.notifyDataSetChanged();
				// Clearing both flags lets the scroll listener send the next request.
				isRefreshing = false;
				isLoadingMore = false;
				break;
			default:
				break;
		}
	}

	@Override
	public void onFailure(int requestCode, String msg) {
		super.onFailure(requestCode, msg);
		// Both flags are cleared on failure, so the next arrival at the bottom can retry.
		isRefreshing = false;
		isLoadingMore = false;

		progressBar.setVisibility(View.GONE);
		switch (requestCode) {
			case 2000:
				ToastUtils.showLongToast(this, R.string.network_error);
				break;
			case 2001:
				ToastUtils.showLongToast(this, R.string.network_error);
				break;
			default:
				break;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btnTitleRight:
				// Editing opens a separate delete screen, passing the group id and creator.
				startActivity(new Intent(this, DeleteTeamMemberActivity.class).putExtra("group_id", groupId).putExtra("group_creater", groupCreator));
				break;
			case R.id.btn_add_member:
				MobclickAgent.onEvent(this, TrackingConstants.Codes.wdyqcy, TrackingConstants.Labels.teamMembersBottomButton);
				startActivity(new Intent(this, InviteTeamMemberActivity.class).putExtra("team_id", groupId));
				break;
			default:
				break;
		}
	}

	/**
	 * Holds the ids sent in a delete request so that, on success, it knows which entries to drop.
	 */
	class DeleteMembersCallback implements ResultCallback {

		List<String> userIds;

		DeleteMembersCallback(List<String> userIds) {
			this.userIds = userIds;
		}

		@Override
		public void onFailure(int statusCode, String errorMsg) {
			dismissProgressDialog();
			ToastUtils.showLongToast(TeamMembersCoachVersionActivity.this, R.string.network_error);
		}

		@Override
		public void onSuccess(int statusCode, String message, Object obj) {
			if (null != obj) {
				MapEntity entity = (MapEntity) obj;
				if (entity.isSuccess()) {
					// Walks backwards so removals from members do not shift the indices still to
					// visit; each match is also removed from the adapter's list, which may be a
					// filtered copy.
					for (int i = members.size() - 1; i >= 0; i--) {
						SeeTeamMemberItem tmp = members.get(i);
						for (String userId : userIds) {
							if (userId.equals(tmp.user_id)) {
								memberAdapter.getMembers().remove(tmp);
								members.remove(tmp);
								break;
							}
						}
					}
					memberAdapter.notifyDataSetChanged();
					ToastUtils.showShortToast(TeamMembersCoachVersionActivity.this, "删除成功");
				} else {
					dismissProgressDialog();
					ToastUtils.showLongToast(TeamMembersCoachVersionActivity.this, entity.msg);
				}
			}
		}
	}
}
