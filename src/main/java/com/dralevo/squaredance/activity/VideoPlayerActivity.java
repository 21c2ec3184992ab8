/*
 * Plays a video from a local file path given in the intent, or from server URLs, and lists the
 * video's details and comments under the player. initView builds the views, sizes the player frame
 * and registers a connectivity receiver. handleIntent reads the extras, looks up a stored playback
 * position and fires requests whose replies come back through onSuccess by numeric tag. onSuccess
 * then picks a definition and starts playback through applyDefinitionOptions, playUrl and
 * startPlayback. Every start goes through startPlayer, which checks the network type and a user
 * tap. The resume points playbackPosition and lastPosition are applied and cleared when buffering
 * ends, and onDestroy writes the position back to the position table.
 */
package com.dralevo.squaredance.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.dralevo.squaredance.BaseActivity;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.adapter.VideoDetailAdapter;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.bean.VideoPosition;
import com.dralevo.squaredance.bean.VideoWatch;
import com.dralevo.squaredance.db.VideoPositionDao;
import com.dralevo.squaredance.db.VideoWatchDao;
import com.dralevo.squaredance.entity.CommentQueryEntity;
import com.dralevo.squaredance.entity.CommentQueryEntity.CommentQueryItem;
import com.dralevo.squaredance.entity.MapEntity;
import com.dralevo.squaredance.entity.VideoDetailsEntity;
import com.dralevo.squaredance.listener.ValueCallback;
import com.dralevo.squaredance.util.DeviceUtils;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.util.ToastUtils;
import com.dralevo.squaredance.util.TrackingConstants;
import com.dralevo.view.TextureVideoView;
import com.dralevo.view.video.MyVideoController;
import com.umeng.analytics.MobclickAgent;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Also the player's buffering and info listener, and the click handler for the mirror and
 * slow-motion buttons in the page layout.
 */
public class VideoPlayerActivity extends BaseActivity implements View.OnClickListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnInfoListener
{
    /**
     * screenMode holds one of these two values. It records the orientation last requested or
     * reported, so the orientation listener can tell when the physical device matches it.
     */
    private static final int MODE_LANDSCAPE = 0;
    private static final int MODE_PORTRAIT = 1;

    private String videoId;
    private String videoPath;
    private VideoDetailsEntity.VideoDetailsData videoDetails;
    private TextureVideoView videoView;

    private LinearLayout mirrorLayout;
    private LinearLayout slowLayout;
    private LinearLayout progressLayout;
    private LinearLayout fullHideLayout;
    private RelativeLayout surfaceFrame;

    private TextView mirrorText;
    private TextView slowText;
    private ImageView mirrorIcon;
    private ImageView slowIcon;
    private ImageView loadIcon;
    private TextView controllerMirrorText;
    private TextView controllerSlowText;
    private ProgressBar progressBar;
    private TextView downloadRateText, loadRateText, netStateText, clickPlayerText;
    private RelativeLayout netStateLayout;

    private MyVideoController mediaController;
    private TextView standardDefinitionText;
    private TextView highDefinitionText;
    private TextView superDefinitionText;
    private TextView definitionCheckText;
    /**
     * Becomes true only when the user taps the play prompt and is never reset. It lets startPlayer
     * start playback even on network type 2.
     */
    private boolean userStarted;

    // 评论列表
    private List<CommentQueryItem> comments = new ArrayList<CommentQueryItem>();
    private VideoDetailAdapter commentAdapter;
    /**
     * Tells the comment branch of onSuccess whether a page is appended (true) or replaces the list
     * (false). Only handleIntent sets it back to false.
     */
    private boolean loadingMoreComments;
    public ListView commentList;
    private BroadcastReceiver networkReceiver;
    /**
     * Lets onDestroy unregister the receiver only if registerNetworkReceiver has run.
     */
    private boolean receiverRegistered;
    private boolean positionLoaded;
    /**
     * True between onResume and onPause. The buffering-end and Wi-Fi paths start playback only
     * when it is set, so the video does not start while the activity is hidden.
     */
    private boolean resumed;
    /**
     * Position in milliseconds, taken from the view in onPause or before a definition switch.
     * onResume, startPlayback and the buffering-end handler seek to it, and the buffering-end
     * handler then clears it to 0. onDestroy stores it.
     */
    private long playbackPosition;
    /**
     * Stored record for this video, or null if none was found. A null here makes onDestroy insert
     * a new record instead of updating this one.
     */
    private VideoPosition videoPosition;
    /**
     * Position copied from the stored record. startPlayback announces and seeks to it, and the
     * buffering-end handler seeks again and then resets it to 0.
     */
    private long lastPosition;
    private OrientationEventListener orientationListener;
    private int screenMode;

