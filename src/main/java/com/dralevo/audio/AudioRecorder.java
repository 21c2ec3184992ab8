/*
 * Records microphone audio into a new AMR-NB file in the app's audio directory through a lazily
 * created singleton. start names the file from an md5 of a random UUID plus the current time,
 * prepares and starts a MediaRecorder, and notifies the listener. getVolume samples loudness while
 * recording, stop finishes the file, and cancel stops and deletes it. outputPath keeps the last
 * file until cancel or the next start replaces it, so callers read it after stop.
 */
package com.dralevo.audio;

import android.media.MediaRecorder;
import android.os.Environment;

import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.api.ErrorReporter;
import com.dralevo.squaredance.util.DeviceUtils;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.utils.DanceFileUtil;
import com.dralevo.squaredance.util.ToastUtils;

import java.io.File;
import java.util.UUID;

public class AudioRecorder {
    private MediaRecorder recorder;
    public OnRecordListener listener;
    private static AudioRecorder instance;
    private String outputPath;
    private boolean recording;

    private AudioRecorder() {
    }

    public static AudioRecorder getInstance() {
        if (instance == null) {
            synchronized (AudioRecorder.class) {
                if (instance == null) {
                    instance = new AudioRecorder();
                }
            }
        }
        return instance;
    }


    public void setListener(OnRecordListener listener) {
        this.listener = listener;
    }

    public void start() {

        try {
            recording = false;
            String fileName = DeviceUtils.md5(UUID.randomUUID().toString() + System.currentTimeMillis()) + ".amr";
            File dir = DanceFileUtil.getAudioDir();

            File file = new File(dir, fileName);

            // Missing external storage is only logged (the message means no SD card); recording
            // still goes ahead, and any failure is handled by the catch below.
            if (!Environment.getExternalStorageState().equals(
                    android.os.Environment.MEDIA_MOUNTED)) {
                Logger.d("无SD卡");
            }

            outputPath = file.getAbsolutePath();
            recorder = new MediaRecorder();
            recorder.setOutputFile(outputPath);
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

            recorder.prepare();
            recorder.start();
            // Set only after start succeeds, so getVolume returns its floor of 1 when starting
            // failed.
            recording = true;
            if (listener != null) {
                listener.onRecordStarted();
            }

        } catch (Exception e) {
            ErrorReporter.report(e);
            if (recorder != null) {
                recorder.release();
                recorder = null;
            }
            ToastUtils.showShortToast(MyApplication.getInstance(), "尚未开启录音权限");
        }
    }

    /**
     * Scales the peak amplitude since the last call (0 to 32767) into 1..leve. For leve 7 and
     * amplitude 16384: 7*16384/32768 = 3, plus 1 gives 4. It returns 1 when not recording or when
     * sampling throws.
     */
    public int getVolume(int leve) {
        if (recording) {
            try {
                return leve * recorder.getMaxAmplitude() / 32768 + 1;
            } catch (Exception e) {
                ErrorReporter.report(e);
            }
        }
        return 1;

    }

    public void stop() {
        // The flag is cleared first, so getVolume stops sampling before the recorder is released.
        recording = false;
        recorder.stop();
        recorder.release();
        recorder = null;
    }

    public void cancel() {
        stop();
        if (outputPath != null) {
            File file = new File(outputPath);
            file.delete();
            outputPath = null;
        }
    }

    public String getOutputPath() {
        return outputPath;
    }

    public interface OnRecordListener {
        void onRecordStarted();
    }
}
