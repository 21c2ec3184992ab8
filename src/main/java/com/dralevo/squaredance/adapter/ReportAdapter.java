/*
 * Shows one row per report reason with its content text. Tapping a row posts that ReportListItem
 * on the default EventBus, where any subscriber for that type receives it. A null list is treated
 * as empty.
 */
package com.dralevo.squaredance.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.entity.ReportListEntity;

import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * List of report reasons; tapping one sends that reason to the live room over EventBus (LiveRoomFragment then reports the anchor)
 */
public class ReportAdapter extends BaseAdapter {

    private List<ReportListEntity.ReportListItem> reasons;

    public ReportAdapter(List<ReportListEntity.ReportListItem> reasons) {
        this.reasons = reasons;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getItem is never called on it.
        return reasons != null ? reasons.size() : 0;
    }

    @Override
    public ReportListEntity.ReportListItem getItem(int position) {
        return reasons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Passing parent with false keeps the row's layout params without adding it twice.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_report_item, parent, false);
        }
        final ReportListEntity.ReportListItem item = getItem(position);
        TextView contentText = (TextView) convertView.findViewById(R.id.tv_report_content);
        contentText.setText(item.content);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts the item object itself, and the adapter keeps no record of which reason
                // was chosen.
                EventBus.getDefault().post(item);
            }
        });
        return convertView;
    }
}
