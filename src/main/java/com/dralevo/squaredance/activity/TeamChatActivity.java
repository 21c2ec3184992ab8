/*
 * Runs a dance-team group chat screen. It loads stored messages for one group page by page and
 * shows new ones delivered through the event bus. It sends text, picture and voice messages.
 * Event-bus callbacks, timer ticks and delayed layout steps are routed as integer codes through
 * one handler, so list changes run on the thread that built the activity. An outgoing message is
 * appended to the shared messages list and saved locally before it goes out over XMPP, and
 * pictures and voice first pass through the upload-token and file-upload calls. The bottom bar
 * switches among keyboard, emoji panel, picture panel and a hold-to-record button, while a notice
 * bar slides above the list.
 */
package com.dralevo.squaredance.activity;

import android.animation.IntEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loovee.common.xmpp.utils.XMPPUtils;
import com.dralevo.audio.AudioPlayer;
import com.dralevo.audio.AudioRecorder;
import com.dralevo.audio.RecordDialogManager;
import com.dralevo.squaredance.BaseActivity;
import com.dralevo.squaredance.MainActivity;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.activity.temp.ReleaseNoticeActivity;
import me.nereo.multi_image_selector.MultiImageSelectorActivity;
import com.dralevo.squaredance.adapter.ChatMessageAdapter;
import com.dralevo.squaredance.api.ErrorReporter;
import com.dralevo.squaredance.api.ImageSize;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.api.UserPrefs.UserInfoStore;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.api2.XmppMessageHelper;
import com.dralevo.squaredance.bean.BaseMessage;
import com.dralevo.squaredance.bean.EventEntity;
import com.dralevo.squaredance.bean.GroupChatMessage;
import com.dralevo.squaredance.bean.MainMessageList;
import com.dralevo.squaredance.listener.BooleanCallback;
import com.dralevo.squaredance.listener.ListCallback;
import com.dralevo.squaredance.listener.ObjectCallback;
import com.dralevo.squaredance.db.GroupChatMessageDao;
import com.dralevo.squaredance.db.MessageListDao;
import com.dralevo.squaredance.entity.MapEntity;
import com.dralevo.squaredance.entity.SeeNoticeOrVideoEntity;
import com.dralevo.squaredance.http.ProgressCallback;
import com.dralevo.squaredance.http.ResultCallback;
import com.dralevo.squaredance.params.UserParams;
import com.dralevo.squaredance.util.DeviceUtils;
import com.dralevo.squaredance.util.FileUtils;
import com.dralevo.squaredance.util.ImageCropper;
import com.dralevo.squaredance.util.ImageUrlUtils;
import com.dralevo.squaredance.util.ImageUtils;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.util.SimpleTextWatcher;
import com.dralevo.squaredance.util.SoftInputUtils;
import com.dralevo.squaredance.utils.DanceFileUtil;
import com.dralevo.squaredance.util.StringUtil;
import com.dralevo.squaredance.util.ToastUtils;
import com.dralevo.squaredance.util.TrackingConstants;
import com.dralevo.view.ChatListView;
import com.dralevo.view.faceview.FaceContainer;
import com.dralevo.view.faceview.FaceInfo;
import com.dralevo.view.faceview.FaceUtils;
import com.dralevo.view.faceview.StaticRichEditText;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own handler callback, click listener, touch listener and recorder listener, so view
 * events and recorder callbacks all land in the methods below.
 */
