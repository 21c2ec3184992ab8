/*
 * Backs the list on the video player screen and also receives that screen's network responses.
 * Position 0 is a player header with the video's name, counts and action buttons, position 1 is a
 * comment-entry header, and each later position shows one comment. Header taps lead to login, like
 * or collect toggles, downloads, study mode or a share popup. Each request passes this adapter as
 * the ResultCallback, so replies come back to onSuccess or onFailure keyed by request code, which
 * update videoDetail, the header views kept in fields and the comment list. Several paths cast the
 * context to VideoPlayerActivity, so the adapter must be created with that activity.
 */
package com.dralevo.squaredance.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.activity.DownloadVideoActivity;
import com.dralevo.squaredance.activity.ShareVideoActivity;
import com.dralevo.squaredance.activity.StudyVideoActivity;
import com.dralevo.squaredance.activity.VideoPlayerActivity;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.bean.VideoDownload;
import com.dralevo.squaredance.listener.ResponseCallback;
import com.dralevo.squaredance.listener.RequestCallbackAdapter;
import com.dralevo.squaredance.listener.BooleanCallback;
import com.dralevo.squaredance.db.VideoDownloadDao;
import com.dralevo.squaredance.dialog.DialogClickListener;
import com.dralevo.squaredance.dialog.DialogFactory;
import com.dralevo.squaredance.entity.BaseEntity;
import com.dralevo.squaredance.entity.CommentQueryEntity;
import com.dralevo.squaredance.entity.MapEntity;
import com.dralevo.squaredance.entity.ShareVideoEntity;
import com.dralevo.squaredance.entity.VideoDetailsEntity;
import com.dralevo.squaredance.login_register.LoginActivity;
import com.dralevo.squaredance.http.ResultCallback;
import com.dralevo.squaredance.params.CoachDetailParams;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.util.ActivityNavigator;
import com.dralevo.squaredance.utils.DateUtil;
import com.dralevo.squaredance.util.ImageLoader;
import com.dralevo.squaredance.util.ImageUrlUtils;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.util.PackageUtils;
import com.dralevo.squaredance.util.SoftInputUtils;
import com.dralevo.squaredance.util.ToastUtils;
import com.dralevo.squaredance.util.TrackingConstants;
import com.dralevo.squaredance.util.ViewCache;
import com.dralevo.view.MImageTextView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class VideoDetailAdapter extends BaseAdapter implements ResultCallback {


    /**
     * Cast to VideoPlayerActivity by the login, keyboard, popup and window-alpha paths, so any
     * other Context type fails with a ClassCastException on those paths.
     */
    private Context context;
    /**
     * The constructor keeps the caller's list by reference, and the comment-list response clears
     * and refills it in place, so the caller's list changes with it.
     */
    private List<CommentQueryEntity.CommentQueryItem> commentList;

    private SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    /**
     * May be null until the details arrive; both header binders skip their content while it is
     * null.
     */
    private VideoDetailsEntity.VideoDetailsData videoDetail;
    /**
     * Assigned only when the player header row is inflated; bindPlayerHead looks up every header
     * view through it.
     */
    private View playerHeadView;
    private EditText commentInput;
    /**
     * Created once on the first comment-header bind and reused on later rebinds, so rebinding does
     * not allocate a new listener.
     */
    private TextView.OnEditorActionListener editorActionListener;
    /**
     * One listener shared by the like, collect, download, share and study buttons, which picks the
     * action from the clicked view's id.
     */
    private View.OnClickListener actionListener;
    /**
     * Assigned only when the comment header row is inflated; bindCommentHeader reads its views
     * from it.
     */
    private View messageHeadView;
    /**
     * Refreshed on every header bind so that onSuccess and onFailure change the button currently
     * on screen.
     */
    private MImageTextView likeButton;
    private MImageTextView collectButton;
    /**
     * Set when a like or unlike request is sent and cleared when the like response (code 3022)
     * arrives or fails; while set, like taps return at once, so only one toggle request is in
     * flight.
     */
    private boolean likeBusy;
    private PopupWindow sharePopup;
    /**
     * Written by the share popup before the share URL is requested; onSuccess reads it to choose
     * the platform branch (4, 8, 16 or 32).
     */
    private int shareTarget;
    /**
     * Shown while the share URL request runs and dismissed by the share-URL branches of onSuccess
     * and onFailure.
     */
    private ProgressDialog shareProgressDialog;
    /**
     * The "点赞：n" text, rewritten by onSuccess after each like toggle.
     */
    private TextView likeCountView;
    /**
     * Set by downloadVideo and not reset anywhere in this class, so once true it stays true for
     * the adapter's life.
     */
    private boolean downloadStarted;

    /**
     * Stores the references only; rows are built later in getView.
     */
    public VideoDetailAdapter(Context context, VideoDetailsEntity.VideoDetailsData videoDetail, List<CommentQueryEntity.CommentQueryItem> commentList) {
        this.context = context;
        this.videoDetail = videoDetail;
        this.commentList = commentList;
    }

    /**
     * Replaces the data without calling notifyDataSetChanged, so the headers show it only after
     * the next getView; the shared click listener reads this field at click time, so taps use the
     * new value at once.
     */
    public void setVideoDetail(VideoDetailsEntity.VideoDetailsData videoDetail) {
        this.videoDetail = videoDetail;
    }

    /**
     * Must match the distinct values from getItemViewType (0, 1 and 2) so the ListView only
     * recycles a row into a row of the same kind.
     */
    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Maps list position to row type: 0 is the player header (type 1), 1 is the comment header
        // (type 2), and any later position is a comment (type 0).
        switch (position) {
            case 0:
                return 1;
            case 1:
                return 2;
            default:
                return 0;
        }
    }

    @Override
    public int getCount() {
        // Two header rows plus one per comment; with an empty comment list the count is 2 and only
        // the headers show.
        return commentList.size() + 2;
    }

    @Override
    public Object getItem(int position) {
        // No item objects are exposed; callers of getItem get null for every position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A convertView passed in is always of the same type as this position, so it can be
        // rebound without checking which layout it came from.
        int type = getItemViewType(position);

        switch (type) {
            case 0:
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_video_message_info, null);
                }
                // Shifts past the two header rows: list position 5 binds commentList.get(3).
                bindCommentItem(convertView, position - 2);
                break;
            case 1:
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_video_player_head, null);
                    // The header view is kept so that bindPlayerHead and the response callbacks
                    // can reach its buttons later.
                    playerHeadView = convertView;
                    // Setting a click listener, even null, marks the view clickable, so taps on
                    // empty header space are consumed by the header and are not handled as list
                    // item clicks.
                    playerHeadView.setOnClickListener(null);
                }
                bindPlayerHead();

                break;
            case 2:
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_video_message_head, null);
                    messageHeadView = convertView;
                }

                bindCommentHeader();
                break;
        }
        return convertView;

    }

    /**
     * Fills one comment row; position here is already the index into commentList.
     */
    private void bindCommentItem(View convertView, int position) {
        ImageView iv_pic = (ImageView) ViewCache.findViewCached(convertView, R.id.iv_pic);
        TextView tv_name = (TextView) ViewCache.findViewCached(convertView, R.id.tv_name);
        TextView tv_content = (TextView) ViewCache.findViewCached(convertView, R.id.tv_content);
        final TextView tv_time = (TextView) ViewCache.findViewCached(convertView, R.id.tv_time);
        View comment_content = ViewCache.findViewCached(convertView, R.id.view_comment_content);

        final CommentQueryEntity.CommentQueryItem item = commentList.get(position);

        tv_name.setText(item.nick_name);
        tv_content.setText(item.comment_content);
        // comm_time is shown through DateUtil's circle display format, not through timeFormat.
        tv_time.setText(DateUtil.getDanceCircleShowTime(item.comm_time));

        ImageLoader.loadCircle(context, item.avatar_address, iv_pic);

        // Shared by the avatar and the name: a logged-in user opens the commenter's coach detail
        // page by user_id; otherwise login is started for result with request code 1 through the
        // activity.
        View.OnClickListener toCoachDetail = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (UserPrefs.getInstance().isLoginState()) {
                    ActivityNavigator.startCoachDetail(context, new CoachDetailParams(item.user_id, null, null));
                } else {
                    Intent intent = new Intent(context, LoginActivity.class).putExtra("current_index", 5);
                    ((VideoPlayerActivity) context).startActivityForResult(intent, 1);
                }
            }
        };
        iv_pic.setOnClickListener(toCoachDetail);
        tv_name.setOnClickListener(toCoachDetail);
    }

    /**
     * Rebinds the comment-entry header on each getView; the input field is fetched again each
     * time, so the send handler always reads the current EditText.
     */
    private void bindCommentHeader() {
        commentInput = (EditText) ViewCache.findViewCached(messageHeadView, R.id.et_input);
        TextView commentsCountView = (TextView) ViewCache.findViewCached(messageHeadView, R.id.tv_comments_count);
        ImageView iv_pic = (ImageView) ViewCache.findViewCached(messageHeadView, R.id.iv_pic);


        if (videoDetail != null) {
            // Shows the server count, e.g. comments_count 12 gives "12条评论"; with no details yet
            // the text stays as it was.
            commentsCountView.setText(String.valueOf(videoDetail.comments_count) + "条评论");
        }

        // The avatar beside the input is the logged-in user's, not the video owner's.
        ImageLoader.loadCircle(context, UserPrefs.getInstance().getUserInfo().getAvatarAddress(), iv_pic);

        if (editorActionListener == null) {
            editorActionListener = new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Only the send action is handled; returning false lets the editor carry on
                    // with its default handling for every action.
                    if (EditorInfo.IME_ACTION_SEND == actionId) {
                        MobclickAgent.onEvent(context, TrackingConstants.Codes.sppl);
                        // A logged-out user is sent to login and nothing is posted.
                        if (!UserPrefs.getInstance().isLoginState()) {
                            Intent intent = new Intent(context, LoginActivity.class).putExtra("current_index", 5);
                            ((VideoPlayerActivity) context).startActivityForResult(intent, 1);
                        } else {
                            // The text is read and trimmed before the field is cleared so the
                            // content survives the clear; input of only spaces trims to empty and
                            // is not sent.
                            String content = commentInput.getText().toString().trim();
                            commentInput.setText("");
                            SoftInputUtils.hideSoftInputFromEditText(commentInput, (VideoPlayerActivity) context);
                            // The input is already cleared here, so text typed before the details
                            // load is dropped without a request.
                            if (!TextUtils.isEmpty(content) && videoDetail != null) {
                                // 提交评论
                                ApiManager.getInstance().getGroupApi().addComment(VideoDetailAdapter.this, content, "1", videoDetail.video_id, null);
                            }
                        }
                    }
                    return false;
                }
            };
        }
        commentInput.setOnEditorActionListener(editorActionListener);
        // A tap while logged out opens login sliding in from the bottom; the "anim" extra is set
        // with the transition.
        commentInput.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!UserPrefs.getInstance().isLoginState()) {
                    Intent intent = new Intent(context, LoginActivity.class).putExtra("current_index", 5);
                    intent.putExtra("anim", true);
                    ((VideoPlayerActivity) context).startActivityForResult(intent, 1);
                    ((VideoPlayerActivity) context).overridePendingTransition(R.anim.translate_bottom_in, R.anim.no_anim);

                }

            }
        });
        // Covers the field gaining focus without a tap; the same login redirect runs when a
        // logged-out user focuses the input.
        commentInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && !UserPrefs.getInstance().isLoginState()) {
                    Intent intent = new Intent(context, LoginActivity.class).putExtra("current_index", 5);
                    intent.putExtra("anim", true);
                    ((VideoPlayerActivity) context).startActivityForResult(intent, 1);
                    ((VideoPlayerActivity) context).overridePendingTransition(R.anim.translate_bottom_in, R.anim.no_anim);
                }
            }
        });
    }

    /**
     * Rebinds the player header from videoDetail on every getView and reattaches any running
     * download's progress to the download button.
     */
    private void bindPlayerHead() {
        likeButton = (MImageTextView) ViewCache.findViewCached(playerHeadView, R.id.mitv_dianzan);
        collectButton = (MImageTextView) ViewCache.findViewCached(playerHeadView, R.id.mitv_shouchang);
        MImageTextView downloadButton = (MImageTextView) ViewCache.findViewCached(playerHeadView, R.id.mitv_xiazai);
        MImageTextView shareButton = (MImageTextView) ViewCache.findViewCached(playerHeadView, R.id.mitv_fenxiang);
        MImageTextView StudyButton = (MImageTextView) ViewCache.findViewCached(playerHeadView, R.id.mitv_xuexi);
        TextView tv_player_des = (TextView) ViewCache.findViewCached(playerHeadView, R.id.tv_player_des);
        TextView tv_player_count = (TextView) ViewCache.findViewCached(playerHeadView, R.id.tv_player_count);
        likeCountView = (TextView) ViewCache.findViewCached(playerHeadView, R.id.tv_player_zan);
        ImageView iv_group_icon = (ImageView) ViewCache.findViewCached(playerHeadView, R.id.iv_group_icon);
        TextView tv_group_name = (TextView) ViewCache.findViewCached(playerHeadView, R.id.tv_group_name);
        TextView tv_create_time = (TextView) ViewCache.findViewCached(playerHeadView, R.id.tv_create_time);
        RelativeLayout rl_group_info = (RelativeLayout) ViewCache.findViewCached(playerHeadView, R.id.rl_group_info);

        // The study button shows only for the user type checked here and only when the user's
        // dance count is not zero.
        if (UserPrefs.getInstance().getUserInfo().isUserTypeThree() && UserPrefs.getInstance().getUserInfo().getDanceCount() != 0) {
            StudyButton.setVisibility(View.VISIBLE);
        } else {
            StudyButton.setVisibility(View.GONE);
        }

        // With null details, all text, listeners and download state below are left as the earlier
        // bind set them.
        if (videoDetail != null) {
            tv_player_des.setText(videoDetail.video_name);
            // play_count 1203 gives "播放：1203"; %d requires an integer field.
            tv_player_count.setText(String.format("播放：%d", videoDetail.play_count));
            likeCountView.setText(String.format("点赞：%d", videoDetail.like_count));
            // Only the value 1 counts as collected; any other value shows the plain collect label,
            // and is_like is read the same way.
            if (videoDetail.is_collect == 1) {
                collectButton.setText("已收藏");
            } else {
                collectButton.setText("收藏");
            }
            if (videoDetail.is_like == 1) {
                likeButton.setText("已点赞");
            } else {
                likeButton.setText("点赞");
            }
            ImageLoader.loadCircle(context, videoDetail.trainer_avatar, iv_group_icon);
            tv_group_name.setText(videoDetail.trainer_name);
            tv_create_time.setText(videoDetail.group_name);

            rl_group_info.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(context, TrackingConstants.Codes.spyhzy);
                    if (UserPrefs.getInstance().isLoginState()) {
                        // A logged-in tap does nothing when trainer_id is empty.
                        if (!TextUtils.isEmpty(videoDetail.trainer_id)) {
                            ActivityNavigator.startCoachDetail(context, new CoachDetailParams(videoDetail.trainer_id, null, null));
                        }
                    } else {

                        Intent intent = new Intent(context, LoginActivity.class).putExtra("current_index", 5);
                        ((VideoPlayerActivity) context).startActivityForResult(intent, 1);
                    }
                }
            });

            // Built once and reused across rebinds; it reads videoDetail when clicked, not when it
            // was created.
            if (actionListener == null) {
                actionListener = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (!UserPrefs.getInstance().isLoginState()) {
                            Intent intent = new Intent(context, LoginActivity.class).putExtra("current_index", 5);
                            ((VideoPlayerActivity) context).startActivityForResult(intent, 1);
                        } else {
                            // The same user_id and video_id parameters go into every action report
                            // below.
                            Map<String, Object> params = new HashMap<String, Object>();
                            params.put("user_id", UserPrefs.getInstance().getUserInfo().getUserId());
                            params.put("video_id", videoDetail.video_id);
                            switch (v.getId()) {
                                case R.id.mitv_dianzan:
                                    // A second tap while a like request is in flight only logs and
                                    // returns.
                                    if (likeBusy) {
                                        Logger.d("xxx", "不可点击");
                                        return;
                                    }
                                    // 避免在点赞和取消赞之间重复发送请求
                                    likeBusy = true;
                                    // Disabling the button as well keeps it from taking taps until
                                    // a like response or failure enables it again.
                                    likeButton.setEnabled(false); // 不可点击

                                    String likeEvent = "video_click_like";
                                    // Like, collect, download and share each send a report with
                                    // the event name before acting; the study button does not.
                                    ApiManager.getInstance().getSquareApi().reportAction(VideoDetailAdapter.this, likeEvent,
                                            params, "VideoPlayerActivity", null, likeEvent);
                                    MobclickAgent.onEvent(context, TrackingConstants.Codes.spdz);
                                    // The direction comes from the current is_like: a liked video
                                    // sends 0 to unlike, any other state sends 1 to like.
                                    if (videoDetail.is_like == 1) {
                                        ApiManager.getInstance().getGroupApi().likeDynamic(VideoDetailAdapter.this,
                                                videoDetail.video_id, "1", 0);
                                    } else {
                                        ApiManager.getInstance().getGroupApi().likeDynamic(VideoDetailAdapter.this,
                                                videoDetail.video_id, "1", 1);
                                    }
                                    break;
                                case R.id.mitv_shouchang:
                                    String collectEvent = "video_collection";

                                    ApiManager.getInstance().getSquareApi().reportAction(VideoDetailAdapter.this, collectEvent,
                                            params, "VideoPlayerActivity", null, collectEvent);

                                    MobclickAgent.onEvent(context, TrackingConstants.Codes.spscs);

                                    // The collect calls take a list of ids; here it holds just
                                    // this video.
                                    List<String> ids = new ArrayList<>();
                                    ids.add(videoDetail.video_id);
                                    // Collected sends a cancel, otherwise an add; the matching
                                    // success branch flips is_collect so the next tap goes the
                                    // other way.
                                    if (videoDetail.is_collect == 1) {
                                        ApiManager.getInstance().getSecondaryProvider().cancelCollect(VideoDetailAdapter.this, ids);
                                    } else {
                                        ApiManager.getInstance().getSecondaryProvider().addCollect(VideoDetailAdapter.this, ids);
                                    }
                                    break;

                                case R.id.mitv_xiazai:
                                    String downloadEvent = "video_download";
                                    ApiManager.getInstance().getSquareApi().reportAction(VideoDetailAdapter.this, downloadEvent,
                                            params, "VideoPlayerActivity", null, downloadEvent);
                                    download();
                                    break;
                                case R.id.mitv_fenxiang:
                                    String shareEvent = "video_share";
                                    ApiManager.getInstance().getSquareApi().reportAction(VideoDetailAdapter.this, shareEvent,
                                            params, "VideoPlayerActivity", null, shareEvent);

                                    share();
                                    break;
                                case R.id.mitv_xuexi:
                                    MobclickAgent.onEvent(context, TrackingConstants.Codes.spxx);
                                    startStudyVideo(videoDetail.video_id, videoDetail.video_name);
                                    break;
                            }
                        }
                    }
                };
            }

            // All five buttons share one listener; the switch on view id tells them apart.
            likeButton.setOnClickListener(actionListener);
            downloadButton.setOnClickListener(actionListener);
            shareButton.setOnClickListener(actionListener);
            StudyButton.setOnClickListener(actionListener);
            collectButton.setOnClickListener(actionListener);

            // Looks up a running download in the app-wide task map by URL, trying 480, 720 and
            // 1080 and then the base URL; the first handler found is used, so a download started
            // in any quality reports progress on this button.
            HttpHandler<File> handler = MyApplication.getInstance().downloadTasks.get(videoDetail.access_url_480);
            if (handler == null) {
                handler = MyApplication.getInstance().downloadTasks.get(videoDetail.access_url_720);
            }
            if (handler == null) {
                handler = MyApplication.getInstance().downloadTasks.get(videoDetail.access_url_1080);
            }
            if (handler == null) {
                handler = MyApplication.getInstance().downloadTasks.get(videoDetail.access_url);
            }

            if (handler != null) {
                // Replacing the listener sends progress to this bind's button instead of one from
                // an earlier bind.
                RequestCallbackAdapter callback = (RequestCallbackAdapter) handler.getRequestCallBack();
                callback.setListener(new ResponseCallback<File>() {

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        // Dividing as a double keeps the fraction: 3,000,000 of 12,000,000 bytes
                        // gives 0.25 × 100 = 25. With total 0 the result is NaN or infinity, which
                        // the int cast turns into 0 or Integer.MAX_VALUE.
                        downloadButton.setProgress((int) (current * 1.0 / total * 100));
                        downloadButton.setText("下载中");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<File> responseInfo) {
                        ToastUtils.showShortToast(context, "下载完成");
                        downloadButton.setText("下载完成");
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        ToastUtils.showShortToast(context, "下载失败");
                        downloadButton.setText("下载失败");
                    }
                });
            } else {
                // With no running download for any of the four URLs, the button's progress is set
                // to 100.
                downloadButton.setProgress(100);
            }

        }
    }

    /**
     * 跳转到跟随学习界面
     */
    private void startStudyVideo(String video_id, String video_name) {
        // Opens the study screen with only the video id and name as extras.
        Intent intent = new Intent(context, StudyVideoActivity.class);
        intent.putExtra("video_id", video_id).putExtra("video_name", video_name);
        context.startActivity(intent);
    }

    private void share() {
        showShareDialog();
    }

    /**
     * Builds a new bottom popup on each call and replaces sharePopup; the keyboard is hidden first
     * so it does not cover the popup.
     */
    private void showShareDialog() {
        View view = LayoutInflater.from(context).inflate(R.layout.dailog_share_choose, null);
        SoftInputUtils.hideSoftInputFromEditText(commentInput, (VideoPlayerActivity) context);
        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.mitv_pengyouquan:

                        MobclickAgent.onEvent(context, TrackingConstants.Codes.spfx, TrackingConstants.Labels.wechatMoments);

                        // Each app-based target checks that the required package is installed and
                        // shows a toast if not; otherwise it records shareTarget, shows the
                        // progress dialog and requests the share URL, and the share itself happens
                        // in onSuccess.
                        if (!PackageUtils.isPackageInstalled(context, "com.tencent.mm")) {
                            ToastUtils.showShortToast(context, "请先安装微信客户端之后再分享");
                        } else {
                            shareTarget = 4;
                            shareProgressDialog = ProgressDialog.show(context, "提示", "正在打开微信");
                            ApiManager.getInstance().getSecondaryProvider().requestShareUrl(VideoDetailAdapter.this, videoDetail.video_id);
                        }
                        break;
                    case R.id.mitv_weixin:
                        MobclickAgent.onEvent(context, TrackingConstants.Codes.spfx, TrackingConstants.Labels.wechatFriends);


                        if (!PackageUtils.isPackageInstalled(context, "com.tencent.mm")) {
                            ToastUtils.showShortToast(context, "请先安装微信客户端之后再分享");
                        } else {
                            shareTarget = 8;
                            shareProgressDialog = ProgressDialog.show(context, "提示", "正在打开微信");
                            ApiManager.getInstance().getSecondaryProvider().requestShareUrl(VideoDetailAdapter.this, videoDetail.video_id);
                        }
                        break;
                    case R.id.mitv_qzone:

                        MobclickAgent.onEvent(context, TrackingConstants.Codes.spfx, TrackingConstants.Labels.qzone);


                        if (!PackageUtils.isPackageInstalled(context, "com.tencent.mobileqq")) {
                            ToastUtils.showShortToast(context, "请先安装QQ客户端之后再分享");
                        } else {
                            // The two QQ targets check a different package from the two WeChat
                            // targets.
                            shareTarget = 16;
                            shareProgressDialog = ProgressDialog.show(context, "提示", "正在打开QQ空间");
                            ApiManager.getInstance().getSecondaryProvider().requestShareUrl(VideoDetailAdapter.this, videoDetail.video_id);
                        }
                        break;
                    case R.id.mitv_qq:

                        MobclickAgent.onEvent(context, TrackingConstants.Codes.spfx, TrackingConstants.Labels.qqFriends);


                        if (!PackageUtils.isPackageInstalled(context, "com.tencent.mobileqq")) {
                            ToastUtils.showShortToast(context, "请先安装QQ客户端之后再分享");
                        } else {
                            shareTarget = 32;
                            shareProgressDialog = ProgressDialog.show(context, "提示", "正在打开QQ");
                            ApiManager.getInstance().getSecondaryProvider().requestShareUrl(VideoDetailAdapter.this, videoDetail.video_id);
                        }
                        break;

                    case R.id.mitv_wuyouquan:
                        MobclickAgent.onEvent(context, TrackingConstants.Codes.spfx, TrackingConstants.Labels.danceCircle);

                        // The in-app circle target needs no share URL: it opens ShareVideoActivity
                        // straight away with the base video URL and the first picture path, or
                        // null when there is no picture.
                        if (videoDetail != null) {
                            String pic_path = null;
                            if (videoDetail.video_pic_list != null && videoDetail.video_pic_list.size() > 0) {
                                pic_path = videoDetail.video_pic_list.get(0).pic_path;
                            }
                            Intent intent = new Intent(context, ShareVideoActivity.class);
                            intent.putExtra("video_id", videoDetail.video_id)
                                    .putExtra("video_url", videoDetail.access_url)
                                    .putExtra("pic_path", pic_path);

                            context.startActivity(intent);
                        }

                        break;

                }
                // Runs after every button, including cancel, which matches no case above, so any
                // choice closes the popup.
                if (sharePopup.isShowing()) {
                    sharePopup.dismiss();
                }
            }
        };


        view.findViewById(R.id.btn_share_cancel).setOnClickListener(onClickListener);
        view.findViewById(R.id.mitv_wuyouquan).setOnClickListener(onClickListener);
        view.findViewById(R.id.mitv_pengyouquan).setOnClickListener(onClickListener);
        view.findViewById(R.id.mitv_weixin).setOnClickListener(onClickListener);
        view.findViewById(R.id.mitv_qzone).setOnClickListener(onClickListener);
        view.findViewById(R.id.mitv_qq).setOnClickListener(onClickListener);

        // Wrap-content size; showing it at the bottom with zero offsets places it at the bottom
        // edge of the window.
        sharePopup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        sharePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Restores full window opacity whichever way the popup is dismissed.
                setWindowAlpha(1f);
            }
        });
        sharePopup.setAnimationStyle(R.style.bottom_anim_style);
        sharePopup.setOutsideTouchable(false);
        sharePopup.setFocusable(true);
        // A background drawable is set, fully transparent, so only the inflated layout is visible
        // while the focusable popup handles dismissal.
        sharePopup.setBackgroundDrawable(new ColorDrawable(0x00000000));
        // The activity's commentList view is used only as the anchor that supplies the window
        // token.
        sharePopup.showAtLocation(((VideoPlayerActivity) context).commentList, Gravity.BOTTOM, 0, 0);

        // Dims the activity window to 64% opacity while the popup is open; the dismiss listener
        // sets it back to 1.
        setWindowAlpha(0.64f);
    }


    /**
     * Changes the whole activity window's alpha through its layout attributes, so it only works
     * when context is a VideoPlayerActivity.
     */
    private void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams params = ((VideoPlayerActivity) context).getWindow().getAttributes();
        params.alpha = alpha;
        ((VideoPlayerActivity) context).getWindow().setAttributes(params);
    }

    /**
     * Lists a label for each non-null quality URL in the order 480, 720, 1080. With 480 and 1080
     * set the list is ["标清", "超清"] and a bottom dialog opens; choosing position 1 gives "超清" and
     * downloads access_url_1080. With one label that URL is used directly, and with none the base
     * access_url is used.
     */
    private void download() {
        final List<String> datas = new ArrayList<>();

        if (videoDetail.access_url_480 != null) {
            datas.add("标清");
        }
        if (videoDetail.access_url_720 != null) {
            datas.add("高清");
        }
        if (videoDetail.access_url_1080 != null) {
            datas.add("超清");
        }

        if (datas.size() > 1) {
            DialogFactory.getInstance().showBottomList(context, datas, new DialogClickListener() {

                @Override
                public void onClick(int position) {
                    String quality = datas.get(position);
                    // The base URL is the fallback when a label matches no case.
                    String url = videoDetail.access_url;
                    switch (quality) {
                        case "标清":
                            url = videoDetail.access_url_480;
                            break;
                        case "高清":
                            url = videoDetail.access_url_720;
                            break;
                        case "超清":
                            url = videoDetail.access_url_1080;
                            break;
                    }
                    downloadVideo(url);

                }
            });
        } else if (datas.size() == 1) {
            String quality = datas.get(0);
            String url = videoDetail.access_url;
            switch (quality) {
                case "标清":
                    url = videoDetail.access_url_480;
                    break;
                case "高清":
                    url = videoDetail.access_url_720;
                    break;
                case "超清":
                    url = videoDetail.access_url_1080;
                    break;
            }
            downloadVideo(url);
        } else {
            downloadVideo(videoDetail.access_url);
        }
    }

    /**
     * Builds a download record from the video id, chosen URL, the two 0 arguments, the name and
     * the first picture path (null when there is none), and saves it only if absent.
     */
    private void downloadVideo(String url) {
        VideoDownload videoDownload = new VideoDownload();
        String picPath = null;
        if (videoDetail.video_pic_list != null && videoDetail.video_pic_list.size() > 0) {
            picPath = videoDetail.video_pic_list.get(0).pic_path;
        }

        videoDownload.init(videoDetail.video_id, url, 0, 0, videoDetail.video_name, picPath);

        new VideoDownloadDao().saveIfAbsent(videoDownload, new BooleanCallback() {

            @Override
            public void onResult(boolean success) {
                // A false result means the record already exists; the user is told the video is
                // already in the download list.
                if (!success) {
                    ToastUtils.showShortToast(context, "视频已在下载列表中");
                }
            }
        });

        // The download screen opens and the flag is set whether or not the save reports success.
        context.startActivity(new Intent(context, DownloadVideoActivity.class));
        downloadStarted = true;
    }

    public boolean isDownloadStarted() {
        return downloadStarted;
    }

    @Override
    public void onFailure(int requestCode, String error) {
        switch (requestCode) {
            case 3022:
                likeBusy = false;
                likeButton.setEnabled(true); // 可点击
                break;
            case 3032:
                // The dialog is dismissed before the toast so the failure message is not left
                // under it.
                shareProgressDialog.dismiss();
                ToastUtils.showShortToast(context, "视频分享失败，请检查网络连接！");
                break;
        }
    }


    @Override
    public void onSuccess(int requestCode, String url, Object entity) {
        if (requestCode == 3022) {
            // The like lock is released on any response, and in onFailure. Until then, further
            // taps on the like button return early.
            likeBusy = false;
            likeButton.setEnabled(true); // 可点击
        }
        // A response whose entity does not report success only closes the share progress dialog;
        // no other UI state is updated for such a response.
        if (((BaseEntity) entity).isSuccess()) {
            switch (requestCode) {
                case 1005: // 视频评论
                    MobclickAgent.onEvent(context, TrackingConstants.Codes.sppls);
                    ToastUtils.showShortToast(context, "评论成功");

                    String recordId = ((MapEntity) entity).res_data.get("record_id");

                    // After a successful comment the first 10 comments are requested again; that
                    // reply lands in the comment-list branch below and replaces the shown list.
                    ApiManager.getInstance().getGroupApi().requestComments(VideoDetailAdapter.this, videoDetail.video_id, 10, null);
                    break;
                case 3002: // 收藏视频
                    ToastUtils.showShortToast(context, "收藏成功，您可以在我的->我的收藏里面看到");
                    // Setting is_collect makes the next collect tap send a cancel.
                    videoDetail.is_collect = 1;
                    collectButton.setText("已收藏");
                    UserPrefs.UserInfoStore userInfo = UserPrefs.getInstance().getUserInfo();
                    // The collection count stored in the user prefs goes up by one to match.
                    userInfo.setColCount(userInfo.getColCount() + 1);
                    break;
                case 3003: // 取消收藏视频
                    ToastUtils.showShortToast(context, "已取消收藏");
                    videoDetail.is_collect = 0;
                    collectButton.setText("收藏");
                    UserPrefs.UserInfoStore userInfo2 = UserPrefs.getInstance().getUserInfo();
                    // The decrement stops at zero: a count of 1 becomes 0 and a count of 0 stays
                    // 0.
                    userInfo2.setColCount(userInfo2.getColCount() - 1 > 0 ? userInfo2.getColCount() - 1 : 0);
                    break;
                case 3022: // 对视频点赞或取消点赞
                    // Branches on the local is_like, the same value that chose the request
                    // direction on click, so each success flips it once.
                    if (videoDetail.is_like == 1) {
                        videoDetail.is_like = 0;
                        videoDetail.like_count--;
                        ToastUtils.showShortToast(context, "已取消点赞");
                        likeButton.setText("点赞");
                        likeCountView.setText(String.format("点赞：%d", videoDetail.like_count));
                    } else {
                        videoDetail.is_like = 1;
                        ToastUtils.showShortToast(context, "点赞成功");
                        likeButton.setText("已点赞");
                        // The like_count field follows each change and the shown count is taken
                        // from it. For example, with like_count 7 this shows "点赞：8" after liking
                        // and "点赞：7" again after unliking.
                        videoDetail.like_count++;
                        likeCountView.setText(String.format("点赞：%d", videoDetail.like_count));
                    }
                    break;
                case 3024: // 获取广场视频评论列表
                    CommentQueryEntity commentEntity = (CommentQueryEntity) entity;
                    if (commentEntity.isSuccess()) {
                        List<CommentQueryEntity.CommentQueryItem> list = commentEntity.res_data.list;
                        // A null or empty reply leaves the existing comments in place; otherwise
                        // the list is cleared and refilled before the view is refreshed.
                        if (list != null && list.size() > 0) {
                            commentList.clear();
                            commentList.addAll(list);
                            notifyDataSetChanged();
                        }
                    }

                    break;
                case 3032: // 获取分享网页的URL
                    ShareVideoEntity shareEntity = ((ShareVideoEntity) entity);
                    if (shareEntity.isSuccess()) {
                        String text = videoDetail.video_name;
                        String title = context.getResources().getString(R.string.share_title);
                        // The shareTarget set by the popup picks one of four platform branches;
                        // every branch uses the video name as text and the share_title string as
                        // title.
                        if (shareTarget == 4) // 微信朋友圈
                        {
                            WechatMoments.ShareParams params = new WechatMoments.ShareParams();
                            params.setText(text);
                            params.setTitle(title);

                            if (videoDetail.video_pic_list != null && videoDetail.video_pic_list.size() > 0) {
                                // The first picture path is passed through appendImageWidth with
                                // 640 before it is used as the share image.
                                params.setImageUrl(ImageUrlUtils.appendImageWidth(videoDetail.video_pic_list.get(0).pic_path, 640));
                            }
                            params.setShareType(Platform.SHARE_WEBPAGE);
                            params.setUrl(shareEntity.res_data.url);
                            Platform wechatMoments = ShareSDK.getPlatform(WechatMoments.NAME);
                            // Each branch closes the progress dialog just before handing the share
                            // to ShareSDK.
                            shareProgressDialog.dismiss();
                            wechatMoments.share(params);
                        } else if (shareTarget == 8) // 微信好友
                        {
                            Wechat.ShareParams params = new Wechat.ShareParams();
                            params.setText(text);
                            params.setTitle(title);

                            if (videoDetail.video_pic_list != null && videoDetail.video_pic_list.size() > 0) {
                                params.setImageUrl(ImageUrlUtils.appendImageWidth(videoDetail.video_pic_list.get(0).pic_path, 640));
                            }
                            params.setShareType(Platform.SHARE_WEBPAGE);
                            params.setUrl(shareEntity.res_data.url);
                            Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
                            shareProgressDialog.dismiss();
                            wechat.share(params);
                        } else if (shareTarget == 16) // QQ空间
                        {
                            QZone.ShareParams params = new QZone.ShareParams();
                            params.setText(text);
                            params.setTitle(title);
                            // The QQ-based targets also set the share URL as the title URL and
                            // site URL, with the app name as the site.
                            params.setTitleUrl(shareEntity.res_data.url);

                            if (videoDetail.video_pic_list != null && videoDetail.video_pic_list.size() > 0) {
                                params.setImageUrl(ImageUrlUtils.appendImageWidth(videoDetail.video_pic_list.get(0).pic_path, 640));
                            }
                            params.setShareType(Platform.SHARE_WEBPAGE);
                            params.setSite(context.getString(R.string.app_name));
                            params.setSiteUrl(shareEntity.res_data.url);
                            Platform qzone = ShareSDK.getPlatform(QZone.NAME);
                            // Only the QZone branch sets an action listener, so only shares there
                            // report error, success or cancel in a toast.
                            qzone.setPlatformActionListener(new PlatformActionListener() {

                                @Override
                                public void onError(Platform platform, int action, Throwable throwable) {
                                    ToastUtils.showShortToast(context, "分享失败");
                                }

                                @Override
                                public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
                                    ToastUtils.showShortToast(context, "分享成功");
                                }

                                @Override
                                public void onCancel(Platform platform, int action) {
                                    ToastUtils.showShortToast(context, "分享已取消");
                                }
                            });
                            shareProgressDialog.dismiss();
                            qzone.share(params);
                        } else if (shareTarget == 32) // QQ好友
                        {
                            QQ.ShareParams params = new QQ.ShareParams();
                            params.setText(text);
                            params.setTitle(title);
                            params.setTitleUrl(shareEntity.res_data.url);
                            if (videoDetail.video_pic_list != null && videoDetail.video_pic_list.size() > 0) {
                                params.setImageUrl(ImageUrlUtils.appendImageWidth(videoDetail.video_pic_list.get(0).pic_path, 640));
                            }
                            params.setShareType(Platform.SHARE_WEBPAGE);
                            params.setSite(context.getString(R.string.app_name));
                            params.setSiteUrl(shareEntity.res_data.url);

                            Platform qq = ShareSDK.getPlatform(QQ.NAME);
                            shareProgressDialog.dismiss();
                            qq.share(params);
                        }
                    }
                    break;
            }
        } else if (requestCode == 3032) {
            shareProgressDialog.dismiss();
        }
    }


}
