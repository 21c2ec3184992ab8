/*
 * Drives an expandable RecyclerView feed of dance-circle posts. Each group row is a post, the
 * header, an empty-state row or a load-more row, and its child rows are up to six comments plus a
 * link to all comments. Counts, posts and comments come from the DanceCircleSource, which reports
 * inserts and removals back through ItemChangeListener so the expandable manager can be notified.
 * Holders send taps to one click listener, which maps the tapped view to a group and child
 * position and dispatches by view id to navigation, like, comment or delete actions. Network
 * results come back through the ResultCallback inner classes, which edit the affected post and
 * refresh the list.
 */
package com.dralevo.squaredance.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.ClipboardManager;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.activity.CircleDetailActivity;
import com.dralevo.squaredance.activity.CircleMessageActivity;
import com.dralevo.squaredance.activity.UserCircle2Activity;
import com.dralevo.squaredance.activity.VideoPlayerActivity;
import com.dralevo.squaredance.activity.WebBannerActivity;
import com.dralevo.squaredance.activity.temp.SendDynamicActivity;
import com.dralevo.squaredance.api.DanceCirclePresenter2;
import com.dralevo.squaredance.api.DanceCircleSource;
import com.dralevo.squaredance.api.ErrorReporter;
import com.dralevo.squaredance.api.ImageSize;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.api2.XmppMessageHelper;
import com.dralevo.squaredance.bean.EventEntity;
import com.dralevo.squaredance.clickspan.ClickableLinkMovement;
import com.dralevo.squaredance.clickspan.ItemCallback;
import com.dralevo.squaredance.clickspan.PairCallback;
import com.dralevo.squaredance.clickspan.TaggedClickSpan;
import com.dralevo.squaredance.dialog.DialogClickListener;
import com.dralevo.squaredance.dialog.DialogFactory;
import com.dralevo.squaredance.entity.BaseEntity;
import com.dralevo.squaredance.entity.CommentItem;
import com.dralevo.squaredance.entity.DanceCircleItem;
import com.dralevo.squaredance.entity.LikeItem;
import com.dralevo.squaredance.http.ResultCallback;
import com.dralevo.squaredance.live.LiveNavigator;
import com.dralevo.squaredance.params.CoachDetailParams;
import com.dralevo.squaredance.util.ActivityNavigator;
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
import com.dralevo.view.photoview.ViewPagerActivity;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The library hands plain RecyclerView.ViewHolder objects to the overrides below; each override
 * casts to AbstractExpandableItemViewHolder and delegates to the public create, bind or check
 * method of the same purpose.
 */
public class DanceCircleAdapter extends com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemAdapter<RecyclerView.ViewHolder, RecyclerView.ViewHolder> implements Handler.Callback, DanceCircleSource.ItemChangeListener {

    /**
     * One instance is shared by the TextView of every comment row, so press colors and highlight
     * state are common to all rows.
     */
    private final ClickableLinkMovement linkMovementMethod;
    /**
     * Built with this adapter as its callback, on the Looper of the thread that constructs the
     * adapter; it carries the delayed messages that clear a comment's long-press highlight.
     */
    private Handler handler = new Handler(this);
    /**
     * Static, so every VideoViewHolder reads the width computed by the most recently constructed
     * adapter, whatever its context.
     */
    private static int itemWidth = 0;
    private static int itemHeight = 0;
    /**
     * Set when the load-more row hands the last post id to the source, and cleared only when the
     * source reports inserted items, so repeated binds of that row during one load do not repeat
     * the hand-off.
     */
    private boolean loadRequested;

    private com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager expandableManager;
    private DanceCircleSource dataSource;
    private final Context context;
    /**
     * Index 0 is copy and index 1 is delete; the dialog handlers switch on these indexes, so
     * reordering the lists changes which action runs.
     */
    private final ArrayList<String> selfMenuItems;
    private final ArrayList<String> otherMenuItems;
    /**
     * Both listeners may stay null; every call site checks for null before calling.
     */
    OnCommentClickListener commentListener;
    OnCommentItemClickListener commentItemListener;

    @Override
    public void onBindGroupViewHolder(RecyclerView.ViewHolder holder, int groupPosition, int groupType) {
        bindGroupViewHolder((com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemViewHolder) holder, groupPosition, groupType);
    }

    @Override
    public void onBindChildViewHolder(RecyclerView.ViewHolder holder, int groupPosition, int childPosition, int viewType) {
        bindChildViewHolder((com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemViewHolder) holder, groupPosition, childPosition, viewType);
    }

    /**
     * The overload it calls always returns false, so a tap never toggles a group's expansion.
     */
    @Override
    public boolean onCheckCanExpandOrCollapseGroup(RecyclerView.ViewHolder holder, int groupPosition, int childPosition, int viewType, boolean isUpdated) {
        return onCheckCanExpandOrCollapseGroup((com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemViewHolder) holder, groupPosition, childPosition,  viewType, isUpdated);
    }

