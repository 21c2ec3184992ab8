/*
 * Binds a list of broadcast playback items to RecyclerView rows, each showing a title, host name,
 * watch count, creation time and cover image. The list is held by reference, so the caller changes
 * it and then notifies the adapter; getItemCount reads it live and reports 0 when it is null. A
 * tap on a row's layout goes to the listener registered through setListener, if one is set at tap
 * time. The listener receives the bound position, room id and cover URL.
 */
package com.dralevo.squaredance.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.entity.ZBPlayBackEntity;
import com.dralevo.squaredance.utils.DateUtil;
import com.dralevo.squaredance.util.ImageLoader;
import com.dralevo.squaredance.util.Logger;

import java.util.List;

public class DjBroadcastListAdapter extends RecyclerView.Adapter<DjBroadcastListAdapter.ViewHolder> {

    private Context context;
    /**
     * Public and shared with the caller rather than copied, so any edit made through it needs a
     * notify call before rows refresh.
     */
    public List<ZBPlayBackEntity.ZBPlayBackItem> broadcasts;
    private OnBroadcastClickListener listener;

    public DjBroadcastListAdapter(Context context, List<ZBPlayBackEntity.ZBPlayBackItem> broadcasts) {
        this.context =context;
        this.broadcasts =broadcasts;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_djbroadcast_list,parent,false));
    }

    @Override
    public void onBindViewHolder( final ViewHolder holder,  final int position) {
        Logger.d("DjBroadcastListAdapter",""+broadcasts.size()+ broadcasts.get(position).lord_name+ "onBindViewHolder---");
        if(null != broadcasts){
            final ZBPlayBackEntity.ZBPlayBackItem item = broadcasts.get(position);
            if (null != item) {
                // The edit button from the row layout is hidden for every non-null item in this
                // list.
                holder.editButton.setVisibility(View.GONE);
                holder.title.setText(item.video_title);
                holder.host.setText(item.lord_name);
                // A null watch count shows as 0; any other value is printed as is before the
                // viewer suffix, so 12 becomes "12人观看".
                if(null == item.watch_count){
                    holder.watchCount.setText("0人观看");
                }else{
                    holder.watchCount.setText(item.watch_count+"人观看");
                }

                // create_time must be a decimal string, because Long.valueOf throws
                // NumberFormatException for null or non-numeric text; the parsed number is turned
                // into display text by DateUtil.
                holder.day.setText(DateUtil.getDanceCircleShowTime(Long.valueOf(item.create_time)));
                ImageLoader.loadHead(context,item.cover_pic,holder.cover);
            }

            // The listener field is read at tap time, not at bind time, so a listener set after
            // binding still gets taps on rows that are already bound.
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null != listener) {
                        listener.onBroadcastClick(position,item.room_id,item.cover_pic);
                    }
                }
            });

            // The thick bottom line shows only under the last row, and only when that row is at
            // index 4 or later. With 6 items, position 5 shows it; with 4 items, the last row at
            // position 3 does not.
            if (position == broadcasts.size()-1 && position>3) {
                holder.bigLine.setVisibility(View.VISIBLE);
            } else {
                holder.bigLine.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return broadcasts!=null?broadcasts.size():0;
    }

    /**
     * Holds the row's views, looked up once when the row is created, so each bind only sets
     * values.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        TextView day;
        TextView host;
        TextView title;
        TextView watchCount;
        ImageView cover;
        View bigLine;
        ImageView editButton;
        RelativeLayout itemLayout;

        public ViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.dj_broadcastid_title);
            watchCount = (TextView) view.findViewById(R.id.dj_broadcastid_watchnumber);
            host = (TextView) view.findViewById(R.id.dj_broadcastid_host);
            day = (TextView)view.findViewById(R.id.dj_broadcastid_day);
            cover = (ImageView)view.findViewById(R.id.dj_broadcastid_image);
            bigLine  = view.findViewById(R.id.view_bigline);
            editButton=(ImageView)view.findViewById(R.id.dj_broadcastid_edit);
            itemLayout = (RelativeLayout)view.findViewById(R.id.ll_item_djbroadcast);
        }
    }
    public void setListener(OnBroadcastClickListener listener) {
        this.listener = listener;
    }
    public interface OnBroadcastClickListener {
        void onBroadcastClick(int position, String id,String url);
    }
}
