/*
 * Binds a list of dance-circle posts to ListView rows and picks one of five row layouts for each
 * post: an empty or placeholder row, a plain post, a text-or-picture post, a video post or a live
 * share. getView inflates a layout only for a new row and caches its child views in a
 * CircleViewHolder. It then fills the author, time, text, likes, comments and media, and stores
 * the row position and other values as view tags. The shared click listeners read those tags back
 * to find the post in dataList. Like, delete and comment-delete taps call the group API, and their
 * callback classes find the post by id, change dataList in place and call notifyDataSetChanged
 * once the server reports success. The current user's id is read from UserPrefs each time a row is
 * bound or clicked.
 */
package com.dralevo.squaredance.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.activity.CircleDetailActivity;
import com.dralevo.squaredance.activity.UserCircleActivity;
import com.dralevo.squaredance.activity.VideoPlayerActivity;
import com.dralevo.squaredance.activity.WebBannerActivity;
import com.dralevo.squaredance.activity.temp.SendDynamicActivity;
import com.dralevo.squaredance.api.ErrorReporter;
import com.dralevo.squaredance.api.ImageSize;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.api2.XmppMessageHelper;
import com.dralevo.squaredance.bean.EventEntity;
import com.dralevo.squaredance.clickspan.ClickableLinkMovement;
import com.dralevo.squaredance.clickspan.ItemCallback;
import com.dralevo.squaredance.clickspan.PairCallback;
import com.dralevo.squaredance.dialog.DialogClickListener;
import com.dralevo.squaredance.dialog.DialogFactory;
import com.dralevo.squaredance.entity.BaseEntity;
import com.dralevo.squaredance.entity.CommentItem;
import com.dralevo.squaredance.entity.DanceCircleItem;
import com.dralevo.squaredance.entity.LikeItem;
import com.dralevo.squaredance.http.ResultCallback;
import com.dralevo.squaredance.live.LiveNavigator;
import com.dralevo.squaredance.utils.ListUtil;
import com.dralevo.squaredance.utils.DateUtil;
import com.dralevo.squaredance.util.ImageLoader;
import com.dralevo.squaredance.util.ImageUrlUtils;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.util.StringUtil;
import com.dralevo.squaredance.util.ToastUtils;
import com.dralevo.squaredance.util.TrackingConstants;
import com.dralevo.squaredance.util.ViewUtils;
import com.dralevo.view.MyNotScrollListView;
import com.dralevo.view.LikeListView;
import com.dralevo.view.LongPressCheckable;
import com.dralevo.view.MultiImageView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class CircleAdapter extends BaseAdapter {

    /**
     * The same list object the caller passed to setDataList. Like, comment and delete callbacks
     * add to and remove from it directly.
     */
    private List<DanceCircleItem> dataList;

    Context context;

    /**
     * When true, every row shows userNickname and userAvatar instead of the post's author, avatar
     * taps do nothing, and the empty row shows a tip instead of the send button.
     */
    boolean selfMode;

    /**
     * Only read together with selfMode, to decide what the empty row shows when it is inflated.
     */
    private boolean loading;

    OnItemActionListener itemActionListener;

    OnCommentActionListener commentActionListener;

    /**
     * Compared in openUserCircle so that, in selfMode, a tap on this user's own name does not open
     * their circle again.
     */
    private String currentUserId;

    private String userNickname;

    private String userAvatar;

    private MultiImageView.OnItemClickListener imageClickListener = null;

    /**
     * When set, getCount reports one placeholder row while there are no posts.
     */
    private boolean showPlaceholder;

    private DeleteClickListener deleteClickListener;

    private ReplyClickListener replyClickListener;

    private VideoClickListener videoClickListener;

    private LiveClickListener liveClickListener;

    /**
     * Runs on the main looper. Each message carries a long-pressed comment row, and handling it
     * resets that row's highlight.
     */
    private Handler handler;

    /**
     * Long-press menu for the user's own comments. The menu listeners switch on index 0 for copy
     * and 1 for delete, so the order of these entries must stay as it is.
     */
    List<String> ownerMenuItems;

    /**
     * Menu for other people's comments and for post text. It has only index 0, copy.
     */
    List<String> otherMenuItems;

    public List<DanceCircleItem> getDataList() {
        return dataList;
    }

    /**
     * The adapter keeps the caller's list itself, so its own removals change that list too. Each
     * item's like list is de-duplicated on set, and a null list is accepted and shown as empty.
     */
    public void setDataList(List<DanceCircleItem> datas) {
        dataList = datas;
        if (datas != null) {
            Logger.d("CircleAdapter", "datas--size" + datas.size());
            for (DanceCircleItem data : datas) {
                if (data != null) {
                    if (data.like_list != null) {
                        ListUtil.removeRepeat(data.like_list);
                    }
                }
            }
        }
    }

    public void setShowPlaceholder(boolean enable) {
        if (this.showPlaceholder != enable) {
            this.showPlaceholder = enable;
        }
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setSelfMode(boolean selfMode) {
        this.selfMode = selfMode;
    }

    public void setCurrentUserId(String currentUserId) {
        this.currentUserId = currentUserId;
    }

    public void setUserNickname(String userNickname) {
        this.userNickname = userNickname;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    /**
     * Builds both menus and the delete and reply listeners that all rows share. The video and live
     * listeners are created only when a row of that type is first inflated.
     */
    public CircleAdapter(Context context) {
        this.context = context;
        ownerMenuItems = new ArrayList<>();
        ownerMenuItems.add("复制");
        ownerMenuItems.add("删除");

        otherMenuItems = new ArrayList<>();
        otherMenuItems.add("复制");

        deleteClickListener = new DeleteClickListener();
        replyClickListener = new ReplyClickListener();

        // Binding to the main looper makes the delayed message sent by commentLongClickListener
        // run on the UI thread, which it needs because it changes views.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.obj instanceof View) {
                    // clear background from long click
                    View v = (View) msg.obj;
                    // A colour of 0 is fully transparent, which removes the pressed background.
                    v.setBackgroundColor(0);
                    View content = v.findViewById(R.id.commentTv);
                    // The comment text view keeps its ClickableLinkMovement as its plain tag.
                    // Clearing it removes the span highlight left behind by the press.
                    if (content != null && content.getTag() instanceof ClickableLinkMovement) {
                        ClickableLinkMovement move = (ClickableLinkMovement) content.getTag();
                        move.clearHighlight();
                    }
                }
            }
        };
    }

    /**
     * Returns a layout code from 0 to 4. The checks run in priority order: a post with live share
     * data is type 4 even if it also has a video id or pictures, and a post with a video id is
     * type 3 even if it has pictures. For example, a post with three picture URLs, an empty
     * video_id and no dyna_para gives 2, and a post with no pictures and no content gives 1. When
     * there are no posts, every position is 0.
     */
    public int getItemViewType(int position) {
        int type = 0;
        if (dataList == null || dataList.size() == 0) {
            if (selfMode && !loading) {
                type = 0;
            }
        } else {
            DanceCircleItem item = dataList.get(position);
            // A post whose type is MSG_CIRCLE_ONE uses the empty layout, and getView binds nothing
            // into it.
            if (item.type != null && item.type.equals("MSG_CIRCLE_ONE")) {
                // type:MSG_CIRCLE_ONE
                type = 0;
            } else {
                if (item.dyna_para != null && item.dyna_para.para != null) {
                    // 直播
                    type = 4;
                } else if (!TextUtils.isEmpty(item.video_id)) {
                    // 视频
                    type = 3;
                } else if ((item.pic_list != null && item.pic_list.size() > 0) || !TextUtils.isEmpty(item.content)) {
                    type = 2;
                } else {
                    type = 1;
                }
            }

        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the number of codes getItemViewType can return (0 to 4). Otherwise the
        // ListView can hand getView a recycled view of the wrong layout.
        return 5;
    }

    @Override
    public int getCount() {
        // With posts there is one row per post. With none there is one placeholder row if
        // showPlaceholder is set, otherwise zero. For example, an empty or null list with
        // showPlaceholder true gives 1.
        return dataList != null && dataList.size() > 0 ? dataList.size() : (showPlaceholder ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The video box size. It is computed from the first video row that is inflated and then shared
     * by every later video row, so all video thumbnails get the same size.
     */
    LinearLayout.LayoutParams videoLayoutParams;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The ListView only passes a convertView built for the same view type, so a recycled view
        // already has the layout this type needs and keeps its holder in its tag.
        View v = convertView;
        CircleViewHolder holder = null;
        int type = getItemViewType(position);
        if (convertView == null) {
            holder = new CircleViewHolder();
            switch (type) {
                default:
                    v = View.inflate(context, R.layout.adapter_circle_item_default, null);
                    break;
                // The empty row fills in the avatar, nickname and tip or send button only at
                // inflate time. If selfMode, loading or the user details change later, a recycled
                // empty row keeps its old content.
                case 0:
                    v = View.inflate(context, R.layout.adapter_circle_nodata, null);
                    ImageView iv_send_dynamic = (ImageView) v.findViewById(R.id.iv_send_dynamic);

                    holder.avatarView = (ImageView) v.findViewById(R.id.riv_head);
                    if (!StringUtil.isEmpty(userAvatar)) {
                        ImageLoader.loadCircle(context, ImageUrlUtils.stripQuery(userAvatar), holder.avatarView);
                    }

                    holder.nicknameView = (TextView) v.findViewById(R.id.tv_nick_name);
                    if (!StringUtil.isEmpty(userNickname)) {
                        holder.nicknameView.setText(userNickname);
                    }

                    // In the user's own circle with loading finished, the row shows a "no posts
                    // yet" tip and hides the send button. Otherwise the button opens the compose
                    // screen.
                    if (selfMode && !loading) {
                        TextView tv_tip = (TextView) v.findViewById(R.id.tv_tip);
                        tv_tip.setText("暂未发表状态");
                        iv_send_dynamic.setVisibility(View.GONE);
                    } else {
                        iv_send_dynamic.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(context, SendDynamicActivity.class);
                                context.startActivity(intent);
                            }
                        });
                    }
                    break;
                case 2:
                    v = View.inflate(context, R.layout.adapter_circle_item_image, null);
                    break;
                case 3:
                    v = View.inflate(context, R.layout.adapter_circle_item_video_url, null);
                    holder.videoContainer = (RelativeLayout) v.findViewById(R.id.rl_video);
                    holder.videoContainer.setBackgroundResource(R.color.bg_gray_press);
                    if (videoLayoutParams == null) {
                        // Width is two thirds of the screen width minus 57 dp, and height is 9/16
                        // of that width, rounded. For example, a 1080 px screen at density 3 gives
                        // a margin of 171, a width of (1080-171)*2/3 = 606 and a height of
                        // 606*9/16+0.5 = 341.
                        int margin = ViewUtils.dpToPx(context, 57.0F);
                        int width = (int) ((ViewUtils.getDisplayMetrics(context).widthPixels - margin) * 2d / 3d);
                        videoLayoutParams = (LinearLayout.LayoutParams) holder.videoContainer.getLayoutParams();
                        videoLayoutParams.width = width;
                        videoLayoutParams.height = (int) (width * 9d / 16d + 0.5d);
                    }
                    holder.videoContainer.setLayoutParams(videoLayoutParams);
                    if (videoClickListener == null) {
                        videoClickListener = new VideoClickListener();
                    }
                    holder.videoContainer.setOnClickListener(videoClickListener);
                    break;
                case 4:
                    v = View.inflate(context, R.layout.adapter_circle_item_zhibo, null);
                    holder.liveContainer = (RelativeLayout) v.findViewById(R.id.rl_video_zhibo);
                    if (liveClickListener == null) {
                        liveClickListener = new LiveClickListener();
                    }
                    holder.liveContainer.setOnClickListener(liveClickListener);
                    break;
            }
            // Types 1 to 4 share the header, like and comment views, so they are looked up here
            // once. A view that a layout lacks comes back null and is only used by the type whose
            // layout has it.
            if (type != 0) {
                holder.avatarView = (ImageView) v.findViewById(R.id.riv_head);
                holder.commentView = (TextView) v.findViewById(R.id.tv_comment);
                holder.contentView = (TextView) v.findViewById(R.id.srtv_content);
                holder.deleteView = (TextView) v.findViewById(R.id.tv_delete);
                holder.likeView = (TextView) v.findViewById(R.id.tv_like);
                holder.timeView = (TextView) v.findViewById(R.id.tv_time);
                holder.commentListView = (MyNotScrollListView) v.findViewById(R.id.commentList);
                holder.likeListView = (LikeListView) v.findViewById(R.id.likeListTv);
                holder.commentContainer = (LinearLayout) v.findViewById(R.id.ll_container);
                holder.divider = v.findViewById(R.id.view_line);
                holder.imageGrid = (MultiImageView) v.findViewById(R.id.multiImageView);
                holder.videoContainer = (RelativeLayout) v.findViewById(R.id.rl_video);
                holder.videoImage = (ImageView) v.findViewById(R.id.iv_video);
                holder.nicknameView = (TextView) v.findViewById(R.id.tv_nick_name);

                // Reuses an adapter already attached to the comment list if there is one, and
                // otherwise creates a new one for this row.
                holder.commentAdapter = (CommentListAdapter) holder.commentListView.getAdapter();
                if (holder.commentAdapter == null) {
                    holder.commentAdapter = new CommentListAdapter(context);
                }

                // Each row gets its own like formatter, which is kept and refilled every time the
                // row is rebound.
                holder.likeAdapter = new LikeTextFormatter();
                if (holder.commentAdapter == null) {
                    holder.commentAdapter = new CommentListAdapter(context);
                }
                holder.likeListView.setAdapter(holder.likeAdapter);
                holder.commentListView.setAdapter(holder.commentAdapter);

                // The same listener objects serve every row. They find their post through the tags
                // set in the binding code below.
                holder.avatarView.setOnClickListener(avatarClickListener);
                holder.deleteView.setOnClickListener(deleteClickListener);
                holder.commentView.setOnClickListener(replyClickListener);

                holder.coverImage = (ImageView) v.findViewById(R.id.iv_icon);
                holder.descView = (TextView) v.findViewById(R.id.tv_desc);
            }
            v.setTag(holder);
        } else {
            holder = (CircleViewHolder) v.getTag();
        }
        // Placeholder rows and type-0 rows are returned without any post data bound into them.
        if (dataList == null || dataList.size() == 0) {
            return v;
        }
        if (type == 0 && dataList.size() > 0) {
            return v;
        }
        DanceCircleItem data = dataList.get(position);
        String nickname = data.nickname;
        String dynaMsg = data.title;
        if (data.dyna_para != null && data.dyna_para.para != null) {

        }

        String avatar = data.avatar;
        // In selfMode the row shows the adapter's user rather than the author fields stored on the
        // post.
        if (selfMode) {
            nickname = userNickname;
            avatar = userAvatar;
        }
        String content = data.content;
        String timestamp = data.creatime;
        List<LikeItem> like_list = data.like_list;
        List<CommentItem> comm_list = data.comm_list;

        boolean like = data.hasLike();
        boolean comment = data.hasComment();

        // The query part of the avatar URL is removed before loading.
        String avatarUrl = ImageUrlUtils.stripQuery(avatar);
        ImageLoader.loadCircle(context, avatarUrl, holder.avatarView);
        holder.avatarView.setTag(R.id.tag_first, position);
        // formatCreateTime gives empty text when the timestamp cannot be parsed, so the time label
        // is simply blank.
        holder.timeView.setText(formatCreateTime(timestamp));

        TextView _contentView = holder.contentView;
        // Only some layouts have a text view, hence the null check. Empty content hides it and
        // removes its listener, so a recycled row does not keep the previous post's tap action.
        if (_contentView != null) {
            if (TextUtils.isEmpty(content)) {
                _contentView.setVisibility(View.GONE);
                _contentView.setOnClickListener(null);
            } else {
                _contentView.setVisibility(View.VISIBLE);
                _contentView.setText(data.faceContent);
                _contentView.setTag(R.id.tag_first, position);
                _contentView.setOnClickListener(contentClickListener);
            }
        }

        // The delete button is shown only on posts whose user_id matches the logged-in user. Its
        // tag is the whole post, so DeleteClickListener needs no position lookup.
        if (data.user_id.equals(UserPrefs.getInstance().getUserInfo().getUserId())) {
            holder.deleteView.setVisibility(View.VISIBLE);

        } else {
            holder.deleteView.setVisibility(View.GONE);
        }
        holder.deleteView.setTag(data);
        // This plain tag is the position that ReplyClickListener reads back.
        holder.commentView.setTag(position);
        // The position is given to the like formatter, and the post id and position to the comment
        // adapter, before their contents are set.
        holder.likeAdapter.setType(position);
        holder.commentAdapter.setContentId(data.dynamic_id);
        holder.commentAdapter.setGroupPosition(position);
        // the container is shown only when there are likes or comments
        if (like || comment) {
            holder.likeListView.setTag(R.id.tag_first, position);
            if (like) {
                // The liker click callback receives a row position and a liker index, and
                // likeItemClickListener resolves both against dataList.
                holder.likeAdapter.setClickListener(likeItemClickListener);
                holder.likeAdapter.setLikes(like_list);
                holder.likeAdapter.displayLikes();
                holder.likeListView.setVisibility(View.VISIBLE);
            } else {
                holder.likeListView.setVisibility(View.GONE);
            }
            if (comment) {
                // The comment adapter gets the full comm_list plus its click callbacks, and is
                // then told to redraw.
                holder.commentAdapter.setComments(comm_list);
                holder.commentAdapter.setSpanCallback(commentNameClickListener);
                holder.commentAdapter.setMoreClickListener(detailClickListener);
                holder.commentAdapter.setItemClickListener(commentClickListener);
                holder.commentAdapter.notifyDataSetChanged();
                holder.commentListView.setVisibility(View.VISIBLE);
                holder.commentListView.setOnItemClickListener(null);
                // The offset is stored as tag_second next to the position, so
                // commentLongClickListener can turn a visible row index into an index in
                // comm_list.
                int offset = holder.commentAdapter.getOffset();
                holder.commentListView.setTag(R.id.tag_first, position);
                holder.commentListView.setTag(R.id.tag_second, offset);
                holder.commentListView.setOnItemLongClickListener(commentLongClickListener);
            } else {
                holder.commentListView.setVisibility(View.GONE);
            }

            holder.commentContainer.setVisibility(View.VISIBLE);
        } else {
            holder.commentContainer.setVisibility(View.GONE);
        }

        holder.nicknameView.setText(nickname);
        // The divider between the like block and the comment block appears only when both are
        // present.
        holder.divider.setVisibility(like && comment ? View.VISIBLE : View.GONE);

        // If the current user is already among the likers, the button shows the cancel label and
        // icon, otherwise the like label and icon. likeClickListener checks the same condition to
        // choose between unlike and like.
        if (data.isCurUserLike(UserPrefs.getInstance().getUserInfo().getUserId())) {
            holder.likeView.setText("取消");
            Drawable right = context.getResources().getDrawable(R.mipmap.icon_zhuye_quxiao);
            // setCompoundDrawables needs bounds set beforehand, so the drawable's own minimum size
            // is used. It goes in the first (left) slot.
            right.setBounds(0, 0, right.getMinimumWidth(),
                    right.getMinimumHeight());
            holder.likeView.setCompoundDrawables(right, null, null, null);
        } else {
            holder.likeView.setText("点赞");
            Drawable right = context.getResources().getDrawable(R.mipmap.icon_zhuye_dianzan);
            right.setBounds(0, 0, right.getMinimumWidth(),
                    right.getMinimumHeight());
            holder.likeView.setCompoundDrawables(right, null, null, null);
        }

        holder.likeView.setTag(R.id.tag_first, position);
        holder.likeView.setOnClickListener(likeClickListener);

        switch (type) {
            case 2:
                List<String> image = data.pic_list;
                if (image != null && image.size() > 0) {
                    holder.imageGrid.setVisibility(View.VISIBLE);
                    // Only a single picture gets a source size, read from its URL. If none can be
                    // read it falls back to 720 x 1280.
                    if (image.size() == 1) {
                        ImageSize size = ImageUrlUtils.parseImageSize(image.get(0));
                        if (size == null) {
                            size = new ImageSize(720, 1280);
                        }
                        holder.imageGrid.setSrcSize(size);
                    }
                    holder.imageGrid.setList(image);
                    // The grid listener is set only when one has been provided, so otherwise the
                    // grid keeps whatever listener it already had.
                    if (imageClickListener != null) {
                        holder.imageGrid.setOnItemClickListener(imageClickListener);
                    }
                } else {
                    holder.imageGrid.setVisibility(View.GONE);
                }
                break;
            case 3:
                // 视频
                holder.videoImage.setImageBitmap(null);
                ImageLoader.loadCropped(context, data.video_img, holder.videoImage);
                // VideoClickListener reads this video id back from the container.
                holder.videoContainer.setTag(data.video_id);
                break;
            case 4:
                // 直播
                holder.liveContainer.setTag(data.dyna_para);
                holder.descView.setText(dynaMsg);
                if (data != null && data.dyna_para != null && data.dyna_para.para != null) {
                    DanceCircleItem.ZhiBoShareDataItem para = data.dyna_para.para;
                    ImageLoader.loadCircle(context, para.cover_pic, holder.coverImage);
                    Logger.i("cover_pic3=>" + para.cover_pic);
                }
                break;
        }

        return v;
    }

    public void setImageClickListener(MultiImageView.OnItemClickListener imageClickListener) {
        this.imageClickListener = imageClickListener;
    }

    /**
     * Opens the circle of the post's author. It does nothing in selfMode, where every row belongs
     * to the same user.
     */
    private View.OnClickListener avatarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!selfMode) {
                int position = (Integer) v.getTag(R.id.tag_first);
                DanceCircleItem item = dataList.get(position);
                openUserCircle(item.user_id, item.nickname, item.avatar);
            }
        }
    };

    /** 打开用户动态 **/
    void openUserCircle(String userId, String nickname, String avatar) {
        // In selfMode, only links to the adapter's own user are skipped. Other users, reached from
        // likes or comment names, still open.
        if (selfMode) {
            if (userId != null && userId.equals(currentUserId)) {
                return;
            }
        }
        Intent intent = new Intent(context, UserCircleActivity.class);
        intent.putExtra("user_id", userId);
        // The nickname and avatar extras are added only when they are not empty. The user_id extra
        // is always added, even when it is null.
        if (!TextUtils.isEmpty(nickname)) {
            intent.putExtra("nickname", nickname);
        }
        if (!TextUtils.isEmpty(avatar)) {
            intent.putExtra("avatar", avatar);
        }
        context.startActivity(intent);
    }

    /**
     * Linear search by dynamic_id that returns null if no post matches. The callbacks use it
     * because positions may have shifted while a request was in flight.
     */
    public DanceCircleItem findItemById(String dynamicId) {
        for (int i = 0; i < dataList.size(); i++) {
            if (dynamicId.equals(dataList.get(i).dynamic_id)) {
                return dataList.get(i);
            }
        }
        return null;
    }

    // 事件接口
    public interface OnItemActionListener {
        void onItemAction(View v, int position);
    }

    // 事件接口
    public interface OnCommentActionListener {
        /**
         * which is the value of the comment view's tag_third, passed through unchanged.
         */
        void onCommentAction(int groupPosition, int position, int which);
    }

    public void setItemActionListener(OnItemActionListener listener) {
        this.itemActionListener = listener;
    }

    public void setCommentActionListener(OnCommentActionListener listener) {
        this.commentActionListener = listener;
    }

    /**
     * 用户点赞类
     */
    View.OnClickListener likeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag(R.id.tag_first);
            DanceCircleItem item = dataList.get(position);
            boolean curUserLike = item.isCurUserLike(UserPrefs.getInstance().getUserInfo().getUserId());
            String contentId = dataList.get(position).dynamic_id;
            if (curUserLike) {
                DynamicLikeCallback callback = new DynamicLikeCallback(contentId, 0);
                ApiManager.getInstance().getGroupApi().likeDynamic(callback, contentId, "2", 0);
            } else {
                DynamicLikeCallback callback = new DynamicLikeCallback(contentId, 1);
                ApiManager.getInstance().getGroupApi().likeDynamic(callback, contentId, "2", 1);
            }
        }

    };

    /**
     * A tap on post text opens a one-entry menu. Index 0 copies faceContent, the text shown in the
     * row, to the clipboard.
     */
    View.OnClickListener contentClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag(R.id.tag_first);
            final DanceCircleItem item = dataList.get(position);

            DialogFactory.getInstance().showListDialog(context, null, otherMenuItems, new DialogClickListener() {
                @Override
                public void onClick(int index) {
                    switch (index) {
                        case 0:
                            ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                            cmb.setText(item.faceContent);// 复制
                            break;
                    }
                }
            });
        }
    };

    /**
     * 点赞列表监听类: a click on a liker opens that user's circle,
     * a click at position -2 opens the dynamic's detail page.
     */
    PairCallback likeItemClickListener = new PairCallback() {
        @Override
        public void onPair(int absPos, int clickPos) {
            // absPos is used as a post position and clickPos as an index into that post's current
            // like_list.
            DanceCircleItem item = dataList.get(absPos);
            if (clickPos != -2) {
                List<LikeItem> likeItems = item.like_list;
                String name = likeItems.get(clickPos).nickname;
                String userId = likeItems.get(clickPos).user_id;
                openUserCircle(userId, name, null);
            } else {
                openDetail(item.dynamic_id);
            }
        }

    };

    /**
     * Parses the string as a long and formats it with DateUtil. Any failure, such as null or
     * non-numeric text, is reported and gives empty text instead of breaking the row.
     */
    public static String formatCreateTime(String timestamp) {
        String text = "";
        try {
            long time = Long.parseLong(timestamp);
            text = DateUtil.getDanceCircleShowTime(time);
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
        return text;
    }

    ItemCallback commentNameClickListener = new ItemCallback() {
        @Override
        public void onItem(Object entity) {
            // The entity passed here is cast to String and used as the commenter's user id.
            String userId = (String) entity;
            openUserCircle(userId, null, null);
        }
    };

    /**
     * Reads the tapped comment view's tags: tag_first holds the comment index, tag_second the post
     * position, tag_third the type, and the plain tag its ClickableLinkMovement. A tap counts only
     * while that movement is enabled.
     */
    private View.OnClickListener commentClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ClickableLinkMovement mMovement = (ClickableLinkMovement) v.getTag();

            if (mMovement.isEnabled()) {
                final int commentPos = (Integer) v.getTag(R.id.tag_first);
                final int position = (Integer) v.getTag(R.id.tag_second);
                int type = (Integer) v.getTag(R.id.tag_third);
                final DanceCircleItem item = dataList.get(position);
                final CommentItem comment = item.comm_list.get(commentPos);
                // The user's own comment opens the copy/delete menu. Anyone else's is passed to
                // commentActionListener with the post position, comment index and type, if a
                // listener is set.
                if (UserPrefs.getInstance().getUserInfo().getUserId().equals(comment.user_id)) {

                    DialogFactory.getInstance().showListDialog(context, null, ownerMenuItems, new DialogClickListener() {
                        @Override
                        public void onClick(int index) {
                            switch (index) {
                                case 0:
                                    ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                                    cmb.setText(comment.faceContent);// 复制
                                    break;
                                case 1:
                                    // The comment leaves the list only in the callback, after the
                                    // server confirms the deletion.
                                    DynamicCommentDeleteCallback callback = new DynamicCommentDeleteCallback(item.dynamic_id, comment.comm_id);
                                    ApiManager.getInstance().getGroupApi().deleteComment(callback, comment.comm_id);
                                    break;
                            }
                        }
                    });
                } else {
                    if (commentActionListener != null) {
                        commentActionListener.onCommentAction(position, commentPos, type);
                    }
                }
            }
        }
    };

    /**
     * Passes the reply button and the position in its tag to itemActionListener. Nothing happens
     * if no listener has been set.
     */
    class ReplyClickListener implements View.OnClickListener {
        public ReplyClickListener() {
        }

        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            if (itemActionListener != null) {
                itemActionListener.onItemAction(v, position);
            }
        }
    }

    private void openDetail(String key) {
        Intent intent = new Intent(context, CircleDetailActivity.class);
        intent.putExtra("dynamic_id", key);
        context.startActivity(intent);
    }

    private View.OnClickListener detailClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Expects the clicked view's tag_first to hold the post's dynamic_id, which is then
            // opened in the detail screen.
            String key = (String) v.getTag(R.id.tag_first);
            openDetail(key);
        }
    };

    /**
     * Asks for confirmation and sends the delete request only for the positive button. The post is
     * removed from the list later, in DynamicDeleteCallback.
     */
    class DeleteClickListener implements View.OnClickListener {

        public DeleteClickListener() {
        }

        @Override
        public void onClick(View v) {
            final DanceCircleItem item = (DanceCircleItem) v.getTag();
            DialogFactory.getInstance()
                    .showConfirm(context, null, "确认删除？", new DialogClickListener() {
                        @Override
                        public void onClick(int index) {
                            switch (index) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    DynamicDeleteCallback callback = new DynamicDeleteCallback(item.dynamic_id);
                                    ApiManager.getInstance().getGroupApi().deleteDynamic(callback, item.dynamic_id);
                                    break;
                            }
                        }
                    });
        }

    }

    AdapterView.OnItemLongClickListener commentLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> physicalListView, View v, int itemPosition, long id) {
            // The list view's tags give the post position and the comment offset, and their sum
            // with itemPosition gives the comment's index. For example, with offset 2, a press on
            // visible row 2 selects comm_list.get(4).
            int startPositionAbsolute = (Integer) physicalListView.getTag(R.id.tag_second);
            int absPos = (Integer) physicalListView.getTag(R.id.tag_first);
            DanceCircleItem item = dataList.get(absPos);
            List<CommentItem> comments = item.comm_list;
            final String dynamic_id = item.dynamic_id;
            final CommentItem comment = comments.get(itemPosition + startPositionAbsolute);

            List<String> menuItems;
            // Own comments get the copy/delete menu and others get copy only, so index 1 can only
            // be chosen for the user's own comment.
            if (UserPrefs.getInstance().getUserInfo().getUserId().equals(comment.user_id)) {
                menuItems = ownerMenuItems;
            } else {
                menuItems = otherMenuItems;
            }
            DialogFactory.getInstance().showListDialog(context, null, menuItems, new DialogClickListener() {
                @Override
                public void onClick(int index) {
                    switch (index) {
                        case 0:
                            ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                            cmb.setText(comment.faceContent);// 复制
                            break;
                        case 1:
                            DynamicCommentDeleteCallback callback = new DynamicCommentDeleteCallback(dynamic_id, comment.comm_id);
                            ApiManager.getInstance().getGroupApi().deleteComment(callback, comment.comm_id);
                            break;
                    }
                }
            });

            // highlight clicked item
            if (v instanceof LongPressCheckable) {
                LongPressCheckable checkable = (LongPressCheckable) v;
                checkable.setLongPress(true);
            }
            // clear the highlight later
            Message clearMessage = Message.obtain(handler, 1, v);
            handler.sendMessageDelayed(clearMessage, 500);

            // Returning true consumes the long press, so no ordinary item click follows it.
            return true;
        }
    };

    /**
     * Caches each row's child views in the row's tag. The fields a row fills depend on its view
     * type, and the rest stay null.
     */
    class CircleViewHolder {
        ImageView avatarView;
        TextView nicknameView;
        TextView timeView;
        TextView contentView;
        TextView deleteView;
        TextView likeView;
        TextView commentView;
        public LikeTextFormatter likeAdapter;
        public CommentListAdapter commentAdapter;
        LikeListView likeListView;
        MyNotScrollListView commentListView;
        TextView descView;
        MultiImageView imageGrid;
        ImageView videoImage;
        ImageView coverImage;
        LinearLayout commentContainer;
        RelativeLayout videoContainer;
        RelativeLayout liveContainer;
        View divider;
    }

    /**
     * Remembers the post id and the requested flag (1 for like, 0 for unlike). onSuccess finds the
     * post again by id because the list may have changed during the request. onFailure does
     * nothing.
     */
    class DynamicLikeCallback implements ResultCallback {
        private String dynamicId;
        private int likeFlag;

        public DynamicLikeCallback(String dynamicId, int likeFlag) {
            this.dynamicId = dynamicId;
            this.likeFlag = likeFlag;
        }

        @Override
        public void onFailure(int statusCode, String connectErrorTip) {
        }

        @Override
        public void onSuccess(int statusCode, String responseInfo, Object t) {
            if (t != null) {
                BaseEntity entity = (BaseEntity) t;
                if (entity.isSuccess()) {
                    DanceCircleItem item = findItemById(dynamicId);
                    if (item != null) {
                        if (likeFlag == 1) {
                            MobclickAgent.onEvent(context, TrackingConstants.Codes.wyqdz);
                            // A post with no likes yet may have a null like_list.
                            if (item.like_list == null) {
                                item.like_list = new ArrayList<>();
                            }
                            UserPrefs.UserInfoStore userInfo = UserPrefs.getInstance().getUserInfo();
                            String nick = userInfo.getNickName();
                            // Uses a fallback label when the user's nickname is empty, so the like
                            // list always has a name to show.
                            if (TextUtils.isEmpty(nick)) {
                                nick = "自已";
                            }
                            LikeItem like = new LikeItem(userInfo.getUserId(), nick, null);
                            // The new like goes at the front, and the updated list is de-duplicated
                            // again.
                            item.like_list.add(0, like);
                            ListUtil.removeRepeat(item.like_list);

                            notifyDataSetChanged();
                            // Liking your own post ends here without a notice, after the refresh
                            // above.
                            if (userInfo.getUserId().equals(item.user_id)) {
                                // 给自己点赞,不提示
                                return;
                            } else {
                                // The notice uses the first picture as its image, or the live
                                // cover if there are no pictures. The video thumbnail is passed
                                // separately.
                                String imageUrl = null;
                                if (item.pic_list != null && item.pic_list.size() > 0) {
                                    imageUrl = item.pic_list.get(0);
                                }
                                if (imageUrl == null && item.dyna_para != null && item.dyna_para.para != null) {
                                    imageUrl = item.dyna_para.para.cover_pic;
                                }
                                XmppMessageHelper.sendCircleNotice(item.m_user_id, item.dynamic_id, null, 1, item.video_img, imageUrl, item.content, null, null);
                            }
                        } else {
                            // Unlike removes only the first entry whose user_id matches the
                            // current user.
                            if (item.like_list != null && item.like_list.size() > 0) {
                                String userId = UserPrefs.getInstance().getUserInfo().getUserId();
                                for (int i = 0; i < item.like_list.size(); i++) {
                                    if (item.like_list.get(i).user_id.equals(userId)) {
                                        item.like_list.remove(i);
                                        break;
                                    }
                                }
                            }
                        }

                        // Refreshes after an unlike, and also after a like that sent a notice.
                        notifyDataSetChanged();
                    }
                } else {
                    // For a server-reported failure, the server's message is shown. A null result
                    // is ignored.
                    ToastUtils.showShortToast(context, entity.msg);
                }
            }
        }
    }

    /**
     * On success, removes the first post with this id, refreshes the list and posts a
     * DYNAMIC_CIRCLE_DELETE EventBus event carrying the id. Because dataList is the caller's list,
     * the caller sees the removal too.
     */
    class DynamicDeleteCallback implements ResultCallback {
        private String dynamicId;

        public DynamicDeleteCallback(String dynamicId) {
            this.dynamicId = dynamicId;
        }

        @Override
        public void onFailure(int statusCode, String error) {
            ToastUtils.showShortToast(context, "删除失败");
        }

        @Override
        public void onSuccess(int statusCode, String info, Object t) {
            if (t != null) {
                BaseEntity entity = (BaseEntity) t;
                if (entity.isSuccess()) {

                    // This local variable hides the field but refers to the same list.
                    List<DanceCircleItem> dataList = getDataList();
                    for (int i = 0; i < dataList.size(); i++) {
                        if (dynamicId.equals(dataList.get(i).dynamic_id)) {
                            dataList.remove(i);
                            notifyDataSetChanged();
                            EventEntity event = new EventEntity("DYNAMIC_CIRCLE_DELETE", dynamicId);
                            EventBus.getDefault().post(event);
                            break;
                        }
                    }

                } else {
                    ToastUtils.showShortToast(context, entity.msg);
                }
            }
        }
    }

    /**
     * On success, finds the post by id and removes the first comment whose comm_id matches, then
     * refreshes. If the post or comment is no longer there, nothing changes.
     */
    class DynamicCommentDeleteCallback implements ResultCallback {
        private String dynamicId;
        private String commentId;

        public DynamicCommentDeleteCallback(String dynamicId, String commentId) {
            this.dynamicId = dynamicId;
            this.commentId = commentId;
        }

        @Override
        public void onFailure(int statusCode, String error) {
            ToastUtils.showShortToast(context, "删除失败");
        }

        @Override
        public void onSuccess(int statusCode, String info, Object t) {
            if (t != null) {
                BaseEntity entity = (BaseEntity) t;
                if (entity.isSuccess()) {

                    DanceCircleItem item = findItemById(dynamicId);
                    if (item != null && item.comm_list != null && item.comm_list.size() > 0) {
                        for (int i = 0; i < item.comm_list.size(); i++) {
                            if (commentId.equals(item.comm_list.get(i).comm_id)) {
                                item.comm_list.remove(i);
                                CircleAdapter.this.notifyDataSetChanged();
                                break;
                            }
                        }
                    }

                } else {
                    ToastUtils.showShortToast(context, entity.msg);
                }
            }
        }
    }

    /**
     * Opens the player with the video id stored in the container's tag during binding.
     */
    class VideoClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            String video_id = (String) v.getTag();
            Intent intent = new Intent(context, VideoPlayerActivity.class);
            intent.putExtra("video_id", video_id);
            context.startActivity(intent);
        }
    }

    /**
     * Opens the live share stored in the container's tag. For types 0 to 2 the adapter's context
     * is cast to Activity, so in that case the adapter must have been built with an Activity.
     */
    class LiveClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            DanceCircleItem.ZhiBoShareData zhiBoShare = (DanceCircleItem.ZhiBoShareData) v.getTag();
            DanceCircleItem.ZhiBoShareDataItem item = zhiBoShare.para;
            String info_url = zhiBoShare.url;
            // Logs the share type and web URL before opening it.
            Logger.d("onClick", "分享=>" + item.type + "\nweb_url=>" + info_url);
            // types 0 and 1 open by lord id and cover, 2 by live room, 3 opens the web page
            if (1 == item.type) {
                LiveNavigator.showLiveUnavailable(((Activity) context), item.lord_id, item.cover_pic);

            } else if (2 == item.type) {
                LiveNavigator.showLiveUnavailable(((Activity) context), item.lord_id, item.live_room_id, item.cover_pic);

            } else if (item.type == 0) {
                LiveNavigator.showLiveUnavailable(((Activity) context), item.lord_id, item.cover_pic);
            } else if (3 == item.type) {
                context.startActivity(new Intent(context, WebBannerActivity.class).putExtra("info_url", info_url));
            }
        }
    }
}
