/*
 * Hosts the app's main screen. It is a four-tab FragmentTabHost whose icons carry badges, with
 * login gating, a one-shot location fix, daily task and sign-in popups, and two step-by-step
 * highlight guides. onCreate starts location tracking and initView builds the tabs. initData posts
 * a delayed message that handleMessage turns into a group request, and initListener calls
 * refreshUserState, which requests the task list. Server replies arrive in onSuccess, keyed by
 * method code: the 3043 branch fills taskType and the task ids that the 3041 and 3038 branches
 * read, so those replies depend on the task list having been handled first. onResume recomputes
 * visibility, badges and the bind-phone dialog every time the screen returns, and EventBus events
 * refresh the badges in between.
 */
package com.dralevo.squaredance;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTabHost;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.autoupdatesdk.UICheckUpdateCallback;
import com.dralevo.squaredance.api.AreaAddressManager;
import com.dralevo.squaredance.api.UserConfig;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.api2.UserInfoCallback;
import com.dralevo.squaredance.bean.DownLoadInfo;
import com.dralevo.squaredance.bean.EventEntity;
import com.dralevo.squaredance.http.ResultCallback;
import com.dralevo.squaredance.circle.CircleFragment;
import com.dralevo.squaredance.circle.DanceCircleFragment;
import com.dralevo.squaredance.circle.HomeFragment;
import com.dralevo.squaredance.circle.MessageFragment;
import com.dralevo.squaredance.circle.MyInfoFragment;
import com.dralevo.squaredance.db.CircleMessageDao;
import com.dralevo.squaredance.db.MessageListDao;
import com.dralevo.squaredance.dialog.AttendanceDialog;
import com.dralevo.squaredance.dialog.DialogClickListener;
import com.dralevo.squaredance.dialog.DialogFactory;
import com.dralevo.squaredance.dialog.InviteDialog;
import com.dralevo.squaredance.entity.AttendanceEntity;
import com.dralevo.squaredance.entity.InviteEntity;
import com.dralevo.squaredance.entity.LiveOpenSystemEntity;
import com.dralevo.squaredance.entity.MapEntity;
import com.dralevo.squaredance.entity.MyGroupEntity;
import com.dralevo.squaredance.entity.TaskListEntity;
import com.dralevo.squaredance.listener.ActionCallback;
import com.dralevo.squaredance.listener.IntCallback;
import com.dralevo.squaredance.listener.LocationCallback;
import com.dralevo.squaredance.listener.LongCallback;
import com.dralevo.squaredance.location.LocationHelper;
import com.dralevo.squaredance.location.LocationReceiver;
import com.dralevo.squaredance.login_register.LoginActivity;
import com.dralevo.squaredance.login_register.new_version_login.InputPhoneNoActivity;
import com.dralevo.squaredance.login_register.new_version_login.UserAreaActivity;
import com.dralevo.squaredance.util.DeviceUtils;
import com.dralevo.squaredance.util.ImageUrlUtils;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.utils.DanceFileUtil;
import com.dralevo.squaredance.utils.DownloadManager;
import com.dralevo.squaredance.util.ToastUtils;
import com.dralevo.squaredance.util.TrackingConstants;
import com.dralevo.view.TipImageView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import io.vov.vitamio.utils.Log;

import java.io.File;
import java.util.List;
import java.util.Map;

import zhy.com.highlight.HighLight;
import zhy.com.highlight.interfaces.HighLightInterface;
import zhy.com.highlight.position.OnBottomPosCallback;
import zhy.com.highlight.position.OnLeftPosCallback;
import zhy.com.highlight.shape.BaseLightShape;
import zhy.com.highlight.shape.CircleLightShape;

/**
 * Implements Handler.Callback so the delayed token check posted through handler runs in
 * handleMessage. Implements LocationCallback so the receiver can deliver a fix to
 * onLocationSelected.
 */
public class MainActivity extends BaseActivity implements Handler.Callback, LocationCallback {

	public static boolean DEBUG_MODE = false;

	public LinearLayout tabLayout;
	public FragmentTabHost tabHost;
	/**
	 * Badge-capable tab icons captured by addTab. Each stays null until initView has added its
	 * tab, so the refresh methods and the tab listener that touch them must only run after
	 * initView.
	 */
	public TipImageView messageTip;
	public TipImageView circleTip;
	public TipImageView userTip;
	/**
	 * Forwards location fixes to this activity once onCreate has called setCallback(this). The
	 * same instance is registered and unregistered with the helper, so listener bookkeeping always
	 * refers to one object.
	 */
	private LocationReceiver receiver = new LocationReceiver();
	/**
	 * Application-wide helper taken from MyApplication in onCreate. This activity only registers
	 * its own receiver on it and starts or stops it.
	 */
	private LocationHelper locationHelper;
	public LinearLayout tipsLayout;
	public LinearLayout liveLayout;
	public LinearLayout rechargeLayout;
	private Dialog firstLoginDialog;
	private ImageButton guideButton;
	private ImageView guideImage;
	/**
	 * Created in onSuccess when the server asks for a sign-in or invite prompt. onResume dismisses
	 * whichever is still showing.
	 */
	public AttendanceDialog signPopup;
	public InviteDialog invitePopup;

	/**
	 * Filled by the 3043 branch of onSuccess and read by the 3041 branch. It holds the type of the
	 * last "1" or "2" entry in the latest task list, and resetTaskIds sets it to "".
	 */
	private String taskType;
	/**
	 * Task ids per type from the latest task list. 0 means that type was absent, and the second
	 * loop in the 3043 branch relies on that sentinel.
	 */
	private int registerTaskId;
	private int inviteTaskId;
	private int attendanceTaskId;
	private View dividerView;
	/**
	 * Built with this activity as its Callback, so every message it delivers goes to
	 * handleMessage. It is created during construction, so it uses the main thread's looper.
	 */
	private Handler handler = new Handler(this);

