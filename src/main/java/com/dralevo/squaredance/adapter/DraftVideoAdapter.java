/*
 * Lists saved draft videos in an AdapterView, showing each draft's name, its save time and a
 * thumbnail loaded from a local file. A row is inflated only when no recycled view is offered, and
 * its child views are looked up through ViewCache on every bind.
 */
package com.dralevo.squaredance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.entity.DraftVideo;
import com.dralevo.squaredance.util.ImageLoader;
import com.dralevo.squaredance.util.ViewCache;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DraftVideoAdapter extends BaseAdapter {

    private List<DraftVideo> drafts;
    private Context context;
    /**
     * One formatter serves every row of this adapter. It prints year-month-day followed by 24-hour
     * time to the second.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CANADA);

    public DraftVideoAdapter(Context context, List<DraftVideo> drafts) {
        this.drafts = drafts;
        this.context = context;
    }

    @Override
    public int getCount() {
        // The list must be non-null from construction, since its size is read directly.
        return drafts.size();
    }

    @Override
    public Object getItem(int i) {
        return getDraft(i);
    }

    public DraftVideo getDraft(int i) {
        return drafts.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.item_draft_video, null);
        }
        ImageView ivPic = (ImageView) ViewCache.findViewCached(convertView, R.id.iv_video);
        TextView tvTitle = (TextView) ViewCache.findViewCached(convertView, R.id.tv_title);
        TextView tvTime = (TextView) ViewCache.findViewCached(convertView, R.id.tv_time);

        DraftVideo draft = drafts.get(pos);
        tvTitle.setText(draft.video_name);
        // longtime is read as milliseconds since the epoch, which is what the Date constructor
        // expects.
        tvTime.setText(dateFormat.format(new Date(draft.longtime)));
        String fileUrl = "file://" + draft.image_path;
        ImageLoader.loadDefault(context, fileUrl, ivPic);
        return convertView;
    }
}
