/*
 * Runs a screen where the user writes a caption with emoji faces for a video and publishes it,
 * with a preview the user can tap to play or pause. The bottom input bar has three states, hidden,
 * keyboard and face panel, and setViewState is the one place that changes them. A global layout
 * listener works out the soft keyboard height, and a Handler uses the state codes as message codes
 * to swap the face panel in after short delays. Sending calls the group API, and onSuccess or
 * onFailure closes the progress dialog and either finishes the screen or shows an error.
 */
package com.dralevo.squaredance.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import com.dralevo.squaredance.BaseActivity;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.bean.EventEntity;
import com.dralevo.squaredance.dialog.DialogClickListener;
import com.dralevo.squaredance.dialog.DialogFactory;
import com.dralevo.squaredance.entity.BaseEntity;
import com.dralevo.squaredance.util.DeviceUtils;
import com.dralevo.squaredance.util.ImageLoader;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.util.SoftInputUtils;
import com.dralevo.squaredance.util.ToastUtils;
import com.dralevo.squaredance.util.ViewUtils;
import com.dralevo.view.ToolBarView;
import com.dralevo.view.faceview.FaceContainer;
import com.dralevo.view.faceview.FaceInfo;
import com.dralevo.view.faceview.FaceUtils;
import com.dralevo.view.faceview.StaticRichEditText;

import de.greenrobot.event.EventBus;

/**
 * 视频分享activity
 */
