/*
 * Binds a list of one-to-one chat messages to list rows, using one of six row layouts chosen by
 * message kind (text, image, audio) and by whether the sender is the current user. getView fills
 * each row, shows send progress or a resend button through updateSendState, sizes audio bubbles by
 * duration, and hides the timestamp when a message follows the previous one within five minutes.
 * Shared listeners find their row through an ItemTag stored under R.id.tag_first. touchListener
 * records popup offsets that the long-click menu uses to place its copy/delete popup.
 * playingPosition links audio playback to the row animation, and deleting a message updates the
 * database, the activity's image list, the conversation summary and the in-memory list.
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
import com.dralevo.squaredance.activity.PersonalChatActivity;
import com.dralevo.squaredance.activity.temp.PersonalInfoActivity;
import com.dralevo.squaredance.api.ImageSize;
import com.dralevo.squaredance.api.ErrorReporter;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.bean.DownLoadInfo;
import com.dralevo.squaredance.bean.EventEntity;
import com.dralevo.squaredance.bean.MainMessageList;
import com.dralevo.squaredance.bean.PersonalChatMessage;
import com.dralevo.squaredance.db.ChatMessageDao;
import com.dralevo.squaredance.db.MessageListDao;
import com.dralevo.squaredance.dialog.DialogClickListener;
import com.dralevo.squaredance.dialog.DialogFactory;
import com.dralevo.squaredance.listener.BooleanCallback;
import com.dralevo.squaredance.listener.ListCallback;
import com.dralevo.squaredance.listener.ObjectCallback;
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

public class PersonalChatAdapter extends BaseAdapter {

    /**
     * Used to inflate rows, show dialogs and toasts, reach the clipboard and start the profile and
     * image viewer activities.
     */
    private Context context;
    /**
     * Extra vertical distance of 61dp added to popupOffsetY, so the popup sits that far above the
     * touch point.
     */
    private int popupMarginY;
    /**
     * Holds the most recently shown long-press popup so that dismissPopup can close it from
     * outside the adapter.
     */
    private PopupWindow popupController;
    /**
     * Horizontal amount subtracted from the touch offset. The 82dp value is used for text rows
     * (types 2 and 5), and the 41dp leftBubbleWidth for image and audio rows.
     */
    private int rightBubbleWidth;
    private int leftBubbleWidth;
    /**
     * Written by touchListener on every touch and read by showPopupMenu. A long click only follows
     * a touch, so the offsets are always fresh when the popup is shown.
     */
    private int popupOffsetX;
    private int popupOffsetY;
    /**
     * The current user's id with the mark suffix added. It is compared with message._from to
     * decide whether a row goes on the self (right) side.
     */
    private String selfUserId;
    /**
     * The backing list, shared with the caller. Deleting a message removes from it, and for
     * messages without a database id it may clear and refill it.
     */
    private List<PersonalChatMessage> messages;
    private DataChangeListener dataChangeListener;
    /**
     * Conversation key passed to every ChatMessageDao lookup and written into the conversation
     * summary.
     */
    private String fromType;
    private ResendListener resendListener;
    /**
     * Audio bubble width bounds: the minimum is 20% and the maximum growth is 40% of screen width,
     * spread over 60 seconds.
     */
    private int maxAudioWidth;
    private int minAudioWidth;
    private String selfAvatarUrl;
    private LinearLayout layout;
    /**
     * Position of the row whose audio is playing, or -1 when nothing plays. getView starts the
     * animation only on this row.
     */
    public int playingPosition = -1;
    int avatarMargin;//头像距离聊天内容的间距



    /**
     * Reads the user id and avatar once, at construction, and converts all dp sizes to pixels up
     * front, so getView does no conversion.
     */
    public PersonalChatAdapter(Context context, List<PersonalChatMessage> messages, String fromType, LinearLayout layout) {
        super();
        this.context = context;
        this.messages = messages;
        this.fromType = fromType;
        this.popupMarginY = DeviceUtils.dpToPx(context, 61);
        this.rightBubbleWidth = DeviceUtils.dpToPx(context, 82);
        this.leftBubbleWidth = DeviceUtils.dpToPx(context, 41);
        this.selfUserId = DeviceUtils.addMarkSuffix(UserPrefs.getInstance().getUserInfo().getUserId());
        this.selfAvatarUrl = UserPrefs.getInstance().getUserInfo().getAvatarAddress();
        this.maxAudioWidth = (int) (DeviceUtils.getScreenWidth(context) * 0.4F);
        this.minAudioWidth = (int) (DeviceUtils.getScreenWidth(context) * 0.2F);
        this.layout = layout;
        /**
         * 头像距离聊天内容的间距5dp
         */
        avatarMargin = DeviceUtils.dpToPx(context, 5);
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids of later rows shift by one after a delete.
        return position;
    }

    /**
     * Tag stored under R.id.tag_first on clickable views. It carries the row position and, for
     * audio rows, the animated icon so the playback callbacks can reset it.
     */
    public static class ItemTag {
        public ImageView image;
        public int position;

        public ItemTag(ImageView image, int position) {
            this.image = image;
            this.position = position;
        }
    }

    /**
     * 6种类型 1.普通文本(左右) 2.图片(左右) 3.语音(左右)
     */
    @Override
    public int getViewTypeCount() {
        // Must stay equal to the number of distinct values getItemViewType returns (0 to 5), or
        // recycled views of the wrong layout could be handed back.
        return 6;
    }

    /**
     * Maps kind and side to a layout. For example, text from self gives 2, an image from someone
     * else gives 3, and audio from self gives 1. An unknown newstype, or a foreign message with an
     * empty sender, falls through to 5, the incoming text layout.
     */
    @Override
    public int getItemViewType(int position) {
        if (null != messages && messages.size() > 0) {
            PersonalChatMessage message = messages.get(position);
            String from = message._from;
            String newstype = message.newstype;
            if ("text".equals(newstype)) {
                if (selfUserId.equals(from)) {
                    return 2;// 自己
                } else if (!StringUtil.isEmpty(from)) {
                    return 5;// 对方
                }
            } else if ("image".equals(newstype)) {
                if (selfUserId.equals(from)) {
                    return 0;// 自己
                } else if (!StringUtil.isEmpty(from)) {
                    return 3;// 对方
                }
            } else if ("audio".equals(newstype)) {
                if (selfUserId.equals(from)) {
                    return 1;// 自己
                } else if (!StringUtil.isEmpty(from)) {
                    return 4;// 对方
                }
            }
        }
        return 5;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Each case inflates only when convertView is null. Reuse is valid because ListView passes
        // back only a view that was created for the same view type.
        int type = getItemViewType(position);
        final PersonalChatMessage message = messages.get(position);

        switch (type) {
            case 0:// 图片(自己)
                if (convertView == null) {
                    convertView = LayoutInflater.from(context)
                            .inflate(R.layout.item_chat_adapter_img_right, null);
                }

                // 发送状态
                View item1IvLoadFail = ViewCache.findViewCached(convertView, R.id.iv_load_fail);
                View item1ProgressBar = ViewCache.findViewCached(convertView, R.id.progress_bar);
                // The final argument is the view type, which updateSendState uses to pick a
                // timeout: 30 s for text, 80 s for images, 50 s for audio.
                updateSendState(message, item1ProgressBar, item1IvLoadFail, 0);

                ImageView ivImg0 = ViewCache.findViewCached(convertView, R.id.iv_img);
                ImageSize bigSize0 = ImageUrlUtils.parseImageSize(message.imgUrl_local);
                bigSize0 = DeviceUtils.scaleSize(bigSize0);
                ImageLoader.loadSized(context, "file://" + ImageUrlUtils.stripQuery(message.imgUrl_local), ivImg0, bigSize0.width, bigSize0.height);

                ivImg0.setTag(R.id.tag_first, new ItemTag(null, position));
                ivImg0.setOnClickListener(imageClickListener);
                ivImg0.setOnTouchListener(touchListener);
                ivImg0.setOnLongClickListener(longClickListener);
                break;
            case 1:// 语音(自己)
                if (convertView == null) {
                    convertView = LayoutInflater.from(context)
                            .inflate(R.layout.item_chat_adapter_audio_right, null);
                }
                View item2ProgressBar = ViewCache.findViewCached(convertView, R.id.progress_bar);
                View item2IvLoadFail = ViewCache.findViewCached(convertView, R.id.iv_load_fail);
                TextView tvAudioTime0 = ViewCache.findViewCached(convertView, R.id.tv_audio_time);
                // Shows the duration as seconds followed by two apostrophes, e.g. "12''".
                tvAudioTime0.setText(message.audiotime + "''");


                updateSendState(message, item2ProgressBar, item2IvLoadFail, 1);

                View audioRight = ViewCache.findViewCached(convertView, R.id.rl_context);
                try {
                    ViewGroup.LayoutParams layoutParams = audioRight.getLayoutParams();
                    // Width equals min plus (max / 60) per second. On a 1080px screen, max is 432
                    // and min is 216, giving 7.2px per second: 10 s gives 288px and 60 s gives
                    // 648px. A non-numeric audiotime throws, and the error is reported; the
                    // recycled view then keeps its previous width.
                    int length = Integer.valueOf(message.audiotime);
                    float ratio = maxAudioWidth / 60.0f;
                    layoutParams.width = (int) (minAudioWidth + ratio * length);
                    audioRight.setLayoutParams(layoutParams);
                } catch (Exception e) {
                    ErrorReporter.report(e);
                }
                ImageView ivImg1 = ViewCache.findViewCached(convertView, R.id.iv_img);
                // The animated drawable is set and started only for the playing row. Every other
                // row gets the static first frame, so a recycled row never keeps a running
                // animation.
                if (position == playingPosition) {
                    ivImg1.setImageResource(R.drawable.img_audio_right);
                    AnimationDrawable ad = (AnimationDrawable) ivImg1.getDrawable();
                    ad.start();
                } else {
                    ivImg1.setImageResource(R.mipmap.audio_right_1);
                }

                // Click, touch and long click all hang off the bubble container. The ItemTag here
                // carries the icon so the click handler can reset it when playback ends.
                audioRight.setTag(R.id.tag_first, new ItemTag(ivImg1, position));
                audioRight.setOnClickListener(audioClickListener);
                audioRight.setOnTouchListener(touchListener);
                audioRight.setOnLongClickListener(longClickListener);

                break;
            case 2:// 普通文本(自己)
                if (convertView == null) {
                    convertView = LayoutInflater.from(context)
                            .inflate(R.layout.item_chat_adapter_right, null);
                }

                TextView item3TvChatContext = ViewCache.findViewCached(convertView, R.id.tv_chat_context);
                // Converts face tags in the stored body into displayable face text.
                item3TvChatContext.setText(FaceUtils.replaceTagsWithFaceText(message.body));
                item3TvChatContext.setTag(R.id.tag_first, new ItemTag(null, position));
                item3TvChatContext.setOnTouchListener(touchListener);
                item3TvChatContext.setOnLongClickListener(longClickListener);

                View item3IvLoadFail = ViewCache.findViewCached(convertView, R.id.iv_load_fail);
                View item3ProgressBar = ViewCache.findViewCached(convertView, R.id.progress_bar);
                updateSendState(message, item3ProgressBar, item3IvLoadFail, 2);
                break;
            case 3:// 图片(别人)
                if (convertView == null) {
                    convertView = LayoutInflater.from(context)
                            .inflate(R.layout.item_chat_adapter_img_left, null);
                }
                final ImageView ivImg2 = ViewCache.findViewCached(convertView, R.id.iv_img);
                ImageSize bigSize2 = ImageUrlUtils.parseImageSize(message.imgUrl);
                bigSize2 = DeviceUtils.scaleSize(bigSize2);
                // For incoming images, a cached file is used when present. Otherwise the remote
                // URL (without query) is loaded and a download is queued, so a later bind finds
                // the file. An empty URL loads "".
                String chatImgUrl = ImageUrlUtils.stripQuery(message.imgUrl);
                if (!TextUtils.isEmpty(chatImgUrl)) {
                    File file = DanceFileUtil.getChatImg(chatImgUrl);
                    if (!file.exists()) {//文件不存在，加入下载队列
                        DownloadManager.addDownloadTask(new DownLoadInfo(chatImgUrl, 0));
                    } else {
                        chatImgUrl = "file://" + file.getAbsolutePath();
                    }
                } else {
                    chatImgUrl = "";
                }
                ImageLoader.loadSized(context, chatImgUrl, ivImg2, bigSize2.width, bigSize2.height);

                ivImg2.setTag(R.id.tag_first, new ItemTag(null, position));
                ivImg2.setOnClickListener(imageClickListener);
                ivImg2.setOnTouchListener(touchListener);
                ivImg2.setOnLongClickListener(longClickListener);

                break;
            case 4:// 语音(别人)
                if (convertView == null) {
                    convertView = LayoutInflater.from(context)
                            .inflate(R.layout.item_chat_adapter_audio_left, null);
                }
                TextView tvAudioTime1 = ViewCache.findViewCached(convertView, R.id.tv_audio_time);
                View redView = ViewCache.findViewCached(convertView, R.id.red_view);

                // The red dot marks incoming audio that has not been played yet.
                // audioClickListener clears already_seen's flag state on first play.
                if (message.already_seen) {
                    redView.setVisibility(View.GONE);
                } else {
                    redView.setVisibility(View.VISIBLE);
                }
                tvAudioTime1.setText(message.audiotime + "''");
                View audioLeft = ViewCache.findViewCached(convertView, R.id.rl_context);
                try {
                    ViewGroup.LayoutParams layoutParams = audioLeft.getLayoutParams();
                    int length = Integer.valueOf(message.audiotime);
                    float ratio = maxAudioWidth / 60.0f;
                    layoutParams.width = (int) (minAudioWidth + ratio * length);
                    audioLeft.setLayoutParams(layoutParams);
                } catch (Exception e) {
                    ErrorReporter.report(e);
                }
                ImageView ivImg3 = (ImageView) convertView.findViewById(R.id.iv_img);
                // The same playing and static handling as the outgoing audio row, with the
                // left-side drawables.
                if (position == playingPosition) {
                    ivImg3.setImageResource(R.drawable.img_audio_left);
                    AnimationDrawable ad = (AnimationDrawable) ivImg3.getDrawable();
                    ad.start();
                } else {
                    ivImg3.setImageResource(R.mipmap.audio_left_1);
                }
                audioLeft.setTag(R.id.tag_first, new ItemTag(ivImg3, position));
                audioLeft.setOnClickListener(audioClickListener);
                audioLeft.setOnTouchListener(touchListener);
                audioLeft.setOnLongClickListener(longClickListener);
                break;
            case 5:// 普通文本(别人)
                if (convertView == null) {
                    convertView = LayoutInflater.from(context)
                            .inflate(R.layout.item_chat_adapter_left, null);
                }

                TextView item5TvChatContext = ViewCache.findViewCached(convertView, R.id.tv_chat_context);
                item5TvChatContext.setText(FaceUtils.replaceTagsWithFaceText(message.body));
                item5TvChatContext.setTag(R.id.tag_first, new ItemTag(null, position));
                item5TvChatContext.setOnTouchListener(touchListener);
                item5TvChatContext.setOnLongClickListener(longClickListener);
                break;
        }
        // Every row layout must contain iv_icon and tv_time, since the avatar and timestamp are
        // bound after the switch for all types.
        ImageView ivIcon = ViewCache.findViewCached(convertView, R.id.iv_icon);

        // Own messages use the avatar cached at construction; incoming ones use the avatar carried
        // on the message.
        if (selfUserId.equals(message._from)) {
            ImageLoader.loadCircle(context, selfAvatarUrl, ivIcon);
        } else {
            ImageLoader.loadCircle(context, message.avatar, ivIcon);
        }
        ivIcon.setTag(R.id.tag_first, new ItemTag(null, position));
        // The avatar click opens the sender's profile; see avatarClickListener.
        ivIcon.setOnClickListener(avatarClickListener);

        TextView tvTime = ViewCache.findViewCached(convertView, R.id.tv_time);

        try {
            // The time is shown only if the gap to the previous message is negative or at least 5
            // minutes. For example, a previous message at 1,000,000 ms and this one at 1,200,000
            // ms gives a 200,000 ms gap, so the time is hidden. The first row always shows it. If
            // parsing fails, the error is reported and the visibility left by a recycled view
            // stays.
            long currTime = Long.parseLong(message.time);
            if (position != 0) {
                PersonalChatMessage beforeMessage = messages.get(position - 1);
                long beforeTime = Long.parseLong(beforeMessage.time);
                if (currTime - beforeTime < 5 * 60 * 1000 && currTime - beforeTime >= 0) {
                    tvTime.setVisibility(View.GONE);
                } else {
                    tvTime.setText(DateUtil.getDate(currTime));
                    tvTime.setVisibility(View.VISIBLE);
                }
            } else {
                tvTime.setText(DateUtil.getDate(currTime));
                tvTime.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
        return convertView;
    }


    /**
     * send_state 1 means sent and 2 means failed. State 0 shows the spinner until the per-type
     * timeout passes; then the message is marked failed in memory and in the database. For
     * example, an image with time 90 s ago and state 0 exceeds 80 s, so it becomes 2 and the
     * resend button appears. If the time cannot be parsed, the spinner stays.
     */
    public void updateSendState(PersonalChatMessage message, View progressBar, View resendBtn, int type) {
        boolean updateStateToDB = false;
        switch (message.send_state) {
            case 0:
                try {
                    long sendTime = Long.parseLong(message.time);
                    if (2 == type) {
                        updateStateToDB = System.currentTimeMillis() - sendTime > 30 * 1000;
                    } else if (0 == type) {
                        updateStateToDB = System.currentTimeMillis() - sendTime > 80 * 1000;
                    } else if (1 == type) {
                        updateStateToDB = System.currentTimeMillis() - sendTime > 50 * 1000;
                    }
                } catch (Exception e) {
                    ErrorReporter.report(e);
                }
                if (updateStateToDB) {
                    progressBar.setVisibility(View.INVISIBLE);
                    resendBtn.setVisibility(View.VISIBLE);
                    message.send_state = 2;
                    // Persists the failed state so the message still shows as failed after reload,
                    // keyed under the current user's suffixed id.
                    ChatMessageDao.updateMessageByNewsId(message, DeviceUtils.addMarkSuffix(UserPrefs.getInstance().getUserInfo().getUserId()), null);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    resendBtn.setVisibility(View.INVISIBLE);
                }
                break;
            case 1://发送成功
                progressBar.setVisibility(View.INVISIBLE);
                resendBtn.setVisibility(View.INVISIBLE);
                break;
            case 2://发送失败
                progressBar.setVisibility(View.INVISIBLE);
                resendBtn.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        // The message itself is the tag, so the resend handler works on that object rather than on
        // a position.
        resendBtn.setTag(R.id.tag_first, message);
        resendBtn.setOnClickListener(resendClickListener);
    }

    private View.OnClickListener resendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final PersonalChatMessage message = (PersonalChatMessage) v.getTag(R.id.tag_first);
            // Only failed messages offer a resend. A dialog result of -1 is treated as
            // confirmation and is passed to the ResendListener, if one is set.
            if (2 == message.send_state) {
                DialogFactory.getInstance().showMessage(context, "", "重发该消息？", new DialogClickListener() {
                    @Override
                    public void onClick(int btnIndex) {
                        if (btnIndex == -1) {
                            if (null != resendListener) {
                                resendListener.onResend(message);
                            }
                        }
                    }
                });
            }
        }
    };

    private View.OnClickListener avatarClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int position = ((ItemTag) v.getTag(R.id.tag_first)).position;
            PersonalChatMessage message = messages.get(position);
            // The profile opens only when the message carries a uid. Both the uid and the sender
            // id (_from) are passed on.
            if (!StringUtil.isEmpty(message.uid)) {
                Intent intent = new Intent(context, PersonalInfoActivity.class);
                intent.putExtra("user_id", message.uid);
                intent.putExtra("m_user_id", message._from);
                intent.putExtra("isFromChat", true);
                context.startActivity(intent);
            }

        }
    };

    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Computes where the popup should appear relative to the pressed view, before the long
            // click fires.
            int position = ((ItemTag) v.getTag(R.id.tag_first)).position;
            int type = getItemViewType(position);

            int[] l = new int[2];
            v.getLocationInWindow(l);
            int x = l[0];
            int y = l[1];

            int eventX = (int) event.getRawX();
            int eventY = (int) event.getRawY();
            int height = v.getBottom() - v.getTop();
            int bubbleWidth = (2 == type || 5 == type) ? rightBubbleWidth : leftBubbleWidth;

            // For example, with the view at window y 500, height 100, a raw touch y of 540 and a
            // margin of 183px, popupOffsetY = 500 + 100 − 540 + 183 = 243. showAsDropDown then
            // receives −243, lifting the popup above the view's bottom edge.
            popupOffsetX = eventX - x - bubbleWidth;
            popupOffsetY = y + height - eventY + popupMarginY;
            // Returning false leaves the event to the view, so its click and long-click handlers
            // still run.
            return false;
        }
    };

    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            int position = ((ItemTag) v.getTag(R.id.tag_first)).position;
            PersonalChatMessage message = messages.get(position);
            int type = getItemViewType(position);
            // Text rows (types 2 and 5) get menu type 2, which includes Copy. Image and audio rows
            // get type 1, which offers Delete only.
            int menuType = 2 == type || 5 == type ? 2 : 1;
            showPopupMenu(v, position, menuType);
            // Returning true consumes the long click, so no click follows it.
            return true;
        }
    };

    /**
     * 弹出删除菜单
     */
    @SuppressWarnings("deprecation")
    private void showPopupMenu(View anchor, final int position, int menuType) {
        View popView = LayoutInflater.from(context).inflate(R.layout.pop_window, null);
        // Created focusable and with a transparent background, so touching outside or pressing
        // Back dismisses it.
        final PopupWindow popupWindow = new PopupWindow(popView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Only the latest popup is remembered; dismissPopup acts on this one.
        popupController = popupWindow;
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
                return false;
            }
        });
        // 如果不设置PopupWindow的背景，无论是点击外部区域还是Back键都无法dismiss弹框
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 0, 0, 0)));

        TextView tvDelete = ViewCache.findViewCached(popView, R.id.tv_delete);
        View txtCopy = ViewCache.findViewCached(popView, R.id.tv_copy);
        // Menu type 1 hides the Copy entry; type 2 shows it and wires it to the clipboard.
        if (menuType == 1) {
            txtCopy.setVisibility(View.GONE);
        } else {
            txtCopy.setVisibility(View.VISIBLE);
            txtCopy.setOnClickListener(new View.OnClickListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onClick(View v) {
                    PersonalChatMessage chatMessage = messages.get(position);
                    String str = chatMessage.body;
                    ClipboardManager cm = (ClipboardManager) context
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    // The copied text is the body with any face text turned into {NN} tags.
                    cm.setText(FaceUtils.replaceFaceTextWithTags(str));
                    // The popup closes after copying, like after a delete.
                    ToastUtils.showShortToast(context, "已复制");
                    popupWindow.dismiss();
                }

            });
        }

        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deleting the row that is playing stops playback first, so the animation and
                // playingPosition do not refer to a removed row.
                if (playingPosition == position) {
                    AudioPlayer.release();
                    playingPosition = -1;
                }

                final PersonalChatMessage message = messages.get(position);
                final MainMessageList list = new MainMessageList();

                // If the deleted message is the last row and the database has no later message,
                // the conversation summary is rewritten from the previous message. Audio and image
                // become "[语音]" and "[图片]" placeholders. With no previous message, only from_type
                // is set. This runs alongside the delete, not after it.
                ChatMessageDao.findNextMessage(fromType, message, new ObjectCallback() {
                    @Override
                    public void onObjectValue(Object nextMessage) {
                        if (position == messages.size() - 1 && null == nextMessage) {
                            ChatMessageDao.findPreviousMessage(fromType, message, new ObjectCallback() {
                                @Override
                                public void onObjectValue(Object value) {
                                    PersonalChatMessage m = (PersonalChatMessage) value;
                                    if (null == m) {
                                        list.from_type = fromType;
                                    } else {
                                        list.from_type = fromType;
                                        list.time = m.time;
                                        if ("audio".equals(m.newstype)) {
                                            list.body = "[语音]";
                                        } else if ("image".equals(m.newstype)) {
                                            list.body = "[图片]";
                                        } else {
                                            list.body = m.body;
                                        }
                                    }
                                    // Saves the summary, naming body, time and msg_count as the
                                    // fields to write.
                                    MessageListDao.saveOrUpdate(list, null, "body", "time", "msg_count");
                                }
                            });
                        }
                    }
                });

                // 先删除数据库数据
                final BooleanCallback onDeleted = new BooleanCallback() {
                    @Override
                    public void onResult(boolean result) {
                        if (result) {
                            if (message.newstype.equals("image")) {
                                for (PersonalChatMessage m : PersonalChatActivity.imageMessages) {
                                    if (message.newsId.equals(m.newsId)) {
                                        PersonalChatActivity.imageMessages.remove(m);
                                        break;
                                    }
                                }
                            }
                            if (null != dataChangeListener) {
                                EventBus.getDefault().post(new EventEntity("EVENT_KEY_DELETE_PERSONAL_CHAT_MSG", message.newsId));
                            }
                            // 再删除本地数据
                            messages.remove(position);
                            // Keeps playback pointing at the same message after a removal. For
                            // example, playing row 5 and deleting row 2 moves playingPosition to
                            // 4.
                            if (playingPosition > position) {
                                playingPosition--;
                            }
                            notifyDataSetChanged();
                            if (null != dataChangeListener) {
                                dataChangeListener.onDataChanged();
                            }
                        }
                        popupWindow.dismiss();
                    }
                };
                // A message with id 0 gets its id by reloading the same number of latest messages
                // and reading the row at the same position; only then is it deleted.
                if (message.id == 0) {
                    ChatMessageDao.findLatestMessages(fromType, messages.size(), new ListCallback<PersonalChatMessage>() {
                        @Override
                        public void onListLoaded(List<PersonalChatMessage> list) {
                            messages.clear();
                            messages.addAll(list);
                            // Relies on the reloaded list keeping the same order, so that the row
                            // at this position is the message being deleted.
                            message.id = messages.get(position).id;
                            ChatMessageDao.deleteMessageById(message.id, onDeleted);
                        }
                    });
                } else {
                    ChatMessageDao.deleteMessageById(message.id, onDeleted);
                }
            }
        });

        // Uses the offsets recorded by touchListener for this view just before the long press.
        popupWindow.showAsDropDown(anchor, popupOffsetX, -popupOffsetY);

    }

    private View.OnClickListener imageClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The viewer receives the index of this message within the activity's image list,
            // matched by newsId, or -1 if it is not there.
            int position = ((ItemTag) v.getTag(R.id.tag_first)).position;
            int index = getNewsIndex(position);
            Intent imageIntent = new Intent(context, ViewPagerActivity.class);
            imageIntent.putExtra("type", 2);
            imageIntent.putExtra("position", index);
            context.startActivity(imageIntent);
        }
    };

    /**
     * A tap toggles playback. Tapping the playing row stops it; tapping another row marks it
     * playing and refreshes first, so its animation starts and any previous row reverts. It then
     * plays the sound.
     */
    private View.OnClickListener audioClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ItemTag tag = (ItemTag) v.getTag(R.id.tag_first);
            final ImageView imageView = tag.image;
            final int position = tag.position;
            final int type = getItemViewType(position);

            try {
                if (playingPosition == position) {
                    playingPosition = -1;
                    AudioPlayer.release();
                    notifyDataSetChanged();
                } else {
                    playingPosition = position;
                    notifyDataSetChanged();

                    String audioUrl = null;
                    // Incoming audio plays from the cached file if present. Otherwise it plays the
                    // remote URL and queues a download for next time. An empty URL gives null. Own
                    // audio plays from its local path.
                    if (4 == type) {
                        audioUrl = messages.get(position).audioUrl;
                        if (!TextUtils.isEmpty(audioUrl)) {
                            File file = DanceFileUtil.getAudio(audioUrl);
                            if (!file.exists()) {//文件不存在，加入下载队列
                                Logger.d("进行下载语音");
                                DownloadManager.addDownloadTask(new DownLoadInfo(audioUrl, 1));
                            } else {
                                Logger.d("语音已经存在");
                                Uri uri = Uri.fromFile(file);
                                audioUrl = uri.toString();
                            }
                        } else {
                            audioUrl = null;
                        }
                    } else if (1 == type) {
                        audioUrl = messages.get(position).audioUrl_local;
                    }

                    // When playback ends, the icon returns to the static frame for its side and
                    // the playing mark is cleared.
                    AudioPlayer.play(audioUrl, new MediaPlayer.OnCompletionListener() {

                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            if (4 == type) {
                                imageView.setImageResource(R.mipmap.audio_left_1);
                            } else if (1 == type) {
                                imageView.setImageResource(R.mipmap.audio_right_1);
                            }
                            playingPosition = -1;
                            notifyDataSetChanged();
                        }
                    });

                    //更改红点显示状态
                    if (4 == type) {
                        final PersonalChatMessage personalChatMessage = messages.get(position);
                        if (!personalChatMessage.already_seen) {
                            personalChatMessage.already_seen = true;
                            ChatMessageDao.markMessageSeen(personalChatMessage, new BooleanCallback() {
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
                // Any failure while starting playback resets the icon and playingPosition, so no
                // row is left animating.
                ErrorReporter.report(e);
                if (4 == type) {
                    imageView.setImageResource(R.mipmap.audio_left_1);
                } else if (1 == type) {
                    imageView.setImageResource(R.mipmap.audio_right_1);
                }
                playingPosition = -1;
                notifyDataSetChanged();
            }
        }
    };


    /**
     * Linear search of the activity's image list by newsId; returns -1 when the message is absent.
     */
    private int getNewsIndex(int position) {
        PersonalChatMessage message = messages.get(position);
        List<PersonalChatMessage> photo = PersonalChatActivity.imageMessages;
        for (int i = 0; i < photo.size(); i++) {
            PersonalChatMessage bean = photo.get(i);
            if (bean.newsId.equals(message.newsId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns true only when a showing popup was closed, so a caller can use it to consume a Back
     * press.
     */
    public boolean dismissPopup() {
        if (null != popupController && popupController.isShowing()) {
            popupController.dismiss();
            return true;
        } else {
            return false;
        }
    }

    public void setDataChangeListener(DataChangeListener dataChangeListener) {
        this.dataChangeListener = dataChangeListener;
    }

    /**
     * Called after a message is removed and the list refreshed.
     */
    public interface DataChangeListener {
        void onDataChanged();
    }

    public void setResendListener(ResendListener resendListener) {
        this.resendListener = resendListener;
    }

    /**
     * Receives a failed message once the user confirms the resend dialog.
     */
    public interface ResendListener {
        void onResend(PersonalChatMessage message);
    }
}
