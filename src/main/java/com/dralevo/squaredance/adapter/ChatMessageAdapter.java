/*
 * Displays one group chat as a list of seven row kinds: image, audio and text, each either sent by
 * the current user or received, plus tip rows that have no sender. getItemViewType picks the kind
 * from the message's newstype and whether _from equals the current user's id. getView inflates or
 * reuses the matching layout and binds content, sender name, role badge, avatar and a timestamp.
 * Touch, long-press, click and audio listeners share adapter fields: popup offsets written on
 * touch are read when the long-press menu opens, and playingPosition links the audio player to the
 * row animation drawn in getView. Deleting through the popup changes the caller's list in place
 * and may also update the stored conversation preview.
 */
package com.dralevo.squaredance.adapter;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dralevo.audio.AudioPlayer;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.activity.TeamChatActivity;
import com.dralevo.squaredance.activity.temp.PersonalInfoActivity;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.bean.CreaterInfo;
import com.dralevo.squaredance.bean.DownLoadInfo;
import com.dralevo.squaredance.bean.EventEntity;
import com.dralevo.squaredance.bean.GroupChatMessage;
import com.dralevo.squaredance.bean.MainMessageList;
import com.dralevo.squaredance.listener.BooleanCallback;
import com.dralevo.squaredance.listener.ListCallback;
import com.dralevo.squaredance.listener.ObjectCallback;
import com.dralevo.squaredance.api.ErrorReporter;
import com.dralevo.squaredance.api.ImageSize;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.db.CreaterInfoDao;
import com.dralevo.squaredance.db.GroupChatMessageDao;
import com.dralevo.squaredance.db.MessageListDao;
import com.dralevo.squaredance.dialog.DialogClickListener;
import com.dralevo.squaredance.dialog.DialogFactory;
import com.dralevo.squaredance.entity.UserInfoListEntity;
import com.dralevo.squaredance.http.ResultCallback;
import com.dralevo.squaredance.utils.DateUtil;
import com.dralevo.squaredance.util.DeviceUtils;
import com.dralevo.squaredance.utils.DownloadManager;
import com.dralevo.squaredance.util.ImageLoader;
import com.dralevo.squaredance.util.ImageUrlUtils;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.utils.DanceFileUtil;
import com.dralevo.squaredance.util.StringUtil;
import com.dralevo.squaredance.util.ToastUtils;
import com.dralevo.squaredance.util.ViewCache;
import com.dralevo.view.faceview.FaceUtils;
import com.dralevo.view.photoview.ViewPagerActivity;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.List;

/**
 * The caller's list is stored by reference, so removals, clears and reloads made here change the
 * caller's list too.
 */
public class ChatMessageAdapter extends BaseAdapter {

