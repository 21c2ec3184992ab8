/*
 * Runs the overlay of a live or replay room: the chat list, the audience strip, gift banners,
 * hearts for likes, and the follow, share, gift and full-screen controls, with layouts that change
 * with orientation and the soft keyboard. createView picks the visible controls from the room type
 * in the intent. initData sends the join request, except for the host's own live room, which waits
 * for a posted CreateLiveData. The join or create result sets liveRoomId, starts the heartbeat,
 * loads the audience list and replays queued join events. After that, main-thread EventBus
 * handlers filter each incoming event by liveRoomId and append rows to msgList or userList. One
 * Handler runs all timed UI steps by message code, and onDestroyView clears it and, unless an exit
 * path already ran, sends exitRoom.
 */
package com.dralevo.squaredance.live;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loovee.common.xmpp.core.XMPPConnection;
import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.adapter.LiveAudienceAdapter;
import com.dralevo.squaredance.adapter.LiveChatAdapter;
import com.dralevo.squaredance.activity.temp.ShareZhiBoVideoActivity;
import com.dralevo.squaredance.api.ErrorReporter;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.circle.BaseFragment;
import com.dralevo.squaredance.bean.EventEntity;
import com.dralevo.squaredance.dialog.DialogClickListener;
import com.dralevo.squaredance.dialog.DialogFactory;
import com.dralevo.squaredance.dialog.LiveAudienceDialog;
import com.dralevo.squaredance.dialog.LiveGiftDialog;
import com.dralevo.squaredance.entity.BaseEntity;
import com.dralevo.squaredance.entity.CreateLiveEntity;
import com.dralevo.squaredance.entity.LiveAddRoomEntity;
import com.dralevo.squaredance.entity.LiveEndRoomEntity;
import com.dralevo.squaredance.entity.LiveExitRoomEntity;
import com.dralevo.squaredance.entity.LiveGiftListEntity;
import com.dralevo.squaredance.entity.LiveGiftsEntity;
import com.dralevo.squaredance.entity.LiveJoinEntity;
import com.dralevo.squaredance.entity.LiveMemberInfoEntity;
import com.dralevo.squaredance.entity.LiveMsgAttentionEntity;
import com.dralevo.squaredance.entity.LiveMsgShareEntity;
import com.dralevo.squaredance.entity.LivePraiseRoomEntity;
import com.dralevo.squaredance.entity.LiveSendMsgEntity;
import com.dralevo.squaredance.entity.LiveSystemMsgEntity;
import com.dralevo.squaredance.entity.LiveUserEntity;
import com.dralevo.squaredance.entity.ReportListEntity;
import com.dralevo.squaredance.live.controller.LiveMsgDispatcher;
import com.dralevo.squaredance.live.controller.LiveShareDialog;
import com.dralevo.squaredance.login_register.LoginActivity;
import com.dralevo.squaredance.util.ImageLoader;
import com.dralevo.squaredance.util.SoftInputUtils;
import com.dralevo.squaredance.util.ToastUtils;
import com.dralevo.squaredance.util.TrackingConstants;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.view.LiveTouchView;
import com.dralevo.view.PeriscopeLayout;
import com.dralevo.view.gifview.GifImageView;
import com.dralevo.view.video2.VideoController;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Serves as its own Handler.Callback, so every delayed or queued UI step runs through
 * handleMessage on the main thread. It is also the single click listener for every control wired
 * in initListener, and onClick dispatches by view id.
 */
public class LiveRoomFragment extends BaseFragment implements Handler.Callback, View.OnClickListener {

    /**
     * Holds the orientation last delivered to onConfigurationChanged and starts as portrait. It
     * picks the dialog sides, which chat panel is shown, the landscape side buttons and whether
     * the landscape bottom-bar fade timer runs.
     */
    private int screenOrientation = Configuration.ORIENTATION_PORTRAIT;
    /**
     * Holds the raw device angle in degrees from the orientation listener. The full-screen buttons
     * read it and request reverse landscape when it lies in 45..134, and plain landscape
     * otherwise.
     */
    public int deviceOrientation;
    /**
     * Set to the current wall-clock time at the end of each audience-join event, including joins
     * that are only queued; nothing in this class reads it.
     */
    public long lastMessageTime;
    private String lordNo;
    /**
     * Holds the server room id, null until a join response or a CreateLiveData event sets it.
     * Every room-scoped event handler compares incoming ids against it, so events that arrive
     * earlier are dropped, except audience joins, which wait in pendingRoomEntities.
     */
    private String liveRoomId;
    /**
     * Comes from the "lord_id" intent extra, or for room types 1 and 4 is replaced by the
     * logged-in user's id. It is used for join, follow, member info and report requests, and it is
     * removed from the audience list.
     */
    private String lordId;
    /**
     * These host profile fields are copied from join or create data and are passed on to the
     * finish screen and the share intent. They stay null if the room closes before that data
     * arrives.
     */
    private String lordPicPath;
    private String lordName;
    private String lordRank;
    private String lordDvRank;
    private String lordUserType;
    /**
     * Room mode from the LIVE_ROOM_TYPE extra: 1 is the user's own live room, 2 is watching
     * another user live, 3 is watching another user's replay and 4 is the user's own replay. It
     * selects the visible controls, the join mode, the chat send flags and whether orientation
     * tracking runs.
     */
    private int liveRoomType;

    /**
     * Viewer count shown in watchCountText. The user-list response sets it, join events add one
     * and exit events subtract one. A join event's onlineNumber replaces it when that value parses
     * as an integer.
     */
    private int onlineCount;
    /**
     * Each path that opens the finish screen sets this to true before the activity finishes, so
     * onDestroyView does not send a second exitRoom request.
     */
    private boolean isExiting;
    /**
     * Kept up to date by the chat list's scroll listener. When true, new rows scroll the list to
     * the end, and when false they raise the unread counter on the new-messages pill.
     */
    private boolean isListAtBottom;
    /**
     * Unread rows counted while the list is scrolled up. It resets to 0 when the list reaches the
     * bottom, when the pill is tapped, or when a new row arrives while the list is already at the
     * bottom.
     */
    private int newMessageCount;
    /**
     * Set to true when the in-animation has played with the keyboard hidden, and to false when the
     * out-animation has played with the keyboard shown. Each animation therefore plays once per
     * change instead of on every layout pass.
     */
    private boolean isTopHidden;

    /**
     * Created when the fragment is constructed, so it runs on that thread's looper and hands every
     * message to handleMessage. onDestroyView removes all its pending messages so no timer touches
     * views that are gone.
     */
    private Handler handler = new Handler(this);
    /**
     * Audience-join events that arrived before liveRoomId was known. After the join or create
     * result, a copy is replayed, because handling a join clears this list while the replay
     * iterates.
     */
    private List<LiveAddRoomEntity> pendingRoomEntities = new ArrayList<>();
    /**
     * Backs msgAdapter. Chat, join, gift, follow, share and system events each append one row to
     * it.
     */
    private List<LiveSendMsgEntity> msgList = new ArrayList<>();
    /**
     * Backs userAdapter. A new joiner is inserted at index 0 so the most recent arrival shows
     * first, and the full-list response replaces the contents.
     */
    private List<LiveUserEntity.ListUserItem> userList = new ArrayList<>();
    /**
     * Gift events waiting for a free banner. Message 201 takes from the head, and gifts that later
     * match a banner's current gift and sender are moved into that banner's combo list.
     */
    private List<LiveGiftsEntity> giftQueue = new ArrayList<>();
    /**
     * Combo gifts for banner 1, that is, gifts with the same gift_id and user_id as currentGift1.
     * Message 201 drains them on the visible banner with a short pulse instead of a new slide-in.
     * gift2List does the same for banner 2.
     */
    private List<LiveGiftsEntity> gift1List = new ArrayList<>();
    private List<LiveGiftsEntity> gift2List = new ArrayList<>();
    /**
     * The gift each banner is showing, or null once message 202 or 203 hides it. New gifts are
     * compared with these by gift_id and user_id to decide between a combo list and the general
     * queue.
     */
    private LiveGiftsEntity currentGift1;
    private LiveGiftsEntity currentGift2;
    private Animation inAnimation;
    private Animation outAnimation;

    /**
     * Created only when the room type is not 1, and disabled in onDestroyView. The two full-screen
     * buttons and the portrait button enable it again after forcing an orientation.
     */
    private OrientationEventListener orientationListener;
    private LiveChatAdapter msgAdapter;
    private LiveAudienceAdapter userAdapter;
    private LiveAudienceDialog memberDialog;
    private LiveGiftDialog giftDialog;
    private LiveShareDialog shareDialog;

    private View contentView;
    private View rootLayout;
    private LiveTouchView touchView;
    private EditText tempEdit;
    private ListView msgListView;
    private RecyclerView userListView;
    private View topView;
    private TextView followText;
    private ImageView finishButton;
    private ImageView headImage;
    private TextView lordNameText;
    private TextView watchCountText;
    private TextView ticketCountText;
    private ImageView medalImage;

