/*
 * Backs a group chat list by choosing one of seven row layouts per message, from its type and
 * whether the current user sent it. Each row gets its image, voice bar, text or system notice,
 * plus send state, sender head and name, and a time label. A touch on a row records where the
 * finger is in moveX and moveY. A long press that follows uses those values to place a copy and
 * delete popup. Tapping a voice row toggles playback through AudioPlayer, and playingPosition
 * tells each rebind which row animates. Deleting goes through GroupChatDao, then updates listDate,
 * the conversation summary and the shared TeamChatActivity.imageMessages list.
 */
package com.dralevo.squaredance.adapter;

import android.app.AlertDialog;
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dralevo.audio.AudioPlayer;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.activity.TeamChatActivity;
import com.dralevo.squaredance.activity.temp.PersonalInfoActivity;
import com.dralevo.squaredance.bean.DownLoadInfo;
import com.dralevo.squaredance.bean.EventEntity;
import com.dralevo.squaredance.bean.GroupChatMessage;
import com.dralevo.squaredance.bean.MainMessageList;
import com.dralevo.squaredance.dao.GroupChatDao;
import com.dralevo.squaredance.db.MessageListDao;
import com.dralevo.squaredance.data.SPEngine;
import com.dralevo.squaredance.api.ImageSize;
import com.dralevo.squaredance.dialog.DialogCallBack;
import com.dralevo.squaredance.dialog.IDialog;
import com.dralevo.squaredance.listener.OnDaoFindListener;
import com.dralevo.squaredance.listener.OnDaoListener;
import com.dralevo.squaredance.listener.OnDaoReturnObjListener;
import com.dralevo.squaredance.utils.DanceFileUtil;
import com.dralevo.squaredance.utils.DateUtil;
import com.dralevo.squaredance.utils.DownloadManager;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.util.StringUtil;
import com.dralevo.squaredance.util.ToastUtils;
import com.dralevo.squaredance.utils.UrlUtils;
import com.dralevo.squaredance.util.DeviceUtils;
import com.dralevo.squaredance.util.ViewCache;
import com.dralevo.view.SmoothPhotoView;
import com.dralevo.view.faceview.FaceUtils;
import com.dralevo.view.photoview.ViewPagerActivity;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.List;

/**
 * The adapter keeps the list reference it is given and changes it in place: delete removes rows,
 * and a reload clears and refills it. The caller's list therefore changes along with the
 * adapter's.
 */
public class ChatAdapter extends BaseAdapter {

    Context context;
    List<GroupChatMessage> listDate;
    /**
     * Popup offsets in pixels. onTouchListener writes them and showPopupWindow reads them, so a
     * long press places the popup using the touch that started it.
     */
    int moveX, moveY;
    LinearLayout rootView;
    /**
     * Pixel values converted once in the constructor from dp, and subtracted or added when the
     * popup position is worked out.
     */
    int bottomOffset;
    int rightOffset;
    int leftOffset;
    /**
     * Conversation id passed to every GroupChatDao call and stored as from_type on the
     * conversation summary.
     */
    String chatGroupImId;
    private DisplayImageOptions optionsHead;
    private DisplayImageOptions optionsImg;
    private DisplayImageOptions optionsImg1;
    private String myAvatar;
    private ImageLoader imageLoader;
    /**
     * Current user's id, with the suffix DeviceUtils adds. It is compared with each message's
     * _from to decide whether a row is drawn as sent by this user.
     */
    private String IMid;
    /**
     * Bounds for voice bar width, in pixels, both fractions of the screen width.
     */
    private int mMaxItemWith;
    private int mMinItemWith;

    /**
     * Adapter position of the voice message now playing, or -1 when none is. Rebinding reads it to
     * choose the animated icon, and delete shifts it so it stays on the same message.
     */
    public int playingPosition = -1;

    private SmoothPhotoView smoothPhotoView;

    private SmoothPhotoViewClickListener smoothPhotoViewClickListener;
    /**
     * Compared with each message's uid to decide whether the creator badge shows on that row.
     */
    private String group_creater;

