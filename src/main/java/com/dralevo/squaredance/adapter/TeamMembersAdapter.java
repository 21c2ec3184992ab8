/*
 * Lists team members, each row showing the member's avatar through Universal Image Loader and the
 * member's group nickname. The display options are built once: they cache images in memory and on
 * disk, and show the default avatar while loading, for an empty address and on failure. setDatas
 * swaps the backing list without refreshing the view, so the caller must call notifyDataSetChanged
 * afterwards for the change to show.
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
import com.dralevo.squaredance.util.ViewCache;

import java.util.HashMap;
import java.util.List;

public class TeamMembersAdapter extends BaseAdapter {

    /**
     * 上下文
     */
    private Context context;
    private List<SeeTeamMemberItem> datas;
    private LayoutInflater mInflater;
    private HashMap<View, Integer> map = new HashMap<>();
    private final DisplayImageOptions options;

    public TeamMembersAdapter(Context context, List<SeeTeamMemberItem> datas) {
        this.context = context;
        this.datas = datas;
        this.mInflater = LayoutInflater.from(context);

        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageForEmptyUri(R.mipmap.default_avar).showImageOnFail(R.mipmap.default_avar)
                .showImageOnLoading(R.mipmap.default_avar)
                .build();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows until setDatas supplies one.
        return datas != null ? datas.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_team_members_list, null);
        }
        ImageView my_team_item_iv = ViewCache.findViewCached(convertView, R.id.my_team_item_iv);
        TextView my_team_item_tv1 = ViewCache.findViewCached(convertView, R.id.my_team_item_tv1);
        // Rows are only requested for positions below getCount, so the list is non-null and the
        // index is in range here.
        final SeeTeamMemberItem item = datas.get(position);
        ImageLoader.getInstance().displayImage(item.avatar_address, my_team_item_iv, options);
        my_team_item_tv1.setText(item.group_nick_name);
        return convertView;
    }

    public void setDatas(List<SeeTeamMemberItem> datas) {
        this.datas = datas;
    }
}