    private View topLayout;
    private View ticketBodyView;
    private View messageBody;
    private View likeView;
    private View bottomView;
    private View chatNormalView;
    private View chatInputView;
    private EditText inputEdit;
    private TextView sendButton;
    /**
     * Root height minus the height of the visible window frame, recomputed on every global layout
     * pass. A value of 0 means the soft keyboard is hidden, and many branches treat any other
     * value as keyboard shown.
     */
    private int keyboardHeight;
    /**
     * Stores the root view's height at the end of each layout pass. The next pass compares it with
     * the newly computed keyboardHeight before setting the bottom bar's margin.
     */
    private int lastViewHeight;
    private View inputHintView;
    private View shareButton;
    private LinearLayout newMessageLayout;
    private TextView newMessageCountText;
    private PeriscopeLayout periscopeLayout;
    private View tipView;
    private ImageView hideInputButton;
    private View backChatNormalView;
    /**
     * Bound to the portrait replay chat panel at creation and rebound to the portrait or landscape
     * panel on each rotation. Its messages are cleared when the view is destroyed.
     */
    private VideoController chatHelper;
    private ImageView giveGiftButton;
    private GifImageView gifImageView;
    private View gift1View;
    private View gift2View;
    private ImageView switchCameraButton;
    private View backInputButton;
    private View backShareButton;
    private View backGiveGiftButton;
    private View landButtonLayout;
    private View shareLandButton;
    private View chatLandButton;
    private View giftLandButton;
    private View changeScreenButton;
    private View backScreenButton;
    private View liveUserScreenButton;
    private View backChatLandView;
    private View watermarkView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registering here pairs with the unregister in onDestroyView, so the onEventMainThread
        // handlers receive events only while this fragment's view exists.
        EventBus.getDefault().register(this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A null token matches every message, so this stops the heartbeat, gift rotation, focus
        // and fade timers before they can run against views that are gone.
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        // Each exit path that opens the finish screen sets isExiting first, so exitRoom is sent
        // here only for teardowns that do not go through those paths.
        if (!isExiting) {
            leaveRoom();
        }
        if (orientationListener != null) {
            orientationListener.disable();
        }
        if (chatHelper != null) {
            chatHelper.clearMessages();
        }
        if (giftDialog != null) {
            giftDialog.resetCountdown();
        }
        // Cancels requests in the app's shared request queue that are tagged with this class's
        // name.
        MyApplication.getRequestQueue().cancelAll(getClass().getName());
    }

    @Override
    protected View createView() {
        contentView = LayoutInflater.from(callback).inflate(R.layout.activity_live_user, null);
        // When the extra is missing the default is 2, so the screen falls back to the
        // watching-another-user layout and its join flow.
        liveRoomType = callback.getIntent().getIntExtra("LIVE_ROOM_TYPE", 2);
        rootLayout = contentView.findViewById(R.id.rl_root);
        touchView = (LiveTouchView) contentView.findViewById(R.id.rl_touch);
        tempEdit = (EditText) contentView.findViewById(R.id.et_temp);
        msgListView = (ListView) contentView.findViewById(R.id.listView);
        userListView = (RecyclerView) contentView.findViewById(R.id.recyclerView);
        topView = contentView.findViewById(R.id.view_live_top);
        followText = (TextView) contentView.findViewById(R.id.tv_follow);
        finishButton = (ImageView) contentView.findViewById(R.id.iv_finish);
        headImage = (ImageView) contentView.findViewById(R.id.iv_head);
        lordNameText = (TextView) contentView.findViewById(R.id.tv_name);
        watchCountText = (TextView) contentView.findViewById(R.id.tv_watch_count);
        ticketCountText = (TextView) contentView.findViewById(R.id.tv_ticket_count);
        medalImage = (ImageView) contentView.findViewById(R.id.iv_medal);
        topLayout = contentView.findViewById(R.id.ll_top_view);
        ticketBodyView = contentView.findViewById(R.id.ll_ticket_body);
        messageBody = contentView.findViewById(R.id.ll_message_body);
        bottomView = contentView.findViewById(R.id.ll_bottom_view);
        chatNormalView = contentView.findViewById(R.id.view_live_chat_normal);
        chatInputView = contentView.findViewById(R.id.view_live_chat_input);
        backChatNormalView = contentView.findViewById(R.id.view_back_chat_normal);
        backChatLandView = contentView.findViewById(R.id.view_back_chat_land);
        inputHintView = contentView.findViewById(R.id.tv_input);
        inputEdit = (EditText) contentView.findViewById(R.id.et_input);
        shareButton = contentView.findViewById(R.id.iv_share);
        giveGiftButton = (ImageView) contentView.findViewById(R.id.iv_give_gift);
        sendButton = (TextView) contentView.findViewById(R.id.tv_send);
        hideInputButton = (ImageView) contentView.findViewById(R.id.iv_hide_input);
        switchCameraButton = (ImageView) contentView.findViewById(R.id.iv_switch_camera);
        // The replay chat controller starts bound to the portrait replay panel. It is posted on
        // EventBus so other subscribers can use this same instance.
        chatHelper = new VideoController(callback);
        chatHelper.bindViews(backChatNormalView);
        EventBus.getDefault().post(chatHelper);
        backInputButton = contentView.findViewById(R.id.iv_back_input);
        backShareButton = contentView.findViewById(R.id.iv_back_share);
        backGiveGiftButton = contentView.findViewById(R.id.iv_back_give_gift);

        // 横屏布局
        landButtonLayout = contentView.findViewById(R.id.ll_land_btn);
        shareLandButton = contentView.findViewById(R.id.iv_share_land);
        chatLandButton = contentView.findViewById(R.id.iv_chat_land);
        giftLandButton = contentView.findViewById(R.id.iv_gift_land);
        changeScreenButton = contentView.findViewById(R.id.iv_change_screen);
        backScreenButton = contentView.findViewById(R.id.iv_back_screen);
        liveUserScreenButton = contentView.findViewById(R.id.iv_live_user_screen);

        // Only the live modes (1 and 2) set the gift, follow, camera and full-screen buttons. The
        // replay modes keep the layout's defaults for those, and type 4 also hides the replay
        // panel's gift button.
        if (liveRoomType == 2) {
            // 观看他人直播
            chatNormalView.setVisibility(View.VISIBLE);
            backChatNormalView.setVisibility(View.GONE);
            giveGiftButton.setVisibility(View.VISIBLE);
            followText.setVisibility(View.VISIBLE);
            switchCameraButton.setVisibility(View.GONE);
            liveUserScreenButton.setVisibility(View.VISIBLE);
        } else if (liveRoomType == 1) {
            // 本人直播
            chatNormalView.setVisibility(View.VISIBLE);
            backChatNormalView.setVisibility(View.GONE);
            giveGiftButton.setVisibility(View.GONE);
            followText.setVisibility(View.GONE);
            switchCameraButton.setVisibility(View.VISIBLE);
            liveUserScreenButton.setVisibility(View.GONE);
        } else if (liveRoomType == 3) {
            // 观看他人回看
            chatNormalView.setVisibility(View.GONE);
            backChatNormalView.setVisibility(View.VISIBLE);
        } else if (liveRoomType == 4) {
            // 本人回看
            chatNormalView.setVisibility(View.GONE);
            backChatNormalView.setVisibility(View.VISIBLE);
            backGiveGiftButton.setVisibility(View.GONE);
        }

        gift1View = contentView.findViewById(R.id.view_live_gift1);
        gift2View = contentView.findViewById(R.id.view_live_gift2);
        gifImageView = (GifImageView) contentView.findViewById(R.id.gif_image_view);
        periscopeLayout = (PeriscopeLayout) contentView.findViewById(R.id.periscope);
        newMessageLayout = (LinearLayout) contentView.findViewById(R.id.ll_new_message);
        newMessageCountText = (TextView) contentView.findViewById(R.id.tv_new_count);
        likeView = contentView.findViewById(R.id.view_click_like);
        tipView = contentView.findViewById(R.id.tv_tip);
        watermarkView = contentView.findViewById(R.id.iv_watermark);
        return contentView;
    }

    @Override
    protected void initData() {
        inAnimation = AnimationUtils.loadAnimation(callback, R.anim.in_from_top);
        outAnimation = AnimationUtils.loadAnimation(callback, R.anim.out_from_top);
        lordId = callback.getIntent().getStringExtra("lord_id");
        msgAdapter = new LiveChatAdapter(callback, msgList);
        msgListView.setAdapter(msgAdapter);
        userListView.setLayoutManager(new LinearLayoutManager(callback, LinearLayoutManager.HORIZONTAL, false));
        // Only the host's own live room passes a mode to the audience adapter; the other types
        // keep the adapter's default.
        userAdapter = new LiveAudienceAdapter(userList);
        if (liveRoomType == 1) {
            userAdapter.setRoomType(1);
        }
        userListView.setAdapter(userAdapter);
        // Type 2 joins with mode "1" and no room id. Type 1 sends nothing here and waits for a
        // CreateLiveData event. Type 4 sets lordId to the user's own id and falls through into
        // case 3, which joins with mode "2" and the "live_room_id" extra. Guests use the guest
        // join call. An empty lordId skips the join, so liveRoomId stays null and room events are
        // ignored.
        switch (liveRoomType) {
            case 2:
                if(!TextUtils.isEmpty(lordId)) {
                    if (UserPrefs.getInstance().isLoginState()) {
                        ApiManager.getInstance().getKApi().joinLiveRoom(this, lordId, "1", null);
                    } else {
                        ApiManager.getInstance().getKApi().joinLiveRoomAsGuest(this, lordId, "1", null);
                    }
                }
                break;
            case 1:
                lordId = UserPrefs.getInstance().getUserInfo().getUserId();
                break;
            case 4:
                lordId = UserPrefs.getInstance().getUserInfo().getUserId();
            case 3:
                if(!TextUtils.isEmpty(lordId)) {
                    String liveRoomId = callback.getIntent().getStringExtra("live_room_id");
                    if (UserPrefs.getInstance().isLoginState()) {
                        ApiManager.getInstance().getKApi().joinLiveRoom(this, lordId, "2", liveRoomId);
                    } else {
                        ApiManager.getInstance().getKApi().joinLiveRoomAsGuest(this, lordId, "2", liveRoomId);
                    }
                }
                break;
        }
    }

