/*
 * The other user comes from intent extras and the signed-in user from UserPrefs. History is loaded
 * from ChatMessageDao, and live changes arrive as EventBus events on the main thread. Sending adds
 * the message to the in-memory list, the chat database and the conversation row in MessageListDao
 * before handing it to XMPP, so it appears at once. An EVENT_KEY_SEND_SUCCESS event carrying its
 * newsId then sets send_state to 1. With no network it is set to 2, and the adapter's resend
 * listener retries it after resetting it to 0. The static imageMessages list outlives each
 * activity instance and is emptied in onDestroy.
 */
package com.dralevo.squaredance.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.loovee.common.xmpp.utils.XMPPUtils;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.ToolBarBaseActivity;
import com.dralevo.squaredance.adapter.PersonalChatAdapter;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.api2.XmppMessageHelper;
import com.dralevo.squaredance.bean.BaseMessage;
import com.dralevo.squaredance.bean.EventEntity;
import com.dralevo.squaredance.bean.MainMessageList;
import com.dralevo.squaredance.bean.PersonalChatMessage;
import com.dralevo.squaredance.db.ChatMessageDao;
import com.dralevo.squaredance.db.MessageListDao;
import com.dralevo.squaredance.listener.BooleanCallback;
import com.dralevo.squaredance.listener.ListCallback;
import com.dralevo.squaredance.params.UserParams;
import com.dralevo.squaredance.util.DeviceUtils;
import com.dralevo.squaredance.util.StringUtil;
import com.dralevo.squaredance.util.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * One-to-one chat screen: shows the history with one user and sends text messages (like the team group chat: sent over XMPP, stored in the local database)
 * extras: user_id, m_user_id (the other user's IM id), avatar, nick
 */
public class PersonalChatActivity extends ToolBarBaseActivity implements View.OnClickListener {

    /**
     * Image messages of the current chat, read by index when viewing a full-size image; loaded on entry, appended on send/receive, cleared on exit
     */
    public static final List<PersonalChatMessage> imageMessages = new ArrayList<>();

    /**
     * Passed only to findLatestMessages; after that, messages are appended in memory.
     */
    private int pageSize = 15;// number of messages loaded on entry
    /**
     * Shared with the adapter by reference; every change to it below is followed by
     * notifyDataSetChanged.
     */
    private List<PersonalChatMessage> messages = new ArrayList<>();
    private ListView listView;
    private EditText inputText;
    private Button sendButton;
    private LinearLayout rootView;
    private PersonalChatAdapter chatAdapter;

    private String chatImId;// the other user's IM id (with @mk), also this conversation's from_type
    private String chatUserId;
    private String chatNick;
    private String chatAvatar;

    private String selfImId;// _from of the messages this user sends
    private String userId;
    private String userName;
    private String userAvatar;

    @Override
    protected void initView() {
        // Registered before any data loads and unregistered in onDestroy.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_personal_chat);
        rootView = (LinearLayout) findView(R.id.root_view);
        listView = (ListView) findView(R.id.listView);
        inputText = (EditText) findView(R.id.et_input_text);
        sendButton = (Button) findView(R.id.bt_send);
    }

    @Override
    protected void initData() {
        chatUserId = getIntent().getStringExtra("user_id");
        // The suffix makes this match the _from of incoming messages checked in onEventMainThread
        // and the conversation key used in the database.
        chatImId = DeviceUtils.addMarkSuffix(getIntent().getStringExtra("m_user_id"));
        chatAvatar = getIntent().getStringExtra("avatar");
        chatNick = getIntent().getStringExtra("nick");

        UserPrefs.UserInfoStore userInfo = UserPrefs.getInstance().getUserInfo();
        userId = userInfo.getUserId();
        userName = userInfo.getNickName();
        userAvatar = userInfo.getAvatarAddress();
        // Same id that PersonalChatAdapter uses to tell own messages apart and to update state on send receipts
        selfImId = DeviceUtils.addMarkSuffix(userId);

        toolBar.setHeaderTitlesSimple(getString(R.string.title_left), chatNick, null);
        initBackButton();
    }

    @Override
    protected void initListener() {
        chatAdapter = new PersonalChatAdapter(this, messages, chatImId, rootView);
        listView.setAdapter(chatAdapter);
        chatAdapter.setResendListener(new PersonalChatAdapter.ResendListener() {
            @Override
            public void onResend(PersonalChatMessage message) {
                // A fresh time and state 0 are set before resending. The newsId is kept, so the
                // later send-success event still finds this message.
                message.time = "" + System.currentTimeMillis();
                message.send_state = 0;
                chatAdapter.notifyDataSetChanged();
                sendXmppMessage(message);
            }
        });
        sendButton.setOnClickListener(this);

        // Without a chat id the listeners are still attached but no history loads; sendText
        // returns early on the same check.
        if (StringUtil.isEmpty(chatImId)) {
            return;
        }
        // Load the latest messages and clear the unread count in the conversation list
        ChatMessageDao.findLatestMessages(chatImId, pageSize, new ListCallback<PersonalChatMessage>() {
            @Override
            public void onListLoaded(List<PersonalChatMessage> list) {
                messages.clear();
                messages.addAll(list);
                chatAdapter.notifyDataSetChanged();
                // Scrolls to the newest message at the bottom.
                listView.setSelection(chatAdapter.getCount());
                MessageListDao.setMsgCount(chatImId, 0, null);
                // Other screens can refresh their unread counts from this event; its value is
                // empty.
                EventBus.getDefault().post(new EventEntity("EVENT_KEY_UPDATE_MSG_COUNT", ""));
            }
        });
        ChatMessageDao.findImageMessages(chatImId, new ListCallback<PersonalChatMessage>() {
            @Override
            public void onListLoaded(List<PersonalChatMessage> list) {
                // Replaced rather than appended, so the list holds exactly this conversation's
                // stored image messages.
                imageMessages.clear();
                imageMessages.addAll(list);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_send:
                sendText();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Close the long-press menu first
        if (!chatAdapter.dismissPopup()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Clearing the static list keeps this chat's images out of the next chat screen.
        imageMessages.clear();
    }

    public void onEventMainThread(EventEntity eventEntity) {
        if ("EVENT_KEY_CHAT".equals(eventEntity.key)) {
            // The value of an EVENT_KEY_CHAT event must be a PersonalChatMessage for this cast.
            PersonalChatMessage chatMessage = (PersonalChatMessage) eventEntity.value;
            // Show only messages from the other user of this chat; the unread count stays 0 while open
            if (chatImId != null && chatImId.equals(chatMessage._from)) {
                MessageListDao.setMsgCount(chatImId, 0, null);
                messages.add(chatMessage);
                chatAdapter.notifyDataSetChanged();
                listView.setSelection(chatAdapter.getCount());
                // Only incoming image messages are added here; sendText only creates text
                // messages.
                if ("image".equals(chatMessage.newstype)) {
                    imageMessages.add(chatMessage);
                }
            }
        } else if ("EVENT_KEY_SEND_SUCCESS".equals(eventEntity.key)) {
            // A message sent by this user got the server's receipt
            for (PersonalChatMessage message : messages) {
                // Matched on newsId; the first match is updated and the loop stops.
                if (message.newsId != null && message.newsId.equals(eventEntity.value)) {
                    message.send_state = 1;
                    chatAdapter.notifyDataSetChanged();
                    break;
                }
            }
        } else if ("EVENT_KEY_DELETE_PERSONAL_CHAT_MSG".equals(eventEntity.key)) {
            // Messages were deleted on the chat history screen
            String msgId = (String) eventEntity.value;
            // The value "deleteAll" clears the whole list; any other value is treated as one
            // newsId.
            if ("deleteAll".equals(msgId)) {
                messages.clear();
            } else {
                for (PersonalChatMessage message : messages) {
                    if (message.newsId != null && message.newsId.equals(msgId)) {
                        // Removing inside the for-each works only because break leaves the loop at
                        // once; continuing to iterate would throw ConcurrentModificationException.
                        messages.remove(message);
                        break;
                    }
                }
            }
            chatAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sends a text message
     */
    private void sendText() {
        if (StringUtil.isEmpty(chatImId)) {
            return;
        }
        String content = inputText.getText().toString();
        if (StringUtil.isEmpty(content)) {
            return;
        }
        PersonalChatMessage message = new PersonalChatMessage();
        // The newsId created here is the key used by the send receipt, the failure update in the
        // database and deletion.
        message.init(XmppMessageHelper.createNewsId(), chatImId, content, selfImId,
                userName, userAvatar, "text", "" + System.currentTimeMillis(), true);
        message.uid = userId;
        messages.add(message);
        // Stored before sending, so a failure can later update this row by newsId.
        ChatMessageDao.saveMessageIfAbsent(message, null);

        // The conversation row is written whether or not the send later succeeds.
        saveChatItem(message);
        // Cleared only after the content has been read into the message.
        inputText.setText("");
        chatAdapter.notifyDataSetChanged();
        listView.setSelection(chatAdapter.getCount());
        sendXmppMessage(message);
    }

    /**
     * Writes this conversation's row in the message list
     */
    private void saveChatItem(PersonalChatMessage chatMessage) {
        MainMessageList memo = new MainMessageList();
        memo.adapterType = "ADAPTER_TYPE_CHAT";
        // from_type is the conversation key, so each chat partner has one row.
        memo.from_type = chatImId;
        memo.user_id = chatUserId;
        memo.avatar = chatAvatar;
        memo.nick = chatNick;
        memo.time = chatMessage.time;
        memo.update_time = System.currentTimeMillis();
        memo.body = chatMessage.body;
        // The names list the fields saveOrUpdate writes from this MainMessageList.
        MessageListDao.saveOrUpdate(memo, null, "from_type", "body", "time", "adapterType", "update_time", "avatar", "nick", "user_id");
    }

    private void sendXmppMessage(final PersonalChatMessage chatMessage) {
        if (!DeviceUtils.isNetworkConnected()) {
            ToastUtils.showLongToast(this, R.string.network_unavailable);
            // With no network, mark it as failed right away; it can be resent
            chatMessage.send_state = 2;
            // The failed state is stored by newsId, so it is still there when the chat is
            // reopened. The list refreshes only when the database callback returns.
            ChatMessageDao.updateMessageByNewsId(chatMessage, selfImId, new BooleanCallback() {
                @Override
                public void onResult(boolean success) {
                    chatAdapter.notifyDataSetChanged();
                }
            });
            return;
        }
        // The payload that is serialized with toString into the XMPP custom field.
        BaseMessage xmppMessage = new BaseMessage();
        xmppMessage.newstype = chatMessage.newstype;
        xmppMessage.body = chatMessage.body;
        // A url is set only for image and audio messages; a text message carries only its body.
        if ("image".equals(chatMessage.newstype)) {
            xmppMessage.url = chatMessage.imgUrl;
        } else if ("audio".equals(chatMessage.newstype)) {
            xmppMessage.url = chatMessage.audioUrl;
            xmppMessage.audiotime = chatMessage.audiotime;
        }
        xmppMessage.user = new UserParams(userId, userName, userAvatar);
        com.loovee.common.xmpp.packet.Message message = new com.loovee.common.xmpp.packet.Message();
        message.setType(com.loovee.common.xmpp.packet.Message.Type.chat);
        message.setNewsId(chatMessage.newsId);
        // The sender address is read fresh from UserPrefs' MUserId, with the mark suffix, at send
        // time.
        message.setFrom(DeviceUtils.addMarkSuffix(UserPrefs.getInstance().getUserInfo().getMUserId()));
        message.setTo(chatImId);
        message.setCustom(xmppMessage.toString());
        // No result comes back here; the state changes only through the EVENT_KEY_SEND_SUCCESS
        // handler or the resend listener.
        XMPPUtils.sendMessage(message);
    }
}
