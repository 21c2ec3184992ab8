/*
 * Runs a viewer's screen for a live room streamed from a PC. initData asks to join the anchor's
 * room, and the join reply (type 3111) stores liveRoomId and requests up to 50 room users (type
 * 3104) for the horizontal audience list. Chat and praise events arrive through EventBus while
 * registered between onCreate and onDestroy, and they update the message list and floating hearts
 * on the UI thread. A global layout listener measures the soft keyboard and swaps the normal and
 * input chat bars. Handler codes 200 to 203 drive input focus and the two gift animation slots.
 * liveRoomId gates both sending chat and exiting the room.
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
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.entity.LiveAddRoomEntity;
import com.dralevo.squaredance.entity.LiveEndRoomEntity;
import com.dralevo.squaredance.entity.LiveExitRoomEntity;
import com.dralevo.squaredance.entity.LiveJoinEntity;
import com.dralevo.squaredance.entity.LivePraiseRoomEntity;
import com.dralevo.squaredance.entity.LiveSendMsgEntity;
import com.dralevo.squaredance.entity.LiveUserEntity;
import com.dralevo.squaredance.util.SoftInputUtils;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.util.ToastUtils;
import com.dralevo.view.PeriscopeLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 观众端PC直播界面
 */
public class LiveUserPcActivity extends BaseLiveActivity implements Handler.Callback, View.OnClickListener, LiveRecorderManager.OnStatusCallback {
    //防止软件盘对其他控件的影响
    private View rootView;

    //留言窗口
    private ListView messageListView;

    /**
     * Backs messageAdapter and is only appended to, inside the runOnUiThread block of the chat
     * event.
     */
    private List<LiveSendMsgEntity> messages = new ArrayList<>();
    private LiveChatAdapter messageAdapter;

    //房间用户列表
    private RecyclerView userRecyclerView;
    /**
     * Appended with addAll on each successful user-list reply, so repeated replies accumulate
     * entries.
     */
    private List<LiveUserEntity.ListUserItem> users = new ArrayList<>();

    //直播摄像头画面
    private SurfaceView cameraSurface;
    private View switchCameraButton;

    private View bottomView;
    private View normalChatView;
    private View inputChatView;
    private View inputHintView;
    private EditText inputEdit;
    private TextView sendText;
    private View shareButton;
    private ImageView giftButton;
    private TextView followText;
    private View gift1View;
    private View gift2View;
    private PeriscopeLayout periscopeView;

    private ImageView finishButton;
    private ImageView headImage;
    private View headBodyView;
    private View ticketBodyView;

    private LinearLayout newMessageLayout;
    private TextView newCountText;

    private ImageView hideInputButton;
    private Handler handler = new Handler(this);

    /**
     * Null until a join succeeds. Sending chat and the exit call in onDestroy are skipped while it
     * is empty.
     */
    private String liveRoomId;
    private String anchorId;

    /**
     * Last measured height hidden by the keyboard, 0 when the keyboard is closed.
     */
    private int keyboardHeight;