    @Override
    protected void initListener() {
        shareButton.setOnClickListener(this);
        inputHintView.setOnClickListener(this);
        giveGiftButton.setOnClickListener(this);
        followText.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        newMessageLayout.setOnClickListener(this);
        hideInputButton.setOnClickListener(this);
        headImage.setOnClickListener(this);
        switchCameraButton.setOnClickListener(this);
        backGiveGiftButton.setOnClickListener(this);
        backInputButton.setOnClickListener(this);
        backShareButton.setOnClickListener(this);
        shareLandButton.setOnClickListener(this);
        chatLandButton.setOnClickListener(this);
        giftLandButton.setOnClickListener(this);
        changeScreenButton.setOnClickListener(this);
        backScreenButton.setOnClickListener(this);
        liveUserScreenButton.setOnClickListener(this);
        // Likes are wired only for the two viewer types; on the host's own screens a tap on the
        // like area does nothing.
        if (liveRoomType == 2 || liveRoomType == 3) {
            likeView.setOnClickListener(this);
        }

        // Detects the soft keyboard from the visible frame. For example, with a root height of
        // 1920 px and a visible frame of 1100 px, keyboardHeight is 820, and the bottom bar gets
        // an 820 px bottom margin so it sits above the keyboard.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rootLayout.getWindowVisibleDisplayFrame(r);

                int visibleHeight = r.bottom - r.top;
                int rootHeight = rootLayout.getHeight();

                keyboardHeight = rootHeight - visibleHeight;
                if (lastViewHeight != keyboardHeight) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottomView.getLayoutParams();
                    layoutParams.setMargins(0, 0, 0, keyboardHeight);
                }