	/**
	 * Becomes true only after the server reports a successful location upload. Nothing in this
	 * class resets it.
	 */
	public boolean hasUploadedLocation = false;
	/**
	 * Set once the first fix has been handled. After that, onRestart no longer restarts location
	 * updates.
	 */
	private boolean hasLocationFix = false;
	/**
	 * Last fix from onLocationSelected. uploadLocation reads these when it builds its request.
	 */
	private double latitude;
	private double longitude;
	/**
	 * Region ids filled asynchronously by resolveRegion. They stay null until its callback
	 * arrives, and checkAddress treats null or empty pid or cid as an unknown region.
	 */
	private String pid;
	private String cid;
	private String did;

	@Override
	protected void initView() {
		// The layout must be set before any findView call below, or every lookup would return
		// null.
		setContentView(R.layout.activity_main);
		// guideLayout is declared further down the class but is assigned here with the other
		// views.
		guideLayout = (LinearLayout) findView(R.id.ll_guide);
		guideImage = (ImageView) findView(R.id.iv_guide_image);
		guideButton = (ImageButton) findView(R.id.ib_guide_btn);
		dividerView = findView(R.id.divider_view);

		tabHost = (FragmentTabHost) findView(android.R.id.tabhost);

		tabLayout = (LinearLayout) findView(R.id.ll_tabHost);

		// setup has to precede addTab. Tab fragments are placed into fl_fragment_container.
		tabHost.setup(this, getSupportFragmentManager(), R.id.fl_fragment_container);
		tabHost.getTabWidget().setDividerDrawable(null);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The order of these calls fixes the tab indices used in onTabChanged: 0 home, 1 message,
		// 2 dance circle, 3 mine.
		addTab(inflater, HomeFragment.class, R.drawable.tab_home_selector, getString(R.string.menu_0_text));
		addTab(inflater, MessageFragment.class, R.drawable.tab_message_selector, getString(R.string.menu_1_text));
		addTab(inflater, DanceCircleFragment.class, R.drawable.tab_dance_circle_selector, getString(R.string.menu_2_text));
		addTab(inflater, MyInfoFragment.class, R.drawable.tab_my_selector, getString(R.string.menu_3_text));

		tabHost.getTabWidget().setDividerDrawable(null);

		// Registers the application's network receiver each time this view is built.
		MyApplication.getInstance().registerNetworkReceiver();

		tipsLayout = (LinearLayout) findView(R.id.main_ll_tips);
		liveLayout = (LinearLayout) findView(R.id.ll_view_zb);
		rechargeLayout = (LinearLayout) findView(R.id.main_recharge);
		Logger.d("token 4=>" + UserPrefs.getSharedInstance().getToken());

		checkAppUpdate();
	}

	/**
	 * Inflates one tab indicator with its icon and title, and uses the title as the tab tag, so
	 * titles must be distinct. It then remembers the icon of any tab that shows a badge.
	 */
	private void addTab(LayoutInflater inflater, Class content, int icon, String title) {
		View view = inflater.inflate(R.layout.layout_main_tab_item, null);
		TipImageView iv_tab = (TipImageView) view.findViewById(R.id.iv_tab);
		TextView tv_tab = (TextView) view.findViewById(R.id.tv_tab);
		iv_tab.setImageResource(icon);
		tv_tab.setText(title);
		TabHost.TabSpec spec = tabHost.newTabSpec(title).setIndicator(view);

		// The null argument means the tab fragment is created without an arguments bundle.
		tabHost.addTab(spec, content, null);
		// keep a reference to the tab icons that show badges
		if (content.getName().equals(MyInfoFragment.class.getName())) {
			userTip = iv_tab;
		} else if (content.getName().equals(MessageFragment.class.getName())) {
			messageTip = iv_tab;
		} else if (content.getName().equals(CircleFragment.class.getName())) {
			circleTip = iv_tab;
		} else if (content.getName().equals(DanceCircleFragment.class.getName())) {
			circleTip = iv_tab;
		}
	}

	@Override
	protected void initData() {
		setTheme(R.style.ActionSheetStyleiOS7);

		// Fires the group request 500 ms later through handleMessage rather than at once.
		handler.sendEmptyMessageDelayed(SEND_TOKEN_CHECK, 500);

	}

