/*
 * Backs a ListView with the download records that VideoDownloadDao.getAll hands to a callback.
 * Until that callback runs the list is empty and getCount is 0. Each call to getView reuses or
 * inflates a row, fills the title and thumbnail, then shows one of two panels by the record's
 * state. Rows in state 2 get a click that opens VideoPlayerActivity on the local file. Every other
 * state shows percent, byte counts and a progress bar, and has no click.
 */
package com.dralevo.squaredance.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.activity.VideoPlayerActivity;
import com.dralevo.squaredance.bean.VideoDownload;
import com.dralevo.squaredance.db.VideoDownloadDao;
import com.dralevo.squaredance.listener.ListCallback;
import com.dralevo.squaredance.util.DeviceUtil;
import com.dralevo.squaredance.util.ImageLoader;
import com.dralevo.squaredance.util.ViewCache;

import java.util.ArrayList;
import java.util.List;

/**
 * My downloads list: loads saved download records from the download database on creation; state 2 is finished (shows the size, a tap plays the local file),
 * others show the download progress.
 */
public class MyDownloadAdapter extends BaseAdapter {

    private Context context;
    /**
     * Starts empty so the list can be drawn before the records arrive.
     */
    private List<VideoDownload> downloads = new ArrayList<>();

    public MyDownloadAdapter(Context context) {
        this.context = context;
        new VideoDownloadDao().getAll(new ListCallback<VideoDownload>() {
            @Override
            public void onListLoaded(List<VideoDownload> result) {
                // Clearing before addAll replaces the contents instead of appending, so a repeated
                // load cannot show duplicates, and notifyDataSetChanged redraws the rows.
                downloads.clear();
                downloads.addAll(result);
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getCount() {
        return downloads.size();
    }

    @Override
    public Object getItem(int position) {
        return downloads.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids are not stable if the list is reloaded in a
        // different order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated with no parent, so the layout params on the root of item_download_video are
            // not applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_download_video, null);
        }
        final VideoDownload videoDownload = downloads.get(position);
        LinearLayout ll_download_ing = ViewCache.findViewCached(convertView, R.id.ll_download_ing);
        LinearLayout ll_error = ViewCache.findViewCached(convertView, R.id.ll_download_error);
        LinearLayout ll_download_finish = ViewCache.findViewCached(convertView, R.id.ll_download_finish);
        TextView tv_video_title = ViewCache.findViewCached(convertView, R.id.tv_video_title);
        ImageView iv_pic = ViewCache.findViewCached(convertView, R.id.iv_pic);
        TextView tv_progress = ViewCache.findViewCached(convertView, R.id.tv_progress);
        TextView tv_download_size = ViewCache.findViewCached(convertView, R.id.tv_download_size);
        ProgressBar progressbar = ViewCache.findViewCached(convertView, R.id.progressbar);
        TextView tv_video_size = ViewCache.findViewCached(convertView, R.id.tv_video_size);

        tv_video_title.setText(videoDownload.video_name);
        ImageLoader.loadDefault(context, videoDownload.video_pic, iv_pic);
        // The error panel is hidden in both branches, so this adapter never shows it.
        ll_error.setVisibility(View.GONE);
        if (videoDownload.state == 2) {
            ll_download_finish.setVisibility(View.VISIBLE);
            ll_download_ing.setVisibility(View.GONE);
            tv_video_size.setText(DeviceUtil.formatSize(videoDownload.total));
            // The listener is set again on every bind because rows are recycled, and it captures
            // this position's record for the extras.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(new Intent(context, VideoPlayerActivity.class)
                            .putExtra("video_path", videoDownload.download_path)
                            .putExtra("video_id", videoDownload.video_id));
                }
            });
        } else {
            ll_download_ing.setVisibility(View.VISIBLE);
            ll_download_finish.setVisibility(View.GONE);
            // For example, progress 45 shows "45%" and sets the bar to 45.
            tv_progress.setText(videoDownload.progress + "%");
            progressbar.setProgress(videoDownload.progress);
            // Shows downloaded and total bytes, each run through DeviceUtil.formatSize and joined
            // by a slash.
            tv_download_size.setText(DeviceUtil.formatSize(videoDownload.current) + "/" + DeviceUtil.formatSize(videoDownload.total));
            // Cleared so a recycled row that last showed a finished download does not keep its
            // play action.
            convertView.setOnClickListener(null);
        }
        return convertView;
    }
}
