/*
 * Shows a full-screen landscape camera preview and lets the user start and stop video recording
 * and switch the torch on and off. initView builds the surface and the MovieRecorder, initData
 * opens the camera, and SurfaceViewCallback attaches the camera to the surface when the surface
 * changes and releases it when the surface is destroyed. surfaceCreated reopens the camera if it
 * was released. The recorder's public isRecording flag is shared state that the record button, the
 * label and surfaceDestroyed all read and set. The camera is released in surfaceDestroyed, and the
 * recorder in onDestroy.
 */
package com.dralevo.squaredance.activity;

import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralevo.squaredance.BaseActivity;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.api.ErrorReporter;
import com.dralevo.view.video.MovieRecorder;

public class MediaRecorderActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout startRecorderLayout;
    private LinearLayout flashLightLayout;
    private TextView recordStateText;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private Camera camera;
    private MovieRecorder videoRecorder;
    private LinearLayout closeLayout;

    @Override
    protected void initView() {
        // 去除标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 全屏显示
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 强制横向
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // The window feature, flags and format above are applied before setContentView, because
        // Android throws if requestWindowFeature is called after content has been set.
        setContentView(R.layout.activity_media_recorder);
        startRecorderLayout = (LinearLayout) findViewById(R.id.ll_start_recorder);
        flashLightLayout = (LinearLayout) findViewById(R.id.ll_flash_light);
        recordStateText = (TextView) findViewById(R.id.tv_recorder);
        closeLayout = findView(R.id.ll_close);
        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(surfaceCallback);
        // Push-buffer type lets the camera feed the surface directly on older Android versions;
        // newer versions set it automatically and ignore this call.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // The recorder must exist before updateRecordLabel runs, because that method reads its
        // isRecording flag.
        videoRecorder = new MovieRecorder();
        updateRecordLabel();
    }

    @Override
    protected void onDestroy() {
        if (videoRecorder != null) {
            videoRecorder.release();
        }
        super.onDestroy();
    }

    @Override
    protected void initData() {
        // Camera.open() opens the first back-facing camera and returns null if there is none;
        // surfaceCreated opens it again only while this field is null.
        camera = Camera.open();
    }

    @Override
    protected void initListener() {
        startRecorderLayout.setOnClickListener(recordClickListener);
        flashLightLayout.setOnClickListener(this);
        closeLayout.setOnClickListener(this);
    }

    /**
     * Chooses the stop or start label text from the recorder's isRecording flag, so the label
     * matches whatever state the flag holds.
     */
    protected void updateRecordLabel() {
        if (videoRecorder.isRecording) {
            videoRecorder.isRecording = true;
            recordStateText.setText(getResources().getString(R.string.stop_record));
        } else {
            videoRecorder.isRecording = false;
            recordStateText.setText(getResources().getString(R.string.start_record));
        }
    }

    /**
     * Passes the shared camera and surface to the recorder, so recording uses the same camera that
     * is showing the preview.
     */
    View.OnClickListener recordClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The flag is flipped here after startRecording or stopRecording returns, and the label
            // follows it.
            if (!videoRecorder.isRecording) {
                videoRecorder.startRecording(camera, surfaceView);
                videoRecorder.isRecording = true;
                recordStateText.setText(getResources().getString(R.string.stop_record));
            } else {
                videoRecorder.stopRecording();
                videoRecorder.isRecording = false;
                recordStateText.setText(getResources().getString(R.string.start_record));
            }
        }
    };

    /**
     * Ties the camera's lifetime to the preview surface: the camera is opened or reused on
     * creation, previewed on every change, and released on destruction.
     */
    class SurfaceViewCallback implements SurfaceHolder.Callback {


        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // Keeps the field pointing at the holder the system currently reports.
            surfaceHolder = holder;
            if (camera == null) {
                // Reopens the camera after surfaceDestroyed has released it and set the field to
                // null, for example when the surface is recreated.
                camera = Camera.open();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            surfaceHolder = holder;
            if (camera == null) {
                finish();
            }
            // setPreviewDisplay must come before startPreview; any failure closes the screen and
            // is passed to ErrorReporter.
            try {
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            } catch (Exception e) {
                finish();
                ErrorReporter.report(e);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // A recording in progress is stopped here, and videoRecorder is kept so that onDestroy
            // releases it.
            surfaceHolder = null;
            if (videoRecorder != null && videoRecorder.isRecording) {
                videoRecorder.stopRecording();
                videoRecorder.isRecording = false;
                recordStateText.setText(getResources().getString(R.string.start_record));
            }

            try {
                // The preview callback is cleared before stopPreview and release, so that no frame
                // callback reaches a camera that is being released.
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
                // Set to null so that surfaceCreated knows to open a new camera.
                camera = null;
            } catch (Exception e) {
                finish();
                ErrorReporter.report(e);
            }
        }
    }

    SurfaceViewCallback surfaceCallback = new SurfaceViewCallback();

    /**
     * getFlashMode returns null when the camera has no flash, and the method then returns without
     * changing anything. TORCH switches to OFF, and any other mode, such as OFF or AUTO, switches
     * to TORCH.
     */
    public void toggleFlash() {
        Camera.Parameters parms = camera.getParameters();

        String flashMode = parms.getFlashMode();
        if (flashMode == null) {
            return;
        }

        if (flashMode.equals(Camera.Parameters.FLASH_MODE_TORCH)) {
            parms.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parms);
        } else {
            parms.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(parms);
        }
    }

    /**
     * Handles only the flash and close views; the record button has its own recordClickListener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_flash_light:
                toggleFlash();
                break;
            case R.id.ll_close:
                finish();
                break;
        }
    }
}
