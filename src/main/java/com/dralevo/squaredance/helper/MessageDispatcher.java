/*
 * Routes each pushed Message to local storage and EventBus events, choosing a path from the
 * sender, the message type, the group id and the myType and custom payloads. Each kind of message
 * takes its own branch: messages from group.mk that carry a group id, system notices, single
 * chats, group chats, and echoes of the user's own sent messages. Encrypted live payloads are
 * handed to LiveMsgDispatcher instead. Most branches first read the unread count of the
 * conversation-list row through MessageListDao, store the row with that count plus one, and then
 * write the message row and post events. User ids are compared with the mark suffix added, while
 * group rows are keyed by the stripped group id.
 */
package com.dralevo.squaredance.helper;

import android.app.PendingIntent;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.loovee.common.utils.nets.NetUtil;
import com.loovee.common.xmpp.packet.Message;
import com.dralevo.squaredance.MainActivity;
import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.api.ErrorReporter;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.bean.BaseMessage;
import com.dralevo.squaredance.bean.CircleMessage;
import com.dralevo.squaredance.bean.DownLoadInfo;
import com.dralevo.squaredance.bean.EventEntity;
import com.dralevo.squaredance.bean.GroupChatMessage;
import com.dralevo.squaredance.bean.GroupMessage;
import com.dralevo.squaredance.bean.MainMessageList;
import com.dralevo.squaredance.bean.PersonalChatMessage;
import com.dralevo.squaredance.db.ChatMessageDao;
import com.dralevo.squaredance.db.CircleMessageDao;
import com.dralevo.squaredance.db.GroupChatMessageDao;
import com.dralevo.squaredance.db.GroupMessageDao;
import com.dralevo.squaredance.db.MessageListDao;
import com.dralevo.squaredance.live.controller.LiveMsgDispatcher;
import com.dralevo.squaredance.listener.BooleanCallback;
import com.dralevo.squaredance.listener.IntCallback;
import com.dralevo.squaredance.listener.LongCallback;
import com.dralevo.squaredance.params.StudyParams;
import com.dralevo.squaredance.params.UserParams;
import com.dralevo.squaredance.util.CryptoUtil;
import com.dralevo.squaredance.utils.DateUtil;
import com.dralevo.squaredance.util.DeviceUtils;
import com.dralevo.squaredance.utils.DownloadManager;
import com.dralevo.squaredance.util.ImageUrlUtils;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.util.NotificationHelper;
import com.dralevo.squaredance.util.StringUtil;
import com.dralevo.view.faceview.FaceUtils;

import de.greenrobot.event.EventBus;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送消息分发
 */
public class MessageDispatcher {

