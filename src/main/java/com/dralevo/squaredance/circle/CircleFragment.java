/*
 * Shows the dance-circle feed in a list and lets the user comment on posts or reply to comments
 * from an input bar at the bottom. The list has a header with a banner, the user's own avatar and
 * nickname, and a notice strip for unread messages. Feed pages come from the group API; this
 * fragment is the callback, so results arrive in onSuccess or onFailure. A background thread
 * tidies each page and hands it back to the main thread through the Handler, which also runs the
 * timed layout steps. A global-layout listener measures the keyboard and drives the three input
 * modes (hidden, keyboard, face panel), and EventBus events update posts in place.
 */
package com.dralevo.squaredance.circle;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.text.InputType;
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

import com.dralevo.squaredance.MainActivity;
import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.KeyEventListener;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.TouchEventListener;
import com.dralevo.squaredance.activity.CircleMessageActivity;
import com.dralevo.squaredance.activity.UserCircleActivity;
import com.dralevo.squaredance.activity.temp.SendDynamicActivity;
import com.dralevo.squaredance.adapter.CircleAdapter;
import com.dralevo.squaredance.api.DanceCircleCache;
import com.dralevo.squaredance.api.SyncTimeRecorder;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.api2.XmppMessageHelper;
import com.dralevo.squaredance.bean.CircleMessage;
import com.dralevo.squaredance.bean.EventEntity;
import com.dralevo.squaredance.db.CircleMessageDao;
import com.dralevo.squaredance.entity.CommentItem;
import com.dralevo.squaredance.entity.DanceCircleEntity;
import com.dralevo.squaredance.entity.DanceCircleItem;
import com.dralevo.squaredance.entity.LikeItem;
import com.dralevo.squaredance.entity.MapEntity;
import com.dralevo.squaredance.http.ResultCallback;
import com.dralevo.squaredance.listener.LongCallback;
import com.dralevo.squaredance.listener.ValueCallback;
import com.dralevo.squaredance.utils.DateUtil;
import com.dralevo.squaredance.util.DeviceUtils;
import com.dralevo.squaredance.util.ImageLoader;
import com.dralevo.squaredance.util.ImageUrlUtils;
import com.dralevo.squaredance.util.ImageUtils;
import com.dralevo.squaredance.utils.ListUtil;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.util.SoftInputUtils;
import com.dralevo.squaredance.utils.DanceFileUtil;
import com.dralevo.squaredance.util.ToastUtils;
import com.dralevo.squaredance.util.TrackingConstants;
import com.dralevo.squaredance.util.ViewUtils;
import com.dralevo.view.MyNotScrollListView;
import com.dralevo.view.CircleRefreshView;
import com.dralevo.view.MultiImageView;
import com.dralevo.view.ToolBarView;
import com.dralevo.view.faceview.FaceContainer;
import com.dralevo.view.faceview.FaceEditText;
import com.dralevo.view.faceview.FaceInfo;
import com.dralevo.view.faceview.FaceUtils;
import com.dralevo.view.faceview.StaticRichEditText;
import com.dralevo.view.photoview.ViewPagerActivity;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements the touch and key listener interfaces so that MainActivity forwards back presses and
 * touches to this fragment while its view exists.
 */