public class TeamChatActivity extends BaseActivity implements Handler.Callback, View.OnClickListener,
        View.OnTouchListener, AudioRecorder.OnRecordListener {
    /**
     * noMoreHistory stops further history queries once a page returns fewer rows than requested.
     * noMoreHead records that the list's head view has already been hidden, so it is hidden only
     * once.
     */
    boolean noMoreHead, noMoreHistory;
    private int pageSize = 15;// 进入时检索个数
    private int historyPageSize = 15;// 加载历史记录个数
    /**
     * Created with the looper of the thread that constructs the activity. Messages posted from
     * event-bus callbacks or the record timer therefore run on that thread, where handleMessage
     * dispatches on codes 46 to 53 and 272 to 274.
     */
    private Handler handler = new Handler(this);
    /**
     * Backing list for the adapter, oldest first. History pages are inserted at index 0 and new or
     * sent messages are appended, so index 0 is always the anchor for the next history query.
     */
    private List<GroupChatMessage> messages = new ArrayList<>();
    private String groupId; // 舞队的group_id
    private String imGroupId; // 服务器上的IM群id
    private String groupNick;
    private String groupAvatar;
    private StaticRichEditText inputText;
    private ImageView backView, rightView, rightView2;
    private ImageButton addButton, expressionButton;
    private Button sendButton;
    View contentView;
    private ChatListView chatListView;
    private ChatMessageAdapter chatAdapter;
    private TextView titleView;
    /**
     * Read once when the activity is constructed; initData derives the user's IM id, nickname,
     * avatar and user id from it.
     */
    private UserInfoStore imUserParams = UserPrefs.getInstance().getUserInfo();
    private String imUserId;

    private String userName;
    private String userAvatar;
    private String userId;
    /**
     * Static and public, so it outlives this instance and other classes can read it. It holds this
     * group's picture messages: loadImageMessages refills it, it grows when pictures are sent or
     * received, and onDestroy empties it.
     */
    public static final List<GroupChatMessage> imageMessages = new ArrayList<>();

    private String groupCreator;
    /**
     * True when the creator id from the intent equals the signed-in user's id. It enables the
     * invite button, the top tip, notice editing and the coach version of the team page.
     */
    private boolean isCoach;

    @Override
    protected void initView() {
        // Paired with the unregister in onDestroy. onEvent then receives group messages, send
        // confirmations, deletions, new notices and removal from the team.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_team_chat);
        chatListView = (ChatListView) findView(R.id.listView);
        titleView = (TextView) findView(R.id.tv_title);
        inputText = (StaticRichEditText) findView(R.id.et_input_text);
        moveView = findView(R.id.ll_move_view);
        imageLayout = findView(R.id.ll_image);
        touchViewButton = (ImageButton) findView(R.id.iv_touch_view);
        topView = findView(R.id.ll_top_view);
        topTipView = (TextView) findView(R.id.tv_top_tip);
        bottomView = findView(R.id.ll_bottom_view);
        sendButton = (Button) findView(R.id.bt_send);
        noticeText = (TextView) findView(R.id.tv_pu_notice);
        noticeTime = (TextView) findView(R.id.tv_pu_time);
        videoText = (TextView) findView(R.id.tv_studing_video);
        announcementView = findView(R.id.ll_release_announcement);
        learnVideoIcon = (RelativeLayout) findView(R.id.rl_learnning_video_cion);
        faceContainer = (FaceContainer) findView(R.id.face_container);

        selectPicLayout = findView(R.id.ll_select_pic);
        expressionButton = (ImageButton) findView(R.id.iv_expression);
        voiceButton = (ImageButton) findView(R.id.iv_voice);
        recordVoiceButton = (Button) findView(R.id.bt_record_voice);
        addButton = (ImageButton) findView(R.id.iv_add);
        backView = (ImageView) findView(R.id.iv_back);
        rightView = (ImageView) findView(R.id.iv_right);
        rightView2 = (ImageView) findView(R.id.iv_right2);
        makePicView = findView(R.id.ll_select_make_pic);
        bottomHideView = findView(R.id.rl_bottom_hide_view);
        // contentView is watched for layout changes to measure the keyboard; paddingView is the
        // space that showTopView grows above the list.
        contentView = findView(R.id.ll_content_view);
        paddingView = findView(R.id.padding_view);
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
        super.onWindowAttributesChanged(params);
    }

    @Override
    protected void initData() {
        // Any exception here is only reported and leaves the remaining fields unset. Later code
        // checks groupId and imGroupId for emptiness before it sends anything or loads the notice.
        try {
            Intent intent = getIntent();
            groupId = intent.getStringExtra("groupId");
            groupAvatar = intent.getStringExtra("avatar");
            groupNick = intent.getStringExtra("nick");
            //IM群id
            imGroupId = DeviceUtils.stripMarkSuffix(intent.getStringExtra("im_group_id"));
            //用户id
            imUserId = DeviceUtils.addMarkSuffix(imUserParams.getMUserId());
            // The user's IM id gets the mark suffix added while the group id has it stripped.
            // Outgoing messages carry imUserId as sender and imGroupId as group, and incoming
            // events are matched on imGroupId.
            userName = imUserParams.getNickName();
            userAvatar = imUserParams.getAvatarAddress();
            userId = imUserParams.getUserId();

            groupCreator = intent.getStringExtra("group_creater");
            // If the group_creater extra is absent this throws, the catch below runs, and isCoach
            // keeps its default false, so the screen behaves as a member's view.
            isCoach = groupCreator.equals(userId);

        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    @Override
    protected void initListener() {
        // The adapter is given the messages list itself. On every path, the screen is updated by
        // adding or removing entries and then calling notifyDataSetChanged.
        chatAdapter = new ChatMessageAdapter(TeamChatActivity.this, messages, groupCreator, imGroupId, null);
        chatListView.setAdapter(chatAdapter);
        chatListView.setRefreshEnabled(true);
        // A resend first checks that the local file still exists for pictures and voice. It then
        // writes the new time and send_state 0 to the database, touching only those two columns,
        // and resends only if that update succeeds.
        chatAdapter.setResendListener(new ChatMessageAdapter.OnResendListener() {
            @Override
            public void onResend(final GroupChatMessage message) {
                if ("image".equals(message.newstype)
                        && !new File(ImageUrlUtils.stripQuery(message.imgUrl_local)).exists()) {
                    ToastUtils.showShortToast(TeamChatActivity.this, "重发失败");
                } else if ("audio".equals(message.newstype)
                        && !new File(message.audioUrl_local).exists()) {
                    ToastUtils.showShortToast(TeamChatActivity.this, "重发失败");
                } else {
                    // send_state 0 is the in-progress value. Code 46 sets 1 when the server
                    // confirms a send, and markSendFailed sets 2.
                    message.time = "" + System.currentTimeMillis();
                    message.send_state = 0;
                    GroupChatMessageDao.updateMessage(message, new BooleanCallback() {
                        @Override
                        public void onResult(boolean success) {
                            if (success) {
                                chatAdapter.notifyDataSetChanged();
                                if ("text".equals(message.newstype)) {
                                    sendXmppMessage(message);
                                } else if ("image".equals(message.newstype)) {
                                    // A picture with no remote URL never finished uploading, so it
                                    // is compressed and uploaded again; one with a URL only needs
                                    // the XMPP message resent. Voice follows the same rule with
                                    // audioUrl and skips compression.
                                    if (StringUtil.isEmpty(message.imgUrl)) {
                                        // 本地图片重新压缩发送
                                        compressAndUpload(message);
                                    } else {
                                        sendXmppMessage(message);
                                    }
                                } else if ("audio".equals(message.newstype)) {
                                    if (StringUtil.isEmpty(message.audioUrl)) {
                                        uploadAndSend(message);
                                    } else {
                                        sendXmppMessage(message);
                                    }
                                }
                            }
                        }
                    }, "time", "send_state");
                }
            }
        });
        chatListView.setOnRefreshListener(new ChatListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Stored so that a history load which returns quickly still keeps the refresh
                // indicator visible for at least MIN_REFRESH_DURATION, 500 ms.
                lastRefreshTime = System.currentTimeMillis();
                handler.sendEmptyMessage(48);// load more
            }
        });
        chatListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Ignores calls with no rows laid out, with an unchanged first row, or with the
                // last item visible. For example, 20 items with first visible 12 and 8 visible
                // give 12 + 8 = 20, so nothing happens at the bottom.
                if (chatListView.getChildCount() <= 0 || firstVisibleItem == lastFirstVisible || firstVisibleItem + visibleItemCount == totalItemCount)
                    return;

                // 首次滚动时只记录位置和顶部栏高度
                if (topHeight == 0) {
                    lastFirstVisible = firstVisibleItem;
                    topHeight = topView.getHeight();
                    return;
                }

                // Rows 0 and 1 count as the top. showTopView uses this flag to decide whether to
                // grow paddingView by topHeight above the list.
                if (1 >= firstVisibleItem) {
                    atListTop = true;
                } else
                    atListTop = false;


                // Scrolling in either direction hides the top bar; only the touch button shows it
                // again.
                if (firstVisibleItem > lastFirstVisible) {// 向上滑动
                    hideTopView();
                } else {// 向下滑动
                    hideTopView();
                }
                lastFirstVisible = firstVisibleItem;
            }
        });

        titleView.setText(groupNick);
        // Only the coach sees the invite button and the top tip.
        if (!isCoach) {
            rightView2.setVisibility(View.GONE);
            topTipView.setVisibility(View.GONE);
        } else {
            rightView2.setVisibility(View.VISIBLE);
            topTipView.setVisibility(View.VISIBLE);
        }

        faceContainer.setOnFaceClickListener(new FaceContainer.OnFaceClickListener() {
            @Override
            public void onFaceSelected(FaceInfo faceInfo) {
                inputText.insertText(faceInfo.faceText);
            }

            @Override
            public void onDelete() {
                inputText.deleteBackward();
            }
        });

        // Tapping the field runs the et_input_text branch of onClick, which closes the emoji and
        // picture panels and gives the field focus.
        inputText.setOnClickListener(this);
        inputText.setInputType(InputType.TYPE_CLASS_TEXT);
        inputText.setOnClickListener(this);

        // The cursor stays hidden until the field gains focus through the bottom bar, the input
        // itself or a panel button. The field wraps to at most three lines.
        inputText.setCursorVisible(false);
        inputText.setSingleLine(false);
        inputText.setMaxLines(3);
        inputText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // While the field has text, the send button replaces the add button. Checking
                // addButton first keeps the swap from repeating on every keystroke, and clearing
                // the field always restores the add button.
                if (s.toString().length() > 0) {
                    if (addButton.getVisibility() == View.VISIBLE) {
                        // 输入框由空变为非空，显示发送按钮
                        sendButton.setVisibility(View.VISIBLE);
                        addButton.setVisibility(View.INVISIBLE);
                    }
                } else {
                    sendButton.setVisibility(View.INVISIBLE);
                    addButton.setVisibility(View.VISIBLE);
                }
            }
        });
        // initVoice schedules code 51 for 700 ms later; that step records the list's full height
        // and opens the microphone once.
        initVoice();

        expressionButton.setOnClickListener(this);
        addButton.setOnClickListener(this);

        sendButton.setOnClickListener(this);
        voiceButton.setOnClickListener(this);
        selectPicLayout.setOnClickListener(this);
        makePicView.setOnClickListener(this);
        touchViewButton.setOnClickListener(this);
        backView.setOnClickListener(this);
        rightView.setOnClickListener(this);
        rightView2.setOnClickListener(this);
        announcementView.setOnClickListener(this);
        learnVideoIcon.setOnClickListener(this);

        // 40 dp added to the scroll offset after a history load when the two messages at the page
        // boundary are close in time.
        timeTipHeight = DeviceUtils.dpToPx(this, 40);
        setupKeyboardListener();

        // Code 47 loads the newest page from the database once the current setup has returned to
        // the looper.
        handler.sendEmptyMessage(47);
        // The panels start at the emoji container's minimum height. If a keyboard height was saved
        // in an earlier session, that height is used instead and code 53 sizes the blank space and
        // emoji container to it. faceHeightSet then stops the emoji button from applying it again.
        keyboardHeight = FaceContainer.getMinHeight();
        int height = UserPrefs.getInstance().getBottomKeyBoardHeight();
        if (height > 0) {
            keyboardHeight = height;
            faceHeightSet = true;
            handler.sendEmptyMessage(53);
        }
        // The callback replaces the static picture list's contents with this group's picture
        // messages from the database.
        loadImageMessages();
    }

    @Override
    protected void onResume() {
        // Skipped once the activity is leaving after removal from the team, and when initData
        // could not read both group ids. Otherwise each resume refreshes the notice bar, resumes
        // paused voice playback and reloads the group name and avatar from its conversation row.
        if (!exiting && !StringUtil.isEmpty(groupId) && !StringUtil.isEmpty(imGroupId)) {
            loadNotice();
            AudioPlayer.resume();
            MessageListDao.findByFromType(imGroupId, new ObjectCallback() {
                @Override
                public void onObjectValue(Object o) {
                    MainMessageList item = (MainMessageList) o;
                    if (item == null) return; // no conversation row yet (opened from a coach page): keep the intent's name and avatar
                    groupNick = item.nick;
                    groupAvatar = item.avatar;
                    titleView.setText(groupNick);
                }
            });
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // onResume resumes what is paused here, so voice playback does not continue while the
        // screen is hidden.
        AudioPlayer.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        AudioPlayer.release();
        // Emptying the static list means the next chat opened starts with no pictures until its
        // own load fills it.
        imageMessages.clear();
        if (audioRecorder != null) {
            // Detaching the listener stops recorder callbacks from posting code 272 to this
            // activity after it is destroyed.
            audioRecorder.setListener(null);
        }
        // Setting recording to false under the lock that the timer thread uses ends that thread's
        // loop. Removing all handler messages then drops any ticks or delayed layout steps still
        // queued.
        synchronized (this) { recording = false; }
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Called by the event bus for each posted EventEntity and dispatched on its string key. New
     * group messages and send confirmations are forwarded to the handler as codes 49 and 46, so
     * the list changes run on the handler's thread. Incoming messages are first filtered by the IM
     * group id, and deletions edit the list directly.
     */
    public void onEvent(EventEntity eventEntity) {
        if ("EVENT_KEY_GROUP_CHAT".equals(eventEntity.key)) {
            GroupChatMessage chatMessage = (GroupChatMessage) eventEntity.value;
            if (chatMessage._to.equals(imGroupId)) {
                Message msg = handler.obtainMessage();
                msg.obj = chatMessage;
                msg.what = 49;
                handler.sendMessage(msg);
            }
        } else if ("EVENT_KEY_RELEASE_NOTICE".equals(eventEntity.key)) {
            // A new notice for this group reloads the bar and clears the notice stored on the
            // conversation row, which code 47 also does when the chat opens.
            if (imGroupId.equals(eventEntity.value)) {
                loadNotice();
                MessageListDao.setNotice(imGroupId, null);
            }
        } else if ("EVENT_KEY_SEND_SUCCESS".equals(eventEntity.key)) {
            Message msg = handler.obtainMessage();
            msg.what = 46;
            msg.obj = eventEntity.value;
            handler.sendMessage(msg);
        } else if ("EVENT_KEY_DELETE_TEAM_CHAT_MSG".equals(eventEntity.key)) {
            String msgId = (String) eventEntity.value;
            // Only the first message whose newsId matches is removed. Breaking right after remove
            // keeps the for-each iterator from advancing over the changed list, which would throw.
            // The value deleteAll empties the whole list instead.
            if (!"deleteAll".equals(msgId)){
                for (GroupChatMessage groupChatMessage : messages) {
                    if ((groupChatMessage.newsId).equals(msgId)) {
                        messages.remove(groupChatMessage);
                        chatAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }else {
                messages.clear();
                chatAdapter.notifyDataSetChanged();
            }
        } else if ("EVENT_KEY_IS_QUIT_CHAT".equals(eventEntity.key)) {
            Logger.d("收到被移出舞队消息");
            //被移出了舞队，关闭聊天页面
            finish();
        }
    }

    /**
     * Infers the soft keyboard height from the content view's bottom edge, treating a shrink of
     * more than 100 px between layouts as the keyboard opening. For example, bottom moving from
     * 1800 to 1100 gives 700. If that exceeds the stored keyboardHeight, it becomes the new
     * height, is saved for later sessions, the list is given its weight back, and the emoji panel
     * and blank space are resized. A smaller value never lowers the stored height.
     */
    private void setupKeyboardListener() {
        contentView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > 100)) {
                    Logger.d("监听到软键盘弹起");
                    int keyboardHeight = oldBottom - bottom;
                    if (keyboardHeight > TeamChatActivity.this.keyboardHeight) {
                        TeamChatActivity.this.keyboardHeight = keyboardHeight;
                        faceHeightSet = true;
                        UserPrefs.getInstance().setBottomKeyBoardHeight(keyboardHeight);
                        expandListView();
                        applyPanelHeight();
                    }
                } else if (oldBottom != 0 && bottom != 0 && bottom - oldBottom > 100) {
                    // A growth of more than 100 px is only logged; no layout changes when the
                    // keyboard closes.
                    Logger.d("监听到软键盘关闭");
                }
            }
        });
    }

    /**
     * Intercepts every ACTION_DOWN before the views see it. A touch inside the bottom bar's
     * vertical band focuses the input and goes on to normal dispatch. A touch elsewhere, while the
     * keyboard or either panel is open, closes all of them and returns true without dispatching,
     * so that tap never reaches the list.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean result = true;
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Window coordinates of the bar are compared with the event's y, which at this level
            // is relative to the window.
            int[] viewLocation = {0, 0};
            bottomView.getLocationInWindow(viewLocation);
            int top = viewLocation[1];
            int bottom = top + bottomView.getHeight();

            boolean captured = ev.getY() > top && ev.getY() < bottom;
            if (captured) {
                inputText.requestFocus();
                inputText.setCursorVisible(true);
            } else if (SoftInputUtils.hideKeyboard(this, inputText) || faceContainer.getVisibility() == View.VISIBLE
                    || imageLayout.getVisibility() == View.VISIBLE) {
                // Resets both toggle icons and hides the blank space and panels; the list takes
                // its weight back so it fills the freed space.
                expressionButton.setImageResource(R.mipmap.icon_biaoqing);
                voiceButton.setImageResource(R.mipmap.icon_yuyin);
                bottomHideView.setVisibility(View.GONE);
                expandListView();
                faceContainer.setVisibility(View.GONE);
                imageLayout.setVisibility(View.GONE);
                inputText.clearFocus();
                inputText.setCursorVisible(false);
                return result;
            }

        }
        result = super.dispatchTouchEvent(ev);
        return result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.et_input_text:
                // listViewHeight is the list height captured at startup by code 51. A list more
                // than 50 px shorter while the blank space shows means a panel is open, so the
                // list is pinned at its size for 300 ms while the keyboard takes over.
                if (listViewHeight - chatListView.getHeight() > 50 && bottomHideView.getVisibility() == View.VISIBLE)
                    collapseListView();
                hideTopView();
                expressionButton.setImageResource(R.mipmap.icon_biaoqing);
                voiceButton.setImageResource(R.mipmap.icon_yuyin);

                // Restores the send button if text was left in the field while voice mode had
                // swapped it out.
                if (inputText.getText().toString().length() > 0) {
                    sendButton.setVisibility(View.VISIBLE);
                    addButton.setVisibility(View.INVISIBLE);
                }
                imageLayout.setVisibility(View.GONE);
                faceContainer.setVisibility(View.GONE);
                bottomHideView.setVisibility(View.GONE);
                inputText.requestFocus();
                inputText.setCursorVisible(true);
                break;
            case R.id.ll_select_pic:
                selectPictures();
                break;
            case R.id.ll_select_make_pic:
                takePhoto();
                break;
            // Only the coach can open the notice editor; for members this tap does nothing.
            case R.id.ll_release_announcement:
                if (isCoach) {
                    startActivity(new Intent(this, ReleaseNoticeActivity.class)
                            .putExtra("group_id", groupId)
                            .putExtra("im_group_id", imGroupId));
                }
                break;
            case R.id.rl_learnning_video_cion:
                // A coach with no current video is sent to the first tab of the main screen.
                // Everyone else opens the player with the videoId that loadNotice stored.
                if (isCoach && TextUtils.isEmpty(videoId)) {
                    startActivity(new Intent(TeamChatActivity.this, MainActivity.class).putExtra("current_index", 0));
                } else {
                    startActivity(new Intent(TeamChatActivity.this, VideoPlayerActivity.class)
                            .putExtra("video_id", videoId));
                }
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.iv_right:
                // Both team pages are opened with request code 0x01. onActivityResult closes this
                // chat when either returns result code 74. Members also need both group ids to
                // open theirs.
                if (isCoach) {
                    startActivityForResult(new Intent(this, MyDanceTeamCoachVersionActivity.class)
                            .putExtra("group_id", groupId)
                            .putExtra("im_group_id", imGroupId)
                            .putExtra("isCoach", isCoach)
                            .putExtra("group_creater", groupCreator), 0x01);
                } else if (!StringUtil.isEmpty(groupId) && !StringUtil.isEmpty(imGroupId)) {
                    startActivityForResult(new Intent(this, MyDanceTeamActivity.class)
                            .putExtra("group_id", groupId)
                            .putExtra("im_group_id", imGroupId)
                            .putExtra("isCoach", isCoach)
                            .putExtra("group_creater", groupCreator), 0x01);
                }
                break;
            case R.id.iv_right2:
                // Records an analytics event before opening the invite screen for this team.
                MobclickAgent.onEvent(this, TrackingConstants.Codes.wdyqcy, TrackingConstants.Labels.chatPageTopRight);
                // 邀请成员
                startActivity(new Intent(this, InviteTeamMemberActivity.class).putExtra("team_id", groupId));
                break;
            case R.id.bt_send:
                MobclickAgent.onEvent(this, TrackingConstants.Codes.wdltxi);
                sendText();
                break;
            case R.id.iv_expression:
                // Pins the list when it is already more than 50 px shorter than at startup;
                // collapseListView gives it its weight back 300 ms later.
                if (listViewHeight - chatListView.getHeight() > 50)
                    collapseListView();
                voiceButton.setImageResource(R.mipmap.icon_yuyin);

                if (faceContainer.getVisibility() == View.GONE) {
                    hideTopView();
                    expressionButton.setImageResource(R.mipmap.icon_biaoqing_pre);
                    SoftInputUtils.hideSoftInputFromView(inputText);
                    bottomHideView.setVisibility(View.VISIBLE);
                    faceContainer.setVisibility(View.VISIBLE);
                    recordVoiceButton.setVisibility(View.INVISIBLE);
                    inputText.setVisibility(View.VISIBLE);
                    inputText.requestFocus();
                    inputText.setCursorVisible(true);

                    imageLayout.setVisibility(View.GONE);
                    // The panel height is applied at most once from here. Code 53 uses the current
                    // keyboardHeight, and the keyboard listener resizes the panel again whenever a
                    // taller keyboard is measured.
                    if (!faceHeightSet) {
                        handler.sendEmptyMessage(53);
                        faceHeightSet = true;
                    }
                } else {
                    expressionButton.setImageResource(R.mipmap.icon_biaoqing);
                    bottomHideView.setVisibility(View.GONE);
                    faceContainer.setVisibility(View.GONE);
                    // Closing the emoji panel brings the keyboard back rather than leaving the bar
                    // without either.
                    SoftInputUtils.showSoftInputFromView(inputText);
                }
                break;
            case R.id.iv_add:
                if (listViewHeight - chatListView.getHeight() > 50)
                    collapseListView();
                expressionButton.setImageResource(R.mipmap.icon_biaoqing);
                voiceButton.setImageResource(R.mipmap.icon_yuyin);
                expressionButton.setVisibility(View.VISIBLE);

                // Opening the picture panel hides the keyboard and the emoji panel and keeps the
                // text field visible with focus; closing it brings the keyboard back.
                if (imageLayout.getVisibility() == View.GONE) {
                    hideTopView();
                    bottomHideView.setVisibility(View.VISIBLE);
                    imageLayout.setVisibility(View.VISIBLE);
                    inputText.setVisibility(View.VISIBLE);
                    inputText.requestFocus();
                    inputText.setCursorVisible(true);
                    recordVoiceButton.setVisibility(View.INVISIBLE);
                    faceContainer.setVisibility(View.GONE);
                    SoftInputUtils.hideSoftInputFromView(inputText);
                } else {
                    bottomHideView.setVisibility(View.GONE);
                    imageLayout.setVisibility(View.GONE);
                    SoftInputUtils.showSoftInputFromView(inputText);
                }
                break;
            case R.id.iv_voice:
                hideTopView();
                expressionButton.setImageResource(R.mipmap.icon_biaoqing);
                // An INVISIBLE record button means text mode. Switching to voice hides the text
                // field, emoji button and keyboard and shows the hold-to-record button, and puts
                // the add button back because the field is hidden. Switching back restores the
                // field with focus, the send button if text remains, and the keyboard.
                if (recordVoiceButton.getVisibility() == View.INVISIBLE) {
                    voiceButton.setImageResource(R.mipmap.icon_jianpan);
                    expressionButton.setVisibility(View.GONE);
                    recordVoiceButton.setVisibility(View.VISIBLE);
                    if (inputText.getText().toString().length() > 0) {
                        sendButton.setVisibility(View.INVISIBLE);
                        addButton.setVisibility(View.VISIBLE);
                    }

                    bottomHideView.setVisibility(View.GONE);
                    inputText.setVisibility(View.GONE);
                    SoftInputUtils.hideSoftInputFromView(inputText);
                } else {
                    voiceButton.setImageResource(R.mipmap.icon_yuyin);
                    expressionButton.setVisibility(View.VISIBLE);
                    if (inputText.getText().toString().length() > 0) {
                        sendButton.setVisibility(View.VISIBLE);
                        addButton.setVisibility(View.INVISIBLE);
                    }

                    bottomHideView.setVisibility(View.GONE);
                    inputText.setVisibility(View.VISIBLE);
                    inputText.requestFocus();
                    inputText.setCursorVisible(true);

                    recordVoiceButton.setVisibility(View.INVISIBLE);
                    faceContainer.setVisibility(View.GONE);
                    imageLayout.setVisibility(View.GONE);
                    SoftInputUtils.showSoftInputFromView(inputText);
                }
                break;
            case R.id.iv_touch_view:
                // Ignored while the list is refreshing history; otherwise each tap alternates
                // between showing and hiding the top bar.
                if (!chatListView.getIsreFreshing()) {
                    if (!topVisible) {
                        showTopView();
                    } else {
                        hideTopView();
                    }
                }
                break;
        }
    }

    /**
     * Slides moveView from -topHeight back to 0 over animDuration, 150 ms. When the list is at its
     * top and the padding has not grown yet, paddingView is animated from 0 to topHeight in step,
     * so the bar sits above the first rows. paddingExpanded keeps the padding from growing twice.
     */
    private void showTopView() {
        if (!topVisible) {
            topView.setVisibility(View.VISIBLE);
            ObjectAnimator.ofFloat(moveView, "TranslationY", -topHeight, 0).setDuration(animDuration).start();
            topVisible = true;

            if (atListTop && !paddingExpanded) {
                final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) paddingView.getLayoutParams();
                // With topHeight 180, the animator emits ints from 0 to 180, and each update
                // writes that value into the padding view's height.
                ValueAnimator valueAnimator = ValueAnimator.ofObject(new IntEvaluator(), 0, topHeight);
                valueAnimator.setDuration(animDuration);
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int value = (int) animation.getAnimatedValue();
                        params.height = value;
                        paddingView.setLayoutParams(params);
                    }
                });
                valueAnimator.start();
                paddingExpanded = true;
            }
        }
    }

    /**
     * Re-measures topHeight before sliding, so the offset matches the bar's current height; a bar
     * 180 px tall is moved to -180. Any padding added by showTopView shrinks back to 0 over the
     * same 150 ms.
     */
    private void hideTopView() {
        if (topVisible) {
            topHeight = topView.getHeight();
            ObjectAnimator.ofFloat(moveView, "TranslationY", -topHeight).setDuration(animDuration).start();
            topVisible = false;

            if (paddingExpanded) {
                final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) paddingView.getLayoutParams();
                ValueAnimator valueAnimator = ValueAnimator.ofObject(new IntEvaluator(), topHeight, 0);
                valueAnimator.setDuration(animDuration);
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int value = (int) animation.getAnimatedValue();
                        params.height = value;
                        paddingView.setLayoutParams(params);
                    }
                });
                valueAnimator.start();
                paddingExpanded = false;
            }
        }
    }

    /**
     * Public so other code can refill the static list; the load runs through the DAO callback
     * rather than returning the rows.
     */
    public void loadImageMessages() {
        GroupChatMessageDao.loadImageMessages(imGroupId, new ListCallback() {
            @Override
            public void onListLoaded(List list) {
                imageMessages.clear();
                imageMessages.addAll(list);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // An open message menu in the adapter is closed first and consumes the back press. Next,
        // an open panel is closed and the input bar reset. Only then does the activity's normal
        // back handling run.
        if (!chatAdapter.dismissMenu()) {
            if (imageLayout.getVisibility() == View.VISIBLE || faceContainer.getVisibility() == View.VISIBLE) {
                bottomHideView.setVisibility(View.GONE);
                inputText.setVisibility(View.VISIBLE);
                inputText.setCursorVisible(false);
                recordVoiceButton.setVisibility(View.INVISIBLE);
                imageLayout.setVisibility(View.GONE);
                faceContainer.setVisibility(View.GONE);
                SoftInputUtils.hideSoftInputFromView(inputText);
                expressionButton.setImageResource(R.mipmap.icon_biaoqing);
                voiceButton.setImageResource(R.mipmap.icon_yuyin);
                expressionButton.setVisibility(View.VISIBLE);
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 6 returns the selector's chosen paths, and each is sent as its own picture
        // message in order. Request 55 returns the camera shot written to photoUri. Result 74 from
        // a team page clears both ids and sets exiting, so the onResume that can still run before
        // the finish takes effect skips loading.
        if (resultCode == Activity.RESULT_OK && requestCode == 6) {
            List<String> list = data.getStringArrayListExtra("select_result");
            if (list != null && list.size() > 0) {
                for (String path : list) {
                    if (!StringUtil.isEmpty(path))
                        sendImage(path);
                }
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == 55) {
            sendImage(FileUtils.getFilePathFromUri(this, photoUri));
        } else if (74 == resultCode) {
            groupId = null;
            imGroupId = null;
            exiting = true;
            finish();
        }
    }

    /**
     * Set by takePhoto before the camera launches and read back when request 55 returns.
     */
    private Uri photoUri;

    public void takePhoto() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File directory = DanceFileUtil.getImageDir();
            String filepaths = directory.getPath() + File.separator + System.currentTimeMillis() + ".jpg";
            photoUri = Uri.fromFile(new File(filepaths));
            ImageCropper.startCamera(this, photoUri, 55);
        } else {
            ToastUtils.showShortToast(this, R.string.sdcard_unavailable);
        }
    }

    private void selectPictures() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            Intent intent = new Intent(this, MultiImageSelectorActivity.class);
            intent.putExtra("show_camera", false);
            // Allows up to nine pictures with the selector's own camera turned off; the count mode
            // 1 is passed to the selector unchanged.
            intent.putExtra("max_select_count", 9);
            intent.putExtra("select_count_mode", 1);
            startActivityForResult(intent, 6);
        } else {
            ToastUtils.showShortToast(this, R.string.sdcard_unavailable);
        }
    }

    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case 46://序列号改变，自己发的消息收到确认
                // obj is the confirmed message's newsId. The first matching message gets
                // send_state 1 and the list is redrawn; an id not in the list is ignored.
                String oldNewsId = (String) message.obj;
                for (GroupChatMessage groupChatMessage : messages) {
                    if ((groupChatMessage.newsId).equals(oldNewsId)) {
                        groupChatMessage.send_state = 1;
                        chatAdapter.notifyDataSetChanged();
                        break;
                    }
                }
                break;
            // Replaces the list with the newest pageSize rows. Fewer than 15 rows means the whole
            // history is already loaded, so both flags are set and the head view is hidden. The
            // conversation row's notice and unread count are cleared, and the list scrolls to its
            // end.
            case 47:
                // 加载最近的消息
                GroupChatMessageDao.loadLatestMessages(imGroupId, pageSize, new ListCallback() {
                    @Override
                    public void onListLoaded(List items) {
                        messages.clear();
                        messages.addAll(items);
                        if (messages.size() < pageSize) {
                            noMoreHistory = true;
                            noMoreHead = true;
                            chatListView.getHeadView().setVisibility(View.GONE);
                        }
                        chatAdapter.notifyDataSetChanged();
                        MessageListDao.setNotice(imGroupId, null);
                        MessageListDao.setMsgCount(imGroupId, 0, null);
                        chatListView.setSelection(chatAdapter.getCount());
                    }
                });
                break;
            case 48://加载更多历史记录
                // With no history left, the first such refresh hides the head view. Every one of
                // them closes the refresh indicator without querying.
                if (noMoreHistory) {
                    if (!noMoreHead) {
                        noMoreHead = true;
                        chatListView.getHeadView().setVisibility(View.GONE);
                    }
                    chatListView.cancelRefresh();
                } else {
                    try {
                        // Loads up to historyPageSize rows older than the current first message
                        // (direction "<") and inserts them at index 0. On an empty list
                        // messages.get(0) throws, and the catch closes the indicator and reports
                        // the exception.
                        GroupChatMessageDao.loadMessagesByDirection(imGroupId,
                                messages.get(0), historyPageSize, "<", new ListCallback() {
                                    @Override
                                    public void onListLoaded(final List items) {
                                        messages.addAll(0, items);
                                        if (items.size() < historyPageSize) {
                                            noMoreHistory = true;
                                        }
                                        // If the query took less than 500 ms, the redraw and
                                        // reposition wait for the rest. A load finishing 120 ms
                                        // after the pull waits 380 ms more.
                                        long timeInterval = System.currentTimeMillis() - lastRefreshTime;
                                        long timeLeft = MIN_REFRESH_DURATION - timeInterval;// 至少显示一段时间
                                        if (timeLeft > 0) {
                                            handler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    chatListView.cancelRefresh();
                                                    chatAdapter.notifyDataSetChanged();
                                                    if (null != items && items.size() > 0) {
                                                        // Compares the last loaded message with the first
                                                        // message that was already shown; with 15 loaded
                                                        // rows these are indices 14 and 15. A gap from 0 to
                                                        // 299 999 ms, or a time that fails to parse, sets
                                                        // step, which adds timeTipHeight to the offset.
                                                        int step = 0;
                                                        try {
                                                            long first = Long.parseLong(messages.get(items.size() - 1).time);
                                                            long last = Long.parseLong(messages.get(items.size()).time);
                                                            if ((last - first) < 300000
                                                                    && (last - first) >= 0) {
                                                                step++;
                                                            }
                                                        } catch (Exception e) {
                                                            ErrorReporter.report(e);
                                                            step++;
                                                        }
                                                        int offset = chatListView.getHeadHeight();
                                                        if (step > 0) {
                                                            offset += timeTipHeight;
                                                        }
                                                        // Places list position items.size() + 1, which is 16
                                                        // for 15 loaded rows, at the head height plus the
                                                        // optional 40 dp from the top. The view therefore
                                                        // lands at the boundary between the new and the
                                                        // earlier rows instead of jumping.
                                                        chatListView.setSelectionFromTop(items.size() + 1, offset);
                                                    }
                                                }
                                            }, timeLeft);
                                        } else {
                                            // Same redraw and repositioning as the delayed branch,
                                            // run at once because the minimum indicator time has
                                            // already passed.
                                            chatListView.cancelRefresh();
                                            chatAdapter.notifyDataSetChanged();
                                            if (null != items && items.size() > 0) {
                                                int step = 0;
                                                try {
                                                    long first = Long.parseLong(messages.get(items.size() - 1).time);
                                                    long last = Long.parseLong(messages.get(items.size()).time);
                                                    if ((last - first) < 300000
                                                            && (last - first) >= 0) {
                                                        step++;
                                                    }
                                                } catch (Exception e) {
                                                    ErrorReporter.report(e);
                                                    step++;
                                                }
                                                int offset = chatListView.getHeadHeight();
                                                if (step > 0) {
                                                    offset += timeTipHeight;
                                                }
                                                chatListView.setSelectionFromTop(items.size() + 1, offset);
                                            }
                                        }
                                    }
                                });
                    } catch (Exception e) {
                        chatListView.cancelRefresh();
                        ErrorReporter.report(e);
                    }
                }
                break;
            case 49://接收新消息
                // Resets the unread count because the chat is open, appends the message, and moves
                // the selection one row past the last visible one so the list scrolls toward it.
                // Picture messages also go into the static list and trigger an
                // EVENT_KEY_RECEIVED_IMG_MSG broadcast.
                GroupChatMessage chatMessage = (GroupChatMessage) message.obj;
                MessageListDao.setMsgCount(imGroupId, 0, null);

                messages.add(chatMessage);
                chatAdapter.notifyDataSetChanged();
                chatListView.setSelection(chatListView.getFirstVisiblePosition() + chatListView.getChildCount() + 1);
                if ("image".equals(chatMessage.newstype)) {
                    imageMessages.add(chatMessage);
                    EventBus.getDefault().post(new EventEntity("EVENT_KEY_RECEIVED_IMG_MSG", ""));
                }
                break;
            case 51:
                // Runs 700 ms after initVoice. The first time, it stores the list's height as the
                // baseline for the 50 px checks in onClick. It then creates a MediaRecorder on the
                // microphone source and releases it at once; a failure is reported, not thrown.
                if (listViewHeight == 0)
                    listViewHeight = chatListView.getHeight();

                MediaRecorder mRecorder = null;
                try {
                    Log.d("xxx", "获取权限");
                    mRecorder = new MediaRecorder();
                    mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                } catch (Exception e) {
                    Log.d("xxx", "获取权限出错");
                    ErrorReporter.report(e);
                } finally {
                    if (mRecorder != null) mRecorder.release();
                }
                break;
            case 52:
                // Second half of collapseListView: after 300 ms the pinned list gets its weight
                // back.
                expandListView();
                break;
            case 53:
                // Resizes the blank space and emoji container to the current keyboardHeight.
                applyPanelHeight();
                break;
            case 272: // 开始录音
                // Posted by onRecordStarted once the recorder is running. It shows the recording
                // dialog, sets recording, and starts a thread that ticks every 100 ms.
                voiceRecordView.show();
                recording = true;

                new Thread(recordRunnable).start();
                break;
            case 273: // 音量变化
                // Each tick updates the volume meter with getVolume(7). From 50 s the dialog shows
                // the countdown. At 60 s the recording stops and is sent as 60 seconds, or is
                // discarded if the finger is in the cancel zone. resetRecordState then clears
                // longPressStarted, so the later ACTION_UP only resets again.
                voiceRecordView.setVolumeLevel(audioRecorder.getVolume(7));
                if (recordSeconds >= 50 && recordSeconds < 60) {
                    voiceRecordView.updateCountdown(recordSeconds);
                } else if (recordSeconds >= 60) { // 超时
                    Logger.d("终止录音");
                    if (recordState == RECORD_STATE_RECORDDING) {
                        voiceRecordView.dismiss();
                        audioRecorder.stop();
                        sendVoiceMessage(60, audioRecorder.getOutputPath());
                    } else if (recordState == RECORD_STATE_WANT_TO_CANCLE) {
                        audioRecorder.cancel();
                        voiceRecordView.dismiss();
                    }
                    resetRecordState();
                }
                break;
            case 274: // 时间太短
                // Arrives 1 s after the too-short notice, so the notice stays visible before the
                // dialog closes.
                voiceRecordView.dismiss();
                break;
        }
        // A false return makes the Handler call its own handleMessage, which a plain Handler
        // leaves empty, so nothing further happens.
        return false;
    }

    /**
     * Set by loadNotice from the study video and read when the video bar is tapped.
     */
    private String videoId;

    /**
     * Fetches the group's notice and study video for groupId and updates the top bar. A non-empty
     * notice shows with its time; without one, the coach sees a red no-notice prompt and members
     * lose the notice row. The video row follows the same pattern and needs both a name and an id.
     * A network failure or an unsuccessful response shows a toast.
     */
    public void loadNotice() {
        ApiManager.getInstance().getTeamApi().fetchNoticeAndVideo(new ResultCallback() {
            @Override
            public void onFailure(int error, String msg) {
                ToastUtils.showLongToast(TeamChatActivity.this, R.string.network_error);
            }

            @Override
            public void onSuccess(int code, String msg, Object o) {
                SeeNoticeOrVideoEntity entity = (SeeNoticeOrVideoEntity) o;
                if (entity.isSuccess()) {
                    String newContent;
                    String newTime;

                    //公告内容和时间
                    SeeNoticeOrVideoEntity.SeeNoticeOrVideoData data = entity.res_data;
                    SeeNoticeOrVideoEntity.SeeNoticeOrVideoJson seeNoticeOrVideoJson = data.notic_json;
                    newContent = seeNoticeOrVideoJson.notic_content;
                    newTime = seeNoticeOrVideoJson.pub_time;

                    //学习的视频
                    SeeNoticeOrVideoEntity.SeeNoticeOrVideoItem item = data.study_video;
                    // Overwritten on every successful load, so the video bar always opens the most
                    // recently fetched id.
                    videoId = item.video_id;
                    String videoName = item.video_name;

                    if (!TextUtils.isEmpty(newContent)) {
                        //公告
                        announcementView.setVisibility(View.VISIBLE);//可见
                        noticeText.setVisibility(View.VISIBLE);
                        noticeText.setText("【公告】" + newContent);
                        noticeText.setTextColor(getResources().getColor(R.color.bg_gray_4));
                        noticeText.setTextSize(13);
                        noticeTime.setVisibility(View.VISIBLE);
                        noticeTime.setText(newTime);
                    } else {
                        if (isCoach) {
                            announcementView.setVisibility(View.VISIBLE);
                            noticeText.setText(R.string.no_notice);
                            noticeText.setTextColor(getResources().getColor(R.color.red1));
                            noticeText.setTextSize(15);
                            noticeTime.setVisibility(View.GONE);
                        } else announcementView.setVisibility(View.GONE);
                    }

                    //视频
                    if (!TextUtils.isEmpty(videoName) && !TextUtils.isEmpty(videoId)) {
                        learnVideoIcon.setVisibility(View.VISIBLE);
                        videoText.setText("【正在学习视频】" + videoName);
                    } else {
                        if (isCoach) {
                            learnVideoIcon.setVisibility(View.VISIBLE);
                            videoText.setText(R.string.no_video_notice);
                            videoText.setTextColor(getResources().getColor(R.color.red1));
                            videoText.setTextSize(15);
                        } else {
                            learnVideoIcon.setVisibility(View.GONE);
                            videoText.setText(R.string.no_video_notice2);
                            videoText.setTextColor(getResources().getColor(R.color.red1));
                            videoText.setTextSize(15);
                        }
                    }

                    // With no notice, no video and a member viewing, the whole sliding bar is
                    // hidden; the coach always keeps it so the prompts stay reachable.
                    if (StringUtil.isEmpty(videoName) && StringUtil.isEmpty(newContent) && !isCoach)
                        moveView.setVisibility(View.GONE);//不可见
                    else
                        moveView.setVisibility(View.VISIBLE);//可见
                } else {
                    ToastUtils.showLongToast(TeamChatActivity.this, entity.msg);
                }
            }
        }, groupId);
    }

    /**
     * 发送文本消息
     */
    private void sendText() {
        // Does nothing without both group ids or with an empty field. The message gets a new
        // newsId and the text with emoji tags substituted. It is appended, saved, written to the
        // conversation row, and the field is cleared before the XMPP send. A missing network then
        // marks the saved row failed.
        if (StringUtil.isEmpty(groupId) || StringUtil.isEmpty(imGroupId)) {
            return;
        }
        String content = inputText.getText().toString();
        if (StringUtil.isEmpty(content)) {
            return;
        }
        int position = messages.size();
        messages.add(position, new GroupChatMessage());
        final GroupChatMessage message = messages.get(position);
        message.init(XmppMessageHelper.createNewsId(), imGroupId, FaceUtils.replaceFaceTextWithTags(content), imUserId,
                userName, userAvatar, "text", "" + System.currentTimeMillis(), true);
        message.uid = userId;
        GroupChatMessageDao.saveIfAbsent(message, null);

        saveChatItem(message);
        inputText.setText("");
        chatAdapter.notifyDataSetChanged();
        chatListView.setSelection(chatAdapter.getCount());
        sendXmppMessage(message);
    }

    /**
     * Updates this group's row in the conversation list, writing only the columns named in the
     * call. The preview body is the text itself for text messages and a string resource for
     * pictures and voice; any other type leaves body unset.
     */
    private void saveChatItem(GroupChatMessage chatMessage) {
        MainMessageList memo = new MainMessageList();
        memo.adapterType = "ADAPTER_TYPE_GRUOP";
        memo.from_type = imGroupId;
        memo.avatar = groupAvatar;
        memo.nick = groupNick;
        memo.time = chatMessage.time;
        memo.update_time = System.currentTimeMillis();
        memo.group_id_2 = groupId;
        if ("text".equals(chatMessage.newstype)) {
            memo.body = chatMessage.body;
        } else if ("image".equals(chatMessage.newstype)) {
            memo.body = getString(R.string.pic);
        } else if ("audio".equals(chatMessage.newstype)) {
            memo.body = getString(R.string.audio);
        }
        MessageListDao.saveOrUpdate(memo, null, "from_type", "body", "time", "adapterType", "update_time", "avatar", "nick", "group_id_2");
    }

    /**
     * Without a network connection, the message is marked failed at once and nothing is sent.
     * Otherwise the payload carries the type, the remote URL for pictures and voice, the duration
     * for voice, the sender's profile and the body, which is copied for every type. It goes out in
     * a chat packet to a fixed recipient with the group id and newsId; confirmation returns as
     * EVENT_KEY_SEND_SUCCESS.
     */
    private void sendXmppMessage(GroupChatMessage chatMessage) {
        if (!DeviceUtils.isNetworkConnected()) {
            ToastUtils.showLongToast(TeamChatActivity.this, R.string.network_unavailable);
            markSendFailed(chatMessage);
        } else {
            BaseMessage xmppMessage = new BaseMessage();
            xmppMessage.newstype = chatMessage.newstype;
            if ("text".equals(chatMessage.newstype)) {
                xmppMessage.body = chatMessage.body;
            } else if ("image".equals(chatMessage.newstype)) {
                xmppMessage.url = chatMessage.imgUrl;
            } else if ("audio".equals(chatMessage.newstype)) {
                xmppMessage.url = chatMessage.audioUrl;
                xmppMessage.audiotime = chatMessage.audiotime;
            }
            xmppMessage.user = new UserParams(userId, userName, userAvatar);
            xmppMessage.body = chatMessage.body;
            com.loovee.common.xmpp.packet.Message message = new com.loovee.common.xmpp.packet.Message();
            message.setType(com.loovee.common.xmpp.packet.Message.Type.chat);
            message.setNewsId(chatMessage.newsId);
            message.setFrom(imUserId);
            message.setTo("group.mk");
            message.setGroupId(imGroupId);
            message.setCustom(xmppMessage.toString());
            XMPPUtils.sendMessage(message);
        }
    }

    /**
     * Sets send_state 2 in memory first, so the message shows as failed on the next redraw. It
     * then stores the state, and redraws here only if the database update succeeds.
     */
    public void markSendFailed(GroupChatMessage chatMessage) {
        chatMessage.send_state = 2;
        GroupChatMessageDao.updateSendState(chatMessage, imUserId, new BooleanCallback() {
            @Override
            public void onResult(boolean success) {
                if (success) {
                    chatAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * The local URL is the file path with the picture's pixel size attached by
     * ImageUrlUtils.withSize. Unlike text, the redraw, the static picture list, the conversation
     * row and the upload all wait for the save callback and run only when it reports success.
     */
    private void sendImage(String path) {
        if (StringUtil.isEmpty(groupId) || StringUtil.isEmpty(imGroupId))
            return;
        int position = messages.size();
        messages.add(position, new GroupChatMessage());
        final GroupChatMessage message = messages.get(position);
        message.init(XmppMessageHelper.createNewsId(), imGroupId, "", imUserId, userName, userAvatar,
                "image", "" + System.currentTimeMillis(), true);
        message.uid = userId;

        ImageSize result = ImageUtils.readImageSize(path);
        message.imgUrl_local = ImageUrlUtils.withSize(path, result.width, result.height);

        GroupChatMessageDao.saveIfAbsent(message, new BooleanCallback() {
            @Override
            public void onResult(boolean success) {
                if (success) {
                    chatAdapter.notifyDataSetChanged();
                    chatListView.setSelection(chatAdapter.getCount());
                    imageMessages.add(message);
                    saveChatItem(message);
                    compressAndUpload(message);
                }
            }
        });
    }

    /**
     * Compresses on a background thread, then starts the upload from onPostExecute on the main
     * thread. The copy goes into the image directory under the MD5 of the source file name plus
     * .jpg, fitted to 2000 by 2000 pixels and 2 MB. The local URL is switched to the copy before
     * uploading, so a later resend compresses the copy.
     */
    private void compressAndUpload(final GroupChatMessage message) {
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                File sourceFile = new File(ImageUrlUtils.stripQuery(message.imgUrl_local));
                File dir = DanceFileUtil.getImageDir();
                File targetFile = new File(dir, DeviceUtils.md5(sourceFile.getName()) + ".jpg");
                ImageUtils.resizeImageFile(sourceFile, targetFile, 2000, 2000, 2 * 1024 * 1024);
                return targetFile.getAbsolutePath();
            }

            @Override
            protected void onPostExecute(String targetPath) {
                super.onPostExecute(targetPath);
                ImageSize result = ImageUtils.readImageSize(targetPath);
                String targetUrl = ImageUrlUtils.withSize(targetPath, result.width, result.height);
                message.imgUrl_local = targetUrl;
                GroupChatMessageDao.updateMessage(message, null, "imgUrl_local");
                uploadAndSend(message);
            }
        }.execute();
    }

    /**
     * The file to upload is the picture path without its query, or the voice file path. A token
     * request comes first. A request failure, an unsuccessful response, or a missing token or URL
     * prefix marks the message failed. On success the remote URL, which is the prefix plus the
     * returned key, is stored before sending, so a resend can skip the upload.
     */
    private void uploadAndSend(final GroupChatMessage message) {
        String localUrl = null;
        if ("image".equals(message.newstype)) {
            localUrl = ImageUrlUtils.stripQuery(message.imgUrl_local);
        } else if ("audio".equals(message.newstype)) {
            localUrl = message.audioUrl_local;
        }
        final String finalLocalPath = localUrl;

        ApiManager.getInstance().getSquareApi().requestUploadToken(new ResultCallback() {
            @Override
            public void onFailure(int i, String s) {
                markSendFailed(message);
            }

            @Override
            public void onSuccess(int i, String s, Object o) {
                MapEntity entity = (MapEntity) o;
                if (entity.isSuccess()) {
                    Map<String, String> data = entity.res_data;
                    final String token = data.get("upload_token");
                    final String prefix = data.get("access_prefix_url");
                    if (TextUtils.isEmpty(token) || TextUtils.isEmpty(prefix)) {
                        markSendFailed(message);
                        return;
                    }
                    ApiManager.getInstance().getSquareApi().uploadFile(new ProgressCallback() {
                        @Override
                        public void onProgress(double percent) {

                        }

                        @Override
                        public void onFailure(int i, String s) {
                            markSendFailed(message);
                        }

                        @Override
                        public void onSuccess(int i, String key, Object data) {
                            String remoteUrl = prefix + key;
                            if ("image".equals(message.newstype)) {
                                JSONObject json = (JSONObject) data;
                                // If the response lacks width or height, the values stay 0 and the
                                // remote URL is built with a size of 0 by 0.
                                int w = 0, h = 0;
                                try {
                                    w = json.getInt("width");
                                    h = json.getInt("height");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    ErrorReporter.report(e);
                                }
                                message.imgUrl = ImageUrlUtils.withSize(remoteUrl, w, h);
                                GroupChatMessageDao.updateMessage(message, null, "imgUrl");
                                sendXmppMessage(message);
                            } else if ("audio".equals(message.newstype)) {
                                message.audioUrl = remoteUrl;
                                GroupChatMessageDao.updateMessage(message, null, "audioUrl");
                                sendXmppMessage(message);
                            }
                        }
                    }, new File(finalLocalPath), token);
                } else {
                    markSendFailed(message);
                }
            }
        }, UserPrefs.getInstance().getUserInfo().getUserId(), "1", "0", null);
    }

    /**
     * States of the hold-to-record button; setRecordState changes the button's look only when the
     * state actually differs.
     */
    private static final int RECORD_STATE_NORMAL = 0x11; // 正常状态
    private static final int RECORD_STATE_RECORDDING = 0x12; // 正在录音
    private static final int RECORD_STATE_WANT_TO_CANCLE = 0x13; // 取消录音
    /**
     * Minimum time in ms that the history refresh indicator stays visible.
     */
    private static final long MIN_REFRESH_DURATION = 500;
    private int keyboardHeight;
    private int animDuration = 150;

    private Button recordVoiceButton;
    private ImageButton voiceButton;
    private View selectPicLayout, makePicView;
    private View moveView;
    private View imageLayout;
    private ImageButton touchViewButton;
    private View topView, bottomView;
    private View announcementView;
    private TextView topTipView, videoText, noticeText, noticeTime;
    private RecordDialogManager voiceRecordView;
    private AudioRecorder audioRecorder;
    private int recordState = RECORD_STATE_NORMAL;
    /**
     * Seconds recorded so far, advanced by 0.1 per timer tick. It is volatile because the timer
     * thread writes it while the main thread reads it in onTouch and code 273.
     */
    private volatile float recordSeconds = 0; // 录制时长
    /**
     * Written under the activity's lock by the timer thread's caller paths: code 272,
     * resetRecordState and onDestroy. The timer loop runs only while it is true.
     */
    private volatile boolean recording = false;
    /**
     * Set when the long press starts the recorder. ACTION_UP handles the recording only with this
     * set, so a plain tap never sends or cancels anything.
     */
    private boolean longPressStarted; // 长按后已开始录音
    private boolean faceHeightSet;
    /**
     * Margin of 80 dp above and below the record button; a drag beyond it switches to the cancel
     * state.
     */
    private int cancelOffset; // 取消录音偏移
    private int listViewHeight;
    private int timeTipHeight; // 消息时间分割出来的空间
    private RelativeLayout learnVideoIcon;
    private boolean exiting;
    private long lastRefreshTime;
    private FaceContainer faceContainer;
    private View bottomHideView;

    /**
     * Wires hold-to-record. The touch listener tracks the finger, and the long click first stops
     * any voice message the adapter is playing, then starts the recorder. The recorder comes from
     * getInstance with this activity as listener, so onRecordStarted arrives here until onDestroy
     * clears it.
     */
    public void initVoice() {
        handler.sendEmptyMessageDelayed(51, 700);
        cancelOffset = DeviceUtils.dpToPx(this, 80);
        voiceRecordView = new RecordDialogManager(this);
        audioRecorder = AudioRecorder.getInstance();
        audioRecorder.setListener(this);
        recordVoiceButton.setOnTouchListener(this);
        recordVoiceButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (chatAdapter.playingPosition != -1) {
                    chatAdapter.playingPosition = -1;
                    AudioPlayer.release();
                    chatAdapter.notifyDataSetChanged();
                }
                longPressStarted = true;
                audioRecorder.start();
                return false;
            }
        });
    }

    /**
     * Drives the record button through a press. Down sets the recording look. Moves after
     * recording has begun switch between the recording and cancel states by isOutOfBounds. Up or
     * cancel finishes a long-press recording and always ends in resetRecordState, even after a
     * reported exception. The activity's onTouchEvent result is returned, so the button can still
     * handle the event and fire its long click.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.bt_record_voice:
                int action = event.getAction();
                int x = (int) event.getX();
                int y = (int) event.getY();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        setRecordState(RECORD_STATE_RECORDDING);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (recording) {
                            if (isOutOfBounds(x, y)) {
                                setRecordState(RECORD_STATE_WANT_TO_CANCLE);
                            } else {
                                setRecordState(RECORD_STATE_RECORDDING);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        try {
                            if (longPressStarted) {
                                // A recording counts as too short when the recorder never reported
                                // its start or under 0.6 s were counted. It is dropped, and code
                                // 274 closes the notice 1 s later.
                                if (!recording || recordSeconds < 0.6f) {// 时间太短
                                    voiceRecordView.showTooShort();
                                    audioRecorder.cancel();
                                    handler.sendEmptyMessageDelayed(274, 1000);
                                } else if (recordState == RECORD_STATE_RECORDDING) {// 发送
                                    // The timer only approximates the length, so the file itself
                                    // is measured with a MediaPlayer. If that fails, duration
                                    // stays 0 and the clip is treated as too short.
                                    double duration = 0;
                                    MediaPlayer player = null;
                                    try {
                                        player = new MediaPlayer();
                                        player.setDataSource(audioRecorder.getOutputPath());
                                        player.prepare();
                                        duration = player.getDuration();
                                        Logger.d("xxx", "duration: " + duration);
                                    } catch (Exception exception) {
                                        exception.printStackTrace();
                                    } finally {
                                        if (player != null) player.release();
                                    }

                                    if (duration < 600) {
                                        voiceRecordView.showTooShort();
                                        audioRecorder.cancel();
                                        handler.sendEmptyMessageDelayed(274, 1000);
                                    } else {
                                        voiceRecordView.dismiss();
                                        audioRecorder.stop();
                                        // Rounds milliseconds to the nearest second and caps the
                                        // result at 60. For example, (2400 + 500) / 1000 = 2, 2600
                                        // ms gives 3, and 61 000 ms gives 60.
                                        sendVoiceMessage(Math.min(((int) ((duration + 500) / 1000)), 60), audioRecorder.getOutputPath());
                                    }
                                } else if (recordState == RECORD_STATE_WANT_TO_CANCLE) {
                                    audioRecorder.cancel();
                                    voiceRecordView.dismiss();
                                }
                            }
                        } catch (Exception e) {
                            ErrorReporter.report(e);
                        }
                        resetRecordState();
                        break;
                    default:
                        break;
                }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Passes the file path and the duration in seconds to addAudioMessage, with the argument order
     * swapped.
     */
    private void sendVoiceMessage(int duration/*seconds*/, String outputPath) {
        // 添加到界面
        addAudioMessage(outputPath, duration);
    }

    /**
     * Recorder callback. Posting code 272 moves the dialog and timer start onto the handler's
     * thread.
     */
    @Override
    public void onRecordStarted() {
        handler.sendEmptyMessage(272);
    }

    /**
     * Clears recording and the counter together under the lock, so the timer thread cannot add a
     * tick or post 273 between the two. It then returns the button to normal and drops the
     * long-press flag.
     */
    private void resetRecordState() {
        synchronized (this) {
            recording = false;
            recordSeconds = 0;
        }
        setRecordState(RECORD_STATE_NORMAL);
        longPressStarted = false;
    }

    /**
     * For a 120 px tall button with cancelOffset 240 px, y from -240 to 360 and x from 0 to the
     * button's width count as inside; anything beyond is the cancel zone.
     */
    private boolean isOutOfBounds(int x, int y) {
        return x < 0 || x > recordVoiceButton.getWidth() || y < -cancelOffset
                || y > recordVoiceButton.getHeight() + cancelOffset;
    }

    /**
     * The recording dialog switches back from cancel to recording only after recording has begun.
     * The cancel look and dialog are shown every time that state is entered.
     */
    private void setRecordState(int state) {
        if (recordState != state) {
            recordState = state;
            switch (recordState) {
                case RECORD_STATE_NORMAL:
                    Logger.d("STATE_NORMAL");
                    recordVoiceButton.setBackgroundResource(R.drawable.button_recordnormal);
                    recordVoiceButton.setText(R.string.normal);
                    break;
                case RECORD_STATE_RECORDDING:
                    Logger.d("STATE_RECORDING");
                    recordVoiceButton.setBackgroundResource(R.drawable.button_recording);
                    recordVoiceButton.setText(R.string.recording);
                    if (recording) {
                        voiceRecordView.showRecording();
                    }
                    break;
                case RECORD_STATE_WANT_TO_CANCLE:
                    Logger.d("STATE_WANT_TO_CANCEL");
                    recordVoiceButton.setBackgroundResource(R.drawable.button_recording);
                    recordVoiceButton.setText(R.string.want_to_cancle);
                    voiceRecordView.showCancel();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Same sequence as sendText for voice: append, fill in, store the local file path and the
     * duration in seconds as a string, save, redraw and scroll, update the conversation row, then
     * upload the file and send.
     */
    private void addAudioMessage(String audioUrl, int audiotime) {
        if (StringUtil.isEmpty(groupId) || StringUtil.isEmpty(imGroupId)) {
            return;
        }
        int position = messages.size();
        messages.add(position, new GroupChatMessage());
        final GroupChatMessage chatMessage = messages.get(position);
        chatMessage.init(XmppMessageHelper.createNewsId(), imGroupId, "", imUserId, userName, userAvatar,
                "audio", "" + System.currentTimeMillis(), true);
        chatMessage.uid = userId;
        chatMessage.audioUrl_local = audioUrl;
        chatMessage.audiotime = "" + audiotime;
        GroupChatMessageDao.saveIfAbsent(chatMessage, null);

        chatAdapter.notifyDataSetChanged();
        chatListView.setSelection(chatAdapter.getCount());

        saveChatItem(chatMessage);
        uploadAndSend(chatMessage);
    }

    /**
     * Weight 1 with height 0 lets the list fill whatever space the bottom bar and panels leave.
     */
    private void expandListView() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) chatListView.getLayoutParams();
        params.weight = 1;
        params.height = 0;
        chatListView.setLayoutParams(params);
    }

    /**
     * Pins the list at its current pixel height with weight 0, so it keeps that size while the
     * panel or keyboard changes. Code 52 gives the weight back after 300 ms, and removing any
     * pending 52 first restarts that delay on repeated taps.
     */
    private void collapseListView() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) chatListView.getLayoutParams();
        params.weight = 0;
        params.height = chatListView.getHeight();
        chatListView.setLayoutParams(params);

        handler.removeMessages(52);
        handler.sendEmptyMessageDelayed(52, 300);
    }

    /**
     * Gives the blank space under the input bar and the emoji container the measured keyboard
     * height, so a panel takes the keyboard's place at the same height.
     */
    private void applyPanelHeight() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                keyboardHeight);
        bottomHideView.setLayoutParams(params);

        RelativeLayout.LayoutParams faceParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, keyboardHeight);
        faceContainer.setLayoutParams(faceParams);
    }

    /**
     * Row index from the previous scroll callback; scrolls that leave it unchanged are ignored.
     */
    private int lastFirstVisible;
    /**
     * Top bar height in px, 0 until the first counted scroll; used as both the slide distance and
     * the padding size.
     */
    private int topHeight;
    /**
     * The top bar starts out shown, so the first toggle or scroll hides it.
     */
    private boolean topVisible = true;
    View paddingView;
    /**
     * True while paddingView holds topHeight of extra space above the list.
     */
    boolean paddingExpanded = false;
    boolean atListTop = true;

    /**
     * Timer thread body. Every 100 ms while recording is set, it adds 0.1 s and posts code 273.
     * Rechecking the flag under the lock after the sleep drops the last tick if recording was
     * reset during it. An interrupt is reported and the loop goes on.
     */
    private Runnable recordRunnable = new Runnable() {
        @Override
        public void run() {
            while (recording) {
                try {
                    Thread.sleep(100);
                    synchronized (TeamChatActivity.this) {
                        if (recording) {
                            // About 600 ticks reach 60 s, where code 273 stops the recording and
                            // sends it.
                            recordSeconds += 0.1f;
                            handler.sendEmptyMessage(273);
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    ErrorReporter.report(e);
                }
            }
        }
    };
}