    /**
     * The group.mk and live paths return early, and the type checks that follow form one if/else
     * chain, so a message lands in at most one of the system, single-chat, group-chat or own-echo
     * paths. A message that matches none is ignored, for example a chat from mk addressed to
     * someone else.
     */
    public static void dispatch(Message message) {
        Message.Type type = message.getType();
        String newsId = message.getNewsId();
        String to = message.getTo();
        String from = message.getFrom();
        String groupId = message.getGroupId();
        String myType = message.getMyType();
        String custom = message.getCustom();
        // Computed once, so every row built from messageTime shares one value. See getMessageTime
        // for how delayed messages get their time.
        long messageTime = getMessageTime(message);
        // The own id carries the mark suffix, so it compares equal to markedTo and markedFrom,
        // which are suffixed the same way.
        String userId = DeviceUtils.addMarkSuffix(UserPrefs.getInstance().getUserInfo().getUserId());

        // Group conversations are keyed by the group id with the suffix stripped. plainGroupId is
        // the key for both the list row and the group chat rows.
        String plainGroupId = DeviceUtils.stripMarkSuffix(groupId);
        String markedTo = DeviceUtils.addMarkSuffix(to);
        String markedFrom = DeviceUtils.addMarkSuffix(from);

        String newstype = null;
        String body = null;

        // custom is parsed leniently here: optString yields an empty string for a missing key, and
        // a malformed payload leaves both newstype and body null. The chat branches parse custom
        // again with Gson and overwrite both.
        if (custom != null) {
            try {
                JSONObject json = new JSONObject(custom);
                newstype = json.optString("newstype");
                body = json.optString("body");
            } catch (Exception e) {
                e.printStackTrace();
                ErrorReporter.report(e);
                body = null;
            }
        }

        // Only messages from the group.mk sender that carry a group id and a non-empty myType
        // enter this block. Any other message goes straight to the type checks below.
        if ("group.mk".equals(from) && groupId != null && !StringUtil.isEmpty(myType)) {
            String newstype2 = null;
            JSONObject json = null;

            if (!TextUtils.isEmpty(myType)) {
                // myType is first tried as an encrypted live payload. When LiveMsgDispatcher
                // accepts it, dispatch ends. A payload that does not decrypt or parse falls
                // through to the Base64 format.
                try {
                    String jsonStr = CryptoUtil.getInstance().decrypt(myType);
                    LiveMsgDispatcher.dispatchMessage(jsonStr, message.getBody());
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    ErrorReporter.report(e);
                }
            }

            // Second format: myType as Base64 text holding JSON with a newstype key. If decoding
            // or parsing fails, newstype2 stays null, none of the three handled values match, and
            // the message continues to the type checks below instead of returning.
            try {
                String string = new String(Base64.decode(myType, Base64.DEFAULT));
                json = new JSONObject(string);
                newstype2 = json.getString("newstype");
            } catch (Exception e) {
                e.printStackTrace();
                ErrorReporter.report(e);
            }

            boolean show = true;
            // Only creategroup, joingroup and quitgroup are handled here and end dispatch. Any
            // other newstype2 from group.mk falls through to the type checks below.
            if ("creategroup".equals(newstype2) || "joingroup".equals(newstype2) || "quitgroup".equals
                    (newstype2)) {
                if ("quitgroup".equals(newstype2)) {
                    try {
                        // The quitter's id gets the same suffix as userId before the comparison. A
                        // missing user_id throws, is reported and leaves show true, so the notice
                        // is still written as a group row.
                        String user_id = json.getString("user_id");
                        boolean isMine = DeviceUtils.addMarkSuffix(user_id).equals(userId);
                        show = !isMine;

                        // When the current user is the one who quit, the conversation row for
                        // plainGroupId is deleted and no row is written, because show is false.
                        if (isMine) {
                            // 自己退出群
                            // 删除会话列表项
                            MessageListDao.deleteByFromType(plainGroupId, new BooleanCallback() {
                                @Override
                                public void onResult(boolean isSuccess) {
                                    // EVENT_KEY_IS_QUIT_CHAT is posted only when the delete
                                    // reports success. On failure nothing is posted.
                                    if (isSuccess) {
                                        // 退出群成功
                                        EventBus.getDefault().post(new EventEntity("EVENT_KEY_IS_QUIT_CHAT", ""));
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        ErrorReporter.report(e);
                    }
                }

                if (show) {
                    // The notice text comes from the message body, not from the decoded JSON. It
                    // becomes both the list preview and the group chat row text.
                    String title = message.getBody();

                    // 消息列表，群消息
                    final MainMessageList mainMessageList = new MainMessageList();
                    mainMessageList.adapterType = "ADAPTER_TYPE_GRUOP";
                    mainMessageList.from_type = plainGroupId;
                    mainMessageList.body = title;
                    mainMessageList.time = messageTime + "";
                    mainMessageList.update_time = System.currentTimeMillis();

                    // 群聊内容
                    GroupChatMessage groupMessage = new GroupChatMessage();
                    // Built before the count is read and captured by the callback below. It is
                    // stored only after the list row, inside saveGroupMessage.
                    groupMessage.init(newsId, plainGroupId, title, null, "", "", "", System.currentTimeMillis() + "", false);

                    // Worked count: if the group row currently holds 3 unread, the callback sets
                    // msg_count to 4. It then hands both rows to saveGroupMessage, which writes
                    // the list row first and the chat row after it.
                    MessageListDao.getMsgCount(plainGroupId, new IntCallback() {
                        @Override
                        public void onIntValue(int count) {
                            mainMessageList.msg_count = count + 1;
                            saveGroupMessage(mainMessageList, groupMessage);
                        }
                    });
                }
                // Returns for all three handled newstypes, whether or not a row was written, so
                // these notices never reach the system or chat branches.
                return;
            }
        }

        // 系统消息
        if (type == Message.Type.system) {

            // 直播开始
            if (!TextUtils.isEmpty(myType)) {
                // The system branch first tries the encrypted live format. Only a decrypted JSON
                // whose type is openLiveSystem is handed on and ends dispatch. Any other type, or
                // a decrypt or parse failure, continues with the next format.
                try {
                    String jsonStr = CryptoUtil.getInstance().decrypt(myType);
                    String type1 = new JSONObject(jsonStr).getString("type");
                    if ("openLiveSystem".equals(type1)) {
                        LiveMsgDispatcher.dispatchMessage(jsonStr, message.getBody());
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ErrorReporter.report(e);
                }
            }

            try {
                // Encrypted video- and news-notice format. All four keys are read with getString, so a
                // missing one throws and sends the message to the generic path below. Only
                // msg_type "video" and "news" return here; describe and video_id are read but not stored.
                String jsonStr = CryptoUtil.getInstance().decrypt(myType);
                // myType is decrypted a second time here. An empty result skips this format
                // without throwing, and the Base64 format below is tried next.
                if (!StringUtil.isEmpty(jsonStr)) {
                    JSONObject json1 = new JSONObject(jsonStr);
                    String msg_type = json1.getString("msg_type");
                    String title = json1.getString("title");
                    String describe = json1.getString("describe");
                    String video_id = json1.getString("video_id");

                    // Any other msg_type, even with all four keys present, leaves this block
                    // without returning and reaches the Base64 format below.
                    if ("video".equals(msg_type) || "news".equals(msg_type)) {
                        final MainMessageList mainMessageList = new MainMessageList();
                        // Video notices share the system-news list row and its unread count; news
                        // notices have the news row.
                        boolean news = "news".equals(msg_type);
                        mainMessageList.from_type = news ? "FROM_TYPE_NEWS" : "FROM_TYPE_SYSTEM_NEWS";
                        mainMessageList.adapterType = news ? "ADAPTER_TYPE_NEWS" : "ADAPTER_TYPE_SYSTEM_NEWS";
                        mainMessageList.body = title;
                        mainMessageList.time = messageTime + "";
                        mainMessageList.update_time = System.currentTimeMillis();

                        // The row is written only inside the callback, once the count is known.
                        // saveOrUpdate gets no callback here, so the count event is posted right
                        // after the save is requested, without waiting on it.
                        MessageListDao.getMsgCount(mainMessageList.from_type, new IntCallback() {
                            @Override
                            public void onIntValue(int count) {
                                mainMessageList.msg_count = count + 1;
                                MessageListDao.saveOrUpdate(mainMessageList, null,
                                        "from_type",
                                        "adapterType",
                                        "msg_count",
                                        "body",
                                        "time",
                                        "update_time");

                                EventBus.getDefault().post(new EventEntity("EVENT_KEY_UPDATE_MSG_COUNT", ""));
                            }
                        });

                        return;
                    }
                }
            } catch (Exception e) {
                ErrorReporter.report(e);
            }


            String msg_type = null;
            String newsType = null;
            String applyId = null;

            String title = message.getBody();

            // Base64 system format with msg_type, type and apply_id. The keys are read in order
            // with getString, so a missing one stops the reads. For example, JSON with msg_type
            // joingroup but no type key leaves msg_type set while newsType and applyId stay null,
            // and the message still takes the joingroup path.
            try {
                String string = new String(Base64.decode(myType, Base64.DEFAULT));
                JSONObject json = new JSONObject(string);
                msg_type = json.getString("msg_type");
                newsType = json.getString("type");
                applyId = json.getString("apply_id");
            } catch (Exception e) {
                e.printStackTrace();
                ErrorReporter.report(e);
            }

            Logger.d("mytype_msg_type  " + msg_type);
            Logger.d("mytype_type  " + newsType);
            Logger.d("mytype_apply_id  " + applyId);

            // 验证消息
            if ("joingroup".equals(msg_type)) {
                // A joingroup system message is stored as a GroupMessage. It is filled from the
                // message ids and body, the raw myType, the message type name and the decoded
                // msg_type, type and apply_id, and it is saved or replaced before anything else
                // runs.
                final GroupMessage groupMessage = new GroupMessage();
                groupMessage.init(newsId, title, from, myType, to, type.toString(), newsType, msg_type, applyId);

                GroupMessageDao.saveOrReplaceGroupMessage(groupMessage, new LongCallback() {
                    @Override
                    public void onLongValue(long newState) {
                        // The DAO's long state is narrowed to int. It drives two choices below:
                        // whether msg_count is raised, and whether the verification events are
                        // posted.
                        final int state = (int) newState;
                        final String content = message.getBody();

                        // 验证消息列表项
                        final MainMessageList verficationMsg = new MainMessageList();

                        verficationMsg.from_type = "FROM_TYPE_VERIFICATION";
                        verficationMsg.adapterType = "ADAPTER_TYPE_VERIFICATION";
                        verficationMsg.body = content;
                        verficationMsg.time = messageTime + "";
                        verficationMsg.update_time = System.currentTimeMillis();

                        MessageListDao.getMsgCount("FROM_TYPE_VERIFICATION", new IntCallback() {
                            @Override
                            public void onIntValue(int newMsgCount) {
                                // States 1 and 0 both raise the verification count by one, e.g. 5
                                // becomes 6. For any other state, msg_count is left as the new row
                                // was constructed when the row is saved.
                                if (state == 1) {
                                    verficationMsg.msg_count = newMsgCount + 1;
                                } else if (state == 0) {
                                    verficationMsg.msg_count = newMsgCount + 1;
                                }

                                // The count event is posted after the save reports back, unlike
                                // the system-news rows, which post without a callback.
                                MessageListDao.saveOrUpdate(verficationMsg, new IntCallback() {
                                    @Override
                                    public void onIntValue(int count) {
                                        EventBus.getDefault().post(new EventEntity("EVENT_KEY_UPDATE_MSG_COUNT", ""));
                                    }
                                }, "from_type",
                                        "adapterType",
                                        "msg_count",
                                        "body",
                                        "time",
                                        "update_time");

                                // 分发消息
                                String myType = message.getMyType();
                                // msg_type is decoded again from the message's own myType to serve
                                // as the EventBus key. This path is reached only when the same
                                // myType decoded to msg_type joingroup, so the key posted below is
                                // joingroup.
                                String newstype2 = null;

                                if (myType != null) {
                                    try {
                                        String string = new String(Base64.decode(myType, Base64.DEFAULT));
                                        newstype2 = new JSONObject(string).getString("msg_type");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        ErrorReporter.report(e);
                                    }
                                }
                                // Both events are skipped when the save reported state 2. The list
                                // row, the count event and the notification below are still
                                // produced.
                                if (state != 2) {
                                    EventBus.getDefault().post(new EventEntity(newstype2, groupMessage));
                                    EventBus.getDefault().post(new EventEntity("EVENT_KEY_REQ_NET_INFO",
                                            groupMessage));
                                }
                            }
                        });

                        // 通知
                        if (DeviceUtils.isAppInBackground(MyApplication.getInstance()) || DeviceUtils.isScreenLocked
                                (MyApplication.getInstance())) {
                            // Runs inside the save callback but outside the count callback. It is
                            // shown only while the app is in the background or the screen is
                            // locked. The second setFlags replaces the first, leaving NEW_TASK
                            // with CLEAR_TOP, and current_index 2 is passed to MainActivity.
                            Intent intent = new Intent(MyApplication.getInstance(), MainActivity.class);
                            intent.putExtra("current_index", 2).setFlags(Intent
                                    .FLAG_ACTIVITY_NEW_TASK).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent
                                    .FLAG_ACTIVITY_CLEAR_TOP);
                            // FLAG_CANCEL_CURRENT replaces any existing PendingIntent with the
                            // same request code, so the helper always gets a valid one.
                            PendingIntent pendingIntent = PendingIntent
                                    .getActivity(MyApplication.getInstance(), 1, intent, PendingIntent
                                            .FLAG_CANCEL_CURRENT);
                            String ticker = "您收到一条新消息";
                            String title1 = "新消息";

                            NotificationHelper.showNotification(MyApplication.getInstance(), ticker, title1, content,
                                    pendingIntent);
                        }
                    }
                });
            } else {
                // 消息列表项,系统消息
                final MainMessageList mainMessageList = new MainMessageList();
                // Every system message that is not joingroup becomes a system-news row whose
                // preview is the raw message body. This includes a message whose formats all
                // failed to parse.
                mainMessageList.from_type = "FROM_TYPE_SYSTEM_NEWS";
                mainMessageList.adapterType = "ADAPTER_TYPE_SYSTEM_NEWS";
                mainMessageList.body = title;
                mainMessageList.time = messageTime + "";
                mainMessageList.update_time = System.currentTimeMillis();

                // The same count plus one as the other rows, e.g. 0 unread becomes 1 on the first
                // system notice.
                MessageListDao.getMsgCount("FROM_TYPE_SYSTEM_NEWS", new IntCallback() {
                    @Override
                    public void onIntValue(int count) {
                        mainMessageList.msg_count = count + 1;
                        MessageListDao.saveOrUpdate(mainMessageList, null,
                                "from_type",
                                "adapterType",
                                "msg_count",
                                "body",
                                "time",
                                "update_time");
                        EventBus.getDefault().post(new EventEntity("EVENT_KEY_UPDATE_MSG_COUNT", ""));
                    }
                });
            }
        }
        // 单聊
        else if (type == Message.Type.chat && !from.equals("mk") && StringUtil.isEmpty(groupId)) {
            // This branch takes chat messages from any sender but mk that have no group id. Circle
            // notices are stored on their own and never touch the conversation list or raise a
            // notification.
            if ("circle_dynamic_notice".equals(newstype)) {
                try {
                    JSONObject jsonObject = new JSONObject(custom);
                    final CircleMessage circleMessage = new CircleMessage();
                    circleMessage.msgid = message.getNewsId();
                    circleMessage.dynamic_id = jsonObject.optString("dynamic_id", null);
                    circleMessage.comment_content = jsonObject.optString("comment_content", null);
                    // Missing optional keys become null here, and a missing like becomes -1. The
                    // names and ids use optString without a fallback, so missing ones become empty
                    // strings. isValid below decides which notices are kept.
                    circleMessage.like = jsonObject.optInt("like", -1);
                    circleMessage.video_img = jsonObject.optString("video_img", null);
                    circleMessage.pic = jsonObject.optString("pic", null);
                    circleMessage.dynamic_content = jsonObject.optString("dynamic_content", null);
                    circleMessage.nickname = jsonObject.optString("nickname");
                    circleMessage.avatar = jsonObject.optString("avatar");
                    circleMessage.to_user_id = jsonObject.optString("to_user_id");
                    circleMessage.to_nickname = jsonObject.optString("to_nickname");
                    circleMessage.m_user_id = jsonObject.optString("m_user_id");
                    circleMessage.user_id = jsonObject.optString("user_id");
                    circleMessage.time = messageTime;

                    Logger.d(circleMessage.toString());
                    if (!circleMessage.isValid()) {
                        Logger.d("非法的舞友圈信息");
                        return;
                    }

                    // circle_dynamic_notice is posted only when saveIfNew reports success.
                    CircleMessageDao.saveIfNew(circleMessage, new BooleanCallback() {
                        @Override
                        public void onResult(boolean isSuccess) {
                            Logger.d("新增舞友圈消息：" + isSuccess);
                            if (isSuccess) {
                                EventBus.getDefault().post(new EventEntity("circle_dynamic_notice", circleMessage));
                            }
                        }
                    });
                } catch (Exception e) {
                    Logger.d("舞友圈动态消息异常:" + e);
                    ErrorReporter.report(e);
                }

            } else {
                UserParams user = null;
                String url = null;
                String audiotime = null;
                try {
                    // custom is parsed again into BaseMessage and overwrites newstype and body. If
                    // custom is null, Gson returns null and reading bodyMsg throws; the exception
                    // is reported and user stays null, so the check below drops the message. user
                    // is read last, so a non-null user means every field above was assigned.
                    Gson gson = new Gson();
                    BaseMessage bodyMsg = gson.fromJson(custom, BaseMessage.class);
                    newstype = bodyMsg.newstype;
                    body = bodyMsg.body;
                    url = bodyMsg.url;
                    audiotime = bodyMsg.audiotime;
                    user = bodyMsg.user;
                } catch (Exception e) {
                    e.printStackTrace();
                    ErrorReporter.report(e);
                }

                // Without a sender, no list row, chat row or notification is created.
                if (user == null) {
                    Logger.d("单聊消息缺少用户信息");
                    return;
                }

                // 消息列表
                final MainMessageList mainMessageList = new MainMessageList();
                mainMessageList.adapterType = "ADAPTER_TYPE_CHAT";
                // Keyed by markedFrom, the same key used for the unread count below.
                mainMessageList.from_type = markedFrom;
                mainMessageList.time = messageTime + "";
                mainMessageList.avatar = user.avatar;
                mainMessageList.nick = user.nick;
                mainMessageList.user_id = user.uid;
                // Image and audio previews show a fixed placeholder. Any other newstype shows body
                // as it is.
                if ("image".equals(newstype)) {
                    mainMessageList.body = "[图片]";
                } else if ("audio".equals(newstype)) {
                    mainMessageList.body = "[语音]";
                } else {
                    mainMessageList.body = body;
                }
                mainMessageList.update_time = System.currentTimeMillis();

                // 单聊
                final PersonalChatMessage chatMessage = new PersonalChatMessage();
                // The chat row takes the suffixed recipient and sender, the sender's nick and
                // avatar, the newstype, and messageTime as text, matching the list row's time.
                chatMessage.init(newsId, markedTo, body, markedFrom, user.nick, user.avatar, newstype, messageTime + "", false);
                chatMessage.uid = user.uid;
                if ("image".equals(newstype)) {
                    chatMessage.imgUrl = url;

                    // add download queue
                    if (2 == NetUtil.getCurrentNetType(MyApplication.getInstance())) {
                        // Images are queued for download only when NetUtil reports net type 2,
                        // with the query string stripped from the URL. Audio below is queued on
                        // every network with the URL unchanged, and with 1 instead of 0 as the
                        // second argument.
                        DownLoadInfo info = new DownLoadInfo(ImageUrlUtils.stripQuery(url), 0);
                        DownloadManager.addDownloadTask(info);
                    }


                } else if ("audio".equals(newstype)) {
                    chatMessage.audioUrl = url;
                    chatMessage.audiotime = audiotime;
                    DownLoadInfo info = new DownLoadInfo(url, 1);
                    DownloadManager.addDownloadTask(info);
                }

                // The order matters: the count, then the list row, then the count event, then the
                // chat row. EVENT_KEY_CHAT is posted only if saveMessageIfAbsent reports success
                // and the list save did not report state 2. With 7 unread, the row is saved with
                // 8.
                MessageListDao.getMsgCount(markedFrom, new IntCallback() {
                    @Override
                    public void onIntValue(int count) {
                        mainMessageList.msg_count = count + 1;
                        MessageListDao.saveOrUpdate(mainMessageList, new IntCallback() {
                            @Override
                            public void onIntValue(final int state) {
                                EventBus.getDefault().post(new EventEntity("EVENT_KEY_UPDATE_MSG_COUNT", ""));
                                ChatMessageDao.saveMessageIfAbsent(chatMessage, new BooleanCallback() {
                                    @Override
                                    public void onResult(boolean isSuccess) {
                                        if (isSuccess) {
                                            // 分发消息
                                            if (state != 2) {
                                                EventBus.getDefault().post(new EventEntity("EVENT_KEY_CHAT",
                                                        chatMessage));
                                            }
                                        }
                                    }
                                });

                            }
                        }, "adapterType",
                                "from_type",
                                "body",
                                "time",
                                "avatar",
                                "nick",
                                "msg_count",
                                "update_time",
                                "user_id");

                    }
                });

                // 通知
                if (DeviceUtils.isAppInBackground(MyApplication.getInstance()) || DeviceUtils.isScreenLocked(MyApplication
                        .getInstance())) {
                    // Shown while the app is in the background or the screen is locked. The
                    // content is the sender nick, a colon and the list preview with face tags
                    // stripped, so an image or audio message shows its placeholder rather than the
                    // URL.
                    Intent intent = new Intent(MyApplication.getInstance(), MainActivity
                            .class);
                    intent.putExtra("current_index", 2).setFlags(Intent
                            .FLAG_ACTIVITY_NEW_TASK).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent
                            .FLAG_ACTIVITY_CLEAR_TOP);
                    // The same request code 1 and flag are used by every notification path here,
                    // so each new pending intent replaces the one made before it.
                    PendingIntent pendingIntent = PendingIntent
                            .getActivity(MyApplication.getInstance(), 1, intent, PendingIntent
                                    .FLAG_CANCEL_CURRENT);

                    String ticker = "您收到一条新消息";
                    String title = "新消息";
                    String content = mainMessageList.nick + ":" + FaceUtils.stripFaceTags(mainMessageList.body);

                    NotificationHelper.showNotification(MyApplication.getInstance(), ticker, title, content,
                            pendingIntent);
                }
            }

        }
        // 群聊
        else if (type == Message.Type.chat && !from.equals("mk") && !StringUtil.isEmpty(groupId)) {
            // Group chats are chat messages from any sender but mk that carry a group id. custom
            // is parsed into BaseMessage as in single chat, but user is checked only for ordinary
            // chat messages, not for study videos or notices.
            UserParams user = null;
            String url = null;
            String audiotime = null;
            try {
                Gson gson = new Gson();
                BaseMessage bodyMsg = gson.fromJson(custom, BaseMessage.class);
                newstype = bodyMsg.newstype;
                body = bodyMsg.body;
                url = bodyMsg.url;
                user = bodyMsg.user;
                audiotime = bodyMsg.audiotime;
            } catch (Exception e) {
                e.printStackTrace();
                ErrorReporter.report(e);
            }

            // 学习视频
            if (!TextUtils.isEmpty(newstype) && "studyvideo".equals(newstype)) {
                // Study videos are only parsed and logged. No row, event or notification follows.
                parseStudyVideo(message);
            }
            // 群公告消息
            else if (!TextUtils.isEmpty(newstype) && "noticeMSG".equals(newstype)) {
                // No count is read, and msg_count, body and time are not among the names passed to
                // saveOrUpdate. Only the group row's notice and update_time are given new values,
                // and no sender is required.
                final MainMessageList mainMessageList = new MainMessageList();
                mainMessageList.adapterType = "ADAPTER_TYPE_GRUOP";
                mainMessageList.from_type = plainGroupId;
                mainMessageList.notice = body;
                mainMessageList.update_time = System.currentTimeMillis();

                MessageListDao.saveOrUpdate(mainMessageList, new IntCallback() {
                    @Override
                    public void onIntValue(int state) {
                        // Both events are skipped when the save reports state 2.
                        if (state != 2) {
                            EventBus.getDefault().post(new EventEntity("EVENT_KEY_RELEASE_NOTICE", plainGroupId));
                            EventBus.getDefault().post(new EventEntity("EVENT_KEY_UPDATE_MSG_COUNT", ""));
                        }
                    }
                }, "from_type",
                        "adapterType",
                        "update_time",
                        "notice");
            }
            // 聊天消息
            else if (!TextUtils.isEmpty(newstype)) {
                // A non-empty newstype other than studyvideo and noticeMSG is a chat message. An
                // empty one falls out of this chain, and the message is dropped.
                if (user == null) {
                    Logger.d("群聊消息缺少用户信息");
                    return;
                }

                // 消息列表
                final MainMessageList mainMessageList = new MainMessageList();
                mainMessageList.adapterType = "ADAPTER_TYPE_GRUOP";
                mainMessageList.from_type = plainGroupId;
                if ("image".equals(newstype)) {
                    mainMessageList.body = "[图片]";
                } else if ("audio".equals(newstype)) {
                    mainMessageList.body = "[语音]";
                } else {
                    mainMessageList.body = body;
                }
                mainMessageList.time = messageTime + "";
                mainMessageList.update_time = System.currentTimeMillis();

                // Unlike single chat, the list save and the chat row save below are not chained.
                // The chat row is saved right away while the count is still being read, and the
                // count event is posted without waiting for the list save.
                MessageListDao.getMsgCount(plainGroupId, new IntCallback() {
                    @Override
                    public void onIntValue(int count) {
                        mainMessageList.msg_count = count + 1;
                        MessageListDao.saveOrUpdate(mainMessageList, null,
                                "from_type",
                                "body",
                                "time",
                                "msg_count",
                                "adapterType",
                                "update_time");
                        EventBus.getDefault().post(new EventEntity("EVENT_KEY_UPDATE_MSG_COUNT", ""));
                    }
                });

                // 群聊内容
                final GroupChatMessage groupChatMessage = new GroupChatMessage();
                // Unlike the group notice row, this one carries the sender markedFrom and messageTime.
                groupChatMessage.init(newsId, plainGroupId, body, markedFrom, user.nick, user.avatar, newstype, messageTime + "", false);
                groupChatMessage.uid = user.uid;
                if ("image".equals(newstype)) {
                    groupChatMessage.imgUrl = url;
                    // add to download queue
                    if (2 == NetUtil.getCurrentNetType(MyApplication.getInstance())) {
                        DownLoadInfo info = new DownLoadInfo(ImageUrlUtils.stripQuery(url), 0);
                        DownloadManager.addDownloadTask(info);
                    }

                } else if ("audio".equals(newstype)) {
                    groupChatMessage.audioUrl = url;
                    groupChatMessage.audiotime = audiotime;
                    DownLoadInfo info = new DownLoadInfo(url, 1);
                    DownloadManager.addDownloadTask(info);
                }
                // EVENT_KEY_GROUP_CHAT is posted only when saveIfAbsent reports success, with no
                // check of any list save state.
                GroupChatMessageDao.saveIfAbsent(groupChatMessage, new BooleanCallback() {
                    @Override
                    public void onResult(boolean isSuccess) {
                        if (isSuccess) {
                            EventBus.getDefault().post(new EventEntity("EVENT_KEY_GROUP_CHAT",
                                    groupChatMessage));
                        }
                    }
                });

                // 通知
                if (DeviceUtils.isAppInBackground(MyApplication.getInstance())) {
                    // Group chat notifications check only the background state, not a locked
                    // screen as the single-chat path does. The text uses groupChatMessage.body,
                    // not the list placeholder, so image and audio messages show their stored body
                    // text.
                    Intent intent = new Intent(MyApplication.getInstance(), MainActivity
                            .class);
                    intent.putExtra("current_index", 2).setFlags(Intent
                            .FLAG_ACTIVITY_NEW_TASK).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent
                            .FLAG_ACTIVITY_CLEAR_TOP);
                    PendingIntent pendingIntent = PendingIntent
                            .getActivity(MyApplication.getInstance(),
                                    1, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                    String ticker = "您收到一条新消息";
                    String title = "新消息";
                    String content = user.nick + ":" + FaceUtils.stripFaceTags(groupChatMessage.body);

                    NotificationHelper.showNotification(MyApplication.getInstance(), ticker, title, content,
                            pendingIntent);
                }
            }
        } else if ("mk".equals(from) && userId.equals(markedTo) && type == Message.Type.chat) {
            // 自己发送的消息
            saveOutgoingMessage(userId, newsId);
        }
    }

    /**
     * 更新发送状态,发送成功
     */
    private static void saveOutgoingMessage(final String userId, final String newsId) {
        // Handles the echo of the user's own message, which dispatch routes here when mk sends a
        // chat to the suffixed user id. Only the newsId is known here, so it is marked with
        // send_state 1 first among personal chat rows, then among group chat rows, always both and
        // in that order. The two events are posted if either update succeeds.
        PersonalChatMessage tempPersonalChatMessage = new PersonalChatMessage();
        tempPersonalChatMessage.newsId = newsId;
        tempPersonalChatMessage.send_state = 1;
        ChatMessageDao.updateMessageByNewsId(tempPersonalChatMessage, userId, new BooleanCallback() {
            @Override
            public void onResult(boolean isSuccess1) {
                GroupChatMessage tempGroupChatMessage = new GroupChatMessage();
                tempGroupChatMessage.newsId = newsId;
                tempGroupChatMessage.send_state = 1;
                GroupChatMessageDao.updateSendState(tempGroupChatMessage, userId, new BooleanCallback() {
                    @Override
                    public void onResult(boolean isSuccess2) {
                        if (isSuccess1 || isSuccess2) {
                            EventBus.getDefault().post(new EventEntity("EVENT_KEY_SEND_SUCCESS", newsId));
                            EventBus.getDefault().post(new EventEntity("EVENT_KEY_UPDATE_MSG_COUNT", ""));
                        }
                    }
                });
            }
        });

    }


    /**
     * 处理学习视频推送消息
     */
    private static void parseStudyVideo(Message message) {
        // Parses custom into StudyParams with a new Gson and only logs it. A null custom makes
        // Gson return null, which is logged as the text null.
        Message.Type type = message.getType();
        String newsId = message.getNewsId();
        String to = message.getTo();
        String from = message.getFrom();
        String customMessage = message.getCustom();

        StudyParams studyParams = new Gson().fromJson(customMessage, StudyParams.class);
        Logger.d("parseStudyvideo", "studyParams = " + String.valueOf(studyParams));
    }

    /**
     * save group message
     *
     * @param mainMessageList message list item
     * @param groupMessage    group chat content
     */
    private static void saveGroupMessage(final MainMessageList mainMessageList, final GroupChatMessage groupMessage) {
        // Writes the list row, then inside its callback posts the count event and saves the chat
        // row, posting EVENT_KEY_GROUP_CHAT only when saveIfAbsent succeeds. The value passed back
        // by saveOrUpdate is ignored here. The caller sets msg_count before calling.
        Logger.d("mainMessageList.body: " + mainMessageList.body);
        MessageListDao.saveOrUpdate(mainMessageList, new IntCallback() {
            @Override
            public void onIntValue(int count) {
                EventBus.getDefault().post(new EventEntity("EVENT_KEY_UPDATE_MSG_COUNT", ""));

                GroupChatMessageDao.saveIfAbsent(groupMessage, new BooleanCallback() {
                    @Override
                    public void onResult(boolean isSuccess) {
                        // 分发消息
                        if (isSuccess) {
                            EventBus.getDefault().post(new EventEntity(
                                    "EVENT_KEY_GROUP_CHAT",
                                    groupMessage));
                        }
                    }
                });
            }
        }, "from_type",
                "body",
                "time",
                "msg_count",
                "adapterType",
                "update_time");
    }

    /**
     * get message time
     *
     * @param message message
     * @return message time
     */
    private static long getMessageTime(Message message) {
        long messageTime;
        // A delayed message uses its stamp parsed as ISO UTC: a stamp that parses to 1000000 ms
        // since the epoch gives 1000000. A stamp that does not parse, giving a null date, falls
        // back to the current clock, as every message without delay does.
        if (message.isDelay()) {
            Date d = DateUtil.parseIsoUtc(message.getStamp());
            messageTime = d != null ? d.getTime() : System.currentTimeMillis();
        } else {
            messageTime = System.currentTimeMillis();
        }

        return messageTime;
    }
}