public class CircleFragment extends BaseFragment implements View.OnClickListener,
		TouchEventListener, KeyEventListener {
	LinearLayout rootLayout;
	ToolBarView toolBar;
	ListView listView;
	LinearLayout bottomLayout;
	LinearLayout inputLayout;
	FaceEditText editText;
	Button replySubmitButton;
	FaceContainer faceContainer;
    CircleRefreshView refreshView;

	StaticRichEditText replyEditText;
	View rootActivityView;
	FragmentTabHost tabHost;
	View headerView;

	/**
	 * The default of 5 is replaced in onCreate by a value from 7 to 11 based on screen height; the
	 * same value is the request page size, the load-more threshold and the test for a short, final
	 * page.
	 */
	private int pageSize = 5;

	private CircleAdapter adapter;
	private Handler handler;

	/**
	 * Holds one of the InputMode constants; initData starts it at INPUT_MODE_HIDDEN, and
	 * switchInputMode is the only place that changes it afterwards.
	 */
	private int inputMode;
	/**
	 * Current keyboard height in pixels from the layout listener, 0 while the keyboard is hidden;
	 * lastKeyboardHeight keeps the last non-zero value so the face panel can take the same height
	 * once the keyboard is gone.
	 */
	private int keyboardHeight;
	private int lastKeyboardHeight;
	private boolean visible;
	/**
	 * Top of the window's visible frame; it starts as the status bar height and is used to work
	 * out where the replied item should sit above the keyboard.
	 */
	private int visibleTopOffset;
	/**
	 * itemHeight and commentOffset are measured by scrollToComment and used by
	 * MSG_FORCE_LIST_SCROLL to place the item just above the input bar.
	 */
	private int itemHeight;
	private int commentOffset;
	/**
	 * A scroll message built when a comment or reply starts; it is held back until the keyboard
	 * appears, so the scroll is based on the real keyboard height.
	 */
	private Message pendingMessage;
	/**
	 * 0 means a comment on the post, 1 a reply to an existing comment; it also selects the comment
	 * type sent to the server and who gets the notice.
	 */
	private int replyType;
	/**
	 * Index into the adapter's data list, not the ListView position; list positions are one higher
	 * because of the header view.
	 */
	private int replyItemPosition;
	private String replyToUserId;
	private String replyToMUserId;
	private int replyCommentIndex;
	private String replyToNickname;
	/**
	 * Unsent text, keyed by the edit text's tag (a post id for comments, a comment id for
	 * replies), so each target keeps its own draft between openings of the input bar.
	 */
	private HashMap<String, String> replyDrafts = null;

	private List<DanceCircleItem> dynamicList;
	FrameLayout avatarFrame;
	ImageView selfAvatarView;
	TextView selfNickView;
	ImageView bannerView;
	LinearLayout toastLayout;
	TextView toastText;
	ImageView toastAvatar;
	int toolBarHeight;
	int screenHeight;
	public Uri tempUri;
	private boolean loadingMore;
	private boolean refreshing;
	private boolean userScrolled;
	private boolean wasAtBottom;

	/**
	 * Written by the avatar-decoding thread and read on the main thread when the AVATAR_FGLASS
	 * event arrives.
	 */
	private Bitmap bannerBitmap;
	private String bannerPath;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the URI saved in onSaveInstanceState, so it survives the activity being
		// recreated.
		if (savedInstanceState != null) {
			tempUri = savedInstanceState.getParcelable("tmpUri");
		}
		// Registered here and unregistered only in onDestroy; onResume registers again only when
		// not already registered, so events keep arriving while the fragment is paused.
		EventBus.getDefault().register(this);
		initPageSize();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (tempUri != null) {
			outState.putParcelable("tmpUri", tempUri);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The host receives this fragment as its key and touch listener only while the view
		// exists; onDestroyView clears both, so no events reach a fragment without views.
		final FragmentActivity activity = getActivity();
		if(activity instanceof MainActivity){
			((MainActivity)activity).setKeyListener(this);
			((MainActivity)activity).setTouchListener(this);
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		final FragmentActivity activity = getActivity();
		if(activity instanceof MainActivity){
			((MainActivity)activity).setKeyListener(null);
			((MainActivity)activity).setTouchListener(null);
		}
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected View createView() {
		View view = inflater.inflate(R.layout.fragment_circle, null);
		rootLayout = (LinearLayout) findView(view, R.id.ll_root);
		toolBar = (ToolBarView) findView(view, R.id.toolbar);
        // useRefreshView is a field initializer and is therefore already true when createView
        // runs, so the refresh wrapper's inner list is used.
        if(useRefreshView){
            refreshView = (CircleRefreshView)findView(view,R.id.listview);
            listView = refreshView.getListView();
            // Bottom padding of 55dp with clipToPadding off lets the last item scroll above the
            // bottom bar and still draw under it.
            listView.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.d_55dp));
        }else{
            listView = (ListView)findView(view,R.id.listview);
        }
		listView.setClipToPadding(false);
		listView.setDividerHeight(0);
		listView.setVerticalScrollBarEnabled(false);
		bottomLayout = (LinearLayout) findView(view, R.id.ll_bottom);
		inputLayout = (LinearLayout) findView(bottomLayout, R.id.ll_input);
		editText = (FaceEditText) findView(bottomLayout, R.id.face_edit_text);
		replySubmitButton = (Button) findView(bottomLayout, R.id.btn_reply_submit);

		replyEditText = editText.getEditText();
		faceContainer = (FaceContainer) findView(bottomLayout, R.id.face_container);
		Activity activity = getActivity();
		// Both views come from the host activity's layout: the root is watched for keyboard
		// changes and the tab host is hidden while typing.
		rootActivityView = activity.findViewById(R.id.root_activity);
		tabHost = (FragmentTabHost) activity.findViewById(android.R.id.tabhost);

		headerView = LayoutInflater.from(getActivity()).inflate(
				R.layout.layout_circle_head, null);
		avatarFrame = (FrameLayout) headerView.findViewById(R.id.fl_touxiang);
		selfAvatarView = (ImageView) headerView.findViewById(R.id.iv_selftouxiang);
		selfNickView = (TextView) headerView.findViewById(R.id.tv_selfNick);
		bannerView = (ImageView) headerView.findViewById(R.id.iv_circle_banner);
		toastLayout = (LinearLayout) headerView.findViewById(R.id.ll_toast);
		toastText = (TextView) toastLayout.findViewById(R.id.tv_toast);
		toastAvatar = (ImageView) toastLayout.findViewById(R.id.iv_toast_touxiang);
		DisplayMetrics dm = ViewUtils.getDisplayMetrics(getActivity());
		// The banner is 35% of the screen width, e.g. 1080 px wide gives 1080 * 3.5 / 10 = 378 px.
		bannerView.getLayoutParams().height = (int) (dm.widthPixels * 3.5 / 10);

		initToolBar();
		return view;
	}

    final String loadingText = "正在加载";
    final String noMoreText = "没有更多数据";
    boolean useRefreshView = true;
	@Override
	protected void initData() {
		inputMode = InputMode.INPUT_MODE_HIDDEN;
		replyDrafts = new HashMap<String, String>();
		final Activity activity = getActivity();
		// Starts at the status bar height; the layout listener replaces it with the measured top
		// of the visible frame once the keyboard is shown.
		visibleTopOffset = ViewUtils.getStatusBarHeight(activity);
		DisplayMetrics display = ViewUtils.getDisplayMetrics(activity);
		screenHeight = display.heightPixels;

		adapter = new CircleAdapter(activity);
		// Strips the query from every image URL and opens the pager viewer at the tapped index,
		// with a zoom-in transition.
		adapter.setImageClickListener(new MultiImageView.OnItemClickListener() {

			@Override
			public void onItemClick(ViewGroup parent, View v, int postion) {
				MultiImageView multiImageView = (MultiImageView) parent;
				List<String> paths = multiImageView.getImagesList();
				ArrayList<String> imageUrls = new ArrayList<String>();
				for (String url : paths) {
					imageUrls.add(ImageUrlUtils.stripQuery(url));
				}

				Intent intent = new Intent(activity, ViewPagerActivity.class);
				intent.putExtra("type", 0);
				intent.putExtra("position", postion);
				intent.putStringArrayListExtra("paths", imageUrls);
				startActivity(intent);
				activity.overridePendingTransition(R.anim.scale_zoom_in,
						R.anim.no_anim);
			}
		});
		// The header must be added before setAdapter, and from then on every list position is the
		// data index plus one, hence the + 1 in MSG_FORCE_LIST_SCROLL and scrollToComment.
		listView.addHeaderView(headerView);
		listView.setAdapter(adapter);
		// Created without a Looper, so messages run on the thread that calls initData; the timed
		// steps below rely on that thread to change views.
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case MessageWhat.MSG_FORCE_LIST_SCROLL: {
					// Offset from the list top at which the item's top is placed so that its
					// bottom, or the replied comment's bottom, lands just above the input bar.
					// Example: 1920 screen, 600 item, 800 keyboard, 60 top, 150 toolbar, 120
					// bottom bar, 40 commentOffset gives 1920-600-800-60-150-120+40 = 230.
					int selection = screenHeight - itemHeight - keyboardHeight
							- visibleTopOffset - toolBarHeight
							- bottomLayout.getHeight() + commentOffset;
					listView.setSelectionFromTop(msg.arg1 + 1, selection);
					break;
				}
				case MessageWhat.MSG_SWITCH_INPUT_MODE: {
					switchInputMode(msg.arg1);
					break;
				}
				case MessageWhat.MSG_SHOW_FACE_EMOJI: {
					// The mode can change before this delayed message is handled; in that case the
					// panel is hidden and the list's bottom padding is put back instead.
					if (inputMode != InputMode.INPUT_MODE_FACE_EMOJI) {
						faceContainer.setVisibility(View.GONE);
						listView.setPadding(
								0,
								0,
								0,
								getResources().getDimensionPixelSize(
										R.dimen.d_55dp));
						break;
					}
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) faceContainer
							.getLayoutParams();

					listView.setPadding(0, 0, 0, 0);
					// When the panel's height does not match the keyboard, it is resized and
					// shown, and the same sizing is applied again 300 ms later by
					// MSG_SHOW_FACE_EMOJI_DELAY.
					if (lp.height != lastKeyboardHeight) {
						lp.height = lastKeyboardHeight;
						faceContainer.setLayoutParams(lp);
						faceContainer.setVisibility(View.VISIBLE);
						sendEmptyMessageDelayed(MessageWhat.MSG_SHOW_FACE_EMOJI_DELAY, 300);
					} else {
						faceContainer.setVisibility(View.VISIBLE);
					}
					break;
				}
				case MessageWhat.MSG_SHOW_FACE_EMOJI_DELAY: {
					if (inputMode != InputMode.INPUT_MODE_FACE_EMOJI) {
						faceContainer.setVisibility(View.GONE);
						listView.setPadding(
								0,
								0,
								0,
								getResources().getDimensionPixelSize(
										R.dimen.d_55dp));
						break;
					}
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) faceContainer
							.getLayoutParams();
					lp.height = lastKeyboardHeight;
					faceContainer.setLayoutParams(lp);
					faceContainer.setVisibility(View.VISIBLE);
					listView.setPadding(0, 0, 0, 0);
					break;
				}
				// Undoes the fixed pixel height set when the input mode changed, so the list (or
				// its refresh wrapper) fills the remaining space again with weight 1.
				case MessageWhat.MSG_RESTORE_LIST_HEIGHT: {
                    if(useRefreshView){
                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) refreshView
                                .getLayoutParams();
                        lp.weight = 1;
                        lp.height = 0;
                        refreshView.setLayoutParams(lp);
                    }else{
                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) listView
                                .getLayoutParams();
                        lp.weight = 1;
                        lp.height = 0;
                        listView.setLayoutParams(lp);
                    }

					break;
				}
				case MessageWhat.MSG_REFRESH_LIST: {
					updateList();
					break;
				}
				default:
					break;
				}
			}

		};

		// Shows the posts cached by onPause right away, before any network result comes in.
		dynamicList = DanceCircleCache.getInstance().getCircles();
		adapter.setDataList(dynamicList);

	}

	@Override
	protected void initListener() {
		registerKeyboardListener();
		replySubmitButton.setOnClickListener(this);
		avatarFrame.setOnClickListener(this);
		toastLayout.setOnClickListener(this);
		// The face edit text reports its input type: the text class means keyboard mode, any other
		// type means the face panel.
		editText.setOnInputTypeChangerListener(new FaceEditText.OnInputTypeChangeListener() {

			@Override
			public void onInputTypeChanged(int type) {
				if (InputType.TYPE_CLASS_TEXT == type) {
					if (switchInputMode(InputMode.INPUT_MODE_INPUT)) {
                        // Only when the mode really changed, the list is fixed at its current
                        // pixel height with weight 0, so it does not jump while the keyboard and
                        // the panel swap; MSG_RESTORE_LIST_HEIGHT restores the weighted layout 400
                        // ms later.
                        if (useRefreshView) {
                            int height = refreshView.getHeight();
                            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) refreshView
                                    .getLayoutParams();
                            lp.weight = 0;
                            lp.height = height;
                            refreshView.setLayoutParams(lp);
                        } else {
                            int height = listView.getHeight();
                            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) listView
                                    .getLayoutParams();
                            lp.weight = 0;
                            lp.height = height;
                            listView.setLayoutParams(lp);
                        }

						handler.sendEmptyMessageDelayed(
								MessageWhat.MSG_RESTORE_LIST_HEIGHT, 400);
					}
				} else {
					if (switchInputMode(InputMode.INPUT_MODE_FACE_EMOJI)) {
                        if(useRefreshView){
                            int height = refreshView.getHeight();
                            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) refreshView
                                    .getLayoutParams();
                            lp.weight = 0;
                            lp.height = height;
                            refreshView.setLayoutParams(lp);
                        }else{
                            int height = listView.getHeight();
                            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) listView
                                    .getLayoutParams();
                            lp.weight = 0;
                            lp.height = height;
                            listView.setLayoutParams(lp);
                        }

						handler.sendEmptyMessageDelayed(
								MessageWhat.MSG_RESTORE_LIST_HEIGHT, 400);
					}

				}

			}
		});
		adapter.setItemActionListener(new CircleAdapter.OnItemActionListener() {

			@Override
			public void onItemAction(View view, int position) {
				switch (view.getId()) {
				case R.id.tv_comment:
					// Falls back to the toolbar height while the layout listener has not yet
					// measured a visible frame.
					if (visibleTopOffset <= 0) {
						visibleTopOffset = toolBar.getHeight();
					}
					replyItemPosition = position;
					replyType = 0;
					replyToUserId = null;
					replyToMUserId = null;
					replyToNickname = null;
					replyEditText.setHint("评论");
					// The post id becomes the draft key, so text typed for this post comes back
					// the next time it is opened.
					replyEditText.setTag(adapter.getDataList().get(position).dynamic_id);
					// Kept as pendingMessage, with the data index in arg1; the layout listener
					// sends it 50 ms after the keyboard appears.
					pendingMessage = Message.obtain(handler,
							MessageWhat.MSG_FORCE_LIST_SCROLL, replyItemPosition, 0);
					switchInputMode(InputMode.INPUT_MODE_INPUT);
					// Type 0 measures only the item height and sets commentOffset to 0, so the
					// item's own bottom sits above the input bar.
					scrollToComment(position, 0);
					break;
				default:
					break;
				}
			}
		});

		adapter.setCommentActionListener(new CircleAdapter.OnCommentActionListener() {

			@Override
			public void onCommentAction(int position, int commentIndex,
					int viewPosition) {
				if (visibleTopOffset <= 0) {
					visibleTopOffset = toolBar.getHeight();
				}
				replyItemPosition = position;
				// Stored as the difference of the two indexes; scrollToComment uses it as the row
				// index inside the comment list to find the row whose bottom should line up.
				replyCommentIndex = commentIndex - viewPosition;
				replyType = 1;
				// The reply target (ids and nickname) is read from the post's comment list by
				// commentIndex and later copied into the submit callback.
				CommentItem commentItem = adapter.getDataList().get(position).comm_list
						.get(commentIndex);
				replyToUserId = commentItem.user_id;
				replyToMUserId = commentItem.m_user_id;
				replyToNickname = commentItem.nickname;
				pendingMessage = Message.obtain(handler,
						MessageWhat.MSG_FORCE_LIST_SCROLL, replyItemPosition, 0);
				replyEditText.setHint("回复 " + replyToNickname + ":");
				// The comment id becomes the draft key, so replies to different comments keep
				// separate drafts.
				replyEditText.setTag(adapter.getDataList().get(position).comm_list
						.get(commentIndex).comm_id);
				switchInputMode(InputMode.INPUT_MODE_INPUT);
				scrollToComment(position, 1);
			}
		});
		faceContainer.setOnFaceClickListener(new FaceContainer.OnFaceClickListener() {

			@Override
			public void onFaceSelected(FaceInfo info) {
				replyEditText.insertText(info.faceText);
			}

			@Override
			public void onDelete() {
				replyEditText.deleteBackward();
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Set on the first scroll state change and never cleared, so no load-more request
				// is made before the user has scrolled at least once.
				userScrolled = true;
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// totalItemCount includes the header; e.g. with pageSize 9 and 10 rows, seeing the
				// last row makes this true.
				boolean loadMore = totalItemCount > pageSize
						&& (firstVisibleItem + visibleItemCount >= totalItemCount);

				// Only the move into the bottom can start a request; while the list stays at the
				// bottom, later scroll callbacks return here.
				if (wasAtBottom && loadMore) {
					return;
				}
				wasAtBottom = loadMore;

				if (userScrolled && loadMore && !refreshing
						&& !loadingMore && DeviceUtils.isNetworkConnected()
						&& !noMoreData) {
					loadingMore = true;
					// The id of the last loaded post is the cursor for the next page.
					String lastId = dynamicList.get(dynamicList.size() - 1).dynamic_id;
					ApiManager.getInstance().getGroupApi()
							.getDanceCircleList(CircleFragment.this, pageSize, lastId);
				}
			}
		});
        if(useRefreshView){
            refreshView.setOnRefreshListener(new CircleRefreshView.OnCircleRefreshListener() {
                @Override
                public void onRefresh(View view) {
                    long now = System.currentTimeMillis();
                    // Refreshes closer than 3 seconds apart, or made while a request is running,
                    // are refused; finishRefresh still stops the pull indicator.
                    if(Math.abs(now - lastRefreshTime) < 3000 || refreshing || loadingMore){
                        refreshView.finishRefresh();
                        return;
                    }
                    refreshDynamics();
                }
            });
        }
	}
	private void initPageSize(){
		MyApplication application = MyApplication.getInstance();
		DisplayMetrics dm = ViewUtils.getDisplayMetrics(application);
		// Height in dp, e.g. 1920 px at density 3 gives 640 dp and so a page size of 10.
		float height = dm.heightPixels / dm.density;
		if (height < 500) {
			pageSize = 7;
		} else if (height < 600) {
			pageSize = 9;
		} else if (height < 700) {
			pageSize = 10;
		} else {
			pageSize = 11;
		}
	}
	private void initToolBar() {
		toolBar.setHeaderTitlesSimple(null,
				getString(R.string.menu_2_text), "发舞友圈");
		// Logs a tracking event and then opens the screen for posting a new entry.
		toolBar.setOnClickRight(new ToolBarView.OnHeaderItemClickListener() {

			@Override
			public void onHeaderItemClick(View v) {
				MobclickAgent.onEvent(callback,
						TrackingConstants.Codes.wyqfb);
				Intent intent = new Intent(callback, SendDynamicActivity.class);
				startActivity(intent);
			}
		});

	}

	/**
	 * Returns false when the mode is already active or the activity is finishing; callers change
	 * the list height only on true. Because inputMode is set before the branch, a re-entrant call
	 * for the same mode returns at the first check.
	 */
	private synchronized boolean switchInputMode(int mode) {
		if (inputMode == mode || getActivity().isFinishing()) {
			return false;
		}
		// Read lazily, since the toolbar may still have no height when the view is first built.
		if (toolBarHeight <= 0) {
			toolBarHeight = toolBar.getHeight();
		}
		if (tabHost == null) {
			tabHost = (FragmentTabHost) callback.findViewById(android.R.id.tabhost);
		}
		inputMode = mode;
		switch (inputMode) {
		case InputMode.INPUT_MODE_INPUT:
			bottomLayout.setVisibility(View.VISIBLE);
			listView.setPadding(0, 0, 0, 0);
			hideTab();
			if (faceContainer != null) {
				faceContainer.setVisibility(View.GONE);
				listView.setPadding(
						0,
						0,
						0,
						getResources().getDimensionPixelSize(
								R.dimen.d_55dp));
			}
			// Shows the keyboard and hides the tab host, then refills the text from the draft
			// saved for the current tag, if there is one, with the cursor at its end.
			SoftInputUtils.showSoftInputFromView(replyEditText);
			tabHost.setVisibility(View.GONE);
			String id = (String) replyEditText.getTag();
			String draft = replyDrafts.get(id);
			if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(draft)) {
				replyEditText.setText(draft);
				replyEditText.setSelection(draft.length());
			}
			editText.setInputType(InputType.TYPE_CLASS_TEXT);
			break;
		// The keyboard is hidden here; the panel is sized to lastKeyboardHeight later, by
		// MSG_SHOW_FACE_EMOJI, once the layout listener sees the keyboard close.
		case InputMode.INPUT_MODE_FACE_EMOJI:
			bottomLayout.setVisibility(View.VISIBLE);
			hideTab();
			SoftInputUtils.hideSoftInputFromView(replyEditText);
			tabHost.setVisibility(View.GONE);
			editText.setInputType(InputType.TYPE_CLASS_NUMBER);

			faceContainer.setVisibility(View.VISIBLE);

			break;
		// Closing saves whatever text is there, including empty text, under the current tag, then
		// clears the text and tag so the next target starts blank.
		case InputMode.INPUT_MODE_HIDDEN:
			SoftInputUtils.hideSoftInputFromView(replyEditText);
			bottomLayout.setVisibility(View.GONE);
			listView.setPadding(
					0,
					0,
					0,
					getResources().getDimensionPixelOffset(
							R.dimen.d_55dp));
			updateTabVisibility();
			tabHost.setVisibility(View.VISIBLE);
			id = (String) replyEditText.getTag();
			if (!TextUtils.isEmpty(id)) {
				replyDrafts.put(id, replyEditText.getText().toString());
			}
			replyEditText.setText("");
			replyEditText.setTag(null);
            // Puts back the weighted layout in case the input mode changed again before
            // MSG_RESTORE_LIST_HEIGHT ran.
            if(useRefreshView){
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) refreshView
                        .getLayoutParams();
                lp.weight = 1;
                lp.height = 0;
                refreshView.setLayoutParams(lp);
            }else{
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) listView
                        .getLayoutParams();
                lp.weight = 1;
                lp.height = 0;
                listView.setLayoutParams(lp);
            }

			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * The live layout is shown only when the user is logged in and the popup flag from UserPrefs
	 * is false.
	 */
	private void updateTabVisibility() {
		boolean dynamicCircleTabDisplay = UserPrefs.getInstance()
				.isClickZbPopup();
		LinearLayout liveLayout = ((MainActivity) getActivity()).liveLayout;
		if (!dynamicCircleTabDisplay && UserPrefs.getInstance().isLoginState()) {
			liveLayout.setVisibility(View.VISIBLE);
		} else {
			liveLayout.setVisibility(View.GONE);
		}
	}

	private void hideTab() {
		LinearLayout liveLayout = ((MainActivity) getActivity()).liveLayout;
		liveLayout.setVisibility(View.GONE);
	}

	/**
	 * @param position
	 * @param type
	 *            0 - comment; 1-reply;
	 */
	private void scrollToComment(int position, int type) {
		// Child index = data index - first visible position + 1 for the header; e.g. data index 4
		// with first visible 3 gives child 2. When the item is off screen the child is null and
		// the previous itemHeight and commentOffset are kept.
		int firstVisiblePos = listView.getFirstVisiblePosition();
		View itemView = listView.getChildAt(position - firstVisiblePos + 1);
		if (itemView != null) {
			itemHeight = itemView.getHeight();
			if (type == 1) {
				MyNotScrollListView list = (MyNotScrollListView) itemView
						.findViewById(R.id.commentList);
				if (list != null) {
					int visiblePostion = list.getFirstVisiblePosition();
					View commentChild = list.getChildAt(replyCommentIndex
							- visiblePostion);
					if (commentChild != null) {
						int bottom;
						View subView;
						commentOffset = 0;
						// Walks up from the comment row to the item view, adding at each level the
						// gap between the child's bottom and its parent's height; the sum is the
						// distance from the comment's bottom to the item's bottom.
						do {
							bottom = commentChild.getBottom();
							subView = (View) commentChild.getParent();
							if (subView != null) {
								commentOffset += subView.getHeight() - bottom;
							}
							commentChild = subView;
						} while (commentChild != null
								&& commentChild != itemView);
					}

				}
			} else {
				commentOffset = 0;
			}

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The keyboard listener ignores layout passes while this is false, so another screen's
		// keyboard does not change this fragment's mode.
		visible = true;
		UserPrefs.UserInfoStore userInfo = UserPrefs.getInstance()
				.getUserInfo();
		// The header and a possible refresh run only when a user id is stored.
		if (!TextUtils.isEmpty(userInfo.getUserId())) {
			if (!EventBus.getDefault().isRegistered(this)) {
				EventBus.getDefault().register(this);
			}
			refreshBanner();
			selfNickView.setText(userInfo.getNickName());
			if (!TextUtils.isEmpty(userInfo.getAvatarAddress())) {
			    ImageLoader.loadHead(this,userInfo.getAvatarAddress(),selfAvatarView);
			} else {
				selfAvatarView
						.setImageResource(R.mipmap.icon_default_head);
			}
			String userId = userInfo.getUserId();
			if (DeviceUtils.isNetworkConnected() && !TextUtils.isEmpty(userId)) {
				// Refreshes only if the last successful load is more than 120 seconds away from
				// now; the absolute value also covers a recorded time in the future.
				if (Math.abs(SyncTimeRecorder.getInstance()
						.getLastRequestTime()
						- System.currentTimeMillis()) > 120 * 1000) {
					refreshDynamics();
				}
			}
		}
	}
    private long lastRefreshTime;
	/**
	 * A null cursor asks for the first page; clearing noMoreData and loadingMore lets load-more
	 * work again after the refresh, and the time feeds the 3-second pull-to-refresh limit.
	 */
	private void refreshDynamics() {
		refreshing = true;
		loadingMore = false;
		noMoreData = false;
		ApiManager.getInstance().getGroupApi().getDanceCircleList(CircleFragment.this, pageSize, null);
        lastRefreshTime = System.currentTimeMillis();
	}

	public void refreshBanner() {
		// Counts unread notices in the background; when there are any, the strip is shown and
		// filled with the first unread sender's avatar and a text that includes the count.
		CircleMessageDao.countUnread(new LongCallback() {

			@Override
			public void onLongValue(long value) {
				int unread = (int) value;
				if (unread > 0) {
					toastLayout.setVisibility(View.VISIBLE);
                    CircleMessageDao.loadFirstUnread(new ValueCallback<CircleMessage>() {
                        @Override
                        public void onValue(CircleMessage msg) {
                            ImageLoader.loadRounded(this,ImageUrlUtils.stripQuery(msg.avatar ),toastAvatar);
                            String text = "收到" + unread + "条信息，点击查看";
                            toastText.setText(text);
                        }
                    });

				} else {
					toastLayout.setVisibility(View.GONE);
				}
			}
		});
		// The banner shows the user's own avatar, or the default banner image when there is none.
		String avatar = UserPrefs.getInstance().getUserInfo()
				.getAvatarAddress();
		if (!TextUtils.isEmpty(avatar)) {
            ImageLoader.loadWhitePlaceholder(this,avatar,bannerView);
		} else {
			bannerView.setImageResource(R.mipmap.circle_banner);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		visible = false;
		// Saves the current list to the cache that initData reads, so the next creation shows it
		// immediately.
		DanceCircleCache.getInstance().saveCircles(adapter.getDataList());
	}

	/**
	 * The three states of the bottom bar, used by switchInputMode and the keyboard listener.
	 */
	private interface InputMode {
		/**
		 * Input bar hidden
		 */
		public static final int INPUT_MODE_HIDDEN = 1;
		/**
		 * Soft keyboard input
		 */
		public static final int INPUT_MODE_INPUT = 2;
		/**
		 * Face Emoji View
		 */
		public static final int INPUT_MODE_FACE_EMOJI = 3;

	}

	/**
	 * Values for Message.what, handled by the Handler built in initData.
	 */
	private interface MessageWhat {
		public static final int MSG_FORCE_LIST_SCROLL = 1;
		public static final int MSG_SWITCH_INPUT_MODE = 2;
		public static final int MSG_SHOW_FACE_EMOJI = 3;
		public static final int MSG_SHOW_FACE_EMOJI_DELAY = 4;
		public static final int MSG_RESTORE_LIST_HEIGHT = 5;
		public static final int MSG_REFRESH_LIST = 6;

	}

	private void registerKeyboardListener() {
		// Keyboard height = screen height - bottom of the visible frame; e.g. 1920 - 1120 = 800. A
		// difference no greater than the frame's top inset is treated as no keyboard.
		rootActivityView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						if (!visible) {
							return;
						}
						Rect rect = new Rect();
						// 获取root在窗体的可视区域
						rootActivityView.getWindowVisibleDisplayFrame(rect);
						visibleTopOffset = rect.top;
						// keyboard height, 0 when hidden
						int heightDifference = screenHeight - rect.bottom;
						if (heightDifference <= rect.top) {
							heightDifference = 0;
						}

						// Acts only when the height changes, since global layout fires for every
						// layout pass.
						if (heightDifference != keyboardHeight) {
							keyboardHeight = heightDifference;
							if (keyboardHeight > 0) {
								lastKeyboardHeight = keyboardHeight;
							}
							if (keyboardHeight == 0) {
								listView.setPadding(
										0,
										0,
										0,
										getResources().getDimensionPixelSize(
												R.dimen.d_55dp));
								// A keyboard that closes in face mode was closed to show the
								// panel, so the panel is shown after 100 ms; in any other mode the
								// user closed it, so the bar is hidden after 100 ms.
								if (InputMode.INPUT_MODE_FACE_EMOJI == inputMode) {
									handler.sendEmptyMessageDelayed(
											MessageWhat.MSG_SHOW_FACE_EMOJI,
											100);
								} else {
									android.os.Message msg = Message.obtain(handler,
											MessageWhat.MSG_SWITCH_INPUT_MODE,
											InputMode.INPUT_MODE_HIDDEN, 0);
									handler.sendMessageDelayed(msg, 100);
								}
							} else {
								listView.setPadding(0, 0, 0, 0);
								// The keyboard has just appeared, so the scroll saved when the
								// comment was tapped can now use the real keyboard height; it is
								// cleared so it runs once.
								if (pendingMessage != null) {
									handler.sendMessageDelayed(pendingMessage,
											50);
									pendingMessage = null;
								}
							}
						}
					}
				});
	}

	@Override
	public boolean onKey(int keyCode, KeyEvent event) {
		boolean consumed = false;
		// Back closes the input bar and is consumed; with the bar hidden it is left to the host.
		if (InputMode.INPUT_MODE_HIDDEN != inputMode && KeyEvent.KEYCODE_BACK == keyCode) {
			switchInputMode(InputMode.INPUT_MODE_HIDDEN);
			consumed = true;
		}
		return consumed;
	}

	@Override
	public boolean dispatchTouch(MotionEvent ev) {
		boolean consumed = false;
		// A touch down inside the list while the bar is open closes the bar and consumes the
		// event.
		if (MotionEvent.ACTION_DOWN == ev.getAction()
				&& InputMode.INPUT_MODE_HIDDEN != inputMode
				&& ViewUtils.isPointInsideView(listView, ev)) {
			switchInputMode(InputMode.INPUT_MODE_HIDDEN);
			consumed = true;
		}
		return consumed;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_reply_submit: {
			String oldContent = replyEditText.getText().toString();
			// Face text is converted to tags before sending; empty or whitespace-only content only
			// shows a toast.
			String text = FaceUtils.replaceFaceTextWithTags(oldContent);
			if (TextUtils.isEmpty(text) || text.trim().length() == 0) {
				ToastUtils.showShortToast(getActivity(), "评论内容不能为空");
				break;
			}
			if (!DeviceUtils.isNetworkConnected()) {
				ToastUtils.showShortToast(getActivity(),
						R.string.network_unavailable);
				return;
			}
			// The target is copied into the callback now, because the reply fields are overwritten
			// by the next tap before the response arrives.
			String dyId = adapter.getDataList().get(replyItemPosition).dynamic_id;
			CommentSubmitCallback submitCallback = new CommentSubmitCallback(dyId,
					replyType, replyToUserId, replyToMUserId, replyToNickname,
					text);
			// The draft key and the unconverted text go with the request, so a failed request can
			// put the text back.
			submitCallback.draftKey = (String) replyEditText.getTag();
			submitCallback.draftText = oldContent;
			// Replies are sent with type "3" and comments on the post with type "2".
			String commentType = (replyType == 1) ? "3" : "2";
			ApiManager.getInstance().getGroupApi().addComment(submitCallback,text, commentType,dyId,replyToUserId);
			// Cleared before hiding, so an empty draft is saved for this target and the submitted
			// text is not restored later unless the request fails.
			replyEditText.setText("");
			switchInputMode(InputMode.INPUT_MODE_HIDDEN);
			break;
		}
		case R.id.fl_touxiang: {
			// Opens the user's own circle, adding the nickname and avatar only when they are set.
			Intent intent = new Intent(getActivity(), UserCircleActivity.class);
			UserPrefs.UserInfoStore userInfo = UserPrefs.getInstance().getUserInfo();
			intent.putExtra("user_id", userInfo.getUserId());
			if (!TextUtils.isEmpty(userInfo.getNickName())) {
				intent.putExtra("nickname", userInfo.getNickName());
			}
			if (!TextUtils.isEmpty(userInfo.getAvatarAddress())) {
				intent.putExtra("avatar", userInfo.getAvatarAddress());
			}
			startActivity(intent);
			break;
		}
		// Both title-bar buttons open the same posting screen.
		case R.id.btnTitleRight: {
			Intent intent = new Intent(callback, SendDynamicActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.ll_toast: {
			Intent intent = new Intent(getActivity(),
					CircleMessageActivity.class);
			intent.putExtra("type", 0);
			startActivity(intent);
			break;
		}
		case R.id.ivTitleRight: {
			Intent intent = new Intent(callback, SendDynamicActivity.class);
			startActivity(intent);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Carries the target and text of one submitted comment, kept apart from the fragment's reply
	 * fields, which change with each new tap.
	 */
	class CommentSubmitCallback implements ResultCallback {
		String dynamicId;
		int replyType;
		String replyToUserId;
		String replyToMUserId;
		String replyToNickname;
		String content;
		String draftKey;
		String draftText;

		public CommentSubmitCallback(String dynamicId, int replyType,
				String replyToUserId, String replyToMUserId,
				String replyToNickname, String content) {
			this.dynamicId = dynamicId;
			this.replyType = replyType;
			this.replyToUserId = replyToUserId;
			this.replyToMUserId = replyToMUserId;
			this.replyToNickname = replyToNickname;
			this.content = content;
		}

		@Override
		public void onFailure(int requestCode, String msg) {
			// Restores the submitted text as the draft for its target, since submitting saved an
			// empty draft there.
			if (!TextUtils.isEmpty(draftKey)) {
				replyDrafts.put(draftKey, draftText);
			}
			if (getActivity() != null) {
				ToastUtils.showShortToast(getActivity(), "评论发送失败");
			}
		}

		@Override
		public void onSuccess(int statusCode, String msg, Object obj) {
			MobclickAgent.onEvent(getActivity(),
					TrackingConstants.Codes.wyqpls);
			if (obj != null) {
				// On success the new comment is added locally with the server's record_id instead
				// of reloading the feed.
				String commentId = ((MapEntity) obj).res_data.get("record_id");
				DanceCircleItem item = findItemById(dynamicId);
				if (item != null) {
					// The post is found again by id, because the list may have been refreshed or
					// reordered since the comment was sent.
					if (item.comm_list == null) {
						item.comm_list = new ArrayList<CommentItem>();
					}
					UserPrefs.UserInfoStore userInfo = UserPrefs.getInstance()
							.getUserInfo();
					String userId = userInfo.getUserId();
					String nickName = userInfo.getNickName();
					if (TextUtils.isEmpty(nickName)) {
						nickName = "自己";
					}
					CommentItem commentItem = new CommentItem(commentId,
							userId, userInfo.getMUserId(), nickName,
							replyToUserId, replyToNickname, content,
							FaceUtils.replaceTagsWithFaceText(content), null,
							DateUtil.getDate(System
									.currentTimeMillis()));
					item.comm_list.add(commentItem);
					adapter.notifyDataSetChanged();
					// A notice is sent unless the user commented on their own post without a reply
					// target.
					if (!userId.equals(item.user_id) || replyToUserId != null) {
						String to_muser_id;
						// Comments notify the post's owner; replies notify the author of the
						// replied comment.
						if (replyType == 0) {
							to_muser_id = item.m_user_id;
						} else {
							to_muser_id = replyToMUserId;
						}
						// The notice's image is the post's first picture, or the cover picture of
						// its attached data when there are no pictures.
						String img = null;
						if (item.pic_list != null && item.pic_list.size() > 0) {
							img = item.pic_list.get(0);
						}
						if (img == null && item.dyna_para != null
								&& item.dyna_para.para != null) {
							img = item.dyna_para.para.cover_pic;
						}
                        XmppMessageHelper.sendCircleNotice(to_muser_id, item.dynamic_id, content, -1,
                                item.video_img, img, item.content, replyToUserId, replyToNickname);
					}
				}
			}
		}

	}

	/**
	 * Linear search returning the first post with this id, or null; id must not be null.
	 */
	private DanceCircleItem findItemById(String id) {
		DanceCircleItem temp = null;
		List<DanceCircleItem> groupList = adapter.getDataList();
		for (int i = 0; i < groupList.size(); i++) {
			if (id.equals(groupList.get(i).dynamic_id)) {
				temp = groupList.get(i);
				break;
			}
		}
		return temp;
	}

	/**
	 * Set when a page returns fewer than pageSize posts or load-more returns nothing; it blocks
	 * further load-more until refreshDynamics clears it.
	 */
	private boolean noMoreData;
	private boolean initialized;

	/**
	 * Runs on the Handler's thread after processDynamicList; a refresh replaces the list and a
	 * load-more appends to it, and both flags are then cleared. With neither flag set, pendingList
	 * is not used.
	 */
	private void updateList() {
		if (!initialized) {
			initialized = true;
		}
		if (refreshing) {
			dynamicList = pendingList;
		} else if (loadingMore) {
			dynamicList.addAll(pendingList);
		}
		adapter.setDataList(dynamicList);
		adapter.notifyDataSetChanged();
		refreshing = false;
		loadingMore = false;
		if (noMoreData) {
		}
	}

	/**
	 * Written by the processing thread and read in updateList once MSG_REFRESH_LIST is handled.
	 */
	private List<DanceCircleItem> pendingList;

	/**
	 * Runs on a background thread: it flags a short page, prepares faceContent for posts and
	 * comments, and fills in a fixed placeholder nickname wherever one is missing.
	 */
	private synchronized void processDynamicList(List<DanceCircleItem> result) {
		if (result.size() < pageSize) {
			noMoreData = true;
		}
		for (DanceCircleItem temp : result) {
			temp.faceContent = FaceUtils.replaceTagsWithFaceText(temp.content);
			if (temp.comm_list != null && temp.comm_list.size() > 0) {
				for (CommentItem item : temp.comm_list) {
					item.faceContent = FaceUtils
							.replaceTagsWithFaceText(item.content);
					if (TextUtils.isEmpty(item.nickname)) {
						item.nickname = "匿名";
					}
					if (!TextUtils.isEmpty(item.to_user_id)) {
						if (TextUtils.isEmpty(item.to_nickname)) {
							item.to_nickname = "匿名";
						}
					}
				}
			}
			if (temp.like_list != null && temp.like_list.size() > 0) {
				for (LikeItem item : temp.like_list) {
					if (TextUtils.isEmpty(item.nickname)) {
						item.nickname = "匿名";
					}
				}
			}

		}
		// The result is handed to the Handler instead of the adapter, so the list's data changes
		// only on the Handler's thread.
		pendingList = result;
		handler.sendEmptyMessage(MessageWhat.MSG_REFRESH_LIST);
	}

	/**
	 * Stops the pull indicator and clears both flags, so the next scroll or pull can try again.
	 */
	@Override
	public void onFailure(int requestCode, String msg) {
		super.onFailure(requestCode, msg);
		adapter.setShowPlaceholder(true);
        if(useRefreshView){
            refreshView.finishRefresh();
        }
		refreshing = false;
		loadingMore = false;
	}
	@Override
	public void onSuccess(int statusCode, String msg, Object obj) {
		super.onSuccess(statusCode, msg, obj);
		boolean dataChanged = false;
        if(useRefreshView){
            refreshView.finishRefresh();
        }
		adapter.setShowPlaceholder(true);
		if (obj != null) {
			switch (statusCode) {
			// Only statusCode 1003 is handled; other status codes leave the list as it is.
			case 1003:
				DanceCircleEntity resEntity = (DanceCircleEntity) obj;
				if (resEntity.isSuccess()) {
					if (resEntity.res_data != null) {
						final List<DanceCircleItem> list = resEntity.res_data.list;
						// A non-empty page goes to the background thread, and its flags are
						// cleared later in updateList; empty pages are handled directly below.
						if (list != null && list.size() > 0) {
							dataChanged = true;
							Thread t = new Thread() {

								@Override
								public void run() {
									processDynamicList(list);
								}
							};
							t.start();
						} else if (refreshing) {
							dynamicList = null;
							listView.setSelection(0);
						} else if (loadingMore) {
							noMoreData = true;

						}
					} else {
						if (refreshing) {
							dynamicList = null;
						} else if (loadingMore) {
							noMoreData = true;

						}
					}
					// Recorded only for successful responses; onResume compares against this time
					// before refreshing again.
					SyncTimeRecorder.getInstance().setLastRequestTime(
							System.currentTimeMillis());
				}
				// With no background work started, the result is applied here and both flags are
				// cleared right away.
				if (!dataChanged) {
					adapter.setDataList(dynamicList);
					adapter.notifyDataSetChanged();
					refreshing = false;
					loadingMore = false;
					if (noMoreData) {
					}
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * greenrobot EventBus calls methods with this name on the main thread; each key below is
	 * handled in its own branch.
	 */
	public void onEventMainThread(EventEntity event) {
		if ("EVENT_KEY_CIRCLEDETAIL_DATA_ISCHANGE".equals(event.key)) {
			Logger.d("xxx", "EVENT_KEY_CIRCLEDETAIL_DATA_ISCHANGE");
			DanceCircleItem value = (DanceCircleItem) event.value;
			// Replaces the changed post at the same index, so its position in the list is kept.
			int count = dynamicList == null ? 0 : dynamicList.size();
			for (int i = 0; i < count; i++) {
				if (dynamicList.get(i).dynamic_id.equals(value.dynamic_id)) {
					dynamicList.remove(i);
					dynamicList.add(i, value);
					adapter.notifyDataSetChanged();
					break;
				}
			}
			return ;
		}else if ("circle_dynamic_notice".equals(event.key)) {
			// The banner is refreshed for every notice, and the post is then updated only if it is
			// in the loaded list.
			refreshBanner();
			if(event.value instanceof CircleMessage){
				CircleMessage notice = (CircleMessage) event.value;
				if(dynamicList != null && dynamicList.size() > 0){
					DanceCircleItem itemById = adapter.findItemById(notice.dynamic_id);
					if(itemById == null){
						return ;
					}
					// A like is added at the front and repeated likes are removed; any other
					// notice is added as a new comment at the end.
					if(notice.like > 0){
						if(itemById.like_list == null){
							itemById.like_list = new ArrayList<>();
						}
						LikeItem like = new LikeItem(notice.user_id,notice.nickname,null);
						itemById.like_list.add(0,like);
						ListUtil.removeRepeat(itemById.like_list);
						adapter.notifyDataSetChanged();
					}else{
						if(itemById.comm_list == null){
							itemById.comm_list = new ArrayList<>();
						}
						CommentItem comm = new CommentItem(notice.msgid,notice.user_id,notice.m_user_id,notice.nickname,notice.to_user_id,notice.to_nickname
								,notice.comment_content, FaceUtils.replaceTagsWithFaceText(notice.comment_content),null, DateUtil.getDate(System.currentTimeMillis()));
						itemById.comm_list.add(comm);
						adapter.notifyDataSetChanged();
					}
				}
			}
			
			return ;
		}else if ("AVATAR_DOWNLOADED".equals(event.key)) {
			String avatar = UserPrefs.getInstance().getUserInfo()
					.getAvatarAddress();
			if (!TextUtils.isEmpty(avatar)
					&& ImageUrlUtils.stripQuery(avatar).equals(event.value)) {
				// Decodes the downloaded avatar to the banner's size on a worker thread, then
				// posts AVATAR_FGLASS so the bitmap is applied on the main thread.
				Thread t = new Thread() {
					public void run() {
						String avatar = UserPrefs.getInstance().getUserInfo()
								.getAvatarAddress();
						File file = DanceFileUtil.getAvatarImage(ImageUrlUtils
								.stripQuery(avatar));
						if (file.exists()) {
							bannerBitmap = ImageUtils.decodeThumbnail(file,
									bannerView.getWidth(),
									bannerView.getHeight());
							if (bannerBitmap == null) {
								bannerPath = null;
							} else {
								bannerPath = file.getAbsolutePath();
							}
							EventEntity event = new EventEntity(
									"AVATAR_FGLASS", avatar);
							EventBus.getDefault().post(event);

						}
					};
				};
				t.start();
			}
			return ;
		} else if ("AVATAR_FGLASS".equals(event.key)) {
			String avatar = UserPrefs.getInstance().getUserInfo()
					.getAvatarAddress();
			// Applies the bitmap only if the user's avatar is still the one that was decoded.
			if (!TextUtils.isEmpty(avatar) && avatar.equals(event.value)
					&& bannerBitmap != null) {
				bannerView.setImageBitmap(bannerBitmap);
			}
			return ;
		}else if("DANCE_CIRCLE_CHANGE".equals(event.key)){
			refreshDynamics();
		}else if("dance_circle_change_zhibo".equals(event.key)){
			refreshDynamics();
		}else if ("DYNAMIC_CIRCLE_DELETE".equals(event.key)) {
			if (event.value != null && event.value instanceof String) {
				String dynamicId = (String) event.value;
				// Removes the post from the adapter's list; when the list becomes empty,
				// initialized is cleared.
				DanceCircleItem itemById = findItemById(dynamicId);
				if (itemById != null) {
					adapter.getDataList().remove(itemById);
					adapter.notifyDataSetChanged();
				}

			}
			if (adapter.getDataList() == null
					|| adapter.getDataList().size() == 0) {
				if (initialized) {
					initialized = false;
				}
			}
			return ;
		} else if ("NOTIFY_DATA_CHANGE".equals(event.key)) {
			// Value 2 drops the cached posts as well as reloading, so stale entries are not shown
			// again.
			if (((Integer) event.value).intValue() == 2) {
				DanceCircleCache.getInstance().saveCircles(null);
                refreshDynamics();
            }
		}
	}


}
