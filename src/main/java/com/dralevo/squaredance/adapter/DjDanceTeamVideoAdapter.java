/*
 * Shows one RecyclerView row per dance team, with the team avatar, name and a nested grid of that
 * team's videos. Each bind copies the group's video_list into a fresh list and gives it to a new
 * TeamVideoGridAdapter, so the grid shows at most the first four videos. Taps on the avatar, the
 * "more" area and a grid cell go to the one GroupVideoListener set through setListener. They carry
 * the group id, IM group id and creator, the group id, or the tapped video's id. The divider lines
 * are chosen by comparing the row position with getItemCount.
 */
package com.dralevo.squaredance.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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

public class DjDanceTeamVideoAdapter extends RecyclerView.Adapter<DjDanceTeamVideoAdapter.ViewHolder> {
    private Context context;
    private List<DjGroupVideoEntity.GroupVideoItem> groups;
    private GroupVideoListener listener;
    /**
     * These two fields are replaced on every bind, so they only ever refer to the most recently
     * bound row's adapter and list.
     */
    private TeamVideoGridAdapter videoAdapter;
    private List<DjGroupVideoEntity.VideoItem> videos;

    public DjDanceTeamVideoAdapter(Context context, List<DjGroupVideoEntity.GroupVideoItem> groups) {
        this.context = context;
        this.groups = groups;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_djdanceteamvideo_list, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final DjGroupVideoEntity.GroupVideoItem dataItem = groups.get(position);
        holder.teamName.setText(dataItem.group_name);
        ImageLoader.loadCircle(context, dataItem.group_pic, holder.head);

        // A new list per bind gives each row's grid its own copy of the references from video_list
        // instead of the group's own list object.
        videos = new ArrayList<>();
        if(videos.size()>0){
            videos.clear();
        }
        videos.addAll(dataItem.video_list);
        Logger.d("DjDanceTeamVideoAdapter","VideoItemsList--size"+videos.size());
        videoAdapter = new TeamVideoGridAdapter(context, videos);
        holder.videoGrid.setAdapter(videoAdapter);
        // 每行保留自己的视频列表，点击时不受后绑定的行影响
        final List<DjGroupVideoEntity.VideoItem> rowVideos = videos;
        holder.head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onHeadClick(dataItem.group_id,dataItem.im_group_id,dataItem.group_creater);
                }
            }
        });
        holder.moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onMoreClick(dataItem.group_id);
                }
            }
        });
        // The cell index i lines up with rowVideos because the grid adapter shows items 0 to 3 of
        // that same list in order.
        holder.videoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if(listener!=null){
                    listener.onVideoClick(rowVideos.get(i).video_id);
                }
            }

        });
        /**
         * 判断是否显示底部粗分隔线
         */
        if (position == getItemCount() - 1 && position >= 2) {
            // With 3 teams, position 2 is last and gets the thick line; with 2 teams, the last row
            // at position 1 does not, so the line needs at least three rows.
            holder.bigLine.setVisibility(View.VISIBLE);
        } else {
            holder.bigLine.setVisibility(View.GONE);
        }
        /**
         * 判断分隔线是否显示
         */
        if (position == getItemCount() - 1) {
            // Only the last row drops the thin divider, so dividers sit between rows and never
            // trail the list.
            holder.lineView.setVisibility(View.GONE);
        } else {
            holder.lineView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return groups != null ? groups.size() : 0;
    }


    /**
     * Holds the row's views, found once when the row is created, so each bind only rebinds data
     * and listeners.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        MyGridView videoGrid;
        TextView teamName;
        ImageView head;
        RelativeLayout moreLayout;
        View bigLine;
        View lineView;

        public ViewHolder(View view) {
            super(view);
            videoGrid = (MyGridView) view.findViewById(R.id.dj_videoitem_mygridview);
            head = (ImageView) view.findViewById(R.id.dj_videoitem_head);
            teamName = (TextView) view.findViewById(R.id.dj_videoitem_teamname);
            moreLayout = (RelativeLayout) view.findViewById(R.id.dj_videoitem_more);
            bigLine = view.findViewById(R.id.view_bigline);
            lineView = view.findViewById(R.id.dj_videoitem_lineview);
        }
    }

    /**
     * The click handlers call these only when a listener is set, and pass the values captured for
     * the row at bind time.
     */
    public interface GroupVideoListener{
        void onHeadClick(String id,String imId,String creator);
        void onVideoClick(String id);
        void onMoreClick(String id);
    }

    public void setListener(GroupVideoListener listener) {
        this.listener = listener;
    }

}