    //留言计数
    private int newMessageCount;
    //是否在底部
    private boolean atBottom;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_live_user_pc);

        rootView = (View) findView(R.id.rl_root);
        cameraSurface = (SurfaceView) findView(R.id.camera_surface);
        messageListView = (ListView) findView(R.id.listView);
        userRecyclerView = (RecyclerView) findView(R.id.recyclerView);
        periscopeView = (PeriscopeLayout) findView(R.id.periscope);
        followText = (TextView) findView(R.id.tv_follow);
        finishButton = (ImageView) findView(R.id.iv_finish);
        headImage = (ImageView) findView(R.id.iv_head);
        headBodyView = (View) findView(R.id.rl_head_body);
        bottomView = (View) findView(R.id.ll_bottom_view);
        normalChatView = (View) findView(R.id.view_live_chat_normal);
        inputChatView = (View) findView(R.id.view_live_chat_input);
        inputHintView = (View) findView(R.id.tv_input);
        inputEdit = (EditText) findView(R.id.et_input);
        shareButton = (View) findView(R.id.iv_share);
        switchCameraButton = (View) findView(R.id.iv_switch_camera);
        giftButton = (ImageView) findView(R.id.iv_give_gift);
        sendText = (TextView) findView(R.id.tv_send);
        gift1View = (View) findView(R.id.view_live_gift1);
        gift2View = (View) findView(R.id.view_live_gift2);
        newMessageLayout = (LinearLayout) findView(R.id.ll_new_message);
        newCountText = (TextView) findView(R.id.tv_new_count);
        hideInputButton = (ImageView) findView(R.id.iv_hide_input);
        ticketBodyView = (View) findView(R.id.ll_ticket_body);

        // The PC viewer layout hides camera switching and shows the gift and follow controls.
        switchCameraButton.setVisibility(View.GONE);
        giftButton.setVisibility(View.VISIBLE);
        followText.setVisibility(View.VISIBLE);
        headBodyView.setBackgroundResource(R.drawable.shape_live_pc_anchor_head);
        ticketBodyView.setBackgroundResource(R.drawable.shape_live_pc_ticket);
        inputHintView.setBackgroundResource(R.drawable.shape_live_pc_input);
    }

    @Override
    protected void initData() {
        messageAdapter = new LiveChatAdapter(this, messages);
        messageListView.setAdapter(messageAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        userRecyclerView.setLayoutManager(linearLayoutManager);
        LiveAudienceAdapter adapter = new LiveAudienceAdapter(users);
        userRecyclerView.setAdapter(adapter);

        anchorId = "28343ae39acd40f19302270452a3dac6";
        if (!TextUtils.isEmpty(anchorId)) {
            // The reply comes back to onSuccess as type 3111, which records the room id.
            ApiManager.getInstance().getKApi().joinLiveRoom(this, anchorId, "1", null);
        } else {
            ToastUtils.show(this, "主播不存在!");
        }

    }

    @Override
    protected void initListener() {
        switchCameraButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        inputHintView.setOnClickListener(this);
        giftButton.setOnClickListener(this);
        followText.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        sendText.setOnClickListener(this);
        newMessageLayout.setOnClickListener(this);
        hideInputButton.setOnClickListener(this);

        // Keyboard height is the root height minus the visible frame. For example a root of 1920
        // and a visible frame of 1200 give 720, which becomes the bottom margin that lifts the
        // chat bar above the keyboard.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                int visibleHeight = r.bottom - r.top;
                int allHeight = rootView.getHeight();
                int currentKeyboardHeight = allHeight - visibleHeight;
                if (keyboardHeight != currentKeyboardHeight) {
                    //调整布局
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottomView.getLayoutParams();
                    layoutParams.setMargins(0, 0, 0, currentKeyboardHeight);
                }
                // Cancels a pending focus request so repeated layout passes leave at most one
                // queued.
                handler.removeMessages(200);
                //软件盘是否显示
                if (currentKeyboardHeight == 0) {
                    normalChatView.setVisibility(View.VISIBLE);
                    inputChatView.setVisibility(View.GONE);
                } else {
                    normalChatView.setVisibility(View.GONE);
                    inputChatView.setVisibility(View.VISIBLE);
                    // Focus is requested 300 ms later, after the input bar has become visible.
                    handler.sendEmptyMessageDelayed(200, 300);
                }
                keyboardHeight = currentKeyboardHeight;
                Logger.d("addOnGlobalLayoutListener", "addOnGlobalLayoutListener keyboardHeight = " + currentKeyboardHeight);
                Logger.d("addOnGlobalLayoutListener", "addOnGlobalLayoutListener previousKeyboardHeight = " + keyboardHeight);
            }
        });

        messageListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The list counts as at the bottom when the last visible index reaches the end,
                // for example 5 + 10 == 15. Reaching it clears the new-message badge.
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
    public boolean handleMessage(Message msg) {
        // Codes are 200 to focus the input bar, 201 to show a gift, and 202 and 203 to hide gift
        // slot 1 and slot 2.
        switch (msg.what) {
            case 200:
                inputChatView.requestFocus();
                break;
            case 201:
                // Two slots show gifts. A gift takes the first free one for 2 s, and if both are
                // busy code 201 is re-posted every 2 s until one frees. For example, three quick
                // presses show slots 1 and 2, then the third gift waits.
                if (gift1View.getVisibility() == View.GONE) {
                    gift1View.setVisibility(View.VISIBLE);
                    handler.sendEmptyMessageDelayed(202, 2000);
                } else if (gift2View.getVisibility() == View.GONE) {
                    gift2View.setVisibility(View.VISIBLE);
                    handler.sendEmptyMessageDelayed(203, 2000);
                } else {
                    handler.sendEmptyMessageDelayed(201, 2000);
                }
                break;
            case 202:
                gift1View.setVisibility(View.GONE);
                break;
            case 203:
                gift2View.setVisibility(View.GONE);
                break;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // The base back handling runs first, and the finish screen is then opened on top.
        super.onBackPressed();
        startActivity(new Intent(this, LiveFinishActivity.class));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_new_message:
                newMessageCount = 0;
                newMessageLayout.setVisibility(View.GONE);
                // Jumps to the last message and clears the unread count and badge.
                messageListView.setSelectionFromTop(messageAdapter.getCount() - 1, 0);
                break;
            case R.id.iv_finish:
                startActivity(new Intent(this, LiveFinishActivity.class));
                finish();
                break;
            //点赞
            case R.id.iv_share:
                periscopeView.addHeart();
                break;
            case R.id.iv_hide_input:
                SoftInputUtils.hideSoftInputFromActivity(this);
                break;
            case R.id.tv_send:
                String msg = inputEdit.getText().toString();
                // Nothing is sent before the room is joined or for empty text, and the field is
                // cleared only when a send is made.
                if (!TextUtils.isEmpty(msg) && !TextUtils.isEmpty(liveRoomId)) {

                    ApiManager.getInstance().getKApi().sendChatMessage(this, liveRoomId, msg, 0, 1);
                    inputEdit.setText("");
                }
                break;
            case R.id.tv_input:
                userRecyclerView.requestFocus();
                SoftInputUtils.showSoftInputDelayed(this);
                break;
            //赠送礼物
            case R.id.iv_give_gift:
                // Gifts are queued through the handler so the slot logic in handleMessage decides
                // where they appear.
                handler.sendEmptyMessage(201);
                break;
            //切换摄像头
            case R.id.iv_switch_camera:
                switchCamera();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here pairs with unregister in onDestroy; the onEvent methods receive only
        // between the two.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaves the room only if a join had succeeded.
        if (!TextUtils.isEmpty(liveRoomId)) {
            ApiManager.getInstance().getKApi().exitRoom(this, liveRoomId);
        }
        EventBus.getDefault().unregister(this);
    }

    public void onEvent(LiveAddRoomEntity entity) {
    }

    public void onEvent(LiveEndRoomEntity entity) {
    }

    public void onEvent(LiveExitRoomEntity entity) {
    }

    public void onEvent(LivePraiseRoomEntity entity) {
        // The view change is posted to the UI thread because the event may be delivered on another
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                periscopeView.addHeart();
            }
        });
    }

    public void onEvent(final LiveSendMsgEntity entity) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each message is appended, then either follows the list to the end or counts as
                // unread. For example, three messages arriving while scrolled up show a badge of 3
                // new messages.
                messages.add(entity);
                messageAdapter.notifyDataSetChanged();

                if (atBottom) {
                    newMessageCount = 0;
                    newMessageLayout.setVisibility(View.GONE);
                    messageListView.setSelectionFromTop(messageAdapter.getCount() - 1, 0);
                } else {
                    newMessageCount++;
                    newCountText.setText(newMessageCount + "条新消息");
                    newMessageLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onSuccess(int type, String msg, Object data) {
        super.onSuccess(type, msg, data);
        switch (type) {
            case 3111:
                // Join reply: stores the room id, then loads room users, and the pull URL is only
                // shown as a toast.
                LiveJoinEntity joinEntity = (LiveJoinEntity) data;
                if (joinEntity.isSuccess()) {
                    LiveJoinEntity.LiveJoinData joinData = joinEntity.res_data;
                    liveRoomId = joinData.live_room_id;
                    // Asks for at most 50 users, and the reply arrives as type 3104.
                    ApiManager.getInstance().getKApi().getRoomUsers(this, liveRoomId, 50, null, null, 1);
                    ToastUtils.show(this, "pull_url = " + joinData.pull_url);
                    if (TextUtils.isEmpty(joinData.pull_url)) {
                        ToastUtils.show(this, "pull_url is empty");
                    }
                }
                break;
            case 3104:
                LiveUserEntity userEntity = (LiveUserEntity) data;
                // A reply with a null list is ignored, and a valid one is added after the existing
                // entries.
                if (userEntity.isSuccess() && userEntity.res_data.list != null) {
                    users.addAll(userEntity.res_data.list);
                    userRecyclerView.getAdapter().notifyDataSetChanged();
                }
                break;
        }
    }

}
