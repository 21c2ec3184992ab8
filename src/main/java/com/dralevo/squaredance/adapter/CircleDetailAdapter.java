/*
 * Shows a single circle post on a detail screen: the adapter holds one DanceCircleItem and reports
 * a count of one, or zero when none is set. getView picks one of four layouts from the post's
 * content, then binds the author, time, text, likes grid and comment list, and wires taps to
 * dialogs, screens and group API calls. The result callbacks change circleItem's like and comment
 * lists on success, then call notifyDataSetChanged so getView redraws from the changed item, and
 * post EventBus events for other screens. The callbacks cast context to CircleDetailActivity, so
 * the adapter must be created with that activity, and setCircleItem must be called before the list
 * draws.
 */
package com.dralevo.squaredance.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.activity.CircleDetailActivity;
import com.dralevo.squaredance.activity.UserCircle2Activity;
import com.dralevo.squaredance.activity.VideoPlayerActivity;
import com.dralevo.squaredance.activity.WebBannerActivity;
import com.dralevo.squaredance.activity.temp.MoreLikesListActivity;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.api2.XmppMessageHelper;
import com.dralevo.squaredance.bean.EventCircle;
import com.dralevo.squaredance.bean.EventEntity;
import com.dralevo.squaredance.http.ResultCallback;
import com.dralevo.squaredance.api.ErrorReporter;
import com.dralevo.squaredance.api.ImageSize;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.dialog.DialogClickListener;
import com.dralevo.squaredance.dialog.DialogFactory;
import com.dralevo.squaredance.entity.BaseEntity;
import com.dralevo.squaredance.entity.CommentItem;
import com.dralevo.squaredance.entity.DanceCircleItem;
import com.dralevo.squaredance.entity.LikeItem;
import com.dralevo.squaredance.live.LiveNavigator;
import com.dralevo.squaredance.clickspan.ClickableLinkMovement;
import com.dralevo.squaredance.utils.ListUtil;
import com.dralevo.squaredance.utils.DateUtil;
import com.dralevo.squaredance.util.ImageLoader;
import com.dralevo.squaredance.util.ImageUrlUtils;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.util.ToastUtils;
import com.dralevo.squaredance.util.TrackingConstants;
import com.dralevo.squaredance.util.ViewUtils;
import com.dralevo.view.MyNotScrollListView;
import com.dralevo.view.MultiImageView;
import com.dralevo.view.faceview.FaceUtils;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 详情
 */
public class CircleDetailAdapter extends BaseAdapter {
    /**
     * The one post being shown; getView reads it, and LikeCallback and DeleteCommentCallback
     * change its like_list and comm_list in place before a redraw.
     */
    private DanceCircleItem circleItem;
    /**
     * Used to inflate layouts, show dialogs and start screens; the callbacks also cast it to
     * CircleDetailActivity and Activity, so it must be that activity.
     */
    private Context context;
    /**
     * Applied to the picture grid only in the picture layout and only when non-null, so it must be
     * set before the row is bound.
     */
    private MultiImageView.OnItemClickListener imageItemClickListener = null;
    /**
     * Menu entries whose positions the dialog handlers switch on: index 0 copies and index 1
     * deletes, so the author's list holds both and others' lists hold copy only.
     */
    List<String> ownMenuItems;
    List<String> otherMenuItems;
    private AvatarClickListener avatarClickListener;
    private VideoClickListener videoClickListener;
    private ZhiboClickListener zhiboClickListener;
    /**
     * Runs on the main looper; a message whose obj is a View has its background cleared and any
     * ClickableLinkMovement tag has its highlight removed.
     */
    private Handler messageHandler;