    @Override
    protected void initView()
    {
        // Keeps the display awake for the whole screen; onDestroy clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_video_player);

        commentList = (ListView) findView(R.id.listView);

        videoView = (TextureVideoView) findView(R.id.mTextureVideo);

        mirrorText = (TextView) findView(R.id.tv_mirror);
        slowText = (TextView) findView(R.id.tv_slow);
        mirrorIcon = (ImageView) findView(R.id.iv_mirror);
        slowIcon = (ImageView) findView(R.id.iv_slow);
        loadIcon = (ImageView) findView(R.id.iv_load);

        mirrorLayout = (LinearLayout) findView(R.id.ll_mirror);
        slowLayout = (LinearLayout) findView(R.id.ll_slow);
        progressLayout = (LinearLayout) findView(R.id.ll_progress);
        fullHideLayout = (LinearLayout) findView(R.id.ll_full_hide);
        surfaceFrame = (RelativeLayout) findView(R.id.player_surface_frame);

        mediaController = (MyVideoController) findView(R.id.mediacontroller);
        controllerMirrorText = (TextView) findView(R.id.controller_tv_mirror);
        controllerSlowText = (TextView) findView(R.id.controller_tv_slow);

        standardDefinitionText = (TextView) findView(R.id.tv_definition_standard);
        highDefinitionText = (TextView) findView(R.id.tv_definition_high);
        superDefinitionText = (TextView) findView(R.id.tv_definition_super);
        definitionCheckText = (TextView) findView(R.id.tv_definition_check);

        progressBar = (ProgressBar) findView(R.id.probar);
        downloadRateText = (TextView) findView(R.id.download_rate);
        loadRateText = (TextView) findView(R.id.load_rate);

        netStateText = (TextView) findView(R.id.tv_net_state);
        netStateLayout = (RelativeLayout) findView(R.id.rl_net_state);
        clickPlayerText = (TextView) findView(R.id.tv_click_player);

        // Linking the controller lets the tap handler in initListener show and hide it.
        videoView.setMediaController(mediaController);
        // Volume keys then change the media stream rather than the ringer.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // 注册监听网络的广播
        registerNetworkReceiver();

        ViewGroup.LayoutParams params = surfaceFrame.getLayoutParams();
        // Sizes the frame to 16:9 of the screen width. For example, width 1080 gives 1080 / 16 * 9
        // = 607.5, which the int cast truncates to 607.
        params.height = (int) (DeviceUtils.getScreenWidth(this) * 1.0f / 16.0f * 9.0f);
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        surfaceFrame.setLayoutParams(params);
        surfaceFrame.invalidate();
    }

    @Override
    protected void initData()
    {
        handleIntent(getIntent());
    }

