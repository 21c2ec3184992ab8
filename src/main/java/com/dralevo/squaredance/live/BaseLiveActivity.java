/*
 * Drives a camera preview through a beauty render pipeline and pushes it as a live stream, while
 * also registering the live room with the server. initCamera, run from onCreate, builds the camera
 * client, the gesture detectors and the renderer around the subclass's SurfaceView. The surface
 * callback then attaches the preview, and onResume and onPause start and stop it. startRecord
 * builds a recorder fed by the camera client, and onNetworkStatusChange reconnects or releases it
 * as connection codes arrive. createLive2 asks the live service for push, play and replay URLs and
 * forwards them to the API.
 */
package com.dralevo.squaredance.live;

import android.content.DialogInterface;
import android.hardware.Camera.CameraInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.CompoundButton;

import com.duanqu.qupai.android.camera.CameraClient;
import com.duanqu.qupai.android.camera.CameraSurfaceController;
import com.duanqu.qupai.android.camera.SessionRequest;
import com.duanqu.qupai.live.CreateLiveListener;
import com.duanqu.qupai.live.LiveAudioStream;
import com.duanqu.qupai.live.LiveRecorderManager;
import com.duanqu.qupai.live.LiveService;
import com.duanqu.qupai.live.LiveVideoStream;
import com.duanqu.qupai.utils.MathUtil;
import com.dralevo.squaredance.BaseActivity;
import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.api.ApiConfig;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.dialog.DialogClickListener;
import com.dralevo.squaredance.dialog.DialogFactory;
import com.dralevo.squaredance.http.ResultCallback;
import com.dralevo.squaredance.util.ToastUtils;
import com.dralevo.squaredance.util.Logger;

import de.greenrobot.event.EventBus;

/**
 * Base activity that shows the camera preview and pushes the live stream.
 **/
public abstract class BaseLiveActivity extends BaseActivity implements LiveRecorderManager.OnStatusCallback {

    /**
     * These three URLs stay null until the live service's success callback in createLive2 fills
     * them.
     */
    public String pushUrl;
    public String playUrl;
    public String replayUrl;
    private SurfaceView surfaceView;
    private CameraClient cameraClient;
    private CameraSurfaceController cameraSurfaceController;
    private LiveRecorderManager recorderManager;
    private LiveVideoStream videoStream;
    private LiveAudioStream audioStream;
    private LiveRenderPipeline renderPipeline;
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleGestureDetector;

    /**
     * cameraReady is set when a camera device attaches and cleared by the camera error listener.
     * recording is true between startRecord and stopRecord, and it picks the reconnect-or-release
     * branch in onNetworkStatusChange. errorShown is never reset, so the error dialog appears at
     * most once per instance.
     */
    private boolean cameraReady = false;
    private boolean recording = false;
    private boolean initialized = false;
    private boolean errorShown = false;

    /**
     * This is the upper bound for pinch zoom; onScale fixes the lower bound at 1.0.
     */
    private final float maxZoom = 3.0f;

