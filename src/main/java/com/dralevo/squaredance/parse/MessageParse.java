package com.dralevo.squaredance.parse;

import android.app.PendingIntent;
import android.content.Intent;
import android.util.Base64;

import com.google.gson.Gson;
import com.loovee.common.utils.nets.NetUtil;
import com.loovee.common.xmpp.packet.Message;
import com.loovee.common.xmpp.packet.Message.Type;
import com.dralevo.squaredance.MainActivity;
import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.bean.BaseMessage;
import com.dralevo.squaredance.bean.CircleMessage;
import com.dralevo.squaredance.bean.DownLoadInfo;
import com.dralevo.squaredance.bean.EventEntity;
import com.dralevo.squaredance.bean.GroupChatMessage;
import com.dralevo.squaredance.bean.GroupMessage;
import com.dralevo.squaredance.bean.MainMessageList;
import com.dralevo.squaredance.bean.PersonalChatMessage;
import com.dralevo.squaredance.bean.SystemMessage;
import com.dralevo.squaredance.dao.CircleMessageDao;
import com.dralevo.squaredance.dao.GroupChatDao;
import com.dralevo.squaredance.dao.GroupValiDao;
import com.dralevo.squaredance.dao.PersonalChatDao;
import com.dralevo.squaredance.dao.SystemMessageDao;
import com.dralevo.squaredance.data.SPEngine;
import com.dralevo.squaredance.db.MessageListDao;
import com.dralevo.squaredance.listener.BooleanCallback;
import com.dralevo.squaredance.listener.IntCallback;
import com.dralevo.squaredance.listener.OnDaoListener;
import com.dralevo.squaredance.listener.OnDaoLongListener;
import com.dralevo.squaredance.listener.OnDaoReturnIntListener;
import com.dralevo.squaredance.params.StudyParams;
import com.dralevo.squaredance.params.UserParams;
import com.dralevo.squaredance.utils.DownloadManager;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.utils.NotificationUtil;
import com.dralevo.squaredance.util.StringUtil;
import com.dralevo.squaredance.utils.UrlUtils;
import com.dralevo.squaredance.util.DeviceUtils;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONObject;

public class MessageParse {

	private static SimpleDateFormat delayStampFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

	public static Date getDelayDate(String delayDate) {
		Date date = null;
		try {
			TimeZone tz = TimeZone.getTimeZone("UTC");
			delayStampFormat.setTimeZone(tz);
			date = delayStampFormat.parse(delayDate);
		} catch (Exception e) {
		}
		return date;
	}

	private static final String TAG = "[ MessageParse ]";