    protected void handleIntent(Intent intent)
    {
        // ShareSDK is initialised before anything else reads the intent.
        ShareSDK.initSDK(this);
        videoId = intent.getStringExtra("video_id");
        videoPath = intent.getStringExtra("video_path");
        // Without a video id no position lookup or server call is made. The comment request below
        // still runs with a null id.
        if (videoId != null)
        {
            // Sent with the play-count report, together with the current time in epoch
            // milliseconds.
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("video_id", videoId);
            params.put("time", System.currentTimeMillis());
            if (DeviceUtils.isNetworkConnected())
            {
                // The report and the details request are issued inside the callback. So
                // videoPosition and lastPosition are already set by the time the details request
                // goes out.
                VideoPositionDao.getLatest(videoId, new ValueCallback<VideoPosition>()
                {
                    @Override
                    public void onValue(final VideoPosition result)
                    {
                        Logger.d("VideoPlayerActivity", "VideoPosition = " + result);
                        if (result != null)
                        {
                            videoPosition = result;
                            lastPosition = result.position;
                        }
                        ApiManager.getInstance().getSquareApi().reportAction(VideoPlayerActivity.this, "video_play_count", params, "VideoPlayerActivity", null, "video_play_count");
                        ApiManager.getInstance().getSecondaryProvider().requestVideo(VideoPlayerActivity.this, videoId);
                    }
                });
                // Set as soon as the lookup is queued, not when it answers. It stays false only
                // when there was no network, and the receiver then reruns initData once a
                // connection appears.
                positionLoaded = true;
            } else
            {
                positionLoaded = false;
            }
        }
        // videoDetails may still be null here; onSuccess later hands the loaded details to the
        // adapter through setVideoDetail.
        commentAdapter = new VideoDetailAdapter(this, videoDetails, comments);
        commentList.setAdapter(commentAdapter);
        loadingMoreComments = false;
        // First page of 10 comments. The null cursor asks for the start of the list, while later
        // pages pass the last record_id.
        ApiManager.getInstance().getGroupApi().requestComments(this, videoId, 10, null);
        if (videoPath != null)
        {
            Logger.d("video_path", " video_path = " + videoPath);
            startPlayback("file://" + videoPath, true);
        }
    }

