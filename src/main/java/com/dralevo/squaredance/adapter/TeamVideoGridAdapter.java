/*
 * Feeds a nested grid with one team's videos, showing at most the first four, each as a cover
 * image and a name. Cells are reused through a holder kept in the view's tag. Each cover URL is
 * passed through ImageUrlUtils.appendImageWidth with 360 before it is loaded.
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
import com.dralevo.squaredance.entity.DjGroupVideoEntity;
import com.dralevo.squaredance.util.ImageLoader;
import com.dralevo.squaredance.util.ImageUrlUtils;

import java.util.List;

public class TeamVideoGridAdapter extends BaseAdapter {


    private LayoutInflater inflater;
    /**
     * Package-visible and held by reference, so it is the same list object the row adapter built.
     */
    List<DjGroupVideoEntity.VideoItem> videos;
    private Context context;

    public TeamVideoGridAdapter(Context context, List<DjGroupVideoEntity.VideoItem> videos) {
        this.context = context;
        this.videos = videos;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        // Caps the grid at four cells: 7 videos give 4, 3 give 3, and an empty list gives 0.
        // getView and getItem are therefore only asked for indices 0 to 3.
        return videos.size()<=4 ? videos.size():4;
    }

    @Override
    public Object getItem(int position) {
        return videos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder ;

        // A new cell inflates the layout and keeps its views in a holder set as the tag. A
        // recycled cell reads the holder back, so findViewById runs only once per cell view.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.item_my_video, null);
            holder.picture = (ImageView) convertView.findViewById(R.id.iv_pic);
            holder.title = (TextView) convertView.findViewById(R.id.tv_name);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.title.setText(videos.get(position).video_name);
        ImageLoader.loadDefault(context, ImageUrlUtils.appendImageWidth(videos.get(position).pic_path,360),holder.picture);


        return convertView;
    }

    class ViewHolder {

        ImageView picture;
        TextView title;
    }

}
