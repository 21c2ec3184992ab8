/*
 * Static helpers that open the app's screens: each start method builds an explicit Intent for one
 * activity, stores its arguments as extras under fixed string keys, and starts it. The receiving
 * activities read those keys, so a key renamed here breaks that screen. addFragment places a
 * fragment into a container view instead.
 */
package com.dralevo.squaredance.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.google.common.base.Preconditions;
import com.dralevo.squaredance.activity.CoachDetailsActivity;
import com.dralevo.squaredance.activity.CourseListActivity;
import com.dralevo.squaredance.bean.CityInfo;
import com.dralevo.squaredance.coach.CitySelectActivity;
import com.dralevo.squaredance.coach.CoachListActivity;
import com.dralevo.squaredance.coach.CoachSearchActivity;
import com.dralevo.squaredance.login_register.new_version_login.UserAreaActivity;
import com.dralevo.squaredance.params.CoachDetailParams;

public class ActivityNavigator {

	/**
	 * A null manager or fragment throws a NullPointerException from checkNotNull; containerViewId
	 * is not checked. commit only schedules the add, so the fragment is not yet attached when this
	 * method returns.
	 */
	public static void addFragment( FragmentManager fragmentManager, Fragment fragment, int containerViewId ) {
		Preconditions.checkNotNull( fragmentManager );
		Preconditions.checkNotNull( fragment );

		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.add( containerViewId, fragment );
		transaction.commit();
	}

	public static void startCoachDetail(Context context, CoachDetailParams params) {
		Intent intent = new Intent(context, CoachDetailsActivity.class);
		intent.putExtra("coachDetailParams", params);
		context.startActivity(intent);
	}

	public static void startCoachList(Context context) {
		Intent intent = new Intent(context, CoachListActivity.class);
		context.startActivity(intent);
	}

	public static void startCoachSearch(Context context, String longitude, String latitude, String cityId) {
		Intent intent = new Intent(context, CoachSearchActivity.class);
		intent.putExtra("longitude", longitude);
		intent.putExtra("latitude", latitude);
		intent.putExtra("city_id", cityId);
		context.startActivity(intent);
	}

	/**
	 * locationCityInfo must not be null, because its fields are read for logging before the start.
	 * Request code 0 is what the calling activity receives in onActivityResult.
	 */
	public static void startCitySelect(Activity activity, CityInfo locationCityInfo) {
		Intent intent = new Intent(activity, CitySelectActivity.class);
		intent.putExtra("locationCityInfo", locationCityInfo);
		Logger.d("xxx", "传递cityInfo:" + locationCityInfo.city);
		Logger.d("xxx", "传递cityInfo:" + locationCityInfo.id);
		activity.startActivityForResult(intent, 0);
	}

	public static void startUserArea(Context context) {
		Intent intent = new Intent(context, UserAreaActivity.class);
		context.startActivity(intent);
	}

	/**
	 * The target screen reads userId under the key "user_id", with an underscore, unlike the
	 * camel-case keys used above.
	 */
	public static void startCourseList(Context context, String userId) {
		Intent intent = new Intent(context, CourseListActivity.class);
		intent.putExtra("user_id", userId);
		context.startActivity(intent);
	}

}
