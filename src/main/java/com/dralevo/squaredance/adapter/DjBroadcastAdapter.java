/*
 * Binds a list of live-broadcast items to list rows, each showing title, host, watcher count,
 * creation time and cover, plus an edit icon. getView inflates a row only when no recycled view is
 * given, and keeps its child views in a DjBroadcastViewHolder stored as the row's tag so later
 * binds skip the lookups. Taps on the edit icon go to the OnEditClickListener set through
 * setEditListener, with the row position and the item's room_id. setItems swaps the backing list
 * and triggers a redraw.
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
import com.dralevo.squaredance.entity.ZBPlayBackEntity;
import com.dralevo.squaredance.utils.DateUtil;
import com.dralevo.squaredance.util.ImageLoader;
import com.dralevo.squaredance.util.Logger;

import java.util.List;

public class DjBroadcastAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<ZBPlayBackEntity.ZBPlayBackItem> items;

    public DjBroadcastAdapter(Context context, List<ZBPlayBackEntity.ZBPlayBackItem> items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        // There is no null check here, unlike getItem, so a list must be supplied before the list
        // view first asks for a count.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items != null ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        DjBroadcastViewHolder viewHolder;
        // A null convertView means a fresh row: it is inflated, its six children are found once,
        // and the holder is saved as the tag that the else branch reads back.
        if (convertView == null) {
            viewHolder = new DjBroadcastViewHolder();
            convertView = inflater.inflate(R.layout.item_djbroadcast_list, null);

            viewHolder.titleView = (TextView) convertView.findViewById(R.id.dj_broadcastid_title);
            viewHolder.watchCountView = (TextView) convertView.findViewById(R.id.dj_broadcastid_watchnumber);
            viewHolder.hostView = (TextView) convertView.findViewById(R.id.dj_broadcastid_host);
            viewHolder.dayView = (TextView) convertView.findViewById(R.id.dj_broadcastid_day);
            viewHolder.coverView = (ImageView) convertView.findViewById(R.id.dj_broadcastid_image);
            viewHolder.editView = (ImageView) convertView.findViewById(R.id.dj_broadcastid_edit);

            Logger.d("PlayBackListAdapter", "" + items.size());
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (DjBroadcastViewHolder) convertView.getTag();
        }
        if (items != null) {
            final ZBPlayBackEntity.ZBPlayBackItem item = items.get(position);
            if (item != null) {
                viewHolder.titleView.setText(item.video_title);
                viewHolder.hostView.setText(item.lord_name);
                // A null watch_count is shown as zero watchers; without this, string concatenation
                // would print the word null.
                if (item.watch_count == null) {
                    viewHolder.watchCountView.setText("0人观看");
                } else {
                    viewHolder.watchCountView.setText(item.watch_count + "人观看");
                }
                viewHolder.dayView.setText(DateUtil.getDanceCircleShowTime(Long.valueOf(item.create_time)));
                // A new listener is attached on every bind so that a recycled row reports its
                // current position and room_id. editListener is read at tap time, so
                // setEditListener can be called after rows are already shown.
                viewHolder.editView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (editListener != null) {
                            editListener.onEditClick(position, item.room_id);
                            Logger.d("PlayBackListAdapter", "channel_id----" + item.room_id + "---position" + position);
                        }
                    }
                });
                ImageLoader.loadHead(context, item.cover_pic, viewHolder.coverView);
            }
        }
        return convertView;
    }

    /**
     * Optional; while it is null, taps on the edit icon do nothing.
     */
    private OnEditClickListener editListener;

    public void setEditListener(OnEditClickListener listener) {
        this.editListener = listener;
    }

    public List<ZBPlayBackEntity.ZBPlayBackItem> getItems() {
        return items;
    }

    /**
     * The given list is kept by reference, not copied, and notifyDataSetChanged makes the list
     * view call getCount and getView again.
     */
    public void setItems(List<ZBPlayBackEntity.ZBPlayBackItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Holds the six child views of one inflated row; one instance lives in each row's tag for as
     * long as that row is recycled.
     */
    class DjBroadcastViewHolder {
        TextView titleView;
        TextView watchCountView;
        TextView hostView;
        TextView dayView;
        ImageView coverView;
        ImageView editView;
    }

    /**
     * Receives the tapped row's position and the room_id of the item bound to it.
     */
    public interface OnEditClickListener {
        public void onEditClick(int position, String id);
    }
}
