/*
 * Shows an overlay with the video title, time labels, pause, full-screen and back buttons and a
 * seek bar, and hides it after a fixed delay. Construction inflates the layout into this
 * RelativeLayout, looks up the views, wires the listeners and posts a show message; handleMessage
 * makes the view visible and queues a hide 5 seconds later. Only the back button has click
 * behavior, which goes to an OnBackPressListener if one is set. While the seek bar is dragged its
 * progress is kept in mForcedTime, which resets to -1 when the drag ends.
 */
package com.dralevo.view.video;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.dralevo.squaredance.R;

/**
 * 播放器控制器
 */
public class VideoPlayerController extends RelativeLayout implements View.OnClickListener, Handler.Callback
{
    /**
     * Milliseconds the controller stays visible after each show message.
     */
    private final static long          CONTROLLER_SHOW_TIME = 5000;

    private        TextView            tv_video_title;

    private        TextView            tv_time;

    private        TextView            tv_duration;

    private        ImageView           iv_back;

    private        ImageView           iv_pause;

    private        ImageView           iv_full_screen;

    private        SeekBar             seekbar;

    private        OnBackPressListener onBackPressListener;

    /**
     * Progress value during a drag; -1 means no drag is in progress.
     */
    private        long                mForcedTime          = -1;

    private        boolean             mDragging;

    private static final int          MSG_HIDE_CONTROLLER   = 1;
    private static final int          MSG_SHOW_CONTROLLER   = 2;

    /**
     * Created in a field initializer, which runs before the constructor body, so init can already
     * post to it; it uses the constructing thread's looper and delivers messages to handleMessage.
     */
    private Handler handler = new Handler(this);

    public interface OnBackPressListener
    {
        void onBackPress();
    }

    public VideoPlayerController(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Both shorter constructors chain to the three-argument one, so init runs once whichever
     * constructor is used.
     */
    public VideoPlayerController(Context context)
    {
        this(context, null);
    }

    public VideoPlayerController(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    private void init(Context context)
    {
        // Inflating with this as the root attaches the layout's views as children, which the
        // findViewById calls below depend on.
        LayoutInflater.from(context).inflate(R.layout.video_player_controller, this);
        tv_video_title = (TextView) findViewById(R.id.tv_video_title);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_duration = (TextView) findViewById(R.id.tv_duration);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_pause = (ImageView) findViewById(R.id.iv_pause);
        iv_full_screen = (ImageView) findViewById(R.id.iv_full_screen);
        seekbar = (SeekBar) findViewById(R.id.seekbar);
        initListener();
        // Showing starts the auto-hide cycle run by handleMessage.
        handler.sendEmptyMessage(MSG_SHOW_CONTROLLER);
    }

    private void initListener()
    {
        iv_pause.setOnClickListener(this);
        iv_full_screen.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        seekbar.setOnSeekBarChangeListener(onSeekBarChangeListener);
    }

    @Override
    public void onClick(View v)
    {
        // Pause and full-screen share this listener but have no case here, so clicking them does
        // nothing.
        switch (v.getId())
        {
            case R.id.iv_back:
                if(onBackPressListener != null){
                    onBackPressListener.onBackPress();
                }

                break;
        }
    }

    public void setVideoTitle(String title)
    {
        tv_video_title.setText(title);
    }

    public void setVideoView(VideoView vlcVideoView)
    {

    }

    public void setOnBackPressListener(OnBackPressListener onBackPressListener){
        this.onBackPressListener = onBackPressListener;
    }

    SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener()
    {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {
            // Progress changes outside a drag leave mForcedTime untouched.
            if (mDragging)
            {
                mForcedTime = progress;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar bar)
        {
            mDragging = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar)
        {
            mForcedTime = -1;
            mDragging = false;
        }
    };

    @Override
    public boolean handleMessage(Message msg)
    {
        switch (msg.what)
        {
            case MSG_SHOW_CONTROLLER:
                setVisibility(View.VISIBLE);
                // Each show queues its own hide after CONTROLLER_SHOW_TIME; hides queued earlier
                // are not removed.
                handler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLLER, CONTROLLER_SHOW_TIME);
                break;
            case MSG_HIDE_CONTROLLER:
                setVisibility(View.GONE);
                break;
        }
        // Returning false reports the message as not consumed, after the matching case has already
        // run.
        return false;
    }
}
