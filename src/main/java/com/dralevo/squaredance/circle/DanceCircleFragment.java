/*
 * Shows a dance-circle feed in an expandable RecyclerView with pull-to-refresh. It serves either
 * the main circle, when there is no user_id argument, or one user's circle, and it adds a bottom
 * reply bar that switches between the soft keyboard and an emoji panel. The host activity forwards
 * key and touch events here; the fragment registers for them when its view is created and clears
 * them when the view is destroyed. The field inputState, changed through switchInputState,
 * controls bar visibility, the tab host, list padding and per-target drafts, while a global layout
 * listener measures the keyboard and posts delayed Handler messages that resize the emoji panel or
 * collapse the bar. Comments go out through ApiManager with a CommentSubmitCallback that appends
 * the new comment locally and sends an XMPP notice, EventBus events patch, delete or reload items,
 * and on pause the main circle's list is copied and cached in the background.
 */
package com.dralevo.squaredance.circle;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;

import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.dralevo.squaredance.KeyEventListener;
import com.dralevo.squaredance.MainActivity;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.TouchEventListener;
import com.dralevo.squaredance.activity.CircleMessageActivity;
import com.dralevo.squaredance.activity.UserCircle2Activity;
import com.dralevo.squaredance.activity.temp.SendDynamicActivity;
import com.dralevo.squaredance.adapter.DanceCircleAdapter;
import com.dralevo.squaredance.api.CircleCommentData;
import com.dralevo.squaredance.api.DanceCircleCache;
import com.dralevo.squaredance.api.DanceCirclePresenter;
import com.dralevo.squaredance.api.DanceCirclePresenter2;
import com.dralevo.squaredance.api.DanceCircleSource;
import com.dralevo.squaredance.api.SyncTimeRecorder;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.api2.XmppMessageHelper;
import com.dralevo.squaredance.bean.CircleMessage;
import com.dralevo.squaredance.bean.EventEntity;
import com.dralevo.squaredance.entity.CommentItem;
import com.dralevo.squaredance.entity.DanceCircleItem;
import com.dralevo.squaredance.entity.LikeItem;
import com.dralevo.squaredance.entity.MapEntity;
import com.dralevo.squaredance.http.ResultCallback;
import com.dralevo.squaredance.utils.ListUtil;
import com.dralevo.squaredance.utils.DateUtil;
import com.dralevo.squaredance.util.DeviceUtils;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.util.SoftInputUtils;
import com.dralevo.squaredance.util.ToastUtils;
import com.dralevo.squaredance.util.TrackingConstants;
import com.dralevo.squaredance.util.ViewUtils;
import com.dralevo.view.ToolBarView;
import com.dralevo.view.faceview.FaceContainer;
import com.dralevo.view.faceview.FaceEditText;
import com.dralevo.view.faceview.FaceInfo;
import com.dralevo.view.faceview.FaceUtils;
import com.dralevo.view.faceview.StaticRichEditText;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own click, group-expand/collapse, touch and key listener, so the host activity's key
 * and touch routing reaches onKey and dispatchTouch directly.
 */