    public CircleDetailAdapter(Context ctx) {
        context = ctx;
        ownMenuItems = new ArrayList<>();
        ownMenuItems.add("复制");
        ownMenuItems.add("删除");
        otherMenuItems = new ArrayList<>();
        otherMenuItems.add("复制");

        avatarClickListener = new AvatarClickListener();
        // Bound to the main looper so handleMessage touches views on the UI thread whichever
        // thread sends the message.
        messageHandler = new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                if (msg.obj instanceof View) {
                    View view = (View) msg.obj;
                    // Colour 0 is fully transparent, which removes a pressed-state background.
                    view.setBackgroundColor(0);
                    if (view.getTag() instanceof ClickableLinkMovement) {
                        ClickableLinkMovement movement = (ClickableLinkMovement) view.getTag();
                        movement.clearHighlight();
                    }
                }
            }
        };
    }

    /**
     * The like list goes through ListUtil.removeRepeat whenever it is present. LikeCallback
     * does the same after it adds a local like, so both paths hand the grid a prepared list.
     */
    public void setCircleItem(DanceCircleItem item) {
        // This setter does not call notifyDataSetChanged itself, so the caller has to trigger the
        // redraw after swapping the item.
        this.circleItem = item;

        // circleItem was just set to item, so this is a null check on item before its like list is
        // read.
        if (circleItem!=null && item.like_list!=null){

            ListUtil.removeRepeat(item.like_list);
        }
    }

    public DanceCircleItem getCircleItem() {
        return circleItem;
    }

    @Override
    public int getItemViewType(int position) {
        int type = 0;

        if (circleItem.dyna_para != null && circleItem.dyna_para.para != null) {
            type = 3;
        } else if (!TextUtils.isEmpty(circleItem.video_id)) {
            type = 2;
        } else if ((circleItem.pic_list != null && circleItem.pic_list.size() > 0) || !TextUtils.isEmpty(circleItem.content)) {
            type = 1;
        }

        return type;
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public int getCount() {
        // The list has one row when an item is set and none otherwise, so every position passed in
        // is 0.
        return circleItem != null ? 1 : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the single item whatever the position.
        return circleItem;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;
        final int elementType = getItemViewType(position);
        // Type-specific layouts are inflated only here; a recycled view keeps the structure of its
        // type because getViewTypeCount separates them.
        if (convertView == null) {
            holder = new ViewHolder();
            switch (elementType) {
                case 3:
                    convertView = View.inflate(context, R.layout.adapter_circle_item_zhibo_detail, null);
                    holder.zhiboLayout = (RelativeLayout) convertView.findViewById(R.id.rl_video_zhibo);
                    // Created lazily and shared; the listener reads its data from the view tag set
                    // at the end of getView, not from the holder.
                    if (null == zhiboClickListener) {
                        zhiboClickListener = new ZhiboClickListener();
                    }
                    holder.zhiboLayout.setOnClickListener(zhiboClickListener);
                    break;
                case 2:
                    convertView = View.inflate(context, R.layout.adapter_circle_item_video_url_detail, null);
                    holder.videoLayout = (RelativeLayout) convertView.findViewById(R.id.rl_video);
                    holder.videoImage = (ImageView) convertView.findViewById(R.id.iv_video);
                    // The video box takes two thirds of the screen width left after 57dp of
                    // padding, at a 4:3 ratio. If 57dp is 171px on a 1080px screen, width = 2 *
                    // (1080 - 171) / 3 = 606 and height = 3 * 606 / 4 = 454 after truncation.
                    int padding = ViewUtils.dpToPx(context, 57.0F);


                    DisplayMetrics dm = ViewUtils.getDisplayMetrics(context);
                    int videoLayoutWidth = (int) ((2 * (dm.widthPixels - padding)) / 3d);
                    int videoLayoutHeight = (int) (3 * videoLayoutWidth / 4d);
                    android.widget.LinearLayout.LayoutParams rvLayoutParams = new android.widget.LinearLayout.LayoutParams(videoLayoutWidth, videoLayoutHeight);
                    holder.videoLayout.setLayoutParams(rvLayoutParams);

                    if (null == videoClickListener) {
                        videoClickListener = new VideoClickListener();
                    }
                    holder.videoLayout.setOnClickListener(videoClickListener);
                    break;
                case 1:
                    convertView = View.inflate(context, R.layout.adapter_circle_item_image_detail, null);
                    break;
                default:
                    convertView = View.inflate(context, R.layout.adapter_circle_item_default_detail, null);
                    break;
            }
            // These views are looked up for every layout; any id a layout lacks comes back null
            // from findViewById, so later code must check, as it does for contentText.
            holder.headImage = (ImageView) convertView.findViewById(R.id.riv_head);
            holder.commentText = (TextView) convertView.findViewById(R.id.tv_comment);
            holder.contentText = (TextView) convertView.findViewById(R.id.srtv_content);
            holder.deleteText = (TextView) convertView.findViewById(R.id.tv_delete);
            holder.likeText = (TextView) convertView.findViewById(R.id.tv_like);
            holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
            holder.commentList = (MyNotScrollListView) convertView.findViewById(R.id.commentList);
            holder.likeLayout = (LinearLayout) convertView.findViewById(R.id.ll_like);
            // The like grid is looked up inside the like section rather than the whole row.
            holder.likeGrid = (GridView) holder.likeLayout.findViewById(R.id.gridview_like);
            holder.containerLayout = (LinearLayout) convertView.findViewById(R.id.ll_container);
            holder.lineView = convertView.findViewById(R.id.view_line);
            holder.multiImageView = (MultiImageView) convertView.findViewById(R.id.multiImageView);
            holder.videoLayout = (RelativeLayout) convertView.findViewById(R.id.rl_video);
            holder.videoImage = (ImageView) convertView.findViewById(R.id.iv_video);

            holder.nickNameText=(TextView)convertView.findViewById(R.id.tv_nick_name);
            holder.allLikesText=(TextView)convertView.findViewById(R.id.to_all_likes);


            // Each holder owns its own comment and like adapters, attached once here and filled
            // with fresh lists on every bind.
            holder.commentAdapter = new CommentDetailAdapter(context);
            holder.likeAdapter = new AvatarGridAdapter(context);
            holder.likeGrid.setAdapter(holder.likeAdapter);
            holder.commentList.setAdapter(holder.commentAdapter);
            // The avatar listener is shared and always opens the post author, not a value read
            // from the view.
            holder.headImage.setOnClickListener(avatarClickListener);

            holder.iconImage = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.descText = (TextView) convertView.findViewById(R.id.tv_desc);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Captured as final so the anonymous listeners below use the item that was current when
        // this row was bound.
        final DanceCircleItem circle = circleItem;
        String videoImageUrl = circle.video_img;
        String title = circle.title;
        if (circle.dyna_para != null && circle.dyna_para.para != null) {

        }
        // Null when the post has no live-share data; it is only dereferenced in the type 3 branch,
        // where getItemViewType has already found it non-null.
        final DanceCircleItem.ZhiBoShareDataItem para = circle.dyna_para != null ? circle.dyna_para.para : null;
        final String circleId = circle.dynamic_id;
        final String name = circle.nickname;
        final String headUrl = circle.avatar;
        String contentStr = circle.content;
        final String time = circle.creatime;
        final List<LikeItem> likeList = circle.like_list;

        final List<CommentItem> comments = circle.comm_list;
        final boolean hasLike = circle.hasLike();
        final boolean hasComment = circle.hasComment();


        // The head image is loaded from the avatar URL with its query part removed.
        ImageLoader.loadCircle(contentStr,ImageUrlUtils.stripQuery(headUrl),holder.headImage);

        holder.nickNameText.setText(name);

        // The total-likes link appears only when there are 14 or more likes: 13 likes keep it
        // hidden, 20 likes show it with the count 20.
        if(likeList==null||likeList.size()==0){
            holder.allLikesText.setVisibility(View.GONE);
        }else{
            if(likeList.size()>=14){
                holder.allLikesText.setVisibility(View.VISIBLE);
                holder.allLikesText.setText("等"+likeList.size()+"人点赞");
            }else{
                holder.allLikesText.setVisibility(View.GONE);
            }
        }


        // The like list is passed as a Serializable extra, so the list held by circleItem must be
        // a Serializable implementation such as ArrayList or the cast fails when tapped.
        View.OnClickListener allLikesL=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, MoreLikesListActivity.class).putExtra("likeDatas", (Serializable) likeList));
            }
        };

        holder.allLikesText.setOnClickListener(allLikesL);

        // formatTime returns an empty string when creatime is not a number, so the time view is
        // blank instead of the bind failing.
        holder.timeText.setText(formatTime(time));
        if (holder.contentText != null) {
            // Not every layout has a content view; when it exists, empty text hides it.
            if (TextUtils.isEmpty(contentStr)) {
                holder.contentText.setVisibility(View.GONE);
            } else {
                holder.contentText.setVisibility(View.VISIBLE);

                // Face tags in the text are replaced before display, and the copy action copies
                // the same converted text rather than the raw content.
                holder.contentText.setText(FaceUtils.replaceTagsWithFaceText(contentStr));
                holder.contentText.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Tapping the post text offers copy only, whoever wrote the post.
                        DialogFactory.getInstance().showListDialog(context, null, otherMenuItems, new DialogClickListener() {

                            @Override
                            public void onClick(int which) {
                                switch (which) {
                                    case 0:
                                        ClipboardManager cmbo = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                                                cmbo.setText(FaceUtils.replaceTagsWithFaceText(circle.content));
                                        break;

                                    default:
                                        break;
                                }
                            }
                        });
                    }
                });
            }
        }

        // getUserId must return non-null here because equals is called on it; the delete link
        // appears only on the current user's own posts.
        String userId = UserPrefs.getInstance().getUserInfo().getUserId();
        // 如果是当前用户，则显示删除, 否则隐藏
        String delUserId = circle.user_id;
        if (userId.equals(delUserId)) {
            holder.deleteText.setVisibility(View.VISIBLE);
        } else {
            holder.deleteText.setVisibility(View.GONE);
        }
        holder.deleteText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // On the positive button the post is deleted on the server; DeleteDynamicCallback
                // then closes this screen.
                DialogFactory.getInstance().showConfirm(context, null, "确认删除？", new DialogClickListener() {

                    @Override
                    public void onClick(int which) {
                        switch (which) {
                            case AlertDialog.BUTTON_POSITIVE:
                                DeleteDynamicCallback callback = new DeleteDynamicCallback();
                                ApiManager.getInstance().getGroupApi().deleteDynamic(callback, circle.dynamic_id);
                                break;

                            default:
                                break;
                        }
                    }
                });
            }
        });
        // Forwards the comment button tap to the outside listener; position is always 0 because
        // the list has at most one row.
        holder.commentText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, position);
                }
            }
        });
        // The like and comment section is hidden as a whole when the post has neither.
        if (hasLike || hasComment) {
            if (hasLike) {
                holder.likeAdapter.setLikeItems(likeList);
                holder.likeGrid.setOnItemClickListener(new OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int itemPosition, long id) {
                        // itemPosition indexes likeList directly because the grid's adapter was given this
                        // same list.
                        String nickName = likeList.get(itemPosition).nickname;
                        String userId = likeList.get(itemPosition).user_id;
                        // No avatar URL is passed, so openUserCircle adds no avatar extra for
                        // likers.
                        openUserCircle(userId, nickName,null);
                    }
                });
                holder.likeLayout.setVisibility(View.VISIBLE);
            } else {
                holder.likeLayout.setVisibility(View.GONE);
            }
            // The commentAdapter gets the same comments list, so itemPosition in the handlers
            // below indexes it directly.
            if (hasComment) {

                holder.commentAdapter.setComments(comments);
                holder.commentList.setOnItemClickListener(new OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int itemPosition, long id) {
                        final CommentItem item = comments.get(itemPosition);
                        String curUserId = UserPrefs.getInstance().getUserInfo().getUserId();
                        // A tap on the user's own comment offers copy and delete; a tap on anyone
                        // else's comment is passed out through commentActionListener with menu id
                        // 0.
                        if (curUserId.equals(item.user_id)) {
                            DialogFactory.getInstance().showListDialog(context, null, ownMenuItems, new DialogClickListener() {

                                @Override
                                public void onClick(int which) {
                                    switch (which) {
                                        case 0:
                                            ClipboardManager cmbo = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                                                    cmbo.setText(item.content);
                                            break;
                                        case 1:
                                            DeleteCommentCallback callback = new DeleteCommentCallback(item.comm_id);
                                            ApiManager.getInstance().getGroupApi().deleteComment(callback, item.comm_id);
                                            break;

                                        default:
                                            break;
                                    }
                                }
                            });
                        } else {
                            if (commentActionListener != null) {
                                commentActionListener.onCommentMenuSelected(0, itemPosition);
                            }
                        }
                    }
                });
                // Redraws the comment rows after the list is handed over, since the same adapter
                // is reused across binds.
                holder.commentAdapter.notifyDataSetChanged();
                holder.commentList.setVisibility(View.VISIBLE);
                // Returning true consumes the long press, so the tap handler above does not also
                // run for the same gesture.
                holder.commentList.setOnItemLongClickListener(new OnItemLongClickListener() {

                    @Override
                    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int itemPosition, long id) {
                        // The same index rule as the tap handler applies: itemPosition is a position in
                        // comments. The author gets copy and delete, others get copy only.
                        final CommentItem item = comments.get(itemPosition);
                        List<String> menuItems = null;
                        String curUserId = UserPrefs.getInstance().getUserInfo().getUserId();
                        if (curUserId.equals(item.user_id)) {
                            menuItems = ownMenuItems;
                        } else {
                            menuItems = otherMenuItems;
                        }
                        DialogFactory.getInstance().showListDialog(context, null, menuItems, new DialogClickListener() {

                            @Override
                            public void onClick(int which) {
                                switch (which) {
                                    case 0:
                                        ClipboardManager cmbo = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                                                cmbo.setText(item.content);
                                        break;
                                    case 1:
                                        DeleteCommentCallback callback = new DeleteCommentCallback(item.comm_id);
                                        ApiManager.getInstance().getGroupApi().deleteComment(callback, item.comm_id);
                                        break;

                                    default:
                                        break;
                                }
                            }
                        });
                        return true;
                    }
                });
            } else {
                holder.commentList.setVisibility(View.GONE);
            }
            holder.containerLayout.setVisibility(View.VISIBLE);
        } else {
            holder.containerLayout.setVisibility(View.GONE);
        }

        // The divider appears only when both the like section and the comment section are visible.
        holder.lineView.setVisibility(hasLike && hasComment ? View.VISIBLE : View.GONE);
        String curUserId = UserPrefs.getInstance().getUserInfo().getUserId();
        // The like button shows the liked or unliked state from circleItem, and its tap sends the
        // opposite action.
        boolean isCurUserLike = circle.isCurUserLike(curUserId);
        if (isCurUserLike) {
            holder.likeText.setText("已赞");
            holder.likeText.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    String circleId = circle.dynamic_id;
                    // Type 0 cancels the like; the EventBus event is posted right after the
                    // request is sent, without waiting for the server reply.
                    LikeCallback likeCallback = new LikeCallback(0);
                    ApiManager.getInstance().getGroupApi().likeDynamic(likeCallback, circleId, "2", 0);
                    EventBus.getDefault().post(new EventEntity("LIKE_CANCEL",circleId));
                }
            });
        } else {
            holder.likeText.setText("点赞");
            holder.likeText.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    String circleId = circle.dynamic_id;
                    // Type 1 adds a like; LikeCallback then inserts the current user into
                    // like_list and may send a notice to the post's author.
                    LikeCallback likeCallback = new LikeCallback(1);
                    ApiManager.getInstance().getGroupApi().likeDynamic(likeCallback, circleId, "2", 1);
                    EventBus.getDefault().post(new EventEntity("LIKE_ADD",circleId));

                }
            });
        }

        // Binds the type-specific views; type 0 has none, so it falls through every case.
        switch (elementType) {
            case 1:
                List<String> images = circle.pic_list;
                if (images != null && images.size() > 0) {
                    holder.multiImageView.setVisibility(View.VISIBLE);
                    if (images.size() == 1) {
                        // For a single picture the source size is parsed from its URL; when that
                        // fails, a 720 by 1280 size is used instead.
                        ImageSize imageSize = ImageUrlUtils.parseImageSize(images.get(0));
                        if (imageSize == null) {
                            imageSize = new ImageSize(720, 1280);
                        }
                        holder.multiImageView.setSrcSize(imageSize);
                    }
                    holder.multiImageView.setList(images);
                    if (null != imageItemClickListener) {
                        holder.multiImageView.setOnItemClickListener(imageItemClickListener);
                    }
                } else {
                    holder.multiImageView.setVisibility(View.GONE);
                }
                break;
            case 2:
                // Clears the old bitmap first so a reused view does not show its previous
                // thumbnail while the new one loads.
                holder.videoImage.setImageBitmap(null);
                ImageLoader.load(contentStr, videoImageUrl, holder.videoImage);

                // VideoClickListener reads the video id back from this tag.
                holder.videoLayout.setTag(circle.video_id);
                break;
            case 3:
                // ZhiboClickListener reads the live-share data back from this tag; title is also
                // shown only in this layout.
                holder.zhiboLayout.setTag(circle.dyna_para);
                holder.descText.setText(title);
                ImageLoader.loadCircle(contentStr, para.cover_pic,holder.iconImage);
                break;
        }
        return convertView;
    }

    /**
     * Handles the server reply to a like or unlike: type 1 adds the current user to like_list, and
     * any other value removes them.
     */
    class LikeCallback implements ResultCallback {

        private int likeType;

        public LikeCallback(int likeType) {
            this.likeType = likeType;
        }

        @Override
        public void onSuccess(int statusCode, String responseString, Object obj) {
            // The analytics event fires for every successful response, before the entity's own
            // success flag is checked.
            MobclickAgent.onEvent(context, TrackingConstants.Codes.wyqdz);


            if (obj != null) {
                BaseEntity entity = (BaseEntity) obj;
                if (entity.isSuccess()) {
                    ((CircleDetailActivity) context).dataChanged=true;
                    if (circleItem != null) {
                        if (likeType==1){
                            // The list is created on first like so the add below has somewhere to
                            // go.
                            if (circleItem.like_list==null){
                                circleItem.like_list=new ArrayList<>();
                            }
                            UserPrefs.UserInfoStore store=UserPrefs.getInstance().getUserInfo();

                            //添加点赞用户
                            String likeName=store.getNickName();
                            if (TextUtils.isEmpty(likeName)){
                                // Falls back to a fixed label when the user has no nickname set.
                                likeName="自已";
                            }
                            LikeItem likeItem=new LikeItem(store.getUserId(),likeName,store.getAvatarAddress());
                            // The new like goes first in the list, then goes through
                            // ListUtil.removeRepeat as setCircleItem does, so the grid gets a list
                            // prepared the same way.
                            circleItem.like_list.add(0,likeItem);

                            ListUtil.removeRepeat(circleItem.like_list);
                            // The redraw happens before the own-post check, so the UI updates even
                            // when no notice is sent.
                            notifyDataSetChanged();


                            String currentUserId=store.getUserId();
                            // No notice is sent when the user likes their own post.
                            if (currentUserId.equals(circleItem.user_id)){
                                //如果是自己的动态，不用发送
                                Logger.i("是自己的动态，无需通知");
                                return;
                            }

                            //发送舞友圈通知
                            String picUrl=null;
                            // The notice picture is the first post image, else the live-share
                            // cover, else null.
                            if (circleItem.pic_list!=null&&circleItem.pic_list.size()>0){
                                picUrl=circleItem.pic_list.get(0);
                            }

                            if (picUrl==null){
                                if (circleItem.dyna_para!=null&&circleItem.dyna_para.para!=null){
                                    picUrl=circleItem.dyna_para.para.cover_pic;
                                }
                            }
                            Logger.i("发送舞友圈通知");
                            //点赞消息通知
                            XmppMessageHelper.sendCircleNotice(circleItem.m_user_id,circleItem.dynamic_id,
                                    null,1,circleItem.video_img, picUrl,circleItem.content, null, null);


                        }else {
                            // Removes only the first entry with the current user's id; the break
                            // stops the loop right after the removal, so no index is skipped.
                            if (circleItem.like_list != null && circleItem.like_list.size() > 0) {
                                String userId = UserPrefs.getInstance().getUserInfo().getUserId();
                                for (int i = 0; i < circleItem.like_list.size(); i++) {
                                    if (circleItem.like_list.get(i).user_id.equals(userId)) {
                                        circleItem.like_list.remove(i);
                                        break;
                                    }
                                }
                            }
                        }
                        // Reached by the unlike path and by the like path when a notice was sent,
                        // so a like redraws twice in that case.
                        notifyDataSetChanged();
                    }
                } else {
                    // The server refused the action; its message is shown and circleItem is left
                    // unchanged.
                    ToastUtils.showShortToast(context, entity.msg);
                }
            }
        }

        /**
         * A failed request shows nothing and leaves circleItem as it was.
         */
        @Override
        public void onFailure(int statusCode, String error) {

        }
    }

    /**
     * Removes a comment locally once the server confirms its deletion, keyed by the comment id
     * captured when the request was sent.
     */
    class DeleteCommentCallback implements ResultCallback {

        private String commentId;

        public DeleteCommentCallback(String commentId) {
            this.commentId = commentId;
        }

        @Override
        public void onSuccess(int statusCode, String responseString, Object obj) {
            if (obj != null) {
                BaseEntity entity = (BaseEntity) obj;
                if (entity.isSuccess()) {
                    ((CircleDetailActivity) context).dataChanged=true;

                    // When the list is already empty nothing is removed, though the screen has
                    // already been marked as changed.
                    if (circleItem.comm_list == null || circleItem.comm_list.size() <= 0) {
                        return;
                    }

                    // Removes the first comment with a matching id, redraws, and posts an
                    // EventCircle with the comment id, a delete flag and the post id; the break
                    // keeps the loop from reading past the removal.
                    for (int i = 0; i < circleItem.comm_list.size(); i++) {
                        if (commentId.equals(circleItem.comm_list.get(i).comm_id)) {
                            circleItem.comm_list.remove(i);
                            notifyDataSetChanged();
                            Logger.d("CircleDetailAdapter","dele---");
                            //发送评论删除事件
                            EventCircle eventCircle=new EventCircle();
                            eventCircle.setComm_id(commentId);
                            eventCircle.setIsDele(true);
                            eventCircle.setM_dynamic_id(circleItem.dynamic_id);
                            EventBus.getDefault().post(eventCircle);
                            break;
                        }
                    }
                } else {
                    ToastUtils.showShortToast(context, entity.msg);
                }
            }
        }

        @Override
        public void onFailure(int statusCode, String error) {
            // Unlike the like and post callbacks, a failed comment delete tells the user.
            ToastUtils.showShortToast(context, "删除失败");
        }
    }

    public void setImageItemClickListener(MultiImageView.OnItemClickListener imageItemClickListener) {
        this.imageItemClickListener = imageItemClickListener;
    }

    /**
     * Opens the given user's circle page; nickname and avatar extras are added only when
     * non-empty.
     */
    private void openUserCircle(String userId, String nickName,String headUrl) {
        Intent intent = new Intent(context, UserCircle2Activity.class);
        intent.putExtra("user_id", userId);
        if (!TextUtils.isEmpty(nickName)) {
            intent.putExtra("nickname", nickName);
        }
        if (!TextUtils.isEmpty(headUrl)) {
            intent.putExtra("avatar", headUrl);
        }
        context.startActivity(intent);
    }

    /**
     * Caches the row's views; fields for views a layout lacks stay null, for example zhiboLayout
     * outside type 3.
     */
    class ViewHolder {

        ImageView headImage;
        TextView nickNameText;
        TextView likeText;
        TextView commentText;
        TextView deleteText;
        TextView allLikesText;
        TextView contentText;
        TextView timeText;
        MyNotScrollListView commentList;
        GridView likeGrid;

        LinearLayout likeLayout;
        LinearLayout containerLayout;

        View lineView;

        MultiImageView multiImageView;

        ImageView iconImage;
        TextView descText;

        public AvatarGridAdapter likeAdapter;

        public CommentDetailAdapter commentAdapter;

        RelativeLayout videoLayout;

        ImageView videoImage;

        RelativeLayout zhiboLayout;
    }

    /**
     * Opens the author of the single item this adapter shows.
     */
    class AvatarClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            // Opens the author of the single item this adapter shows.
            DanceCircleItem item = circleItem;
            openUserCircle(item.user_id, item.nickname,item.avatar);
        }
    }

    /**
     * Starts the player with the video id stored in the clicked view's tag by getView.
     */
    class VideoClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            String videoId = (String) v.getTag();
            Intent intent = new Intent(context, VideoPlayerActivity.class);
            intent.putExtra("video_id", videoId);
            context.startActivity(intent);
        }
    }

    /**
     * Routes a tap on a live-share box by para.type: 0 and 1 call LiveNavigator with the host id
     * and cover, 2 also passes the room id, 3 opens data.url in WebBannerActivity, and any other
     * value does nothing. The tag must hold a ZhiBoShareData whose para is non-null, which
     * getItemViewType guarantees for type 3 rows.
     */
    class ZhiboClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            DanceCircleItem.ZhiBoShareData data = (DanceCircleItem.ZhiBoShareData) v.getTag();
            DanceCircleItem.ZhiBoShareDataItem item = data.para;
            int status = item.type;
            if (1 == status) {
                LiveNavigator.showLiveUnavailable((Activity) context, item.lord_id,  item.cover_pic);
                return;
            }
            if (2 == status) {
                LiveNavigator.showLiveUnavailable((Activity) context, item.lord_id, item.live_room_id, item.cover_pic);
                return;
            }
            if (item.type == 0) {
                LiveNavigator.showLiveUnavailable((Activity) context, item.lord_id, item.cover_pic);
                return;
            }
            if (3 == status) {
                context.startActivity(new Intent(context, WebBannerActivity.class).putExtra("info_url", data.url));
            }
        }
    }

    /**
     * On a confirmed post delete, clears the activity's changed flag, closes the screen, then
     * posts a DYNAMIC_CIRCLE_DELETE event carrying the post id so other screens can drop it;
     * failures are ignored.
     */
    class DeleteDynamicCallback implements ResultCallback {

        @Override
        public void onFailure(int statusCode, String error) {
        }

        @Override
        public void onSuccess(int statusCode, String responseString, Object obj) {
            if (obj != null) {
                BaseEntity entity = (BaseEntity) obj;
                if (entity.isSuccess()) {
                    ((CircleDetailActivity) context).dataChanged=false;
                    ((Activity) context).finish();
                    // 发送动态删除事件
                    EventEntity event=new EventEntity("DYNAMIC_CIRCLE_DELETE",circleItem.dynamic_id);
                    EventBus.getDefault().post(event);
                } else {
                    ToastUtils.showShortToast(context, entity.msg);
                }
            }
        }

    }

    /**
     * Receives taps on the comment button with the row position.
     */
    public interface ItemClickListener {

        public void onItemClick(View view, int position);
    }

    /**
     * Optional; when null, comment button taps do nothing.
     */
    private ItemClickListener itemClickListener;

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Receives taps on comments written by other users, with menu id 0 and the comment's position
     * in comm_list.
     */
    public interface CommentItemClickListener {

        public void onCommentMenuSelected(int menuId, int position);
    }

    /**
     * Optional; when null, taps on others' comments do nothing.
     */
    private CommentItemClickListener commentActionListener;

    public void setCommentActionListener(CommentItemClickListener commentActionListener) {
        this.commentActionListener = commentActionListener;
    }

    /**
     * Parses a millisecond timestamp string and formats it with DateUtil. Any failure, such as
     * null or "abc" throwing NumberFormatException, is reported and an empty string is returned.
     */
    public static String formatTime(String time) {
        String timeStr = "";
        try {
            long mills = Long.parseLong(time);
            timeStr = DateUtil.getDanceCircleShowTime(mills);
        } catch (Exception ex) {
            ErrorReporter.report(ex);
        }
        return timeStr;
    }
}
