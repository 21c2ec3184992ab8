/*
 * Lists system messages in two layouts. A message whose custom_info.msg_type is "video" uses
 * item_system2, with custom_info.title as a title and custom_info.describe as its body. Every
 * other message uses item_system with its plain content. Both show sent_time formatted by DateUtil
 * and hide the divider on the last row, and views are found through ViewCache on each bind.
 */
package com.dralevo.squaredance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.entity.SystemMessageEntity;
import com.dralevo.squaredance.utils.DateUtil;
import com.dralevo.squaredance.util.StringUtil;
import com.dralevo.squaredance.util.ViewCache;

import java.util.HashMap;
import java.util.List;

public class SystemMessageAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private Context context;
    public List<SystemMessageEntity.SystemMessageItem> items;

    HashMap<View, Integer> viewPositions = new HashMap<>();

    @Override
    public Object getItem(int position) {
        return getMessage(position);
    }

    public SystemMessageAdapter(Context context, List<SystemMessageEntity.SystemMessageItem> items) {
        this.context = context;
        this.items = items;

        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Reads items directly, so the list must not be null here, unlike the guarded check in
        // getItemViewType.
        return items.size();
    }

    public SystemMessageEntity.SystemMessageItem getMessage(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {

        // A null item, a missing custom_info, or an empty or non-"video" msg_type all fall to type
        // 0; "video" gives type 1.
        if (items != null && items.size() > 0) {
            SystemMessageEntity.SystemMessageItem item = items.get(position);
            if (item != null && item.custom_info != null && !StringUtil.isEmpty(item.custom_info.msg_type)) {
                String msgType = item.custom_info.msg_type;
                if ("video".equals(msgType)) {
                    return 1;
                }
            }
        }

        return 0;
    }

    @Override
    public View getView(final int position, View contentView, ViewGroup viewGroup) {


        int itemType = getItemViewType(position);

        SystemMessageEntity.SystemMessageItem message = items.get(position);

        if (0 == itemType) {
            // With getViewTypeCount returning 2, a recycled view only comes back for the same
            // type, so inflating only when null keeps the layout matching.
            if (contentView == null) {
                contentView = LayoutInflater.from(context).inflate(R.layout.item_system, null);
            }
        } else if (1 == itemType) {
            if (contentView == null) {
                contentView = LayoutInflater.from(context).inflate(R.layout.item_system2, null);
            }

            TextView tv_title = (TextView) ViewCache.findViewCached(contentView, R.id.tv_title);
            tv_title.setText(message.custom_info.title);
        }

        TextView tv_content = (TextView) ViewCache.findViewCached(contentView, R.id.tv_content);
        TextView tv_time = (TextView) ViewCache.findViewCached(contentView, R.id.tv_time);
        View view_line = ViewCache.findViewCached(contentView, R.id.view_line);

        if (0 == itemType) {
            tv_content.setText(message.content);
        } else if (1 == itemType) {
            tv_content.setText(message.custom_info.describe);
        }

        // sent_time must hold a number parsable as a long.
        tv_time.setText(DateUtil.getDate(Long.parseLong(message.sent_time)));


        // Visibility is set both ways because a recycled row may have been the last one before;
        // with 5 items only position 4 hides the divider.
        if (position == items.size() - 1) {
            view_line.setVisibility(View.GONE);
        } else {
            view_line.setVisibility(View.VISIBLE);
        }
        return contentView;
    }

}