	/**
	 * When set, a successful delete also posts an EventBus event and calls onDataChanged after the
	 * row has been removed.
	 */
	private OnDataChangedListener dataChangedListener;
	private OnResendListener resendListener;
	/**
	 * Filled asynchronously by loadSenderRole, from the local cache or the server; a value of "3"
	 * shows the coach badge and any other non-empty value shows the leader badge.
	 */
	public String userRole;
	/**
	 * Attached to the failure icon of every sent row by updateSendState, which stores the message
	 * under tag_first; only messages in send_state 2 open the resend dialog.
	 */
	private View.OnClickListener resendClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final GroupChatMessage message = (GroupChatMessage) v.getTag(R.id.tag_first);
			if (2 == message.send_state) {
				DialogFactory.getInstance().showMessage(context, "", "重发该消息？", new DialogClickListener() {
					@Override
					public void onClick(int which) {
						// Only a which of -1 goes on to the resend listener; any other value
						// closes without action.
						if (which != -1)
							return;
						if (resendListener != null) {
							resendListener.onResend(message);
						}
					}
				});
			}
		}
	};
	private Context context;
	private List<GroupChatMessage> messages;
	private String creatorId;
	private String fromType;
	int padding;
	/**
	 * Holds the most recently shown popup, so dismissMenu can close it from outside.
	 */
	private PopupWindow popupMenuHelper;
	/**
	 * Opens the sender's profile using the position stored in the view's ItemTag; messages with an
	 * empty uid, such as tips, do nothing.
	 */
	private View.OnClickListener avatarClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			PersonalChatAdapter.ItemTag tag = (PersonalChatAdapter.ItemTag) v.getTag(R.id.tag_first);
			int position = tag.position;
			GroupChatMessage message = messages.get(position);
			if (!StringUtil.isEmpty(message.uid)) {
				Intent i = new Intent(context, PersonalInfoActivity.class);
				i.putExtra("user_id", message.uid);
				i.putExtra("m_user_id", message._from);
				i.putExtra("isFromChat", false);
				context.startActivity(i);
			}
		}
	};
	private String currentUserId;

	private String currentUserAvatar;
	private int maxBubbleWidth;
	private int minBubbleWidth;
	/**
	 * Converts the tapped adapter position into the index of that image in
	 * TeamChatActivity.imageMessages; if no newsId matches, -1 is passed on as the start position.
	 */
	private View.OnClickListener imageClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			PersonalChatAdapter.ItemTag tag = (PersonalChatAdapter.ItemTag) v.getTag(R.id.tag_first);
			int position = tag.position;
			Logger.d("点击的position :" + position);
			int p = findTeamIndex(position);
			Logger.d("p : " + p);
			Intent intent = new Intent(context, ViewPagerActivity.class);
			intent.putExtra("type", 1);
			intent.putExtra("position", p);
			context.startActivity(intent);
		}
	};
	/**
	 * Pixel offsets converted from dp in the constructor and used to place the long-press popup
	 * near the finger.
	 */
	private int rightOffset;
	private int leftOffset;
	private int bottomOffset;
	/**
	 * Written by touchListener on each touch and read by showPopupMenu, so they hold values from
	 * the touch that led to the long press.
	 */
	private int popupOffsetX;
	private int popupOffsetY;
	/**
	 * Returns false so click and long-click handling still run after the touch position has been
	 * recorded. Example: view at window x=100, touch at rawX=250, leftOffset 82px (41dp at density
	 * 2) gives popupOffsetX = 250-100-82 = 68.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			PersonalChatAdapter.ItemTag tag = (PersonalChatAdapter.ItemTag) v.getTag(R.id.tag_first);
			int position = tag.position;
			int type = getItemViewType(position);
			int[] location = new int[2];
			v.getLocationInWindow(location);
			int x = location[0];
			int y = location[1];
			int rawX = (int) event.getRawX();
			int rawY = (int) event.getRawY();
			int height = v.getBottom() - v.getTop();
			// Both text kinds, 2 and 5, use the larger right offset; image and audio rows use the
			// left one.
			popupOffsetX = rawX - x - (2 == type || 5 == type ? rightOffset : leftOffset);
			// The distance from the touch point down to the view's bottom, plus 61dp;
			// showPopupMenu negates it, which lifts the popup above the anchor's bottom edge.
			popupOffsetY = y + height - rawY + bottomOffset;
			return false;
		}
	};
	/**
	 * Returns true to consume the long press, so the row's click listener does not also fire. Only
	 * text rows (2 and 5) get menu type 2, which shows the copy option.
	 */
	private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			PersonalChatAdapter.ItemTag tag = (PersonalChatAdapter.ItemTag) v.getTag(R.id.tag_first);
			int position = tag.position;
			GroupChatMessage message = messages.get(position);
			int type = getItemViewType(position);
			int menuType = (2 == type || 5 == type) ? 2 : 1;
			showPopupMenu(v, position, menuType);
			return true;
		}
	};
	/**
	 * Position of the row whose audio is playing, or -1 when none is; getView starts the wave
	 * animation only on this row.
	 */
	public int playingPosition = -1;
	private View.OnClickListener audioClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			PersonalChatAdapter.ItemTag tag = (PersonalChatAdapter.ItemTag) v.getTag(R.id.tag_first);
			final ImageView image = tag.image;
			final int p = tag.position;
			final int type = getItemViewType(p);
			try {
				// Tapping the row that is already playing stops it. Tapping any other row switches
				// playback to that row.
				if (playingPosition == p) {
					playingPosition = -1;
					AudioPlayer.release();
					notifyDataSetChanged();
				} else {
					playingPosition = p;
					// The redraw happens before playback starts, so the new row animates and any
					// previously animated row is reset.
					notifyDataSetChanged();
					String url = null;
					// Received audio plays from the cached file when it exists. Otherwise a
					// download is queued and the remote URL is played directly; an empty URL
					// leaves url null.
					if (4 == type) {// 接收说
						url = messages.get(p).audioUrl;
						if (!TextUtils.isEmpty(url)) {
							File audioFile = DanceFileUtil.getAudio(url);
							if (!audioFile.exists()) {
								Logger.d("进行下载语音");
								DownLoadInfo task = new DownLoadInfo(url, 1);
								DownloadManager.addDownloadTask(task);
							} else {
								Logger.d("语音已经存在");
								url = Uri.fromFile(audioFile).toString();
							}
						} else {
							url = null;
						}
					} else if (1 == type) {
						// Sent audio always plays from the local recording path.
						url = messages.get(p).audioUrl_local;
					}
					// On completion the static icon is restored and playingPosition is cleared, so
					// no row keeps animating.
					AudioPlayer.play(url, new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							if (4 == type) {// 接收说
								image.setImageResource(R.mipmap.audio_left_1);
							} else if (1 == type) {
								image.setImageResource(R.mipmap.audio_right_1);
							}
							playingPosition = -1;
							notifyDataSetChanged();
						}
					});

					// 异步更改语音已读状态
					if (4 == type) {
						final GroupChatMessage mGroupChatMessage = messages.get(p);
						// Only the first play marks a message as seen. The in-memory flag is set
						// before the DAO call, so the red dot is already hidden at the next redraw
						// even if the write has not finished.
						if (!mGroupChatMessage.already_seen) {
							mGroupChatMessage.already_seen = true;
							GroupChatMessageDao.markAsSeen(mGroupChatMessage, new BooleanCallback() {
								@Override
								public void onResult(boolean result) {
									if (result) {
										notifyDataSetChanged();
									}
								}
							});
						}
					}
				}
			} catch (Exception e) {
				if (4 == type) {// 接收说
					image.setImageResource(R.mipmap.audio_left_1);
				} else if (1 == type) {
					image.setImageResource(R.mipmap.audio_right_1);
				}
				playingPosition = -1;
				notifyDataSetChanged();
			}
		}
	};

	public ChatMessageAdapter(Context context, List<GroupChatMessage> messages, String creatorId, String fromType, LinearLayout ll_root) {
		this.context = context;
		this.messages = messages;
		this.fromType = fromType;
		this.creatorId = creatorId;

		// Converted from dp once here, so rows and popups use the same pixel values on any screen
		// density.
		this.bottomOffset = DeviceUtils.dpToPx(context, 61);
		this.rightOffset = DeviceUtils.dpToPx(context, 82);
		this.leftOffset = DeviceUtils.dpToPx(context, 41);
		this.padding = DeviceUtils.dpToPx(context, 3);
		// The suffix from addMarkSuffix is added so this id can be compared directly with each
		// message's _from.
		currentUserId = DeviceUtils.addMarkSuffix(UserPrefs.getInstance().getUserInfo().getUserId());
		currentUserAvatar = UserPrefs.getInstance().getUserInfo().getAvatarAddress();
		// Audio bubble widths are limits based on screen width. On a 1080px screen, max is 432 and
		// min is 216.
		maxBubbleWidth = (int) (DeviceUtils.getScreenWidth(context) * 0.4f);
		minBubbleWidth = (int) (DeviceUtils.getScreenWidth(context) * 0.2f);

		// Starts the asynchronous role lookup; badges show once a role arrives and triggers a
		// redraw.
		loadSenderRole();
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	/**
	 * Always returns null, so callers needing a message must read it from the list directly.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Must stay equal to the number of kinds returned by getItemViewType (0 to 6), or ListView's
	 * view recycling breaks.
	 */
	@Override
	public int getViewTypeCount() {
		return 7;
	}

	/**
	 * Mapping: image 0/3, audio 1/4, text 2/5 for own/others, and 6 for tips. A message with an
	 * empty _from counts as a tip, and an unknown newstype or an empty list also gives 6.
	 */
	@Override
	public int getItemViewType(int position) {
		if (messages != null && messages.size() > 0) {
			GroupChatMessage h = messages.get(position);
			String _from = h._from;
			String newstype = h.newstype;
			if ("text".equals(newstype)) {// 文字
				// Own messages are checked first. Because the check calls equals on currentUserId,
				// a null _from does not throw here and falls through to the tip check.
				if (currentUserId.equals(_from)) {
					// 自己说的话
					return 2;
				} else if (StringUtil.isEmpty(_from)) {
					//提示消息
					return 6;
				} else {
					// 别人说的话
					return 5;
				}
			} else if ("image".equals(newstype)) {// 图片
				if (currentUserId.equals(_from)) {
					// 自己说的话
					return 0;
				}
				if (StringUtil.isEmpty(_from)) {
					//提示消息
					return 6;
				}
				// 别人说的话
				return 3;
			} else if ("audio".equals(newstype)) {// 语言
				if (currentUserId.equals(_from)) {
					// 自己说的话
					return 1;
				}
				if (StringUtil.isEmpty(_from)) {
					//提示消息
					return 6;
				}
				// 别人说的话
				return 4;
			}
		}

		return 6;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// ListView passes only convertViews of the same kind, so a reused view always holds the
		// layout inflated for this type.
		final int type = getItemViewType(position);
		View bottomView;
		final GroupChatMessage message = messages.get(position);
		switch (type) {
			case 0:// 图片发送
				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(R.layout.item_chat_adapter_img_right, null);
				}
				// 发送状态
				View sendProgressBar = ViewCache.findViewCached(convertView, R.id.progress_bar);
				View sendLoadFail = ViewCache.findViewCached(convertView, R.id.iv_load_fail);
				updateSendState(message, sendProgressBar, sendLoadFail, 0);
				// 图片内容
				ImageView iv_img = (ImageView) ViewCache.findViewCached(convertView, R.id.iv_img);
				ImageSize imgSize = DeviceUtils.scaleSize(ImageUrlUtils.parseImageSize(message.imgUrl_local));
				String imgUrl = "file://" + ImageUrlUtils.stripQuery(message.imgUrl_local);
				ImageLoader.loadSized(context, imgUrl, iv_img, imgSize.width, imgSize.height);
				iv_img.setTag(R.id.tag_first, new PersonalChatAdapter.ItemTag(null, position));
				iv_img.setOnClickListener(imageClickListener);
				iv_img.setOnTouchListener(touchListener);
				iv_img.setOnLongClickListener(longClickListener);
				break;
			case 1:// 语音发送
				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(R.layout.item_chat_adapter_audio_right, null);
				}
				// 发送状态
				bottomView = ViewCache.findViewCached(convertView, R.id.iv_load_fail);
				sendProgressBar = ViewCache.findViewCached(convertView, R.id.progress_bar);
				TextView audio_time = (TextView) ViewCache.findViewCached(convertView, R.id.tv_audio_time);
				audio_time.setText(message.audiotime + "''");
				updateSendState(message, sendProgressBar, bottomView, 1);
				//更改气泡宽度
				View rl_context = ViewCache.findViewCached(convertView, R.id.rl_context);
				try {
					ViewGroup.LayoutParams params = rl_context.getLayoutParams();
					// Width grows linearly with duration. Example: min 216, max 432, 15 seconds
					// gives 216 + 432/60*15 = 324px. A non-numeric audiotime throws, is reported,
					// and leaves the width from the reused view.
					params.width = (int) (minBubbleWidth + maxBubbleWidth / 60f * Integer.valueOf(message.audiotime));
					rl_context.setLayoutParams(params);
				} catch (Exception e) {
					ErrorReporter.report(e);
				}

				ImageView iv_img_audio = (ImageView) ViewCache.findViewCached(convertView, R.id.iv_img);

				// The playing row uses an animation-list drawable, which is cast to
				// AnimationDrawable and started; other rows get the still frame.
				if (position == playingPosition) {
					iv_img_audio.setImageResource(R.drawable.img_audio_right);
					AnimationDrawable animation = (AnimationDrawable) iv_img_audio.getDrawable();
					animation.start();
				} else {
					iv_img_audio.setImageResource(R.mipmap.audio_right_1);
				}
				rl_context.setTag(R.id.tag_first, new PersonalChatAdapter.ItemTag(iv_img_audio, position));
				rl_context.setTag(R.id.tag_first, new PersonalChatAdapter.ItemTag(iv_img_audio, position));
				rl_context.setOnClickListener(audioClickListener);
				rl_context.setOnTouchListener(touchListener);
				rl_context.setOnLongClickListener(longClickListener);
				break;
			case 2:// 文字发送
				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(R.layout.item_chat_adapter_right, null);
				}
				TextView tv_chat_context = (TextView) ViewCache.findViewCached(convertView, R.id.tv_chat_context);
				// Emoji tags in the body become face images here; copy in the popup converts them
				// back with replaceFaceTextWithTags.
				CharSequence text2 = FaceUtils.replaceTagsWithFaceText(message.body);
				tv_chat_context.setText(text2);
				tv_chat_context.setTag(R.id.tag_first, new PersonalChatAdapter.ItemTag(null, position));
				tv_chat_context.setOnTouchListener(touchListener);
				tv_chat_context.setOnLongClickListener(longClickListener);
				// 发送状态
				bottomView = ViewCache.findViewCached(convertView, R.id.iv_load_fail);
				sendProgressBar = ViewCache.findViewCached(convertView, R.id.progress_bar);
				updateSendState(message, sendProgressBar, bottomView, 2);
				break;
			case 3:// 图片接收
				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(R.layout.item_chat_adapter_img_left, null);
				}
				ImageView iv_img_left = (ImageView) ViewCache.findViewCached(convertView, R.id.iv_img);
				// A received image is loaded from the chat cache when the file exists. Otherwise a
				// download is queued and the stripped remote URL is loaded; an empty URL loads "".
				ImageSize imgSize_l = DeviceUtils.scaleSize(ImageUrlUtils.parseImageSize(message.imgUrl));
				String imgUrl_l = ImageUrlUtils.stripQuery(message.imgUrl);
				if (!TextUtils.isEmpty(imgUrl_l)) {
					File imgFile = DanceFileUtil.getChatImg(imgUrl_l);
					if (!imgFile.exists()) {
						Logger.d("文件未存在");
						DownLoadInfo task = new DownLoadInfo(imgUrl_l, 0);
						DownloadManager.addDownloadTask(task);
					} else {
						imgUrl_l = "file://" + imgFile.getAbsolutePath();
					}
				} else {
					imgUrl_l = "";
				}

				ImageLoader.loadSized(context, imgUrl_l, iv_img_left, imgSize_l.width, imgSize_l.height);
				iv_img_left.setTag(R.id.tag_first, new PersonalChatAdapter.ItemTag(null, position));
				iv_img_left.setOnClickListener(imageClickListener);
				iv_img_left.setOnTouchListener(touchListener);
				iv_img_left.setOnLongClickListener(longClickListener);
				break;
			case 4:// 语音接收
				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(R.layout.item_chat_adapter_audio_left, null);
				}
				TextView audio_time_l = (TextView) ViewCache.findViewCached(convertView, R.id.tv_audio_time);
				// Red dot marks unread received audio; it is cleared by markAsSeen in
				// audioClickListener.
				View iv_point = ViewCache.findViewCached(convertView, R.id.red_view);
				if (message.already_seen) {
					iv_point.setVisibility(View.GONE);
				} else {
					iv_point.setVisibility(View.VISIBLE);
				}
				audio_time_l.setText(message.audiotime + "''");
				//更改气泡宽度
				View rl_context_left = ViewCache.findViewCached(convertView, R.id.rl_context);
				try {
					ViewGroup.LayoutParams params = rl_context_left.getLayoutParams();
					params.width = (int) (minBubbleWidth + maxBubbleWidth / 60f * Integer.valueOf(message.audiotime));
					rl_context_left.setLayoutParams(params);
				} catch (Exception e) {
					ErrorReporter.report(e);
				}

				ImageView iv_img_audio_l = (ImageView) convertView.findViewById(R.id.iv_img);

				// Same animation rule as sent audio, using the left-facing drawables.
				if (position == playingPosition) {
					iv_img_audio_l.setImageResource(R.drawable.img_audio_left);
					AnimationDrawable animation = (AnimationDrawable) iv_img_audio_l.getDrawable();
					animation.start();
				} else {
					iv_img_audio_l.setImageResource(R.mipmap.audio_left_1);
				}
				rl_context_left.setTag(R.id.tag_first, new PersonalChatAdapter.ItemTag(iv_img_audio_l, position));
				rl_context_left.setOnClickListener(audioClickListener);
				rl_context_left.setOnTouchListener(touchListener);
				rl_context_left.setOnLongClickListener(longClickListener);
				break;
			case 5:// 文字接收
				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(R.layout.item_chat_adapter_left, null);
				}
				TextView tv_chat_context_left = (TextView) ViewCache.findViewCached(convertView, R.id.tv_chat_context);
				CharSequence text_left = FaceUtils.replaceTagsWithFaceText(message.body);
				tv_chat_context_left.setText(text_left);
				tv_chat_context_left.setTag(R.id.tag_first, new PersonalChatAdapter.ItemTag(null, position));
				tv_chat_context_left.setOnTouchListener(touchListener);
				tv_chat_context_left.setOnLongClickListener(longClickListener);
				break;

			case 6://提示消息
				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(R.layout.item_chat_adapter_tip, null);
				}
				TextView tv_content = (TextView) ViewCache.findViewCached(convertView, R.id.tv_content);
				tv_content.setText(message.body);
				break;

			default:
				break;
		}
		// Every row kind except tips shares the name, badge and avatar views, so these IDs must
		// exist in all six non-tip layouts.
		if (type != 6) {
			View ll_name = ViewCache.findViewCached(convertView, R.id.ll_name);
			TextView tv_coach = (TextView) ViewCache.findViewCached(convertView, R.id.tv_coach);
			TextView tv_name = (TextView) ViewCache.findViewCached(convertView, R.id.tv_name);
			ll_name.setVisibility(View.VISIBLE);
			tv_name.setVisibility(View.VISIBLE);
			tv_name.setText(message.nick);//用户昵称

			// The badge shows only on messages from the group's creator, and only after a role is
			// known.
			if (creatorId != null && creatorId.equals(message.uid) && !StringUtil.isEmpty(userRole)) {
				if ("3".equals(userRole)) {//2.领队 3.教练
					tv_coach.setVisibility(View.VISIBLE);
					tv_coach.setText("教练");
				} else {
					tv_coach.setVisibility(View.VISIBLE);
					tv_coach.setText("领队");
				}
			} else {
				tv_coach.setVisibility(View.GONE);
			}

			ImageView iv_icon = (ImageView) ViewCache.findViewCached(convertView, R.id.iv_icon);
			// Own messages use the avatar from user prefs instead of the avatar carried by the
			// message.
			if (currentUserId.equals(message._from)) {
				ImageLoader.loadCircle(context, currentUserAvatar, iv_icon);
			} else {
				ImageLoader.loadCircle(context, message.avatar, iv_icon);
			}
			iv_icon.setTag(R.id.tag_first, new PersonalChatAdapter.ItemTag(null, position));
			iv_icon.setOnClickListener(avatarClickListener);
		}

		// 发送时间
		TextView tv_time = (TextView) ViewCache.findViewCached(convertView, R.id.tv_time);
		// Times are in milliseconds. The first row always shows its time; later rows show it when
		// the gap to the previous row is at least 5 minutes or negative. Example: 1,000,000 then
		// 1,200,000 is a 200,000 gap, below 300,000, so it is hidden.
		try {
			long currentTime = Long.parseLong(message.time);
			if (position != 0) {
				long previousTime = Long.parseLong(messages.get(position - 1).time);
				long inteval = currentTime - previousTime;
				if (inteval >= 5 * 60 * 1000 || (inteval < 0)) {
					tv_time.setText(DateUtil.getDate(currentTime));
					tv_time.setVisibility(View.VISIBLE);
				} else {
					tv_time.setVisibility(View.GONE);
				}
			} else {
				tv_time.setText(DateUtil.getDate(currentTime));
				tv_time.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			ErrorReporter.report(e);
		}

		return convertView;
	}

	/**
	 * send_state 0 is pending, 1 sent and 2 failed; type is the view type (0 image, 1 audio, 2
	 * text). Other send_state values leave the reused views' visibility unchanged.
	 */
	public void updateSendState(GroupChatMessage message, View progress_bar, View iv_load_fail, int type) {
		boolean invalid = false;
		// 发送状态
		switch (message.send_state) {
			case 0:
				// 发送时判断发送时间是否超时
				try {
					long time = Long.parseLong(message.time);
					if (2 == type) {
						if (System.currentTimeMillis() - time > 30 * 1000) {
							invalid = true;
						}
					} else if (0 == type) {
						if (System.currentTimeMillis() - time > 80 * 1000) {
							invalid = true;
						}
					} else if (1 == type) {
						if (System.currentTimeMillis() - time > 50 * 1000) {
							invalid = true;
						}
					}
				} catch (Exception e) {
					ErrorReporter.report(e);
				}
				if (invalid) {
					progress_bar.setVisibility(View.INVISIBLE);
					iv_load_fail.setVisibility(View.VISIBLE);
					// The failure is written both to memory and to the database, so later redraws
					// go straight to case 2.
					message.send_state = 2;
					GroupChatMessageDao.updateSendState(message, DeviceUtils.addMarkSuffix(UserPrefs.getInstance().getUserInfo().getUserId()), null);
				} else {
					progress_bar.setVisibility(View.VISIBLE);
					iv_load_fail.setVisibility(View.INVISIBLE);
				}
				break;
			case 1:
				progress_bar.setVisibility(View.INVISIBLE);
				iv_load_fail.setVisibility(View.INVISIBLE);
				break;
			case 2:
				progress_bar.setVisibility(View.INVISIBLE);
				iv_load_fail.setVisibility(View.VISIBLE);
				break;
		}
		// Every call tags the failure icon and sets its listener; resendClickListener itself
		// checks for state 2.
		iv_load_fail.setTag(R.id.tag_first, message);
		iv_load_fail.setOnClickListener(resendClickListener);
	}

	// 查找大图的位置
	private int findTeamIndex(int p) {
		GroupChatMessage message = messages.get(p);
		List<GroupChatMessage> list = TeamChatActivity.imageMessages;
		int position = -1;
		for (int i = 0; i < list.size(); i++) {
			GroupChatMessage message2 = list.get(i);
			if (message2.newsId.equals(message.newsId)) {// 如果相等则为当前大图
				position = i;
				break;
			}
		}
		return position;
	}

	/**
	 * Each long press builds a new popup. type 1 hides copy, and any other value shows it.
	 */
	private void showPopupMenu(View anchor, final int position, int type) {
		// Inflate the custom view
		View customView = LayoutInflater.from(context).inflate(R.layout.pop_window, null);

		// Set up popup window
		PopupWindow popupWindow = new PopupWindow(customView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupMenuHelper = popupWindow;
		// A fully transparent background is set, so the popup draws only its custom view.
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 0, 0, 0)));
		popupWindow.setFocusable(true);
		// The interceptor always returns false, so touches go to the popup's views as usual.
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		// Set up custom view
		View copyView = ViewCache.findViewCached(customView, R.id.tv_copy);
		TextView deleteView = (TextView) ViewCache.findViewCached(customView, R.id.tv_delete);
		if (type == 1) {
			copyView.setVisibility(View.GONE);
		} else {
			copyView.setVisibility(View.VISIBLE);
			copyView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					GroupChatMessage groupChatMessage = messages.get(position);
					String body = groupChatMessage.body;
					ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
					// Face text is turned back into tags so the copied text matches what was sent.
					cmb.setText(FaceUtils.replaceFaceTextWithTags(body));
					ToastUtils.showShort(context, "已复制");
					popupWindow.dismiss();
				}
			});
		}

		deleteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// If the row being deleted is playing, playback is stopped first and no row stays
				// marked as playing.
				if (playingPosition == position) {
					AudioPlayer.release();
					playingPosition = -1;
				}

				final GroupChatMessage groupChatMessage = messages.get(position);
				final MainMessageList messageList = new MainMessageList();
				// Runs alongside the deletion without waiting for it. The conversation preview is
				// rewritten only when the deleted row is last here and the database has no next
				// message.
				GroupChatMessageDao.findNextMessage(fromType, groupChatMessage, new ObjectCallback() {
					@Override
					public void onObjectValue(Object object) {
						GroupChatMessage nextMessage = (GroupChatMessage) object;
						if (position == messages.size() - 1 && nextMessage == null) {// 删除的是最后一条,删除后的最后一条
							GroupChatMessageDao.findPreviousMessage(fromType, groupChatMessage, new ObjectCallback() {
								@Override
								public void onObjectValue(Object object) {
									// With no earlier message, only from_type is set before
									// saving. Otherwise the preview takes the previous message's
									// time and body, using placeholders for audio and image.
									GroupChatMessage previousGroupChatMessage = (GroupChatMessage) object;
									if (previousGroupChatMessage == null) {
										messageList.from_type = fromType;
									} else {
										messageList.from_type = fromType;
										messageList.time = previousGroupChatMessage.time;
										if ("audio".equals(previousGroupChatMessage.newstype)) {
											messageList.body = "[语音]";
										} else if ("image".equals(previousGroupChatMessage.newstype)) {
											messageList.body = "[图片]";
										} else {
											messageList.body = previousGroupChatMessage.body;
										}
									}
									MessageListDao.saveOrUpdate(messageList, null, "body", "time", "msg_count");
								}
							});
						}
					}
				});

				// On success the image is removed from the shared viewer list, the row is removed
				// by its captured position, and the list is redrawn. The popup is dismissed
				// whether or not the delete succeeded.
				final BooleanCallback onDeleted = new BooleanCallback() {
					@Override
					public void onResult(boolean success) {
						if (success) {
							if (groupChatMessage.newstype.equals("image")) {//移除图片
								for (GroupChatMessage chatMessage : TeamChatActivity.imageMessages) {
									if (groupChatMessage.newsId.equals(chatMessage.newsId)) {
										TeamChatActivity.imageMessages.remove(chatMessage);
										break;
									}
								}
							}
							// The delete event is posted only when a data-changed listener has
							// been set.
							if (dataChangedListener != null) {
								EventBus.getDefault().post(new EventEntity("EVENT_KEY_DELETE_TEAM_CHAT_MSG", groupChatMessage.newsId));
							}
							messages.remove(position);
							notifyDataSetChanged();
							if (dataChangedListener != null) {
								dataChangedListener.onDataChanged();
							}
						}
						popupWindow.dismiss();
					}
				};
				// An id of 0 means the row id is unknown. The list is reloaded with the same size
				// and the id taken from the same position; only then is the message deleted.
				if (groupChatMessage.id == 0) {
					GroupChatMessageDao.loadLatestMessages(fromType, messages.size(), new ListCallback() {
						@Override
						public void onListLoaded(List items) {
							messages.clear();
							messages.addAll(items);
							groupChatMessage.id = messages.get(position).id;
							GroupChatMessageDao.deleteMessageById(groupChatMessage.id, onDeleted);
						}
					});
				} else {
					GroupChatMessageDao.deleteMessageById(groupChatMessage.id, onDeleted);
				}
			}
		});

		// Show anchored to button
		popupWindow.showAsDropDown(anchor, popupOffsetX, -popupOffsetY);
	}

	/**
	 * Returns true only when a popup was showing and has now been dismissed.
	 */
	public boolean dismissMenu() {
		boolean result = false;
		if (popupMenuHelper != null && popupMenuHelper.isShowing()) {
			popupMenuHelper.dismiss();
			result = true;
		}
		return result;
	}

	public void setDataChangedListener(OnDataChangedListener dataChangedListener) {
		this.dataChangedListener = dataChangedListener;
	}

	public void setResendListener(OnResendListener resendListener) {
		this.resendListener = resendListener;
	}

	public interface OnDataChangedListener {
		void onDataChanged();
	}

	public interface OnResendListener {
		void onResend(GroupChatMessage message);
	}

	/**
	 * Uses two sources for the creator's role. The cached CreaterInfo is applied only while
	 * userRole is still empty, so a server value that arrives first is kept. The server result
	 * replaces the role whenever it differs, then redraws and updates the cache. Server failures
	 * are ignored.
	 */
	private void loadSenderRole() {
		if (StringUtil.isEmpty(userRole)) {
			CreaterInfoDao.findByCreaterId(creatorId, new ObjectCallback() {
				@Override
				public void onObjectValue(Object object) {
					CreaterInfo userInfo = (CreaterInfo) object;
					if (userInfo != null && !StringUtil.isEmpty(userInfo.user_type)) {
						if (StringUtil.isEmpty(userRole)) {
							userRole = userInfo.user_type;
							notifyDataSetChanged();
						}
					}
				}
			});
		}

		// Requests info for creatorId and reads only the first entry of the returned list.
		ApiManager.getInstance().getPrimaryProvider().requestUserInfo(new ResultCallback() {
			@Override
			public void onFailure(int errCode, String message) {

			}

			@Override
			public void onSuccess(int code, String message, Object obj) {
				UserInfoListEntity entity = (UserInfoListEntity) obj;
				if (entity.isSuccess()) {
					List<UserInfoListEntity.UserInfo> userInfoList = entity.res_data.user_ids;
					if (userInfoList != null && userInfoList.size() > 0) {
						UserInfoListEntity.UserInfo userInfo = userInfoList.get(0);
						String tempRole;
						if (userInfo != null) {
							tempRole = getRoleType(userInfo);
							if (!tempRole.equals(userRole)) {
								userRole = tempRole;
								notifyDataSetChanged();
								CreaterInfoDao.saveOrUpdate(new CreaterInfo(creatorId, userRole), null);
							}
						}
					}
				}
			}
		}, creatorId);
	}

	/**
	 * Returns "3" when either rank or dv_rank is above 1, and "2" otherwise. Values that fail to
	 * parse count as 0. Example: rank 2 with a null dv_rank gives "null", which fails to parse as
	 * 0, but rank 2 > 1 still returns "3".
	 */
	public String getRoleType(UserInfoListEntity.UserInfo entity) {
		int rank;
		try {
			// Adding "" turns any field type into a string before parsing; a null becomes "null",
			// which fails to parse.
			rank = Integer.parseInt(entity.rank + "");
		} catch (Exception e) {
			ErrorReporter.report(e);
			rank = 0;
		}

		int dv_rank;
		try {
			dv_rank = Integer.parseInt(entity.dv_rank + "");
		} catch (Exception e) {
			ErrorReporter.report(e);
			dv_rank = 0;
		}
		if (rank > 1 || dv_rank > 1) {
			return "3";
		}
		return "2";
	}
}