	@Override
	protected void initListener() {

		// When the user is logged in, each tab switch logs an analytics event and clears
		// first-visit popups. When logged out, any tab other than home sends the user to the login
		// screen instead.
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				boolean loginState = UserPrefs.getInstance().isLoginState();
				if (loginState) {
					// Switches on getCurrentTab rather than tabId, because tabId is the tab title
					// set in addTab.
					switch (tabHost.getCurrentTab()) {
					case 0:
						MobclickAgent.onEvent(MainActivity.this,TrackingConstants.Codes.tab,TrackingConstants.Labels.tabHome);
						break;
					case 1:

						MobclickAgent.onEvent(MainActivity.this,TrackingConstants.Codes.tab,TrackingConstants.Labels.tabMessage);
						// The first visit to the message tab stores the live popup as clicked and
						// hides it. From then on onResume also keeps liveLayout hidden, because
						// isClickZbPopup returns true.
						boolean mIsShowZB = UserPrefs.getInstance().isClickZbPopup();
						if (!mIsShowZB) {
							UserPrefs.getInstance().setClickZbPopup(true);
							liveLayout.setVisibility(View.GONE);
						}

						break;
					case 2:
						MobclickAgent.onEvent(MainActivity.this,TrackingConstants.Codes.tab,TrackingConstants.Labels.tabDanceCircle);
						break;
					case 3:
						MobclickAgent.onEvent(MainActivity.this,TrackingConstants.Codes.tab,TrackingConstants.Labels.tabMine);
						break;
					case 4:
						// Same first-visit pattern for the recharge hint, which also hides
						// tipsLayout on every visit.
						boolean mIsShowMyOrder = UserPrefs.getInstance().isClickRechargePopup();
						if (!mIsShowMyOrder) {
							UserPrefs.getInstance().setClickRechargePopup(true);
							rechargeLayout.setVisibility(View.GONE);
						}
						MobclickAgent.onEvent(MainActivity.this,TrackingConstants.Codes.tab,TrackingConstants.Labels.tabRecharge);
						tipsLayout.setVisibility(View.GONE);
						break;
					default:
						break;
					}
				}
				// every tab except the home tab requires a login
				if (tabHost.getCurrentTab() != 0 && !loginState) {
					Logger.d("MainActivity", "otherToken=>" + UserConfig.getInstance().getCoachToken() + "\notherUserId:" + UserConfig.getInstance().getCoachUserId());
					// Passes the selected index as current_index, the same extra that onNewIntent
					// reads to select a tab.
					startActivity(new Intent(MainActivity.this, LoginActivity.class).putExtra("current_index", tabHost.getCurrentTab()));
					tipsLayout.setVisibility(View.GONE);
					userTip.setShowDot(false);
					rechargeLayout.setVisibility(View.GONE);

				}

			}
		});

		// Starts the task-list request chain, whose reply is handled in the 3043 branch of
		// onSuccess.
		refreshUserState();
		Logger.trace();
	}

	/**
	 * The message code handled in handleMessage. initData and the message-count event both post it
	 * with a 500 ms delay.
	 */
	private static final int SEND_TOKEN_CHECK = 2;

	@Override
	protected void onResume() {
		super.onResume();

		Logger.d("token 5=>" + UserPrefs.getSharedInstance().getToken());
		// Retries the IM login on every resume while it has not succeeded and the device is
		// online.
		if (!MyApplication.getInstance().isLoginedIm && DeviceUtils.isNetworkConnected()) {
			MyApplication.getInstance().loginIm();
		}

		// The tab bar and its divider are shown only for a logged-in user whose cached user id is
		// non-empty. Otherwise both are hidden.
		if(UserPrefs.getInstance().isLoginState()  && !TextUtils.isEmpty(UserPrefs.getInstance().getUserInfo().getUserId())){
			tabHost.setVisibility(View.VISIBLE);
			dividerView.setVisibility(View.VISIBLE);
		} else{
			tabHost.setVisibility(View.GONE);
			dividerView.setVisibility(View.GONE);

		}

		if (UserPrefs.getInstance().isClickZbPopup() || !UserPrefs.getInstance().isLoginState()) {
			liveLayout.setVisibility(View.GONE);
		}

		updateRechargeLayout();

		// The application's active flag decides the dot on the "mine" tab. It is only touched
		// while logged in.
		boolean active = MyApplication.getInstance().isActive();
		UserPrefs.getInstance().isMyDiamond();
		if (UserPrefs.getInstance().isLoginState()) {
			if (!active) {
				userTip.setShowDot(false);
			} else {
				userTip.setShowDot(true);

			}
		}


		// 登录后绑定手机号

		boolean loginState = UserPrefs.getInstance().isLoginState();
		boolean showDialog = UserPrefs.getInstance().isShowDialog();
		String phone = UserPrefs.getInstance().getUserInfo().getPhoneNumber();
		Logger.d("MainActivity", "firstLogin=>" + phone + "\nshowDialog=>" + showDialog);
		boolean firstLogin = UserPrefs.getInstance().isFirstLogin();
		// The bind-phone dialog needs all four conditions: it was not yet dismissed, this is the
		// first login, no phone is stored, and the user is logged in. For example, once a phone
		// number is stored the dialog no longer appears on resume.
		if (!showDialog && firstLogin && TextUtils.isEmpty(phone) && loginState) {
			Logger.d("MainActivity", "loginState+=>" + loginState + "\nshowDialog=>" + showDialog);
			firstLoginDialog = DialogFactory.getInstance().showTwoButtonDialog(this, "请绑定手机号", getString(R.string.first_login), "跳过", "绑定手机", new DialogClickListener() {
				@Override
				public void onClick(int whichButton) {
					if (whichButton == DialogInterface.BUTTON_POSITIVE) {
						// The positive button opens phone entry with type 2. The dialog itself
						// stays until it is dismissed.
						Intent intent = new Intent(MainActivity.this, InputPhoneNoActivity.class);
						intent.putExtra("type", 2);
						startActivity(intent);
					} else if (whichButton == DialogInterface.BUTTON_NEGATIVE) {
						UserPrefs.getInstance().setShowDialog(true);
						checkAddress();
					}
				}
			});
		} else if (firstLoginDialog != null && firstLoginDialog.isShowing()) {
			firstLoginDialog.dismiss();
			firstLoginDialog = null;
		}
		// Any dismissal, by either button or otherwise, stores the dialog as seen, so the first
		// condition above blocks it from then on.
		if (firstLoginDialog != null) {
			firstLoginDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if (dialog != null) {
						dialog.dismiss();
						UserPrefs.getInstance().setShowDialog(true);
					}
				}
			});
		}


		// Badges are recomputed on every resume, because unread counts may have changed while this
		// screen was hidden.
		refreshDownloadTip();

		refreshMessageTip();

		// Stale sign-in and invite popups from an earlier reply are closed when the screen comes
		// back.
		if (signPopup != null && signPopup.isShowing()) {
			signPopup.dismiss();
		}

		if (invitePopup != null && invitePopup.isShowing()) {
			invitePopup.dismiss();
		}

	}

	/**
	 * 百度插件自动更新tip
	 */
	private void checkAppUpdate() {
		// Runs the update SDK's check with its own UI. The completion callback only writes a log
		// line.
		BDAutoUpdateSDK.uiUpdateAction(this, new UICheckUpdateCallback() {

			@Override
			public void onCheckComplete() {
				Logger.d("xxx", "处理完成");
			}
		});

	}

	@Override
	protected void onNewIntent(Intent newIntent) {
		Logger.d("MainActivity", "onNewIntent");
		super.onNewIntent(newIntent);
		// A missing extra yields -1, which leaves the current tab alone. The event below is still
		// posted, carrying -1.
		int currentIndex = newIntent.getIntExtra("current_index", -1);
		if (currentIndex >= 0) {
			tabHost.setCurrentTab(currentIndex);
		}
		// Posted to every subscriber. This activity's own EventEntity handler reacts only to two
		// other keys, so this one is for other subscribers.
		EventEntity event = new EventEntity("NOTIFY_DATA_CHANGE", currentIndex);
		EventBus.getDefault().post(event);
		// Re-running the user-state refresh re-requests the task list, for example after a login
		// that returns here.
		refreshUserState();
	}

	/**
	 * One listener of each kind can be installed from outside. Setting a new one replaces the old
	 * one, and null removes it.
	 */
	KeyEventListener keyListener;
	TouchEventListener touchListener;

	public void setKeyListener(KeyEventListener listener) {
		this.keyListener = listener;
	}

	public void setTouchListener(TouchEventListener touchListener) {
		this.touchListener = touchListener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The installed listener sees each touch first. Returning true consumes the event before
		// normal view dispatch.
		if (touchListener != null && touchListener.dispatchTouch(ev)) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Same precedence for key presses: a true result from the listener skips the activity's
		// default key handling.
		if (keyListener != null && keyListener.onKey(keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Starting at 0 means the first back press always shows the hint, because now - 0 exceeds 2000
	 * ms.
	 */
	private long lastBackPressedTime = 0;

	@Override
	public void onBackPressed() {
		Log.i("MainActivity", "onBackPressed");
		// Fragments on the back stack are popped first. The double-press exit applies only once
		// that stack is empty.
		int backStackEntryCount = getSupportFragmentManager().getBackStackEntryCount();
		if (backStackEntryCount > 0) {
			super.onBackPressed();
		} else {
			// press back twice within two seconds to exit
			long now = System.currentTimeMillis();
			// Example: a press at t=10000 shows the hint and stores 10000. A press at 11500 gives
			// 1500, which is at most 2000, so the app exits. A press at 12500 instead gives 2500,
			// so the hint shows again and the timer restarts.
			if (now - lastBackPressedTime > 2 * 1000) {
				ToastUtils.showShortToast(this, "再按一次退出");
				lastBackPressedTime = now;
			} else {
				MyApplication.getInstance().exitApp();
			}
		}
	}

	@Override
	protected void onStop() {
		// The listener is unregistered before stop so no late fix reaches this activity after it
		// stops. The fix is requested again in onRestart until one has arrived.
		locationHelper.unregisterListener(receiver);
		locationHelper.stop();
		super.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Location updates resume only if no fix has been handled yet. After the first fix this
		// does nothing.
		if (!hasLocationFix) {
			locationHelper.registerListener(receiver);
			locationHelper.start();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The helper comes from the application and is connected to this activity through the
		// receiver. It is started with its default option.
		locationHelper = ((MyApplication) getApplication()).locationHelper;
		receiver.setCallback(this);
		locationHelper.registerListener(receiver);
		locationHelper.setOption(locationHelper.getDefaultOption());
		locationHelper.start();
		// Finishes every other activity tracked on ActivityStack, so this one is left alone there.
		ActivityStack.getInstance().finishAllExcept(this);
		// Registration pairs with the unregister in onDestroy. Without it, the onEventMainThread
		// handlers below would never be called.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onLocationSelected(double latitude, double longitude, String province, String city, String district) {
		this.latitude = latitude;
		this.longitude = longitude;
		MyApplication.getInstance().latitude = latitude;
		MyApplication.getInstance().longitude = longitude;
		Logger.d("MainActivity", "latitude" + latitude + "\nlongitude" + longitude);

		resolveRegion(province, city, district);
		if (UserPrefs.getInstance().isLoginState()) {
			uploadLocation();
		}
		// one location fix is enough, stop listening
		hasLocationFix = true;
		locationHelper.unregisterListener(receiver);
		locationHelper.stop();
	}

	/**
	 * rechargeLayout ends up hidden on both branches. The first branch only adds a log line about
	 * the stored click flag.
	 */
	public void updateRechargeLayout() {

		boolean mIsShowMyOrder = UserPrefs.getInstance().isClickRechargePopup();
		if (!mIsShowMyOrder && UserPrefs.getInstance().isLoginState()) {
			rechargeLayout.setVisibility(View.GONE);
			Logger.d("MainActivity", "? recharge " + mIsShowMyOrder);
		} else {
			rechargeLayout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onSuccess(int method, String tag, Object entity) {
		super.onSuccess(method, tag, entity);
		switch (method) {

		case 3020:
			// A group reply keeps only its count, which is written into the cached user info.
			MyGroupEntity groupEntity = (MyGroupEntity) entity;
			if (groupEntity.isSuccess()) {
				MyGroupEntity.MyGroupData res_data = groupEntity.res_data;
				UserPrefs.getInstance().getUserInfo().setGroupCount(res_data.count);
			}
			break;

		case 3041:
			InviteEntity inviteEntity = (InviteEntity) entity;
			if (inviteEntity.isSuccess()) {
				InviteEntity.ResData res_data = inviteEntity.res_data;
				// This branch reads taskType from the latest task list. Type "1" checks for a
				// changed prompt, and type "2" handles the registration reward.
				if (taskType.equals("1")) {
					String prompt_content = UserPrefs.getInstance().getPromptContent();
					Logger.d("MainActivity", "getPrompt_content() = " + prompt_content);
					// The MD5 of the reply content is compared with the stored prompt value. For
					// example, an unchanged content gives the same hash, and no dot is shown.
					String contentHash = DeviceUtils.md5(res_data.content);
					Logger.d("MainActivity", "resData = " + contentHash);

					// show the dot only when the prompt content has changed
					if (contentHash != null) {
						if (!contentHash.equals(prompt_content)) {
							userTip.setShowDot(true);
							MyApplication.getInstance().setActive(true);
						}
					}
				} else {

					if (taskType.equals("2")) {

						// The invite dialog appears only while the registration task has not been
						// closed. Confirming it asks for the check-record list for the current
						// user id.
						if (!UserPrefs.getInstance().isCloseRegTask()) {
							invitePopup = new InviteDialog(this, res_data.title, res_data.content, registerTaskId);
							invitePopup.showDialog();
							invitePopup.setRewardListener(new ActionCallback() {
								@Override
								public void onCancel() {
								}

								@Override
								public void onConfirm() {
									if (UserPrefs.getInstance().getUserInfo() != null) {
										ApiManager.getInstance().getTaskApi().requestCheckRecordList(MainActivity.this, UserPrefs.getInstance().getUserInfo().getUserId());
									}
								}
							});

						} else {
							// Once the dialog is closed, the check-record list is requested
							// directly, but only while today's reward is not yet marked as
							// received.
							if (!UserPrefs.getInstance().isReceive() && UserPrefs.getInstance().getUserInfo() != null) {
								ApiManager.getInstance().getTaskApi().requestCheckRecordList(MainActivity.this, UserPrefs.getInstance().getUserInfo().getUserId());
							}
						}

					}


				}

			}
			break;

		case 3043:
			TaskListEntity taskListEntity = (TaskListEntity) entity;
			if (taskListEntity.isSuccess()) {
				List<TaskListEntity.TaskInfor> taskList = taskListEntity.res_data.list;
				if (taskList.size() > 0) {
					// Ids from an earlier task list are cleared first, so a task type missing from
					// this list reads as 0 below.
					resetTaskIds();

					// The first pass records one id per type. Example: for the list [type 2 with
					// id 7, type 3 with id 9], registerTaskId=7, taskType="2" and
					// attendanceTaskId=9.
					for (TaskListEntity.TaskInfor taskInfor : taskList) {
						if (taskInfor.task_type.equals("2")) {
							registerTaskId = taskInfor.task_id;
							taskType = taskInfor.task_type;
							Logger.d("MainActivity", "mTask_type" + taskType);
						} else if (taskInfor.task_type.equals("1")) {
							taskType = taskInfor.task_type;
							inviteTaskId = taskInfor.task_id;

						} else if (taskInfor.task_type.equals("3")) {
							attendanceTaskId = taskInfor.task_id;
							Logger.d("MainActivity", "setqDTask_id" + attendanceTaskId);
						}
					}

					// The second pass acts in list order. A type "2" entry requests its record and
					// leaves onSuccess at once. In the example above, the type 3 entry and
					// requestUserInfo below are therefore never reached.
					for (TaskListEntity.TaskInfor taskInfor : taskList) {

						if (registerTaskId != 0 && taskInfor.task_type.equals("2")) {
							Logger.d("MainActivity", "TASK_REGISTER" + registerTaskId);
							ApiManager.getInstance().getTaskApi()
									.requestTaskRecord(this, String.valueOf(UserPrefs.getInstance().getUserInfo().getUserId()), registerTaskId);
							// Leaves onSuccess entirely, not just the loop, so requestUserInfo is
							// skipped for this reply.
							return;
						} else if (inviteTaskId != 0 && taskInfor.task_type.equals("1")) {
							Logger.d("MainActivity", "TASK_INVITE" + inviteTaskId);
							ApiManager.getInstance().getTaskApi()
									.requestTaskRecord(this, String.valueOf(UserPrefs.getInstance().getUserInfo().getUserId()), inviteTaskId);
						} else if (attendanceTaskId != 0 && taskInfor.task_type.equals("3")) {
							Logger.d("MainActivity", "TASK_ATTENDANCE" + attendanceTaskId);
							/**保存自动签到时间**/
							UserPrefs.getInstance().setSignTime(String.valueOf(System.currentTimeMillis()));

							// The sign time saved just above is what resetDailyReceive later
							// compares with today.
							if (UserPrefs.getInstance().getUserInfo() != null) {
								ApiManager.getInstance().getTaskApi().requestCheckRecordList(this, UserPrefs.getInstance().getUserInfo().getUserId());
							}
						}
					}
				} else {
					// An empty task list marks the reward as received, so the invite branch stops
					// re-requesting check records.
					UserPrefs.getInstance().setReceive(true);
				}
				Logger.d("MainActivity", "" + DeviceUtils.getNetworkType());
				requestUserInfo();
			}
			break;

		case 3038:
			AttendanceEntity dailySignInEntity = (AttendanceEntity) entity;
			Logger.d("MainActivity", "mQdTask_id" + attendanceTaskId);
			if (dailySignInEntity.isSuccess()) {
				AttendanceEntity.ResData res_data = dailySignInEntity.res_data;
				List<AttendanceEntity.AttendanceInfo> signList = res_data.list;
				// The sign-in dialog opens on its own only while the manual sign toggle is off. It
				// uses the attendance id from the latest task list.
				if (!UserPrefs.getInstance().isToggleSign()) {
					showSignDialog(signList, res_data.sign_count, res_data.is_sign, attendanceTaskId);
					Logger.d("MainActivity", "手动签到toOff，自动弹dialog=>" + UserPrefs.getInstance().isToggleSign());
				} else {
					Logger.d("MainActivity", "手动签到toOn，不自动弹dialog=>" + UserPrefs.getInstance().isToggleSign());
				}
			}
			break;

		default:
			break;
		}

	}

	/**
	 * Restores the "no task" state. The 0 ids match the != 0 checks in the 3043 branch.
	 */
	private void resetTaskIds() {
		registerTaskId = 0;
		attendanceTaskId = 0;
		inviteTaskId = 0;
		taskType = "";
	}

	/**
	 * Updates the circle badge from the unread count delivered to the callback, forcing 0 when
	 * logged out. It then queues a download of the user's avatar if that file is not already
	 * stored.
	 */
	public void refreshDownloadTip() {
		CircleMessageDao.countUnread(new LongCallback() {
			@Override
			public void onLongValue(long count) {
				// The long count is narrowed to int. Values above Integer.MAX_VALUE would wrap
				// around.
				int unreadCount = (int) count;
				if (UserPrefs.getInstance().isLoginState()) {
					circleTip.setBadgeCount(unreadCount);
				} else {
					circleTip.setBadgeCount(0);
				}
			}
		});

		// download the user's avatar when it is not cached yet
		String userLogoUrl = UserPrefs.getInstance().getUserInfo().getAvatarAddress();
		if (!TextUtils.isEmpty(userLogoUrl)) {
			// The same stripped URL is used both to locate the stored file and to build the
			// download task, so the existence check and the download agree on one key.
			String userLogoKey = ImageUrlUtils.stripQuery(userLogoUrl);
			File avatarFile = DanceFileUtil.getAvatarImage(userLogoKey);
			if (!avatarFile.exists()) {
				DownloadManager.addDownloadTask(new DownLoadInfo(ImageUrlUtils.stripQuery(userLogoUrl), 2));
			}
		}
	}


	/**
	 * Shows the total message count on the message tab while logged in, and clears the badge
	 * otherwise.
	 */
	public void refreshMessageTip(){
		boolean loginState = UserPrefs.getInstance().isLoginState();
		if (loginState) {
			MessageListDao.getTotalMsgCount(new IntCallback() {
				@Override
				public void onIntValue(int count) {
					messageTip.setBadgeCount(count);
				}
			});
		} else {
			messageTip.setBadgeCount(0);
		}
	}

	/**
	 * EventBus calls this on the main thread. Any non-null live-system event marks the IM
	 * connection as up.
	 */
	public void onEventMainThread(LiveOpenSystemEntity systemEntity) {
		if (systemEntity != null) {
			MyApplication.getInstance().setImConnected(true);
			Logger.d("MainActivity", "不在直播tab时，才显示红点2");
		}
	}

	/**
	 * Reacts to two keys only. A message-count update also schedules another group request 500 ms
	 * later.
	 */
	public void onEventMainThread(EventEntity event) {
		if ("circle_dynamic_notice".equals(event.key)) {
			Logger.d("收到舞友圈动态消息");
			refreshDownloadTip();
		}
		if ("EVENT_KEY_UPDATE_MSG_COUNT".equals(event.key)) {
			refreshMessageTip();
			handler.sendEmptyMessageDelayed(SEND_TOKEN_CHECK, 500);
		}
	}

	/**
	 * Resets the daily reward flag when the stored sign time is not from today, clears the "mine"
	 * dot, and requests the task list for a logged-in user.
	 */
	private void refreshUserState() {
		resetDailyReceive();

		if (userTip != null) {
			Logger.d("MainActivity", "tipIvUser--");
			userTip.setShowDot(false);

		}
		if (UserPrefs.getInstance().isLoginState() && UserPrefs.getInstance().getUserInfo() != null) {
			ApiManager.getInstance().getTaskApi().requestTaskList(this, UserPrefs.getInstance().getUserInfo().getUserId());
		}

	}

	/**
	 * Opens the sign-in dialog only when the reply says the user has not signed today (is_sign 0)
	 * and the stored close count is below 2. For example, a close count of 1 still shows it, and 2
	 * does not.
	 */
	private void showSignDialog(List<AttendanceEntity.AttendanceInfo> signList, int sign_count, int is_sign, int mQdTask_id) {
		if (is_sign == 0 && UserPrefs.getInstance().getCloseSize() < 2) {
			Logger.d("MainActivity", "mQdTask_id" + mQdTask_id);
			signPopup = new AttendanceDialog(this, signList, sign_count, mQdTask_id);
			signPopup.setSigned(false);
			signPopup.showDialog();
		}
	}

	public LinearLayout guideLayout;

	private void resetDailyReceive() {
		// the stored sign time is not from today
		if (UserPrefs.getInstance().getSignTime() != null && !DateUtils.isToday(Long.valueOf(UserPrefs.getInstance().getSignTime()))) {
			UserPrefs.getInstance().setReceive(false);
		}
	}

	/**
	 * The user info request is sent only while online and with a known user id. Its result goes to
	 * UserInfoCallback.
	 */
	private void requestUserInfo() {
		Logger.d("MainActivity", "requestMyUserInfo-----");
		if (DeviceUtils.isNetworkConnected() && !TextUtils.isEmpty(UserPrefs.getInstance().getUserInfo().getUserId())) {
			ApiManager.getInstance().getPrimaryProvider().requestUserInfo(new UserInfoCallback(this));
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// The only code handled is SEND_TOKEN_CHECK. Returning false lets the Handler's own
		// handleMessage run afterwards.
		switch (msg.what) {
		case SEND_TOKEN_CHECK:
			sendTokenCheck();
			break;

		default:
			break;
		}
		return false;
	}

	private void sendTokenCheck() {
		Logger.d("token 1=>" + UserPrefs.getSharedInstance().getToken());
		// Sends a group request only for a logged-in user. Its reply comes back through onSuccess.
		if (UserPrefs.getSharedInstance().isLoginState()) {
			ApiManager.getInstance().getGroupApi().requestMyGroups(this, 500, null, "2");
		}
	}

	private void uploadLocation() {
		// Uploads the fields from the last fix as decimal strings, for example 31.25 becomes
		// "31.25". The failure toast uses the application context.
		ApiManager.getInstance().getSquareApi().uploadLocation(new ResultCallback() {
			@Override
			public void onSuccess(int method, String tag, Object result) {
				Logger.d("MainActivity_上传经纬度==>" + tag);
				MapEntity r = (MapEntity) result;
				if (r.isSuccess()) {
					Map<String, String> resData = r.res_data;
					hasUploadedLocation = true;
				}
			}

			@Override
			public void onFailure(int method, String msg) {
				ToastUtils.showLongToast(MyApplication.getInstance(), R.string.network_error);
			}
		}, UserPrefs.getInstance().getUserInfo().getUserId(), String.valueOf(latitude), String.valueOf(longitude));
	}

	private void checkAddress() {
		// Runs after the bind-phone dialog is skipped. A "false" flag means the area is already
		// set. Any other non-empty flag opens the area screen unless resolveRegion has already
		// supplied pid and cid.
		ApiManager.getInstance().getPrimaryProvider().checkAddress(new ResultCallback() {
			@Override
			public void onSuccess(int method, String tag, Object entity) {
				handleAddressResult(method, tag, (MapEntity) entity);
			}

			@Override
			public void onFailure(int method, String msg) {
				ToastUtils.showShortToast(MainActivity.this, R.string.network_unavailable);
			}

			public void handleAddressResult(int method, String tag, MapEntity entity) {
				Logger.d("MainActivity", "Main_Check_address =>" + tag);
				if (entity.isSuccess()) {
					Map<String, String> result = entity.res_data;
					String state = result.get("flag");
					if (!TextUtils.isEmpty(state)) {
						if (state.equals("false")) {
							Logger.d("MainActivity", "设置过了->首页");
						} else {
							// Example: flag "true" with pid still null, because the region
							// callback had not arrived or had failed, opens UserAreaActivity.
							if (!TextUtils.isEmpty(pid) && !TextUtils.isEmpty(cid)) {
								Logger.d("MainActivity", "是： 进入首页");
							} else {
								startActivity(new Intent(MainActivity.this, UserAreaActivity.class));
								Logger.d("MainActivity", "否：进设置页");
							}
						}
					}
				} else {
					ToastUtils.showShortToast(MainActivity.this, entity.msg);
				}
			}
		}, UserPrefs.getInstance().getUserInfo().getUserId());
	}

	private void resolveRegion(String province, String city, String district) {
		// Region ids arrive asynchronously. On failure the earlier values, possibly null, stay in
		// place.
		AreaAddressManager.getInstance().locateArea(province, city, district, new AreaAddressManager.AreaCallback() {
			@Override public void onLocated(String pid, String cid, String did) {
				MainActivity.this.pid = pid;
				MainActivity.this.cid = cid;
				MainActivity.this.did = did;
				Logger.d("latitude1 回调1 mPid =>" + MainActivity.this.pid + "\nmCid=>" + MainActivity.this.cid + "\nmDid=>" + MainActivity.this.did);
			}

			@Override public void onFailed() {

			}
		});

	}

	// 新手引导
	public void showGuideIfNeeded() {
		// Returns early once the first guide has been stored as seen, when logged out, or when
		// there is no user id.
		if (UserPrefs.getInstance().isGuide5() || !UserPrefs.getInstance().isLoginState() || TextUtils
				.isEmpty(UserPrefs.getInstance().getUserInfo().getUserId())) {
			return;
		}

		showHomeGuide();

	}

	private void showHomeGuide() {
		// A two-step overlay anchored at id_container that highlights the account and order views
		// in turn. autoRemove(false) with intercept(true) keeps it on screen until clickKnown
		// advances or removes it. The tab bar is hidden while the overlay shows, and both show and
		// remove store the guide as seen.
		homeGuide =
				new HighLight(this)
						.autoRemove(false)
						.intercept(true)
						.enableNext()
						.anchor(findViewById(R.id.id_container))
						.addHighLight(R.id.tv_my_account, R.layout
								.info_known, new OnLeftPosCallback(30f)
								{
									@Override
									public void getPosition(float offsetX, float offsetY, RectF rectF, HighLight.MarginInfo marginInfo) {
										super.getPosition(offsetX, offsetY, rectF, marginInfo);
										marginInfo.topMargin = getResources()
												.getDimensionPixelOffset(R.dimen.d_255dp);
										marginInfo.leftMargin = getResources()
												.getDimensionPixelOffset(R.dimen.d_100dp);
									}
								}, new BaseLightShape(-10, -10) {
									@Override
									protected void resetRectF4Shape(RectF rectF, float dx, float dy) {
										// dx and dy are in dp. At density 2.0, 10 dp becomes 20 px. Negative
										// values grow the rect instead of shrinking it.
										rectF.inset(
												TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dx, getResources().getDisplayMetrics()),
												TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dy, getResources().getDisplayMetrics()));
									}

									@Override
									protected void drawShape(Bitmap bitmap, HighLight.ViewPosInfo highlightBean) {
										Canvas canvas = new Canvas(bitmap);
										Paint ovalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
										ovalPaint.setDither(true);
										ovalPaint.setAntiAlias(true);

										// A SOLID blur draws the oval filled, with a 15 px soft
										// halo outside its edge, inside the enlarged highlight
										// rect.
										ovalPaint.setMaskFilter(new BlurMaskFilter(15f, BlurMaskFilter.Blur.SOLID));
										RectF rectF = highlightBean.rectF;
										canvas.drawOval(rectF, ovalPaint);
									}
								})
						.addHighLight(R.id.tv_my_order, R.layout.info_known2, new OnLeftPosCallback(50f) {

							@Override
							public void getPosition(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo info) {
								super.getPosition(rightMargin, bottomMargin, rectF, info);
								info.topMargin = getResources()
										.getDimensionPixelOffset(R.dimen.d_270dp);
								info.rightMargin = getResources()
										.getDimensionPixelOffset(R.dimen.d_55dp);

							}
						}, new BaseLightShape(-10, -10) {
							@Override
							protected void resetRectF4Shape(RectF rectF, float dx, float dy) {
								rectF.inset(
										TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dx, getResources().getDisplayMetrics()),
										TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dy, getResources().getDisplayMetrics()));
							}

							@Override
							protected void drawShape(Bitmap bitmap, HighLight.ViewPosInfo highlightBean) {
								Canvas canvas = new Canvas(bitmap);
								Paint ovalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
								ovalPaint.setDither(true);
								ovalPaint.setAntiAlias(true);

								ovalPaint.setMaskFilter(new BlurMaskFilter(15f, BlurMaskFilter.Blur.SOLID));
								RectF rectF = highlightBean.rectF;
								canvas.drawOval(rectF, ovalPaint);
							}
						})
						.setOnRemoveCallback(new HighLightInterface.OnRemoveCallback() {
											@Override
											public void onRemove() {
												UserPrefs.getInstance().setGuide5(true);
												tabLayout.setVisibility(View.VISIBLE);
												Logger.d("xxx:高亮 removed");
											}
										}).setOnShowCallback(new HighLightInterface.OnShowCallback() {
									@Override
									public void onShow() {
										UserPrefs.getInstance().setGuide5(true);
										tabLayout.setVisibility(View.GONE);
										Logger.d("xxx:高亮 showed");
									}
								});

		homeGuide.show();
	}

	private HighLight homeGuide;
	private HighLight homeGuide2;

	/**
	 * Advances to the next highlight while one remains, otherwise removes the overlay, which fires
	 * its remove callback. homeGuide is only set by showHomeGuide, so this must be called after
	 * it.
	 */
	public void clickKnown(View v) {
		if (homeGuide.isShowing() && homeGuide.isNext()) {
			homeGuide.next();
		} else {
			remove(null);
		}
	}

	public void remove(View v) {
		homeGuide.remove();
	}


	public void showGuideIfNeeded2() {
		if (UserPrefs.getInstance().isGuide6() || !UserPrefs.getInstance().isLoginState() || TextUtils
				.isEmpty(UserPrefs.getInstance().getUserInfo().getUserId())) {
			return;
		}

		showHomeGuide2();

	}

	private void showHomeGuide2() {
		// Same pattern as the first guide, anchored at root_view_home and stored through guide6.
		// It highlights the coach and order views with circles instead of ovals.
		homeGuide2 =

				new HighLight(this)
						.autoRemove(false)
						.intercept(true)
						.enableNext()
						.anchor(findViewById(R.id.root_view_home))
						.addHighLight(R.id.mitv_coach, R.layout
										.info_known3, new OnLeftPosCallback(30f)
										{
											@Override
											public void getPosition(float offsetX, float offsetY, RectF rectF, HighLight.MarginInfo marginInfo) {
												super.getPosition(offsetX, offsetY, rectF, marginInfo);
												marginInfo.topMargin = getResources()
														.getDimensionPixelOffset(R.dimen.d_300dp);

												marginInfo.leftMargin = getResources()
														.getDimensionPixelOffset(R.dimen.d_100dp);
											}
										},

										new CircleLightShape() {
											@Override
											protected void resetRectF4Shape(RectF rectF, float dx, float dy) {
												rectF.inset(
														TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dx, getResources().getDisplayMetrics()),
														TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dy, getResources().getDisplayMetrics()));
											}

											@Override
											protected void drawShape(Bitmap bitmap, HighLight.ViewPosInfo highlightBean) {
												Canvas canvas = new Canvas(bitmap);
												Paint ovalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
												ovalPaint.setDither(true);
												ovalPaint.setAntiAlias(true);

												ovalPaint.setMaskFilter(new BlurMaskFilter(8f, BlurMaskFilter.Blur.SOLID));
												RectF rectF = highlightBean.rectF;
												// The circle is centred in the rect with a radius of
												// a quarter of the longer side. For example, an
												// 80x40 rect gets radius 20.
												canvas.drawCircle(rectF.left + rectF.width() / 2, rectF.top + rectF.height() / 2, Math.max(rectF.width(), rectF.height()) / 4, ovalPaint);

											}
										})
						.addHighLight(R.id.mitv_order, R.layout.info_known4, new OnBottomPosCallback(50f) {

							@Override
							public void getPosition(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo info) {
								super.getPosition(rightMargin, bottomMargin, rectF, info);
								info.topMargin = getResources()
										.getDimensionPixelOffset(R.dimen.d_300dp);

								info.rightMargin = getResources()
										.getDimensionPixelOffset(R.dimen.d_90dp);
							}
						}, new CircleLightShape() {
							@Override
							protected void resetRectF4Shape(RectF rectF, float dx, float dy) {
								rectF.inset(
										TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dx, getResources().getDisplayMetrics()),
										TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dy, getResources().getDisplayMetrics()));
							}

							@Override
							protected void drawShape(Bitmap bitmap, HighLight.ViewPosInfo highlightBean) {
								Canvas canvas = new Canvas(bitmap);
								Paint ovalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
								ovalPaint.setDither(true);
								ovalPaint.setAntiAlias(true);

								ovalPaint.setMaskFilter(new BlurMaskFilter(8f, BlurMaskFilter.Blur.SOLID));
								RectF rectF = highlightBean.rectF;
								canvas.drawCircle(rectF.left + rectF.width() / 2, rectF.top + rectF.height() / 2, Math.max(rectF.width(), rectF.height()) / 4, ovalPaint);

							}
						}

						).setOnRemoveCallback(new HighLightInterface.OnRemoveCallback() {
					@Override
					public void onRemove() {
						UserPrefs.getInstance().setGuide6(true);
						tabLayout.setVisibility(View.VISIBLE);
						Logger.d("xxx:高亮 removed2");
					}
				}).setOnShowCallback(new HighLightInterface.OnShowCallback() {
					@Override
					public void onShow() {
						UserPrefs.getInstance().setGuide6(true);
						tabLayout.setVisibility(View.GONE);
						Logger.d("xxx:高亮 showed2");
					}
				});

		homeGuide2.show();
	}

	/**
	 * Same stepping logic as clickKnown, for the second guide. homeGuide2 is set only by
	 * showHomeGuide2.
	 */
	public void clickKnown2(View v) {
		if (homeGuide2.isShowing() && homeGuide2.isNext()) {
			homeGuide2.next();
		} else {
			remove2(null);
		}
	}

	public void remove2(View v) {
		homeGuide2.remove();
	}


}