	public static void parseMessage(final Message message) {
		Type type = message.getType();
		final String newsId = message.getNewsId();
		final String to = message.getTo();
		final String from = message.getFrom();
		String groupId = message.getGroupId();
		String myType = message.getMyType();
		String custom = message.getCustom();

		Logger.d("type: " + type.toString());
		Logger.d("newsId: " + newsId);
		Logger.d("from: " + from);
		Logger.d("to: " + to);
		Logger.d("groupId: " + groupId);
		Logger.d("myType: " + myType);
		Logger.d("custom: " + custom);

		final String myGroupId = DeviceUtils.stripMarkSuffix(groupId);
		final String myTo = DeviceUtils.addMarkSuffix(to);
		final String myFrom = DeviceUtils.addMarkSuffix(from);
		final String userId = DeviceUtils.addMarkSuffix(SPEngine.getSPEngine().getUserInfo().getMUserId());

		final long myTime;

		if (message.isDelay()) {
			Date delayDate = getDelayDate(message.getStamp());
			if (delayDate != null) {
				myTime = delayDate.getTime();
			} else {
				myTime = System.currentTimeMillis();
			}
		} else {
			myTime = System.currentTimeMillis();
		}
		Logger.d("myTo: " + myTo);
		Logger.d("myFrom: " + myFrom);
		Logger.d("myTime: " + myTime);
		Logger.d("myGroupId: " + myGroupId);
		// 取自定义消息类型的值
		String chatType = null;
		String bodyMsg = null;
		if (custom != null) {
			try {
				JSONObject jObj = new JSONObject(custom);
				chatType = jObj.optString("newstype");
				bodyMsg = jObj.optString("body");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Logger.d("newstype  " + chatType);
		Logger.d("body  " + bodyMsg);
		if ("group.mk".equals(from) && groupId != null && !StringUtil.isEmpty(myType)) {
			Logger.d("消息： 创建舞队，加入舞队，退出舞队");
			// 创建舞队，加入舞队，退出舞队
			JSONObject jObj = null;
			String msg_type = null;
			try {
				String decrypted = new String(Base64.decode(myType, Base64.DEFAULT));
				jObj = new JSONObject(decrypted);
				msg_type = jObj.getString("newstype");
			} catch (Exception e) {
				e.printStackTrace();
			}
			if ("creategroup".equals(msg_type) || "joingroup".equals(msg_type) || "quitgroup".equals(msg_type)) {
				boolean isDele = true;
				if ("quitgroup".equals(msg_type)) {
					try {
						String deleUserId = DeviceUtils.addMarkSuffix(jObj.getString("user_id"));
						if (deleUserId.equals(userId)) {
							isDele = false;
							// 如果是自己退出舞队，即删除群
							MessageListDao.deleteByFromType(myGroupId, new BooleanCallback() {
								@Override
								public void onResult(boolean result) {
									if (result) {
										// 成功删除群聊
										// 如果当前界面在群聊界面，需要finish
										EventBus.getDefault().post(new EventEntity("EVENT_KEY_IS_QUIT_CHAT", ""));
									}
								}
							});
						}
					} catch (Exception e1) {
					}
				}
				if (isDele) {
					final String adapterType = "ADAPTER_TYPE_GRUOP";
					String content = message.getBody();
					final String strtime = myTime + "";
					final MainMessageList mainMessageList = new MainMessageList();
					mainMessageList.adapterType = adapterType;
					mainMessageList.from_type = myGroupId;
					mainMessageList.body = content;
					mainMessageList.time = strtime;
					mainMessageList.update_time = System.currentTimeMillis();
					final GroupChatMessage groupChatMessage = new GroupChatMessage();
					groupChatMessage.init(newsId, myGroupId, content, null, "", "", "", strtime,
							false);
					MessageListDao.getMsgCount(myGroupId, new IntCallback() {
						@Override
						public void onIntValue(int returnValue) {
							mainMessageList.msg_count = returnValue + 1;
							saveGroupMessage(mainMessageList, groupChatMessage);
						}
					});
				}
				// 处理完群信息直接退出本次解析
				return;
			}
		}

		if (type == Type.system) {
			String msg_type = null;
			String jsonType = null;
			String apply_id = null;
			String content = message.getBody();

			try {
				String decrypted = new String(Base64.decode(myType, Base64.DEFAULT));
				JSONObject obj = new JSONObject(decrypted);
				msg_type = obj.getString("msg_type");
				jsonType = obj.getString("type");
				apply_id = obj.getString("apply_id");
			} catch (Exception e) {
				e.printStackTrace();
			}
			Logger.d("mytype_msg_type  " + msg_type);
			Logger.d("mytype_type  " + jsonType);
			Logger.d("mytype_apply_id  " + apply_id);
			if ("joingroup".equals(msg_type)) {
				// 加入舞队的情况 不加入系统消息表，加入验证消息表
				final GroupMessage groupmessage = new GroupMessage();
				groupmessage.init(newsId, content, from, myType, to, type.toString(), jsonType, msg_type, apply_id);
				GroupValiDao.add(groupmessage, new OnDaoLongListener() {
					@Override
					public void onCallback(long returnValue) {

						final int req = (int) returnValue;

						// 如果是加入舞队的话，还要加入信息列表
						final String content = message.getBody();

						final long strtime;

						if (message.isDelay()) {
							Date delayDate = getDelayDate(message.getStamp());
							if (delayDate != null) {
								strtime = delayDate.getTime();
							} else {
								strtime = System.currentTimeMillis();
							}
						} else {
							strtime = System.currentTimeMillis();
						}

						final MainMessageList mainMessageList = new MainMessageList();

						// 群验证
						mainMessageList.from_type = "FROM_TYPE_VERIFICATION";
						mainMessageList.adapterType = "ADAPTER_TYPE_VERIFICATION";
						mainMessageList.body = content;
						mainMessageList.time = strtime + "";
						mainMessageList.update_time = System.currentTimeMillis();

						MessageListDao.getMsgCount("FROM_TYPE_VERIFICATION", new IntCallback() {
							@Override
							public void onIntValue(int returnValue) {

								if (req == 1) {
									mainMessageList.msg_count = returnValue + 1;
								} else if (req == 0) {
									mainMessageList.msg_count = returnValue + 1;
								}

								MessageListDao.saveOrUpdate(mainMessageList, new IntCallback() {
									@Override
									public void onIntValue(int returnValue) {
										EventBus.getDefault().post(new EventEntity("EVENT_KEY_UPDATE_MSG_COUNT", ""));
									}
								}, "from_type", "adapterType", "msg_count", "body", "time", "update_time");

								String myType = message.getMyType();
								String jsonType = null;
								if (myType != null) {
									try {
										String decrypted = new String(Base64.decode(myType, Base64.DEFAULT));
										JSONObject jObj = new JSONObject(decrypted);
										jsonType = jObj.getString("msg_type");
									} catch (Exception e) {
										e.printStackTrace();
									}
								}

								// 返回值为2时只加入未读消息，不通知界面
								if (req != 2) {
									EventBus.getDefault().post(new EventEntity(jsonType, groupmessage)); // 更新UI

									EventBus.getDefault().post(new EventEntity("EVENT_KEY_REQ_NET_INFO", groupmessage));
								}
							}
						});
					}
				});
			} else {
				// 插入系统消息，更新主消息表
				final MainMessageList mainMessageList = new MainMessageList();
				mainMessageList.from_type = "FROM_TYPE_SYSTEM_NEWS";
				mainMessageList.adapterType = "ADAPTER_TYPE_SYSTEM_NEWS";
				mainMessageList.body = content;
				mainMessageList.time = myTime + "";
				mainMessageList.update_time = System.currentTimeMillis();

				MessageListDao.getMsgCount("FROM_TYPE_SYSTEM_NEWS", new IntCallback() {
					@Override
					public void onIntValue(int returnValue) {
						mainMessageList.msg_count = returnValue + 1;

						MessageListDao.saveOrUpdate(mainMessageList, null, "from_type", "adapterType",
								"msg_count", "body", "time", "update_time");
						EventBus.getDefault().post(new EventEntity("EVENT_KEY_UPDATE_MSG_COUNT", ""));
					}
				});

				final SystemMessage systemMessage = new SystemMessage();
				systemMessage.init(newsId, content, from, myType, to, type.toString(), jsonType, msg_type, apply_id);
				SystemMessageDao.addSystemMessage(systemMessage, new OnDaoListener() {
					@Override
					public void onCallback(boolean returnValue) {
						if (returnValue) {
							String myType = message.getMyType();
							String jsonType = null;
							try {
								String decrypted = new String(Base64.decode(myType, Base64.DEFAULT));
								JSONObject jsonObj = new JSONObject(decrypted);
								jsonType = jsonObj.getString("msg_type");
							} catch (Exception e) {
								e.printStackTrace();
							}

							EventBus.getDefault().post(new EventEntity(jsonType, systemMessage)); // 更新UI
						}
					}
				});
			}
		} else if (type == Type.chat && !from.equals("mk") && StringUtil.isEmpty(groupId)) {
			if ("circle_dynamic_notice".equals(chatType)) {
				// 舞友圈的动态
				try {
					final JSONObject jsonObj = new JSONObject(custom);
					final CircleMessage circleMsg = new CircleMessage();
					circleMsg.msgid = message.getNewsId();
					circleMsg.dynamic_id = jsonObj.optString("dynamic_id", null);
					circleMsg.comment_content = jsonObj.optString("comment_content", null);
					circleMsg.like = jsonObj.optInt("like", -1);
					circleMsg.video_img = jsonObj.optString("video_img", null);
					circleMsg.pic = jsonObj.optString("pic", null);
					circleMsg.dynamic_content = jsonObj.optString("dynamic_content", null);
					circleMsg.nickname = jsonObj.optString("nickname");// 用户昵称
					circleMsg.avatar = jsonObj.optString("avatar");
					circleMsg.to_user_id = jsonObj.optString("to_user_id");// 接受者的用户Id
					circleMsg.to_nickname = jsonObj.optString("to_nickname");// 接受者用户名
					circleMsg.m_user_id = jsonObj.optString("m_user_id");// 发送者的用唯一标识
					circleMsg.user_id = jsonObj.optString("user_id");
					circleMsg.time = myTime;
					Logger.d(circleMsg.toString());
					if(circleMsg.isValid()){
						CircleMessageDao.addCircleMessage(circleMsg, new OnDaoListener() {
							@Override
							public void onCallback(boolean returnValue) {
								Logger.d("新增舞友圈消息：" + returnValue);
								if (returnValue) {
									if (returnValue) {
										EventBus.getDefault().post(new EventEntity("circle_dynamic_notice", circleMsg));
									}
								}
							}
						});
					}else{
						Logger.d("非法的舞友圈信息");
					}
					
				} catch (Exception e) {
					Logger.d("舞友圈动态消息异常:" + e);
				}
			} else {
				String newstype = null;
				String body = null;
				String ext = null;
				String audiotime = null;
				UserParams user = null;
				try {
					Gson gson = new Gson();
					BaseMessage bMsg = gson.fromJson(custom, BaseMessage.class);
					newstype = bMsg.newstype;
					body = bMsg.body;
					ext = bMsg.url;
					audiotime = bMsg.audiotime;
					user = bMsg.user;
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (user == null) {
					Logger.d("user is null, message ignored");
					return;
				}
				final MainMessageList mainMessageList = new MainMessageList();
				mainMessageList.adapterType = "ADAPTER_TYPE_CHAT";
				mainMessageList.from_type = myFrom;
				mainMessageList.time = myTime + "";
				mainMessageList.avatar = user.avatar;
				mainMessageList.nick = user.nick;
				mainMessageList.user_id = user.uid;

				if ("image".equals(newstype)) {
					mainMessageList.body = "[图片]";
				} else if ("audio".equals(newstype)) {
					mainMessageList.body = "[语音]";
				} else {
					mainMessageList.body = body;
				}
				mainMessageList.update_time = System.currentTimeMillis();

				final PersonalChatMessage personalChatMessage = new PersonalChatMessage();
				personalChatMessage.init(newsId, myTo, body, myFrom, user.nick, user.avatar, newstype, myTime + "", false);
				personalChatMessage.uid = user.uid;

				if ("image".equals(newstype)) {
					personalChatMessage.imgUrl = ext;

					// 特定网络类型下直接自动加载图片
					if (2 == NetUtil.getCurrentNetType(MyApplication.getInstance())) {
						DownloadManager.addDownloadTask(new DownLoadInfo(UrlUtils.parseMyUrl(ext), 0));
					}
				}
				else if ("audio".equals(newstype)) {
					personalChatMessage.audioUrl = ext;
					personalChatMessage.audiotime = audiotime;
					DownloadManager.addDownloadTask(new DownLoadInfo(ext, 1));
				}
				MessageListDao.getMsgCount(myFrom, new IntCallback() {
					@Override
					public void onIntValue(int returnValue) {
						mainMessageList.msg_count = returnValue + 1;
						MessageListDao.saveOrUpdate(mainMessageList, new IntCallback() {
							@Override
							public void onIntValue(final int updateResult) {
								EventBus.getDefault().post(new EventEntity("EVENT_KEY_UPDATE_MSG_COUNT", ""));
								PersonalChatDao.addPersonalChatMessage(personalChatMessage, new OnDaoListener() {
									@Override
									public void onCallback(boolean returnValue) {
										if (returnValue) {
											if (updateResult != 2) {
												EventBus.getDefault().post(new EventEntity("EVENT_KEY_CHAT", personalChatMessage));
											}
										}
									}
								});
							}
						}, "adapterType", "from_type", "body", "time",
								"avatar", "nick", "msg_count", "update_time",
								"user_id");
					}
				});
				if (DeviceUtils.isAppInBackground(MyApplication.getInstance()) || DeviceUtils.isScreenLocked(MyApplication.getInstance())) {
					Intent main = new Intent(MyApplication.getInstance(), MainActivity.class);
					main.putExtra("current_index", 1).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					PendingIntent PI = PendingIntent.getActivity(MyApplication.getInstance(), 1, main, PendingIntent.FLAG_CANCEL_CURRENT);
					String text = "您收到一条新消息";
					String title = "新消息";
					NotificationUtil.notification(MyApplication.getInstance(), text, title, mainMessageList.nick + ":" + mainMessageList.body, PI);
				}
			}
		} else if (type == Type.chat && !from.equals("mk") && !StringUtil.isEmpty(groupId)) { // 群消息

			String newstype = null;
			String body = null;
			String ext = null;
			String audiotime = null;
			UserParams user = null;
			try {
				Gson gson = new Gson();

				BaseMessage bMsg = gson.fromJson(custom, BaseMessage.class);

				newstype = bMsg.newstype;
				body = bMsg.body;
				ext = bMsg.url;
				user = bMsg.user;
				audiotime = bMsg.audiotime;
			} catch (Exception e) {
				e.printStackTrace();
			}

			// 公告和教学视频不解析成聊天消息
			if ("noticeMSG".equals(newstype) || "studyvideo".equals(newstype)) {
				if (newstype.equals("noticeMSG")) {
					final MainMessageList mainMessageList = new MainMessageList();
					mainMessageList.adapterType = "ADAPTER_TYPE_GRUOP";
					mainMessageList.from_type = myGroupId;
					mainMessageList.notice = body;
					mainMessageList.update_time = System.currentTimeMillis();
					MessageListDao.saveOrUpdate(mainMessageList, new IntCallback() {
						@Override
						public void onIntValue(int returnValue) {
							if (returnValue != 2) {
								EventBus.getDefault().post(new EventEntity("EVENT_KEY_RELEASE_NOTICE", myGroupId));
								EventBus.getDefault().post(new EventEntity("EVENT_KEY_UPDATE_MSG_COUNT", ""));
							}
						}
					}, "from_type", "adapterType", "update_time", "notice");
				} else if (newstype.equals("studyvideo")) {
					parseStudyvideo(message);
				}
			} else {

				if (user == null) {
					Logger.d("user is null, message ignored");
					return;
				}
				final MainMessageList mainMessageList = new MainMessageList();
				mainMessageList.adapterType = "ADAPTER_TYPE_GRUOP";
				mainMessageList.from_type = myGroupId;
				if ("image".equals(newstype)) {
					mainMessageList.body = "[图片]";
				} else if ("audio".equals(newstype)) {
					mainMessageList.body = "[语音]";
				} else {
					mainMessageList.body = body;
				}
				mainMessageList.time = myTime + "";
				mainMessageList.update_time = System.currentTimeMillis();
				MessageListDao.getMsgCount(myGroupId, new IntCallback() {
					@Override
					public void onIntValue(int returnValue) {
						mainMessageList.msg_count = returnValue + 1;
						MessageListDao.saveOrUpdate(mainMessageList, null, "from_type", "body", "time",
								"msg_count", "adapterType", "update_time");
						EventBus.getDefault().post(new EventEntity("EVENT_KEY_UPDATE_MSG_COUNT", ""));
					}
				});

				final GroupChatMessage groupChatMessage = new GroupChatMessage();
				groupChatMessage.init(newsId, myGroupId, body, myFrom, user.nick, user.avatar, newstype, myTime + "", false);
				groupChatMessage.uid = user.uid;

				if ("image".equals(newstype)) {
					groupChatMessage.imgUrl = ext;

					// 特定网络类型下直接自动加载图片
					if (2 == NetUtil.getCurrentNetType(MyApplication.getInstance())) {
						DownloadManager.addDownloadTask(new DownLoadInfo(UrlUtils.parseMyUrl(ext), 0));
					}
				}
				else if ("audio".equals(newstype)) {
					groupChatMessage.audioUrl = ext;

					groupChatMessage.audiotime = audiotime;

					DownloadManager.addDownloadTask(new DownLoadInfo(ext, 1));
				}

				GroupChatDao.addMessage(groupChatMessage, new OnDaoListener() {
					@Override
					public void onCallback(boolean returnValue) {

						if (returnValue) {
							EventBus.getDefault().post(new EventEntity("EVENT_KEY_GROUP_CHAT", groupChatMessage));
						}

					}
				});

				//是否在后台  是通知栏显示不然直接显示
				if (DeviceUtils.isAppInBackground(MyApplication.getInstance())) {
					Intent main = new Intent(MyApplication.getInstance(), MainActivity.class);
					main.putExtra("current_index", 1).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					PendingIntent PI = PendingIntent.getActivity(MyApplication.getInstance(), 1, main, PendingIntent.FLAG_CANCEL_CURRENT);
					String text = "您收到一条新消息";
					String title = "新消息";
					NotificationUtil.notification(MyApplication.getInstance(), text, title, user.nick + ":" + mainMessageList.body, PI);
				}
			}

		} else if ("mk".equals(from) && userId.equals(myTo) && type == Type.chat) {
			// 发送成功的消息
			PersonalChatMessage singleMessage = new PersonalChatMessage();
			singleMessage.newsId = newsId;
			singleMessage.send_state = 1;

			final GroupChatMessage groupMessageobj = new GroupChatMessage();
			groupMessageobj.newsId = newsId;
			groupMessageobj.send_state = 1;

			PersonalChatDao.updateSendState(singleMessage, userId, new OnDaoListener() {
				@Override
				public void onCallback(final boolean success) {

					GroupChatDao.updateSendState(groupMessageobj, userId, new OnDaoListener() {
						@Override
						public void onCallback(boolean success1) {
							// 更新成功
							if (success || success1) {
								// 更新ui
								EventBus.getDefault().post(new EventEntity("EVENT_KEY_SEND_SUCCESS", newsId));
								EventBus.getDefault().post(new EventEntity("EVENT_KEY_UPDATE_MSG_COUNT", ""));
							}
						}
					});
				}
			});
		}

	}

	/**
	 * 解析教学视频推送接口
	 */
	private static void parseStudyvideo(Message message) {
		Type type = message.getType();
		String newsId = message.getNewsId();
		String to = message.getTo();
		String from = message.getFrom();
		String custom = message.getCustom();

		Gson gson = new Gson();

		StudyParams studyParams = gson.fromJson(custom, StudyParams.class);

		Logger.d("parseStudyvideo", "studyParams = " + studyParams);

	}

	/**
	 * 更新会话列表并插入群消息
	 */
	static void saveGroupMessage(final MainMessageList mainMessageList, final GroupChatMessage groupChatMessage) {
		
		Logger.d("mainMessageList.body: " + mainMessageList.body);
		
		MessageListDao.saveOrUpdate(mainMessageList, new IntCallback() {
			@Override
			public void onIntValue(int returnValue) {
				EventBus.getDefault().post(new EventEntity("EVENT_KEY_UPDATE_MSG_COUNT", ""));
				GroupChatDao.addMessage(groupChatMessage, new OnDaoListener() {
					@Override
					public void onCallback(boolean returnValue) {
						if (returnValue) {
							EventBus.getDefault().post(new EventEntity("EVENT_KEY_GROUP_CHAT", groupChatMessage));
						}
					}
				});
			}
		}, "from_type", "body", "time", "msg_count", "adapterType",
				"update_time");
	}

	private void test() {

	}
}
