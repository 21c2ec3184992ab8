/*
 * Records camera video into an MP4 file through MediaRecorder and counts elapsed recording seconds
 * with a Timer. startRecording unlocks the supplied Camera, configures the recorder with the
 * preview surface and the path from getOutputFile, then starts it. stopRecording stops and
 * releases the recorder, locks the camera again and cancels the timer. The output path is created
 * lazily and kept until release clears it, so a recording after release writes to a new
 * timestamped file. Camera, recorder, timer and counter are shared fields; stopRecording and
 * release do nothing to the recorder while none is held.
 */
package com.dralevo.view.video;

import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Environment;
import android.view.SurfaceView;

import com.dralevo.squaredance.util.Logger;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class MovieRecorder
{
    private MediaRecorder mediarecorder;// 声明mediarecorder

    private Camera        camera;

    public boolean        isRecording;// 标记，判断当前是否正在录制

    private String        outputFile ;

    public void startRecording(Camera camera, SurfaceView surfaceView)
    {
        mediarecorder = new MediaRecorder();// 创建mediarecorder对象
        // The camera is unlocked so MediaRecorder can take it over; it is locked again on failure
        // and on stop.
        this.camera = camera;
        // 解锁相机
        camera.unlock();
        mediarecorder.setCamera(camera);
        // 这两项需要放在setOutputFormat之前
        mediarecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        // The encoder must be set after the output format.
        mediarecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);

        // 设置视频编码
        mediarecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);

        mediarecorder.setVideoSize(800, 480);
        mediarecorder.setVideoFrameRate(20);
        mediarecorder.setPreviewDisplay(surfaceView.getHolder().getSurface());
        // The recorder stops itself after 10000 ms, that is, 10 seconds.
        mediarecorder.setMaxDuration(10000);
        Logger.d("getOutputFile", "getOutputFile()：" + getOutputFile());
        mediarecorder.setOutputFile(getOutputFile());

        try
        {
            // 准备、开始
            mediarecorder.prepare();
            mediarecorder.start();
        }
        catch (IllegalStateException | IOException e)
        {
            e.printStackTrace();
            mediarecorder.release();
            mediarecorder = null;
            camera.lock();
            return;
        }
        isRecording = true;
        // 每秒累计录制时长
        timeSize = 0;
        timer = new Timer();
        // With delay 0 the first tick runs at once, so timeSize becomes 1 immediately and then
        // grows by one each second.
        timer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                timeSize++;
            }
        }, 0L, 1000L);
    }

    public void stopRecording()
    {
        try
        {
            if (mediarecorder != null)
            {
                mediarecorder.setOnErrorListener(null);
                mediarecorder.setPreviewDisplay(null);
                // stop() throws a RuntimeException when nothing usable was recorded; catching it
                // lets release and relocking the camera still run.
                try
                {
                    mediarecorder.stop();
                }
                catch (RuntimeException e)
                {
                    e.printStackTrace();
                }
                mediarecorder.release();
                mediarecorder = null;

                if (camera != null)
                {
                    // 锁定相机
                    camera.lock();
                }

                timer.cancel();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns the cached path and creates a new file only when no path is set.
     */
    public String getOutputFile()
    {
        if(outputFile  ==  null)
        {
            outputFile =  createOutputFile();
        }
        return outputFile;
    }

    public void setOutputFile(String outputFile)
    {
        this.outputFile = outputFile ;
    }

    public String createOutputFile()
    {
        // mkdirs also creates any missing parent folders, such as the cache folder under
        // external storage.
        String targetDir = Environment.getExternalStorageDirectory() + "/cache/VIDEO/";
        File file = new File(targetDir);
        if (!file.exists())
        {// 判断文件夹是否存在，不存在则创建
            file.mkdirs();
        }
        // The file name is the current time in milliseconds, so files made in different
        // milliseconds get different names.
        String filename = System.currentTimeMillis() + ".mp4";
        file = new File(file.getPath(), filename);
        try
        {
            if (!file.exists())
                ;
            file.createNewFile();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return file.getPath();
    }

    /**
     * Drives the seconds counter; startRecording starts it and stopRecording cancels it.
     */
    Timer timer;
    
    /**
     * Seconds counted since the recording began.
     */
    int timeSize =0;
    
    
    public void release()
    {
        if (mediarecorder != null)
        {
            mediarecorder.stop();
            mediarecorder.release();
            mediarecorder = null;
        }
        // Forgetting the path makes the next getOutputFile create a fresh file.
        outputFile =null;
    }
}