    /**
     * On a 3.0 density screen the offsets come to 183 px at the bottom, 246 px on the right and
     * 123 px on the left.
     */
    public ChatAdapter(Context context, List<GroupChatMessage> listDate, String group_creater, String chatGroupImId, LinearLayout rootView) {
        this.context = context;
        this.listDate = listDate;
        this.chatGroupImId = chatGroupImId;
        this.group_creater = group_creater;
        this.rootView = rootView;

        bottomOffset = DeviceUtils.dpToPx(context, 61);
        rightOffset = DeviceUtils.dpToPx(context, 20 + 62);
        leftOffset = DeviceUtils.dpToPx(context, 41);
        // Avatars show ic_default while loading, on failure and for an empty URI. Chat images use
        // the placeholder for the same three cases.
        optionsHead = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).showImageForEmptyUri(R.mipmap.ic_default).showImageOnFail(R.mipmap.ic_default).showImageOnLoading(R.mipmap.ic_default)
                .build();
        optionsImg = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).showImageForEmptyUri(R.mipmap.iconliebiao_zhanwei).showImageOnFail(R.mipmap.iconliebiao_zhanwei)
                .showImageOnLoading(R.mipmap.iconliebiao_zhanwei).build();
        optionsImg1 = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).showImageForEmptyUri(R.mipmap.iconliebiao_zhanwei).showImageOnFail(R.mipmap.iconliebiao_zhanwei)
                .build();

        // Built once here, so a change of the logged-in user after construction is not seen by
        // getItemViewType or the avatar choice.
        IMid = DeviceUtils.addMarkSuffix(SPEngine.getSPEngine().getUserInfo().getMUserId());
        myAvatar = SPEngine.getSPEngine().getUserInfo().getAvatar_address();
        imageLoader = ImageLoader.getInstance();

        // On a 1080 px wide screen the maximum is 432 px and the minimum 270 px. These feed the
        // voice bar width worked out in getView.
        mMaxItemWith = (int) (DeviceUtils.getScreenWidth(context) * 0.40f);
        mMinItemWith = (int) (DeviceUtils.getScreenWidth(context) * 0.25f);
    }

    /**
     * This maps an adapter row to its index in TeamChatActivity.imageMessages by matching newsId. It
     * returns -1 when the image is not in that list, and that value is passed to the viewer
     * unchanged.
     */
    final int getImgPosition(int position) {
        GroupChatMessage msg = listDate.get(position);
        List<GroupChatMessage> list = TeamChatActivity.imageMessages;
        for (int i = 0; i < list.size(); i++) {
            // Items are matched by newsId, not by reference, so a reloaded copy of a message still
            // finds its index in the shared list.
            if (list.get(i).newsId.equals(msg.newsId))
                return i;
        }
        return -1;
    }

    /**
     * Builds and shows a popup for the row at position. A type of 1 hides the copy button and any
     * other value shows it. The popup is placed with the moveX and moveY from the most recent
     * touch, so onTouchListener has to run on the same view before this.
     */
    final void showPopupWindow(View anchor, final int position, final int type) {
        final View contentView = LayoutInflater.from(context).inflate(R.layout.pop_item_copy_delete, null);

        final PopupWindow window = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                true);

        // A fully transparent background gives the popup a non-null background drawable, so it can
        // be dismissed by touches outside it and by back, with no visible fill.
        ColorDrawable dw = new ColorDrawable(Color.argb(0, 0, 0, 0));
        window.setBackgroundDrawable(dw);

        window.setFocusable(true);
        // Returning false lets every touch reach the popup's own views as usual.
        window.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        // 设置监听
        View copy = ViewCache.findViewCached(contentView, R.id.btn_copy);
        // The delete button is wired for every row type. Only copy depends on type.
        TextView delete = ViewCache.findViewCached(contentView, R.id.btn_delete);
        if (type == 1) {
            copy.setVisibility(View.GONE);
        } else {
            copy.setVisibility(View.VISIBLE);
            copy.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // position is captured when the popup opens, so the copy comes from whatever
                    // row sits at that index when the button is tapped.
                    String str = listDate.get(position).body;
                    ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    // The body is run through FaceUtils before copying, so the clipboard gets the
                    // parsed text rather than the raw stored string.
                    cmb.setText(FaceUtils.replaceTagsWithFaceText(str));
                    ToastUtils.showShortToast(context, "已复制");
                    window.dismiss();
                }
            });
        }
        delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Playback stops first if the deleted row is the one playing, so no sound or
                // animation is left tied to a row that no longer exists.
                if (playingPosition == position) {
                    AudioPlayer.release();
                    playingPosition = -1;
                }
                final GroupChatMessage message = listDate.get(position);

                final MainMessageList list = new MainMessageList();
                // The conversation summary is rewritten only when the deleted row is the last row
                // shown and the DAO finds no later message. The summary then falls back to the
                // message before it, or keeps only from_type when there is none. Only body, time
                // and msg_count are written.
                GroupChatDao.getNextChat(chatGroupImId, message, new OnDaoReturnObjListener() {
                    @Override
                    public void onCallback(Object object) {
                        GroupChatMessage nextMessage = (GroupChatMessage) object;
                        if (position == listDate.size() - 1 && nextMessage == null) {
                            GroupChatDao.getPrevChat(chatGroupImId, message, new OnDaoReturnObjListener() {
                                @Override
                                public void onCallback(Object object) {
                                    GroupChatMessage prevMessage = (GroupChatMessage) object;
                                    if (prevMessage == null) {
                                        list.from_type = chatGroupImId;
                                    } else {
                                        list.from_type = chatGroupImId;
                                        list.time = prevMessage.time;
                                        // Voice and image messages have no readable body, so
                                        // bracketed placeholder text stands in for them in the
                                        // summary.
                                        if ("audio".equals(prevMessage.newstype)) {
                                            list.body = "[语音]";
                                        } else if ("image".equals(prevMessage.newstype)) {
                                            list.body = "[图片]";
                                        } else {
                                            list.body = prevMessage.body;
                                        }
                                    }
                                    MessageListDao.saveOrUpdate(list, null, "body", "time", "msg_count");
                                }
                            });
                        }
                    }
                });

                // Runs after the DAO delete. All list and view changes happen only on success, but
                // the popup is dismissed either way.
                final OnDaoListener onDeleted = new OnDaoListener() {
                    @Override
                    public void onCallback(boolean success) {
                        if (success) {
                            // newstype must be non-null here, because equals is called on it
                            // directly.
                            if (message.newstype.equals("image")) {
                                // Removing the image keeps TeamChatActivity.imageMessages aligned with
                                // getImgPosition. The loop breaks right after remove because
                                // continuing a for-each after a removal would throw
                                // ConcurrentModificationException.
                                for (GroupChatMessage msg : TeamChatActivity.imageMessages) {
                                    if (message.newsId.equals(msg.newsId)) {
                                        TeamChatActivity.imageMessages.remove(msg);
                                        break;
                                    }
                                }
                            }

                            if (deleMsgListener != null) {
                                // The delete event is posted only when a DeleMsgListener has been
                                // set, so the two notifications always go out together.
                                EventBus.getDefault().post(new EventEntity("EVENT_KEY_DELETE_TEAM_CHAT_MSG", message.newsId));
                            }
                            // The row is removed by index only after the DAO reports success.
                            // Afterwards the list is refreshed.
                            listDate.remove(position);
                            // Rows after the removed one move up by one. If the playing row was at
                            // 7 and row 3 is deleted, playingPosition becomes 6 and still points
                            // at the same voice message.
                            if (playingPosition > position) {
                                playingPosition--;
                            }

                            notifyDataSetChanged();

                            if (deleMsgListener != null) {
                                deleMsgListener.onDeleteMsg();
                            }
                        }

                        window.dismiss();
                    }
                };

                // An id of 0 is treated as not known yet. The adapter reloads the latest
                // listDate.size() messages into listDate and reads the id at the same position, so
                // it relies on the reloaded rows lining up with the ones shown.
                if (message.id == 0) {
                    GroupChatDao.getMostRecent(chatGroupImId, listDate.size(), new OnDaoFindListener() {
                        @Override
                        public void onCallback(final List list) {
                            listDate.clear();
                            listDate.addAll(list);
                            message.id = listDate.get(position).id;
                            GroupChatDao.deleteMessage(message.id, onDeleted);
                        }
                    });
                } else {
                    GroupChatDao.deleteMessage(message.id, onDeleted);
                }
            }
        });

        // Offsets are measured from the anchor's bottom-left corner. moveY is negated so the popup
        // rises from the anchor's bottom toward the finger.
        window.showAsDropDown(anchor, moveX, -moveY);
    }

    @Override
    public int getCount() {
        return listDate.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The row index doubles as the item id, so ids are not stable across inserts or deletes.
        return position;
    }

    // 本人：图片 0、语音 1、文本 2；他人：图片 3、语音 4、文本 5；系统消息 6
    @Override
    public int getItemViewType(int position) {
        // A sender id equal to IMid gives the own-message code. Any other non-empty sender gives
        // the other-user code. An empty sender, an unknown newstype or an empty list all give 6.
        // For example, "audio" from IMid gives 1, and "image" from another id gives 3.
        if (listDate != null && listDate.size() > 0) {
            GroupChatMessage message = listDate.get(position);
            String fromID = message._from;
            String type = message.newstype;
            if ("text".equals(type)) {
                if (IMid.equals(fromID)) {
                    return 2;
                } else if (!StringUtil.isEmpty(fromID)) {
                    return 5;
                }
            } else if ("image".equals(type)) {
                if (IMid.equals(fromID)) {
                    return 0;
                } else if (!StringUtil.isEmpty(fromID)) {
                    return 3;
                }
            } else if ("audio".equals(type)) {
                if (IMid.equals(fromID)) {
                    return 1;
                } else if (!StringUtil.isEmpty(fromID)) {
                    return 4;
                }
            }
        }

        return 6;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Since getViewTypeCount reports seven types, the ListView hands back only a convertView
        // inflated for the same type, so each case can reuse its layout's child views.
        int type = getItemViewType(position);
        final GroupChatMessage message = listDate.get(position);

        switch (type) {
            case 0: // 本人图片
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_chat_img_from_me, null);
                }

                View sendOkMe = ViewCache.findViewCached(convertView, R.id.send_ok_me);
                View sendErrorMe = ViewCache.findViewCached(convertView, R.id.send_error_me);
                // The last argument is a send-state type code: 0 for image, 1 for voice and 2 for
                // text. setSendState uses it to pick the timeout.
                setSendState(message, sendOkMe, sendErrorMe, 0);

                ImageView imgMe = ViewCache.findViewCached(convertView, R.id.img_content);

                // The display size comes from the size encoded in the image URL, scaled by
                // scaleSize, and is set before loading so the row keeps its height while the
                // image loads.
                ImageSize s = DeviceUtils.scaleSize(UrlUtils.parseImageSize(message.imgUrl_local));
                LinearLayout.LayoutParams params0 = (LinearLayout.LayoutParams) imgMe.getLayoutParams();

                params0.width = s.width;
                params0.height = s.height;

                imgMe.setLayoutParams(params0);

                // The user's own images are loaded from the local file named in imgUrl_local,
                // never from the network.
                imageLoader.displayImage("file://" + UrlUtils.parseMyUrl(message.imgUrl_local), imgMe, optionsImg);
                // Views are recycled, so the ItemTag is replaced on every bind. The touch, click
                // and long-click listeners read the current position from it.
                imgMe.setTag(new PersonalChatAdapter.ItemTag(null, position));
                imgMe.setOnClickListener(imgClickListener);
                imgMe.setOnTouchListener(onTouchListener);
                imgMe.setOnLongClickListener(onLongClickListener);
                break;
            case 1: // 本人语音
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_chat_audio_from_me, null);
                }

                View sendErrorMe1 = ViewCache.findViewCached(convertView, R.id.send_error_me);
                View sendOkMe1 = ViewCache.findViewCached(convertView, R.id.send_ok_me);
                TextView audioTime1 = ViewCache.findViewCached(convertView, R.id.audio_duration);
                audioTime1.setText(message.audiotime + "''");
                setSendState(message, sendOkMe1, sendErrorMe1, 1);

                // 动态调整播放条的长度
                View layout1 = ViewCache.findViewCached(convertView, R.id.voice_play_layout);
                try {
                    ViewGroup.LayoutParams params1 = layout1.getLayoutParams();
                    // The width grows linearly with duration. For 10 seconds with min 270 and max
                    // 432 it is 270 + 432 / 60 × 10 = 342 px, and for 60 seconds it is 702 px. A
                    // non-numeric audiotime throws and is caught, so the bar keeps whatever width
                    // the recycled view already had.
                    int itemWidth = (int) (mMinItemWith + mMaxItemWith / 60f * Integer.valueOf(message.audiotime));
                    params1.width = itemWidth;
                    layout1.setLayoutParams(params1);
                } catch (Exception e) {
                    // ignore
                }

                final ImageView playView1 = ViewCache.findViewCached(convertView, R.id.img_content);
                // Only the row at playingPosition gets the animation drawable, and it is started
                // here. Every notifyDataSetChanged rebinds, so the animation moves when
                // playingPosition changes.
                if (position == playingPosition) {
                    playView1.setImageResource(R.drawable.anim_chat_voice_me);
                    ((AnimationDrawable) playView1.getDrawable()).start();
                } else {
                    playView1.setImageResource(R.mipmap.img_voice_play_me);
                }
                // The tag carries the play icon as well as the position, so audioClickListener can
                // reset that icon when playback completes or fails.
                layout1.setTag(new PersonalChatAdapter.ItemTag(playView1, position));
                layout1.setTag(new PersonalChatAdapter.ItemTag(playView1, position));

                layout1.setOnClickListener(audioClickListener);
                layout1.setOnTouchListener(onTouchListener);
                layout1.setOnLongClickListener(onLongClickListener);
                break;
            case 2: // 本人文本
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_chat_text_from_me, null);
                }

                TextView content_me = ViewCache.findViewCached(convertView, R.id.tv_content);
                content_me.setText(FaceUtils.replaceTagsWithFaceText(message.body));
                content_me.setTag(new PersonalChatAdapter.ItemTag(null, position));
                content_me.setOnTouchListener(onTouchListener);
                content_me.setOnLongClickListener(onLongClickListener);

                View sendErrorMe2 = ViewCache.findViewCached(convertView, R.id.send_error_me);
                View sendOkMe2 = ViewCache.findViewCached(convertView, R.id.send_ok_me);
                setSendState(message, sendOkMe2, sendErrorMe2, 2);
                break;
            case 3: // 他人图片
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_chat_img_from_other, null);
                }

                ImageView imgOther = ViewCache.findViewCached(convertView, R.id.img_content);

                // Images from other users take their size from the remote URL, not a local one.
                ImageSize s1 = DeviceUtils.scaleSize(UrlUtils.parseImageSize(message.imgUrl));
                LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) imgOther.getLayoutParams();

                params3.width = s1.width;
                params3.height = s1.height;

                imgOther.setLayoutParams(params3);

                // If the image is cached on disk it is loaded from the file. If not, a download is
                // queued and the remote URL is shown meanwhile. An empty parsed URL becomes "", so
                // the loader shows the empty-URI placeholder.
                String url = UrlUtils.parseMyUrl(message.imgUrl);
                if (!TextUtils.isEmpty(url)) {
                    File imgFile = DanceFileUtil.getChatImg(url);
                    if (!imgFile.exists()) {
                        Logger.d("文件未存在");
                        DownLoadInfo info = new DownLoadInfo(url, 0);
                        DownloadManager.addDownloadTask(info);
                    } else {
                        url = "file://" + imgFile.getAbsolutePath();
                    }
                } else {
                    url = "";
                }
                imageLoader.displayImage(url, imgOther, optionsImg);
                imgOther.setTag(new PersonalChatAdapter.ItemTag(null, position));
                imgOther.setOnClickListener(imgClickListener);
                imgOther.setOnTouchListener(onTouchListener);
                imgOther.setOnLongClickListener(onLongClickListener);
                break;
            case 4: // 他人语音
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_chat_audio_from_other, null);
                }

                TextView audioTime3 = ViewCache.findViewCached(convertView, R.id.audio_duration);
                View watch = ViewCache.findViewCached(convertView, R.id.iv_unwatch);
                // The unheard marker shows until already_seen is set, which happens when the clip
                // is first played.
                boolean isWatch = message.already_seen;
                if (isWatch) {
                    watch.setVisibility(View.GONE);
                } else {
                    watch.setVisibility(View.VISIBLE);
                }

                audioTime3.setText(message.audiotime + "''");

                // 动态调整播放条的长度
                View layout2 = ViewCache.findViewCached(convertView, R.id.voice_play_layout);
                try {
                    ViewGroup.LayoutParams params = layout2.getLayoutParams();
                    int itemWidth = (int) (mMinItemWith + mMaxItemWith / 60f * Integer.valueOf(message.audiotime));
                    params.width = itemWidth;
                    layout2.setLayoutParams(params);
                } catch (Exception e) {
                    // ignore
                }

                // This play icon is found with findViewById directly, not through ViewCache as in
                // the user's own voice row.
                final ImageView playView2 = (ImageView) convertView.findViewById(R.id.img_content);
                if (position == playingPosition) {
                    playView2.setImageResource(R.drawable.anim_chat_voice_other);
                    ((AnimationDrawable) playView2.getDrawable()).start();
                } else {
                    playView2.setImageResource(R.mipmap.img_voice_play_other);
                }
                layout2.setTag(new PersonalChatAdapter.ItemTag(playView2, position));
                layout2.setOnClickListener(audioClickListener);
                layout2.setOnTouchListener(onTouchListener);
                layout2.setOnLongClickListener(onLongClickListener);
                break;
            case 5: // 他人文本
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_chat_text_from_other, null);
                }

                // Rows from other users have no send-state views, so setSendState is not called
                // for them.
                TextView content_other = ViewCache.findViewCached(convertView, R.id.tv_content);
                content_other.setText(FaceUtils.replaceTagsWithFaceText(message.body));
                content_other.setTag(new PersonalChatAdapter.ItemTag(null, position));
                content_other.setOnTouchListener(onTouchListener);
                content_other.setOnLongClickListener(onLongClickListener);
                break;
            case 6: // 聊天系统消息
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_chat_msg_from_system, null);
                }
                // System rows skip the head, name and badge block below because their type is 6.
                TextView tv_sysmsg = ViewCache.findViewCached(convertView, R.id.tv_sysmsg);
                tv_sysmsg.setText(message.body);
                break;
            default:
                break;
        }

        // Name and head are made visible on every bind, since a recycled view of the same type may
        // have come from any row.
        if (type != 6) {
            View headView = ViewCache.findViewCached(convertView, R.id.chat_item_head);
            TextView tv_starter = (TextView) ViewCache.findViewCached(convertView, R.id.tv_starter);
            TextView chat_item_name = (TextView) ViewCache.findViewCached(convertView, R.id.chat_item_name);

            headView.setVisibility(View.VISIBLE);
            chat_item_name.setVisibility(View.VISIBLE);

            chat_item_name.setText(message.nick);
            // The badge shows only when the message's uid equals the group creator id. A null
            // creator hides it on every row.
            if (group_creater != null && group_creater.equals(message.uid)) {
                tv_starter.setVisibility(View.VISIBLE);
            } else {
                tv_starter.setVisibility(View.GONE);
            }


            ImageView head_icon = (ImageView) ViewCache.findViewCached(convertView, R.id.iv_head_icon);

            // The user's own rows take the avatar from the stored profile, not from the message,
            // so an avatar change shows on older own messages too.
            if (IMid.equals(message._from)) {
                imageLoader.displayImage(myAvatar, head_icon, optionsHead);
            } else {
                imageLoader.displayImage(message.avatar, head_icon, optionsHead);
            }

            head_icon.setTag(new PersonalChatAdapter.ItemTag(null, position));
            head_icon.setOnClickListener(headClickListener);
        }

        // A time label shows on the first row and wherever the gap from the previous row is five
        // minutes or more, or negative. With the previous message at 10:00:00, one at 10:04:59
        // hides its label, while one at 10:05:00 has a gap of exactly 300000 ms and shows it. A
        // time that fails to parse leaves the label as the recycled view had it.
        TextView chat_time = (TextView) ViewCache.findViewCached(convertView, R.id.tv_time);
        try {
            long mtime = Long.parseLong(message.time);
            if (position != 0) {
                long time2 = Long.parseLong(listDate.get(position - 1).time);
                if (mtime - time2 < 5 * 60 * 1000 && mtime - time2 >= 0) {
                    chat_time.setVisibility(View.GONE);
                } else {
                    String showTime = DateUtil.getDate(mtime);
                    chat_time.setText(showTime);
                    chat_time.setVisibility(View.VISIBLE);
                }
            } else {
                String showTime = DateUtil.getDate(mtime);
                chat_time.setText(showTime);
                chat_time.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            // ignore
        }
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every code from getItemViewType, 0 to 6, or the recycler could hand a view of
        // the wrong layout to getView.
        return 7;
    }

    /**
     * Returns true after closing the enlarged photo view when one is held, consuming the back
     * press. Otherwise it returns false so the caller handles back.
     */
    public boolean onBackPressed() {
        if (smoothPhotoView != null) {
            smoothPhotoView.close();
            return true;
        }
        return false;
    }

    /**
     * Opens the sender's profile, but only when the message has a uid. Both uid and the chat
     * sender id are passed to it.
     */
    private View.OnClickListener headClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            PersonalChatAdapter.ItemTag tag = (PersonalChatAdapter.ItemTag) v.getTag();
            int po = tag.position;
            GroupChatMessage message = listDate.get(po);
            if (!StringUtil.isEmpty(message.uid)) {
                Intent intent = new Intent(context, PersonalInfoActivity.class);
                intent.putExtra("user_id", message.uid);
                intent.putExtra("m_user_id", message._from);
                intent.putExtra("isFromChat", false);
                context.startActivity(intent);
            }
        }
    };

    /**
     * Turns the tapped row's position into the index within TeamChatActivity.imageMessages and
     * sends that index to the image viewer. An image that is not in the shared list sends -1.
     */
    private View.OnClickListener imgClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PersonalChatAdapter.ItemTag tag = (PersonalChatAdapter.ItemTag) v.getTag();
            int p = tag.position;
            Logger.d("点击的position :" + p);

            p = getImgPosition(p);
            Logger.d("p : " + p);

            Intent intent = new Intent(context, ViewPagerActivity.class);
            intent.putExtra("type", 1);
            intent.putExtra("position", p);
            context.startActivity(intent);
        }
    };

    class SmoothPhotoViewClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            ((SmoothPhotoView) v).close();
        }

    }

    /**
     * Runs on touch down, before the long press fires, and records where the popup should go. It
     * returns false so click and long-click handling still go ahead.
     */
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            PersonalChatAdapter.ItemTag tag = (PersonalChatAdapter.ItemTag) v.getTag();
            int position = tag.position;

            int typeItem = getItemViewType(position);

            int[] location = new int[2];
            v.getLocationInWindow(location);
            int x = location[0];
            int y = location[1];

            int rawX = (int) event.getRawX();
            int rawY = (int) event.getRawY();

            int height = v.getBottom() - v.getTop();

            // moveX is the finger's distance from the view's left edge, less rightOffset for text
            // rows (types 2 and 5) and leftOffset for all others.
            moveX = rawX - x - (2 == typeItem || 5 == typeItem ? rightOffset : leftOffset);
            // Say the view is at y 500, 200 px high, the finger is at rawY 550 and bottomOffset is
            // 183. Then moveY is 500 + 200 − 550 + 183 = 333, and the popup sits 333 px above the
            // view's bottom, 183 px above the finger.
            moveY = y + height - rawY + bottomOffset;// 弹窗的底部，减去，手指按下的位置，在y轴上移动的距离
            return false;
        }
    };

    private View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            PersonalChatAdapter.ItemTag tag = (PersonalChatAdapter.ItemTag) v.getTag();
            int position = tag.position;

            GroupChatMessage message = listDate.get(position);

            int typeItem = getItemViewType(position);

            // Text rows (types 2 and 5) pass 2, which shows the copy button. Image and voice rows
            // pass 1, which hides it.
            int viewType = 1;

            if (2 == typeItem || 5 == typeItem) {
                viewType = 2;
            }

            showPopupWindow(v, position, viewType);
            // Returning true consumes the long press, so no click follows it when the finger
            // lifts.
            return true;
        }
    };

    private View.OnClickListener audioClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The position and icon come from the tag set during the last bind of this view.
            final PersonalChatAdapter.ItemTag tag = (PersonalChatAdapter.ItemTag) v.getTag();
            final ImageView audioImg = tag.image;
            final int position = tag.position;

            final int typeItem = getItemViewType(position);

            try {
                // Tapping the row that is playing stops it. Tapping any other row makes that row
                // the playing one before playback starts, and the rebind shows its animation at
                // once.
                if (playingPosition == position) {
                    playingPosition = -1;
                    AudioPlayer.release();
                    notifyDataSetChanged();
                } else {
                    playingPosition = position;
                    notifyDataSetChanged();

                    String url = null;
                    // For other users' clips a cached file is played if it exists. If not, a
                    // download is queued and the remote URL is passed to the player. An empty
                    // audioUrl leaves url null.
                    if (4 == typeItem) {
                        GroupChatMessage message = listDate.get(position);
                        url = message.audioUrl;

                        if (!TextUtils.isEmpty(url)) {
                            File audioFile = DanceFileUtil.getAudio(url);
                            if (!audioFile.exists()) {
                                Logger.d("进行下载语音");
                                DownLoadInfo info = new DownLoadInfo(url, 1);
                                DownloadManager.addDownloadTask(info);
                            } else {
                                Logger.d("语音已经存在");
                                url = Uri.fromFile(audioFile).toString();
                            }
                        } else {
                            url = null;
                        }
                    } else if (1 == typeItem) {
                        // The user's own clips are played from the local path stored when they
                        // were recorded.
                        GroupChatMessage message = listDate.get(position);
                        url = message.audioUrl_local;
                    }

                    AudioPlayer.play(url, new MediaPlayer.OnCompletionListener() {

                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            if (4 == typeItem) {
                                audioImg.setImageResource(R.mipmap.img_voice_play_other);
                            } else if (1 == typeItem) {
                                audioImg.setImageResource(R.mipmap.img_voice_play_me);
                            }
                            playingPosition = -1;
                            notifyDataSetChanged();
                        }
                    });

                    if (4 == typeItem) {
                        GroupChatMessage message = listDate.get(position);
                        // The seen flag is set in memory before the DAO write, so later binds
                        // already hide the marker. Another rebind follows only if the write
                        // succeeds.
                        if (!message.already_seen) {
                            message.already_seen = true;
                            GroupChatDao.updateWatchState(message, new OnDaoListener() {
                                @Override
                                public void onCallback(boolean success) {
                                    if (success) {
                                        notifyDataSetChanged();
                                    }
                                }
                            });
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception while starting playback resets the icon and playingPosition, so no
                // row is left looking as if it were playing.
                if (4 == typeItem) {
                    audioImg.setImageResource(R.mipmap.img_voice_play_other);
                } else if (1 == typeItem) {
                    audioImg.setImageResource(R.mipmap.img_voice_play_me);
                }
                playingPosition = -1;
                notifyDataSetChanged();
            }

        }
    };

    /**
     * Besides its own callback, this listener's presence decides whether the delete event is
     * posted on EventBus.
     */
    DeleMsgListener deleMsgListener;

    public void setDeleteMSGListener(DeleMsgListener listener) {
        this.deleMsgListener = listener;
    }

    public interface DeleMsgListener {
        void onDeleteMsg();
    }

    ReSendMsgListener reSendMsgListener;

    public void setReSendMsgListener(ReSendMsgListener listener) {
        this.reSendMsgListener = listener;
    }

    public interface ReSendMsgListener {
        void onReSendMsg(GroupChatMessage message);
    }

    /**
     * Only a message in send state 2 asks for confirmation. It goes to reSendMsgListener only on
     * the positive button, and nothing happens when no listener is set.
     */
    private View.OnClickListener reSendListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final GroupChatMessage tag = (GroupChatMessage) v.getTag();
            if (2 == tag.send_state) {
                IDialog.getInstance().showChooseDialog(context, "", "重发该消息？", new DialogCallBack() {
                    @Override
                    public void onClick(int which) {
                        if (which == AlertDialog.BUTTON_POSITIVE) {
                            if (reSendMsgListener != null) {
                                reSendMsgListener.onReSendMsg(tag);
                            }
                        }
                    }
                });
            }
        }
    };

    /**
     * Shows send progress for the user's own rows from message.send_state. State 0 shows sendOk
     * unless the message has passed its timeout, state 1 hides both views and state 2 shows the
     * resend view. The timeout depends on type: 30 s for text (2), 80 s for images (0) and 50 s
     * for voice (1). Any other type code never times out.
     */
    public void setSendState(GroupChatMessage message, View sendOk, View sendAgain, int type) {
        boolean error = false;
        switch (message.send_state) {
            case 0:
                // 发送中的消息超过时限仍未成功，视为发送失败
                try {
                    long msgTime = Long.parseLong(message.time);
                    if (2 == type) {
                        // With type 0, an image still in state 0 after 90 seconds exceeds the
                        // 80-second limit, so it is marked failed.
                        error = System.currentTimeMillis() - msgTime > 30 * 1000;
                    } else if (0 == type) {
                        error = System.currentTimeMillis() - msgTime > 80 * 1000;
                    } else if (1 == type) {
                        error = System.currentTimeMillis() - msgTime > 50 * 1000;
                    }

                } catch (Exception e) {
                    // ignore
                }
                // A timed-out message is switched to state 2 in memory and in the DAO, so later
                // binds take the case 2 branch directly. A time that cannot be parsed leaves error
                // false.
                if (error) {
                    sendOk.setVisibility(View.INVISIBLE);
                    sendAgain.setVisibility(View.VISIBLE);
                    message.send_state = 2;
                    // The write uses the current user id with its suffix, built the same way as
                    // IMid.
                    GroupChatDao.updateSendState(message, DeviceUtils.addMarkSuffix(SPEngine.getSPEngine().getUserInfo().getMUserId()), null);
                } else {
                    sendOk.setVisibility(View.VISIBLE);
                    sendAgain.setVisibility(View.INVISIBLE);
                }
                break;
            case 1:
                sendOk.setVisibility(View.INVISIBLE);
                sendAgain.setVisibility(View.INVISIBLE);
                break;
            case 2:
                sendOk.setVisibility(View.INVISIBLE);
                sendAgain.setVisibility(View.VISIBLE);
                break;
        }
        // The resend view carries the message itself as its tag, not an ItemTag, so reSendListener
        // casts it to GroupChatMessage.
        sendAgain.setTag(message);
        sendAgain.setOnClickListener(reSendListener);
    }
}
