/*
 * Lists team members with an avatar, a nickname highlighted against the current search keyword,
 * and a role label. Only the row whose user_id equals the adapter's userId shows the label, and
 * rank and dv_rank choose its text. setKeyword does not refresh the list, so a new highlight
 * appears on the next redraw, for example after setMembers.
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
import com.dralevo.squaredance.api.ErrorReporter;
import com.dralevo.squaredance.entity.SeeTeamMemberEntity;
import com.dralevo.squaredance.util.DeviceUtils;
import com.dralevo.squaredance.util.ImageLoader;
import com.dralevo.squaredance.util.ViewCache;

import java.util.List;

public class TeamMemberAdapter extends BaseAdapter {

	private Context context;

	private String keyword;

	public String userId;

	private final LayoutInflater inflater;

	private List<SeeTeamMemberEntity.SeeTeamMemberItem> members;

	@Override
	public Object getItem(int position) {
		return getMember(position);
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	/**
	 * Replaces the list reference and redraws, which also applies any keyword set before.
	 */
	public void setMembers(List<SeeTeamMemberEntity.SeeTeamMemberItem> members) {
		this.members = members;
		notifyDataSetChanged();
	}

	public List<SeeTeamMemberEntity.SeeTeamMemberItem> getMembers() {
		return members;
	}

	public TeamMemberAdapter(Context context, List<SeeTeamMemberEntity.SeeTeamMemberItem> members, String userId) {
		this.context = context;
		this.members = members;
		this.userId = userId;

		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return members != null ? members.size() : 0;
	}

	public SeeTeamMemberEntity.SeeTeamMemberItem getMember(int position) {
		return members.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public View getView(final int position, View contentView, ViewGroup viewGroup) {
		View itemView;
		if (contentView == null) {
			itemView = LayoutInflater.from(context).inflate(R.layout.item_team_members_adapter2, null);
		} else {
			itemView = contentView;
		}

		ImageView iv_icon = (ImageView) ViewCache.findViewCached(itemView, R.id.iv_icon);
		//昵称
		TextView tv_name = (TextView) ViewCache.findViewCached(itemView, R.id.tv_name);
		//领队|教练
		TextView tv_isCoach = (TextView) ViewCache.findViewCached(itemView, R.id.tv_isCoach);

		SeeTeamMemberEntity.SeeTeamMemberItem member = members.get(position);

		//加载头像
		ImageLoader.loadCircle(context, member.avatar_address, iv_icon);

		//设置昵称
		tv_name.setText(DeviceUtils.highlightText(member.nick_name, keyword));

		// userId is the receiver of equals, so it must not be null; a null member.user_id just
		// fails the match.
		if (userId.equals(member.user_id)) {
			tv_isCoach.setVisibility(View.VISIBLE);
			// An unparsable rank is reported through ErrorReporter and counts as 0.
			int coach_rank = 0;
			try {
				coach_rank = Integer.parseInt(member.rank);
			} catch (Exception e) {
				ErrorReporter.report(e);
			}
			int dv_rank = 0;
			try {
				dv_rank = Integer.parseInt(member.dv_rank);
			} catch (Exception e) {
				ErrorReporter.report(e);
			}

			// Both ranks at most 1 give the first label; rank "1" with dv_rank "3" gives the
			// second, since 3 > 1.
			if (coach_rank <= 1 && dv_rank <= 1) {
				tv_isCoach.setText("领队");
			} else {
				tv_isCoach.setText("教练");
			}
		} else {
			// Hidden for every other member, resetting a label left visible on a recycled row.
			tv_isCoach.setVisibility(View.GONE);
		}

		return itemView;
	}
}