    private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            surfaceHolder.setKeepScreenOn(true);
            // Registering the holder yields the controller used by focus taps, resizing and
            // visibility. It is null again after surfaceDestroyed, which is why onResume and
            // onPause check it before use.
            cameraSurfaceController = cameraClient.addSurface(surfaceHolder);
            cameraSurfaceController.setVisible(true);
            cameraSurfaceController.setDisplayMethod(96);
        }

        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int w, int h) {
            Logger.d("surfaceChanged", "surfaceChanged width =" + w + " , height = " + h);
            // Passes the new surface size to the controller so the preview is drawn at that
            // resolution.
            cameraSurfaceController.setResolution(w, h);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            cameraClient.removeSurface(surfaceHolder);
            cameraSurfaceController = null;
        }

    };
    private final CompoundButton.OnCheckedChangeListener beautyToggleListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(
                CompoundButton compoundButton,
                boolean checked) {
            renderPipeline.setBlurEnabled(checked);
        }
    };

    private final CompoundButton.OnCheckedChangeListener cameraSwitchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(
                CompoundButton compoundButton,
                boolean checked) {
            // While recording, the encoder is stopped before the switch, re-mirrored for the new
            // camera (mirrored only for the front one) and then restarted. Without a camera
            // session nothing happens.
            if (cameraClient != null && cameraClient.hasSession()) {
                if (recording) {
                    videoStream.stopMediaCodec();
                }
                cameraClient.nextCamera();
                if (recording) {
                    videoStream.setMirrored(cameraClient.isFrontCamera());
                    videoStream.startMediaCodec();
                }
            }

        }
    };

    private CameraClient.Callback cameraCallback = new CameraClient.Callback() {
        @Override
        public void onCaptureUpdate(CameraClient client) {
        }

        @Override
        public void onSessionAttach(CameraClient client) {
            // Focuses on the center of the frame, the same normalized (0.5, 0.5) point that a tap
            // in the middle of the surface produces.
            cameraClient.autoFocus(0.5f, 0.5f, cameraSurfaceController);
        }

        @Override
        public void onSessionDetach(CameraClient client) {

        }

        @Override
        public void onDeviceAttach(CameraClient client) {
            cameraReady = true;
            SessionRequest request = client.getSessionRequest();
            // Sets exposure to a third of the camera's maximum compensation, for example a maximum
            // of 12 gives 4, and requests a preview frame rate of 20.
            request.mExposureCompensation = client.getCharacteristics().getMaxExposureCompensation() / 3;
            request.previewFrameRate = 20;
        }

        @Override
        public void onDeviceDetach(CameraClient client) {

        }
    };

    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {

        @Override
        public boolean onDown(MotionEvent event) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent event) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            // Normalizes the tap to 0..1 of the surface size. For example, (540, 960) on a
            // 1080×1920 surface becomes (0.5, 0.5), which autoFocus takes as the focus point.
            float x = event.getX() / cameraSurfaceController.getWidth();
            float y = event.getY() / cameraSurfaceController.getHeight();
            return cameraClient.autoFocus(x, y, cameraSurfaceController);
        }

        @Override
        public boolean onScroll(MotionEvent event1, MotionEvent event2,
                                float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent event) {

        }

        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2,
                               float velocityX, float velocityY) {
            return false;
        }

    };
    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Every event goes to both detectors, so taps focus and pinches zoom. Returning false
            // leaves the event unconsumed, so the view's own touch handling still runs.
            gestureDetector.onTouchEvent(event);
            scaleGestureDetector.onTouchEvent(event);
            return false;
        }
    };

    private ScaleGestureDetector.OnScaleGestureListener scaleListener = new ScaleGestureDetector.OnScaleGestureListener() {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Multiplies the current zoom by this step's factor and clamps it to 1.0..maxZoom. For
            // example, 2.5 × 1.4 = 3.5 is clamped to 3.0.
            float zoom = cameraClient.zoomRatio * detector.getScaleFactor();
            zoom = MathUtil.clamp(zoom, 1.0f, maxZoom);
            cameraClient.setZoom(zoom, null);
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {

        }
    };

    public void initCamera() {
        // getCameraSurface is called during onCreate, after super.onCreate, so the subclass must
        // be able to return its SurfaceView by then.
        surfaceView = getCameraSurface();
        surfaceView.getHolder().addCallback(surfaceCallback);
        surfaceView.setOnTouchListener(touchListener);
        gestureDetector = new GestureDetector(surfaceView.getContext(), gestureListener);
        scaleGestureDetector = new ScaleGestureDetector(surfaceView.getContext(), scaleListener);
        cameraClient = new CameraClient();
        cameraClient.setCallback(cameraCallback);
        // LiveNavigator.toAnchorLive sets this extra: true picks the back camera, and false or a
        // missing extra picks the front camera.
        boolean isSwitchCamera = getIntent().getBooleanExtra("isSwitchCamera", false);
        if (isSwitchCamera) {
            cameraClient.setCameraFacing(CameraInfo.CAMERA_FACING_BACK);
        } else {
            cameraClient.setCameraFacing(CameraInfo.CAMERA_FACING_FRONT);
        }
        // Fixes the capture content at 384×640, the same size the video stream is initialized with
        // in setupRecorder.
        cameraClient.setContentSize(384, 640);
        cameraClient.setOnErrorListener(new CameraClient.OnErrorListener() {
            @Override
            public void onError(CameraClient client, int error_code) {
                // On any camera error, shows a toast asking the user to check camera permission
                // and marks the camera as not ready.
                ToastUtils.show(BaseLiveActivity.this, "无法打开相机，请检查是否授予摄像头权限！");
                cameraReady = false;
            }
        });
        // The renderer is installed on the camera client with the blur and beauty chain switched
        // on by default.
        renderPipeline = new LiveRenderPipeline();
        renderPipeline.initRenderer(getAssets(), cameraClient);
        renderPipeline.setBlurEnabled(true);
    }

    /**
     * Lets a subclass route touches from an overlay view to the same tap-to-focus and pinch-zoom
     * handling.
     */
    public void setCameraTouchView(View view) {
        view.setOnTouchListener(touchListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initCamera has to run before onResume, which calls the camera client without a null
        // check.
        if (!initialized) {
            initialized = true;
            initCamera();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        cameraClient.startPreview();
        if (cameraSurfaceController != null) {
            cameraSurfaceController.setVisible(true);
        }
    }

    @Override
    public void onPause() {
        // stopRecord acts only while recording and does not release the recorder; the release
        // happens later in onNetworkStatusChange.
        if (cameraSurfaceController != null) {
            cameraSurfaceController.setVisible(false);
        }
        stopRecord();
        cameraClient.stopPreview();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the live service listener so that a late createLive result no longer calls into
        // this destroyed activity.
        LiveService.getInstance().setCreateLiveListener(null);
    }

    /**
     * Supplies the view the preview is drawn into; initCamera calls it once.
     */
    public abstract SurfaceView getCameraSurface();

    private void setupRecorder(String pushUrl2) {
        // Builds a new recorder that pushes FLV to the given URL, with an audio stream and a
        // 384×640 video stream fed from the camera client. The video starts at 600,000 and adapts
        // between 600,000 and 1,000,000, and it is mirrored only for the front camera. This
        // activity receives the recorder's status codes.
        recorderManager = new LiveRecorderManager();
        recorderManager.init(pushUrl2, "flv");
        recorderManager.setNetworkThreshHold(90);
        videoStream = recorderManager.addVideoStream();
        videoStream.init(384, 640, 1000 * 600, 20, 3);
        videoStream.setInput(cameraClient);
        videoStream.setMirrored(cameraClient.isFrontCamera());
        videoStream.setBitRateRange(600 * 1000, 1000 * 1000);

        audioStream = recorderManager.addAudioStream();
        audioStream.init(44100, 32000);

        recorderManager.setOnStatusCallback(this);
    }

    public void startRecord(String _pushUrl, String _playUrl) {
        // A recorder left over from an earlier session blocks a new start until
        // onNetworkStatusChange releases it and sets the field back to null.
        if (recorderManager == null) {
            Logger.d("BaseLiveActivity", "Start live stream startRecord!");
            setupRecorder(_pushUrl);
            recorderManager.start(this, null);
            recording = true;
        }
    }

    public void stopRecord() {
        if (recording) {
            Logger.d("BaseLiveActivity", "Stop live stream stopRecord!");
            // Only stops the recorder; the instance stays in recorderManager until a status
            // callback releases it, so startRecord stays blocked until then.
            recorderManager.stop();
            recording = false;
        }
    }


    @Override
    public void onNetworkStatusChange(int code) {
        // Codes 1 and 2 only log. Code 4 releases and nulls the recorder so startRecord can build
        // a new one. The listed negative codes reconnect while recording, otherwise release, and
        // then show the error dialog. Any other code not handled by a case reconnects while
        // recording and otherwise releases.
        switch (code) {
            case 1:
                Logger.d("BaseLiveActivity", "Start live stream connection!");
                break;
            case 2:
                Logger.d("BaseLiveActivity", "Live stream connection is established!");
                break;
            case 4:
                Logger.d("BaseLiveActivity", "Live stream connection is closed!");
                recorderManager.release();
                recorderManager = null;
                break;
            case -5:
            case -12:
            case -22:
            case -32:
            case -101:
            case -110:
                Logger.d("BaseLiveActivity", "Live stream connection error-->" + code);
                if (recording) {
                    recorderManager.reconnect(null);
                } else {
                    recorderManager.release();
                    recorderManager = null;
                }
                // The dialog is requested even after a reconnect; the errorShown check in
                // showLiveError limits it to one per instance.
                showLiveError();
                break;
            // The branch logged as an auth failure stops recording first, so the flag is false
            // before the recorder is released and cleared.
            case -1313558101:
                Logger.d("BaseLiveActivity", "Live stream connection auth failure!");
                if (recording) {
                    stopRecord();
                }
                recorderManager.release();
                recorderManager = null;
                break;
            default:
                Logger.d("BaseLiveActivity", "Live stream connection unexpected error-->" + code);
                if (recording) {
                    recorderManager.reconnect(null);
                } else {
                    stopRecord();
                    recorderManager.release();
                    recorderManager = null;
                }
        }

    }

    private void showLiveError() {
        if (errorShown) {
            return;
        }
        errorShown = true;
        // Other components receive these EventBus string events. Only the dialog's positive button
        // posts the finish event.
        EventBus.getDefault().post("BASELIVEACTIVITY_RECORD_ERROR");
        DialogFactory.getInstance().showMessage(this, null, "直播异常",
                new DialogClickListener() {
                    @Override
                    public void onClick(int i) {
                        if (i == DialogInterface.BUTTON_POSITIVE) {
                            EventBus.getDefault().post("UP_LIVE_ANCHOR_ACTIVITY_FINISH");
                        }
                    }
                });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Calling stopRecord here is harmless if onPause already stopped recording, since it
        // checks the recording flag.
        stopRecord();
    }

    protected void switchCamera() {
        // Uses the same sequence as the camera switch toggle: stop the encoder, switch the camera,
        // re-mirror, then restart while recording.
        if (cameraClient != null && cameraClient.hasSession()) {
            if (recording) {
                videoStream.stopMediaCodec();
            }
            cameraClient.nextCamera();
            if (recording) {
                videoStream.setMirrored(cameraClient.isFrontCamera());
                videoStream.startMediaCodec();
            }
        }
    }

    public void createLive2(final ResultCallback callback, final String title, final String id) {
        // Creates a room for the current user's live number. On success, the three URLs are stored
        // in the public fields and submitted with id as the lord id and title as the next
        // argument. On error, the callback fails with code 3102 and the stored live room id is
        // cleared.
        LiveService.getInstance().createLive(ApiConfig.appKey, UserPrefs.getInstance().getUserInfo().getLiveUserNo(), ApiConfig.tertiaryHost);
        LiveService.getInstance().setCreateLiveListener(new CreateLiveListener() {
            @Override
            public void onCreateLiveSuccess(String push_url, String play_url, String replay_url) {
                Logger.d("BaseLiveActivity", "pushUrl = " + push_url + "   playUrl = " + play_url + "   replayUrl = " + replay_url);
                pushUrl = push_url;
                playUrl = play_url;
                replayUrl = replay_url;
                pushLiveInfo(callback, id, title, push_url, play_url, replay_url);
            }

            @Override
            public void onCreateLiveError(int codeError, String messageError) {
                Logger.d("BaseLiveActivity", "errorCode:" + codeError + "message" + messageError);
                callback.onFailure(3102, messageError);
                UserPrefs.getInstance().getUserInfo().setLiveRoomId("");
            }
        });
    }

    private void pushLiveInfo(ResultCallback callback, String lordId, String cricleId, String pushUrl, String playUrl, String replayUrl) {
        // An empty or null lordId falls back to the logged-in user's id. The remaining arguments
        // go to submitLiveInfo unchanged, together with the application's stored location.
        if (!TextUtils.isEmpty(lordId)) {
            ApiManager.getInstance().getKApi().submitLiveInfo(callback, lordId, cricleId, MyApplication.getInstance().location, pushUrl, playUrl, replayUrl);
        } else {
            ApiManager.getInstance().getKApi().submitLiveInfo(callback, UserPrefs.getInstance().getUserInfo().getUserId(), cricleId, MyApplication.getInstance().location, pushUrl, playUrl, replayUrl);
        }
    }

    public boolean isCameraReady() {
        // True once a camera device has attached and no camera error has arrived since.
        return cameraReady;
    }

}
