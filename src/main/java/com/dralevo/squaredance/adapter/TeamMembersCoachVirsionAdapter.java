/*
 * Lists team members and marks the coach's row: each row shows the avatar through Universal Image
 * Loader, the nickname with the current search text highlighted, and a coach label when the
 * member's user_id equals group_creater. setDatas replaces the list and refreshes at once.
 * setSearchText only stores the text, so the caller must refresh the list before a new highlight
 * appears.
 */
package com.dralevo.squaredance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.entity.SeeTeamMemberEntity.SeeTeamMemberItem;
import com.dralevo.squaredance.util.DeviceUtils;
import com.dralevo.squaredance.util.ViewCache;

import java.util.List;

public class TeamMembersCoachVirsionAdapter extends BaseAdapter {

    private static final String TAG = "TeamMembersCoachVirsionAdapter";
    /**
     * 上下文
     */
    private Context context;
    private List<SeeTeamMemberItem> datas;
    private final LayoutInflater mInflater;
    private final DisplayImageOptions options;
    private String searchText;
    /**
     * Compared with each member's user_id; it must be non-null, because equals is called on it for
     * every row.
     */
    public String group_creater;

    public TeamMembersCoachVirsionAdapter(Context context, List<SeeTeamMemberItem> datas, String group_creater) {
        this.context = context;
        this.datas = datas;
        this.group_creater = group_creater;
        this.mInflater = LayoutInflater.from(context);

        // Images are cached in memory and on disk, and the default square avatar stands in while
        // loading, for an empty address and on failure.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageForEmptyUri(R.mipmap.default_square_avatar).showImageOnFail(R.mipmap.default_square_avatar)
                .showImageOnLoading(R.mipmap.default_square_avatar)
                .build();
    }

    @Override
    public int getCount() {
        return datas != null ? datas.size() : 0;
    }

    public List<SeeTeamMemberItem> getDatas() {
        return datas;
    }

    @Override
    public SeeTeamMemberItem getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_team_members_list1, null);
        }
        ImageView my_team_item_iv = ViewCache.findViewCached(convertView, R.id.my_team_item_iv);
        TextView my_team_item_tv1 = ViewCache.findViewCached(convertView, R.id.my_team_item_tv1);
        TextView tvCoach = ViewCache.findViewCached(convertView, R.id.tvCoach);
        final SeeTeamMemberItem item = datas.get(position);
        ImageLoader.getInstance().displayImage(item.avatar_address, my_team_item_iv, options);
        // highlightText receives the raw nickname and the stored search text, which stays null
        // until setSearchText is first called.
        my_team_item_tv1.setText(DeviceUtils.highlightText(item.nick_name, searchText));
        // Both branches set visibility, so a recycled row that showed the label for the creator
        // hides it again for any other member.
        if (group_creater.equals(item.user_id)) {
            tvCoach.setVisibility(View.VISIBLE);
        } else {
            tvCoach.setVisibility(View.GONE);
        }
        return convertView;
    }

    public void setDatas(List<SeeTeamMemberItem> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    public void setSearchText(String mSearchText) {
        this.searchText = mSearchText;
    }

}