    @Override
    protected void initListener()
    {
        mirrorLayout.setOnClickListener(this);
        slowLayout.setOnClickListener(this);

        // Routing the controller's back button through the activity means that in landscape it
        // first returns to portrait.
        mediaController.setOnBackPressListener(new MyVideoController.BackPressListener()
        {
            @Override
            public void onBackPressed()
            {
                VideoPlayerActivity.this.onBackPressed();
            }
        });
        // The isFullScreen argument is not read; the direction flips from the current
        // configuration. The activity locks the new orientation, records it in screenMode and arms
        // the orientation listener. Once the device is physically turned to match, the listener
        // gives control back to the sensor.
        mediaController.setOnFullScreenListener(new MyVideoController.FullScreenListener()
        {
            @Override
            public void onFullScreenChanged(boolean isFullScreen)
            {
                if (isLandscape())
                {
                    screenMode = MODE_PORTRAIT;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else
                {
                    screenMode = MODE_LANDSCAPE;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                if (orientationListener != null)
                {
                    orientationListener.enable();
                }
            }
        });
        videoView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Logger.d("VideoPlayerActivity", "onClick mTextureView ");
                // A tap on the video toggles the controller's visibility.
                if (mediaController.isShowing())
                {
                    mediaController.hide();
                } else
                {
                    mediaController.show();
                }
            }
        });
        // Reports device rotation in degrees. Example: after locking landscape, turning the device
        // to 270 lands in the 225–315 range, screenMode matches, and the lock is swapped for
        // SENSOR while the listener turns itself off. A reading of 100 (reverse landscape) ends
        // the same way. The unknown reading of -1, sent when the device lies flat, falls into the
        // last branch and counts as portrait.
        orientationListener = new OrientationEventListener(this)
        {
            @Override
            public void onOrientationChanged(int orientation)
            {
                if (45 <= orientation && orientation < 135)
                {
                    // reverse landscape
                    if (screenMode == MODE_LANDSCAPE)
                    {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        orientationListener.disable();
                    }
                } else if (135 <= orientation && orientation < 225)
                {
                    // reverse portrait
                    if (screenMode == MODE_PORTRAIT)
                    {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        orientationListener.disable();
                    }
                } else if (225 <= orientation && orientation < 315)
                {
                    // landscape
                    if (screenMode == MODE_LANDSCAPE)
                    {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        orientationListener.disable();
                    }
                } else
                {
                    // portrait
                    if (screenMode == MODE_PORTRAIT)
                    {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        orientationListener.disable();
                    }
                }
            }
        };
        commentList.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            // Per-listener latch that allows one request each time the bottom is reached. It is
            // reset only when the list scrolls away from the bottom.
            boolean requestingMore = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                // The bottom is reached when the visible rows end at the total. For example, first
                // 5, visible 5 and total 10 gives 10, so a page is requested. An empty list also
                // matches (0 + 0 == 0), but the size check below stops a request.
                if (firstVisibleItem + visibleItemCount == totalItemCount)
                {
                    if (!requestingMore)
                    {
                        if (comments.size() > 0)
                        {
                            requestingMore = true;
                            // Makes the reply append rather than replace.
                            loadingMoreComments = true;
                            ApiManager.getInstance().getGroupApi().requestComments(VideoPlayerActivity.this, videoId, 10, comments.get(comments.size() - 1).record_id);
                        }
                    }
                } else
                {
                    requestingMore = false;
                }
            }
        });
        mediaController.setStartListener(new MyVideoController.PlayStartListener()
        {
            @Override
            public void onStart()
            {
                // needReload is set only on completion. The next start reloads the local file, or
                // rebuilds the server source with applyDefinitionOptions, so a finished video can
                // be played again.
                if (needReload)
                {
                    needReload = false;
                    if (videoPath != null)
                    {
                        startPlayback("file://" + videoPath, true);
                    } else
                    {
                        applyDefinitionOptions();
                    }
                }
                // Any start from the controller hides the network-state overlay.
                netStateLayout.setVisibility(View.GONE);
            }
        });
        videoView.setOnBufferingUpdateListener(this);
        videoView.setOnInfoListener(this);
        mediaController.setMirrorSlowListener(mirrorSlowListener);
        mediaController.setOnDefinitionChangeListener(definitionListener);
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer mp)
            {
                //视频播放完毕，需要重新加载视频。。
                needReload = true;
            }
        });
        // The play prompt is the user's explicit go-ahead. Setting userStarted here lets
        // startPlayer start even on network type 2 from now on.
        clickPlayerText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (videoView != null)
                {
                    userStarted = true;
                    netStateLayout.setVisibility(View.GONE);
                    netStateText.setText("");
                    startPlayer();
                    // The progress area is shown until the buffering-end event hides it.
                    progressLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Saves the current position, then switches the source: 0 to the 480 URL, 1 to 720 and 2 to
     * 1080; any other value keeps the source. Example: at 42000 ms choosing 1 loads the 720 URL,
     * startPlayback seeks to 42000, then this method seeks again and clears playbackPosition.
     */
    private MyVideoController.DefinitionChangeListener definitionListener = new MyVideoController.DefinitionChangeListener()
    {
        @Override
        public void onDefinitionChanged(int definition)
        {
            playbackPosition = videoView.getCurrentPosition();
            switch (definition)
            {
                case 0:
                    playUrl(videoDetails.access_url_480);
                    break;
                case 1:
                    playUrl(videoDetails.access_url_720);
                    break;
                case 2:
                    playUrl(videoDetails.access_url_1080);
                    break;
            }
            if (playbackPosition > 0)
            {
                videoView.seekTo(playbackPosition);
                playbackPosition = 0;
            }
        }
    };
    /**
     * The controller's mirror and slow buttons share the page buttons' toggles, so both sets of
     * labels stay in step.
     */
    private MyVideoController.MirrorSlowListener mirrorSlowListener = new MyVideoController.MirrorSlowListener()
    {
        @Override
        public void onMirror()
        {
            toggleMirror();
        }

        @Override
        public void onSlow()
        {
            toggleSlowMotion();
        }
    };

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
    }

    /**
     * Sends each reply by its tag to the branch that casts the object to the matching entity type.
     */
    @Override
    public void onSuccess(int tag, String msg, Object object)
    {
        super.onSuccess(tag, msg, object);
        switch (tag)
        {
            case 3014:
                VideoDetailsEntity entity = (VideoDetailsEntity) object;
                if (entity.isSuccess())
                {
                    // Kept for later use by applyDefinitionOptions, the definition listener and
                    // the URL branch below.
                    videoDetails = entity.res_data;
                    commentAdapter.setVideoDetail(videoDetails);
                    commentAdapter.notifyDataSetChanged();
                    // A watch record built from the details is saved through VideoWatchDao.
                    VideoWatchDao dao = new VideoWatchDao();
                    VideoWatch video = new VideoWatch();
                    video.init(videoDetails);
                    dao.save(video, null);
                    // Status 1 needs a logged-in user to request a URL; otherwise a message
                    // replaces the player and the play prompt is hidden. Status 3 shows the
                    // deleted-video message. Any other status plays straight from the URLs in the
                    // details.
                    if (videoDetails.status == 1)
                    {
                        if (UserPrefs.getInstance().isLoginState())
                        {
                            // The 3101 branch below is the one that stores an access_url and then
                            // runs applyDefinitionOptions.
                            ApiManager.getInstance().getSquareApi().requestVideoUrl(this, videoDetails.video_url);
                        } else
                        {
                            progressLayout.setVisibility(View.GONE);
                            netStateLayout.setVisibility(View.VISIBLE);
                            netStateText.setText("视频不存在。");
                            clickPlayerText.setVisibility(View.GONE);
                        }
                    } else if (videoDetails.status == 3)
                    {
                        progressLayout.setVisibility(View.GONE);
                        netStateLayout.setVisibility(View.VISIBLE);
                        netStateText.setText("非常抱歉，您观看的视频已被删除。");
                        clickPlayerText.setVisibility(View.GONE);
                    } else
                    {
                        applyDefinitionOptions();
                    }
                }
                break;
            case 3024:
                CommentQueryEntity commentQuery = (CommentQueryEntity) object;
                if (commentQuery.isSuccess())
                {
                    List<CommentQueryItem> commentQueryItems = commentQuery.res_data.list;
                    // An empty or missing page leaves the list unchanged, even on a fresh load, so
                    // reaching the last page just stops adding rows.
                    if (commentQueryItems != null && commentQueryItems.size() > 0)
                    {
                        if (!loadingMoreComments)
                        {
                            // A fresh load replaces the list; a scroll-triggered load appends to
                            // it.
                            comments.clear();
                        }
                        comments.addAll(commentQueryItems);
                        commentAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case 3101:
                MapEntity videoUrlEntity = (MapEntity) object;
                if (videoUrlEntity.isSuccess())
                {
                    Map<String, String> data = videoUrlEntity.res_data;
                    if (data != null && data.size() > 0)
                    {
                        String url = data.get("access_url");
                        // access_url is used by applyDefinitionOptions only when no 480, 720 or
                        // 1080 URL exists.
                        videoDetails.access_url = url;
                        commentAdapter.setVideoDetail(videoDetails);
                        applyDefinitionOptions();
                    }
                } else
                {
                    // A failed URL request only shows the server's message; nothing is played.
                    ToastUtils.showShortToast(this, videoUrlEntity.msg);
                }
                break;
        }
    }

    /**
     * Set by the completion listener and read and cleared by the controller's start listener.
     */
    private boolean needReload;

    @Override
    public void onPause()
    {
        // The position is read before pausing, so onResume and onDestroy see where playback
        // stopped.
        resumed = false;
        playbackPosition = videoView.getCurrentPosition();
        Logger.d("mPosition", "mPosition = " + playbackPosition);
        videoView.pause();
        super.onPause();
    }

    @Override
    public void onResume()
    {
        resumed = true;
        // Seeks before starting. playbackPosition is left set here and cleared later by the
        // buffering-end handler.
        if (playbackPosition > 0)
        {
            videoView.seekTo(playbackPosition);
        }
        super.onResume();
        startPlayer();
        // The comment list is redrawn only when the adapter reports a started download, so its
        // rows reflect anything that changed while the activity was hidden.
        if (commentAdapter != null && commentAdapter.isDownloadStarted())
        {
            commentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Checks 1080, 720 and 480 in that order. Each present URL shows its option and overwrites
     * play_url and the label, so the lowest one present wins. Example: 1080 and 720 set and 480
     * null plays 720 and labels it 高清, after calling setDefinitionEnable with 2 and then 1. If
     * none is present, access_url is used, and an empty result stops here.
     */
    private void applyDefinitionOptions()
    {
        String play_url = null;
        if (videoDetails.access_url_1080 == null)
        {
            superDefinitionText.setVisibility(View.GONE);
        } else
        {
            superDefinitionText.setVisibility(View.VISIBLE);
            play_url = videoDetails.access_url_1080;
            definitionCheckText.setText("超清");
            mediaController.setDefinitionEnable(2);
        }
        if (videoDetails.access_url_720 == null)
        {
            highDefinitionText.setVisibility(View.GONE);
        } else
        {
            highDefinitionText.setVisibility(View.VISIBLE);
            play_url = videoDetails.access_url_720;
            definitionCheckText.setText("高清");
            mediaController.setDefinitionEnable(1);
        }
        if (videoDetails.access_url_480 == null)
        {
            standardDefinitionText.setVisibility(View.GONE);
        } else
        {
            standardDefinitionText.setVisibility(View.VISIBLE);
            play_url = videoDetails.access_url_480;
            definitionCheckText.setText("标清");
            mediaController.setDefinitionEnable(0);
        }
        // The current-definition label is hidden only when all three sized URLs are missing.
        if (videoDetails.access_url_480 == null && videoDetails.access_url_720 == null && videoDetails.access_url_1080 == null)
        {
            definitionCheckText.setVisibility(View.GONE);
        } else
        {
            definitionCheckText.setVisibility(View.VISIBLE);
        }
        if (play_url == null)
        {
            play_url = videoDetails.access_url;
        }
        Logger.d("initVideo", "play_url = " + play_url);
        if (TextUtils.isEmpty(play_url))
        {
            return;
        }
        // While a local file plays, only the option views are updated and no server source is
        // loaded.
        if (videoPath == null)
        {
            mediaController.setFileName(videoDetails.video_name);
            playUrl(play_url);
        }
    }

    private void playUrl(String play_url)
    {
        startPlayback(play_url, resumed);
    }

    /**
     * Sets the source and seeks to playbackPosition. On network type 2 it pauses and waits for the
     * prompt. Otherwise it shows a resume toast when lastPosition is positive, seeks to
     * lastPosition even when that is 0, and starts through startPlayer. A null path does nothing.
     */
    private void startPlayback(String path, boolean isResume)
    {
        Logger.d("VideoPlayerActivity", " isResume = " + isResume);
        Logger.d("VideoPlayerActivity", " mPosition = " + playbackPosition);
        Logger.d("VideoPlayerActivity", " videoPosition = " + videoPosition);
        Logger.d("VideoPlayerActivity", " last_position = " + lastPosition);
        Logger.d("VideoPlayerActivity", " path = " + path);
        if (path != null)
        {
            videoView.setVideoPath(path);
            if (playbackPosition > 0)
            {
                videoView.seekTo(playbackPosition);
            }
            // on network type 2 playback waits for the user
            if (DeviceUtils.getNetworkType() == 2)
            {
                videoView.pause();
            } else
            {
                if (lastPosition > 0)
                {
                    ToastUtils.showShortToast(this, "正在为你续播上次进度" + StringUtils.generateTime(lastPosition));
                }
                videoView.seekTo(lastPosition);
                startPlayer();
            }
        }
    }

    @Override
    public void onFailure(int tag, String msg)
    {
        super.onFailure(tag, msg);
    }

    /**
     * Page buttons log an analytics event before toggling; the controller's buttons reach the same
     * toggles without one.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.ll_mirror:
                MobclickAgent.onEvent(this, TrackingConstants.Codes.spjm);
                toggleMirror();
                break;
            case R.id.ll_slow:
                MobclickAgent.onEvent(this, TrackingConstants.Codes.spms);
                toggleSlowMotion();
                break;
            default:
                break;
        }
    }

    /**
     * Flips the speed between 1.0 and 0.5, then reads isSlowPlayback back. The labels and icon
     * therefore follow the view's own state, not the requested speed.
     */
    private void toggleSlowMotion()
    {
        if (videoView != null)
        {
            if (videoView.isSlowPlayback())
            {
                videoView.setPlaybackSpeed(1.0f);
            } else
            {
                videoView.setPlaybackSpeed(0.5f);
            }
            if (videoView.isSlowPlayback())
            {
                slowIcon.setImageResource(R.mipmap.icon_wugui_pre);
                slowText.setText("取消慢放");
                slowText.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
                controllerSlowText.setText("取消慢放");
                controllerSlowText.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
            } else
            {
                slowIcon.setImageResource(R.mipmap.icon_wugui);
                slowText.setText("慢速播放");
                slowText.setTextColor(ContextCompat.getColor(this, R.color.background));
                controllerSlowText.setText("慢速播放");
                controllerSlowText.setTextColor(ContextCompat.getColor(this, R.color.white));
            }
        }
    }

    /**
     * Mirrors the video or stops mirroring it, keeping the page and controller labels in step.
     */
    private void toggleMirror()
    {
        Logger.d("VideoPlayerActivity", "clickMirror mTextureView = " + videoView);
        // 判断是否在镜像
        if (!videoView.isMirrored())
        {
            videoView.enableMirror();
            mirrorIcon.setImageResource(R.mipmap.icon_jingzi_pre);
            mirrorText.setText("取消镜面");
            mirrorText.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
            controllerMirrorText.setText("取消镜面");
            controllerMirrorText.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        } else
        {
            videoView.disableMirror();
            mirrorIcon.setImageResource(R.mipmap.icon_jingzi);
            mirrorText.setText("镜面播放");
            mirrorText.setTextColor(ContextCompat.getColor(this, R.color.background));
            controllerMirrorText.setText("镜面播放");
            controllerMirrorText.setTextColor(ContextCompat.getColor(this, R.color.white));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        Logger.d("openVideo", "onConfigurationChanged 2 newConfig.orientation  = " + newConfig.orientation);
        // Portrait clears fullscreen, shows the layout hidden in landscape and restores the 16:9
        // frame. Landscape does the reverse and lets the frame fill the screen. Either way
        // screenMode is updated, so the orientation listener compares against the real
        // orientation.
        if (Configuration.ORIENTATION_PORTRAIT == newConfig.orientation)
        {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            fullHideLayout.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams params = surfaceFrame.getLayoutParams();
            params.height = (int) (DeviceUtils.getScreenWidth(this) * 1.0f / 16.0f * 9.0f);
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            surfaceFrame.setLayoutParams(params);
            surfaceFrame.invalidate();
            screenMode = MODE_PORTRAIT;
        } else
        {
            screenMode = MODE_LANDSCAPE;
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            fullHideLayout.setVisibility(View.GONE);
            ViewGroup.LayoutParams params = surfaceFrame.getLayoutParams();
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            surfaceFrame.setLayoutParams(params);
            surfaceFrame.invalidate();
        }
    }

    @Override
    protected void onDestroy()
    {
        // Teardown order: clear the keep-on flag, disable the orientation listener, unregister the
        // receiver, stop the controller's pending updates, then store the position.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Log.e("VideoPlayerActivity", "onDestroy");
        super.onDestroy();
        orientationListener.disable();
        if (receiverRegistered)
        {
            unregisterReceiver(networkReceiver);
        }
        if (mediaController != null)
        {
            mediaController.cancelPendingUpdates();
        }
        // With no stored record a new one is inserted only for a nonzero position. An existing
        // record has only its position column updated.
        if (videoPosition == null)
        {
            // video not recorded, insert one if position saved
            if (playbackPosition != 0)
            {
                VideoPosition position = new VideoPosition();
                position.init(playbackPosition, videoId);
                VideoPositionDao.saveIfAbsent(VideoPosition.class, position, null);
            }
        } else
        {
            // update position
            videoPosition.position = playbackPosition;
            VideoPositionDao.updateExisting(VideoPosition.class, videoPosition, null, "position");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 reruns initData and so the whole intent handling.
        if (requestCode == 1)
        {
            initData();
        }
    }

    /**
     * Undefined or square configurations count as not landscape.
     */
    private boolean isLandscape()
    {
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            return true;
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            return false;
        }
        return false;
    }

    @Override
    public void onBackPressed()
    {
        // In landscape, back only forces portrait and stays on the screen; a second press in
        // portrait leaves.
        if (isLandscape())
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else
        {
            super.onBackPressed();
        }
    }

    /**
     * 注册监听网络的广播
     */
    private void registerNetworkReceiver()
    {
        // 动态注册一个广播接收器 监听网络状态 变化
        networkReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                if (intent.getAction()
                        .equals(ConnectivityManager.CONNECTIVITY_ACTION))
                {// 监听网络的广播
                    // Connectivity changes are ignored while a local file is playing.
                    if (videoPath == null)
                    {
                        checkConnectivity();
                    }
                }
            }
        };
        // CONNECTIVITY_ACTION is a sticky broadcast, so the receiver usually also fires right
        // after registration with the current state.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, filter);
        receiverRegistered = true;
    }

    /**
     * Three outcomes. Wi-Fi hides the warning and resumes if the activity is in front. Another
     * network type shows a data-charge warning with the play prompt and pauses. No network shows a
     * connection warning and pauses.
     */
    protected void checkConnectivity()
    {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // 判断 当前网络是否 具备 网络连接的功能 apn avabile
        if (networkInfo != null && networkInfo.isAvailable())
        {
            String name = networkInfo.getTypeName();
            Logger.d("VideoPlayerActivity", "checkConnectivity mTextureView = " + videoView);
            Logger.d("VideoPlayerActivity", "checkConnectivity name = " + name);
            // Reruns the intent handling when the position lookup was skipped earlier for lack of
            // network.
            if (videoView != null && !positionLoaded)
            {
                initData();
            }
            // 注 网络类型的名字是：WIFI 和 MOBILE， 这两个东西是 常量字符串 系统规定好了 无论运营商换多少个
            // 都是这两个名词 而且 是大写
            if ("WIFI".equals(name))
            {
                if (videoView != null)
                {
                    netStateLayout.setVisibility(View.GONE);
                    netStateText.setText("");
                    // Starts only while resumed, so a change received in the background does not
                    // start playback.
                    if (resumed)
                    {
                        startPlayer();
                    }
                    Logger.d("VideoPlayerActivity", "mTextureView.start()");
                    progressLayout.setVisibility(View.VISIBLE);
                }
            } else
            {
                if (videoView != null)
                {
                    netStateLayout.setVisibility(View.VISIBLE);
                    netStateText.setText("您目前播放视频将会消耗您的手机流量，并且可能会产生手机扣费");
                    // The prompt offers a manual start, which sets userStarted.
                    clickPlayerText.setVisibility(View.VISIBLE);
                    videoView.pause();
                    progressLayout.setVisibility(View.GONE);
                }
            }
        } else
        {
            if (videoView != null)
            {
                netStateLayout.setVisibility(View.VISIBLE);
                netStateText.setText("您目前的网络有问题，请检查是否已开启wifi");
                clickPlayerText.setVisibility(View.VISIBLE);
                videoView.pause();
                progressLayout.setVisibility(View.GONE);
            }
        }
    }

    private void startPlayer()
    {
        // Example: on network type 2 with no tap, nothing starts; after the prompt is tapped, the
        // same call starts playback. Any other network type always starts.
        if (DeviceUtils.getNetworkType() != 2 || userStarted)
        {
            videoView.start();
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent)
    {
        // The percentage is shown as plain text, e.g. 37 becomes "37%".
        loadRateText.setText(percent + "%");
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra)
    {
        //判断是否正在解析数据，一般正在解析都是播放网络视频的时候发生
        switch (what)
        {
            // 当前正在下载数据
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                Logger.d("VideoPlayerActivity", "MEDIA_INFO_BUFFERING_START");
                // Pauses while data is loading and shows the loader with empty rate fields until
                // new values arrive.
                videoView.pause();
                progressLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                downloadRateText.setText("");
                loadRateText.setText("");
                downloadRateText.setVisibility(View.VISIBLE);
                loadRateText.setVisibility(View.VISIBLE);
                loadIcon.setVisibility(View.VISIBLE);
                break;
            // 数据下载完毕
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                Logger.d("VideoPlayerActivity", "MEDIA_INFO_BUFFERING_END");
                // Restarts only while resumed, so buffering that finishes in the background does
                // not start playback.
                if (resumed)
                {
                    startPlayer();
                }
                // Both resume points are cleared after use so later buffering events do not jump
                // back. Because playbackPosition is applied last, it wins: a stored 60000 and a
                // pause at 12000 end at 12000.
                if (lastPosition > 0)
                {
                    videoView.seekTo(lastPosition);
                    lastPosition = 0;
                }
                if (playbackPosition > 0)
                {
                    videoView.seekTo(playbackPosition);
                    playbackPosition = 0;
                }
                progressLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                downloadRateText.setVisibility(View.GONE);
                loadRateText.setVisibility(View.GONE);
                loadIcon.setVisibility(View.GONE);
                break;
            // 显示 下载速度
            case MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED:
                Logger.d("VideoPlayerActivity", "MEDIA_INFO_DOWNLOAD_RATE_CHANGED");
                progressLayout.setVisibility(View.VISIBLE);
                // extra is shown with a kb/s suffix, e.g. 256 becomes "256kb/s  ".
                downloadRateText.setText(extra + "kb/s" + "  ");
                break;
        }
        return false;
    }
}