public class DanceCircleFragment extends BaseFragment implements View.OnClickListener,
        RecyclerViewExpandableItemManager.OnGroupCollapseListener, RecyclerViewExpandableItemManager.OnGroupExpandListener, TouchEventListener, KeyEventListener {

    private RecyclerView recyclerView;
    private DanceCircleAdapter circleAdapter;
    private RecyclerViewExpandableItemManager expandableManager;
    ToolBarView toolBar;
    LinearLayout bottomLayout;
    LinearLayout inputLayout;
    LinearLayout rootLayout;
    FaceEditText faceEditText;
    Button replySubmitButton;
    Handler handler;
    int statusBarHeight;//状态栏高度
    int toolBarHeight;//toolbar高度
    int screenHeight;//屏幕高度
    FaceContainer faceContainer;
    StaticRichEditText editText;
    View activityRootView;
    /**
     * lastKeyboardHeight holds the latest measurement, including 0, and is used only to detect
     * changes; keyboardHeight keeps the last non-zero height, so the emoji panel can be sized like
     * the keyboard after the keyboard has closed.
     */
    int lastKeyboardHeight;
    int keyboardHeight;
    FragmentTabHost tabHost;
    /**
     * Holds STATE_NORMAL, STATE_REPLY or STATE_EMOJI; the same constants, plus
     * STATE_KEYBOARD_SHOWN and STATE_KEYBOARD_HIDDEN, also serve as Handler message codes.
     */
    private int inputState;
    private final int STATE_NORMAL = 1;
    private final int STATE_REPLY = 2;
    private final int STATE_EMOJI = 3;
    private final int STATE_KEYBOARD_SHOWN = 4;
    private final int STATE_KEYBOARD_HIDDEN = 5;
    /**
     * replyPosition is a group index into the presenter's current item list; replyType 0 means a
     * comment on the dynamic itself, and 1 means a reply to one comment, described by the three
     * reply* fields.
     */
    private int replyPosition;
    private int replyType;
    private String replyUserId;
    private String replyMUserId;
    private String replyNickname;
    private boolean hasMoreData;
    private boolean refreshing;
    private boolean isLoadingMore;
    private long lastRefreshTime;
    /**
     * Obtained when a comment target is tapped, sent 50 ms after the keyboard is reported shown,
     * then set back to null so it goes out at most once.
     */
    Message pendingMessage;
    private DanceCircleSource circleSource;
    /**
     * Kept across process death through onSaveInstanceState and onCreate under the key "tmpUri".
     */
    public Uri tmpUri;
    private HashMap<String, String> draftMap = null;    //保存草稿Map，key 为 dynamic_id 或 comm_id, value 草稿内容
    private SwipeRefreshLayout swipeRefresh;
    final String loadingText = "正在加载";
    final String noMoreText = "没有更多数据";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only these two host types get routing; under any other activity, onKey and dispatchTouch
        // are never called, so back presses and outside taps will not close the reply bar.
        FragmentActivity activity = getActivity();
        //MainActivity可以作为外层触控分发入口
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).setKeyListener(this);
            ((MainActivity) activity).setTouchListener(this);
        }
        //独立的话可以在该fragment处理触控分发
        if (activity instanceof UserCircle2Activity) {
            ((UserCircle2Activity) activity).setKeyHandler(this);
            ((UserCircle2Activity) activity).setTouchHandler(this);
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    //注册下拉刷新
    private void initSwipeRefresh(View rootView) {
        swipeRefresh = findView(rootView, R.id.swipeRefershLayout);
        swipeRefresh.setColorSchemeResources(R.color.bg_red_4, R.color.colorPrimary);
        swipeRefresh.setSize(SwipeRefreshLayout.DEFAULT);
        // Only the main circle lets the user pull to refresh; a user circle disables the gesture,
        // but initAdapter still turns the spinner on from code.
        if (isMainCircle()) {
            swipeRefresh.setPadding(0, 5, 0, 0);
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Pull-to-refresh goes through refreshData, the same path used by the
                    // DANCE_CIRCLE_CHANGE and dance_circle_change_zhibo events.
                    refreshData();
                }
            });
            swipeRefresh.setEnabled(true);//是否可以下拉刷新
        } else {
            swipeRefresh.setEnabled(false);//是否可以下拉刷新
        }

    }

    public DanceCircleSource getPresenter() {
        return circleSource;
    }

    public void initAdapter() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        // Built with no saved state and with groups expanded by default, so each dynamic's
        // comments show without a tap.
        expandableManager = new RecyclerViewExpandableItemManager(null);
        expandableManager.setOnGroupExpandListener(this);
        expandableManager.setOnGroupCollapseListener(this);
        expandableManager.setDefaultGroupsExpandedState(true);
        // The main circle uses DanceCirclePresenter with no arguments; a user circle passes
        // user_id, avatar and nickname from the arguments, plus the USER_SIMPLE_CIRCLE flag for
        // two parameters, to DanceCirclePresenter2.
        if (isMainCircle()) {
            circleSource = new CircleCommentData(expandableManager, new DanceCirclePresenter());
        } else {
            String userId = getArguments().getString("user_id");
            String nickname = getArguments().getString("nickname");
            String avatarAddress = getArguments().getString("avatar");
            boolean show = getArguments().getBoolean("USER_SIMPLE_CIRCLE");
            circleSource = new CircleCommentData(expandableManager, new DanceCirclePresenter2(userId, avatarAddress, nickname, show, show));
        }
        final DanceCircleAdapter adapter = new DanceCircleAdapter(getContext(), expandableManager, getPresenter());
        // Both callbacks stop the spinner. A successful refresh redraws the list and, for a user
        // circle, puts the presenter's nickname in the title; a failure shows a toast and leaves
        // the current items as they are.
        getPresenter().setLoadListener(new DanceCircleSource.LoadCallback() {
            @Override
            public void onRefreshed() {
                if (!isMainCircle()) {
                    toolBar.setTextTitleCenter(circleSource.getPresenter().getNickname());
                }
                adapter.notifyDataSetChanged();
                swipeRefresh.setRefreshing(false);
            }

            @Override
            public void onLoadFailed() {
                ToastUtils.showShortToast(callback, R.string.network_error);
                swipeRefresh.setRefreshing(false);
            }
        });

        // Turns the spinner on at the first layout pass; the listener then removes itself, so this
        // runs once for each call to initAdapter.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                swipeRefresh.setRefreshing(true);
                rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        // circleAdapter keeps the unwrapped adapter, because notifyDataSetChanged and the comment
        // listeners in initListener are called on it, while the RecyclerView gets the wrapper
        // below.
        this.circleAdapter = adapter;

        RecyclerView.Adapter wrappedAdapter = expandableManager.createWrappedAdapter(adapter);
        com.h6ah4i.android.widget.advrecyclerview.animator.GeneralItemAnimator animator = new com.h6ah4i.android.widget.advrecyclerview.animator.RefactoredDefaultItemAnimator();
        // With change animations off, the notifyDataSetChanged calls after likes and comments
        // redraw rows without a change animation.
        animator.setSupportsChangeAnimations(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(wrappedAdapter);
        recyclerView.setItemAnimator(animator);
        recyclerView.setHasFixedSize(false);
        // Attaching comes last, after the layout manager, wrapped adapter and animator are in
        // place.
        expandableManager.attachRecyclerView(recyclerView);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("tmpUri", tmpUri);
    }

    @Override
    public void onDestroyView() {
        // Clears the routing set in onCreateView, so the activity stops forwarding key and touch
        // events to a fragment whose views are gone.
        FragmentActivity activity = getActivity();
        //MainActivity可以作为外层触控分发入口
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).setKeyListener(null);
            ((MainActivity) activity).setTouchListener(null);
        }
        //独立的话可以在该fragment处理触控分发
        if (activity instanceof UserCircle2Activity) {
            ((UserCircle2Activity) activity).setKeyHandler(null);
            ((UserCircle2Activity) activity).setTouchHandler(null);
        }

        super.onDestroyView();
    }

    /**
     * These two group listeners are required by the interface and do nothing.
     */
    @Override
    public void onGroupCollapse(int groupPosition, boolean fromUser) {

    }

    @Override
    public void onGroupExpand(int groupPosition, boolean fromUser) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the value that onSaveInstanceState stored.
        if (savedInstanceState != null) {
            tmpUri = savedInstanceState.getParcelable("tmpUri");
        }
        // Registration lasts from onCreate to onDestroy; onResume registers again only if it finds
        // the fragment unregistered.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    @Override
    protected View createView() {
        // Order matters here: recyclerView must be found before adjustPaddingForInput runs, and
        // bottomLayout must be found before its child views are looked up.
        View rootView = inflater.inflate(R.layout.fragment_recycler_list_view, null);
        initSwipeRefresh(rootView);
        rootLayout = findView(rootView, R.id.ll_root);
        toolBar = findView(rootView, R.id.toolbar);
        recyclerView = findView(rootView, R.id.recycler_view);
        adjustPaddingForInput();
        // With clipToPadding off, items scroll through the bottom padding area instead of being
        // cut off above it.
        recyclerView.setClipToPadding(false);
        bottomLayout = findView(rootView, R.id.ll_bottom);
        inputLayout = findView(bottomLayout, R.id.ll_input);
        faceEditText = findView(bottomLayout, R.id.face_edit_text);
        replySubmitButton = findView(bottomLayout, R.id.btn_reply_submit);
        editText = faceEditText.getEditText();
        faceContainer = findView(bottomLayout, R.id.face_container);
        FragmentActivity activity = getActivity();
        // Both views come from the activity, not the fragment layout. tabHost may be null if the
        // activity has no tabhost, so switchInputState looks it up again and null-checks it.
        activityRootView = activity.findViewById(R.id.root_activity);
        tabHost = (FragmentTabHost) activity.findViewById(android.R.id.tabhost);
        //初始化toolbar
        setupToolBar();
        return rootView;
    }

    //主舞友圈时为底部标签栏留出列表下边距
    private void adjustPaddingForInput() {
        // A user circle keeps whatever padding was last set, so code that zeroes the padding
        // leaves it at 0 there.
        if (isMainCircle()) {
            recyclerView.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.d_55dp));
        }
    }

    @Override
    protected void initData() {
        // Sets up the input state, the draft map and the screen measurements before initAdapter
        // creates circleAdapter, which initListener later needs.
        inputState = STATE_NORMAL;
        draftMap = new HashMap<>();
        FragmentActivity activity = getActivity();
        statusBarHeight = ViewUtils.getStatusBarHeight(activity);
        // screenHeight is compared with the bottom of the visible frame in the keyboard listener
        // to work out the keyboard height.
        screenHeight = ViewUtils.getDisplayMetrics(activity).heightPixels;
        initAdapter();
        // Created on the main thread, so every delayed message below runs on the UI thread and can
        // touch views.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // A STATE_REPLY message carries its target state in arg1; the keyboard
                    // listener sends arg1 = STATE_NORMAL to collapse the bar.
                    case STATE_REPLY:
                        switchInputState(msg.arg1);
                        break;
                    // Sent 100 ms after the keyboard hides in emoji mode. If the state has changed
                    // since then, the panel is hidden and padding restored. Otherwise the panel
                    // takes the last keyboard height, so the list does not jump; for example, an
                    // 800 px keyboard with a panel of another height sets lp.height to 800 and
                    // checks again after 300 ms.
                    case STATE_EMOJI:
                        if (inputState != STATE_EMOJI) {
                            faceContainer.setVisibility(View.GONE);
                            adjustPaddingForInput();
                        } else {
                            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) faceContainer.getLayoutParams();
                            recyclerView.setPadding(0, 0, 0, 0);
                            if (lp.height != keyboardHeight) {
                                lp.height = keyboardHeight;
                                faceContainer.setLayoutParams(lp);
                                faceContainer.setVisibility(View.VISIBLE);
                                // This call is on the Handler itself, so the STATE_KEYBOARD_SHOWN
                                // case below applies the height again once the layout has settled.
                                sendEmptyMessageDelayed(STATE_KEYBOARD_SHOWN, 300);
                            } else {
                                faceContainer.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    // Applies keyboardHeight again without comparing, as long as emoji mode is
                    // still active; in any other state it hides the panel.
                    case STATE_KEYBOARD_SHOWN:
                        if (inputState != STATE_EMOJI) {
                            faceContainer.setVisibility(View.GONE);
                            adjustPaddingForInput();
                        } else {
                            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) faceContainer.getLayoutParams();
                            lp.height = keyboardHeight;
                            faceContainer.setLayoutParams(lp);
                            faceContainer.setVisibility(View.VISIBLE);
                            recyclerView.setPadding(0, 0, 0, 0);
                        }
                        break;
                    // Ends the temporary freeze set in initListener by giving swipeRefresh weight
                    // 1 and height 0 again, so the list once more fills the space left by the
                    // bottom bar.
                    case STATE_KEYBOARD_HIDDEN:
                        LinearLayout.LayoutParams llParams = (LinearLayout.LayoutParams) swipeRefresh.getLayoutParams();
                        llParams.weight = 1.0f;
                        llParams.height = 0;
                        swipeRefresh.setLayoutParams(llParams);
                        break;
                }
            }
        };
    }

    @Override
    protected void initListener() {
        setupKeyboardListener();
        replySubmitButton.setOnClickListener(this);
        // TYPE_CLASS_TEXT means keyboard mode; any other type is treated as emoji mode, which
        // switchInputState marks with TYPE_CLASS_NUMBER.
        faceEditText.setOnInputTypeChangerListener(new FaceEditText.OnInputTypeChangeListener() {
            @Override
            public void onInputTypeChanged(int inputType) {
                if (InputType.TYPE_CLASS_TEXT == inputType) {
                    // switchInputState calls faceEditText.setInputType after it has updated
                    // inputState, so if this listener fires again with the same mode, the call
                    // returns false and nothing loops.
                    if (switchInputState(STATE_REPLY)) {
                        // While the keyboard and panel swap, swipeRefresh is fixed at its current
                        // pixel height with weight 0, so the list does not resize;
                        // STATE_KEYBOARD_HIDDEN removes the freeze 400 ms later.
                        int height = swipeRefresh.getHeight();
                        LinearLayout.LayoutParams llParams = (LinearLayout.LayoutParams) swipeRefresh.getLayoutParams();
                        llParams.weight = 0f;
                        llParams.height = height;
                        swipeRefresh.setLayoutParams(llParams);
                        handler.sendEmptyMessageDelayed(STATE_KEYBOARD_HIDDEN, 400);
                    }
                } else {
                    if (switchInputState(STATE_EMOJI)) {
                        int height = swipeRefresh.getHeight();
                        LinearLayout.LayoutParams llParams = (LinearLayout.LayoutParams) swipeRefresh.getLayoutParams();
                        llParams.weight = 0f;
                        llParams.height = height;
                        swipeRefresh.setLayoutParams(llParams);
                        handler.sendEmptyMessageDelayed(STATE_KEYBOARD_HIDDEN, 400);
                    }
                }
            }
        });
        circleAdapter.setCommentListener(new DanceCircleAdapter.OnCommentClickListener() {
            @Override
            public void onCommentClick(int groupPosition) {
                // If no status bar height has been measured yet, the toolbar height is used
                // instead.
                if (statusBarHeight <= 0) {
                    statusBarHeight = toolBar.getHeight();
                }
                // A comment on the dynamic itself, so reply targets left over from an earlier
                // comment tap are cleared.
                replyPosition = groupPosition;
                replyType = 0;
                replyUserId = null;
                replyMUserId = null;
                replyNickname = null;
                editText.setHint("评论");
                String dynamicId = getPresenter().getItems().get(groupPosition).dynamic_id;
                // The tag is the draft key that switchInputState reads, so it must be set before
                // the switch below; this target's drafts are keyed by dynamic_id.
                editText.setTag(dynamicId);
                // Held until the keyboard listener sees the keyboard appear, then sent once.
                pendingMessage = Message.obtain(handler, STATE_NORMAL, replyPosition, 0);
                switchInputState(STATE_REPLY);
            }
        });

        circleAdapter.setCommentItemListener(new DanceCircleAdapter.OnCommentItemClickListener() {
            @Override
            public void onCommentItemClick(int groupPosition, int position) {
                if (statusBarHeight <= 0) {
                    statusBarHeight = toolBar.getHeight();
                }
                replyPosition = groupPosition;
                // A reply to one comment. The author's ids and nickname become the reply target,
                // and the tag is comm_id, so each comment keeps its own draft.
                replyType = 1;
                CommentItem item = getPresenter().getItems().get(groupPosition).comm_list.get(position);
                replyUserId = item.user_id;
                replyMUserId = item.m_user_id;
                replyNickname = item.nickname;
                pendingMessage = Message.obtain(handler, STATE_NORMAL, replyPosition, 0);
                editText.setHint("回复 " + replyNickname + ":");
                editText.setTag(getPresenter().getItems().get(groupPosition).comm_list.get(position).comm_id);
                switchInputState(STATE_REPLY);
            }
        });

        // The emoji panel edits the reply field directly: a face inserts its face text, and delete
        // removes one character backward.
        faceContainer.setOnFaceClickListener(new FaceContainer.OnFaceClickListener() {
            @Override
            public void onDelete() {
                editText.deleteBackward();
            }

            @Override
            public void onFaceSelected(FaceInfo face) {
                editText.insertText(face.faceText);
            }
        });
    }

    private void setupToolBar() {
        // The main circle's right header action logs a tracking event and opens
        // SendDynamicActivity.
        if (isMainCircle()) {
            toolBar.setHeaderTitlesSimple(null,
                    getString(R.string.menu_2_text), "发舞友圈");
            toolBar.setOnClickRight(new ToolBarView.OnHeaderItemClickListener() {
                @Override
                public void onHeaderItemClick(View view) {
                    MobclickAgent.onEvent(callback, TrackingConstants.Codes.wyqfb);
                    startActivity(new Intent(callback, SendDynamicActivity.class));
                }
            });
        } else {
            Bundle bundle = getArguments();
            String nickname = bundle.getString("nickname");
            String userId = bundle.getString("user_id");
            // A simple user circle hides the whole toolbar, so it has no title and no buttons.
            if (getArguments().getBoolean("USER_SIMPLE_CIRCLE")) {
                toolBar.setVisibility(View.GONE);
            } else {
                // The message-list action is shown only when the circle's user_id matches the
                // logged-in user's id.
                if (UserPrefs.getInstance().getUserInfo().getUserId().equals(userId)) {// 判断是不是自己的好友圈才显示
                    Button btnTitleRight = toolBar.getBtnTitleRight();
                    btnTitleRight.setVisibility(View.VISIBLE);
                    toolBar.setHeaderTitlesSimple("返回", nickname, "消息列表");
                    btnTitleRight.setOnClickListener(this);
                    // Opens CircleMessageActivity with type 1; the ll_toast tap in onClick opens
                    // it with type 0.
                    toolBar.setOnClickRight(new ToolBarView.OnHeaderItemClickListener() {
                        @Override
                        public void onHeaderItemClick(View view) {
                            startActivity(new Intent(callback, CircleMessageActivity.class).putExtra("type", 1));
                        }
                    });
                } else {
                    toolBar.setHeaderTitlesSimple("返回", nickname, null);
                }

            }
        }
    }

    /**
     * True when there are no arguments or user_id is empty. This single test decides the
     * presenter, pull-to-refresh, bottom padding, toolbar and caching.
     */
    private boolean isMainCircle() {
        return getArguments() == null || TextUtils.isEmpty(getArguments().getString("user_id"));
    }

    /**
     * Returns false, changing nothing, when the state is unchanged or the activity is finishing;
     * otherwise it applies the new state and returns true, which the input-type listener uses to
     * decide whether to freeze the layout.
     */
    private synchronized boolean switchInputState(int newState) {
        if (inputState == newState) {
            return false;
        }
        //Activity 正在结束时不切换
        FragmentActivity activity = getActivity();
        if (activity.isFinishing()) {
            return false;
        }
        // Read lazily, because getHeight returns 0 before the toolbar has been laid out.
        if (toolBarHeight <= 0) {
            toolBarHeight = toolBar.getHeight();
        }
        if (tabHost == null) {
            tabHost = (FragmentTabHost) callback.findViewById(android.R.id.tabhost);
        }
        inputState = newState;
        switch (inputState) {
            // Collapses the reply bar and shows the tab bar again. The draft is saved under the
            // current tag before the text is cleared, or it would be lost.
            case STATE_NORMAL:
                SoftInputUtils.hideSoftInputFromView(editText);
                bottomLayout.setVisibility(View.GONE);
                adjustPaddingForInput();
                if (tabHost != null) {
                    tabHost.setVisibility(View.VISIBLE);
                }
                //保存草稿
                String draftTag = (String) editText.getTag();
                // A draft is saved even when the text is empty, so closing with an empty field
                // overwrites an earlier draft for the same target with "".
                if (!TextUtils.isEmpty(draftTag)) {
                    draftMap.put(draftTag, editText.getText().toString());
                }
                editText.setText("");
                editText.setTag(null);
                break;
            // The comment listeners set the tag before calling this, so the draft lookup uses the
            // new target; a draft is restored only when it is non-empty, and the cursor is placed
            // at its end.
            case STATE_REPLY:
                bottomLayout.setVisibility(View.VISIBLE);
                recyclerView.setPadding(0, 0, 0, 0);
                if (faceContainer != null) {
                    faceContainer.setVisibility(View.GONE);
                    adjustPaddingForInput();
                }
                SoftInputUtils.showSoftInputFromView(editText);
                if (tabHost != null) {
                    tabHost.setVisibility(View.GONE);
                }
                //显示草稿
                String draftTag1 = (String) editText.getTag();
                String draftContent = draftMap.get(draftTag1);
                if (!TextUtils.isEmpty(draftTag1) && !TextUtils.isEmpty(draftContent)) {
                    editText.setText(draftContent);
                    editText.setSelection(draftContent.length());
                }
                // Puts FaceEditText in text mode, which matches the TYPE_CLASS_TEXT check in the
                // input-type listener.
                faceEditText.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
            // Emoji mode hides the keyboard and shows the panel at once; its height is corrected
            // later by the handler's STATE_EMOJI message after the keyboard-hidden layout.
            case STATE_EMOJI:
                bottomLayout.setVisibility(View.VISIBLE);
                SoftInputUtils.hideSoftInputFromView(editText);
                if (tabHost != null) {
                    tabHost.setVisibility(View.GONE);
                }
                faceEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                faceContainer.setVisibility(View.VISIBLE);
                break;
        }
        return true;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Stops any spinner left from before and marks the fragment resumed, so the keyboard
        // listener reacts to layouts again.
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
        }
        isResumed = true;
        UserPrefs.UserInfoStore userInfo = UserPrefs.getInstance().getUserInfo();
        // Data is loaded and events registered only when a logged-in user id is present.
        if (!TextUtils.isEmpty(userInfo.getUserId())) {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
            loadCircleData();
            String userId = userInfo.getUserId();
            if (DeviceUtils.isNetworkConnected() && !TextUtils.isEmpty(userId)) {
                long timeDiff = Math.abs(SyncTimeRecorder.getInstance().getLastRequestTime() - System.currentTimeMillis());
                if (timeDiff > 120000) {
                }
            }
        }
    }

    /**
     * Set in onResume and cleared in onPause; while it is false, the keyboard listener ignores
     * every layout pass.
     */
    private boolean isResumed;

    /**
     * Sets the load flags, scrolls the list to the top and asks the presenter to load.
     */
    private void refreshData() {
        refreshing = true;
        isLoadingMore = false;
        lastRefreshTime = System.currentTimeMillis();
        if (expandableManager != null) {
            recyclerView.scrollToPosition(0);
        }
        getPresenter().loadMore();
    }

    /**
     * Reloads through the presenter's refresh; the result comes back through the LoadCallback set
     * in initAdapter.
     */
    public void loadCircleData() {
        getPresenter().refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;
        // The cache is written only for the main circle and only when items exist. The live list
        // is copied on the main thread before the background save.
        if (isMainCircle()) {   //缓存数据
            final List<DanceCircleItem> live = getPresenter().getItems();
            final List<DanceCircleItem> items = live == null ? null : new ArrayList<>(live);
            if (items != null && items.size() > 0) {
                new AsyncTask<Void, Void, List<DanceCircleItem>>() {
                    @Override
                    protected List<DanceCircleItem> doInBackground(
                            Void... params) {
                        return filterAndSave(params);
                    }

                    @Override
                    protected void onPostExecute(List<DanceCircleItem> result) {
                        handleResult(result);
                    }

                    // Drops the placeholder rows before caching: a MSG_CIRCLE_HEAD row at index 0
                    // and a MSG_CIRCLE_MORE row at the last index. For example, [HEAD, a, b, MORE]
                    // saves [a, b]. With one item that is both first and last, the second remove
                    // finds nothing and does no harm.
                    protected List<DanceCircleItem> filterAndSave(
                            Void... params) {
                        List<DanceCircleItem> circleSave = new ArrayList<>();
                        circleSave.addAll(items);
                        DanceCircleItem head = circleSave.get(0);
                        if (head.type != null && head.type.equals("MSG_CIRCLE_HEAD")) {
                            circleSave.remove(head);
                        }
                        int lastIndex = items.size() - 1;
                        DanceCircleItem more = items.get(lastIndex);
                        if (more.type != null && more.type.equals("MSG_CIRCLE_MORE")) {
                            circleSave.remove(more);
                        }
                        // Runs in doInBackground, so the cache write stays off the main thread.
                        DanceCircleCache.getInstance().saveCircles(circleSave);
                        return circleSave;
                    }

                    protected void handleResult(List<DanceCircleItem> result) {
                        super.onPostExecute(result);
                    }
                }.execute();
            }
        }
    }

    /**
     * Detects the keyboard from the visible window frame. For example, with screenHeight 1920,
     * r.bottom 1100 and status bar 60, the difference is 820 > 60, so the keyboard height is 820;
     * any difference up to the status bar height counts as no keyboard.
     */
    private void setupKeyboardListener() {
        // activityRootView is the activity's root view, found in createView. This method assumes it is
        // present.
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!isResumed) {
                    return;
                }
                Rect r = new Rect();
                activityRootView.getWindowVisibleDisplayFrame(r);
                //可见区域顶部即状态栏高度
                statusBarHeight = r.top;
                int heightDifference = screenHeight - (r.bottom);
                int currentKeyboardHeight = heightDifference <= statusBarHeight ? 0 : heightDifference;
                // Reacts only when the measured height changes, so repeated layouts with the
                // keyboard in the same state do nothing.
                if (currentKeyboardHeight != lastKeyboardHeight) {
                    lastKeyboardHeight = currentKeyboardHeight;
                    if (currentKeyboardHeight > 0) {
                        keyboardHeight = currentKeyboardHeight;
                    }
                    boolean isHidden = currentKeyboardHeight == 0;
                    //键盘显示或关闭状态
                    if (isHidden) {
                        // Keyboard closed: MainActivity's recharge layout is restored, then either
                        // the emoji panel is shown again after 100 ms or the bar is collapsed.
                        FragmentActivity activity = getActivity();
                        if (activity instanceof MainActivity) {
                            ((MainActivity) activity).updateRechargeLayout();
                        }
                        adjustPaddingForInput();
                        if (STATE_EMOJI == inputState) {
                            handler.sendEmptyMessageDelayed(STATE_EMOJI, 100);
                        } else {
                            // arg1 is STATE_NORMAL, so the handler's STATE_REPLY case
                            // collapses the input bar 100 ms after the keyboard closes outside
                            // emoji mode.
                            Message message = Message.obtain(handler, STATE_REPLY, STATE_NORMAL, 0);
                            handler.sendMessageDelayed(message, 100);
                        }
                    } else {
                        // Keyboard opened: MainActivity's recharge layout is hidden, the list
                        // padding is removed so content sits right above the input bar, and any
                        // pending message is sent once.
                        FragmentActivity activity = getActivity();
                        if (activity instanceof MainActivity) {
                            ((MainActivity) activity).rechargeLayout.setVisibility(View.GONE);
                        }
                        recyclerView.setPadding(0, 0, 0, 0);
                        if (pendingMessage != null) {
                            handler.sendMessageDelayed(pendingMessage, 50);
                            pendingMessage = null;
                        }

                    }
                }

            }
        });
    }

    @Override
    public boolean onKey(int keyCode, KeyEvent event) {
        // While the reply bar is open, back closes it and is consumed; otherwise false lets the
        // activity handle the key.
        if (STATE_NORMAL != inputState && keyCode == KeyEvent.KEYCODE_BACK) {
            switchInputState(STATE_NORMAL);
            return true;
        }
        return false;
    }

    @Override
    public boolean dispatchTouch(MotionEvent ev) {
        // A press that starts inside the list while the bar is open collapses the bar and reports
        // the touch as handled; touches outside the list, and later actions of the same gesture,
        // are not intercepted here.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && inputState != STATE_NORMAL) {
            boolean in = ViewUtils.isPointInsideView(recyclerView, ev);
            if (in) {
                switchInputState(STATE_NORMAL);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_reply_submit:
                // Face text is turned into tags before the checks, and input that is blank after
                // trimming is rejected with a toast.
                String content = editText.getText().toString();
                content = FaceUtils.replaceFaceTextWithTags(content);
                if (TextUtils.isEmpty(content) || content.trim().length() == 0) {
                    ToastUtils.showShortToast(getActivity(), "评论内容不能为空");
                    break;
                }
                if (!DeviceUtils.isNetworkConnected()) {//检测网络连接状态
                    ToastUtils.showShortToast(getActivity(), R.string.network_unavailable);
                    break;
                }
                // Type "2" posts a comment on the dynamic, and "3" a reply to a comment; the
                // dynamic is found through the group index saved when the target was tapped.
                String dynamicId = getPresenter().getItems().get(replyPosition).dynamic_id;
                String type = "2";
                if (1 == replyType) {
                    type = "3";
                }
                // The callback takes a snapshot of the reply fields, because the next tap
                // overwrites them before the response arrives.
                CommentSubmitCallback submitCallback = new CommentSubmitCallback(dynamicId, replyType, replyUserId, replyMUserId, replyNickname, content);
                ApiManager.getInstance().getGroupApi().addComment(submitCallback, content, type, dynamicId, replyUserId);
                // The text is cleared before switching to normal, so the draft saved for this
                // target becomes empty and any earlier draft is dropped.
                editText.setText("");
                switchInputState(STATE_NORMAL);
                break;
            // Opens the logged-in user's own circle; nickname and avatar extras are added only
            // when they are non-empty.
            case R.id.fl_touxiang:// 点击头像跳转个人舞友圈
                Intent intent = new Intent(getActivity(), UserCircle2Activity.class);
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
            case R.id.btnTitleRight:// 右边按钮点击跳转页面
                startActivity(new Intent(callback, SendDynamicActivity.class));
                break;
            case R.id.ll_toast://点击提示跳转消息列表
                Intent intent2 = new Intent(getActivity(), CircleMessageActivity.class);
                intent2.putExtra("type", 0);
                startActivity(intent2);
                break;
            case R.id.ivTitleRight:// 发舞友圈点击
                startActivity(new Intent(callback, SendDynamicActivity.class));
                break;
        }
    }

    /**
     * Linear search by dynamic_id that returns the first match, or null when none matches; key
     * must not be null.
     */
    private DanceCircleItem findItemById(String key) {
        DanceCircleItem itemForgroup = null;
        List<DanceCircleItem> items = getPresenter().getItems();
        for (int i = 0; i < items.size(); i++) {
            if (key.equals(items.get(i).dynamic_id)) {
                itemForgroup = items.get(i);
                break;
            }
        }
        return itemForgroup;
    }

    /**
     * greenrobot EventBus calls this on the main thread for every EventEntity, and the string key
     * selects the handling.
     */
    public void onEventMainThread(EventEntity event) {
        // Swaps the item with the same dynamic_id for the changed copy at the same index; only the
        // first match is replaced.
        if ("EVENT_KEY_CIRCLEDETAIL_DATA_ISCHANGE".equals(event.key)) {
            Logger.d("xxx", "EVENT_KEY_CIRCLEDETAIL_DATA_ISCHANGE");
            DanceCircleItem item = (DanceCircleItem) event.value;

            int size = getPresenter().getItems().size();
            for (int i = 0; i < size; i++) {
                if (item.dynamic_id.equals(getPresenter().getItems().get(i).dynamic_id)) {
                    getPresenter().getItems().remove(i);
                    getPresenter().getItems().add(i, item);
                    circleAdapter.notifyDataSetChanged();
                    break;
                }
            }
        } else if ("circle_dynamic_notice".equals(event.key)) {// 圈子有新动态或回复
            // Starts a full reload and also patches the item at once: a like (like > 0) puts the
            // liker first and removes duplicates, and anything else appends a comment built from
            // the message, with tags turned into face text for display.
            loadCircleData();
            if (event.value instanceof CircleMessage) {
                CircleMessage message = (CircleMessage) event.value;
                if (getPresenter().getItems() != null && getPresenter().getItems().size() > 0) {
                    DanceCircleItem item = circleAdapter.findItemById(message.dynamic_id);
                    if (message.like > 0) {
                        if (item.like_list == null) {
                            item.like_list = new ArrayList<>();
                        }
                        LikeItem liker = new LikeItem(message.user_id, message.nickname, null);
                        item.like_list.add(0, liker);
                        ListUtil.removeRepeat(item.like_list);
                        circleAdapter.notifyDataSetChanged();
                    } else {
                        if (item.comm_list == null) {
                            item.comm_list = new ArrayList<>();
                        }
                        CommentItem comment = new CommentItem(message.msgid, message.user_id, message.m_user_id, message.nickname, message.to_user_id, message.to_nickname, message.comment_content, FaceUtils.replaceTagsWithFaceText(message.comment_content), null, DateUtil.getDate(System.currentTimeMillis()));
                        item.comm_list.add(comment);
                        circleAdapter.notifyDataSetChanged();
                    }
                }
            }
        } else if ("DANCE_CIRCLE_CHANGE".equals(event.key)) {
            refreshData();
        } else if ("dance_circle_change_zhibo".equals(event.key)) {
            refreshData();
        } else if ("DYNAMIC_CIRCLE_DELETE".equals(event.key)) {// 有删除动态更新好友圈
            if (event.value != null && event.value instanceof String) {
                String key = (String) event.value;
                DanceCircleItem itemForgroup = findItemById(key);
                if (itemForgroup != null) {
                    getPresenter().getItems().remove(itemForgroup);
                    circleAdapter.notifyDataSetChanged();
                }
            }
            if ((getPresenter().getItems() == null || getPresenter().getItems().size() == 0)) {
                if (hasMoreData) {
                    hasMoreData = false;
                }
            }
        } else if ("NOTIFY_DATA_CHANGE".equals(event.key)) {
            // Only change type 2 is handled: it clears the cache and then reloads; other values
            // are ignored.
            int changeType = (int) event.value;
            if (2 == changeType) {
                DanceCircleCache.getInstance().saveCircles(null);
                refreshData();
            }
        }

    }

    /**
     * Holds a snapshot of one submission's target and text, so the response can be matched with
     * the right dynamic and recipient.
     */
    class CommentSubmitCallback implements ResultCallback {
        String dynamicId;
        int replyType;
        String replyUserId;
        String replyMUserId;
        String replyNickname;
        String content;

        public CommentSubmitCallback(String dynamicId, int replyType, String replyUserId, String replyMUserId, String replyNickname, String content) {
            this.dynamicId = dynamicId;
            this.replyType = replyType;
            this.replyUserId = replyUserId;
            this.replyMUserId = replyMUserId;
            this.replyNickname = replyNickname;
            this.content = content;
        }

        @Override
        public void onFailure(int errorCode, String errorMsg) {
            // On failure only a toast appears; nothing is added to the list.
            ToastUtils.showShortToast(callback, R.string.network_error);
        }

        @Override
        public void onSuccess(int code, String msg, Object data) {
            // The new comment uses record_id from the response as its id and is attached to the
            // item found by dynamicId, so it lands on the right dynamic even if positions moved.
            MobclickAgent.onEvent(getActivity(), TrackingConstants.Codes.wyqpls);
            if (data != null) {
                MapEntity mapEntity = (MapEntity) data;
                String id = mapEntity.res_data.get("record_id");
                DanceCircleItem item = findItemById(dynamicId);
                if (item != null) {
                    if (item.comm_list == null) {
                        item.comm_list = new ArrayList<>();
                    }
                    UserPrefs.UserInfoStore userInfo = UserPrefs.getInstance().getUserInfo();
                    String userId = userInfo.getUserId();
                    String nickname = userInfo.getNickName();
                    // Falls back to the label "自己" when the user has no nickname.
                    if (TextUtils.isEmpty(nickname)) {
                        nickname = "自己";
                    }
                    CommentItem comment = new CommentItem(id, userId, userInfo.getMUserId(), nickname, replyUserId, replyNickname, content, FaceUtils.replaceTagsWithFaceText(content), null, DateUtil.getDate(System.currentTimeMillis()));
                    item.comm_list.add(comment);
                    circleAdapter.notifyDataSetChanged();
                    // No notice is sent when a user comments on their own dynamic without a reply
                    // target; a reply to someone, or a comment on another user's dynamic, sends
                    // one.
                    if (!userId.equals(item.user_id) || replyUserId != null) {
                        String sendTo = null;
                        // The recipient is the dynamic owner's m_user_id for a plain comment, or
                        // the replied comment author's m_user_id for a reply.
                        if (0 == replyType) {
                            sendTo = item.m_user_id;
                        } else {
                            sendTo = replyMUserId;
                        }
                        // The notice's cover is the first picture if there is one, otherwise
                        // dyna_para's cover_pic, otherwise null.
                        String cover = null;
                        if (item.pic_list != null && item.pic_list.size() > 0) {
                            cover = item.pic_list.get(0);
                        }
                        if (cover == null) {
                            if (item.dyna_para != null && item.dyna_para.para != null) {
                                cover = item.dyna_para.para.cover_pic;
                            }
                        }
                        XmppMessageHelper.sendCircleNotice(sendTo, item.dynamic_id, content, -1, item.video_img, cover, item.content, replyUserId, replyNickname);
                    }
                }
            }
        }
    }
}