public class ShareVideoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Its path is set from the "video_url" extra in initData, but it stays as laid out until the
     * handler makes it visible one second later.
     */
    private VideoView videoView;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_share_video);

        rootLayout = (LinearLayout) findView(R.id.ll_root);
        bottomLayout = (LinearLayout) findView(R.id.ll_bottom);
        toolBar = (ToolBarView) findView(R.id.toolbar);
        editText = (StaticRichEditText) findViewById(R.id.et_description);
        scrollView = (ScrollView) findView(R.id.scrollview);
        faceContainer = (FaceContainer) findView(R.id.face_container);
        inputContainer = (LinearLayout) findView(R.id.ll_input_container);
        inputTypeButton = (ImageView) inputContainer.findViewById(R.id.iv_input_type);
        videoView = (VideoView) findView(R.id.videoView);
        videoBody = (RelativeLayout) findView(R.id.rl_video_body);
        playButton = (ImageView) findView(R.id.iv_player);
        thumbnail = (ImageView) findView(R.id.iv_thumbnail);
        wordCountView = (TextView) findView(R.id.tv_word_count);

        initToolBar();
    }

    /**
     * Both title buttons send clicks to onClick, which tells them apart by view id: the left
     * button cancels and the right button sends.
     */
    private void initToolBar() {

        //设置顶部toolbar
        Button btnTitleLeft = toolBar.getBtnTitleLeft();
        btnTitleLeft.setVisibility(View.VISIBLE);
        btnTitleLeft.setText("取消");
        btnTitleLeft.setOnClickListener(ShareVideoActivity.this);
        btnTitleLeft.setTextColor(getResources().getColor(R.color.search_normal));
        btnTitleLeft.setTextSize(17);
        Button btnTitleRight = toolBar.getBtnTitleRight();
        btnTitleRight.setVisibility(View.VISIBLE);
        btnTitleRight.setText("发送");
        btnTitleRight.setOnClickListener(ShareVideoActivity.this);
        btnTitleRight.setTextColor(0xFFCD3436);
    }

    /**
     * 底部输入栏
     */
    private LinearLayout inputContainer;
    private ImageView inputTypeButton;
    private StaticRichEditText editText;
    /**
     * These values double as handler message codes, so msg.what and viewState compare directly. In
     * setViewState, stateKeyboard shows the soft keyboard, stateFace hides it so the face panel
     * can take its place, and stateHidden collapses the bottom bar.
     */
    private final int stateHidden = 0x01;
    private final int stateKeyboard = 0x02;
    private final int stateFace = 0x03;
    private final int stateScrollReset = 0x04;
    private final int stateShowVideo = 0x05;
    /**
     * Starts at 0, which matches none of the state codes, so the first setViewState call with any
     * state always counts as a change.
     */
    private int viewState;
    private LinearLayout bottomLayout;
    private ToolBarView toolBar;

    /**
     * 视频部分
     */
    private RelativeLayout videoBody;
    private ImageView playButton;
    ImageView thumbnail;
    private TextView wordCountView;
    private FaceContainer faceContainer;

    // Extras
    String videoId = "0ca009b0da904b0cae3f79c2453c2697";
    String videoUrl;
    String picPath;

    @Override
    protected void initData() {

        Intent intent = getIntent();
        videoId = intent.getStringExtra("video_id");
        videoUrl = intent.getStringExtra("video_url");
        picPath = intent.getStringExtra("pic_path");

        // The instance fields are initialised before initData reads them, because initView runs
        // first and looks up every view this method uses.
        Logger.d("ShareVideoActivity", "ShareVideoActivity video_url = " + videoUrl);

        videoView.setVideoPath(videoUrl);
        wordCountView.setText(getResources().getString(R.string.wordCount, 0));
        if (!TextUtils.isEmpty(picPath)) {
            ImageLoader.load(this,picPath,thumbnail);
        }

        //statusbar高度、屏幕高度
        statusBarHeight = ViewUtils.getStatusBarHeight(this);
        // screenHeight is the full display height that onGlobalLayout subtracts the visible frame
        // bottom from to measure the keyboard.
        screenHeight = ViewUtils.getDisplayMetrics(this).heightPixels;

        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {

                    // This is the recheck sent 300 ms after the stateKeyboard message. If the user
                    // has left stateFace by then, the panel is removed, and otherwise it is sized
                    // again from savedKeyboardHeight.
                    case stateFace://表情框状态延时
                        if (viewState != stateFace) {//状态已改变，表情框隐藏掉
                            faceContainer.setVisibility(View.GONE);
                        } else {
                            LinearLayout.LayoutParams inputSpaceParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, savedKeyboardHeight);
                            faceContainer.setLayoutParams(inputSpaceParams);
                            faceContainer.setVisibility(View.VISIBLE);
                        }
                        break;
                    case stateKeyboard:
                        // This is posted 100 ms after the keyboard closed. In stateFace the
                        // face panel gets the last measured keyboard height, and the result is
                        // rechecked 300 ms later.
                        if (viewState != stateFace) {
                            faceContainer.setVisibility(View.GONE);
                        } else {
                            LinearLayout.LayoutParams inputSpaceParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, savedKeyboardHeight);
                            faceContainer.setLayoutParams(inputSpaceParams);
                            faceContainer.setVisibility(View.VISIBLE);
                            sendEmptyMessageDelayed(stateFace, 300);
                        }
                        break;
                    case stateHidden:
                        // The message is built in onGlobalLayout with arg1 set to stateHidden, so
                        // this hides the bottom bar once the keyboard has closed outside
                        // stateFace.
                        setViewState(msg.arg1);
                        break;
                    case stateScrollReset:
                        // Undoes the pinning done in onClick and the touch listener: weight 1 with
                        // height 0 lets the scroll view fill whatever space the keyboard or face
                        // panel leaves.
                        LinearLayout.LayoutParams scrollParams = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
                        scrollParams.weight = 1.0f;
                        scrollParams.height = 0;
                        scrollView.setLayoutParams(scrollParams);
                        break;
                    case stateShowVideo:
                        videoView.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }
        };

        // Shows the VideoView after one second. Until then only the thumbnail loaded from
        // "pic_path" sits in the video area.
        handler.sendEmptyMessageDelayed(stateShowVideo, 1000);
    }

    @Override
    protected void initListener() {
        inputTypeButton.setOnClickListener(this);

        faceContainer.setOnFaceClickListener(new FaceContainer.OnFaceClickListener() {
            @Override
            public void onDelete() {
                // The face panel edits the same StaticRichEditText the keyboard types into, so
                // deletes and inserted face text both trigger the word-count watcher.
                editText.deleteBackward();
            }

            @Override
            public void onFaceSelected(FaceInfo faceInfo) {
                editText.insertText(faceInfo.faceText);
            }
        });

        editText.setOnTouchListener(new View.OnTouchListener() {//点击输入框后切换为键盘输入状态
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    int state = viewState;
                    // Going from stateFace back to stateKeyboard brings the keyboard back. The
                    // scroll view is pinned to its current pixel height for 300 ms so it does not
                    // resize while the keyboard and face panel swap.
                    if (setViewState(stateKeyboard) && state == stateFace) {
                        int height = scrollView.getHeight();
                        LinearLayout.LayoutParams scrollParams = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
                        scrollParams.weight = 0.0f;
                        scrollParams.height = height;
                        scrollView.setLayoutParams(scrollParams);
                        handler.sendEmptyMessageDelayed(stateScrollReset, 300);
                    }
                }
                // Returning false lets the EditText still handle the touch itself, so the cursor
                // moves and focus changes as usual after the state switch.
                return false;
            }
        });

        inputTypeButton.setOnClickListener(this);

        registerKeyboardListener();

        //监听播放结束
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Shows only the play button when playback ends, and the thumbnail stays hidden
                // once the first tap has started the video.
                playButton.setVisibility(View.VISIBLE);
            }
        });

        //设置视频区域的点击事件
        videoBody.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap toggles playback. Starting hides the play button and the thumbnail, and
                // pausing shows the play button again.
                if (videoView.isPlaying()) {
                    videoView.pause();
                    playButton.setVisibility(View.VISIBLE);
                } else {
                    videoView.start();
                    playButton.setVisibility(View.GONE);
                    thumbnail.setVisibility(View.GONE);
                }
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The count is the length of the whole current text, recomputed on every change,
                // so an empty box shows 0 just as initData set it.
                wordCountView.setText(getResources().getString(R.string.wordCount, s.length()));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_input_type:
                // Toggles between keyboard and face panel. In stateHidden neither branch runs, but
                // the scroll view is still pinned for 300 ms below.
                if (viewState == stateFace) {
                    setViewState(stateKeyboard);
                } else if (viewState == stateKeyboard) {
                    setViewState(stateFace);
                }
                int height = scrollView.getHeight();
                LinearLayout.LayoutParams scrollParams = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
                scrollParams.weight = 0.0f;
                scrollParams.height = height;
                scrollView.setLayoutParams(scrollParams);
                handler.sendEmptyMessageDelayed(stateScrollReset, 300);
                break;
            case R.id.btnTitleLeft:
                SoftInputUtils.hideSoftInputFromView(editText);
                finish();
                break;
            case R.id.btnTitleRight:
                // The trimmed caption is kept in a field. The network check comes first, so an
                // offline send leaves the input state and the text as they were.
                content = editText.getText().toString().trim();
                if (!DeviceUtils.isNetworkConnected()) {
                    ToastUtils.showLongToast(ShareVideoActivity.this, R.string.network_unavailable);
                    return;
                }
                if (TextUtils.isEmpty(content) ) {
                    content = "";
                }

                // Hides the keyboard and the bottom bar before the progress dialog, so the input
                // bar cannot change state while the request is running.
                setViewState(stateHidden);
                showProgressDialog(getString(R.string.waitting));
                // The text goes through FaceUtils.replaceFaceTextWithTags before sending. The
                // reply arrives in onSuccess or onFailure.
                ApiManager.getInstance().getGroupApi().publishDynamic(this, FaceUtils.replaceFaceTextWithTags(content), videoId, 1, null);
                break;
        }
    }

    /**
     * 隐藏键盘等状态
     */
    private synchronized boolean setViewState(int state) {
        boolean handled = false;
        Logger.d("viewState:" + state + ",curViewState:" + viewState);
        if (viewState != state && !isFinishing()) {
            if (toolbarHeight <= 0) {
                // Read once, the first time a state change happens with a positive toolbar height.
                // Later calls keep that value.
                toolbarHeight = toolBar.getHeight();
            }
            viewState = state;
            switch (state) {
                case stateHidden:
                    SoftInputUtils.hideSoftInputFromView(editText);
                    bottomLayout.setVisibility(View.GONE);
                    break;
                case stateKeyboard://普通状态，或键盘输入状态
                    bottomLayout.setVisibility(View.VISIBLE);
                    if (faceContainer != null) {
                        faceContainer.setVisibility(View.GONE);
                    }
                    SoftInputUtils.showSoftInputFromView(editText);
                    inputTypeButton.setImageResource(R.mipmap.icon_biaoqing);
                    break;
                case stateFace://表情框状态
                    bottomLayout.setVisibility(View.VISIBLE);
                    SoftInputUtils.hideSoftInputFromView(editText);
                    inputTypeButton.setImageResource(R.mipmap.icon_jianpan);
                    break;
            }
            handled = true;
        }
        return handled;
    }

    /**
     * Set lazily in setViewState from the toolbar's measured height and not read anywhere else in
     * this class.
     */
    int toolbarHeight;

    /**
     * 注册监听输入法
     */
    private void registerKeyboardListener() {
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { //输入法监听

            @Override
            public void onGlobalLayout() {
                // Keyboard height is the display height minus the bottom of the visible frame. For
                // example, with screenHeight 1920 and r.top 75, r.bottom 1920 gives 0 and r.bottom
                // 1100 gives 820. Any result no larger than r.top is treated as no keyboard, so
                // small gaps such as the status bar height do not count.
                Rect r = new Rect();
                rootLayout.getWindowVisibleDisplayFrame(r);
                statusBarHeight = r.top;
                int curKeyboardHeight = screenHeight - r.bottom;
                if (curKeyboardHeight <= r.top) {
                    curKeyboardHeight = 0;
                }
                // It only reacts to changes. A non-zero height is kept in savedKeyboardHeight so
                // the face panel can take the same height after the keyboard closes.
                if (curKeyboardHeight != keyboardHeight) {
                    keyboardHeight = curKeyboardHeight;
                    if (keyboardHeight > 0) {
                        savedKeyboardHeight = keyboardHeight;
                    }
                    if (curKeyboardHeight == 0) {
                        // When the keyboard closes in stateFace, the face panel replaces it.
                        // Otherwise the bottom bar is hidden. Both paths wait 100 ms.
                        if (stateFace == viewState) {
                            handler.sendEmptyMessageDelayed(stateKeyboard, 100);
                        } else {
                            Message msg = Message.obtain(handler, stateHidden, stateHidden, 0);
                            handler.sendMessageDelayed(msg, 100);
                        }
                    }

                }
            }
        });
    }

    private int keyboardHeight;
    /**
     * Last non-zero keyboard height measured. It stays 0 until the keyboard has opened once, and
     * while it is 0 the face panel gets zero height.
     */
    private int savedKeyboardHeight;
    private Handler handler;
    private LinearLayout rootLayout;
    int statusBarHeight;
    private ScrollView scrollView;
    int screenHeight;
    String content;


    @Override
    public void onSuccess(int requestType, String functionName, Object result) {
        super.onSuccess(requestType, functionName, result);
        dismissProgressDialog();
        // Only request type 1002 is handled. Any other type just closes the progress dialog.
        switch (requestType) {
            case 1002:
                BaseEntity entity = (BaseEntity) result;
                if (entity.isSuccess()) {
                    // Posts a DANCE_CIRCLE_CHANGE event on the default EventBus before finishing,
                    // and the screen closes only when the server marks the result as a success.
                    EventEntity ev = new EventEntity("DANCE_CIRCLE_CHANGE", null);
                    EventBus.getDefault().post(ev);
                    if (!isFinishing()) {
                        finish();
                    }
                } else {
                    // On a server-side failure the screen stays open and the server's message is
                    // shown, so the user can send again.
                    ToastUtils.showLongToast(ShareVideoActivity.this, entity.msg);
                }
                break;
        }
    }

    @Override
    public void onFailure(int requestType, String error) {
        super.onFailure(requestType, error);
        dismissProgressDialog();
        // Network-level failures always get the same generic error toast, whatever the request
        // type.
        ToastUtils.showLongToast(ShareVideoActivity.this, R.string.network_error);
    }

    @Override
    public void onBackPressed() {
        // Back first closes the face panel by collapsing the bar. If there is text, the user is
        // asked to confirm leaving, and only with an empty box does the activity close at once.
        if (viewState == stateFace) {
            setViewState(stateHidden);
        } else if (!TextUtils.isEmpty(editText.getText().toString())) {
            DialogFactory.getInstance().showConfirm(this, null, "退出此次编辑?", new DialogClickListener() {
                @Override
                public void onClick(int button) {
                    if (DialogInterface.BUTTON_POSITIVE == button) {
                        finish();
                    }
                }
            });
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (videoView != null) {
            // Stops the VideoView's playback before the activity is destroyed, so the media player
            // does not keep playing after the screen closes.
            videoView.stopPlayback();
        }
        super.onDestroy();
    }
}
