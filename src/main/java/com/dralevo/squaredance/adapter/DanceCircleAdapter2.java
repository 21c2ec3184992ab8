/*
 * Feeds a RecyclerView with a list of dance-circle posts, choosing one of five layouts per post in
 * getItemViewType and filling the matching views in bindItemView: placeholder, plain,
 * pictures-or-text, video and live share. Listeners are created once and shared by all rows, and
 * they find their post through view tags such as the adapter position under R.id.tag_first, so
 * binding must set every tag a listener reads before a click can arrive. Clicks open another
 * activity, show a list or confirm dialog, or call the group API. The result callbacks then edit
 * dynamicList in place by adding or removing likes, comments or whole posts, and ask the
 * RecyclerView to rebind. A main-looper Handler clears a comment's long-press highlight half a
 * second after the long click.
 */
package com.dralevo.squaredance.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.activity.CircleDetailActivity;
import com.dralevo.squaredance.activity.UserCircle2Activity;
import com.dralevo.squaredance.activity.VideoPlayerActivity;
import com.dralevo.squaredance.activity.WebBannerActivity;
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
import com.dralevo.squaredance.utils.DateUtil;
import com.dralevo.squaredance.utils.ListUtil;
import com.dralevo.squaredance.util.ImageLoader;
import com.dralevo.squaredance.util.ImageUrlUtils;
import com.dralevo.squaredance.util.Logger;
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

/**
 * The list given to setDynamicList is kept by reference, so the insertions and removals done by
 * the result callbacks below change the caller's list as well.
 */
