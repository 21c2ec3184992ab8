/*
 * Renders one row per dance-team group with its name, round avatar and a nested grid of that
 * group's videos, and forwards taps to an OnVideoActionListener. getView inflates a row only once
 * and keeps its child views in a DjGroupVideoViewHolder stored as the view's tag. On every bind it
 * copies the group's video_list into a fresh list, wraps that list in a new TeamVideoGridAdapter
 * and re-attaches all three click handlers, so a recycled row reports the group it now shows. The
 * listener is optional and can be set at any time through setListener; taps made while it is null
 * are ignored.
 */
package com.dralevo.squaredance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.entity.DjGroupVideoEntity;
import com.dralevo.squaredance.util.ImageLoader;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

public class DjGroupVideoAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;

    /**
     * Backing list supplied by the caller and read in place; a null list yields zero rows.
     */
    private List<DjGroupVideoEntity.GroupVideoItem> groupItems;
    private List<DjGroupVideoEntity.VideoItem> videos;

    private OnVideoActionListener listener;
    private TeamVideoGridAdapter videoAdapter;

    public DjGroupVideoAdapter(Context context, List<DjGroupVideoEntity.GroupVideoItem> items) {
        this.context = context;
        this.groupItems = items;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Callbacks for the three tappable parts of a group row; each receives identifiers taken from
     * the bound GroupVideoItem.
     */
    public interface OnVideoActionListener {
        public void onVideoClick(String video_id);

        /**
         * Receives the item's group_id, im_group_id and group_creater, in that order.
         */
        public void onHeadClick(String group_id, String im_group_id, String ower_id);

        public void onMoreClick(String group_id);
    }

    @Override
    public int getCount() {
        return groupItems != null ? groupItems.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return groupItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DjGroupVideoViewHolder viewHolder = null;

        // A row is inflated only when there is no view to recycle; otherwise the holder cached in
        // the tag saves repeating the findViewById lookups.
        if (convertView == null) {
            viewHolder = new DjGroupVideoViewHolder();
            convertView = inflater.inflate(R.layout.item_djdanceteamvideo_list, null);
            viewHolder.gridView = (MyGridView) convertView.findViewById(R.id.dj_videoitem_mygridview);
            viewHolder.headView = (ImageView) convertView.findViewById(R.id.dj_videoitem_head);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.dj_videoitem_teamname);
            viewHolder.moreLayout = (RelativeLayout) convertView.findViewById(R.id.dj_videoitem_more);
            viewHolder.bigLine = (View) convertView.findViewById(R.id.view_bigline);
            viewHolder.lineView = (View) convertView.findViewById(R.id.dj_videoitem_lineview);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (DjGroupVideoViewHolder) convertView.getTag();
        }

        final DjGroupVideoEntity.GroupVideoItem groupItem = groupItems.get(position);

        viewHolder.nameView.setText(groupItem.group_name);

        Logger.d("DjDanceTeamVideoAdapter", "onBindViewHolder--" + groupItem.group_name);
        ImageLoader.loadCircle(context, groupItem.group_pic, viewHolder.headView);

        videos = new ArrayList<DjGroupVideoEntity.VideoItem>();
        if (videos.size() > 0) {
            videos.clear();
        }

        // video_list must be non-null, because addAll throws on a null collection.
        videos.addAll(groupItem.video_list);

        Logger.d("DjDanceTeamVideoAdapter", "VideoItemsList--size" + videos.size());

        videoAdapter = new TeamVideoGridAdapter(context, videos);
        viewHolder.gridView.setAdapter(videoAdapter);
        // the field is replaced for every row, so the click handler keeps this row's list
        final List<DjGroupVideoEntity.VideoItem> rowVideos = videos;

        // Handlers are set on every bind rather than at inflation, so each closure captures the
        // groupItem of the current position and not the row's earlier occupant.
        viewHolder.headView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onHeadClick(groupItem.group_id, groupItem.im_group_id, groupItem.group_creater);
                }
            }
        });
        viewHolder.moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMoreClick(groupItem.group_id);
                }
            }
        });

        viewHolder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    // The grid position indexes this row's own list: with videos A, B and C, a tap
                    // on the second cell reports B's video_id.
                    listener.onVideoClick(rowVideos.get(position).video_id);
                }
            }
        });
        // The divider is hidden only under the last group, so with 4 groups position 3 hides it
        // and positions 0 to 2 show it. Both branches set visibility because a recycled view may
        // carry the other state.
        if (position == getCount() - 1) {
            viewHolder.lineView.setVisibility(View.GONE);
        } else {
            viewHolder.lineView.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    class DjGroupVideoViewHolder {
        ImageView headView;
        TextView nameView;
        MyGridView gridView;
        RelativeLayout moreLayout;
        View bigLine;
        View lineView;
    }

    /**
     * Replaces the receiver for all rows; rows already shown use the new one at their next tap,
     * since the handlers read the field when they fire.
     */
    public void setListener(OnVideoActionListener listener) {
        this.listener = listener;
    }
}
