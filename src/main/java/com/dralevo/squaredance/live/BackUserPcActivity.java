/*
 * Runs a viewer's screen for a live room. initData joins the room as a guest, and the join reply
 * in onSuccess stores liveRoomId and requests the room's users, whose reply fills the horizontal
 * audience strip. Chat messages and praise arrive through EventBus onEvent methods, which switch
 * to the UI thread before touching views or the comments list. A Handler bound to this activity
 * turns codes 200 to 203 into a delayed focus request and two timed gift slots. EventBus is
 * registered in onCreate and unregistered in onDestroy, which also exits the room once liveRoomId
 * is set.
 */
package com.dralevo.squaredance.live;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duanqu.qupai.live.LiveRecorderManager;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.adapter.LiveChatAdapter;
import com.dralevo.squaredance.adapter.LiveAudienceAdapter;
import com.dralevo.squaredance.entity.LiveAddRoomEntity;
import com.dralevo.squaredance.entity.LiveEndRoomEntity;
import com.dralevo.squaredance.entity.LiveExitRoomEntity;
import com.dralevo.squaredance.entity.LiveJoinEntity;
import com.dralevo.squaredance.entity.LivePraiseRoomEntity;
import com.dralevo.squaredance.entity.LiveSendMsgEntity;
import com.dralevo.squaredance.entity.LiveUserEntity;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.util.ToastUtils;
import com.dralevo.squaredance.util.SoftInputUtils;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.view.PeriscopeLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class BackUserPcActivity extends BaseLiveActivity implements Handler.Callback, View.OnClickListener,
        LiveRecorderManager.OnStatusCallback {

    private View rootView;
    private ListView commentList;
    private RecyclerView userList;
    private TextView sendButton;
    private SurfaceView cameraSurface;
    private View bottomView, liveChatNormal, liveChatInput, inputHint, shareButton, gift1View, gift2View, headBody, ticketBody;
    private EditText inputEdit;
    private PeriscopeLayout periscopeLayout;
    private TextView followButton;
    private ImageView finishButton, headImage, giftButton, hideInputButton;
    private LinearLayout newMessageLayout;
    private TextView newCountText;
    private String anchorId;

    /**
     * Created without a Looper during construction, so it posts to the thread that builds the
     * activity. Every message it receives goes to handleMessage below.
     */
    private Handler handler = new Handler(this);
    private List<LiveSendMsgEntity> comments = new ArrayList<>();
    private List<LiveUserEntity.ListUserItem> users = new ArrayList<>();
    private LiveChatAdapter commentAdapter;
    /**
     * System time in ms when each gift slot was last shown. It is read only when both slots are
     * busy, to work out the retry delay.
     */
    private long gift1Time, gift2Time;
    /**
     * lastKeyboardHeight holds the keyboard estimate from the previous layout pass.
     * newMessageCount counts chat messages that arrived while the list was scrolled up.
     */
    private int lastKeyboardHeight, newMessageCount;
    /**
     * Set by the scroll listener and read when a message arrives, to choose between following the
     * list and showing the new-message badge.
     */
    private boolean atBottom;
    /**
     * Null until the join reply arrives. Sending chat and exiting the room both check it first.
     */
    private String liveRoomId;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_back_user_pc);

        rootView = findView(R.id.rl_root);
        cameraSurface = findView(R.id.camera_surface);
        commentList = findView(R.id.listView);
        userList = findView(R.id.recyclerView);
        periscopeLayout = findView(R.id.periscope);
        followButton = findView(R.id.tv_follow);
        finishButton = findView(R.id.iv_finish);
        headImage = findView(R.id.iv_head);
        headBody = findView(R.id.rl_head_body);
        bottomView = findView(R.id.ll_bottom_view);
        liveChatNormal = findView(R.id.view_live_chat_normal);
        liveChatInput = findView(R.id.view_live_chat_input);
        inputHint = findView(R.id.tv_input);
        inputEdit = findView(R.id.et_input);
        shareButton = findView(R.id.iv_share);
        giftButton = findView(R.id.iv_give_gift);
        sendButton = findView(R.id.tv_send);
        gift1View = findView(R.id.view_live_gift1);
        gift2View = findView(R.id.view_live_gift2);
        newMessageLayout = findView(R.id.ll_new_message);
        newCountText = findView(R.id.tv_new_count);
        hideInputButton = findView(R.id.iv_hide_input);
        ticketBody = findView(R.id.ll_ticket_body);

        giftButton.setVisibility(View.VISIBLE);
        followButton.setVisibility(View.VISIBLE);
        headBody.setBackgroundResource(R.drawable.shape_live_pc_anchor_head);
        ticketBody.setBackgroundResource(R.drawable.shape_live_pc_ticket);
        inputHint.setBackgroundResource(R.drawable.shape_live_pc_input);
    }

    @Override
    protected void initData() {
        // The adapter gets the comments list, which onEvent appends to on the UI thread before
        // each notifyDataSetChanged.
        commentAdapter = new LiveChatAdapter(this, comments);
        commentList.setAdapter(commentAdapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        userList.setLayoutManager(layoutManager);
        userList.setAdapter(new LiveAudienceAdapter(users));

        // 获取直播房间ID
        anchorId = "28343ae39acd40f19302270452a3dac6";
        // With an empty id no join request is made, so liveRoomId stays empty and sending or
        // exiting does nothing.
        if (!TextUtils.isEmpty(anchorId)) {
            ApiManager.getInstance().getLiveApi().joinLiveRoomAsGuest(this, anchorId, "1", null);
        } else {
            ToastUtils.showShortToast(this, "主播不存在!");
        }
    }

    @Override
    protected void initListener() {
        shareButton.setOnClickListener(this);
        inputHint.setOnClickListener(this);
        giftButton.setOnClickListener(this);
        followButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        newMessageLayout.setOnClickListener(this);
        hideInputButton.setOnClickListener(this);

        // Runs on every layout pass and estimates the keyboard height as the root height minus the
        // visible window frame. For a 1920 px root with a 1200 px visible frame that is 720 px; it
        // is 0 when the keyboard is closed.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                rootView.getWindowVisibleDisplayFrame(rect);
                int visibleHeight = rect.bottom - rect.top;
                int decorHeight = rootView.getHeight();
                int keyboardHeight = decorHeight - visibleHeight;

                // Only a changed height touches the bottom bar. Its bottom margin is set to the
                // keyboard height so that it sits above the keyboard.
                if (lastKeyboardHeight != keyboardHeight) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottomView.getLayoutParams();
                    layoutParams.setMargins(0, 0, 0, keyboardHeight);
                }

                // Any pending focus request is dropped first, so repeated layout passes leave at
                // most one queued. While the keyboard is open, the input row is shown and message
                // 200 focuses it 300 ms later.
                handler.removeMessages(200);
                if (keyboardHeight == 0) {
                    liveChatNormal.setVisibility(View.VISIBLE);
                    liveChatInput.setVisibility(View.GONE);
                } else {
                    liveChatNormal.setVisibility(View.GONE);
                    liveChatInput.setVisibility(View.VISIBLE);
                    handler.sendEmptyMessageDelayed(200, 300);
                }
                lastKeyboardHeight = keyboardHeight;

                Logger.d("addOnGlobalLayoutListener", "addOnGlobalLayoutListener keyboardHeight = " + keyboardHeight);
                Logger.d("addOnGlobalLayoutListener", "addOnGlobalLayoutListener previousKeyboardHeight = " + lastKeyboardHeight);
            }
        });

        commentList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The list counts as at the bottom when the last visible row is the last row. An
                // empty list gives 0 + 0 == 0 and also counts. Reaching the bottom hides the
                // unread badge and resets its count.
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    atBottom = true;
                    if (newMessageLayout.getVisibility() == View.VISIBLE) {
                        newMessageLayout.setVisibility(View.GONE);
                        newMessageCount = 0;
                    }
                } else {
                    atBottom = false;
                }
            }
        });
    }

    @Override
    public SurfaceView getCameraSurface() {
        return cameraSurface;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // The finish screen is started after the inherited back handling runs.
        startActivity(new Intent(this, LiveFinishActivity.class));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_share:
                // A click on the share view adds a floating heart to the periscope layout.
                periscopeLayout.addHeart();
                break;
            case R.id.iv_finish:
                startActivity(new Intent(this, LiveFinishActivity.class));
                finish();
                break;
            case R.id.ll_new_message:
                newMessageCount = 0;
                newMessageLayout.setVisibility(View.GONE);
                // Jumps to the last row, the same scroll that is used when a message arrives while
                // the list is at the bottom.
                commentList.setSelectionFromTop(commentAdapter.getCount() - 1, 0);
                break;
            case R.id.tv_input:
                userList.requestFocus();
                SoftInputUtils.showSoftInputDelayed(this);
                break;
            case R.id.iv_hide_input:
                SoftInputUtils.hideSoftInputFromActivity(this);
                break;
            case R.id.tv_send:
                String inputText = inputEdit.getText().toString();
                // Nothing is sent without text or before a room is joined. The field is cleared as
                // soon as the request is issued, not when it succeeds.
                if (!TextUtils.isEmpty(inputText) && !TextUtils.isEmpty(liveRoomId)) {
                    ApiManager.getInstance().getLiveApi().sendChatMessage(this, liveRoomId, inputText, 0, 2);
                    inputEdit.setText("");
                }
                break;
            case R.id.iv_switch_camera:
                switchCamera();
                break;
            case R.id.iv_give_gift:
                // Gift display goes through the handler so that a retry for busy slots can post
                // the same 201 message again.
                handler.sendEmptyMessage(201);
                break;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 200:
                liveChatInput.requestFocus();
                break;
            case 201:
                // 显示礼物动画, 2s后隐藏; 两个都在显示时稍后再试
                if (gift1View.getVisibility() == View.GONE) {
                    // Slot one is tried first. Each slot schedules its own hide message, 202 or
                    // 203, 2000 ms after it appears.
                    gift1View.setVisibility(View.VISIBLE);
                    gift1Time = System.currentTimeMillis();
                    handler.sendEmptyMessageDelayed(202, 2000);
                } else if (gift2View.getVisibility() == View.GONE) {
                    gift2View.setVisibility(View.VISIBLE);
                    gift2Time = System.currentTimeMillis();
                    handler.sendEmptyMessageDelayed(203, 2000);
                } else {
                    // Both slots are busy: retry after the shorter remaining display time plus
                    // 300 ms. For example, shown 500 ms and 200 ms ago gives 1800 and 2100, so the
                    // retry comes in 1800 ms.
                    long time1 = 2000 - (System.currentTimeMillis() - gift1Time);
                    time1 += 300;
                    long time2 = 2000 - (System.currentTimeMillis() - gift2Time);
                    time2 += 300;
                    long delay = time1 > time2 ? time2 : time1;
                    handler.sendEmptyMessageDelayed(201, delay);
                }
                break;
            case 202:
                gift1View.setVisibility(View.GONE);
                break;
            case 203:
                gift2View.setVisibility(View.GONE);
                break;
        }
        // Returning false lets the Handler also call its own handleMessage, which does nothing for
        // a plain Handler.
        return false;
    }

    /**
     * EventBus calls these onEvent methods by parameter type, once for each posted event of that
     * type. The view work is posted with runOnUiThread because the event may be delivered off the
     * main thread.
     */
    public void onEvent(LivePraiseRoomEntity entity) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                 periscopeLayout.addHeart();
            }
        });
    }

    public void onEvent(LiveEndRoomEntity entity) {

    }

    public void onEvent(LiveSendMsgEntity entity) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // comments is changed only inside this UI-thread runnable, right before
                // notifyDataSetChanged.
                comments.add(entity);
                commentAdapter.notifyDataSetChanged();
                // At the bottom, the list follows the new message and the badge is reset.
                // Otherwise the badge counts up, so three messages that arrive while scrolled up
                // show 3 followed by the suffix text.
                if (atBottom) {
                    newMessageCount = 0;
                    newMessageLayout.setVisibility(View.GONE);
                    commentList.setSelectionFromTop(commentAdapter.getCount() - 1, 0);
                } else {
                    newMessageCount++;
                    newCountText.setText(newMessageCount + "条新消息");
                    newMessageLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    public void onEvent(LiveExitRoomEntity entity) {

    }

    public void onEvent(LiveAddRoomEntity entity) {

    }

    @Override
    public void onSuccess(int apiId, String msg, Object response) {
        super.onSuccess(apiId, msg, response);

        switch (apiId) {
            case 3111:
                LiveJoinEntity entity = (LiveJoinEntity) response;
                // On a successful join the room id is stored before the users request, which needs
                // it.
                if (entity.isSuccess()) {
                    LiveJoinEntity.LiveJoinData data = entity.res_data;
                    liveRoomId = data.live_room_id;
                    // With the room id known, the room's user list is requested.
                    ApiManager.getInstance().getLiveApi().getRoomUsersAsGuest(this, liveRoomId, 50, null, null, 2);

                    ToastUtils.showShortToast(this, "pull_url = " + data.pull_url);
                    if (TextUtils.isEmpty(data.pull_url)) {
                        ToastUtils.showShortToast(this, "pull_url is empty");
                    }
                }
                break;
            case 3119:
                LiveUserEntity userEntity = (LiveUserEntity) response;
                // Users are appended, so each reply adds to the entries already shown. A null list
                // is skipped.
                if (userEntity.isSuccess() && userEntity.res_data.list != null) {
                    users.addAll(userEntity.res_data.list);
                    userList.getAdapter().notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 注册EventBus
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The exit call is made only when a successful join has set the room id.
        if (!TextUtils.isEmpty(liveRoomId)) {
            ApiManager.getInstance().getLiveApi().exitRoom(this, liveRoomId);
        }

        // 注销EventBus
        EventBus.getDefault().unregister(this);
    }
}