    @Override
    public RecyclerView.ViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        return createGroupViewHolder(parent, viewType);
    }

    @Override
    public RecyclerView.ViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        return createChildViewHolder(parent, viewType);
    }

    public DanceCircleAdapter(Context context, com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager expandableManager, DanceCircleSource dataSource) {
        this.context = context;
        this.expandableManager = expandableManager;
        this.dataSource = dataSource;
        // Registers this adapter for the source's onItemInserted and onItemRemoved calls, which
        // forward the ranges to the expandable manager.
        this.dataSource.setItemListener(this);

        // Ids come from getGroupId and getChildId, which return positions, so ids follow positions
        // rather than the posts themselves.
        setHasStableIds(true);

        // Two thirds of the screen width less a fixed 57 dp margin. If the screen is 1080 px wide
        // and dpToPx returns 171, the width is (1080 - 171) * 2 / 3 = 606 px.
        itemWidth = (int) ((ViewUtils.getDisplayMetrics(context).widthPixels - ViewUtils.dpToPx(context, 18 + 39)) * 2.0 / 3.0);
        // A 16:9 height rounded to the nearest pixel: 606 * 9 / 16 + 0.5 = 341.375, stored as 341.
        itemHeight = (int) (itemWidth * 9.0 / 16 + 0.5);


        // Both colors passed are the same press color resource.
        linkMovementMethod = new ClickableLinkMovement(R.color.color_comment_press, R.color.color_comment_press);
        linkMovementMethod.setContext(context);
        selfMenuItems = new ArrayList<String>();
        selfMenuItems.add("复制");
        selfMenuItems.add("删除");
        otherMenuItems = new ArrayList<String>();
        otherMenuItems.add("复制");
    }

    @Override
    public void onItemInserted(int position, int count) {
        // Called by the source after it adds posts, usually a new page.
        expandableManager.notifyGroupItemsRangeInserted(position, count);
        // Allows the next bind of the load-more row to hand the source a new post id.
        loadRequested = false;
    }

    @Override
    public void onItemRemoved(int position, int count) {
        expandableManager.notifyGroupItemsRangeRemoved(position, count);
    }

    /**
     * A tap on a row therefore never expands or collapses its group.
     */
    public boolean onCheckCanExpandOrCollapseGroup(com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemViewHolder holder, int groupPosition, int childPosition, int childViewType, boolean isLastChild) {
        return false;
    }

    @Override
    public int getGroupCount() {
        return dataSource.getTotalCount();
    }

    @Override
    public int getChildCount(int groupPosition) {
        // The source's comment count is the uncapped total for the post.
        int count = dataSource.getCommentCount(groupPosition);
        // More than six comments show six comment rows plus one link row. With 10 comments the
        // count becomes 7 (rows 0 to 5 are comments, row 6 is the link); with 6 comments it stays
        // 6 and no link row appears.
        if (count > 6) {
            count = 7;
        }
        return count;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group and child ids are plain positions; a child id repeats in every group that has that
        // many comments.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    private boolean isCurrentUserOwner() {
        // Compares the logged-in user's id with the user id held by the source's presenter.
        return UserPrefs.getInstance().getUserInfo().getUserId().equals(dataSource.getPresenter().getUserId());
    }

    private boolean isCoachMode() {
        // In this mode posts show the presenter's nickname and avatar, head taps on posts do
        // nothing, and the header opens the coach detail screen instead of a user circle.
        return dataSource.getPresenter() instanceof DanceCirclePresenter2;
    }

    // group view types: 0 no data, 1 text, 2 images, 3 video, 4 live, 5 load more, 6 header
    @Override
    public int getGroupItemViewType(int groupPosition) {
        // An empty source yields type 0 before any getItem call, so no item is read.
        if (dataSource.getTotalCount() == 0) {
            if (isCoachMode() && isCurrentUserOwner()) {
            }
            return 0;
        }
        // The checks run in a fixed order, so an item matching several flags gets the first:
        // header, then no-data, load-more, live, video, image, and text for anything else.
        DanceCircleItem item = dataSource.getItem(groupPosition);
        if (item.isHeadItem()) {
            return 6;
        } else if (item.isNodataItem()) {
            return 0;
        } else if (item.isLoadMoreItem()) {
            return 5;
        } else if (item.isLiveItem()) {
            return 4;
        } else if (item.isVideoItem()) {
            return 3;
        } else if (item.isImageItem()) {
            return 2;
        }
        return 1;
    }

    // the seventh child row links to all comments
    @Override
    public int getChildItemViewType(int groupPosition, int childPosition) {
        // Index 6 exists only when getChildCount has capped the count. All other rows return 0, which
        // createChildViewHolder handles in its default branch as a plain comment.
        if (childPosition == 6) {
            return 1;
        }
        return 0;
    }

    /**
     * Creates the view holder for a group row of the given view type.
     */
    public com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemViewHolder createGroupViewHolder(ViewGroup parent, int viewType) {
        Logger.d("MyExpandableItemAdapter", "MyExpandableItemAdapter onCreateGroupViewHolder");

        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemViewHolder viewHolder;
        View itemView;
        // Each view type pairs a layout with the holder class that bindGroupViewHolder casts to,
        // so a type added here must also be added there or the cast fails.
        switch (viewType) {
            case 3: {
                itemView = inflater.inflate(R.layout.adapter_circle_item_video_url, parent, false);
                // Video, image, live and text posts all receive the shared click listener and the
                // like-name action listener; images also get the thumbnail tap listener.
                viewHolder = new VideoViewHolder(itemView, clickListener, actionListener);
            }

            break;

            case 2: {
                itemView = inflater.inflate(R.layout.adapter_circle_item_image, parent, false);
                viewHolder = new ImageViewHolder(itemView, clickListener, actionListener, imageClickListener);
            }

            break;

            case 0: {
                itemView = inflater.inflate(R.layout.adapter_circle_nodata, parent, false);
                viewHolder = new NoDataViewHolder(itemView, clickListener);
            }

            break;

            case 5: {
                itemView = inflater.inflate(R.layout.recycler_view_loading, parent, false);
                // The load-more row has no click handling; it only shows the loading layout.
                viewHolder = new LoadMoreViewHolder(itemView);
            }

            break;

            case 4: {
                itemView = inflater.inflate(R.layout.adapter_circle_item_zhibo, parent, false);
                viewHolder = new ZhiboViewHolder(itemView, clickListener, actionListener);
            }

            break;

            case 6: {
                itemView = inflater.inflate(R.layout.layout_circle_head, parent, false);
                viewHolder = new HeadViewHolder(itemView, clickListener);
            }

            break;

            default: {
                // Reached by type 1 (text posts) and any unknown type.
                itemView = inflater.inflate(R.layout.adapter_circle_item_default, parent, false);
                viewHolder = new DefaultViewHolder(itemView, clickListener, actionListener);
            }

            break;
        }

        return viewHolder;
    }

    /**
     * Creates the view holder for a comment row of the given view type.
     */
    public com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemViewHolder createChildViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemViewHolder viewHolder;
        View itemView;
        switch (viewType) {
            // Type 1 is the seventh row that links to all comments.
            case 1:
                itemView = inflater.inflate(R.layout.adapter_rv_item_comment2, parent, false);
                viewHolder = new CommentHeaderViewHolder(itemView, clickListener, longClickListener, linkMovementMethod, spanClickListener);
                break;

            // Type 2 is never returned by getChildItemViewType; it shares the plain comment layout
            // with the default branch.
            case 2:
            default:
                itemView = inflater.inflate(R.layout.adapter_rv_item_comment, parent, false);
                viewHolder = new CommentViewHolder(itemView, clickListener, longClickListener, linkMovementMethod, spanClickListener);
                break;
        }

        return viewHolder;
    }

    public void bindGroupViewHolder(com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemViewHolder groupViewHolder, int groupPosition, int viewType) {
        // Post types first bind their own views, then bindDynamicHolder fills the parts every post
        // shares (head, name, time, content, likes, delete button).
        switch (viewType) {
            case 3: {
                VideoViewHolder vh = (VideoViewHolder) groupViewHolder;
                bindVideoHolder(vh, groupPosition);
                bindDynamicHolder(vh, groupPosition);
            }

            break;

            case 2: {
                ImageViewHolder vh = (ImageViewHolder) groupViewHolder;
                bindImageHolder(vh, groupPosition);
                bindDynamicHolder(vh, groupPosition);
            }

            break;

            case 0: {
                NoDataViewHolder vh = (NoDataViewHolder) groupViewHolder;
                bindNoDataHolder(vh, groupPosition);
            }
                break;

            case 5:
                LoadMoreViewHolder lmvh = (LoadMoreViewHolder) groupViewHolder;
                bindLoadMoreHolder(lmvh, groupPosition);
                break;

            case 4: {
                ZhiboViewHolder vh = (ZhiboViewHolder) groupViewHolder;
                bindZhiboHolder(vh, groupPosition);
                bindDynamicHolder(vh, groupPosition);
            }

            break;

            case 6:
                HeadViewHolder headViewHolder = (HeadViewHolder) groupViewHolder;
                bindHeadHolder(headViewHolder, groupPosition);
                break;

            default: {
                DefaultViewHolder vh = (DefaultViewHolder) groupViewHolder;
                bindDefaultHolder(vh, groupPosition);
                bindDynamicHolder(vh, groupPosition);
            }

            break;
        }
    }

    private void bindHeadHolder(HeadViewHolder holder, int groupPosition) {
        // Both values come from the presenter, not from any post item.
        String nickname = dataSource.getPresenter().getNickname();
        String avatar = dataSource.getPresenter().getAvatar();
        holder.selfNickView_.setText(nickname);
        if (!TextUtils.isEmpty(avatar)) {
            ImageLoader.loadCircle(context, avatar, holder.selfHeadImage_);
        } else {
            holder.selfHeadImage_.setImageResource(R.mipmap.icon_circle_head);
        }

        // The same avatar URL is also used for the banner, with the banner image as placeholder
        // while it loads.
        if (!TextUtils.isEmpty(avatar)) {
            ImageLoader.loadWithPlaceholder(context, avatar, holder.bannerView_, R.mipmap.circle_banner);
        } else {
            holder.bannerView_.setImageResource(R.mipmap.circle_banner);
        }

        // getItemCount is a separate count from getTotalCount, which gives the number of rows;
        // only a positive value shows the notice bar.
        int toastCount = dataSource.getItemCount();
        // The keyword value is used here as the image for the notice bar after its query string is
        // stripped.
        String picUrl = dataSource.getKeyword();
        if (toastCount > 0) {
            holder.toastContainer_.setVisibility(View.VISIBLE);

            // With a null keyword the notice image keeps whatever the recycled view showed before.
            if (picUrl != null) {
                ImageLoader.loadCircle(context, ImageUrlUtils.stripQuery(picUrl), holder.toastHeadImage_);
            }

            // With a count of 3 the bar reads "收到3条信息，点击查看"; the local variable is reused for this
            // text.
            picUrl = "收到" + toastCount + "条信息，点击查看";
            holder.toastTextView_.setText(picUrl);
        } else {
            holder.toastContainer_.setVisibility(View.GONE);
        }
    }

    private void bindLoadMoreHolder(LoadMoreViewHolder holder, int groupPosition) {
        // With no posts the loading row is hidden rather than triggering a load.
        if (dataSource.getTotalCount() == 0)
            holder.loadingView.setVisibility(View.GONE);
        else {
            holder.loadingView.setVisibility(View.VISIBLE);
            // The row before the load-more row is the last post: with load-more at group 10, post
            // 9's dynamic_id is handed to the source.
            int itemPosition = groupPosition - 1;
            DanceCircleItem item = dataSource.getItem(itemPosition);
            // Guarded so that rebinding the row, for example on scroll, does not hand the same id
            // over again until onItemInserted clears the flag.
            if (!loadRequested) {
                loadRequested = true;
                dataSource.setKeyword(item.dynamic_id);
            }
        }
    }

    private void bindDynamicHolder(BaseDynamicViewHolder holder, int groupPosition) {
        DanceCircleItem item = dataSource.getItem(groupPosition);
        // Posts without comments draw their own divider; posts with comments hide it and let the
        // last comment row draw one instead.
        int commentCount = dataSource.getCommentCount(groupPosition);
        if (commentCount != 0) {
            holder.dividerView_.setVisibility(View.GONE);
        } else {
            holder.dividerView_.setVisibility(View.VISIBLE);
        }

        String nickName = item.nickname;
        if (item.dyna_para != null && item.dyna_para.para != null) {
        }

        String headUrl = item.avatar;
        // In coach mode every post shows the presenter's nickname and avatar in place of the post
        // author's.
        if (isCoachMode()) {
            nickName = dataSource.getPresenter().getNickname();
            headUrl = dataSource.getPresenter().getAvatar();
        }

        String content = item.content;
        String time = item.creatime;

        boolean hasLike = item.hasLike();
        boolean hasComment = item.hasComment();

        ImageLoader.loadCircle(context, ImageUrlUtils.stripQuery(headUrl), holder.headImage_);
        // creatime must hold a number of milliseconds as text; if parsing or formatting throws,
        // the exception is reported and the time view keeps its previous text.
        try {
            time = DateUtil.getDanceCircleShowTime(Long.parseLong(time));
            holder.timeView_.setText(time);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }

        // Layouts without a content view leave this field null, hence the check.
        if (holder.contentView_ != null) {
            // Emptiness is judged on content, but the text shown is faceContent.
            if (TextUtils.isEmpty(content)) {
                holder.contentView_.setVisibility(View.GONE);
                holder.contentView_.setOnClickListener(null);
            } else {
                holder.contentView_.setVisibility(View.VISIBLE);
                holder.contentView_.setText(item.faceContent);
            }
        }

        // The delete button appears only on posts written by the logged-in user.
        if (item.user_id.equals(UserPrefs.getInstance().getUserInfo().getUserId())) {
            holder.deleteView_.setVisibility(View.VISIBLE);
        } else {
            holder.deleteView_.setVisibility(View.GONE);

        }

        // The formatter is given the group position before its likes are set and displayed.
        holder.commentAdapter.setType(groupPosition);
        if (hasLike) {
            holder.commentAdapter.setLikes(item.like_list);
            holder.commentAdapter.displayLikes();
            holder.likeListView_.setVisibility(View.VISIBLE);
            holder.likeContainer.setVisibility(View.VISIBLE);
        } else {
            // Without likes the whole like container is hidden, not just the list.
            holder.likeContainer.setVisibility(View.GONE);
        }

        holder.nickNameView_.setText(nickName);

        // The separator line between likes and comments shows only when the post has both.
        holder.lineView_.setVisibility(hasLike && hasComment ? View.VISIBLE : View.GONE);

        // The like button shows the cancel label and icon when the current user is already in the
        // like list, otherwise the like label and icon; toggleLike uses the same test to choose
        // the request.
        if (item.isCurUserLike(UserPrefs.getInstance().getUserInfo().getUserId())) {
            holder.likeView_.setText("取消");
            Drawable drawable = context.getResources().getDrawable(R.mipmap.icon_zhuye_quxiao);
            // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are
            // set to the drawable's own minimum size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.likeView_.setCompoundDrawables(drawable, null, null, null);
        } else {
            holder.likeView_.setText("点赞");
            Drawable drawable = context.getResources().getDrawable(R.mipmap.icon_zhuye_dianzan);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.likeView_.setCompoundDrawables(drawable, null, null, null);
        }
    }

    public void bindNoDataHolder(NoDataViewHolder holder, int groupPosition) {
        // The empty state always shows the presenter's avatar with its query string removed.
        ImageLoader.loadCircle(context, ImageUrlUtils.stripQuery(dataSource.getPresenter().getAvatar()), holder.headView_);
        String nickname = dataSource.getPresenter().getNickname();
        // An empty nickname leaves the layout's default text.
        if (!StringUtil.isEmpty(nickname)) {
            holder.nickNameView_.setText(dataSource.getPresenter().getNickname());
        }

        // In coach mode only the owner of the circle sees the send button; a visitor gets a "not
        // posted yet" tip instead. Outside coach mode the button is always visible.
        if (isCoachMode()) {
            if (!isCurrentUserOwner()) {
                holder.tipView_.setText("暂未发表状态");
                holder.sendButton.setVisibility(View.GONE);
            } else {
                holder.sendButton.setVisibility(View.VISIBLE);
            }
        } else {
            holder.sendButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Text posts have no type-specific views; bindDynamicHolder binds all of their content.
     */
    private void bindDefaultHolder(DefaultViewHolder holder, int groupPosition) {
    }

    private void bindZhiboHolder(ZhiboViewHolder holder, int groupPosition) {
        DanceCircleItem item = dataSource.getItem(groupPosition);
        // The tag is set even when dyna_para is null, so a recycled container never keeps an old
        // post's data.
        holder.zhiboContainer.setTag(item.dyna_para);

        holder.descView_.setText(item.title);

        DanceCircleItem.ZhiBoShareData shareData = item.dyna_para;
        // Without share data only the title is shown and the cover keeps its previous image.
        if (shareData == null) {
            return;
        }
        DanceCircleItem.ZhiBoShareDataItem dataItem = shareData.para;
        if (dataItem != null) {
            ImageLoader.loadRounded(context, dataItem.cover_pic, holder.iconView_);
        }
    }

    private void bindImageHolder(ImageViewHolder holder, int groupPosition) {
        DanceCircleItem item = dataSource.getItem(groupPosition);

        // A null or empty picture list hides the image grid.
        if (item.pic_list != null && item.pic_list.size() > 0) {
            holder.imageView_.setVisibility(View.VISIBLE);
            // For a single picture the source size is parsed from its URL and falls back to 720 x
            // 1280 when none is found; multi-picture posts pass no size.
            if (item.pic_list.size() == 1) {
                ImageSize imageSize = ImageUrlUtils.parseImageSize(item.pic_list.get(0));
                if (imageSize == null) {
                    imageSize = new ImageSize(720, 1280);
                }
                // The size is set before the list so the single image can be laid out with it.
                holder.imageView_.setSrcSize(imageSize);
            }
            holder.imageView_.setList(item.pic_list);
        } else {
            holder.imageView_.setVisibility(View.GONE);
        }
    }

    private void bindVideoHolder(VideoViewHolder holder, int groupPosition) {
        DanceCircleItem item = dataSource.getItem(groupPosition);
        // Clears the old cover first so a recycled row does not show another post's frame while
        // the new one loads.
        holder.videoCover_.setImageBitmap(null);
        ImageLoader.loadCropped(context, item.video_img, holder.videoCover_);
    }

    public void bindChildViewHolder(com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemViewHolder holder, int groupPosition, int childPosition, int viewType) {
        switch (viewType) {
            case 1:
                // The link row shows the full comment count from the source, not the capped row
                // count.
                DanceCircleItem item = dataSource.getItem(groupPosition);
                CommentHeaderViewHolder vh = (CommentHeaderViewHolder) holder;
                vh.dividerView_.setVisibility(View.VISIBLE);
                // Shows the full comment count, not the capped row count from getChildCount.
                vh.allCommentView_.setText("查看全部" + dataSource.getCommentCount(groupPosition) + "条评论");
                vh.allCommentView_.setTag(R.id.tag_first, item.dynamic_id);
                break;

            case 2:
            default:
                CommentViewHolder vh2 = (CommentViewHolder) holder;
                CommentItem comment = dataSource.getComment(groupPosition, childPosition);
                // Only the last row draws the divider. With 3 comments rows 0 to 2 exist and row 2
                // draws it; with 10 comments the count is 7, the last index 6 is the link row
                // (which always shows its divider), so no comment row draws one.
                int size = getChildCount(groupPosition);
                if (childPosition == size - 1) {
                    vh2.dividerView_.setVisibility(View.VISIBLE);
                } else {
                    vh2.dividerView_.setVisibility(View.GONE);
                }

                item = dataSource.getItem(groupPosition);
                // The first comment under a post without likes gets the comment background
                // drawable; every other comment row gets the flat background color.
                if ((item.like_list != null && item.like_list.size() != 0) || childPosition != 0) {
                    vh2.contentBackground_.setBackgroundColor(context.getResources().getColor(R.color.background));
                } else {
                    vh2.contentBackground_.setBackgroundResource(R.drawable.im_distribute_comm_bg);
                }

                String replyNick = "";
                // The reply part is shown only when the comment has a target user id.
                if (!TextUtils.isEmpty(comment.to_user_id)) {
                    replyNick = comment.to_nickname;
                }

                // set comment view
                vh2.bindComment(comment, comment.nickname, replyNick);
                break;
        }
    }

    /**
     * Used by the like-list action listener when it reports the post itself rather than a liker.
     */
    private void openDynamicDetail(String dynamicId) {
        Intent intent = new Intent(context, CircleDetailActivity.class);
        intent.putExtra("dynamic_id", dynamicId);
        context.startActivity(intent);
    }

    private void openUserCircle(String userId, String nick, String headImage) {

        // Opens the user's circle unless the presenter is a DanceCirclePresenter2 and the id
        // matches its user id; a null id always opens, with a null user_id extra.
        if (!(dataSource.getPresenter() instanceof DanceCirclePresenter2) || userId == null || !userId.equals(dataSource.getPresenter().getUserId())) {

            Intent intent = new Intent(context, UserCircle2Activity.class);
            intent.putExtra("user_id", userId);
            // Nickname and avatar extras are added only when present, so receivers must cope with
            // their absence.
            if (!TextUtils.isEmpty(nick)) {
                intent.putExtra("nickname", nick);
            }
            if (!TextUtils.isEmpty(headImage)) {
                intent.putExtra("avatar", headImage);
            }
            context.startActivity(intent);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.obj instanceof View) {
            View view = (View) msg.obj;
            // Resets the pressed row's background to transparent.
            view.setBackgroundColor(0);
            // The highlight is cleared only when a ClickableLinkMovement is stored under tag_first
            // on the view.
            if (view.getTag(R.id.tag_first) instanceof ClickableLinkMovement) {
                ((ClickableLinkMovement) view.getTag(R.id.tag_first)).clearHighlight();
            }
        }
        return false;
    }

    /**
     * Header row with the circle owner's avatar, nickname, banner and new-message notice bar.
     */
    public static class HeadViewHolder extends com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemViewHolder {
        private final FrameLayout headFrame_;
        private final ImageView selfHeadImage_;
        private final TextView selfNickView_;
        private final ImageView bannerView_;
        private final LinearLayout toastContainer_;
        private final ImageView toastHeadImage_;
        private final TextView toastTextView_;

        public HeadViewHolder(final View v, View.OnClickListener clickListener) {
            super(v);
            headFrame_ = (FrameLayout) v.findViewById(R.id.fl_touxiang);
            selfHeadImage_ = (ImageView) v.findViewById(R.id.iv_selftouxiang);
            selfNickView_ = (TextView) v.findViewById(R.id.tv_selfNick);
            bannerView_ = (ImageView) v.findViewById(R.id.iv_circle_banner);
            toastContainer_ = (LinearLayout) v.findViewById(R.id.ll_toast);
            toastTextView_ = (TextView) toastContainer_.findViewById(R.id.tv_toast);
            toastHeadImage_ = (ImageView) toastContainer_.findViewById(R.id.iv_toast_touxiang);

            ViewGroup.LayoutParams bannerParams = bannerView_.getLayoutParams();
            // The banner is 35% of the screen width tall, read through the application context: on
            // a 1080 px wide screen it is 378 px.
            bannerParams.height = (int) (ViewUtils.getDisplayMetrics(MyApplication.getInstance()).widthPixels * 3.5 / 10);

            // Both views route to onViewClick, where fl_touxiang opens the profile and ll_toast
            // the message list.
            headFrame_.setOnClickListener(clickListener);
            toastContainer_.setOnClickListener(clickListener);
        }
    }

    /**
     * The whole row is the loading view, so hiding it hides the full row content.
     */
    public static class LoadMoreViewHolder extends com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemViewHolder {
        public final View loadingView;

        public LoadMoreViewHolder(final View v) {
            super(v);
            loadingView = v;
        }
    }

    public static class ZhiboViewHolder extends BaseDynamicViewHolder {
        private final RelativeLayout zhiboContainer;

        public ZhiboViewHolder(final View v, View.OnClickListener listener, PairCallback actionListener) {
            super(v, listener, actionListener);
            zhiboContainer = (RelativeLayout) v.findViewById(R.id.rl_video_zhibo);
            // Taps reach onViewClick as rl_video_zhibo and open the live or web target of the
            // post.
            zhiboContainer.setOnClickListener(listener);
        }
    }

    public static class ImageViewHolder extends BaseDynamicViewHolder {
        public final MultiImageView imageView_;

        public ImageViewHolder(final View v, View.OnClickListener listener, PairCallback actionListener, MultiImageView.OnItemClickListener imageClickListener) {
            super(v, listener, actionListener);

            imageView_ = (MultiImageView) v.findViewById(R.id.multiImageView);
            // Thumbnail taps go to imageClickListener, which opens the full-screen pager.
            imageView_.setOnItemClickListener(imageClickListener);
        }
    }

    public static class VideoViewHolder extends BaseDynamicViewHolder {
        private final RelativeLayout videoContainer2;
        private final ImageView videoCover_;

        public VideoViewHolder(final View v, View.OnClickListener listener, PairCallback actionListener) {
            super(v, listener, actionListener);

            // rl_video is also looked up by the base class; this holder adds sizing and a tap that
            // plays the video.
            videoContainer2 = (RelativeLayout) v.findViewById(R.id.rl_video);
            videoContainer2.setBackgroundResource(R.color.bg_gray_press);
            // The cast requires the video container's parent in the layout to be a LinearLayout.
            LinearLayout.LayoutParams videoContainerParams = (LinearLayout.LayoutParams) videoContainer2.getLayoutParams();
            // Sized from the static values computed in the adapter constructor, so the adapter
            // must be built before any video row is created.
            videoContainerParams.width = itemWidth;
            videoContainerParams.height = itemHeight;
            videoContainer2.setLayoutParams(videoContainerParams);
            videoContainer2.setOnClickListener(listener);
            videoCover_ = (ImageView) v.findViewById(R.id.iv_video);
        }
    }

    /**
     * Empty-state row whose only action is the send button.
     */
    public static class NoDataViewHolder extends com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemViewHolder {
        public final TextView nickNameView_;
        public final ImageView sendButton;
        public final TextView tipView_;
        public final ImageView headView_;

        public NoDataViewHolder(final View v, View.OnClickListener clickListener) {
            super(v);
            nickNameView_ = (TextView) v.findViewById(R.id.tv_nick_name);
            sendButton = (ImageView) v.findViewById(R.id.iv_send_dynamic);
            tipView_ = (TextView) v.findViewById(R.id.tv_tip);
            headView_ = (ImageView) v.findViewById(R.id.riv_head);
            // Taps reach onViewClick as iv_send_dynamic and open the post editor.
            sendButton.setOnClickListener(clickListener);
        }

    }

    public static class DefaultViewHolder extends BaseDynamicViewHolder {

        public DefaultViewHolder(final View v, View.OnClickListener listener, PairCallback actionListener) {
            super(v, listener, actionListener);
        }
    }

    /**
     * Views shared by every post row; some, such as the icon, description or content views, may be
     * null in layouts that lack them.
     */
    public abstract static class BaseDynamicViewHolder extends com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemViewHolder {
        public final ImageView headImage_;
        public final TextView deleteView_;
        public final TextView timeView_;
        public final MyNotScrollListView commentListView_;
        public final TextView contentView_;
        public final TextView nickNameView_;
        public final View lineView_;
        public final TextView likeView_;
        public final LinearLayout likeContainer;
        public final LikeListView likeListView_;
        public final TextView commentView;
        public final LikeTextFormatter commentAdapter;
        public final RelativeLayout videoContainer;
        public final ImageView iconView_;
        public final TextView descView_;
        public final View dividerView_;

        public BaseDynamicViewHolder(final View v, View.OnClickListener listener, PairCallback actionListener) {
            super(v);
            nickNameView_ = (TextView) v.findViewById(R.id.tv_nick_name);
            commentView = (TextView) v.findViewById(R.id.tv_comment);
            contentView_ = (TextView) v.findViewById(R.id.srtv_content);
            deleteView_ = (TextView) v.findViewById(R.id.tv_delete);
            likeView_ = (TextView) v.findViewById(R.id.tv_like);
            timeView_ = (TextView) v.findViewById(R.id.tv_time);
            likeListView_ = (LikeListView) v.findViewById(R.id.likeListTv);
            likeContainer = (LinearLayout) v.findViewById(R.id.ll_container);
            lineView_ = v.findViewById(R.id.view_line);

            videoContainer = (RelativeLayout) v.findViewById(R.id.rl_video);
            headImage_ = (ImageView) v.findViewById(R.id.riv_head);
            iconView_ = (ImageView) v.findViewById(R.id.iv_icon);
            descView_ = (TextView) v.findViewById(R.id.tv_desc);
            dividerView_ = v.findViewById(R.id.view_divider);

            commentListView_ = (MyNotScrollListView) v.findViewById(R.id.commentList);
            // The comment list inside the post is always hidden; comments are shown as child rows
            // of the expandable list instead.
            commentListView_.setVisibility(View.GONE);
            // The like names are rendered by this formatter; its click callback goes to
            // actionListener with the group position and the tapped like index, or -2 for the
            // post.
            commentAdapter = new LikeTextFormatter();
            commentAdapter.setClickListener(actionListener);
            likeListView_.setAdapter(commentAdapter);

            likeView_.setOnClickListener(listener);

            likeView_.setOnClickListener(listener);
            // Like, comment, delete and head taps all go through the shared listener and are told
            // apart by view id in onViewClick.
            commentView.setOnClickListener(listener);
            deleteView_.setOnClickListener(listener);
            headImage_.setOnClickListener(listener);
        }
    }

    /**
     * One comment row, rendered as clickable author and reply names followed by the comment text.
     */
    public static class CommentViewHolder extends com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemViewHolder {
        private final TextView contentView_;
        private final View dividerView_;
        private final View contentBackground_;
        private final ItemCallback spanClickListener;
        /**
         * Reused for every bind and cleared after each one so the next comment starts from empty.
         */
        private SpannableStringBuilder spanBuilder = new SpannableStringBuilder();

        public CommentViewHolder(final View v, View.OnClickListener listener, View.OnLongClickListener longClickListener, ClickableLinkMovement linkMovement, ItemCallback spanClickListener) {
            super(v);
            this.spanClickListener = spanClickListener;
            contentBackground_ = v.findViewById(R.id.ll_item_bg);
            contentView_ = (TextView) v.findViewById(R.id.commentTv);
            dividerView_ = v.findViewById(R.id.view_divider);
            contentView_.setOnClickListener(listener);
            // A long press shows the copy/delete menu; a plain tap goes to notifyCommentItemClick.
            contentView_.setOnLongClickListener(longClickListener);
            // The shared movement method handles touches on the text, which the clickable name
            // spans rely on.
            contentView_.setMovementMethod(linkMovement);
        }


        /**
         * Builds text such as "Ann 回复 Bob: hello", where each name carries a span tagged with that
         * user's id; without a reply nick it is "Ann: hello".
         */
        public void bindComment(CommentItem comment, String authorNick, String replyNick) {
            spanBuilder.append(createClickableSpan(authorNick, comment.user_id));
            if (!TextUtils.isEmpty(replyNick)) {
                spanBuilder.append(" 回复 ");
                spanBuilder.append(createClickableSpan(replyNick, comment.to_user_id));
            }
            spanBuilder.append(": ");
            spanBuilder.append(comment.faceContent);
            contentView_.setText(spanBuilder);
            spanBuilder.clear();
        }

        /**
         * The span covers the whole nickname and is exclusive at both ends, so text appended after
         * it is not clickable.
         */
        private SpannableString createClickableSpan(String nick, String userId) {
            SpannableString spanString = new SpannableString(nick);
            spanString.setSpan(new TaggedClickSpan(spanClickListener, userId), 0, spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spanString;
        }
    }

    /**
     * The link row that opens the post's detail page; only the click listener is used.
     */
    public static class CommentHeaderViewHolder extends com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemViewHolder {
        private final TextView allCommentView_;
        private final View dividerView_;

        public CommentHeaderViewHolder(final View v, View.OnClickListener listener, View.OnLongClickListener longClickListener, ClickableLinkMovement linkMovement, ItemCallback spanClickListener) {
            super(v);
            allCommentView_ = (TextView) v.findViewById(R.id.to_all_comment);
            dividerView_ = v.findViewById(R.id.view_divider);
            allCommentView_.setOnClickListener(listener);
        }
    }

    /**
     * Called when the comment button of a post is tapped, with that post's group position.
     */
    public interface OnCommentClickListener {
        void onCommentClick(int groupPosition);
    }

    /**
     * Called when a comment written by someone else is tapped; own comments show the copy/delete
     * menu instead.
     */
    public interface OnCommentItemClickListener {
        void onCommentItemClick(int groupPosition, int childPosition);
    }

    /**
     * Long press on a comment: shows copy, or copy and delete for one's own comment, then queues a
     * message to clear the highlight. Returning true consumes the long click.
     */
    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // The tapped view's holder gives the flat adapter position; -1 means the holder is no
            // longer bound.
            int flatPosition = com.h6ah4i.android.widget.advrecyclerview.utils.RecyclerViewAdapterUtils.getViewHolder(v).getAdapterPosition();
            if (flatPosition == -1) {
                // invalid item view holder (ignored)
            } else {
                // select the item and show item menu
                long expPosition = expandableManager.getExpandablePosition(flatPosition);
                final int groupPosition = com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager.getPackedPositionGroup(expPosition);
                final int childPosition = com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager.getPackedPositionChild(expPosition);

                final CommentItem comment = dataSource.getComment(groupPosition, childPosition);

                // Only the comment's author gets the list with delete, so which == 1 can only come
                // from that list.
                ArrayList<String> menuItems = UserPrefs.getInstance().getUserInfo().getUserId().equals(comment.user_id) ? selfMenuItems : otherMenuItems;
                // The post id is read now, before the dialog opens, so the delete callback can
                // find the post by id later.
                final String dynamicId = dataSource.getItem(groupPosition).dynamic_id;
                DialogFactory.getInstance().showListDialog(context, null, menuItems, new DialogClickListener() {
                    @Override
                    public void onClick(int which) {
                        switch (which) {
                            case 0: // 复制
                                ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                                cmb.setText(comment.faceContent);
                                break;
                            case 1: { // 删除
                                DeleteCommentCallback callback = new DeleteCommentCallback(dynamicId, comment.comm_id);
                                ApiManager.getInstance().getGroupApi().deleteComment(callback, comment.comm_id);
                            }

                            break;
                        }
                    }
                });
                // Views that support it are marked as long-pressed so that the long press is not
                // also handled as a tap.
                if (v instanceof LongPressCheckable) {
                    ((LongPressCheckable) v).setLongPress(true);
                }
                // Queued with what = 1 and the view as obj; handleMessage clears the row's
                // highlight 500 ms later.
                Message message = Message.obtain(handler, 1, v);
                handler.sendMessageDelayed(message, 500);
            }

            return true;
        }
    };

    /**
     * Receives the object the tapped name span was created with, cast to the user id string, and
     * opens that user's circle without nickname or avatar.
     */
    private ItemCallback spanClickListener = new ItemCallback() {
        @Override
        public void onItem(Object object) {
            openUserCircle((String) object, null, null);
        }
    };

    private PairCallback actionListener = new PairCallback() {
        @Override
        public void onPair(int groupPosition, int childPosition) {
            DanceCircleItem item = dataSource.getItem(groupPosition);
            // A child position of -2 stands for the post itself; any other value is an index into
            // the post's like list.
            if (childPosition != -2) {
                String nick;
                String userId;
                List<LikeItem> likeItems = item.like_list;
                // Assumes the like list is non-null and holds the given index.
                nick = likeItems.get(childPosition).nickname;
                userId = likeItems.get(childPosition).user_id;

                openUserCircle(userId, nick, null);
            } else {
                openDynamicDetail(item.dynamic_id);
            }
        }
    };

    /**
     * Opens the full-screen picture pager at the tapped index, with every picture URL stripped of
     * its query string.
     */
    MultiImageView.OnItemClickListener imageClickListener = new MultiImageView.OnItemClickListener() {
        @Override
        public void onItemClick(ViewGroup parent, View view, int position) {
            MultiImageView imageView = (MultiImageView) parent;
            // The cast assumes getImagesList returns an ArrayList of strings.
            ArrayList<String> paths = (ArrayList<String>) imageView.getImagesList();
            ArrayList<String> urls = new ArrayList<String>();
            for (String url : paths) {
                urls.add(ImageUrlUtils.stripQuery(url));
            }
            Intent intent = new Intent(context, ViewPagerActivity.class);
            intent.putExtra("type", 0);
            intent.putExtra("position", position);
            intent.putStringArrayListExtra("paths", urls);
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.scale_zoom_in, R.anim.no_anim);
        }
    };


    /**
     * Result of a like or unlike request. The post is found by id, not kept by position, so the
     * update still reaches it if rows were inserted or removed while the request was pending.
     */
    class LikeCallback implements ResultCallback {
        private String dynamicId;
        /**
         * 1 for a like and 0 for an unlike, as set by toggleLike.
         */
        private int likeAction;

        public LikeCallback(String dynamicId, int likeAction) {
            this.dynamicId = dynamicId;
            this.likeAction = likeAction;
        }

        @Override
        public void onFailure(int statusCode, String errorResponse) {
        }

        @Override
        public void onSuccess(int statusCode, String response, Object entity) {

            // A null entity or a failed request changes nothing; only a failed request with an
            // entity shows the server message.
            if (entity != null) {
                BaseEntity bEntity = (BaseEntity) entity;
                if (bEntity.isSuccess()) {
                    DanceCircleItem item = findItemById(dynamicId);
                    if (item != null) {
                        if (likeAction == 1) {
                            // Reports a like event to the analytics service.
                            MobclickAgent.onEvent(context, TrackingConstants.Codes.wyqdz);
                            if (item.like_list == null) {
                                item.like_list = new ArrayList<>();
                            }
                            UserPrefs.UserInfoStore userInfo = UserPrefs.getInstance().getUserInfo();
                            String nickName = userInfo.getNickName();
                            if (TextUtils.isEmpty(nickName)) {
                                // An empty nickname is replaced by a fixed placeholder label.
                                nickName = "自已";
                            }
                            LikeItem selfLike = new LikeItem(userInfo.getUserId(), nickName, null);
                            // The new like goes to the front: [A, B] becomes [S, A, B].
                            item.like_list.add(0, selfLike);

                            // Duplicate entries are then removed from the list, so liking twice
                            // leaves at most one entry for the user.
                            ListUtil.removeRepeat(item.like_list);
                            notifyDataSetChanged();

                            // Liking one's own post sends no notice to the author.
                            if (userInfo.getUserId().equals(item.user_id)) {
                                return;
                            }
                            // The notice cover is the first picture, else the live share cover,
                            // else null.
                            String cover_url = null;
                            if (item.pic_list != null && item.pic_list.size() > 0) {
                                cover_url = item.pic_list.get(0);
                            }
                            if (cover_url == null && item.dyna_para != null && item.dyna_para.para != null) {
                                cover_url = item.dyna_para.para.cover_pic;
                            }

                            // Sends a notice to the post's m_user_id with the post id, video
                            // image, cover and text.
                            XmppMessageHelper.sendCircleNotice(item.m_user_id, item.dynamic_id, null, 1, item.video_img, cover_url, item.content, null, null);
                        } else {
                            // An unlike removes only the first entry matching the current user.
                            if (item.like_list != null && item.like_list.size() > 0) {
                                String selfUserId = UserPrefs.getInstance().getUserInfo().getUserId();
                                for (int i = 0; i < item.like_list.size(); i++) {
                                    if (item.like_list.get(i).user_id.equals(selfUserId)) {
                                        item.like_list.remove(i);
                                        break;
                                    }
                                }
                            }
                        }
                        // Refreshes every row so the like label and the like list reflect the
                        // change.
                        notifyDataSetChanged();
                    }
                } else {
                    ToastUtils.showShortToast(context, bEntity.msg);
                }
            }
        }
    }

    /**
     * Result of deleting a comment; on success the comment is removed locally by id, without
     * reloading the post.
     */
    class DeleteCommentCallback implements ResultCallback {
        private String dynamicId;
        private String commentId;

        public DeleteCommentCallback(String dynamicId, String commentId) {
            this.dynamicId = dynamicId;
            this.commentId = commentId;
        }

        @Override
        public void onFailure(int statusCode, String errorResponse) {
            ToastUtils.showShortToast(context, "删除失败");
        }

        @Override
        public void onSuccess(int statusCode, String response, Object entity) {
            if (entity != null) {
                BaseEntity bEntity = (BaseEntity) entity;
                if (bEntity.isSuccess()) {
                    DanceCircleItem item = findItemById(dynamicId);
                    // Nothing changes if the post is gone or has no comments; only the first
                    // comment with a matching id is removed.
                    if (item != null && item.comm_list != null && item.comm_list.size() > 0) {
                        for (int i = 0; i < item.comm_list.size(); i++) {
                            if (commentId.equals(item.comm_list.get(i).comm_id)) {
                                item.comm_list.remove(i);
                                notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                } else {
                    ToastUtils.showShortToast(context, bEntity.msg);
                }
            }
        }
    }

    /**
     * Result of deleting a post; on success the post is removed from the source and the deletion
     * is announced.
     */
    class DeleteDynamicCallback implements ResultCallback {
        private String dynamicId;

        public DeleteDynamicCallback(String dynamicId) {
            this.dynamicId = dynamicId;
        }

        @Override
        public void onFailure(int statusCode, String errorResponse) {
            ToastUtils.showShortToast(context, "删除失败");
        }

        @Override
        public void onSuccess(int statusCode, String response, Object entity) {
            if (entity != null) {
                BaseEntity bEntity = (BaseEntity) entity;
                if (bEntity.isSuccess()) {
                    List<DanceCircleItem> list = dataSource.getItems();
                    for (int i = 0; i < list.size(); i++) {
                        // Only the first post with the matching id is removed.
                        if (dynamicId.equals(list.get(i).dynamic_id)) {
                            dataSource.removeItem(i);

                            notifyDataSetChanged();

                            // Posts a DYNAMIC_CIRCLE_DELETE event with the post id on the default
                            // EventBus so other subscribers can drop the post too.
                            EventEntity event = new EventEntity("DYNAMIC_CIRCLE_DELETE", dynamicId);
                            EventBus.getDefault().post(event);
                            break;
                        }
                    }

                } else {
                    ToastUtils.showShortToast(context, bEntity.msg);
                }
            }
        }
    }

    /**
     * Linear search over every row by dynamic_id; returns the first match, or null when the id is
     * no longer present.
     */
    public DanceCircleItem findItemById(String dynamicId) {
        int size = dataSource.getTotalCount();
        for (int i = 0; i < size; i++) {
            if (dynamicId.equals(dataSource.getItem(i).dynamic_id)) {
                return dataSource.getItem(i);
            }
        }

        return null;
    }

    void onViewClick(View v) {

        long expPosition;
        // Maps the tapped view to its flat adapter position via the holder that contains it.
        int flatPosition = com.h6ah4i.android.widget.advrecyclerview.utils.RecyclerViewAdapterUtils.getViewHolder(v).getAdapterPosition();
        if (flatPosition == -1) {
            // invalid item view holder (ignored)
            return;
        }

        // The packed position is split into group and child; for group rows the child part is not
        // used.
        expPosition = expandableManager.getExpandablePosition(flatPosition);
        int groupPosition = com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager.getPackedPositionGroup(expPosition);
        int childPosition = com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager.getPackedPositionChild(expPosition);


        // Each clickable view id set up by the holders has a case here; a listener attached to any
        // other id reaches the default branch and throws.
        switch (v.getId()) {
            case R.id.riv_head://head
                openUserHome(groupPosition);
                return;

            case R.id.rl_video://video
                openVideo(groupPosition);
                return;

            case R.id.tv_delete:
                confirmDelete(groupPosition);
                return;

            case R.id.tv_like://like
                toggleLike(groupPosition);
                return;

            case R.id.tv_comment://comment
                notifyCommentClick(groupPosition);
                return;

            case R.id.rl_video_zhibo:
                openZhibo(groupPosition);
                return;

            case R.id.iv_send_dynamic:
                openSendDynamic();
                return;

            case R.id.commentTv:
                notifyCommentItemClick(groupPosition, childPosition);
                return;

            case R.id.to_all_comment:
                //动态详情
                openDetail(groupPosition);
                return;

            case R.id.fl_touxiang:
                openUserProfile();
                return;

            case R.id.ll_toast:
                openMessages();
                return;

            default:
                throw new IllegalStateException("Unexpected click event");

        }
    }

    /**
     * Opens the detail screen of the post at this group position, reached from the link row.
     */
    private void openDetail(int groupPosition) {
        DanceCircleItem item = dataSource.getItem(groupPosition);
        Intent intent = new Intent(context, CircleDetailActivity.class);
        intent.putExtra("dynamic_id", item.dynamic_id);
        context.startActivity(intent);
    }

    /**
     * Opens the circle owner's page from the header: the coach detail screen in coach mode,
     * otherwise the user circle screen with optional nickname and avatar extras.
     */
    private void openUserProfile() {
        String userId = dataSource.getPresenter().getUserId();
        String nickname = dataSource.getPresenter().getNickname();
        String avatar = dataSource.getPresenter().getAvatar();
        if (isCoachMode()) {
            CoachDetailParams params = new CoachDetailParams(userId, null, null);
            ActivityNavigator.startCoachDetail(context, params);
        } else {
            Intent intent = new Intent(context, UserCircle2Activity.class);
            intent.putExtra("user_id", userId);
            if (!TextUtils.isEmpty(nickname)) {
                intent.putExtra("nickname", nickname);
            }
            if (!TextUtils.isEmpty(avatar)) {
                intent.putExtra("avatar", avatar);
            }
            context.startActivity(intent);
        }
    }

    /**
     * Opens the circle message list with type 0.
     */
    private void openMessages() {
        Intent intent = new Intent(context, CircleMessageActivity.class);
        intent.putExtra("type", 0);
        context.startActivity(intent);
    }

    /**
     * Comment button taps are forwarded to the host screen; nothing happens when no listener is
     * set.
     */
    private void notifyCommentClick(int groupPosition) {
        if (commentListener != null) {
            commentListener.onCommentClick(groupPosition);
        }
    }

    private void notifyCommentItemClick(int groupPosition, final int childPosition) {
        final DanceCircleItem item = dataSource.getItem(groupPosition);
        // Reads the comment directly from the post's comm_list at the tapped child index.
        final CommentItem comment = item.comm_list.get(childPosition);

        // The author of the comment gets the copy/delete menu; anyone else's tap goes to
        // commentItemListener.
        if (UserPrefs.getInstance().getUserInfo().getUserId().equals(comment.user_id)) {
            DialogFactory.getInstance().showListDialog(context, null, selfMenuItems, new DialogClickListener() {
                @Override
                public void onClick(int which) {
                    switch (which) {
                        case 0: // 复制
                            ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                            cmb.setText(comment.faceContent);
                            break;
                        case 1: { // 删除
                            DeleteCommentCallback callback = new DeleteCommentCallback(item.dynamic_id, comment.comm_id);
                            ApiManager.getInstance().getGroupApi().deleteComment(callback, comment.comm_id);
                        }

                        break;
                    }
                }
            });
        } else {
            if (commentItemListener != null) {
                commentItemListener.onCommentItemClick(groupPosition, childPosition);
            }
        }
    }

    private void openUserHome(int groupPosition) {
        // Head taps on posts are ignored in coach mode.
        if (!isCoachMode()) {
            DanceCircleItem item = dataSource.getItem(groupPosition);
            openUserCircle(item.user_id, item.nickname, item.avatar);
        }
    }

    /**
     * Only the positive button sends the delete request. The item's id is read at groupPosition
     * when the dialog is shown.
     */
    private void confirmDelete(final int groupPosition) {
        final String dynamicId = dataSource.getItem(groupPosition).dynamic_id;
        DialogFactory.getInstance().showConfirm(context, null, "确认删除？", new DialogClickListener() {
            @Override
            public void onClick(int which) {
                // Cancel and other buttons do nothing; the request's result arrives in
                // DeleteDynamicCallback.
                if (DialogInterface.BUTTON_POSITIVE == which) {
                    DeleteDynamicCallback callback = new DeleteDynamicCallback(dynamicId);
                    ApiManager.getInstance().getGroupApi().deleteDynamic(callback, dynamicId);
                }
            }
        });
    }

    private void openSendDynamic() {
        Intent intent = new Intent(context, SendDynamicActivity.class);
        context.startActivity(intent);
    }

    private void openZhibo(int groupPosition) {
        DanceCircleItem item = dataSource.getItem(groupPosition);
        // A live post without share data or its inner item ignores the tap.
        if (item.dyna_para == null || item.dyna_para.para == null) {
            return;
        }
        DanceCircleItem.ZhiBoShareData shareData = item.dyna_para;
        DanceCircleItem.ZhiBoShareDataItem dataItem = shareData.para;
        String webUrl = shareData.url;
        Logger.d("onClick", "分享=>" + dataItem.type + "\nweb_url=>" + webUrl);
        // Types 0 and 1 pass the host id and cover; type 2 also passes the room id; type 3 opens
        // the share URL in a web page; any other type does nothing.
        if (1 == dataItem.type) {
            LiveNavigator.showLiveUnavailable((Activity) context, dataItem.lord_id, dataItem.cover_pic);
        } else if (2 == dataItem.type) {
            LiveNavigator.showLiveUnavailable((Activity) context, dataItem.lord_id, dataItem.live_room_id, dataItem.cover_pic);
        } else if (dataItem.type == 0) {
            LiveNavigator.showLiveUnavailable((Activity) context, dataItem.lord_id, dataItem.cover_pic);
        } else if (3 == dataItem.type) {
            context.startActivity(new Intent(context, WebBannerActivity.class).putExtra("info_url", webUrl));
        }
    }

    /**
     * Starts the player with the post's video id; no check is made for a missing id.
     */
    private void openVideo(int groupPosition) {
        DanceCircleItem item = dataSource.getItem(groupPosition);
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.putExtra("video_id", item.video_id);
        context.startActivity(intent);
    }

    /**
     * Chooses unlike or like from the same test that set the button label, and sends it for the
     * post's id.
     */
    private void toggleLike(int groupPosition) {
        boolean isLiked = dataSource.getItem(groupPosition).isCurUserLike(UserPrefs.getInstance().getUserInfo().getUserId());
        String dynamicId = dataSource.getItem(groupPosition).dynamic_id;

        // The callback's action code matches the last request argument: 0 removes the user's like
        // locally on success, 1 adds it.
        if (isLiked) {
            LikeCallback callback = new LikeCallback(dynamicId, 0);
            ApiManager.getInstance().getGroupApi().likeDynamic(callback, dynamicId, "2", 0);
        } else {
            LikeCallback callback = new LikeCallback(dynamicId, 1);
            ApiManager.getInstance().getGroupApi().likeDynamic(callback, dynamicId, "2", 1);
        }
    }

    /**
     * The single click listener handed to every holder; all taps are routed through onViewClick.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onViewClick(v);
        }
    };

    /**
     * Replaces any previous listener; pass null to stop forwarding comment button taps.
     */
    public void setCommentListener(OnCommentClickListener l) {
        commentListener = l;
    }

    /**
     * Replaces any previous listener; pass null to stop forwarding taps on other users' comments.
     */
    public void setCommentItemListener(OnCommentItemClickListener l) {
        commentItemListener = l;
    }


}