                // Cancels any pending focus step. The keyboard-shown branch posts it again 300 ms
                // later, so a burst of layout passes leads to one focus request.
                handler.removeMessages(200);
                // With the keyboard hidden, portrait shows the normal chat bar and hides the
                // landscape buttons, while landscape shows the side buttons, and replay rooms
                // switch between their two replay panels. The input row is always hidden in this
                // branch.
                if (keyboardHeight == 0) {
                    if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                        landButtonLayout.setVisibility(View.GONE);
                    } else {
                        landButtonLayout.setVisibility(View.VISIBLE);
                    }
                    if (liveRoomType == 3 || liveRoomType == 4) {
                        if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                            backChatNormalView.setVisibility(View.VISIBLE);
                            backChatLandView.setVisibility(View.GONE);
                        } else {
                            backChatNormalView.setVisibility(View.GONE);
                            backChatLandView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                            chatNormalView.setVisibility(View.VISIBLE);
                        } else {
                            chatNormalView.setVisibility(View.GONE);
                        }
                    }
                    chatInputView.setVisibility(View.GONE);
                    updateTopAnimation();
                } else {
                    landButtonLayout.setVisibility(View.GONE);
                    if (liveRoomType == 3 || liveRoomType == 4) {
                        backChatNormalView.setVisibility(View.GONE);
                        backChatLandView.setVisibility(View.GONE);
                    } else {
                        chatNormalView.setVisibility(View.GONE);
                        backChatLandView.setVisibility(View.GONE);
                    }
                    chatInputView.setVisibility(View.VISIBLE);
                    handler.sendEmptyMessageDelayed(200, 300);
                    if (Configuration.ORIENTATION_LANDSCAPE == screenOrientation) {
                        handler.sendEmptyMessageDelayed(206, 0);
                    }
                    updateTopAnimation();
                }
                lastViewHeight = rootHeight;
            }
        });

        // Counts the list as at the bottom when the last visible index is within one row of the
        // end. For example, first 10, visible 8 and total 19 gives 18 >= 18, which is true, while
        // total 20 gives 18 >= 19, which is false. Reaching the bottom also hides the pill and
        // resets the unread count.
        msgListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                Logger.d("isLastItem", firstVisibleItem + "," + visibleItemCount + "," + totalItemCount + "," + isListAtBottom);
                if (firstVisibleItem + visibleItemCount >= totalItemCount - 1) {
                    isListAtBottom = true;
                    if (newMessageLayout.getVisibility() == View.VISIBLE) {
                        newMessageLayout.setVisibility(View.GONE);
                        newMessageCount = 0;
                    }
                } else {
                    isListAtBottom = false;
                }
            }
        });
        // In landscape, any touch restores full opacity and the bottom bar (207) and restarts the
        // 5-second timer that fades them again (206). The listener returns true only when it hid
        // the keyboard, and false otherwise.
        touchView.setOnLiveTouchListener(new LiveTouchView.LiveTouchListener() {
            @Override
            public boolean onLiveTouch() {
                if (Configuration.ORIENTATION_LANDSCAPE == screenOrientation) {
                    handler.sendEmptyMessage(207);
                    handler.removeMessages(206);
                    handler.sendEmptyMessageDelayed(206, 5000);
                }
                if (keyboardHeight == 0) {
                    return false;
                } else {
                    SoftInputUtils.hideSoftInputFromActivity(callback);
                    return true;
                }
            }
        });
        // Creates the dialog before the request so the member-info result in onSuccess has
        // something to show. Rows without a user_id, such as system messages, do nothing, and
        // guests are sent to login.
        msgListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (memberDialog == null) {
                    memberDialog = new LiveAudienceDialog(callback);
                }
                LiveSendMsgEntity entity = msgAdapter.getMessage(position);
                if (entity.user_id != null) {
                    if (UserPrefs.getInstance().isLoginState()) {
                        ApiManager.getInstance().getKApi().getMemberInfo(LiveRoomFragment.this, liveRoomId, entity.user_id);
                    } else {
                        goToLogin();
                    }
                }
            }
        });

        // Not created for the host's live room. With system auto-rotate on, once the device angle
        // matches the current display rotation, the forced orientation is released to UNSPECIFIED
        // so normal rotation resumes. With auto-rotate off, tilting into landscape shows a hint
        // beside the full-screen button until that button has been pressed once.
        if (liveRoomType != 1) {
            orientationListener = new OrientationEventListener(callback) {
                @Override
                public void onOrientationChanged(int orientation) {
                    int isRotateOpen = Settings.System.getInt(callback.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
                    deviceOrientation = orientation;
                    int rotation = callback.getWindowManager().getDefaultDisplay().getRotation();
                    // For example, a device angle of 100 while the display is at ROTATION_0 with
                    // auto-rotate off and the hint not yet dismissed shows the left hint. The same
                    // angle with the display already at ROTATION_270 hides the hint and, if
                    // auto-rotate is on, releases the lock.
                    if (45 <= orientation && orientation < 135) {
                        if (rotation == Surface.ROTATION_270) {
                            if (isRotateOpen == 1) {
                                callback.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                            }
                            tipView.setVisibility(View.GONE);
                        } else if (isRotateOpen == 0 && rotation != Surface.ROTATION_90) {
                            if (!UserPrefs.getInstance().isClickLiveLandTip()) {
                                showLandscapeTipLeft();
                            }
                        }
                    } else if (135 <= orientation && orientation < 225) {
                        tipView.setVisibility(View.GONE);
                        if (rotation == Surface.ROTATION_180) {
                            if (isRotateOpen == 1) {
                                callback.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                            }
                        }
                    } else if (225 <= orientation && orientation < 315) {
                        if (rotation == Surface.ROTATION_90) {
                            if (isRotateOpen == 1) {
                                callback.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                            }
                            tipView.setVisibility(View.GONE);
                        } else if (isRotateOpen == 0 && rotation != Surface.ROTATION_270) {
                            if (!UserPrefs.getInstance().isClickLiveLandTip()) {
                                showLandscapeTipRight();
                            }
                        }
                    } else {
                        tipView.setVisibility(View.GONE);
                        if (rotation == Surface.ROTATION_0) {
                            if (isRotateOpen == 1) {
                                callback.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                            }
                        }
                    }
                }
            };
            orientationListener.enable();
        }
    }

    /**
     * The global layout listener calls this on every pass, and isTopHidden limits it to one
     * animation per keyboard change: the in-animation when the keyboard goes away and the
     * out-animation when it appears.
     */
    private void updateTopAnimation() {
        if (keyboardHeight == 0) {
            if (!isTopHidden) {
                isTopHidden = true;
                topView.startAnimation(inAnimation);
            }
        } else {
            if (isTopHidden) {
                isTopHidden = false;
                topView.startAnimation(outAnimation);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_head:
                if (!UserPrefs.getInstance().isLoginState()) {
                    goToLogin();
                    return;
                }
                if (memberDialog == null) {
                    memberDialog = new LiveAudienceDialog(callback);
                }
                ApiManager.getInstance().getKApi().getMemberInfo(this, liveRoomId, lordId);
                break;
            // Clears the pill and scrolls to the last row through message 205 after 100 ms,
            // instead of jumping in the same frame as the tap.
            case R.id.ll_new_message:
                newMessageCount = 0;
                newMessageLayout.setVisibility(View.GONE);
                handler.sendEmptyMessageDelayed(205, 100);
                break;
            // All three input buttons focus the hidden tempEdit and open the keyboard. The layout
            // listener then swaps in the input row, and message 200 moves focus to it.
            case R.id.tv_input:
            case R.id.iv_chat_land:
            case R.id.iv_back_input:
                if (!UserPrefs.getInstance().isLoginState()) {
                    goToLogin();
                    return;
                }
                MobclickAgent.onEvent(callback, TrackingConstants.Codes.zbpl);
                tempEdit.requestFocus();
                SoftInputUtils.showSoftInputDelayed(callback);
                break;
            // Viewers simply finish the activity. The host must confirm first; confirming sets
            // isExiting, opens the finish screen with 0 when the follow button is visible and 1
            // when it is hidden, and then finishes.
            case R.id.iv_finish:
                if (liveRoomType == 2) {
                    callback.finish();
                } else if (liveRoomType == 1) {
                    DialogFactory.getInstance().showConfirm(callback, null, "确定关闭直播吗", new DialogClickListener() {
                        @Override
                        public void onClick(int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                String liveCover = callback.getIntent().getStringExtra("live_cover");
                                isExiting = true;
                                LiveNavigator.startLiveFinish(callback, liveRoomId, liveRoomType, liveCover, lordRank, lordDvRank, lordUserType, lordPicPath, lordName, lordId, followText.getVisibility() == View.VISIBLE ? 0 : 1);
                                callback.finish();
                            }
                        }
                    });
                } else {
                    callback.finish();
                }
                break;
            // With the keyboard shown, a tap only hides it. With the keyboard hidden, a like
            // request is sent for logged-in users only, and guests get no response to the tap.
            case R.id.view_click_like:
                if (keyboardHeight == 0) {
                    if (UserPrefs.getInstance().isLoginState()) {
                        ApiManager.getInstance().getKApi().praiseLive(this, liveRoomId);
                    }
                } else {
                    SoftInputUtils.hideSoftInputFromActivity(callback);
                }
                break;
            // Forces portrait and turns the orientation listener back on, so a later matching
            // device angle can release the lock again.
            case R.id.iv_change_screen:
                if (orientationListener != null) {
                    orientationListener.enable();
                }
                callback.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case R.id.iv_back_share:
            case R.id.iv_share_land:
            // The dialog is built and given the room id, host name and orientation only on the
            // first tap; later taps show the same instance. Nothing happens until liveRoomId is
            // known.
            case R.id.iv_share:
                if (!UserPrefs.getInstance().isLoginState()) {
                    goToLogin();
                    return;
                }
                MobclickAgent.onEvent(callback, TrackingConstants.Codes.zbfx);
                if (!TextUtils.isEmpty(liveRoomId)) {
                    String liveCover = callback.getIntent().getStringExtra("live_cover");
                    if (shareDialog == null) {
                        shareDialog = new LiveShareDialog(callback);
                        shareDialog.setShareInfo(callback, contentView, lordName, liveRoomType, liveCover);
                        shareDialog.showShareChooser(liveRoomId, lordNo, screenOrientation);
                    }
                    shareDialog.show();
                }
                break;

            case R.id.iv_back_give_gift:
            case R.id.iv_gift_land:
            // The analytics event is sent before the login check, so guest taps are counted too.
            // While the gift dialog is open, the chat, bottom bar and hearts are made invisible,
            // and the dismiss listener shows them again. Send results go to giftDialog as the
            // request callback, not to this fragment.
            case R.id.iv_give_gift:
                MobclickAgent.onEvent(callback, TrackingConstants.Codes.zbsl);
                if (!UserPrefs.getInstance().isLoginState()) {
                    goToLogin();
                    return;
                }
                if (giftDialog == null) {
                    giftDialog = new LiveGiftDialog(callback);
                    giftDialog.setSendListener(new LiveGiftDialog.GiftSendListener() {
                        @Override
                        public void sendGift(LiveGiftListEntity.LiveGiftListItem item, int giftCount) {
                            ApiManager.getInstance().getKApi().sendGift(giftDialog, item.gift_id, liveRoomId, giftCount);
                        }
                    });
                    giftDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            messageBody.setVisibility(View.VISIBLE);
                            bottomView.setVisibility(View.VISIBLE);
                            periscopeLayout.setVisibility(View.VISIBLE);
                        }
                    });
                }
                messageBody.setVisibility(View.INVISIBLE);
                bottomView.setVisibility(View.INVISIBLE);
                periscopeLayout.setVisibility(View.INVISIBLE);
                if (Configuration.ORIENTATION_PORTRAIT == screenOrientation) {
                    giftDialog.setBottomLayout();
                } else {
                    giftDialog.setRightLayout();
                }
                giftDialog.show();
                break;
            case R.id.iv_hide_input:
                SoftInputUtils.hideSoftInputFromActivity(callback);
                break;
            // The input is cleared before the request is sent. The fourth argument is 1 for the
            // host's own rooms (types 1 and 4) and 0 for viewers. The fifth argument is 1 for live
            // rooms (types 1 and 2) and 2 for replays (types 3 and 4). Empty text, or no room id
            // yet, sends nothing.
            case R.id.tv_send:
                if (!UserPrefs.getInstance().isLoginState()) {
                    goToLogin();
                    return;
                }
                String inputText = inputEdit.getText().toString();
                if (!TextUtils.isEmpty(inputText) && !TextUtils.isEmpty(liveRoomId)) {
                    inputEdit.setText("");
                    if (liveRoomType == 2) {
                        ApiManager.getInstance().getKApi().sendChatMessage(this, liveRoomId, inputText, 0, 1);
                    } else if (liveRoomType == 1) {
                        ApiManager.getInstance().getKApi().sendChatMessage(this, liveRoomId, inputText, 1, 1);
                    } else if (liveRoomType == 3) {
                        ApiManager.getInstance().getKApi().sendChatMessage(this, liveRoomId, inputText, 0, 2);
                    } else if (liveRoomType == 4) {
                        ApiManager.getInstance().getKApi().sendChatMessage(this, liveRoomId, inputText, 1, 2);
                    }
                }
                break;
            // Pressing a full-screen button marks the landscape hint as seen, which stops both
            // hint methods from being called again. The button then picks reverse landscape or
            // plain landscape from the last device angle.
            case R.id.iv_live_user_screen:
            case R.id.iv_back_screen:
                if (orientationListener != null) {
                    orientationListener.enable();
                }
                UserPrefs.getInstance().setClickLiveLandTip(true);
                if (45 <= deviceOrientation && deviceOrientation < 135) {
                    callback.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                } else {
                    callback.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                break;
            case R.id.iv_switch_camera:
                // The camera itself is switched by whichever subscriber handles this string event.
                EventBus.getDefault().post("LIVE_USER_FRAGMENT_SWITCH_CAMERA");
                break;
            // The result arrives in onSuccess, where a successful response hides the follow
            // button.
            case R.id.tv_follow:
                if(!UserPrefs.getInstance().isLoginState()){
                    goToLogin();
                    return;
                }
                MobclickAgent.onEvent(callback, TrackingConstants.Codes.zbgz);
                if (!UserPrefs.getInstance().isLoginState()) {
                    goToLogin();
                } else {
                    ApiManager.getInstance().getKApi().addAttention(this, lordId);
                }
                break;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // Posted 300 ms after the keyboard appears, once the input row is laid out, so focus
            // lands on the input row instead of the hidden field.
            case 200: // 输入框获取焦点
                tempEdit.requestFocus();
                chatInputView.requestFocus();
                break;

            // Scrolls so the last row sits at the top edge of the visible area. Callers post this
            // message instead of scrolling directly so the adapter has refreshed first.
            case 205: // 消息列表滚动到底部
                msgListView.setSelectionFromTop(msgAdapter.getCount() - 1, 0);
                break;
            // Banner rotation, taken in this order: a combo for banner 1, then a combo for banner
            // 2, then a new gift from giftQueue on whichever banner is hidden. Each combo step
            // posts 201 again after 300 ms to drain more combos and restarts that banner's
            // 3-second hide timer, so a banner stays up while a combo continues.
            case 201: // 显示下一个礼物
                Logger.d("MSG_GIVE_GIFT_VISIBILITY", "MSG_GIVE_GIFT_VISIBILITY gift1List " + gift1List.size() + "  = " + gift1List + "  gift2List " + gift2List.size() + " = " + gift2List + "  giftList " + giftQueue.size() + " = " + giftQueue);
                Logger.d("MSG_GIVE_GIFT_VISIBILITY", "MSG_GIVE_GIFT_VISIBILITY liveGiftsEntity1  = " + currentGift1 + "  liveGiftsEntity2 = " + currentGift2);
                if (gift1List.size() > 0) {
                    LiveGiftsEntity liveGiftsEntity = gift1List.get(0);
                    gift1List.remove(liveGiftsEntity);
                    currentGift1 = liveGiftsEntity;
                    if (currentGift1 == null || !currentGift1.gift_id.equals(liveGiftsEntity.gift_id) || !currentGift1.user_id.equals(liveGiftsEntity.user_id)) {
                        break;
                    }
                    gift1View.setVisibility(View.VISIBLE);
                    bindGiftView(gift1View, liveGiftsEntity);
                    gift1View.findViewById(R.id.tv_continuity).startAnimation(AnimationUtils.loadAnimation(callback, R.anim.gift_scale_continue));
                    handler.sendEmptyMessageDelayed(201, 300);

                    handler.removeMessages(202);
                    handler.sendEmptyMessageDelayed(202, 3000);
                    break;
                }

                if (gift2List.size() > 0) {
                    LiveGiftsEntity liveGiftsEntity = gift2List.get(0);
                    gift2List.remove(liveGiftsEntity);
                    currentGift2 = liveGiftsEntity;
                    if (currentGift2 == null || !currentGift2.gift_id.equals(liveGiftsEntity.gift_id) || !currentGift2.user_id.equals(liveGiftsEntity.user_id)) {
                        break;
                    }
                    gift2View.setVisibility(View.VISIBLE);
                    bindGiftView(gift2View, liveGiftsEntity);
                    gift2View.findViewById(R.id.tv_continuity).startAnimation(AnimationUtils.loadAnimation(callback, R.anim.gift_scale_continue));
                    handler.sendEmptyMessageDelayed(201, 300);


                    handler.removeMessages(203);
                    handler.sendEmptyMessageDelayed(203, 3000);
                    break;
                }
                // A new gift slides into banner 1 if it is hidden, otherwise into banner 2,
                // becomes that banner's current gift, and schedules the banner to hide after 3
                // seconds.
                if (giftQueue.size() > 0) {
                    LiveGiftsEntity liveGiftsEntity = giftQueue.get(0);
                    giftQueue.remove(liveGiftsEntity);
                    if (gift1View.getVisibility() == View.GONE) {
                        gift1View.setVisibility(View.VISIBLE);
                        bindGiftView(gift1View, liveGiftsEntity);
                        gift1View.findViewById(R.id.tv_continuity).startAnimation(AnimationUtils.loadAnimation(callback, R.anim.gift_scale));
                        gift1View.startAnimation(AnimationUtils.loadAnimation(callback, R.anim.left_in_right_out));
                        currentGift1 = liveGiftsEntity;
                        handler.sendEmptyMessageDelayed(202, 3000);
                    } else if (gift2View.getVisibility() == View.GONE) {
                        gift2View.setVisibility(View.VISIBLE);
                        bindGiftView(gift2View, liveGiftsEntity);
                        gift2View.findViewById(R.id.tv_continuity).startAnimation(AnimationUtils.loadAnimation(callback, R.anim.gift_scale));
                        gift2View.startAnimation(AnimationUtils.loadAnimation(callback, R.anim.left_in_right_out));
                        currentGift2 = liveGiftsEntity;
                        handler.sendEmptyMessageDelayed(203, 3000);
                    }
                }
                break;
            // Clearing currentGift1 makes later gifts from the same sender start as new banner
            // entries. The 201 posted 500 ms later pulls the next queued gift. Case 203 does the
            // same for banner 2.
            case 202: // 隐藏第一个礼物
                gift1View.setVisibility(View.GONE);
                handler.sendEmptyMessageDelayed(201, 500);
                currentGift1 = null;
                break;
            case 203: // 隐藏第二个礼物
                gift2View.setVisibility(View.GONE);
                handler.sendEmptyMessageDelayed(201, 500);
                currentGift2 = null;
                break;
            // Runs immediately after a join or create and then every 20 seconds, but only while
            // logged in. A guest's first run sends nothing and schedules no repeat. Each beat also
            // calls XMPPConnection.reConnectionIm.
            case 204: // 心跳
                if (UserPrefs.getInstance().isLoginState()) {
                    ApiManager.getInstance().getKApi().sendHeartbeat(this, liveRoomId);
                    handler.removeMessages(204);
                    handler.sendEmptyMessageDelayed(204, 20000);
                    XMPPConnection.reConnectionIm();
                }
                break;
            // Landscape fade, posted 5 seconds after a rotation or touch. It hides the bottom bar
            // unless the keyboard is shown and sets the chat list, audience strip and watermark to
            // half opacity. Case 207 undoes this.
            case 206: // 隐藏底部栏
                if (keyboardHeight != 0) {
                    bottomView.setVisibility(View.VISIBLE);
                } else {
                    bottomView.setVisibility(View.GONE);
                }
                msgListView.setAlpha(0.5f);
                userListView.setAlpha(0.5f);
                watermarkView.setAlpha(0.5f);
                break;
            case 207: // 显示底部栏
                msgListView.setAlpha(1f);
                userListView.setAlpha(1f);
                watermarkView.setAlpha(1f);
                bottomView.setVisibility(View.VISIBLE);
                break;
            // Posted 5 seconds after each chat message. It restores the half-opacity chat list in
            // landscape after 209 has brightened it for the new message.
            case 208: // 按屏幕方向设置消息列表透明度
                if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    msgListView.setAlpha(0.5f);
                } else {
                    msgListView.setAlpha(1f);
                }
                break;
            case 209: // 消息列表不透明
                msgListView.setAlpha(1f);
                break;
        }
        // Returning false lets the Handler's own handleMessage run as well.
        return false;
    }

    /**
     * Fills a banner from a gift event. An empty continue_num shows ×1, and the medal is hidden
     * when the dispatcher returns 0. A null entity leaves the banner showing whatever it showed
     * before.
     */
    private void bindGiftView(View giftView, LiveGiftsEntity entity) {
        ImageView headImage = (ImageView) giftView.findViewById(R.id.iv_gift_head);
        TextView nameText = (TextView) giftView.findViewById(R.id.tv_gift_name);
        TextView typeText = (TextView) giftView.findViewById(R.id.tv_gift_type);
        TextView countText = (TextView) giftView.findViewById(R.id.tv_continuity);
        ImageView giftPic = (ImageView) giftView.findViewById(R.id.iv_gift_pic);
        ImageView medalImage = (ImageView) giftView.findViewById(R.id.iv_gift_medal);
        if (entity != null) {
            ImageLoader.loadCircle(this, entity.avatar_address, headImage);
            ImageLoader.loadBanner(this, entity.pic_path, giftPic);

            nameText.setText(entity.nick_name);
            typeText.setText("送了一个" + entity.gift_name);
            Logger.d("liveGiftsEntity", "liveGiftsEntity.continue_num =" + entity.continue_num);
            if (!TextUtils.isEmpty(entity.continue_num)) {
                countText.setText("×" + entity.continue_num);
            } else {
                countText.setText("×" + "1");
            }
            int imgId = LiveMsgDispatcher.getSubtitleMedalIcon(entity.rank, entity.dv_rank, entity.live_user_type);
            if (imgId == 0) {
                medalImage.setVisibility(View.GONE);
            } else {
                medalImage.setVisibility(View.VISIBLE);
                medalImage.setImageResource(imgId);
            }
        }
    }

    /**
     * Reads the system messages passed in the fragment arguments and feeds each one through the
     * system-message handler. It is called after CreateLiveData sets liveRoomId, so entries whose
     * room id matches pass that handler's filter.
     */
    private void loadSystemMessages() {
        ArrayList<Parcelable> list = getArguments().getParcelableArrayList("systemMsgList");
        if (list != null) {
            for (Parcelable p : list) {
                LiveSystemMsgEntity item = (LiveSystemMsgEntity) p;
                onEventMainThread(item);
            }
        }
    }

    @Override
    public void onSuccess(int requestType, String jsonData, Object busimsg) {
        super.onSuccess(requestType, jsonData, busimsg);
        BaseEntity baseEntity;
        switch (requestType) {
            case 2017:
                // 关注
                baseEntity = (BaseEntity) busimsg;
                if (baseEntity.isSuccess()) {
                    followText.setVisibility(View.GONE);
                } else {
                    ToastUtils.showShortToast(callback, baseEntity.msg);
                }
                break;
            case 3104:
            case 3119:
                // The list is cleared before the data is checked. The host's own row is removed
                // with an iterator so that removing while walking the list is allowed. The count
                // and label are updated only when the response has at least one user.
                LiveUserEntity userEntity = (LiveUserEntity) busimsg;
                if (userEntity.isSuccess()) {
                    LiveUserEntity.LiveUserData liveUserData = userEntity.res_data;
                    userList.clear();
                    if (liveUserData != null && liveUserData.list != null && liveUserData.list.size() > 0) {
                        // 直播列表剔除主播自己
                        Iterator<LiveUserEntity.ListUserItem> it = liveUserData.list.iterator();
                        while (it.hasNext()) {
                            LiveUserEntity.ListUserItem item = it.next();
                            if (item.user_id.equals(lordId)) {
                                it.remove();
                            }
                        }

                        onlineCount = liveUserData.count;
                        userList.addAll(liveUserData.list);
                        notifyUserList(3);
                        watchCountText.setText(onlineCount + "人观看中");
                    }
                } else {
                    ToastUtils.showShortToast(callback, userEntity.msg);
                }
                break;
            case 3109:
                // The dialog is shown only if a click path created it before the request. The
                // host's live room puts it in report mode, and its side follows the orientation.
                LiveMemberInfoEntity memberInfoEntity = (LiveMemberInfoEntity) busimsg;
                if (memberInfoEntity.isSuccess()) {
                    if (memberDialog != null) {
                        if (liveRoomType == 1) {
                            memberDialog.setReportMode(1);
                        }
                        memberDialog.bindEntity(memberInfoEntity, liveRoomId);
                        if (Configuration.ORIENTATION_PORTRAIT == screenOrientation) {
                            memberDialog.setBottomLayout();
                        } else {
                            memberDialog.setLeftLayout();
                        }
                        memberDialog.show();
                    }
                } else {
                    ToastUtils.showShortToast(callback, memberInfoEntity.msg);
                }
                break;
            case 3111:
            case 3118:
                // On success this records the room id and lordNo, starts the heartbeat at once,
                // binds the host header and requests the audience with mode 1 for live rooms and 2
                // for replays. Logged-in users also load the gift list. A non-empty pull_url is
                // posted for the player; an empty one goes to the finish screen. Queued joins are
                // then replayed from a copy.
                LiveJoinEntity joinEntity = (LiveJoinEntity) busimsg;
                if (joinEntity.isSuccess()) {
                    LiveJoinEntity.LiveJoinData joinData = joinEntity.res_data;
                    liveRoomId = joinData.live_room_id;
                    lordNo = joinData.lord_no;
                    userAdapter.setRoomId(liveRoomId);
                    handler.removeMessages(204);
                    handler.sendEmptyMessageDelayed(204, 0);
                    bindJoinData(joinData);
                    if (liveRoomType == 1 || liveRoomType == 2) {
                        if (UserPrefs.getInstance().isLoginState()) {
                            ApiManager.getInstance().getKApi().getRoomUsers(this, liveRoomId, 50, null, null, 1);
                        } else {
                            ApiManager.getInstance().getKApi().getRoomUsersAsGuest(this, liveRoomId, 50, null, null, 1);
                        }
                    } else {
                        if (UserPrefs.getInstance().isLoginState()) {
                            ApiManager.getInstance().getKApi().getRoomUsers(this, liveRoomId, 50, null, null, 2);
                        } else {
                            ApiManager.getInstance().getKApi().getRoomUsersAsGuest(this, liveRoomId, 50, null, null, 2);
                        }
                    }
                    if (UserPrefs.getInstance().isLoginState()) {
                        ApiManager.getInstance().getKApi().getGiftList(this);
                    }

                    if (!TextUtils.isEmpty(joinData.pull_url)) {
                        EventBus.getDefault().post(joinData);
                    } else {// 直播间已经关闭
                        String liveCover = callback.getIntent().getStringExtra("live_cover");
                        isExiting = true;
                        LiveNavigator.startLiveFinish(callback, liveRoomId, liveRoomType, liveCover, lordRank, lordDvRank, lordUserType, lordPicPath, lordName, lordId, followText.getVisibility() == View.VISIBLE ? 0 : 1);
                        callback.finish();
                    }
                    for (LiveAddRoomEntity entity : new ArrayList<>(pendingRoomEntities)) {
                        onEventMainThread(entity);
                    }
                } else {
                    // The join failed, so liveRoomId is still unset and the finish screen gets the
                    // room id from the intent extra instead.
                    ToastUtils.showShortToast(callback, joinEntity.msg);
                    String liveCover = callback.getIntent().getStringExtra("live_cover");
                    String liveId = callback.getIntent().getStringExtra("live_room_id");

                    isExiting = true;
                    LiveNavigator.startLiveFinish(callback, liveId, liveRoomType, liveCover, lordRank, lordDvRank, lordUserType, lordPicPath, lordName, lordId, followText.getVisibility() == View.VISIBLE ? 0 : 1);
                    callback.finish();
                }
                break;

            // Downloads the GIF of every gift in the list before any gift event arrives.
            case 3110:
                LiveGiftListEntity liveGiftListEntity = (LiveGiftListEntity) busimsg;
                if (liveGiftListEntity.isSuccess()) {
                    LiveGiftListEntity.LiveGiftListData liveGiftListData = liveGiftListEntity.res_data;
                    if(liveGiftListData != null && liveGiftListData.list != null && liveGiftListData.list.size() > 0){
                        for(LiveGiftListEntity.LiveGiftListItem giftItem:liveGiftListData.list){
                            gifImageView.download(giftItem.gif_pic_path);
                        }
                    }
                } else {
                    ToastUtils.showShortToast(getContext(), liveGiftListEntity.msg);
                }


                break;
            case 3106:
                baseEntity = (BaseEntity) busimsg;
                if (!baseEntity.isSuccess()) {
                    ToastUtils.showShortToast(callback, baseEntity.msg);
                }
                break;
            case 3113:
                baseEntity = (BaseEntity) busimsg;
                if (!baseEntity.isSuccess()) {
                    ToastUtils.showShortToast(callback, baseEntity.msg);
                }
                break;
        }
    }

    /**
     * Every failed request, whatever its type, shows the same network-error toast.
     */
    @Override
    public void onFailure(int requestType, String errorMsg) {
        super.onFailure(requestType, errorMsg);
        ToastUtils.showShortToast(callback, callback.getString(R.string.net_error));
    }

    /**
     * Also sets the follow button from is_attention: 0 shows it, any other value hides it. The
     * medal shows only when the dispatcher returns a resource id other than 0.
     */
    private void bindJoinData(LiveJoinEntity.LiveJoinData joinData) {
        lordNameText.setText(joinData.lord_name);
        ticketCountText.setText(String.valueOf(joinData.dance_ticket));
        lordPicPath = joinData.lord_pic_path;
        lordName = joinData.lord_name;
        lordRank = joinData.rank;
        lordDvRank = joinData.dv_rank;
        lordUserType = joinData.live_user_type;
        ImageLoader.loadCircle(this, joinData.lord_pic_path, headImage);
        if (joinData.is_attention == 0) {
            followText.setVisibility(View.VISIBLE);
        } else {
            followText.setVisibility(View.GONE);
        }

        int imgId = LiveMsgDispatcher.getMedalIcon(joinData.rank, joinData.dv_rank, joinData.live_user_type);
        if (imgId == 0) {
            medalImage.setVisibility(View.GONE);
        } else {
            medalImage.setVisibility(View.VISIBLE);
            medalImage.setImageResource(imgId);
        }
    }

    /**
     * Same as bindJoinData for the host's own room, except that follow visibility is left as
     * createView set it.
     */
    private void bindCreateData(CreateLiveEntity.CreateLiveData data) {
        lordNameText.setText(data.lord_name);
        ticketCountText.setText(String.valueOf(data.dance_ticket));
        lordPicPath = data.lord_pic_path;
        lordName = data.lord_name;
        lordRank = data.rank;
        lordDvRank = data.dv_rank;
        lordUserType = data.live_user_type;
        ImageLoader.loadCircle(this, data.lord_pic_path, headImage);

        int imgId = LiveMsgDispatcher.getMedalIcon(data.rank, data.dv_rank, data.live_user_type);
        if (imgId == 0) {
            medalImage.setVisibility(View.GONE);
        } else {
            medalImage.setVisibility(View.VISIBLE);
            medalImage.setImageResource(imgId);
        }
    }

    /**
     * Sends nothing if the room id was never obtained or the user is a guest.
     */
    private void leaveRoom() {
        if (!TextUtils.isEmpty(liveRoomId) && UserPrefs.getInstance().isLoginState()) {
            ApiManager.getInstance().getKApi().exitRoom(callback, liveRoomId);
        }
    }

    /**
     * Uses request code 10 with extra current_index 5; onActivityResult handles no request codes,
     * so returning from login changes nothing here.
     */
    private void goToLogin() {
        startActivityForResult(new Intent(callback, LoginActivity.class).putExtra("current_index", 5), 10);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {

        }
    }

    /**
     * Rotates the hint -90 degrees beside the full-screen button. Its horizontal shift is d_90dp +
     * d_27dp − d_38dp − d_54dp minus an offset chosen by room type, and its vertical shift is
     * d_27dp − d_90dp − d_3dp. Any other room type hides the hint again.
     */
    private void showLandscapeTipLeft() {
        tipView.setBackgroundResource(R.drawable.bg_hengpinzhibo_xiaoxitishi_1);
        tipView.setRotation(-90);
        tipView.setVisibility(View.VISIBLE);
        int leftOffset = 0;
        if (liveRoomType == 3) {
            leftOffset = getResources().getDimensionPixelOffset(R.dimen.d_162dp);
        } else if (liveRoomType == 2) {
            leftOffset = getResources().getDimensionPixelOffset(R.dimen.d_117dp);
        } else if (liveRoomType == 4) {
            leftOffset = getResources().getDimensionPixelOffset(R.dimen.d_105dp);
        } else {
            tipView.setVisibility(View.GONE);
        }

        tipView.setTranslationX(getResources().getDimensionPixelOffset(R.dimen.d_90dp)
                + getResources().getDimensionPixelOffset(R.dimen.d_27dp)
                - getResources().getDimensionPixelOffset(R.dimen.d_38dp)
                - getResources().getDimensionPixelOffset(R.dimen.d_54dp)
                - leftOffset);

        tipView.setTranslationY(getResources().getDimensionPixelOffset(R.dimen.d_27dp)
                - getResources().getDimensionPixelOffset(R.dimen.d_90dp)
                - getResources().getDimensionPixelOffset(R.dimen.d_3dp));
    }

    /**
     * Mirror of the left hint, rotated +90 degrees; its horizontal shift leaves out the d_38dp and
     * d_54dp terms.
     */
    private void showLandscapeTipRight() {
        tipView.setBackgroundResource(R.drawable.bg_hengpinzhibo_xiaoxitishi_2);
        tipView.setRotation(90);
        tipView.setVisibility(View.VISIBLE);
        int leftOffset = 0;
        if (liveRoomType == 3) {
            leftOffset = getResources().getDimensionPixelOffset(R.dimen.d_162dp);
        } else if (liveRoomType == 2) {
            leftOffset = getResources().getDimensionPixelOffset(R.dimen.d_117dp);
        } else if (liveRoomType == 4) {
            leftOffset = getResources().getDimensionPixelOffset(R.dimen.d_105dp);
        } else {
            tipView.setVisibility(View.GONE);
        }

        tipView.setTranslationX(getResources().getDimensionPixelOffset(R.dimen.d_90dp)
                + getResources().getDimensionPixelOffset(R.dimen.d_27dp)
                - leftOffset);

        tipView.setTranslationY(getResources().getDimensionPixelOffset(R.dimen.d_27dp)
                - getResources().getDimensionPixelOffset(R.dimen.d_90dp)
                - getResources().getDimensionPixelOffset(R.dimen.d_3dp));
    }


    /**
     * Before liveRoomId is known the event is only queued. Once the room is known, the joiner is
     * added at the front of the list if ListUserItem.equals finds no match, the count goes up by
     * one, and a parseable onlineNumber replaces the count. For example, a count of 10 becomes 11,
     * and an onlineNumber of "25" then sets it to 25. A "came" row is also added to the chat.
     */
    public void onEventMainThread(final LiveAddRoomEntity entity) {
        if (TextUtils.isEmpty(liveRoomId)) {
            pendingRoomEntities.add(entity);
        } else {
            pendingRoomEntities.clear();
            if (!TextUtils.isEmpty(entity.live_room_id) && entity.live_room_id.equals(liveRoomId)) {
                LiveUserEntity.ListUserItem liveUserItem = new LiveUserEntity.ListUserItem(entity.user_id, entity.avatar_address, entity.nick_name, entity.rank, entity.dv_rank, entity.live_user_type, entity.live_user_type);
                if (!userList.contains(liveUserItem)) {
                    userList.add(0, liveUserItem);
                    onlineCount++;
                }
                if (!TextUtils.isEmpty(entity.onlineNumber)) {
                    // An onlineNumber that does not parse is reported, and the incremented count
                    // is kept.
                    try {
                        onlineCount = Integer.valueOf(entity.onlineNumber);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ErrorReporter.report(e);
                    }
                }
                final LiveSendMsgEntity msg = new LiveSendMsgEntity();
                msg.nick_name = entity.nick_name;
                msg.user_id = entity.user_id;
                msg.content = "来了";
                msg.rank = entity.rank;
                msg.dv_rank = entity.dv_rank;
                msg.user_type = entity.user_type;
                msg.live_user_type = entity.live_user_type;
                msgList.add(msg);
            }
        }
        // The label, pill and adapter refresh below run on every call, including calls that only
        // queued the event.
        watchCountText.setText(onlineCount + "人观看中");
        if (isListAtBottom) {
            newMessageCount = 0;
            newMessageLayout.setVisibility(View.GONE);
            handler.sendEmptyMessage(205);
        } else {
            newMessageCount++;
            newMessageCountText.setText(newMessageCount + "条新消息");
            newMessageLayout.setVisibility(View.VISIBLE);
        }
        notifyUserList(1);
        notifyMessageList(1);
        lastMessageTime = System.currentTimeMillis();
    }

    private void notifyUserList(int type) {
        Logger.d("notifyUserList", "notifyUserList type = " + type);
        userAdapter.notifyDataSetChanged();
    }

    private void notifyMessageList(int type) {
        Logger.d("notifyMsgList", "notifyMsgList type = " + type);
        msgAdapter.notifyDataSetChanged();
    }

    /**
     * For the current room only, this finishes the activity and opens the finish screen built from
     * the end event, marking isExiting so onDestroyView does not send exitRoom.
     */
    public void onEventMainThread(LiveEndRoomEntity entity) {
        if (!TextUtils.isEmpty(entity.live_room_id) && entity.live_room_id.equals(liveRoomId)) {
            callback.finish();
            String liveCover = callback.getIntent().getStringExtra("live_cover");
            isExiting = true;
            LiveNavigator.startLiveFinishWithEntity(callback, entity, liveRoomType, liveCover, lordRank, lordDvRank, lordUserType, lordPicPath, lordName, lordId, followText.getVisibility() == View.VISIBLE ? 0 : 1);
        }
    }

    /**
     * Removes every row with the leaving user's id and lowers the count by one.
     */
    public void onEventMainThread(LiveExitRoomEntity entity) {
        if (!TextUtils.isEmpty(entity.live_room_id) && entity.live_room_id.equals(liveRoomId)) {
            Iterator<LiveUserEntity.ListUserItem> it = userList.iterator();
            while (it.hasNext()) {
                LiveUserEntity.ListUserItem item = it.next();
                if (entity.user_id.equals(item.user_id)) {
                    it.remove();
                }
            }
            onlineCount--;
            notifyUserList(2);
            watchCountText.setText(onlineCount + "人观看中");
        }
    }

    /**
     * Adds one floating heart for each like event in this room.
     */
    public void onEventMainThread(LivePraiseRoomEntity entity) {

        if (!TextUtils.isEmpty(entity.live_room_id) && entity.live_room_id.equals(liveRoomId)) {
            periscopeLayout.addHeart();
        }
    }

    /**
     * Appends ":" to the sender's name on the event object before adding the row. It brightens the
     * chat list, cancels the pending landscape fade and schedules the dim again after 5 seconds.
     * The user's own messages always scroll to the bottom, even when the list was scrolled up.
     */
    public void onEventMainThread(LiveSendMsgEntity entity) {
        if (!TextUtils.isEmpty(entity.live_room_id) && entity.live_room_id.equals(liveRoomId)) {
            entity.nick_name += ":";
            msgList.add(entity);
            handler.removeMessages(206);
            handler.sendEmptyMessage(209);
            handler.sendEmptyMessageDelayed(208, 5000);
            notifyMessageList(2);
            if (isListAtBottom || entity.user_id.equals(UserPrefs.getInstance().getUserInfo().getUserId())) {
                newMessageCount = 0;
                newMessageLayout.setVisibility(View.GONE);
                handler.sendEmptyMessage(205);
            } else {
                newMessageCount++;
                newMessageCountText.setText(newMessageCount + "条新消息");
                newMessageLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Adds a chat row and plays the full-screen GIF only when none is playing and the path is
     * neither empty nor the text "null". It updates the ticket count from dance_ticket when that
     * is present, then routes the gift to a banner.
     */
    public void onEventMainThread(LiveGiftsEntity entity) {
        if (!TextUtils.isEmpty(entity.live_room_id)) {
            if (entity.live_room_id.equals(liveRoomId)) {
                LiveSendMsgEntity liveSendMsgEntity = new LiveSendMsgEntity();
                liveSendMsgEntity.nick_name = entity.nick_name;
                liveSendMsgEntity.user_id = entity.user_id;
                liveSendMsgEntity.content = "送了一个" + entity.gift_name;
                liveSendMsgEntity.rank = entity.rank;
                liveSendMsgEntity.dv_rank = entity.dv_rank;
                liveSendMsgEntity.user_type = entity.user_type;
                liveSendMsgEntity.live_user_type = entity.live_user_type;
                msgList.add(liveSendMsgEntity);
                notifyMessageList(3);

                if (!TextUtils.isEmpty(entity.gift_gif_path) && gifImageView.getVisibility() == View.GONE && !"null".equals(entity.gift_gif_path)) {
                    gifImageView.setVisibility(View.VISIBLE);
                    gifImageView.download(entity.gift_gif_path);
                    gifImageView.showGif(entity.gift_gif_path);
                    gifImageView.setGifStateListener(new GifImageView.GifStateListener() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onEnd() {
                            gifImageView.setVisibility(View.GONE);
                        }
                    });
                }

                if (isListAtBottom) {
                    newMessageCount = 0;
                    newMessageLayout.setVisibility(View.GONE);
                    handler.sendEmptyMessage(205);
                } else {
                    newMessageCount++;
                    newMessageCountText.setText(newMessageCount + "条新消息");
                    newMessageLayout.setVisibility(View.VISIBLE);
                }
                if (!TextUtils.isEmpty(entity.dance_ticket)) {
                    ticketCountText.setText(entity.dance_ticket);
                }

                // Before the new gift is routed, queued gifts that now match a banner's current
                // gift and sender move into that banner's combo list.
                Iterator<LiveGiftsEntity> it = giftQueue.iterator();
                while (it.hasNext()) {
                    LiveGiftsEntity item = it.next();
                    if (currentGift1 != null && currentGift1.gift_id.equals(item.gift_id) && currentGift1.user_id.equals(item.user_id)) {
                        gift1List.add(item);
                        it.remove();
                        continue;
                    }
                    if (currentGift2 != null && currentGift2.gift_id.equals(item.gift_id) && currentGift2.user_id.equals(item.user_id)) {
                        gift2List.add(item);
                        it.remove();
                    }
                }

                // For example, if banner 1 shows sender A's gift X, another X from A goes to
                // gift1List and 201 runs after 300 ms, while an X from sender B goes to giftQueue.
                // The queue starts rotation only when it was empty before this gift; otherwise it
                // waits for the 201 posted when a banner hides.
                if (currentGift1 != null && currentGift1.gift_id.equals(entity.gift_id) && currentGift1.user_id.equals(entity.user_id)) {
                    gift1List.add(entity);
                    handler.sendEmptyMessageDelayed(201, 300);
                } else if (currentGift2 != null && currentGift2.gift_id.equals(entity.gift_id) && currentGift2.user_id.equals(entity.user_id)) {
                    gift2List.add(entity);
                    handler.sendEmptyMessageDelayed(201, 300);
                } else {
                    giftQueue.add(entity);
                    if (giftQueue.size() == 1) {
                        handler.sendEmptyMessage(201);
                    }
                }

            }
        }
    }


    /**
     * Reports the host id with the chosen reason for the current room.
     */
    public void onEventMainThread(ReportListEntity.ReportListItem reportListItem) {
        ApiManager.getInstance().getKApi().reportUser(this, lordId, reportListItem.report_id, liveRoomId);
    }

    /**
     * Host path that replaces the join response: it takes the room id from the created room and
     * lordNo from the user's own profile, loads the audience with mode 1, starts the heartbeat,
     * binds the header, loads the system messages from the arguments, and replays queued joins
     * from a copy.
     */
    public void onEventMainThread(CreateLiveEntity.CreateLiveData data) {
        liveRoomId = data.live_room_id;
        lordNo = UserPrefs.getInstance().getUserInfo().getLiveUserNo();
        userAdapter.setRoomId(liveRoomId);
        ApiManager.getInstance().getKApi().getRoomUsers(this, liveRoomId, 50, null, null, 1);
        handler.removeMessages(204);
        handler.sendEmptyMessageDelayed(204, 0);
        bindCreateData(data);
        loadSystemMessages();
        for (LiveAddRoomEntity entity : new ArrayList<>(pendingRoomEntities)) {
            onEventMainThread(entity);
        }
    }

    /**
     * Turns a follow event for this room into a chat row and applies the same scroll or unread
     * rule as other rows.
     */
    public void onEventMainThread(LiveMsgAttentionEntity entity) {
        if (!TextUtils.isEmpty(entity.live_room_id) && entity.live_room_id.equals(liveRoomId)) {
            LiveSendMsgEntity liveSendMsgEntity = new LiveSendMsgEntity();
            liveSendMsgEntity.nick_name = entity.nick_name;
            liveSendMsgEntity.content = "关注了主播";
            liveSendMsgEntity.rank = entity.rank;
            liveSendMsgEntity.dv_rank = entity.dv_rank;
            liveSendMsgEntity.user_id = entity.user_id;
            liveSendMsgEntity.user_type = entity.user_type;
            liveSendMsgEntity.live_user_type = entity.live_user_type;

            msgList.add(liveSendMsgEntity);
            notifyMessageList(4);
            if (isListAtBottom) {
                newMessageCount = 0;
                newMessageLayout.setVisibility(View.GONE);
                handler.sendEmptyMessage(205);
            } else {
                newMessageCount++;
                newMessageCountText.setText(newMessageCount + "条新消息");
                newMessageLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Turns a share event for this room into a chat row, with the same scroll or unread handling.
     */
    public void onEventMainThread(LiveMsgShareEntity entity) {
        if (!TextUtils.isEmpty(entity.live_room_id) && entity.live_room_id.equals(liveRoomId)) {
            LiveSendMsgEntity liveSendMsgEntity = new LiveSendMsgEntity();
            liveSendMsgEntity.nick_name = entity.nick_name;
            liveSendMsgEntity.user_id = entity.user_id;
            liveSendMsgEntity.content = "分享了主播的直播";
            liveSendMsgEntity.rank = entity.rank;
            liveSendMsgEntity.dv_rank = entity.dv_rank;
            liveSendMsgEntity.user_type = entity.user_type;
            liveSendMsgEntity.live_user_type = entity.live_user_type;

            msgList.add(liveSendMsgEntity);
            notifyMessageList(5);
            if (isListAtBottom) {
                newMessageCount = 0;
                newMessageLayout.setVisibility(View.GONE);
                handler.sendEmptyMessage(205);
            } else {
                newMessageCount++;
                newMessageCountText.setText(newMessageCount + "条新消息");
                newMessageLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A record error only sends exitRoom and leaves isExiting false. The share event opens the
     * circle-share screen with type 1 for live rooms and 2 for replays; the host's text uses only
     * lordNo, while a viewer's text uses lordNo and lordName. Both finish events open the finish
     * screen and then finish.
     */
    public void onEventMainThread(String event) {
        switch (event) {
            case "BASELIVEACTIVITY_RECORD_ERROR":
                leaveRoom();
                break;
            case "share_live_wuyouquan":
                Intent intent = new Intent(getActivity(), ShareZhiBoVideoActivity.class);
                if (liveRoomType == 1 || liveRoomType == 2) {
                    intent.putExtra("type", 1);
                } else {
                    intent.putExtra("type", 2);
                }
                intent.putExtra("live_room_id", liveRoomId);
                intent.putExtra("cover_pic", callback.getIntent().getStringExtra("live_cover"));
                intent.putExtra("lord_pic_path", lordPicPath);
                intent.putExtra("lord_id", lordId);
                intent.putExtra("live_user_no", lordNo);
                String text = liveRoomType == 1 ?
                        String.format(getString(R.string.share_live_lord_circle_text), lordNo) :
                        String.format(getString(R.string.share_live_user_circle_text), lordNo, lordName);
                intent.putExtra("title_desc", text);
                getActivity().startActivity(intent);
                break;

            case "UP_BACK_USER_ACTIVITY_FINISH":
                String liveCover = callback.getIntent().getStringExtra("live_cover");
                isExiting = true;
                LiveNavigator.startLiveFinish(callback, liveRoomId, liveRoomType, liveCover, lordRank, lordDvRank, lordUserType, lordPicPath, lordName, lordId, followText.getVisibility() == View.VISIBLE ? 0 : 1);
                callback.finish();
                break;

            case "UP_LIVE_ANCHOR_ACTIVITY_FINISH":
                String liveCover1 = callback.getIntent().getStringExtra("live_cover");
                isExiting = true;
                LiveNavigator.startLiveFinish(callback, liveRoomId, liveRoomType, liveCover1, lordRank, lordDvRank, lordUserType, lordPicPath, lordName, lordId, followText.getVisibility() == View.VISIBLE ? 0 : 1);
                callback.finish();
                break;
        }
    }

    /**
     * Follow-state changes made elsewhere toggle the follow button only when the event's value
     * equals this host's id; the value is cast to String. A share-success event reports the share
     * for this room.
     */
    public void onEventMainThread(EventEntity entity) {
        if ("IS_ATTENTION".equals(entity.key) && ((String) entity.value).equals(lordId)) {
            followText.setVisibility(View.GONE);
        }
        if ("NO_ATTENTION".equals(entity.key) && ((String) entity.value).equals(lordId)) {
            followText.setVisibility(View.VISIBLE);
        }
        if ("LIVE_SHARE_SUCCESS".equals(entity.key)) {
            ApiManager.getInstance().getKApi().shareLive(this, liveRoomId);
        }
    }

    /**
     * Shows member info posted from elsewhere, creating the dialog if needed. It sets report mode
     * for the host's live room and picks the dialog's side by orientation.
     */
    public void onEventMainThread(LiveMemberInfoEntity memberInfoEntity) {
        if (memberDialog == null) {
            memberDialog = new LiveAudienceDialog(callback);
        }
        if (liveRoomType == 1) {
            memberDialog.setReportMode(1);
        }
        memberDialog.bindEntity(memberInfoEntity, liveRoomId);
        if (Configuration.ORIENTATION_PORTRAIT == screenOrientation) {
            memberDialog.setBottomLayout();
        } else {
            memberDialog.setLeftLayout();
        }
        memberDialog.show();
    }

    /**
     * System rows carry only content and the isSystemMsg flag. They have no user_id, so tapping
     * them in the list does nothing.
     */
    public void onEventMainThread(LiveSystemMsgEntity systemMsgEntity) {
        if (!TextUtils.isEmpty(systemMsgEntity.live_room_id) && systemMsgEntity.live_room_id.equals(liveRoomId)) {
            LiveSendMsgEntity liveSendMsgEntity = new LiveSendMsgEntity();
            liveSendMsgEntity.content = systemMsgEntity.body;
            liveSendMsgEntity.isSystemMsg = true;
            msgList.add(liveSendMsgEntity);
            notifyMessageList(6);
            if (isListAtBottom) {
                newMessageCount = 0;
                newMessageLayout.setVisibility(View.GONE);
                handler.sendEmptyMessage(205);
            } else {
                newMessageCount++;
                newMessageCountText.setText(newMessageCount + "条新消息");
                newMessageLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Runs only when the activity handles configuration changes itself; otherwise the activity is
     * recreated. It hides the keyboard, records the orientation, moves the open dialogs, rebinds
     * the replay chat controller to the matching panel and moves the gift banners.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        SoftInputUtils.hideSoftInputFromActivity(callback);
        screenOrientation = newConfig.orientation;
        if (Configuration.ORIENTATION_PORTRAIT == newConfig.orientation) {
            landButtonLayout.setVisibility(View.GONE);
            if(liveRoomType == 4 || liveRoomType == 3){
                backChatLandView.setVisibility(View.GONE);
                backChatNormalView.setVisibility(View.VISIBLE);
                chatHelper.bindViews(backChatNormalView);
            }
            if (giftDialog != null) {
                giftDialog.setBottomLayout();
            }
            if (memberDialog != null) {
                memberDialog.setBottomLayout();
            }
            if (shareDialog != null) {
                shareDialog.showAtBottom();
            }
            // Portrait shows the bottom bar and lists at full opacity and cancels any pending
            // fade, so they stay visible.
            handler.sendEmptyMessage(207);
            handler.removeMessages(206);

            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) gift1View.getLayoutParams();
            params1.setMargins(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.d_62dp));
            gift1View.setLayoutParams(params1);

            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) gift2View.getLayoutParams();
            params2.setMargins(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.d_124dp));
            gift2View.setLayoutParams(params2);
        } else {
            landButtonLayout.setVisibility(View.VISIBLE);
            tipView.setVisibility(View.GONE);
            if(liveRoomType == 4 || liveRoomType == 3){
                backChatLandView.setVisibility(View.VISIBLE);
                backChatNormalView.setVisibility(View.GONE);
                chatHelper.bindViews(backChatLandView);
            }
            if (giftDialog != null) {
                giftDialog.setRightLayout();
            }
            if (memberDialog != null) {
                memberDialog.setLeftLayout();
            }
            if (shareDialog != null) {
                shareDialog.showAtRight();
            }

            // Landscape restarts the 5-second fade timer and moves both gift banners lower than in
            // portrait.
            handler.removeMessages(206);
            handler.sendEmptyMessageDelayed(206, 5000);
            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) gift1View.getLayoutParams();
            params1.setMargins(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.d_12dp));
            gift1View.setLayoutParams(params1);
            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) gift2View.getLayoutParams();
            params2.setMargins(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.d_64dp));
            gift2View.setLayoutParams(params2);
        }
    }
}