public class DanceCircleAdapter2 extends RecyclerView.Adapter {
    /**
     * 图片点击事件监听
     */
    private MultiImageView.OnItemClickListener imageClickListener = null;
    /**
     * Built on the first video row that is bound and then reused for every later video row; it is
     * the LayoutParams object taken from that first row's view, so all video rows share one
     * instance.
     */
    LinearLayout.LayoutParams itemImageLayoutParams;
    /**
     * Receives taps on a row's comment button through ItemClickForwarder; when unset, those taps
     * do nothing.
     */
    ItemClickListener itemClickListener;
    /**
     * Called only for taps on comments written by another user, with the post position and the
     * comment index.
     */
    CommentMenuListener commentMenuListener;
    private Context context;
    private List<DanceCircleItem> dynamicList;
    /**
     * When true and the list is null or empty, getItemCount reports one row, which is bound as the
     * view type 0 placeholder.
     */
    private boolean emptyViewVisible;
    private DynamicDeleteClickListener deleteClickListener;
    private ItemClickForwarder commentButtonListener;
    private UserClickListener userClickListener;
    private VideoPlayClickListener videoClickListener;
    /**
     * Receives the delayed messages posted by commentLongClickListener and resets the long-pressed
     * comment row.
     */
    private Handler mainHandler;
    private ZhiBoClickListener zhiBoClickListener;
    /**
     * In header mode every row shows headerNickname and headerAvatar instead of the post's own
     * author fields, and the placeholder row shows the empty-circle text.
     */
    private boolean headerMode;
    /**
     * Read together with headerMode to decide whether the placeholder row shows the empty-circle
     * text.
     */
    private boolean dataLoaded;
    private String headerNickname;
    private String headerAvatar;
    /**
     * Reads the row position stored under R.id.tag_first during binding and opens that post
     * author's circle with the post's own nickname and avatar, even in header mode where the row
     * displays other values.
     */
    private View.OnClickListener avatarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag(R.id.tag_first);
            DanceCircleItem item = dynamicList.get(position);
            openUserCircle(item.user_id, item.nickname, item.avatar);
        }
    };
    /**
     * 评论点击事件（删除评论等操作）
     */
    private View.OnClickListener commentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The comment view's plain tag holds its ClickableLinkMovement; when that movement is
            // disabled, the tap is not treated as a comment click and nothing happens.
            ClickableLinkMovement m = (ClickableLinkMovement) v.getTag();
            if (!m.isEnabled()) {
                return;
            }
            // Here tag_first is the comment's index in comm_list and tag_second is the post
            // position, which is the reverse of the roles the long-click listener reads from the
            // list view.
            final int index = (int) v.getTag(R.id.tag_first);
            int position = (int) v.getTag(R.id.tag_second);
            final DanceCircleItem item = dynamicList.get(position);
            final CommentItem comment = item.comm_list.get(index);
            // The current user's own comment gets the copy and delete dialog; another user's
            // comment is passed to commentMenuListener as (post position, comment index).
            if (UserPrefs.getInstance().getUserInfo().getUserId().equals(comment.user_id)) {
                DialogFactory.getInstance().showListDialog(context, null, ownCommentOptions, new DialogClickListener() {
                    @Override
                    public void onClick(int which) {
                        switch (which) {
                            case 0:
                                // This is the android.text ClipboardManager, whose setText accepts
                                // any CharSequence.
                                ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                                cm.setText(comment.faceContent);
                                break;
                            case 1:
                                // The callback keeps both ids so that on success it can find the
                                // post and remove exactly this comment.
                                CommentDeleteCallback callback = new CommentDeleteCallback(item.dynamic_id, comment.comm_id);
                                ApiManager.getInstance().getGroupApi().deleteComment(callback, comment.comm_id);
                                break;
                        }
                    }
                });
            } else {
                if (commentMenuListener != null) {
                    commentMenuListener.onCommentClick(position, index);
                }
            }
        }
    };
    /**
     * Instance field; the listeners declare their own local position variables, which shadow it.
     */
    int position = 0;
    /**
     * 查看评论详情的监听
     */
    private View.OnClickListener openDetailListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Expects the clicked view to carry the post id as a String under R.id.tag_first, and
            // passes it to the detail screen as the dynamic_id extra.
            String dyanmicId = (String) v.getTag(R.id.tag_first);
            Intent intent = new Intent(context, CircleDetailActivity.class);
            intent.putExtra("dynamic_id", dyanmicId);
            context.startActivity(intent);
        }
    };
    /**
     * Dialog options by index: 0 is copy in both lists and 1 is delete only in ownCommentOptions,
     * matching the which values handled in the dialog callbacks.
     */
    List<String> ownCommentOptions;
    List<String> otherCommentOptions;
    /**
     * 点赞和取消点赞的监听
     */
    View.OnClickListener likeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag(R.id.tag_first);
            // The current like state decides the action: 0 removes the like and 1 adds it. The
            // same number is passed to the API and to LikeCallback, so the callback knows which
            // way to edit like_list.
            boolean like = dynamicList.get(position).isCurUserLike(UserPrefs.getInstance().getUserInfo().getUserId());
            String dynamicId = dynamicList.get(position).dynamic_id;
            if (like) {
                LikeCallback callback = new LikeCallback(dynamicId, 0);
                ApiManager.getInstance().getGroupApi().likeDynamic(callback, dynamicId, "2", 0);
            } else {
                LikeCallback callback = new LikeCallback(dynamicId, 1);
                ApiManager.getInstance().getGroupApi().likeDynamic(callback, dynamicId, "2", 1);
            }
        }
    };
    View.OnClickListener contentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tapping a post body offers only the copy option, whoever wrote it, and copies the
            // post's faceContent.
            int position = (int) v.getTag(R.id.tag_first);
            final DanceCircleItem item = dynamicList.get(position);
            DialogFactory.getInstance().showListDialog(context, null, otherCommentOptions, new DialogClickListener() {
                @Override
                public void onClick(int which) {
                    switch (which) {
                        case 0:
                            ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                            cm.setText(item.faceContent);
                            break;
                    }
                }
            });

        }
    };
    /**
     * Receives the post position and the index of the tapped entry in like_list; a named entry
     * opens that user's circle without an avatar.
     */
    PairCallback likeItemCallback = new PairCallback() {
        @Override
        public void onPair(int itemPosition, int offset) {
            DanceCircleItem item = dynamicList.get(itemPosition);
            // -2 marks the "more" entry of the like list
            if (offset != -2) {
                List<LikeItem> likeList = item.like_list;
                final String nickname = likeList.get(offset).nickname;
                String user_id = likeList.get(offset).user_id;
                openUserCircle(user_id, nickname, null);
            } else {

                Intent intent = new Intent(context, CircleDetailActivity.class);
                intent.putExtra("dynamic_id", item.dynamic_id);
                context.startActivity(intent);
            }
        }
    };
    /**
     * Receives the payload of a name span in comment text and casts it to a user id String, so
     * those spans must carry a String.
     */
    ItemCallback userNameCallback = new ItemCallback() {
        @Override
        public void onItem(Object item) {
            openUserCircle((String) item, null, null);
        }
    };
    AdapterView.OnItemLongClickListener commentLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // The tags are on the list view, not on the row: tag_first is the post position and
            // tag_second is the offset from CommentListAdapter.getOffset. The offset is added to
            // the row index to reach the comment in comm_list; for example, offset 2 and a long
            // press on row 0 select comm_list.get(2).
            int offset = (int) parent.getTag(R.id.tag_second);
            int itemIndex = (int) parent.getTag(R.id.tag_first);
            DanceCircleItem item = dynamicList.get(itemIndex);
            List<CommentItem> comments = item.comm_list;
            final String dynamicId = item.dynamic_id;
            final CommentItem comment = comments.get(position + offset);
            List<String> options;
            // Own comments get copy and delete; other users' comments get copy only, so which can
            // only be 0 for them.
            if (UserPrefs.getInstance().getUserInfo().getUserId().equals(comment.user_id)) {
                options = ownCommentOptions;
            } else {
                options = otherCommentOptions;
            }
            DialogFactory.getInstance().showListDialog(context, null, options, new DialogClickListener() {
                @Override
                public void onClick(int which) {
                    switch (which) {
                        case 0:
                            ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                            cm.setText(comment.faceContent);
                            break;
                        case 1:
                            CommentDeleteCallback callback = new CommentDeleteCallback(dynamicId, comment.comm_id);
                            ApiManager.getInstance().getGroupApi().deleteComment(callback, comment.comm_id);
                            break;
                    }
                }
            });

            // Rows that implement LongPressCheckable are marked as long-pressed; the delayed
            // message below undoes the highlight.
            if (view instanceof LongPressCheckable) {
                LongPressCheckable checkable = (LongPressCheckable) view;
                checkable.setLongPress(true);
            }
            // The message carries the row view; after 500 ms the handler resets its background to
            // transparent and clears the comment highlight. The handler checks only obj and
            // ignores what.
            Message message = Message.obtain(mainHandler, 1, view);
            mainHandler.sendMessageDelayed(message, 500);
            // Returning true consumes the long press, so the list view does not also treat it as a
            // normal item click.
            return true;
        }
    };

    /**
     * Builds the option lists and the shared listeners once. The Handler is tied to the main
     * looper, so its reset of view backgrounds runs on the UI thread wherever messages are posted
     * from.
     */
    public DanceCircleAdapter2(Context context) {
        this.context = context;
        ownCommentOptions = new ArrayList<>();
        ownCommentOptions.add("复制");
        ownCommentOptions.add("删除");

        otherCommentOptions = new ArrayList<>();
        otherCommentOptions.add("复制");

        deleteClickListener = new DynamicDeleteClickListener();
        commentButtonListener = new ItemClickForwarder();
        userClickListener = new UserClickListener();
        mainHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Looks up commentTv inside the long-pressed row and clears its highlight only
                // when its tag really is a ClickableLinkMovement.
                if (msg.obj instanceof View) {
                    View v = (View) msg.obj;
                    v.setBackgroundColor(Color.TRANSPARENT);
                    View content = v.findViewById(R.id.commentTv);
                    if (content != null && content.getTag() instanceof ClickableLinkMovement) {
                        ((ClickableLinkMovement) content.getTag()).clearHighlight();
                    }
                }
            }
        };
    }

    public List<DanceCircleItem> getDynamicList() {
        return dynamicList;
    }

    /**
     * Stores the list and, for each post, removes repeated entries from like_list in place with
     * ListUtil.removeRepeat, skipping null posts and null like lists. It does not notify the
     * RecyclerView, so callers refresh the view themselves.
     */
    public void setDynamicList(List<DanceCircleItem> dynamicList) {
        this.dynamicList = dynamicList;
        if (dynamicList == null) {
            return;
        }
        for (DanceCircleItem item : dynamicList) {
            if (item == null) {
                continue;
            }
            if (item.like_list != null) {
                ListUtil.removeRepeat(item.like_list);
            }
        }
    }


    /**
     * Changes only the flag; getItemCount reads it, but no notify is sent here.
     */
    public void setEmptyViewVisible(boolean emptyViewVisible) {
        if (this.emptyViewVisible != emptyViewVisible) {
            this.emptyViewVisible = emptyViewVisible;
        }
    }

    public void setHeaderMode(boolean headerMode) {
        this.headerMode = headerMode;
    }

    public void setHeaderNickname(String headerNickname) {
        this.headerNickname = headerNickname;
    }

    public void setHeaderAvatar(String headerAvatar) {
        this.headerAvatar = headerAvatar;
    }

    /**
     * Priority order: live share data (4) beats a video id (3), which beats pictures or text (2),
     * and a post with none of these is 1. For example, a post with both a video_id and a pic_list
     * becomes type 3. With no data the result is 0, and any exception, such as a position past the
     * end of the list, is reported and also gives 0.
     */
    @Override
    public int getItemViewType(int position) {
        try {
            if (dynamicList != null && dynamicList.size() != 0) {
                int viewType = 0;
                DanceCircleItem item = dynamicList.get(position);
                if (item.dyna_para != null && item.dyna_para.para != null) {
                    viewType = 4;
                } else if (!TextUtils.isEmpty(item.video_id)) {
                    viewType = 3;
                } else {
                    if ((item.pic_list != null && item.pic_list.size() > 0) || !TextUtils.isEmpty(item.content)) {
                        viewType = 2;
                    } else {
                        viewType = 1;
                    }
                }
                return viewType;
            } else if (headerMode && !dataLoaded) {
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    /**
     * Maps view type to layout; type 1 and any unlisted value keep the default layout. The holder
     * looks up every possible child id, so views a layout lacks stay null and binding checks for
     * them.
     */
    public DanceCircleViewHolder createItemViewHolder(ViewGroup parent, int viewType) {

        Logger.d("DjCirclieAdpter", "viewType--" + viewType);
        int layoutId = R.layout.adapter_circle_item_default;
        switch (viewType) {
            case 2:
                layoutId = R.layout.adapter_circle_item_image;
                break;
            case 3:
                layoutId = R.layout.adapter_circle_item_video_url;
                break;
            case 4:
                layoutId = R.layout.adapter_circle_item_zhibo;
                break;
            case 0:
                layoutId = R.layout.layout_emptyview_live;
                break;
        }
        View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new DanceCircleViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        bindItemView((DanceCircleViewHolder) holder, position);
    }

    /**
     * Binding runs in three passes: per-type setup, which also runs for the placeholder row; then
     * the shared author, text, like and comment parts; then per-type media. The early return after
     * the first pass keeps the placeholder row from reading dynamicList.
     */
    public void bindItemView(DanceCircleViewHolder holder, int position) {

        int type = getItemViewType(position);
        Logger.d("DjCirclieAdpter", "onBindViewHolder" + type);
        switch (type) {
            case 0:
                // Only in header mode, before data loads, does the placeholder row get the
                // empty-circle text.
                if (headerMode && !dataLoaded) {
                    holder.emptyText.setText(R.string.dj_circle_empty);
                } else {
                    holder.sendIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                }
                break;
            case 3:
                if (holder.videoLayout != null) {
                    holder.videoLayout.setBackgroundResource(R.color.bg_gray_press);
                    // Sized once. Width is two thirds of the screen width minus 57dp, and height
                    // keeps 16:9, rounded to the nearest pixel. Example: a 1080px screen at 3x
                    // density gives a padding of 171, a width of 909*2/3 = 606, and a height of
                    // 9*606/16+0.5 = 341.375, cut to 341.
                    if (itemImageLayoutParams == null) {
                        int padding = ViewUtils.dpToPx(context, 57.0F);
                        int width = (int) ((ViewUtils.getDisplayMetrics(context).widthPixels - padding) * 2 / 3.0);
                        itemImageLayoutParams = (LinearLayout.LayoutParams) holder.videoLayout.getLayoutParams();
                        itemImageLayoutParams.width = width;
                        itemImageLayoutParams.height = (int) (9.0 * width / 16 + 0.5);
                    }
                    holder.videoLayout.setLayoutParams(itemImageLayoutParams);
                    // Created lazily and shared by every video row; it reads the video id from the
                    // tag set on videoLayout in the media pass below.
                    if (videoClickListener == null) {
                        videoClickListener = new VideoPlayClickListener();
                    }
                    holder.videoLayout.setOnClickListener(videoClickListener);
                }
                break;
            case 4:
                // Created lazily and shared; it reads the dyna_para tag set on liveLayout in the
                // media pass below.
                if (zhiBoClickListener == null) {
                    zhiBoClickListener = new ZhiBoClickListener();
                }
                holder.liveLayout.setOnClickListener(zhiBoClickListener);
                break;
        }
        if (dynamicList == null || dynamicList.size() == 0) {
            return;
        }
        DanceCircleItem item = dynamicList.get(position);
        final String dynamicId = item.dynamic_id;
        String nickname = item.nickname;
        String title = item.title;
        DanceCircleItem.ZhiBoShareDataItem dataItem = null;
        if (item.dyna_para != null && item.dyna_para.para != null) {
            dataItem = item.dyna_para.para;
        }
        final DanceCircleItem.ZhiBoShareDataItem zhiBoShareDataItem = dataItem;
        String avatar = item.avatar;
        // Header mode replaces only the displayed name and avatar; the listeners still use the
        // item's own fields.
        if (headerMode) {
            nickname = headerNickname;
            avatar = headerAvatar;
        }
        String content = item.content;
        String time = item.creatime;
        List<LikeItem> likeList = item.like_list;
        List<CommentItem> commentList = item.comm_list;
        // These two flags decide whether the like and comment container is shown at all, and
        // whether the divider between the two sections appears.
        boolean like = item.hasLike();
        boolean comment = item.hasComment();

        if (holder.avatarImage != null) {
            // The avatar URL has its query part removed by ImageUrlUtils.stripQuery before
            // loading.
            ImageLoader.loadRounded(context, ImageUrlUtils.stripQuery(avatar), holder.avatarImage);
            holder.avatarImage.setTag(R.id.tag_first, Integer.valueOf(position));
            holder.avatarImage.setOnClickListener(avatarClickListener);
        }
        if (holder.timeText != null) {
            // creatime is a numeric string; formatTime turns a bad value into an empty label.
            holder.timeText.setText(formatTime(time));
        }
        if (holder.contentText != null) {
            // Empty content hides the body and removes its listener, so a recycled row cannot
            // offer to copy an earlier post's text. Emptiness is judged by content, while the text
            // shown is faceContent.
            if (TextUtils.isEmpty(content)) {
                holder.contentText.setVisibility(View.GONE);
                holder.contentText.setOnClickListener(null);
            } else {
                holder.contentText.setVisibility(View.VISIBLE);
                holder.contentText.setText(item.faceContent);
                holder.contentText.setTag(R.id.tag_first, Integer.valueOf(position));
                holder.contentText.setOnClickListener(contentClickListener);
            }
        }

        if (holder.deleteText != null) {
            // The delete button is shown only on the current user's own posts; the whole item goes
            // into its tag for DynamicDeleteClickListener.
            if (item.user_id.equals(UserPrefs.getInstance().getUserInfo().getUserId())) {
                holder.deleteText.setVisibility(View.VISIBLE);
            } else {
                holder.deleteText.setVisibility(View.GONE);
            }
            holder.deleteText.setTag(item);
        }
        if (holder.commentText != null) {
            // A plain Integer tag holding the position, read by ItemClickForwarder.
            holder.commentText.setTag(Integer.valueOf(position));
        }

        // A recycled row's list view already holds a comment adapter, which is reused; the like
        // formatter, by contrast, is created again on every bind.
        holder.commentAdapter = (CommentListAdapter) holder.commentListView.getAdapter();
        if (holder.commentAdapter == null) {
            holder.commentAdapter = new CommentListAdapter(context);
        }
        holder.likeAdapter = new LikeTextFormatter();
        if (holder.likeListView != null) {
            holder.likeListView.setAdapter(holder.likeAdapter);
        }
        if (holder.commentListView != null) {
            holder.commentListView.setAdapter(holder.commentAdapter);
        }
        if (holder.deleteText != null) {
            holder.deleteText.setOnClickListener(deleteClickListener);
        }
        if (holder.commentText != null) {
            holder.commentText.setOnClickListener(commentButtonListener);
        }
        if (holder.nickNameText != null) {
            holder.nickNameText.setOnClickListener(userClickListener);
        }
        holder.likeAdapter.setType(position);
        // The comment adapter is given this post's id and position on each bind, because a reused
        // adapter may still hold another post's values.
        holder.commentAdapter.setContentId(item.dynamic_id);
        holder.commentAdapter.setGroupPosition(position);

        // With neither likes nor comments the whole container is hidden; otherwise the like
        // section and the comment section are each shown or hidden on their own.
        if (!like && !comment) {
            if (holder.itemContainer != null) {
                holder.itemContainer.setVisibility(View.GONE);
            }
        } else {
            holder.likeListView.setTag(R.id.tag_first, Integer.valueOf(position));
            if (holder.likeListView != null) {
                if (like) {
                    holder.likeAdapter.setClickListener(likeItemCallback);
                    holder.likeAdapter.setLikes(likeList);
                    holder.likeAdapter.displayLikes();

                    holder.likeListView.setVisibility(View.VISIBLE);
                } else {
                    holder.likeListView.setVisibility(View.GONE);
                }
            }

            if (holder.commentAdapter != null) {
                if (comment) {
                    holder.commentAdapter.setComments(commentList);
                    holder.commentAdapter.setMoreClickListener(openDetailListener);
                    holder.commentAdapter.setItemClickListener(commentClickListener);
                    holder.commentAdapter.setSpanCallback(userNameCallback);
                    // Refreshes the inner ListView, which matters when the adapter was reused from
                    // a row bound to another post.
                    holder.commentAdapter.notifyDataSetChanged();
                    if (holder.commentListView != null) {
                        holder.commentListView.setVisibility(View.VISIBLE);
                        // Single taps are handled by the adapter's own item listener
                        // (commentClickListener), so the list view's item-click listener is
                        // cleared; only long clicks go through the list view.
                        holder.commentListView.setOnItemClickListener(null);
                        // The offset is read after setComments so that it reflects this post's
                        // comments; it is stored next to the position for
                        // commentLongClickListener.
                        int offset = holder.commentAdapter.getOffset();
                        holder.commentListView.setTag(R.id.tag_first, Integer.valueOf(position));
                        holder.commentListView.setTag(R.id.tag_second, Integer.valueOf(offset));
                        holder.commentListView.setOnItemLongClickListener(commentLongClickListener);
                    }

                } else {
                    if (holder.commentListView != null) {
                        holder.commentListView.setVisibility(View.GONE);
                    }
                }
            }
            if (holder.itemContainer != null) {
                holder.itemContainer.setVisibility(View.VISIBLE);
            }
        }
        if (holder.nickNameText != null) {
            holder.nickNameText.setText(nickname);
            holder.nickNameText.setTag(item);
        }
        if (holder.dividerLine != null) {
            // The thin divider appears only when both likes and comments are shown.
            holder.dividerLine.setVisibility(like && comment ? View.VISIBLE : View.GONE);
        }
        // The like button switches label and icon with the current user's like state.
        // setCompoundDrawables draws nothing without bounds, so each drawable is first sized to
        // its minimum width and height.
        boolean curUserLike = item.isCurUserLike(UserPrefs.getInstance().getUserInfo().getUserId());
        if (holder.likeText != null) {
            if (curUserLike) {
                holder.likeText.setText("取消");
                Drawable drawable = context.getResources().getDrawable(R.mipmap.icon_zhuye_quxiao);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                holder.likeText.setCompoundDrawables(drawable, null, null, null);
            } else {
                holder.likeText.setText("点赞");
                Drawable drawable = context.getResources().getDrawable(R.mipmap.icon_zhuye_dianzan);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                holder.likeText.setCompoundDrawables(drawable, null, null, null);
            }
            holder.likeText.setTag(R.id.tag_first, Integer.valueOf(position));
            holder.likeText.setOnClickListener(likeClickListener);
        }

        switch (type) {
            case 2:
                List<String> picList = item.pic_list;
                if (picList != null && picList.size() > 0) {
                    holder.imageGallery.setVisibility(View.VISIBLE);
                    // Only a single picture gets a source size: the one parsed from the image
                    // string, or ImageSize(720, 1280) when parsing returns null.
                    if (picList.size() == 1) {
                        ImageSize srcSize = null;
                        String imageInfo = picList.get(0);
                        srcSize = ImageUrlUtils.parseImageSize(imageInfo);
                        if (srcSize == null) {
                            srcSize = new ImageSize(720, 1280);
                        }
                        holder.imageGallery.setSrcSize(srcSize);
                    }
                    // Errors from setList are reported instead of thrown, so one bad picture list
                    // does not stop the rest of the bind.
                    try {
                        holder.imageGallery.setList(picList);
                    } catch (Exception e) {
                        ErrorReporter.report(e);
                    }
                    if (imageClickListener != null) {
                        holder.imageGallery.setOnItemClickListener(imageClickListener);
                    }
                } else {
                    holder.imageGallery.setVisibility(View.GONE);
                }
                break;
            case 3:
                if (holder.videoLayout != null) {
                    // Clearing the bitmap first stops a recycled row from showing another post's
                    // thumbnail until the new one loads.
                    holder.videoImage.setImageBitmap(null);
                    ImageLoader.loadCropped(context, ImageUrlUtils.stripQuery(item.video_img), holder.videoImage);
                    holder.videoLayout.setTag(item.video_id);
                }
                break;
            case 4:
                // The tag is the whole dyna_para, which ZhiBoClickListener casts back to
                // ZhiBoShareData and reads para and url from.
                holder.liveLayout.setTag(item.dyna_para);

                holder.descText.setText(title);
                // Type 4 is chosen only when dyna_para.para is non-null, so zhiBoShareDataItem is
                // set on this path.
                ImageLoader.loadCropped(context, zhiBoShareDataItem.cover_pic, holder.iconImage);
                break;
        }
        if (holder.bigDivider != null) {
            // Only the last post shows the thick bottom divider.
            if (position == dynamicList.size() - 1) {
                holder.bigDivider.setVisibility(View.VISIBLE);
            } else {
                holder.bigDivider.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives one row when the placeholder is enabled and none otherwise; a
        // non-empty list gives one row per post, with no header or footer rows.
        return (dynamicList == null || dynamicList.size() == 0) ? (emptyViewVisible ? 1 : 0) : dynamicList.size();
    }

    public void setImageClickListener(MultiImageView.OnItemClickListener itemClickListener) {
        this.imageClickListener = itemClickListener;
    }

    /**
     * An empty nickname or avatar is left out of the intent instead of being sent; user_id is put
     * every time, even when null.
     */
    private void openUserCircle(String user_id, String nickname, String avatar) {
        Intent intent = new Intent(context, UserCircle2Activity.class);
        intent.putExtra("user_id", user_id);
        if (!TextUtils.isEmpty(nickname)) {
            intent.putExtra("nickname", nickname);
        }
        if (!TextUtils.isEmpty(avatar)) {
            intent.putExtra("avatar", avatar);
        }
        context.startActivity(intent);
    }

    /**
     * 根据dynamicId查找Item，找不到返回null
     */
    public DanceCircleItem findItemById(String contentId) {
        // Linear scan by dynamic_id that returns the first match, so with duplicate ids the
        // earlier post wins. contentId must not be null, since equals is called on it.
        DanceCircleItem dynamicItem = null;
        for (int i = 0; i < dynamicList.size(); i++) {
            if (contentId.equals(dynamicList.get(i).dynamic_id)) {
                dynamicItem = dynamicList.get(i);
                break;
            }
        }
        return dynamicItem;
    }

    /**
     * 根据dynamicId查找Item的位置，找不到返回0
     */
    public int indexOfItem(String contentId) {
        // Because a miss also returns 0, a result of 0 alone cannot tell the first post apart from
        // no match.
        int index = 0;
        for (int i = 0; i < dynamicList.size(); i++) {
            if (contentId.equals(dynamicList.get(i).dynamic_id)) {
                index = i;
                break;
            }
        }
        return index;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setCommentClickListener(CommentMenuListener listener) {
        commentMenuListener = listener;
    }

    /**
     * 格式化消息时间
     **/
    public static String formatTime(String when) {
        // Expects epoch-style numeric text. A parse or formatting failure, including a null
        // argument, which Long.parseLong rejects, is reported and leaves the empty string.
        String time = "";
        try {
            long publishTime = Long.parseLong(when);
            time = DateUtil.getDanceCircleShowTime(publishTime);
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
        return time;
    }

    /**
     * Implemented by the host to react to a row's comment button; it gets the button view and the
     * post position.
     */
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * groupPosition is the post position and childPosition is the comment index in comm_list.
     */
    public interface CommentMenuListener {
        void onCommentClick(int groupPosition, int childPosition);
    }

    /**
     * Bound to every row's comment button; relays the Integer position tag to itemClickListener
     * and does nothing when none is set.
     */
    class ItemClickForwarder implements View.OnClickListener {
        public ItemClickForwarder() {
        }

        @Override
        public void onClick(View view) {
            int position = (int) view.getTag();
            if (itemClickListener != null) {
                itemClickListener.onItemClick(view, position);
            }
        }
    }

    /**
     * Nickname clicks carry the whole item as the tag and open the author's circle with the post's
     * own nickname and avatar.
     */
    class UserClickListener implements View.OnClickListener {
        public UserClickListener() {
        }

        @Override
        public void onClick(View view) {
            DanceCircleItem item = (DanceCircleItem) view.getTag();
            openUserCircle(item.user_id, item.nickname, item.avatar);
        }
    }

    /**
     * One holder class serves every layout; each field is looked up by id, and those a layout does
     * not contain stay null.
     */
    class DanceCircleViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarImage;
        TextView timeText;
        TextView contentText;
        TextView deleteText;
        TextView commentText;
        TextView likeText;
        LikeListView likeListView;
        MyNotScrollListView commentListView;
        LinearLayout itemContainer;
        View dividerLine;
        MultiImageView imageGallery;
        RelativeLayout videoLayout;
        ImageView videoImage;
        ImageView sendIcon;
        TextView nickNameText;
        TextView tipText;
        View bigDivider;
        //直播
        ImageView iconImage;
        TextView descText;
        RelativeLayout liveLayout;

        TextView emptyText;
        /**
         * Both helpers are reassigned on every bind, so they always describe the post currently
         * bound to this holder.
         */
        LikeTextFormatter likeAdapter;
        CommentListAdapter commentAdapter;


        public DanceCircleViewHolder(View itemView) {
            super(itemView);
            Logger.d("DjCirclieAdpter", "MyViewHolder--" + getItemViewType());
            sendIcon = (ImageView) itemView.findViewById(R.id.iv_send_dynamic);
            tipText = (TextView) itemView.findViewById(R.id.tv_tip);
            avatarImage = (ImageView) itemView.findViewById(R.id.riv_head);
            commentText = (TextView) itemView.findViewById(R.id.tv_comment);
            contentText = (TextView) itemView.findViewById(R.id.srtv_content);
            deleteText = (TextView) itemView.findViewById(R.id.tv_delete);
            likeText = (TextView) itemView.findViewById(R.id.tv_like);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
            itemContainer = (LinearLayout) itemView.findViewById(R.id.ll_container);
            commentListView = (MyNotScrollListView) itemView.findViewById(R.id.commentList);
            likeListView = (LikeListView) itemView.findViewById(R.id.likeListTv);
            dividerLine = itemView.findViewById(R.id.view_line);
            imageGallery = (MultiImageView) itemView.findViewById(R.id.multiImageView);
            videoLayout = (RelativeLayout) itemView.findViewById(R.id.rl_video);
            videoImage = (ImageView) itemView.findViewById(R.id.iv_video);
            nickNameText = (TextView) itemView.findViewById(R.id.tv_nick_name);
            bigDivider = itemView.findViewById(R.id.view_bigline);
            iconImage = (ImageView) itemView.findViewById(R.id.iv_icon);
            descText = (TextView) itemView.findViewById(R.id.tv_desc);
            liveLayout = (RelativeLayout) itemView.findViewById(R.id.rl_video_zhibo);
            emptyText = (TextView) itemView.findViewById(R.id.tv_empty_desc);
        }
    }

    /**
     * Dispatches on para.type: types 0 and 1 call LiveNavigator with the lord id and cover
     * picture, type 2 also passes the live room id, and type 3 opens WebBannerActivity with
     * data.url. Any other value does nothing. The context is cast to Activity, so the adapter must
     * be built with one.
     */
    class ZhiBoClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            DanceCircleItem.ZhiBoShareData data = (DanceCircleItem.ZhiBoShareData) v.getTag();
            DanceCircleItem.ZhiBoShareDataItem item = data.para;
            if (1 == item.type) {
                LiveNavigator.showLiveUnavailable((Activity)context, item.lord_id, item.cover_pic);
            } else if (2 == item.type) {
                LiveNavigator.showLiveUnavailable((Activity)context, item.lord_id, item.live_room_id, item.cover_pic);
            } else if (item.type == 0) {
                LiveNavigator.showLiveUnavailable((Activity)context, item.lord_id, item.cover_pic);
            } else if (3 == item.type) {
                context.startActivity(new Intent(context, WebBannerActivity.class).putExtra("info_url", data.url));
            }
        }
    }

    /**
     * Reads the post from the tag and asks for confirmation; only the positive button sends the
     * delete request, with the post's id.
     */
    class DynamicDeleteClickListener implements View.OnClickListener {
        public DynamicDeleteClickListener() {
        }

        @Override
        public void onClick(View v) {
            final DanceCircleItem item = (DanceCircleItem) v.getTag();
            DialogFactory.getInstance().showConfirm(context, null, "确认删除？", new DialogClickListener() {
                @Override
                public void onClick(int which) {
                    if (DialogInterface.BUTTON_POSITIVE == which) {
                        DynamicDeleteCallback dynamicDeleteCallback = new DynamicDeleteCallback(item.dynamic_id);
                        ApiManager.getInstance().getGroupApi().deleteDynamic(dynamicDeleteCallback, item.dynamic_id);
                    }
                }
            });

        }
    }

    /**
     * The tag is the post's video_id, set while binding a type 3 row, and it is passed to the
     * player as the video_id extra.
     */
    class VideoPlayClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            String videoId = (String) v.getTag();
            Intent intent = new Intent(context, VideoPlayerActivity.class);
            intent.putExtra("video_id", videoId);
            context.startActivity(intent);
        }
    }

    /**
     * On success, finds the post by id, removes the first comment with the matching comm_id and
     * rebinds just that row. A failed request or an unsuccessful response shows a toast; a null
     * response object is ignored.
     */
    class CommentDeleteCallback implements ResultCallback {

        private String dynamicId;
        private String commentId;

        public CommentDeleteCallback(String dynamicId, String commentId) {
            this.dynamicId = dynamicId;
            this.commentId = commentId;
        }

        @Override
        public void onFailure(int statusCode, String errorMsg) {
            ToastUtils.showShortToast(context, "删除失败");
        }

        @Override
        public void onSuccess(int statusCode, String respMsg, Object obj) {
            if (obj != null) {
                BaseEntity baseEntity = (BaseEntity) obj;
                if (baseEntity.isSuccess()) {
                    DanceCircleItem item = findItemById(dynamicId);
                    if (item != null && item.comm_list != null && item.comm_list.size() > 0) {
                        List<CommentItem> list = item.comm_list;
                        for (int j = 0; j < list.size(); j++) {
                            if (commentId.equals(list.get(j).comm_id)) {
                                list.remove(j);
                                // indexOfItem is called after the removal; it scans posts, not
                                // comments, so the post's position is not affected.
                                notifyItemChanged(indexOfItem(dynamicId));
                                break;
                            }
                        }
                    }
                } else {
                    ToastUtils.showShortToast(context, baseEntity.msg);
                }
            }
        }
    }

    /**
     * likeAction 1 puts the current user at the front of like_list and 0 removes their first
     * entry, then the list is rebound. A failed request shows nothing, and a null response object
     * is ignored.
     */
    class LikeCallback implements ResultCallback {
        private String dynamicId;
        private int likeAction;

        public LikeCallback(String dynamicId, int likeAction) {
            this.dynamicId = dynamicId;
            this.likeAction = likeAction;
        }

        @Override
        public void onFailure(int statusCode, String errorMsg) {
        }

        @Override
        public void onSuccess(int statusCode, String respMsg, Object obj) {
            if (obj != null) {
                BaseEntity baseEntity = (BaseEntity) obj;
                if (baseEntity.isSuccess()) {
                    DanceCircleItem item = findItemById(dynamicId);
                    if (item != null) {
                        if (likeAction == 1) {
                            MobclickAgent.onEvent(context, TrackingConstants.Codes.wyqdz);
                            if (item.like_list == null) {
                                item.like_list = new ArrayList<>();
                            }
                            // Like entries are built from the stored user info, so the row can
                            // update right away without reloading the post.
                            UserPrefs.UserInfoStore userInfo = UserPrefs.getInstance().getUserInfo();

                            String nickname = userInfo.getNickName();
                            if (TextUtils.isEmpty(nickname)) {
                                // A fixed fallback label is used when the stored nickname is
                                // empty, so the like entry always has a name to show.
                                nickname = "自已";
                            }
                            LikeItem likeItem = new LikeItem(userInfo.getUserId(), nickname, null);
                            // Inserted at index 0 so that the new like comes first;
                            // ListUtil.removeRepeat is then run over the list, as in
                            // setDynamicList.
                            item.like_list.add(0, likeItem);
                            ListUtil.removeRepeat(item.like_list);
                            // Needed here because the self-like branch below returns before the
                            // later notifyDataSetChanged call.
                            notifyDataSetChanged();
                            //自已赞自已，不通知
                            if (userInfo.getUserId().equals(item.user_id)) {
                                return;
                            }
                            // The notice picture is the post's first picture, else the live share
                            // cover, else null.
                            String pic = null;
                            if (item.pic_list != null && item.pic_list.size() > 0) {
                                pic = item.pic_list.get(0);
                            }
                            if (pic == null) {
                                if (item.dyna_para != null && item.dyna_para.para != null) {
                                    pic = item.dyna_para.para.cover_pic;
                                }
                            }
                            Logger.d("发送舞友圈通知");
                            // The notice goes to the post's m_user_id with the post id and action
                            // 1, along with its video image, chosen picture and content.
                            XmppMessageHelper.sendCircleNotice(item.m_user_id, item.dynamic_id, null, 1, item.video_img, pic, item.content, null, null);
                        } else {
                            if (item.like_list != null && item.like_list.size() > 0) {
                                String my_user_id = UserPrefs.getInstance().getUserInfo().getUserId();
                                for (int i = 0; i < item.like_list.size(); i++) {
                                    // Only the first entry matching the current user's id is
                                    // removed.
                                    if (item.like_list.get(i).user_id.equals(my_user_id)) {
                                        item.like_list.remove(i);
                                        break;
                                    }
                                }
                            }
                        }
                        notifyDataSetChanged();
                    }
                } else {
                    ToastUtils.showShortToast(context, baseEntity.msg);
                }
            }

        }
    }

    /**
     * On success, removes the first post with this id from the list, refreshes all rows and posts
     * a DYNAMIC_CIRCLE_DELETE EventEntity with the id on the default EventBus for any subscribers.
     */
    class DynamicDeleteCallback implements ResultCallback {

        private String dynamicId;

        public DynamicDeleteCallback(String dynamicId) {
            this.dynamicId = dynamicId;
        }

        @Override
        public void onFailure(int statusCode, String errorMsg) {
            ToastUtils.showShortToast(context, "删除失败");
        }

        @Override
        public void onSuccess(int statusCode, String respMsg, Object obj) {
            if (obj != null) {
                BaseEntity baseEntity = (BaseEntity) obj;
                if (baseEntity.isSuccess()) {
                    // getDynamicList returns the list the adapter holds, so removing from it here
                    // also lowers getItemCount.
                    List<DanceCircleItem> list = getDynamicList();
                    for (int i = 0; i < list.size(); i++) {
                        String dId = list.get(i).dynamic_id;
                        if (dynamicId.equals(dId)) {
                            list.remove(i);
                            notifyDataSetChanged();
                            EventEntity entity = new EventEntity("DYNAMIC_CIRCLE_DELETE", dynamicId);
                            EventBus.getDefault().post(entity);
                            break;
                        }
                    }
                } else {
                    ToastUtils.showShortToast(context, baseEntity.msg);
                }
            }
        }
    }
}
