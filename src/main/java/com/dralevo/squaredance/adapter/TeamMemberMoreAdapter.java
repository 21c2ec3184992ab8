/*
 * Lays out a row of at most six square cells: member avatars followed by two fixed action cells,
 * the second-to-last using one layout and the last another. Cell size is computed once from the
 * activity's screen width, and one LayoutParams instance is shared by every cell. getMembers
 * returns the same list the adapter reads, so edits to it change the cells after a refresh.
 */
package com.dralevo.squaredance.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.entity.GroupDetailEntity;
import com.dralevo.squaredance.util.DeviceUtils;
import com.dralevo.squaredance.util.ImageLoader;
import com.dralevo.squaredance.util.ViewCache;

import java.util.List;

public class TeamMemberMoreAdapter extends BaseAdapter {

    private Context context;
    private List<GroupDetailEntity.GroupMenberItem> members;
    private LayoutInflater inflater;
    private LinearLayout.LayoutParams itemParams;

    public TeamMemberMoreAdapter(Context context, List<GroupDetailEntity.GroupMenberItem> members) {
        this.context = context;
        this.members = members;
        this.inflater = LayoutInflater.from(context);
        itemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Example: a 1080px screen where 98dp equals 294px gives (1080 - 294) / 6 = 131px square
        // cells; the context must be an Activity for the cast.
        int width = (DeviceUtils.getActivityScreenWidth(((Activity) context)) - DeviceUtils.dpToPx(context, 98.0F)) / 6;
        itemParams.width = width;
        itemParams.height = width;
    }

    public List<GroupDetailEntity.GroupMenberItem> getMembers() {
        return members;
    }

    @Override
    public int getCount() {
        // two extra cells after the members
        int size = 2;
        // Example: 2 members give 4 cells, positions 0 and 1 avatars, 2 and 3 the action cells; 5
        // or more members give 6 cells with only four avatars shown.
        return members.size() + size > 6 ? 6 : members.size() + size;
    }

    @Override
    public Object getItem(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        int value = 0;
        // Types are counted from the end of the row so the two action cells always fill the last
        // two positions; with no members they are positions 0 and 1.
        if (position == getCount() - 1) {
            value = 2;
        } else if (position == getCount() - 2) {
            value = 1;
        } else {
            value = 0;
        }
        return value;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        switch (getItemViewType(position)) {
            case 0:
                v = convertView;
                if (v == null) {
                    v = inflater.inflate(R.layout.item_dace_team_member_adapter, null);
                }
                ImageView ivIcon = (ImageView) ViewCache.findViewCached(v, R.id.iv_icon);
                ivIcon.setLayoutParams(itemParams);
                // Type 0 only occurs below getCount() - 2, which never exceeds the member count,
                // so this index is in range.
                GroupDetailEntity.GroupMenberItem item = members.get(position);
                ImageLoader.loadHead(context, item.avatar_address, ivIcon);
                break;
            case 1:
                v = convertView;
                if (v == null) {
                    v = inflater.inflate(R.layout.item_dace_team_member_adapter3, null);
                }
                View rlMore = ViewCache.findViewCached(v, R.id.rl_more);
                rlMore.setLayoutParams(itemParams);
                break;
            case 2:
                v = convertView;
                if (v == null) {
                    v = inflater.inflate(R.layout.item_dace_team_member_adapter4, null);
                }

                View rlMo = ViewCache.findViewCached(v, R.id.rl_more);
                rlMo.setLayoutParams(itemParams);
                break;
        }
        return v;
    }

}
