/*
 * Supplies the two tabs of a user's circle page, 舞友圈 and 舞队视频, as fragments built once in the
 * constructor and returned by index. With a user id, both fragments get one shared Bundle carrying
 * user_id, nickname, avatar and USER_SIMPLE_CIRCLE set to true; without one, both tabs show an
 * EmptyFragment. The tab count comes from titles, which has the same length as fragments in both
 * branches.
 */
package com.dralevo.squaredance.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.dralevo.squaredance.circle.DanceCircleFragment;
import com.dralevo.squaredance.circle.DanceTeamVideoFragment;
import com.dralevo.squaredance.circle.EmptyFragment;

public class UserCirclePagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

	private final Context context;
	private String[] titles = new String[] { "舞友圈", "舞队视频" };
	private Fragment[] fragments;
	private DanceTeamVideoFragment videoFragment;
	private DanceCircleFragment circleFragment;

	@Override
	public Fragment getItem(int position) {
		return fragments[position];
	}

	@Override
	public int getCount() {
		return titles.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}

	// The tab titles do not show the counts; nothing is kept.
	public void setCounts(int videoBackCount, int danceDynamicCount, int groupVideoCount) {

	}

	public UserCirclePagerAdapter(FragmentManager fm, Context context, String userId, String nickname, String avatar) {
		super(fm);
		this.context = context;
		if (!TextUtils.isEmpty(userId)) {
			videoFragment = new DanceTeamVideoFragment();
			circleFragment = new DanceCircleFragment();
			Bundle bundle = new Bundle();
			bundle.putString("user_id", userId);
			bundle.putString("nickname", nickname);
			bundle.putString("avatar", avatar);
			bundle.putBoolean("USER_SIMPLE_CIRCLE", true);
			circleFragment.setArguments(bundle);
			videoFragment.setArguments(bundle);
			// Order must match titles: index 0 is the circle tab and index 1 the video tab.
			fragments = new Fragment[] { circleFragment, videoFragment };
		} else {
			fragments = new Fragment[] { new EmptyFragment(), new EmptyFragment() };
		}
	}

}
