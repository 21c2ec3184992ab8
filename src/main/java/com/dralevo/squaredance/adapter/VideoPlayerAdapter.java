/*
 * Drives the list on a video detail screen. Row 0 is a header with the video's title, counts and
 * action buttons, row 1 is a comment-entry header, and each later row shows one comment from the
 * list passed in. Header actions and the comment editor either open a login screen or send
 * requests through RequestFactory with this adapter as the callback. onSuccess and onFailure then
 * match the reply by request code and update videoDetailsData, the cached header widgets and the
 * comment list in place. The context must be a VideoPlayerActivity, because it is cast to one to
 * start activities, change window alpha and anchor the share popup.
 */
package com.dralevo.squaredance.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.activity.DownloadVideoActivity;
import com.dralevo.squaredance.activity.DraftVideoActivity;
import com.dralevo.squaredance.activity.ShareVideoActivity;
import com.dralevo.squaredance.activity.StudyVideoActivity;
import com.dralevo.squaredance.activity.VideoPlayerActivity;
import com.dralevo.squaredance.bean.VideoDownload;
import com.dralevo.squaredance.dao.VideoDownloadDao;
import com.dralevo.squaredance.data.PublicSpEngine;
import com.dralevo.squaredance.data.SPEngine;
import com.dralevo.squaredance.data.SPEngine.UserInfo;
import com.dralevo.squaredance.dialog.DialogCallBack;
import com.dralevo.squaredance.dialog.IDialog;
import com.dralevo.squaredance.engine.RequestFactory;
import com.dralevo.squaredance.entity.BaseEntity;
import com.dralevo.squaredance.entity.CommentQueryEntity;
import com.dralevo.squaredance.entity.CommentQueryEntity.CommentQueryItem;
import com.dralevo.squaredance.entity.MapEntity;
import com.dralevo.squaredance.entity.ShareVideoEntity;
import com.dralevo.squaredance.entity.VideoDetailsEntity.VideoDetailsData;
import com.dralevo.squaredance.listener.LoadRequestCallback;
import com.dralevo.squaredance.listener.MyRequestCallback;
import com.dralevo.squaredance.listener.OnDaoListener;
import com.dralevo.squaredance.login_register.LoginActivity;
import com.dralevo.squaredance.login_register.OneKeyLoginActivity;
import com.dralevo.squaredance.net.OnRequestCallBack;
import com.dralevo.squaredance.util.PackageUtils;
import com.dralevo.squaredance.utils.DateUtil;
import com.dralevo.squaredance.util.SoftInputUtils;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.util.ToastUtils;
import com.dralevo.squaredance.utils.UmengClickEvent;
import com.dralevo.squaredance.utils.UmengClickEvent.UmengEvent;
import com.dralevo.squaredance.util.ViewCache;
import com.dralevo.view.MImageTextView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class VideoPlayerAdapter extends BaseAdapter implements OnRequestCallBack {
    private static final String TAG = "VideoPlayerAdapter";
    /**
     * The type values 1, 2 and 0 fill the range 0..2 that getViewTypeCount allows (it returns 3),
     * which ListView needs so it recycles rows by type.
     */
    private static final int VIDEO_HEAD = 1;
    private static final int MESSAGE_HEAD = 2;
    private static final int MESSAGE_INFO = 0;
    /**
     * Cast to VideoPlayerActivity wherever an activity result, transition, window or list anchor
     * is needed, so any other Context type would throw a ClassCastException.
     */
    Context context;
    VideoDetailsData videoDetailsData;
    /**
     * Held by reference, so the comment-query reply clears and refills the caller's own list
     * object.
     */
    private List<CommentQueryItem> commentQueryItemList;
    /**
     * Both widgets are assigned only while the video header row is bound; the like reply (3022)
     * writes to them, so that row must have been shown before a like reply arrives.
     */
    private TextView tv_player_zan;
    private MImageTextView mitv_dianzan;
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    /**
     * Each header root is kept when first inflated, and the init methods read child views from
     * these fields rather than from the convertView passed to getView.
     */
    private View item_video_player_head;
    private View item_video_message_head;
    /**
     * Both listeners are built lazily on the first bind and reused on later binds, so each view
     * gets the same instance again.
     */
    private View.OnClickListener video_head_litener;
    private TextView.OnEditorActionListener onEditorActionListener;
    private MImageTextView mitv_shouchang;
    /**
     * Becomes true once downloadUrl has queued a download and is read through isDownload().
     */
    private boolean isDownload;
    // 分享平台
    private static final int SHARE_WECHATMOMENT = 0x04;
    private static final int SHARE_WECHAT = 0x08;
    private static final int SHARE_QZONE = 0x10;
    private static final int SHARE_QQ = 0x20;
    /**
     * Shown when a platform share button is pressed and dismissed when the share-info request
     * (3032) succeeds, fails or returns a failure status.
     */
    ProgressDialog mProgressDialog;
    /**
     * Records which platform button was pressed, so the share-info reply can build the matching
     * ShareSDK parameters.
     */
    int currentShare;
    /**
     * A new popup is created on each showShareMenu call and replaces this reference; the button
     * listener dismisses it.
     */
    PopupWindow mPopupWindow;
    /**
     * Assigned when the comment header is bound and also used by showShareMenu to hide the soft
     * keyboard.
     */
    EditText et_input;

    /**
     * videoDetailsData may be null; both init methods then leave the text fields and action
     * buttons unfilled.
     */
    public VideoPlayerAdapter(Context context, VideoDetailsData videoDetailsData, List<CommentQueryItem> commentQueryItemList) {
        this.context = context;
        this.videoDetailsData = videoDetailsData;
        this.commentQueryItemList = commentQueryItemList;
    }

    /**
     * With 3 comments this returns 5: rows 0 and 1 are headers and rows 2 to 4 map to comment
     * indexes 0 to 2. With no comments only the two headers are shown.
     */
    @Override
    public int getCount() {
        // 视频头部和评论头部各占一行
        return commentQueryItemList.size() + 2;
    }

    /**
     * Rows carry no item objects or ids; getView reads each row's data by position instead.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Position alone decides the type, so the headers never move. Only a recycled view of the same
     * type reaches getView.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return VIDEO_HEAD;
        } else if (position == 1) {
            return MESSAGE_HEAD;
        } else {
            return MESSAGE_INFO;
        }
    }

    /**
     * A convertView is inflated only when none is given. After that the row is rebound on every
     * call, so the shown values always come from the current data.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int itemViewType = getItemViewType(position);
        switch (itemViewType) {
            case VIDEO_HEAD:
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_video_player_head, null);
                    // Only this first inflation is stored as the header root. Giving the root an
                    // empty click listener makes it clickable.
                    item_video_player_head = convertView;
                    // 拦截头部的点击事件
                    item_video_player_head.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });

                }
                // Runs on every bind of row 0, not only after inflation, so collect, like and
                // count labels follow the current videoDetailsData.
                initVideoHead();
                break;
            case MESSAGE_HEAD:
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_video_player_msg_head, null);
                    item_video_message_head = convertView;
                }
                initMessageHead();
                break;
            case MESSAGE_INFO:
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_video_player_msg_item, null);
                }
                // Subtracting the two header rows turns a list position into a comment index:
                // position 2 reads comment 0.
                initMessageInfo(convertView, position - 2);
                break;
        }
        return convertView;
    }

    /**
     * Binds the comment-entry header: the comment count, the logged-in user's avatar, and the
     * send, tap and focus handlers on the input field.
     */
    private void initMessageHead() {
        // 输入框初始化
        et_input = ViewCache.findViewCached(item_video_message_head, R.id.et_input);
        // 评论次数
        TextView tv_pinglun = ViewCache.findViewCached(item_video_message_head, R.id.tv_pinglun);
        ImageView iv_head = ViewCache.findViewCached(item_video_message_head, R.id.iv_avatar);
        // The count label is left as it is when no video data is set yet.
        if (videoDetailsData != null) {
            tv_pinglun.setText(String.valueOf(videoDetailsData.comments_count) + "条评论");
        }
        UserInfo userInfo = SPEngine.getSPEngine().getUserInfo();
        ImageLoader.getInstance().displayImage(userInfo.getAvatar_address(), iv_head, MyApplication.getInstance().getHeadOptions());

        if (onEditorActionListener == null) {
            onEditorActionListener = new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Only the IME send action is handled. Returning false leaves the event
                    // unconsumed, so the default editor handling still runs.
                    if (EditorInfo.IME_ACTION_SEND == actionId) {
                        // When logged out, the one-key login screen opens if another token is
                        // stored; otherwise the normal login opens. Both use request code 1.
                        if (!SPEngine.getSPEngine().isLoginState()) {
                            String otherToken = PublicSpEngine.getInstance().getOtherToken();
                            // The token is written only when it is empty; a non-empty token is
                            // logged as "***".
                            Logger.d(TAG, "otherToken=>" + (TextUtils.isEmpty(otherToken) ? otherToken : "***") + "\notherUserId:" + PublicSpEngine.getInstance().getOtherUserId());
                            if (!TextUtils.isEmpty(otherToken)) {
                                Intent intent = new Intent(context, OneKeyLoginActivity.class).putExtra("current_index", 4);
                                ((VideoPlayerActivity) context).startActivityForResult(intent, 1);
                            } else {
                                Intent intent = new Intent(context, LoginActivity.class).putExtra("current_index", 4);
                                ((VideoPlayerActivity) context).startActivityForResult(intent, 1);
                                Logger.d(TAG, "otherToken=>为空");
                            }
                        } else {
                            // The input is trimmed and the field cleared before the check, so
                            // whitespace-only text is discarded without a request. A successful
                            // publish comes back as code 1005.
                            String comment_content = et_input.getText().toString().trim();
                            et_input.setText("");
                            if (!TextUtils.isEmpty(comment_content) && videoDetailsData != null) {
                                RequestFactory.getInstance().getSocialEngine().publishComment(VideoPlayerAdapter.this, comment_content, "1", videoDetailsData.video_id, null);
                            }
                        }
                    }
                    return false;
                }
            };
        }

        et_input.setOnEditorActionListener(onEditorActionListener);
        // When logged out, both a tap and gaining focus open LoginActivity with the "anim" extra
        // and the custom enter and exit animations. When logged in they do nothing.
        et_input.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!SPEngine.getSPEngine().isLoginState()) {
                    Intent intent = new Intent(context, LoginActivity.class).putExtra("current_index", 4);
                    intent.putExtra("anim", true);
                    ((VideoPlayerActivity) context).startActivityForResult(intent, 1);
                    ((VideoPlayerActivity) context).overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                }
            }
        });

        et_input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (!SPEngine.getSPEngine().isLoginState()) {
                        Intent intent = new Intent(context, LoginActivity.class).putExtra("current_index", 4);
                        intent.putExtra("anim", true);
                        ((VideoPlayerActivity) context).startActivityForResult(intent, 1);
                        ((VideoPlayerActivity) context).overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                    }
                }
            }
        });

    }

    /**
     * Fills one comment row from the comment at the given index, and formats the comment time
     * through DateUtil.
     */
    private void initMessageInfo(View convertView, int position) {
        ImageView iv_avatar = ViewCache.findViewCached(convertView, R.id.iv_avatar);
        TextView tv_nick_name = ViewCache.findViewCached(convertView, R.id.nick_name);
        TextView tv_content = ViewCache.findViewCached(convertView, R.id.tv_comm_content);
        TextView tv_time = ViewCache.findViewCached(convertView, R.id.tv_comm_time);
        CommentQueryItem commentQueryItem = commentQueryItemList.get(position);
        tv_nick_name.setText(commentQueryItem.nick_name);
        tv_content.setText(commentQueryItem.comment_content);
        tv_time.setText(DateUtil.getDanceCircleShowTime(commentQueryItem.comm_time));
        ImageLoader.getInstance().displayImage(commentQueryItem.avatar_address, iv_avatar, MyApplication.getInstance().getHeadOptions());
    }

    /**
     * Binds the video header: title, play and like counts, collect and like labels, group info and
     * upload time. It also wires the five action buttons to one shared listener and hooks progress
     * reporting onto any running download.
     */
    private void initVideoHead() {
        mitv_dianzan = ViewCache.findViewCached(item_video_player_head, R.id.mitv_dianzan);   //点赞
        mitv_shouchang = ViewCache.findViewCached(item_video_player_head, R.id.mitv_shouchang);   //收藏
        MImageTextView mitv_download = ViewCache.findViewCached(item_video_player_head, R.id.mitv_xiazai);// 下载
        MImageTextView mitv_share = ViewCache.findViewCached(item_video_player_head, R.id.mitv_fenxiang);//分享
        MImageTextView mitv_study = ViewCache.findViewCached(item_video_player_head, R.id.mitv_xuexi);// 学习此舞

        TextView tv_video_title = ViewCache.findViewCached(item_video_player_head, R.id.tv_player_des);//视频标题
        TextView tv_play_count = ViewCache.findViewCached(item_video_player_head, R.id.tv_player_count);// 播放次数
        tv_player_zan = ViewCache.findViewCached(item_video_player_head, R.id.tv_player_zan);// 点赞次数
        ImageView iv_group = ViewCache.findViewCached(item_video_player_head, R.id.iv_group_icon);//广场舞头像
        TextView tv_group_name = ViewCache.findViewCached(item_video_player_head, R.id.tv_group_name);// 广场舞名称
        TextView tv_video_create_time = ViewCache.findViewCached(item_video_player_head, R.id.tv_create_time);// 上传时间
        RelativeLayout rl_player_info = ViewCache.findViewCached(item_video_player_head, R.id.rl_group_info);

        // Everything below, including click wiring, is skipped when there is no video data, so the
        // buttons stay inert until data is set and the row is rebound.
        if (videoDetailsData != null) {
            tv_video_title.setText(videoDetailsData.video_name);
            tv_play_count.setText(String.format("播放：%d", videoDetailsData.play_count));
            tv_player_zan.setText(String.format("点赞：%d", videoDetailsData.like_count));
            if (videoDetailsData.is_collect == 1) {
                mitv_shouchang.setText("已收藏");
            } else {
                mitv_shouchang.setText("收藏");
            }

            // is_like and is_collect are treated as true only when they equal 1; any other value
            // shows the not-yet state.
            if (videoDetailsData.is_like == 1) {
                mitv_dianzan.setText("已点赞");
            } else {
                mitv_dianzan.setText("点赞");
            }
            // 普通用户没有学习
            if (SPEngine.getSPEngine().getUserInfo().isCoach()) {
                mitv_study.setVisibility(View.VISIBLE);
            } else {
                mitv_study.setVisibility(View.GONE);
            }

            // The study button is shown only for coach users; for others it is GONE.
            ImageLoader.getInstance().displayImage(videoDetailsData.group_pic, iv_group, MyApplication.getInstance().getHeadOptions());
            tv_group_name.setText(videoDetailsData.group_name);
            tv_video_create_time.setText("上传时间：" + DateUtil.getDanceCircleShowTime(videoDetailsData.create_time));

            // A single listener serves all five buttons and tells them apart by view id. Every
            // action is blocked behind the same login check used by the comment editor.
            if (video_head_litener == null) {
                video_head_litener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!SPEngine.getSPEngine().isLoginState()) {
                            String otherToken = PublicSpEngine.getInstance().getOtherToken();
                            Logger.d(TAG, "otherToken=>" + (TextUtils.isEmpty(otherToken) ? otherToken : "***") + "\notherUserId:" + PublicSpEngine.getInstance().getOtherUserId());
                            if (!TextUtils.isEmpty(otherToken)) {
                                Intent intent = new Intent(context, OneKeyLoginActivity.class).putExtra("current_index", 4);
                                ((VideoPlayerActivity) context).startActivityForResult(intent, 1);
                            } else {
                                Intent intent = new Intent(context, LoginActivity.class).putExtra("current_index", 4);
                                ((VideoPlayerActivity) context).startActivityForResult(intent, 1);
                                Logger.d(TAG, "otherToken=>为空");
                            }
                        } else {
                            switch (v.getId()) {
                                case R.id.mitv_xiazai:// 下载
                                    toDownloadVideoPager();
                                    break;
                                case R.id.mitv_dianzan:// 点赞
                                    MobclickAgent.onEvent(context, UmengEvent.SPFXS);
                                    // Local state is not changed here. The last argument is 0 when
                                    // already liked and 1 otherwise, and the reply (3022) flips
                                    // is_like and like_count only on success.
                                    if (videoDetailsData.is_like == 1) {
                                        RequestFactory.getInstance().getSocialEngine().requestLikesAdd(VideoPlayerAdapter.this, videoDetailsData.video_id, "1", 0);
                                    } else {
                                        RequestFactory.getInstance().getSocialEngine().requestLikesAdd(VideoPlayerAdapter.this, videoDetailsData.video_id, "1", 1);
                                    }
                                    break;
                                case R.id.mitv_fenxiang:// 分享
                                    toShareVideoPager();

                                    break;
                                case R.id.mitv_xuexi:// 学习
                                    toStudyVideoPager(videoDetailsData.video_id, videoDetailsData.video_name);
                                    break;
                                case R.id.mitv_shouchang:// 收藏
                                    MobclickAgent.onEvent(context, UmengEvent.SPBOSC);
                                    // The video id goes in a one-element list. Deleting replies
                                    // with 3003 and adding replies with 3002; only those replies
                                    // change is_collect.
                                    List<String> vlist = new ArrayList<>();
                                    vlist.add(videoDetailsData.video_id);
                                    if (videoDetailsData.is_collect == 1) {
                                        RequestFactory.getInstance().getVideoEngine().requestCollectDel(VideoPlayerAdapter.this, vlist);
                                    } else {
                                        RequestFactory.getInstance().getVideoEngine().requestCollectAdd(VideoPlayerAdapter.this, vlist);
                                    }
                            }
                        }
                    }
                };
            }

            mitv_dianzan.setOnClickListener(video_head_litener);
            mitv_download.setOnClickListener(video_head_litener);
            mitv_share.setOnClickListener(video_head_litener);
            mitv_study.setOnClickListener(video_head_litener);
            mitv_shouchang.setOnClickListener(video_head_litener);

            // Looks for a running download under the video's URLs, trying 480, 720, 1080 and then
            // the default URL; the first handler found wins.
            HttpHandler httpHandler = MyApplication.getInstance().httpHandlerMap.get(videoDetailsData.access_url_480);
            if (httpHandler == null) {
                httpHandler = MyApplication.getInstance().httpHandlerMap.get(videoDetailsData.access_url_720);
            }
            if (httpHandler == null) {
                httpHandler = MyApplication.getInstance().httpHandlerMap.get(videoDetailsData.access_url_1080);
            }
            if (httpHandler == null) {
                httpHandler = MyApplication.getInstance().httpHandlerMap.get(videoDetailsData.access_url);
            }
            // With a running download its callback is redirected to this button, so progress and
            // the final state show here. Without one the button is set to full progress.
            if (httpHandler != null) {
                MyRequestCallback<File> myRequestCallback = (MyRequestCallback<File>) httpHandler.getRequestCallBack();

                myRequestCallback.setLoadRequestCallback(new LoadRequestCallback<File>() {

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        // Floating-point division keeps the fraction: current 512 of total 2048
                        // gives 0.25 × 100, so 25. Integer division would give 0.
                        mitv_download.setProgress((int) (current * 1.0 / total * 100));
                        mitv_download.setText("下载中");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<File> responseInfo) {

                        ToastUtils.showShortToast(context, "下载完成");
                        mitv_download.setText("下载完成");
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        ToastUtils.showShortToast(context, "下载失败");
                        mitv_download.setText("下载失败");
                    }
                });
            } else {
                mitv_download.setProgress(100);
            }
        }
    }

    /**
     * Sets the activity window's alpha. The share menu dims the window to 0.64 and its dismiss
     * listener restores 1.0.
     */
    final void backgroundAlpha(float alpha) {
        WindowManager.LayoutParams lp = ((VideoPlayerActivity) context).getWindow().getAttributes();
        lp.alpha = alpha;
        ((VideoPlayerActivity) context).getWindow().setAttributes(lp);
    }

    /**
     * Builds and shows the share popup. Platform buttons only start a share-info request; the
     * share itself is sent from onSuccess once the reply (3032) arrives.
     */
    private void showShareMenu() {
        View shareView = LayoutInflater.from(context).inflate(R.layout.pop_share_layout, null);
        // The keyboard is hidden first, so it does not cover the popup shown at the bottom.
        SoftInputUtils.hideSoftInputFromEditText(et_input, ((VideoPlayerActivity) context));
        View.OnClickListener licener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pic_path = null;
                switch (v.getId()) {
                    case R.id.iv_share_wechatmoments:
                        MobclickAgent.onEvent(context, UmengEvent.SPFX, UmengClickEvent.MMobChildEvent.SPFX_menu1);
                        // Without the client app installed, a toast is shown and no request is
                        // made; the popup is still dismissed at the end of onClick.
                        if (!PackageUtils.isPackageInstalled(context, "com.tencent.mm")) {
                            ToastUtils.showShortToast(context, "请先安装微信客户端之后再分享");
                            break;
                        }
                        // currentShare must be set before the request, because the asynchronous
                        // reply reads it to pick the platform.
                        currentShare = SHARE_WECHATMOMENT;
                        mProgressDialog = ProgressDialog.show(context, "提示", "正在打开微信");
                        RequestFactory.getInstance().getVideoEngine().requestShareVideoInfo(VideoPlayerAdapter.this, videoDetailsData.video_id);
                        break;
                    case R.id.iv_share_wechat:
                        MobclickAgent.onEvent(context, UmengEvent.SPFX, UmengClickEvent.MMobChildEvent.SPFX_menu2);
                        if (!PackageUtils.isPackageInstalled(context, "com.tencent.mm")) {
                            ToastUtils.showShortToast(context, "请先安装微信客户端之后再分享");
                            break;
                        }
                        currentShare = SHARE_WECHAT;
                        mProgressDialog = ProgressDialog.show(context, "提示", "正在打开微信");
                        RequestFactory.getInstance().getVideoEngine().requestShareVideoInfo(VideoPlayerAdapter.this, videoDetailsData.video_id);
                        break;
                    case R.id.iv_share_qqzone:
                        MobclickAgent.onEvent(context, UmengEvent.SPFX, UmengClickEvent.MMobChildEvent.SPFX_menu3);
                        if (!PackageUtils.isPackageInstalled(context, "com.tencent.mobileqq")) {
                            ToastUtils.showShortToast(context, "请先安装QQ客户端之后再分享");
                            break;
                        }
                        currentShare = SHARE_QZONE;
                        mProgressDialog = ProgressDialog.show(context, "提示", "正在打开QQ空间");
                        RequestFactory.getInstance().getVideoEngine().requestShareVideoInfo(VideoPlayerAdapter.this, videoDetailsData.video_id);
                        break;
                    case R.id.iv_share_qq:
                        MobclickAgent.onEvent(context, UmengEvent.SPFX, UmengClickEvent.MMobChildEvent.SPFX_menu4);
                        if (!PackageUtils.isPackageInstalled(context, "com.tencent.mobileqq")) {
                            ToastUtils.showShortToast(context, "请先安装QQ客户端之后再分享");
                            break;
                        }
                        currentShare = SHARE_QQ;
                        mProgressDialog = ProgressDialog.show(context, "提示", "正在打开QQ");
                        RequestFactory.getInstance().getVideoEngine().requestShareVideoInfo(VideoPlayerAdapter.this, videoDetailsData.video_id);
                        break;
                    // Sharing inside the app opens ShareVideoActivity with the video id, default
                    // URL and first picture path, or a null path when there are no pictures.
                    case R.id.iv_video_share:
                        // :分享视频
                        MobclickAgent.onEvent(context, UmengEvent.SPFX, UmengClickEvent.MMobChildEvent.SPFX_menu0);
                        if (videoDetailsData != null) {
                            pic_path = null;
                            if ((videoDetailsData.video_pic_list != null) && (videoDetailsData.video_pic_list.size() > 0)) {
                                pic_path = videoDetailsData.video_pic_list.get(0).pic_path;
                            }
                            Intent intent = new Intent(context, ShareVideoActivity.class);
                            intent.putExtra("video_id", videoDetailsData.video_id).putExtra("video_url", videoDetailsData.access_url).putExtra("pic_path", pic_path);
                            context.startActivity(intent);
                        }
                        break;
                    case R.id.iv_video_caogao:
                        break;
                }
                // Dismissing fires the dismiss listener, which restores window alpha after any
                // button, including the draft button that does nothing else.
                if (mPopupWindow.isShowing()) mPopupWindow.dismiss();
            }
        };

        shareView.findViewById(R.id.iv_video_share).setOnClickListener(licener);
        shareView.findViewById(R.id.iv_share_wechat).setOnClickListener(licener);
        shareView.findViewById(R.id.iv_share_qq).setOnClickListener(licener);
        shareView.findViewById(R.id.iv_share_qqzone).setOnClickListener(licener);
        shareView.findViewById(R.id.iv_share_wechatmoments).setOnClickListener(licener);
        shareView.findViewById(R.id.iv_video_caogao).setOnClickListener(licener);

        // A new popup and listener are built on every call, so nothing carries over from a menu
        // shown earlier.
        mPopupWindow = new PopupWindow(shareView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1.0f);
            }
        });
        mPopupWindow.setAnimationStyle(R.style.popWindowStyle);
        mPopupWindow.setOutsideTouchable(false);
        // Focusable lets the popup take key and touch focus while shown; the transparent
        // background keeps the layout's own look.
        mPopupWindow.setFocusable(true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The popup is anchored at the bottom of the activity's comment list, and the window is
        // dimmed after showing it.
        mPopupWindow.showAtLocation(((VideoPlayerActivity) context).commentList, Gravity.BOTTOM, 0, 0);
        backgroundAlpha(0.64f);
    }

    // 下载
    final void toDownloadVideoPager() {
        // Quality labels are collected in order 480, 720, 1080 for each non-null URL. With both
        // 480 and 1080, the list is [标清, 超清] and choosing position 1 downloads access_url_1080.
        List<String> list = new ArrayList<>();
        if (videoDetailsData.access_url_480 != null) {
            list.add("标清");
        }
        if (videoDetailsData.access_url_720 != null) {
            list.add("高清");
        }
        if (videoDetailsData.access_url_1080 != null) {
            list.add("超清");
        }
        // Two or more qualities show a choice dialog. Exactly one downloads that quality directly,
        // and none falls back to the default access_url.
        if (list.size() > 1) {
            IDialog.getInstance().showItemDialog(context, null, list, new DialogCallBack() {

                @Override
                public void onClick(int position) {
                    // The label is mapped back to its URL; a label matching no case keeps the
                    // default URL.
                    String quality = list.get(position);
                    String url = videoDetailsData.access_url;
                    switch (quality) {
                        case "标清":
                            url = videoDetailsData.access_url_480;
                            break;
                        case "高清":
                            url = videoDetailsData.access_url_720;
                            break;
                        case "超清":
                            url = videoDetailsData.access_url_1080;
                            break;
                    }
                    downloadUrl(url);
                }
            });
        } else if (list.size() == 1) {
            String quality = list.get(0);
            String url = videoDetailsData.access_url;
            switch (quality) {
                case "标清":
                    url = videoDetailsData.access_url_480;
                    break;
                case "高清":
                    url = videoDetailsData.access_url_720;
                    break;
                case "超清":
                    url = videoDetailsData.access_url_1080;
                    break;
            }
            downloadUrl(url);
        } else {
            downloadUrl(videoDetailsData.access_url);
        }
    }

    /**
     * Builds a VideoDownload for the given URL with the first picture as its image and stores it
     * through the DAO. It then opens the download list and marks the adapter as having started a
     * download.
     */
    final void downloadUrl(String url) {
        VideoDownload videoDownload = new VideoDownload();
        String pic_path = null;
        if (videoDetailsData.video_pic_list != null && videoDetailsData.video_pic_list.size() > 0) {
            pic_path = videoDetailsData.video_pic_list.get(0).pic_path;
        }
        // The two zeros are passed to init as they stand.
        videoDownload.init(videoDetailsData.video_id, url, 0, 0, videoDetailsData.video_name, pic_path);
        new VideoDownloadDao().addVideoDownload(videoDownload, new OnDaoListener() {

            @Override
            public void onCallback(boolean added) {
                // A false result means the record was not added, which is reported as the video
                // already being in the download list.
                if (!added) {
                    ToastUtils.showShortToast(context, "视频已在下载列表中");
                }
            }
        });
        // The download list opens right after the add call, without waiting for the DAO callback.
        context.startActivity(new Intent(context, DownloadVideoActivity.class));
        isDownload = true;
    }

    private void toDraftVideoPager() {
        context.startActivity(new Intent(context, DraftVideoActivity.class));
    }

    /**
     * Sharing always goes through the popup menu.
     */
    final void toShareVideoPager() {
        // 分享到客户端、微信、朋友圈、QQ、QQ空间
        showShareMenu();
    }

    /**
     * The study screen receives the video id and name as extras.
     */
    final void toStudyVideoPager(String video_id, String video_name) {
        context.startActivity(new Intent(context, StudyVideoActivity.class).putExtra("video_id", video_id).putExtra("video_name", video_name));
    }

    /**
     * Must stay equal to the number of row types returned by getItemViewType.
     */
    @Override
    public int getViewTypeCount() {
        return 3;
    }

    /**
     * True after any download has been queued from this adapter.
     */
    public boolean isDownload() {
        return isDownload;
    }

    /**
     * Only swaps the reference without redrawing; the new data appears when rows are next bound.
     */
    public void setVideoDetailsData(VideoDetailsData videoDetailsData) {
        this.videoDetailsData = videoDetailsData;
    }

    /**
     * Only the share-info request (3032) is handled: its progress dialog is closed and a network
     * toast shown. Other failures are ignored.
     */
    @Override
    public void onFailure(int requestCode, String error_msg) {
        switch (requestCode) {
            case 3032:// 视频分享
                mProgressDialog.dismiss();
                ToastUtils.showShortToast(context, "视频分享失败，请检查网络连接！");
                break;
        }

    }

    /**
     * Handles replies to every request this adapter sends, choosing the action by request code.
     */
    @Override
    public void onSuccess(int requestCode, String method, Object object) {
        // Every response delivered here is cast to BaseEntity. Apart from closing the share
        // dialog, nothing in any case runs unless the server reports success.
        BaseEntity baseEntity = (BaseEntity) object;
        if (baseEntity.isSuccess()) {
            switch (requestCode) {
                case 3032:// 视频分享
                    // The same object is also cast to the share entity. Its res_data.url becomes
                    // the link for every platform, the title comes from a string resource and the
                    // text is the video name.
                    ShareVideoEntity videoEntity = (ShareVideoEntity) object;
                    if (videoEntity.isSuccess()) {
                        String text = videoDetailsData.video_name;
                        String title = context.getResources().getString(R.string.share_title);
                        // Each branch fills the platform's ShareParams, adds the first picture
                        // when there is one, and closes the progress dialog before calling share.
                        if (currentShare == SHARE_WECHATMOMENT) {
                            WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
                            sp.setText(text);
                            sp.setTitle(title);
                            if (videoDetailsData.video_pic_list != null && videoDetailsData.video_pic_list.size() > 0) {
                                sp.setImageUrl(videoDetailsData.video_pic_list.get(0).pic_path);
                            }
                            sp.setShareType(Platform.SHARE_WEBPAGE);
                            sp.setUrl(videoEntity.res_data.url);
                            Platform wechatMoments = ShareSDK.getPlatform(WechatMoments.NAME);
                            mProgressDialog.dismiss();
                            wechatMoments.share(sp);

                        } else if (currentShare == SHARE_WECHAT) {
                            Wechat.ShareParams shareParams = new Wechat.ShareParams();
                            shareParams.setText(text);
                            shareParams.setTitle(title);
                            if (videoDetailsData.video_pic_list != null && videoDetailsData.video_pic_list.size() > 0) {
                                shareParams.setImageUrl(videoDetailsData.video_pic_list.get(0).pic_path);
                            }

                            shareParams.setShareType(Platform.SHARE_WEBPAGE);
                            shareParams.setUrl(videoEntity.res_data.url);
                            Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
                            mProgressDialog.dismiss();
                            wechat.share(shareParams);

                        } else if (currentShare == SHARE_QZONE) {
                            QZone.ShareParams shareParams = new QZone.ShareParams();
                            shareParams.setText(text);
                            shareParams.setTitle(title);
                            // The QZone and QQ branches also set a title URL, site name and site
                            // URL, all using the same link.
                            shareParams.setTitleUrl(videoEntity.res_data.url);
                            if (videoDetailsData.video_pic_list != null && videoDetailsData.video_pic_list.size() > 0) {
                                shareParams.setImageUrl(videoDetailsData.video_pic_list.get(0).pic_path);
                            }

                            shareParams.setShareType(Platform.SHARE_WEBPAGE);
                            shareParams.setSite(context.getString(R.string.app_name));
                            shareParams.setSiteUrl(videoEntity.res_data.url);
                            Platform qzone = ShareSDK.getPlatform(QZone.NAME);
                            // Only the QZone share gets a listener, which reports success, failure
                            // or cancel by toast.
                            qzone.setPlatformActionListener(new PlatformActionListener() {
                                @Override
                                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                                    ToastUtils.showShortToast(context, "分享成功");
                                }

                                @Override
                                public void onError(Platform platform, int i, Throwable throwable) {
                                    ToastUtils.showShortToast(context, "分享失败");

                                }

                                @Override
                                public void onCancel(Platform platform, int i) {
                                    ToastUtils.showShortToast(context, "分享已取消");
                                }
                            });
                            mProgressDialog.dismiss();
                            qzone.share(shareParams);

                        } else if (currentShare == SHARE_QQ) {
                            QQ.ShareParams shareParams = new QQ.ShareParams();
                            shareParams.setText(text);
                            shareParams.setTitle(title);
                            shareParams.setTitleUrl(videoEntity.res_data.url);
                            if (videoDetailsData.video_pic_list != null && videoDetailsData.video_pic_list.size() > 0) {
                                shareParams.setImageUrl(videoDetailsData.video_pic_list.get(0).pic_path);
                            }

                            shareParams.setShareType(Platform.SHARE_WEBPAGE);
                            shareParams.setSite(context.getString(R.string.app_name));
                            shareParams.setSiteUrl(videoEntity.res_data.url);
                            Platform qq = ShareSDK.getPlatform(QQ.NAME);
                            mProgressDialog.dismiss();
                            qq.share(shareParams);

                        }
                    }

                    break;
                // A successful collect updates is_collect, the label and the stored user's collect
                // count, so a later tap sends the delete request.
                case 3002:// 收藏
                    ToastUtils.showShortToast(context, "收藏成功，您可以在我的->我的收藏里面看到");
                    videoDetailsData.is_collect = 1;
                    mitv_shouchang.setText("已收藏");
                    UserInfo userInfo = SPEngine.getSPEngine().getUserInfo();
                    userInfo.setCol_count(userInfo.getCol_count() + 1);
                    break;
                case 3003:// 取消收藏
                    ToastUtils.showShortToast(context, "已取消收藏");

                    videoDetailsData.is_collect = 0;
                    mitv_shouchang.setText("收藏");

                    UserInfo userInfo1 = SPEngine.getSPEngine().getUserInfo();
                    int col_count = userInfo1.getCol_count();
                    // The count is kept from going negative: 3 becomes 2, 1 becomes 0, and 0 stays
                    // 0 because -1 > 0 is false.
                    userInfo1.setCol_count(col_count - 1 > 0 ? col_count - 1 : 0);
                    break;
                case 3022:// 点赞

                    // The server call succeeded, so the local like state is flipped and like_count
                    // follows it. The label shows like_count, e.g. 10, then 11 after a like, then
                    // 10 after cancelling.
                    if (videoDetailsData.is_like == 1) {
                        videoDetailsData.is_like = 0;
                        videoDetailsData.like_count = videoDetailsData.like_count - 1;
                        ToastUtils.showShortToast(context, "已取消点赞");
                        mitv_dianzan.setText("点赞");
                        tv_player_zan.setText(String.format("点赞：%d", videoDetailsData.like_count));
                    } else {
                        videoDetailsData.is_like = 1;
                        videoDetailsData.like_count = videoDetailsData.like_count + 1;
                        ToastUtils.showShortToast(context, "点赞成功");
                        mitv_dianzan.setText("已点赞");
                        tv_player_zan.setText(String.format("点赞：%d", videoDetailsData.like_count));
                    }

                    break;
                // After a comment is published the comment list for this video is queried again,
                // and that reply arrives as 3024.
                case 1005:// 发表评论
                    MobclickAgent.onEvent(context, UmengEvent.WYQ);
                    MobclickAgent.onEvent(context, UmengEvent.SPBOS);
                    ToastUtils.showShortToast(context, "评论成功");
                    MapEntity mapEntity = (MapEntity) object;
                    String record_id = mapEntity.res_data.get("record_id");
                    RequestFactory.getInstance().getSocialEngine().requestCommentQuery(this, videoDetailsData.video_id, 10, null);
                    break;
                // Comments are replaced only when the reply holds at least one; an empty or null
                // list leaves the current rows in place.
                case 3024:// 查询评论
                    CommentQueryEntity commentQueryEntity = (CommentQueryEntity) object;
                    if (commentQueryEntity.isSuccess()) {
                        List<CommentQueryItem> list = commentQueryEntity.res_data.list;
                        if (list != null && list.size() > 0) {
                            this.commentQueryItemList.clear();
                            this.commentQueryItemList.addAll(list);
                            // The refresh rebinds every row, headers included, so their labels are
                            // refreshed from videoDetailsData too.
                            this.notifyDataSetChanged();
                        }
                    }
                    break;
            }
        } else if (requestCode == 3032) {
            // A share-info reply with a failure status only closes the progress dialog, with no
            // toast.
            mProgressDialog.dismiss();
        }
    }

}
