/*
 * Shows a paged feed of dance-circle posts with a header (own avatar, nickname, banner and an
 * unread-message strip) and lets the user comment on or reply to posts from a bottom input bar.
 * The input bar switches between three view states (list, soft keyboard, face panel) through
 * processViewState, driven by taps, the back key and a global layout listener that infers the
 * keyboard height. Feed pages arrive in onSuccess. Non-empty pages are normalised on a worker
 * thread in processData and applied on the main thread through mHandler. Bus events patch the list
 * in place, and banner bitmaps are decoded off the main thread and applied when an AVATAR_FGLASS
 * event arrives.
 */
package com.dralevo.squaredance.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTabHost;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dralevo.squaredance.MainActivity;
import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.OnDispatchTouchEventListener;
import com.dralevo.squaredance.OnKeyEventListener;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.activity.CircleMessageActivity;
import com.dralevo.squaredance.activity.UserCircleActivity;
import com.dralevo.squaredance.activity.temp.SendDynamicActivity;
import com.dralevo.squaredance.adapter.CircleAdapter;
import com.dralevo.squaredance.bean.CircleMessage;
import com.dralevo.squaredance.bean.EventEntity;
import com.dralevo.squaredance.dao.CircleMessageDao;
import com.dralevo.squaredance.data.DanceCirclePrefs;
import com.dralevo.squaredance.data.RunningInfo;
import com.dralevo.squaredance.data.SPEngine;
import com.dralevo.squaredance.engine.IMEngine;
import com.dralevo.squaredance.engine.RequestFactory;
import com.dralevo.squaredance.entity.CommentItem;
import com.dralevo.squaredance.entity.DanceCircleEntity;
import com.dralevo.squaredance.entity.DanceCircleItem;
import com.dralevo.squaredance.entity.LikeItem;
import com.dralevo.squaredance.entity.MapEntity;
import com.dralevo.squaredance.listener.OnDaoLongListener;
import com.dralevo.squaredance.listener.OnDaoTListener;
import com.dralevo.squaredance.net.OnRequestCallBack;
import com.dralevo.squaredance.util.ImageUtils;
import com.dralevo.squaredance.utils.DanceFileUtil;
import com.dralevo.squaredance.utils.DateUtil;
import com.dralevo.squaredance.util.SoftInputUtils;
import com.dralevo.squaredance.utils.ListUtil;
import com.dralevo.squaredance.util.ToastUtils;
import com.dralevo.squaredance.utils.UIUtil;
import com.dralevo.squaredance.utils.UmengClickEvent;
import com.dralevo.squaredance.utils.UrlUtils;
import com.dralevo.squaredance.util.DeviceUtils;
import com.dralevo.view.MyNotScrollListView;
import com.dralevo.view.CircleRefreshView;
import com.dralevo.view.HeaderItemClickListener;
import com.dralevo.view.ImagePagerActivity;
import com.dralevo.view.MultiImageClickListener;
import com.dralevo.view.MultiImageView;
import com.dralevo.view.OnRefreshListener;
import com.dralevo.view.ToolBarView;
import com.dralevo.view.faceview.FaceContainer;
import com.dralevo.view.faceview.FaceEditText;
import com.dralevo.view.faceview.FaceItem;
import com.dralevo.view.faceview.FaceParser;
import com.dralevo.view.faceview.OnFaceClickListener;
import com.dralevo.view.faceview.OnInputTypeChangerListener;
import com.dralevo.view.faceview.StaticRichEditText;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CircleFragment extends BaseFragment implements View.OnClickListener, OnDispatchTouchEventListener, OnKeyEventListener {

	CircleAdapter mAdapter;
	ListView listview;
	LinearLayout ll_root;
	CircleRefreshView circleRefreshView;
	LinearLayout ll_bottom;
	LinearLayout ll_input;
	FaceEditText face_edit_text;
	Button btn_reply_submit;
	StaticRichEditText sret;
	FaceContainer faceContainer;

	ToolBarView toolbar;
	FragmentTabHost tabHost;
	/**
	 * Page most recently prepared by processData. notifyDataChange either swaps it in as the whole
	 * list or appends it, depending on refreshIng/loadMoreIng.
	 */
	private List<DanceCircleItem> mTmps;
	Bitmap mBitmapBanner;
	String mFilepathBanner;

	/**
	 * 记录屏幕高度
	 */
	int screenHeight;
	int statusBarH;
	/**
	 * 记录软件盘高度
	 */
	int curKeyBoardHeight;

	View header;
	FrameLayout fl_touxiang;

	ImageView iv_selftouxiang;
	TextView tv_selfNick;
	/**
	 * 背景图
	 */
	ImageView iv_circle_banner;
	ImageView iv_toast_touxiang;
	TextView tv_toast;
	/**
	 * 查看消息提示
	 */
	LinearLayout ll_toast;

	/**
	 * Pixel height of the feed row chosen for commenting, recorded by measure and used by
	 * MSG_SELECTED_POSITION to scroll that row above the input bar.
	 */
	int mSelectCircleItemH;
	/**
	 * For a reply, the distance from the tapped comment's bottom edge to the bottom edge of its
	 * feed row. It is 0 when commenting on the post itself.
	 */
	int mSelectCommentItemBottom;
	int mCirclePosition;
	int mCommentPosition;
	int mCommentType;
	String toUserid;
	String toMUserid;
	String toNickName;

	/**
	 * 当前显示的界面 1表示列表 2表示键盘 3表示表情
	 */
	int curViewState;
	/**
	 * 软键盘高度
	 */
	int keyBoardH;
	/**
	 * Scroll request built when a comment button is tapped. The layout listener sends it only once
	 * the keyboard has opened, because the scroll offset depends on the keyboard height.
	 */
	Message targetMessage;
	int toolbarH;
	View root_activity;
	List<DanceCircleItem> datas;
	Handler mHandler;
	/**
	 * The handler's message codes. Two of them double as view-state numbers: MSG_PROCESS_VIEWSTATE
	 * (2) is passed as the keyboard state and MSG_SHOWFACE (3) as the face-panel state.
	 */
	private static final int MSG_SELECTED_POSITION = 1;

	private static final int MSG_PROCESS_VIEWSTATE = 2;

	private static final int MSG_SHOWFACE = 3;
	private static final int MSG_LAYOUT_FACE = 4;

	private static final int MSG_LAYOUT_LIST = 5;

	private static final int MSG_NOTIFY_DATA_CHANGE = 6;

	/**
	 * Unsent draft text per input target, keyed by the tag set on sret (a dynamic_id for a post, a
	 * comm_id for a reply). Leaving the keyboard state saves a draft into it, and entering the
	 * keyboard state restores it.
	 */
	private HashMap<String, String> textMap = null;

	final String LOADING_STR = "正在加载";

	final String NO_MORE_CONTENT = "没有更多数据";

	/**
	 * Selects whether the list lives inside circleRefreshView or stands alone. Every layout-weight
	 * change below targets whichever view this picks.
	 */
	boolean hasPullRefresh = true;

	private boolean hasAddBottom;

	boolean refreshIng;
	boolean loadMoreIng;
	boolean noMore;
	/**
	 * Page size requested from the server, replaced in onCreate according to screen height. A page
	 * shorter than this sets noMore.
	 */
	int PAGE_SIZE = 5;
	/**
	 * Time of the last refresh request, used by the pull-to-refresh handler to ignore pulls within
	 * 3 seconds.
	 */
	long refreshTime;

	/**
	 * Whether the previous onScroll call was already at the bottom. Load-more then fires only on
	 * the transition into the bottom, not on every scroll callback while there.
	 */
	boolean mRequireLoadMore;
	/**
	 * Set on the first real scroll-state change, so onScroll calls made during initial layout
	 * cannot start a load-more.
	 */
	boolean scrollStateChanged;

	/**
	 * Linear search of the adapter's current rows by dynamic_id. Returns null when no row matches,
	 * for example after a refresh has dropped the post.
	 */
	final DanceCircleItem getCircleItem(String circlesId) {
		List<DanceCircleItem> datas = mAdapter.getDatas();
		for (int i = 0; i < datas.size(); i++) {
			if (circlesId.equals(datas.get(i).dynamic_id)) {
				return datas.get(i);
			}
		}
		return null;
	}

	private void initToolBar() {
		toolbar.setHeaderTitlesSimple(null, getString(R.string.share), "发舞友圈");
		toolbar.setOnClickRight(new HeaderItemClickListener() {

			@Override
			public void onHeaderItemClick(View view) {
				Intent intent = new Intent(activity, SendDynamicActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Records geometry for MSG_SELECTED_POSITION. commentItemPosition is a data index, so 1 is
	 * added for the list header and the first visible position is subtracted to reach the child
	 * view. Nothing is recorded when the row is off screen.
	 */
	final void measure(int commentItemPosition, int type) {

		int circleFirstVisible = listview.getFirstVisiblePosition();
		View targetView = listview.getChildAt(commentItemPosition + 1 - circleFirstVisible);
		if (targetView != null) {
			mSelectCircleItemH = targetView.getHeight();
			if (type == 1) {
				MyNotScrollListView commentListView = (MyNotScrollListView) targetView.findViewById(R.id.comments_listview);
				if (commentListView != null) {
					int firstVisiblePosition = commentListView.getFirstVisiblePosition();
					View commentView = commentListView.getChildAt(mCommentPosition - firstVisiblePosition);
					if (commentView != null) {
						// Walks up from the comment view to the feed row, adding each parent's
						// height minus the child's bottom. Example: a comment with bottom 40
						// inside a comment list 100 tall adds 60; that list with bottom 300 inside
						// a row 350 tall adds 50, giving 110.
						mSelectCommentItemBottom = 0;
						// 逐级累加评论项底部到动态项底部的距离
						do {
							int bottom = commentView.getBottom();
							commentView = (View) commentView.getParent();
							if (commentView != null) {
								mSelectCommentItemBottom += commentView.getHeight() - bottom;
							}
						} while (commentView != null && commentView != targetView);
					}
				}
			} else {
				mSelectCommentItemBottom = 0;
			}

		}
	}

	/**
	 * Runs on the main thread via MSG_NOTIFY_DATA_CHANGE, after processData has filled mTmps.
	 */
	final void notifyDataChange() {
		if (!hasAddBottom) {
			hasAddBottom = true;
		}
		// A refresh replaces the list with the new page, while a load-more appends it to the
		// existing one.
		if (refreshIng) {
			datas = mTmps;
		} else if (loadMoreIng) {
			datas.addAll(mTmps);
		}
		mAdapter.setDatas(datas);
		mAdapter.notifyDataSetChanged();
		refreshIng = false;
		loadMoreIng = false;
		if (noMore) {
		}
	}

	/**
	 * Called on a worker thread with a non-empty page. It precomputes face-rendered text and fills
	 * blank nicknames with a placeholder so the adapter does no parsing. It then hands the page to
	 * the main thread instead of touching the adapter directly.
	 */
	final synchronized void processData(List<DanceCircleItem> datas) {

		// Example: with PAGE_SIZE 7, a page of 4 items means the end of the feed has been reached,
		// so scrolling stops requesting more.
		if (datas.size() < PAGE_SIZE) {
			noMore = true;
		}
		for (DanceCircleItem danceCircleItem : datas) {

			danceCircleItem.faceContent = FaceParser.toFaceContent(danceCircleItem.content);

			if (danceCircleItem.comm_list != null && danceCircleItem.comm_list.size() > 0) {
				for (CommentItem item : danceCircleItem.comm_list) {
					item.faceContent = FaceParser.toFaceContent(item.content);
					if (TextUtils.isEmpty(item.nickname)) {
						item.nickname = "匿名";
					}
					if (!TextUtils.isEmpty(item.to_user_id) && TextUtils.isEmpty(item.to_nickname)) {
						item.to_nickname = "匿名";
					}

				}

			}

			if (danceCircleItem.like_list != null && danceCircleItem.like_list.size() > 0) {

				for (LikeItem item : danceCircleItem.like_list) {
					if (TextUtils.isEmpty(item.nickname)) {
						item.nickname = "匿名";
					}

				}

			}

		}

		// Published before the message is sent, so notifyDataChange on the main thread sees this
		// page.
		mTmps = datas;

		mHandler.sendEmptyMessage(MSG_NOTIFY_DATA_CHANGE);

	}

	/**
	 * Switches between state 1 (list), 2 (keyboard) and 3 (face panel). Returns false when the
	 * state is unchanged or the activity is finishing, and callers that resize the list act only
	 * on a true result. toolbarH is captured here on the first switch because it is 0 before
	 * layout.
	 */
	final synchronized boolean processViewState(int nextState) {
		if (curViewState == nextState) {
			return false;
		}
		if (getActivity().isFinishing()) {
			return false;
		}
		if (toolbarH <= 0) {
			toolbarH = toolbar.getHeight();
		}
		curViewState = nextState;
		switch (nextState) {
		case 1:
			SoftInputUtils.hideSoftInputFromView(sret);
			ll_bottom.setVisibility(View.GONE);
			tabHost.setVisibility(View.VISIBLE);
			// Leaving input saves the current draft under its target tag, then clears the field
			// and the tag so the next target starts empty.
			String tag = (String) sret.getTag();
			if (!TextUtils.isEmpty(tag)) {
				textMap.put(tag, sret.getText().toString());
			}
			sret.setText("");
			sret.setTag(null);
			// Restores weight 1 and height 0 so the list again fills the space left above the
			// now-hidden input bar.
			if (hasPullRefresh) {
				LinearLayout.LayoutParams layoutParams = (android.widget.LinearLayout.LayoutParams) circleRefreshView.getLayoutParams();
				layoutParams.weight = 1;
				layoutParams.height = 0;
				circleRefreshView.setLayoutParams(layoutParams);

			} else {
				LinearLayout.LayoutParams layoutParams = (android.widget.LinearLayout.LayoutParams) listview.getLayoutParams();
				layoutParams.weight = 1;
				layoutParams.height = 0;
				listview.setLayoutParams(layoutParams);
			}

			break;
		case 2:

			ll_bottom.setVisibility(View.VISIBLE);
			if (faceContainer != null) {
				faceContainer.setVisibility(View.GONE);
			}
			SoftInputUtils.showSoftInputFromView(sret);
			tabHost.setVisibility(View.GONE);

			// Reloads any draft saved for the same post or comment and puts the cursor at its end.
			tag = (String) sret.getTag();
			String text = textMap.get(tag);

			if (!TextUtils.isEmpty(tag) && !TextUtils.isEmpty(text)) {

				sret.setText(text);

				sret.setSelection(text.length());
			}
			// Input types 1 and 2 tell the face editor whether the keyboard or the face panel is
			// active. Its listener in bindEvent reports user toggles back with the same values.
			face_edit_text.setInputType(1);
			break;
		case 3:
			ll_bottom.setVisibility(View.VISIBLE);
			SoftInputUtils.hideSoftInputFromView(sret);
			tabHost.setVisibility(View.GONE);
			face_edit_text.setInputType(2);
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Starts a first-page request with no cursor. The response arrives in onSuccess or onFailure
	 * with refreshIng still set, which is how those methods tell a refresh from a load-more.
	 */
	final void refreshData() {
		refreshIng = true;
		loadMoreIng = false;
		noMore = false;
		RequestFactory.getInstance().getSocialEngine().getMyDanceCircle(this, PAGE_SIZE, null);
		refreshTime = System.currentTimeMillis();
	}

	/**
	 * The keyboard is detected by how much the visible window frame shrinks. The listener only
	 * acts while the fragment is resumed.
	 */
	private void setViewTreeObserver() {
		root_activity.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				if (isOnReume) {
					Rect r = new Rect();
					root_activity.getWindowVisibleDisplayFrame(r);

					statusBarH = r.top;
					// Example: screen height 1920 and visible bottom 1120 give a keyboard of 800.
					// A gap no larger than the status bar counts as no keyboard, to absorb
					// navigation or system insets.
					int keyBoardH = screenHeight - r.bottom;
					if (keyBoardH <= statusBarH) {
						keyBoardH = 0;
					}
					if (keyBoardH != curKeyBoardHeight) {
						curKeyBoardHeight = keyBoardH;
						if (keyBoardH > 0) {
							// Only non-zero heights are kept, so the face panel can later be sized
							// to the last known keyboard height even after the keyboard closes.
							CircleFragment.this.keyBoardH = keyBoardH;
						}
						// The keyboard just closed. If the user chose the face panel, the panel is
						// shown in its place. Otherwise the keyboard was dismissed by other means
						// and the screen returns to the list state.
						if (keyBoardH == 0) {
							if (MSG_SHOWFACE == curViewState) {
								// 显示表情
								mHandler.sendEmptyMessageDelayed(MSG_SHOWFACE, 100);
							} else {
								Message message = Message.obtain(mHandler, MSG_PROCESS_VIEWSTATE, 1, 0);
								mHandler.sendMessageDelayed(message, 100);
							}
						} else {
							// The keyboard just opened, so the pending scroll for the tapped item
							// can now compute its offset. The message is sent once and then
							// cleared.
							if (targetMessage != null) {
								mHandler.sendMessageDelayed(targetMessage, 50);
								targetMessage = null;
							}
						}
					}
				}
			}
		});
	}

	/**
	 * Wires input, adapter, scroll and refresh callbacks. It requires initData to have created
	 * mAdapter and mHandler and initView to have found the views.
	 */
	@Override
	protected void bindEvent() {

		setViewTreeObserver();
		btn_reply_submit.setOnClickListener(this);
		fl_touxiang.setOnClickListener(this);
		ll_toast.setOnClickListener(this);
		face_edit_text.setOnInputTypeChangerListener(new OnInputTypeChangerListener() {

			@Override
			public void onInputTypeChanger(int inputType) {
				if (1 == inputType) {
					// Before the keyboard and face panel swap, the list is pinned to its current
					// pixel height so it does not jump while the window resizes. MSG_LAYOUT_LIST
					// restores the flexible weight 400 ms later.
					if (processViewState(MSG_PROCESS_VIEWSTATE)) {
						if (hasPullRefresh) {

							int height = circleRefreshView.getHeight();
							LinearLayout.LayoutParams layoutParams = (android.widget.LinearLayout.LayoutParams) circleRefreshView.getLayoutParams();
							layoutParams.weight = 0;
							layoutParams.height = height;
							circleRefreshView.setLayoutParams(layoutParams);
						} else {
							int height = listview.getHeight();
							LinearLayout.LayoutParams layoutParams = (android.widget.LinearLayout.LayoutParams) listview.getLayoutParams();
							layoutParams.weight = 0;
							layoutParams.height = height;
							listview.setLayoutParams(layoutParams);
						}
						mHandler.sendEmptyMessageDelayed(MSG_LAYOUT_LIST, 400);
					}

				} else {
					if (processViewState(MSG_SHOWFACE)) {

						if (hasPullRefresh) {

							int height = circleRefreshView.getHeight();
							LinearLayout.LayoutParams layoutParams = (android.widget.LinearLayout.LayoutParams) circleRefreshView.getLayoutParams();
							layoutParams.weight = 0;
							layoutParams.height = height;
							circleRefreshView.setLayoutParams(layoutParams);
						} else {

							int height = listview.getHeight();
							LinearLayout.LayoutParams layoutParams = (android.widget.LinearLayout.LayoutParams) listview.getLayoutParams();
							layoutParams.weight = 0;
							layoutParams.height = height;
							listview.setLayoutParams(layoutParams);
						}
						mHandler.sendEmptyMessageDelayed(MSG_LAYOUT_LIST, 400);

					}
				}
			}
		});

		mAdapter.setOnCircleButtonClickListener(new CircleAdapter.OnCircleButtonClickListener() {

			@Override
			public void onCircleButtonClick(View view, int itemPosition) {

				switch (view.getId()) {

				case R.id.btn_comment:

					if (statusBarH <= 0) {
						statusBarH = toolbar.getHeight();
					}

					// Commenting on the post itself: mCommentType 0, no reply target, and the
					// post's dynamic_id as the draft key.
					mCirclePosition = itemPosition;
					mCommentType = 0;
					// 点击评论按钮
					toUserid = null;
					toMUserid = null;
					toNickName = null;
					sret.setHint("评论");
					sret.setTag(mAdapter.getDatas().get(itemPosition).dynamic_id);
					// Queued rather than sent now. The layout listener posts it after the keyboard
					// appears, and measure fills in the geometry it will use.
					targetMessage = Message.obtain(mHandler, MSG_SELECTED_POSITION, mCirclePosition, 0);
					processViewState(MSG_PROCESS_VIEWSTATE);
					measure(itemPosition, 0);
					break;
				}
			}
		});
		mAdapter.setOnCommentClickListener(new CircleAdapter.OnCommentClickListener() {

			@Override
			public void onCommentClick(int circleItemPositon, int commentPosition) {

				if (statusBarH <= 0) {
					statusBarH = toolbar.getHeight();
				}
				mCirclePosition = circleItemPositon;
				mCommentPosition = commentPosition;
				mCommentType = 1;
				// Replying to a comment: mCommentType 1, and the reply target's ids and nickname
				// come from that comment. The comment's comm_id becomes the draft key, so each
				// reply target keeps its own draft.
				CommentItem item = mAdapter.getDatas().get(circleItemPositon).comm_list.get(commentPosition);
				toUserid = item.user_id;
				toMUserid = item.m_user_id;
				toNickName = item.nickname;
				targetMessage = Message.obtain(mHandler, MSG_SELECTED_POSITION, mCirclePosition, 0);
				sret.setHint("回复 " + toNickName + ":");
				sret.setTag(mAdapter.getDatas().get(circleItemPositon).comm_list.get(commentPosition).comm_id);
				processViewState(MSG_PROCESS_VIEWSTATE);
				measure(circleItemPositon, 1);

			}
		});
		faceContainer.setOnFaceClickListener(new OnFaceClickListener() {

			@Override
			public void onDelete() {
				sret.deleteFace();
			}

			@Override
			public void onCheck(FaceItem face) {
				sret.insertFace(face.code);
			}
		});

		listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				scrollStateChanged = true;
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Counts include the header row. Requiring more than PAGE_SIZE rows keeps a short
				// or empty list from triggering load-more as soon as it is drawn.
				boolean isReachBottom = totalItemCount > PAGE_SIZE && firstVisibleItem + visibleItemCount >= totalItemCount;
				if (mRequireLoadMore && isReachBottom) {
					return;
				}
				if (scrollStateChanged) {
					boolean canLoadMore = isReachBottom && !refreshIng && !loadMoreIng && DeviceUtils.isNetworkConnected() && !noMore;
					if (canLoadMore) {
						loadMoreIng = true;

						// The last post's dynamic_id is the cursor for the next page, so the list
						// must be non-empty here.
						String sinceDate = datas.get(datas.size() - 1).dynamic_id;
						RequestFactory.getInstance().getSocialEngine().getMyDanceCircle(CircleFragment.this, PAGE_SIZE, sinceDate);
					}

				}
				mRequireLoadMore = isReachBottom;

			}
		});
		if (hasPullRefresh) {

			circleRefreshView.setOnRefreshListener(new OnRefreshListener() {

				@Override
				public void onRefresh(View view) {
					// Pulls within 3 seconds of the last refresh, or while any request is running,
					// just end the spinner. The absolute value also covers a clock that moved
					// backwards.
					long timeInterval = Math.abs(System.currentTimeMillis() - refreshTime);
					if (timeInterval >= 3000 && !refreshIng && !loadMoreIng) {
						// 刷新
						refreshData();
					} else {
						circleRefreshView.stopRefresh();
					}

				}
			});
		}

	}

	/**
	 * Sets up state, adapter, list header and handler, then shows the last cached feed from prefs
	 * so the screen has content before the network responds.
	 */
	@Override
	protected void initData() {
		// 表示当前是列表界面
		curViewState = 1;

		textMap = new HashMap<String, String>();

		Activity activity = getActivity();

		// 获取系统状态栏高度
		statusBarH = UIUtil.getStatusBarHeight(activity);
		screenHeight = UIUtil.getDisplayMetrics(activity).heightPixels;

		mAdapter = new CircleAdapter(activity);

		mAdapter.setOnMultiImageItemClickListener(new MultiImageClickListener() {

			@Override
			public void onItemClick(ViewGroup viewGroup, View view, int position) {
				// Image URLs are passed through UrlUtils.parseMyUrl before being handed to the
				// full-screen pager at the tapped index.
				ArrayList<String> tempImageList = (ArrayList<String>) ((MultiImageView) viewGroup).getImagesList();
				ArrayList<String> imageList = new ArrayList<String>();
				for (String string : tempImageList) {
					imageList.add(UrlUtils.parseMyUrl(string));
				}
				ImagePagerActivity.start(getActivity(), imageList, position);
			}
		});
		// Added before setAdapter. Because of this header, list positions are offset by 1 from
		// data indexes here and in MSG_SELECTED_POSITION.
		listview.addHeaderView(header);

		listview.setAdapter(mAdapter);

		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_SHOWFACE:
					// The face panel is shown only if the state is still 3 when the delayed
					// message arrives. Otherwise a later switch has won and the panel is hidden.
					if (curViewState != MSG_SHOWFACE) {
						faceContainer.setVisibility(View.GONE);
						return;
					}
					LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) faceContainer.getLayoutParams();
					// The panel takes the last keyboard height so the input bar stays where the
					// keyboard left it. After a height change the layout is reapplied 300 ms later
					// through MSG_LAYOUT_FACE.
					if (lp.height != keyBoardH) {
						lp.height = keyBoardH;
						faceContainer.setLayoutParams(lp);
						faceContainer.setVisibility(View.VISIBLE);
						this.sendEmptyMessageDelayed(MSG_LAYOUT_FACE, 300);
					} else {
						faceContainer.setVisibility(View.VISIBLE);
					}
					break;
				case MSG_LAYOUT_FACE:
					if (curViewState != MSG_SHOWFACE) {
						faceContainer.setVisibility(View.GONE);
						return;
					}
					LinearLayout.LayoutParams lp2 = (android.widget.LinearLayout.LayoutParams) faceContainer.getLayoutParams();
					lp2.height = keyBoardH;
					faceContainer.setLayoutParams(lp2);
					faceContainer.setVisibility(View.VISIBLE);
					break;
				case MSG_LAYOUT_LIST:

					if (hasPullRefresh) {
						LinearLayout.LayoutParams layoutParams = (android.widget.LinearLayout.LayoutParams) circleRefreshView.getLayoutParams();
						layoutParams.weight = 1;
						layoutParams.height = 0;
						circleRefreshView.setLayoutParams(layoutParams);
					} else {
						LinearLayout.LayoutParams layoutParams = (android.widget.LinearLayout.LayoutParams) listview.getLayoutParams();
						layoutParams.weight = 1;
						layoutParams.height = 0;
						listview.setLayoutParams(layoutParams);
					}

					break;
				case MSG_PROCESS_VIEWSTATE:
					processViewState(msg.arg1);
					break;
				case MSG_SELECTED_POSITION:
					// Example: screen 1920, item 600, keyboard 800, status bar 60, toolbar 150,
					// bottom bar 100 and comment offset 0 give 210. Placing the item's top 210 px
					// below the list top puts its bottom at 1020, the top of the input bar, when
					// the list starts just below the toolbar. A reply raises this by the comment
					// offset so that the comment sits at the top of the bar.
					int offsetHeight = screenHeight - mSelectCircleItemH - curKeyBoardHeight - statusBarH - toolbarH - ll_bottom.getHeight() + mSelectCommentItemBottom;
					listview.setSelectionFromTop(msg.arg1 + 1, offsetHeight);
					break;
				case MSG_NOTIFY_DATA_CHANGE:
					notifyDataChange();
					break;
				}
			}
		};
		// Cached rows are shown first. onPause writes the adapter's rows back here, and
		// NOTIFY_DATA_CHANGE with value 1 clears them.
		datas = DanceCirclePrefs.getInstance().getDanceCircleItemList();
		mAdapter.setDatas(datas);
	}

	@Override
	protected View initView() {

		// hasPullRefresh decides whether the same id is a CircleRefreshView wrapping the list or
		// the list itself.
		View view = inflater.inflate(R.layout.fragment_circle, null);
		ll_root = (LinearLayout) $(view, R.id.root_view_circle);
		toolbar = (ToolBarView) $(view, R.id.toolbarview);

		if (hasPullRefresh) {

			circleRefreshView = (CircleRefreshView) $(view, R.id.circle_refresh_listview);

			listview = circleRefreshView.getListView();

		} else {

			listview = (ListView) $(view, R.id.circle_refresh_listview);
		}

		listview.setDividerHeight(0);
		listview.setVerticalScrollBarEnabled(false);
		ll_bottom = (LinearLayout) $(view, R.id.ll_bottom);
		ll_input = (LinearLayout) $(ll_bottom, R.id.ll_input);
		face_edit_text = (FaceEditText) $(ll_bottom, R.id.face_edit_text);
		btn_reply_submit = (Button) $(ll_bottom, R.id.btn_reply_submit);
		sret = face_edit_text.getEditText();
		faceContainer = (FaceContainer) $(ll_bottom, R.id.face_container);

		Activity activity = getActivity();
		// The root view and tab host belong to the hosting activity. They are used for keyboard
		// detection and for hiding the tabs while typing.
		root_activity = activity.findViewById(R.id.root_activity);
		tabHost = (FragmentTabHost) activity.findViewById(android.R.id.tabhost);

		header = LayoutInflater.from(getActivity()).inflate(R.layout.circle_listview_header_item, null);
		fl_touxiang = (FrameLayout) header.findViewById(R.id.fl_touxiang);
		iv_selftouxiang = (ImageView) header.findViewById(R.id.iv_selftouxiang);
		tv_selfNick = (TextView) header.findViewById(R.id.tv_self_nick);
		iv_circle_banner = (ImageView) header.findViewById(R.id.iv_circle_banner);
		ll_toast = (LinearLayout) header.findViewById(R.id.ll_toast);
		tv_toast = (TextView) ll_toast.findViewById(R.id.tv_toast);
		iv_toast_touxiang = (ImageView) ll_toast.findViewById(R.id.iv_toast_touxiang);
		ViewGroup.LayoutParams layoutParams = iv_circle_banner.getLayoutParams();

		// Banner height is 35% of the screen width. For example, a 1080 px wide screen gives 378.
		layoutParams.height = (int) (UIUtil.getDisplayMetrics(getActivity()).widthPixels * 3.5 / 10.0);

		initToolBar();
		return view;
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.iv_touxiang_edit:
		case R.id.iv_send:
			intent = new Intent(activity, SendDynamicActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_reply_submit:
			// Face markup is converted to its sending form first. Text that becomes blank or only
			// whitespace is rejected before any network check.
			String commentContent = sret.getText().toString();
			commentContent = FaceParser.toSendContent(commentContent);
			if (TextUtils.isEmpty(commentContent) || commentContent.trim().length() == 0) {
				ToastUtils.showShortToast(getActivity(), "评论内容不能为空");
				return;
			}
			if (!DeviceUtils.isNetworkConnected()) {
				ToastUtils.showShortToast(getActivity(), R.string.network_not_available);
				return;
			}
			// The post is taken by position at send time. From here on the callback carries its
			// id, so later list changes do not misdirect the result.
			String circleId = mAdapter.getDatas().get(mCirclePosition).dynamic_id;

			PublicCommentRequestCallBack commentCallBack = new PublicCommentRequestCallBack(circleId, mCommentType, toUserid, toMUserid, toNickName, commentContent);
			// Server comment type "3" is a reply to a comment and "2" a comment on the post.
			String type = mCommentType == 1 ? "3" : "2";

			RequestFactory.getInstance().getSocialEngine().publishComment(commentCallBack, commentContent, type, circleId, toUserid);

			// The field is cleared before leaving the keyboard state, so the draft stored under
			// this tag becomes empty and is not restored next time.
			sret.setText("");
			processViewState(1);
			break;
		case R.id.fl_touxiang:

			intent = new Intent(getActivity(), UserCircleActivity.class);
			SPEngine.UserInfo info = SPEngine.getSPEngine().getUserInfo();
			intent.putExtra("user_id", info.getUid());
			if (!TextUtils.isEmpty(info.getNickName())) {

				intent.putExtra("nickname", info.getNickName());
			}
			if (!TextUtils.isEmpty(info.getAvatar_address())) {
				intent.putExtra("avatar", info.getAvatar_address());
			}

			startActivity(intent);
			break;

		case R.id.ll_toast:

			intent = new Intent(getActivity(), CircleMessageActivity.class);
			intent.putExtra("type", 0);
			startActivity(intent);

			break;

		}

	}

	/**
	 * Restores tmpuri after recreation and registers for bus events for the fragment's whole life.
	 * PAGE_SIZE is chosen from screen height in dp. Example: 1920 px at density 3 is 640 dp, which
	 * gives a page size of 7.
	 */
	@Override
	public void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		if (paramBundle != null) {

			tmpuri = paramBundle.getParcelable("tmpUri");
		}
		EventBus.getDefault().register(this);

		DisplayMetrics displayMetrics = UIUtil.getDisplayMetrics(MyApplication.getInstance());
		float heightDp = displayMetrics.heightPixels / displayMetrics.density;
		if (heightDp < 500) {

			PAGE_SIZE = 5;
		} else if (heightDp < 600) {
			PAGE_SIZE = 6;
		} else if (heightDp < 700) {
			PAGE_SIZE = 7;
		} else {
			PAGE_SIZE = 8;
		}
	}

	@Override
	public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {

		Activity activity = getActivity();
		// Registers this fragment to receive the activity's key and touch events. onDestroyView
		// removes both registrations so the activity does not hold a destroyed view.
		if (activity instanceof MainActivity) {
			((MainActivity) activity).setOnKeyEventListener(this);
			((MainActivity) activity).setOnDispatchTouchEventListener(this);
		}

		return super.onCreateView(paramLayoutInflater, paramViewGroup, paramBundle);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onDestroyView() {
		Activity activity = getActivity();
		if (activity instanceof MainActivity) {
			((MainActivity) activity).setOnKeyEventListener(null);
			((MainActivity) activity).setOnDispatchTouchEventListener(null);
		}
		super.onDestroyView();
	}

	/**
	 * A touch-down on the list while the keyboard or face panel is open returns to the list state
	 * and consumes the touch.
	 */
	@Override
	public boolean onDispatch(MotionEvent ev) {
		boolean result = false;
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			if (curViewState != 1 && UIUtil.isTouchView(listview, ev)) {
				processViewState(1);
				result = true;
			}
		}
		return result;
	}

	/**
	 * Bus events arrive on the main thread, keyed by event.key. Each branch patches the shown list
	 * or banner without a full reload, except the refresh branches.
	 */
	public void onEventMainThread(EventEntity event) {

		if ("circle_dynamic_notice".equals(event.key)) {
			updateInfo();
			if (event.value instanceof CircleMessage) {
				CircleMessage message = (CircleMessage) event.value;
				if (datas != null && datas.size() > 0) {
					// Likes are prepended and duplicates removed through ListUtil, while comments
					// are appended with the current time. Both update the adapter's row objects in
					// place.
					DanceCircleItem circleItem = mAdapter.getCircleItem(message.dynamic_id);
					if (message.like > 0) {
						// 点赞

						if (circleItem.like_list == null) {
							circleItem.like_list = new ArrayList<LikeItem>();
						}
						LikeItem like = new LikeItem(message.user_id, message.nickname, null);
						circleItem.like_list.add(0, like);
						ListUtil.removeRepeat(circleItem.like_list);
						mAdapter.notifyDataSetChanged();
					} else {
						// 评论、回复
						if (circleItem.comm_list == null) {

							circleItem.comm_list = new ArrayList<CommentItem>();

						}
						CommentItem commentItem = new CommentItem(message.msgid, message.user_id, message.m_user_id, message.nickname, message.to_user_id, message.to_nickname,
								message.comment_content, FaceParser.toFaceContent(message.comment_content), null, DateUtil.getDate(System.currentTimeMillis()));
						circleItem.comm_list.add(commentItem);
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		} else if ("AVATAR_DOWNLOADED".equals(event.key)) {
			String avatarAddress = SPEngine.getSPEngine().getUserInfo().getAvatar_address();
			if (!TextUtils.isEmpty(avatarAddress) && UrlUtils.parseMyUrl(avatarAddress).equals(event.value)) {
				// Decoding runs off the main thread, sized to the banner view. The result is
				// applied by the AVATAR_FGLASS branch after the posted event comes back on the
				// main thread.
				new Thread() {
					@Override
					public void run() {

						String avatarAddress = SPEngine.getSPEngine().getUserInfo().getAvatar_address();
						String md5 = UrlUtils.parseMyUrl(avatarAddress);

						File avatarImage = DanceFileUtil.getAvatarImage(md5);

						if (avatarImage.exists()) {
							mBitmapBanner = ImageUtils.decodeThumbnail(avatarImage, iv_circle_banner.getWidth(), iv_circle_banner.getHeight());
							if (mBitmapBanner == null) {

								mFilepathBanner = null;
							} else {

								mFilepathBanner = avatarImage.getAbsolutePath();

							}

							EventEntity eventEntity = new EventEntity("AVATAR_FGLASS", avatarAddress);

							EventBus.getDefault().post(eventEntity);

						}

					}
				}.start();
			}
		} else if ("AVATAR_FGLASS".equals(event.key)) {
			String avatarAddress = SPEngine.getSPEngine().getUserInfo().getAvatar_address();
			// The bitmap is applied only if the event's address still matches the user's current
			// avatar, so a stale decode does not replace a newer banner.
			if (!TextUtils.isEmpty(avatarAddress) && avatarAddress.equals(event.value)) {
				if (mBitmapBanner != null) {
					iv_circle_banner.setImageBitmap(mBitmapBanner);
				}
			}

		} else if ("DANCE_CIRCLE_CHANGE".equals(event.key)) {

			refreshData();

		} else if ("DYNAMIC_CIRCLE_DELETE".equals(event.key)) {
			if (event.value != null && event.value instanceof String) {
				DanceCircleItem circleItem = getCircleItem((String) event.value);
				if (circleItem != null) {

					mAdapter.getDatas().remove(circleItem);
					mAdapter.notifyDataSetChanged();
				}
			}

			// Once the last post is deleted, hasAddBottom is reset.
			if ((mAdapter.getDatas() == null || mAdapter.getDatas().size() == 0) && hasAddBottom) {
				hasAddBottom = false;
			}

		} else if ("NOTIFY_DATA_CHANGE".equals(event.key)) {
			// The value must be an Integer for this key. Type 1 drops the cached list and reloads
			// from the first page.
			int type = (Integer) event.value;
			if (1 == type) {

				DanceCirclePrefs.getInstance().putDanceCircleItemList(null);
				refreshData();

			}

		}
	}

	/**
	 * Clears both in-flight flags so later pulls and scrolls can start new requests.
	 */
	@Override
	public void onFailure(int respCode, String error) {
		super.onFailure(respCode, error);
		mAdapter.setNetComplte(true);
		if (hasPullRefresh) {

			circleRefreshView.stopRefresh();
		}
		refreshIng = false;
		loadMoreIng = false;
	}

	/**
	 * Back closes the keyboard or face panel and is consumed. In the list state it is left to the
	 * activity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (1 != curViewState) {

			if (keyCode == KeyEvent.KEYCODE_BACK) {

				processViewState(1);
				result = true;
			}
		}
		return result;
	}

	boolean isOnReume;

	@Override
	public void onPause() {
		super.onPause();
		isOnReume = false;
		// The shown rows are saved on every pause so the next start shows them before the network
		// responds.
		DanceCirclePrefs.getInstance().putDanceCircleItemList(mAdapter.getDatas());
	}

	/**
	 * Only acts for a signed-in user. It re-registers on the bus if needed, refreshes the header
	 * and unread strip, and reloads the feed only when the last successful load is over 2 minutes
	 * old.
	 */
	@Override
	public void onResume() {
		super.onResume();
		isOnReume = true;
		SPEngine.UserInfo info = SPEngine.getSPEngine().getUserInfo();
		if (!TextUtils.isEmpty(info.getUid())) {
			if (!EventBus.getDefault().isRegistered(this)) {
				EventBus.getDefault().register(this);
			}
			updateInfo();
			tv_selfNick.setText(info.getNickName());
			if (!TextUtils.isEmpty(info.getAvatar_address())) {
				ImageLoader.getInstance().displayImage(info.getAvatar_address(), iv_selftouxiang, MyApplication.getInstance().getHeadOptions());

			} else {
				iv_selftouxiang.setImageResource(R.drawable.default_avatar);
			}
			String user_id = info.getUid();
			if (DeviceUtils.isNetworkConnected() && !TextUtils.isEmpty(user_id)) {
				// 更新最新的动态消息数据
				long timeInterval = Math.abs(RunningInfo.getInstance().getCircleUpdateTime() - System.currentTimeMillis());

				if (timeInterval > 2 * 60 * 1000) {

					refreshData();

				}

			}
			UIUtil.setStatusBarColor(getActivity(), R.color.status_bar_green);
		}

	}

	@Override
	public void onSaveInstanceState(Bundle paramBundle) {
		super.onSaveInstanceState(paramBundle);
		if (tmpuri != null) {
			paramBundle.putParcelable("tmpUri", tmpuri);
		}
	}

	/**
	 * Handles responses sent to this fragment as the callback. Code 1003 is cast to
	 * DanceCircleEntity, and a null payload only stops the spinner.
	 */
	@Override
	public void onSuccess(int requestCode, String info, Object obj) {
		super.onSuccess(requestCode, info, obj);
		if (hasPullRefresh) {
			circleRefreshView.stopRefresh();
		}
		mAdapter.setNetComplte(true);
		if (obj == null) {
			return;
		}

		switch (requestCode) {
		case 1003:
			// 为false时由后台线程处理数据后再刷新列表
			boolean isOk = true;
			DanceCircleEntity entity = (DanceCircleEntity) obj;
			if (entity.isSuccess()) {

				if (entity.res_data != null) {
					final List<DanceCircleItem> list = entity.res_data.list;
					if (null != list && 0 < list.size()) {

						// A non-empty page is normalised on a worker thread, and processData
						// triggers the list update itself. isOk false skips the immediate update
						// below.
						isOk = false;
						new Thread() {
							public void run() {
								processData(list);
							}
						}.start();

					} else {

						// An empty refresh empties the list and returns to the top, while an empty
						// load-more marks the end of the feed.
						if (refreshIng) {

							datas = null;
							listview.setSelection(0);
						} else if (loadMoreIng) {
							noMore = true;

						}

					}

				} else {
					if (refreshIng) {
						datas = null;

					} else if (loadMoreIng) {
						noMore = true;

					}
				}
				// Recorded only for a successful response, so onResume's 2-minute check counts
				// from the last good load.
				RunningInfo.getInstance().setCircleUpdateTime(System.currentTimeMillis());
			}
			// Reached for empty or failed responses. It applies datas as it stands and clears the
			// flags.
			if (isOk) {

				mAdapter.setDatas(datas);
				mAdapter.notifyDataSetChanged();
				refreshIng = false;
				loadMoreIng = false;
				if (noMore) {
				}
			}

			break;
		default:
			break;
		}

	}

	/**
	 * Updates the unread strip through two asynchronous DAO callbacks, then the banner. A cached
	 * bitmap is reused only when it came from the same file path. Otherwise a placeholder is shown
	 * while a worker thread decodes the file and posts AVATAR_FGLASS.
	 */
	public void updateInfo() {

		CircleMessageDao.getUnReadCount(new OnDaoLongListener() {

			@Override
			public void onCallback(final long count) {
				final int unReadCount = (int) count;
				if (unReadCount > 0) {
					// 有新消息
					ll_toast.setVisibility(View.VISIBLE);
					// 获取最新一条消息

					CircleMessageDao.findNewestUnReadMessage(new OnDaoTListener<CircleMessage>() {

						@Override
						public void onCallback(CircleMessage bean) {

							ImageLoader.getInstance().displayImage(UrlUtils.parseMyUrl(bean.avatar), iv_toast_touxiang, MyApplication.getInstance().getHeadOptions());
							String text = "收到" + unReadCount + "条信息，点击查看";
							tv_toast.setText(text);
						}
					});

				} else {
					// 没有新消息
					ll_toast.setVisibility(View.GONE);

				}

			}
		});
		String avatarAddress = SPEngine.getSPEngine().getUserInfo().getAvatar_address();

		if (TextUtils.isEmpty(avatarAddress)) {
			iv_circle_banner.setImageResource(R.drawable.fglass_default_720_320);
			mBitmapBanner = null;
			mFilepathBanner = null;
		} else {
			String md5 = UrlUtils.parseMyUrl(avatarAddress);

			final File avatarImage = DanceFileUtil.getAvatarImage(md5);

			if (avatarImage.exists()) {
				if (mBitmapBanner != null && avatarImage.getAbsolutePath().equals(mFilepathBanner)) {

					iv_circle_banner.setImageBitmap(mBitmapBanner);
				} else {

					iv_circle_banner.setImageResource(R.drawable.fglass_default_720_320);

					new Thread() {
						public void run() {
							// Decoded to screen width by the banner's layout height, the height
							// set in initView.
							mBitmapBanner = ImageUtils.decodeThumbnail(avatarImage, UIUtil.getDisplayMetrics(getActivity()).widthPixels, iv_circle_banner.getLayoutParams().height);
							if (mBitmapBanner == null) {

								mFilepathBanner = null;
							} else {

								mFilepathBanner = avatarImage.getAbsolutePath();

							}

							EventEntity eventEntity = new EventEntity("AVATAR_FGLASS", SPEngine.getSPEngine().getUserInfo().getAvatar_address());

							EventBus.getDefault().post(eventEntity);

						}
					}.start();

				}
			} else {

				mBitmapBanner = null;
				mFilepathBanner = null;

				iv_circle_banner.setImageResource(R.drawable.fglass_default_720_320);

			}

		}

	}

	/**
	 * Saved in onSaveInstanceState and restored in onCreate under the key "tmpUri".
	 */
	public Uri tmpuri;

	/**
	 * Captures the post id, reply target and text at send time, because the fragment's selection
	 * fields change as soon as the user taps another comment.
	 */
	class PublicCommentRequestCallBack implements OnRequestCallBack {

		String circleId;
		int type;
		String to_user_id;
		String to_m_user_id;
		String to_nick_name;
		String content;

		public PublicCommentRequestCallBack(String circleId, int type, String to_user_id, String to_m_user_id, String to_nick_name, String content) {
			this.circleId = circleId;
			this.type = type;
			this.to_user_id = to_user_id;
			this.to_m_user_id = to_m_user_id;
			this.to_nick_name = to_nick_name;
			this.content = content;

		}

		@Override
		public void onFailure(int respCode, String error) {
			if (getActivity() != null) {
				ToastUtils.showShortToast(getActivity(), "评论失败");
			}
		}

		/**
		 * Appends the new comment locally with the server's record_id instead of reloading. The
		 * post is looked up by id, so nothing happens if a refresh has removed it.
		 */
		@Override
		public void onSuccess(int requestCode, String info, Object obj) {
			MobclickAgent.onEvent(getActivity(), UmengClickEvent.UmengEvent.WYQ);
			if (obj != null) {

				MapEntity entity = (MapEntity) obj;
				String recordId = entity.res_data.get("record_id");
				DanceCircleItem item = getCircleItem(circleId);
				if (item != null) {
					if (item.comm_list == null) {
						item.comm_list = new ArrayList<CommentItem>();
					}
					SPEngine.UserInfo info2 = SPEngine.getSPEngine().getUserInfo();
					String nickName = info2.getNickName();
					String userid = info2.getUid();
					nickName = TextUtils.isEmpty(nickName) ? "自己" : nickName;

					CommentItem commentItem2 = new CommentItem(recordId, userid, info2.getMUserId(), nickName, to_user_id, to_nick_name, content, FaceParser.toFaceContent(content), null, DateUtil
							.getDate(System.currentTimeMillis()));
					item.comm_list.add(commentItem2);
					mAdapter.notifyDataSetChanged();

					// An IM notice is sent unless the user commented on their own post without
					// replying to anyone. Type 0 notifies the post owner and a reply notifies the
					// replied user, with the post's first picture when there is one.
					if (!userid.equals(item.user_id) || to_user_id != null) {
						// 给好友发送评论或者回复的消息

						String toUserId = this.type == 0 ? item.m_user_id : to_m_user_id;
						String pic = item.pic_list != null && item.pic_list.size() > 0 ? item.pic_list.get(0) : null;

						IMEngine.sendCircleDynamic(toUserId, item.dynamic_id, content, -1, item.video_img, pic, item.content, to_user_id, to_nick_name);
					}

				}

			}
		}

	}

}
