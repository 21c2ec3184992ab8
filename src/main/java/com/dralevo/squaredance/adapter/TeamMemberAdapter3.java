/*
 * Lists team members, each with a round avatar, a name with the search keyword highlighted and a
 * checkbox for selection. The checked state lives on each member's isCheck flag rather than in the
 * view. getView copies that flag to the checkbox on every bind, and the row's check area toggles
 * the flag and the box together. Callers read the selection back from getMembers, and setMembers
 * swaps in a new list and redraws.
 */
package com.dralevo.squaredance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.entity.SeeTeamMemberEntity;
import com.dralevo.squaredance.util.DeviceUtils;
import com.dralevo.squaredance.util.ImageLoader;
import com.dralevo.squaredance.util.ViewCache;

import java.util.HashMap;
import java.util.List;

/**
 * 团队成员适配器 3
 */
public class TeamMemberAdapter3 extends BaseAdapter {

    private final LayoutInflater inflater;
    HashMap<View, Integer> checkedPositions = new HashMap<>();
    private Context context;
    /**
     * May be null; getCount then reports no rows.
     */
    private List<SeeTeamMemberEntity.SeeTeamMemberItem> members;

    private String keyword;

    /**
     * 团队成员适配器
     *
     * @param context 上下文
     * @param members 数据
     */
    public TeamMemberAdapter3(Context context, List<SeeTeamMemberEntity.SeeTeamMemberItem> members) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.members = members;
    }

    @Override
    public Object getItem(int position) {
        return getMember(position);
    }

    /**
     * Used only at the next bind; nothing is redrawn here.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * 设置数据
     *
     * @param members 数据
     */
    public void setMembers(List<SeeTeamMemberEntity.SeeTeamMemberItem> members) {
        this.members = members;
        notifyDataSetChanged();
    }

    /**
     * 获取数据
     */
    public List<SeeTeamMemberEntity.SeeTeamMemberItem> getMembers() {
        return members;
    }

    @Override
    public int getCount() {
        return members != null ? members.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 获取成员
     *
     * @param position 位置
     */
    public SeeTeamMemberEntity.SeeTeamMemberItem getMember(int position) {
        // Throws when members is null or position is out of range; getItem delegates here.
        return members.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (null == view) {
            view = LayoutInflater.from(context).inflate(R.layout.item_delete_member_list_adapter, null);
        }
        final CheckBox checkBox = (CheckBox) ViewCache.findViewCached(view, R.id.checkBox);
        View checkLayout = ViewCache.findViewCached(view, R.id.rl_check);
        ImageView avatarView = (ImageView) ViewCache.findViewCached(view, R.id.iv_icon);
        TextView nameView = (TextView) ViewCache.findViewCached(view, R.id.tv_name);
        final SeeTeamMemberEntity.SeeTeamMemberItem member = members.get(position);
        // Set from the model on every bind so a recycled view does not keep the previous member's
        // tick.
        checkBox.setChecked(member.isCheck);
        // A new listener per bind captures this row's member and checkbox. A tap flips the model
        // first and then mirrors it to the box, so false becomes true and the box is ticked.
        checkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                member.isCheck = !member.isCheck;
                checkBox.setChecked(member.isCheck);
            }
        });
        nameView.setText(DeviceUtils.highlightText(member.nick_name, keyword));
        ImageLoader.loadCircle(context, member.avatar_address, avatarView);
        return view;
    }
}
