/*
 * Shows the camera preview full screen with a hint and a gallery button, and returns the first QR
 * code text it decodes. The camera opens only once the surface exists and the activity is resumed,
 * after a runtime permission request where needed. Frames are taken one at a time with a one-shot
 * callback and decoded on a background HandlerThread that lives from onResume to onPause. Each
 * outcome is posted back to the main thread, which either delivers the text or asks for the next
 * frame. A picked gallery image is downsampled, decoded on the main thread by the same decode
 * method, and delivered the same way.
 */
package com.dralevo.zxing;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dralevo.squaredance.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * QR code scanner: decodes the camera preview frame by frame (zxing core), or a picture picked from the gallery.
 * The decoded text is returned as "scan_result" (RESULT_OK).
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * Intent extra key under which deliver stores the decoded text for the caller.
     */
    public static final String EXTRA_RESULT = "scan_result";

    private static final int REQUEST_PICK_IMAGE = 1;
    private static final int REQUEST_CAMERA_PERMISSION = 2;
    /** Longest side when decoding a gallery picture: enough to decode without using too much memory */
    private static final int MAX_IMAGE_SIDE = 1024;

    private SurfaceView surfaceView;
    private Camera camera;
    /**
     * Tracks whether the SurfaceHolder exists, since the preview display cannot be set before
     * surfaceCreated.
     */
    private boolean surfaceReady;
    /**
     * Set after a refused permission so later openCamera calls, such as the one from onResume
     * after the permission dialog closes, do not ask again.
     */
    private boolean cameraPermissionDenied;
    private HandlerThread decodeThread;
    /**
     * Posts decode work to decodeThread; it is null while paused, which makes onPreviewFrame drop
     * late frames.
     */
    private Handler decodeHandler;
    /**
     * Decode results come back through this handler so camera and view calls stay on the main
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);

        surfaceView = new SurfaceView(this);
        root.addView(surfaceView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        TextView hintText = new TextView(this);
        hintText.setText(R.string.capture_hint);
        hintText.setTextColor(Color.WHITE);
        hintText.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams hintParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
        // dp converts the 48 dp margin to pixels for this screen's density.
        hintParams.topMargin = dp(48);
        root.addView(hintText, hintParams);

        Button pickButton = new Button(this);
        pickButton.setText(R.string.capture_pick_image);
        pickButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImage();
            }
        });
        FrameLayout.LayoutParams pickParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        pickParams.bottomMargin = dp(48);
        root.addView(pickButton, pickParams);

        setContentView(root);
        // surfaceCreated on this callback is what first opens the camera once the surface exists.
        surfaceView.getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        decodeThread = new HandlerThread("qr-decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper());
        // If the surface already exists, as after a pause that did not destroy it, the camera is
        // reopened here; otherwise surfaceCreated does it.
        if (surfaceReady) {
            openCamera();
        }
    }

    @Override
    protected void onPause() {
        // The camera is closed before the thread quits so no new frame is posted to it; quit drops
        // queued decode work, and a decode already running still posts its result, where
        // requestFrame then finds no camera.
        closeCamera();
        decodeThread.quit();
        decodeThread = null;
        decodeHandler = null;
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        closeCamera();
    }

    private void openCamera() {
        // Keeps the camera from being opened twice when both surfaceCreated and onResume reach
        // this method.
        if (camera != null) {
            return;
        }
        // Runtime permission checks exist only from API 23; earlier versions grant CAMERA at
        // install.
        if (Build.VERSION.SDK_INT >= 23
                && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (!cameraPermissionDenied) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
            }
            // Returns without a camera; onRequestPermissionsResult calls this again once the user
            // grants access.
            return;
        }
        try {
            camera = Camera.open();
            if (camera == null) {
                // No back camera
                Toast.makeText(this, R.string.capture_camera_error, Toast.LENGTH_SHORT).show();
                return;
            }
            // Rotates only the on-screen preview by 90 degrees for portrait display; frames passed
            // to onPreviewFrame keep the sensor orientation.
            camera.setDisplayOrientation(90);
            Camera.Parameters parameters = camera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            // Continuous picture focus is set only when the device lists it; other devices keep
            // their default focus mode.
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            camera.setPreviewDisplay(surfaceView.getHolder());
            camera.startPreview();
            // Starts the frame loop: one frame is requested now, and each failed decode requests
            // the next.
            requestFrame();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            // A failure after open still releases the camera so it is not held.
            closeCamera();
            Toast.makeText(this, R.string.capture_camera_error, Toast.LENGTH_SHORT).show();
        }
    }

    private void closeCamera() {
        if (camera != null) {
            // Clears any pending one-shot callback before stopping the preview and releasing.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void requestFrame() {
        if (camera != null) {
            // A one-shot callback fires for a single frame and then unregisters itself, so at most
            // one frame is being decoded at a time.
            camera.setOneShotPreviewCallback(this);
        }
    }

    /** Take one frame at a time; take the next only after this one is decoded (without a result) */
    @Override
    public void onPreviewFrame(final byte[] data, Camera cam) {
        if (decodeHandler == null || data == null) {
            return;
        }
        // The default NV21 preview frame begins with width*height luminance bytes, so a full-frame
        // PlanarYUVLuminanceSource reads them directly with no color conversion.
        Camera.Size size = cam.getParameters().getPreviewSize();
        final int width = size.width;
        final int height = size.height;
        decodeHandler.post(new Runnable() {
            @Override
            public void run() {
                final String text = decode(new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false));
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null result means no QR code was found in this frame, so the loop
                        // continues; a hit ends the activity.
                        if (text != null) {
                            deliver(text);
                        } else {
                            requestFrame();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            // An empty grantResults, as when the request is interrupted, counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (surfaceReady) {
                    openCamera();
                }
            } else {
                cameraPermissionDenied = true;
                Toast.makeText(this, R.string.capture_camera_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void pickImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores cancelled picks and results without a content URI.
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            String text = decodeImage(data.getData());
            if (text != null) {
                deliver(text);
            } else {
                Toast.makeText(this, R.string.capture_decode_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private String decodeImage(Uri uri) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // The first pass reads only the image dimensions into bounds without allocating
            // pixels; the stream is then closed and reopened for the real decode.
            bounds.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            try {
                BitmapFactory.decodeStream(in, null, bounds);
            } finally {
                in.close();
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            // Doubles the sample size until the longest side fits MAX_IMAGE_SIDE. Example: a 4000
            // x 3000 picture gives 4000, then 2000, then 1000 at inSampleSize 4, which ends the
            // loop and decodes to about 1000 x 750.
            while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_IMAGE_SIDE) {
                options.inSampleSize *= 2;
            }
            in = getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            Bitmap bitmap;
            try {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
            if (bitmap == null) {
                return null;
            }
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // ARGB pixels are copied out so the bitmap can be recycled before the decode;
            // RGBLuminanceSource turns them into gray values.
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            bitmap.recycle();
            return decode(new RGBLuminanceSource(width, height, pixels));
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Decodes the QR code in a grayscale image; returns null if there is none */
    static String decode(LuminanceSource source) {
        // A new reader and hint map per call keep this usable from both the decode thread and the
        // main thread. The hints limit the search to QR codes, read byte content as UTF-8 and turn
        // on the slower, more thorough search.
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        MultiFormatReader reader = new MultiFormatReader();
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
            return result.getText();
        } catch (ReaderException e) {
            return null;
        }
    }

    private void deliver(String text) {
        // The caller receives RESULT_OK with the text under EXTRA_RESULT; finish closes the
        // scanner, and onPause then releases the camera.
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT, text));
        finish();
    }

    private int dp(int value) {
        // Rounds to the nearest pixel: 48 dp at density 1.5 is 72.0, plus 0.5, truncated to 72.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
