/*
 * Shows images full screen in a swipeable pager that starts at the "position" extra. The "type"
 * extra picks the source: 0 uses the "paths" string list from the intent, and 1 and 2 read the
 * static imageMessages lists of TeamChatActivity and PersonalChatActivity. For chat images,
 * getImageStatus decides whether a page shows the sender's local file or the remote image, with
 * missing remote images queued for download. With more than one image, a "n/total" indicator is
 * shown after each page change and fades out two seconds later. An EventBus event for a received
 * image message recounts the source and refreshes the pager.
 */
package com.dralevo.squaredance.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.bean.DownLoadInfo;
import com.dralevo.squaredance.bean.EventEntity;
import com.dralevo.squaredance.bean.GroupChatMessage;
import com.dralevo.squaredance.bean.PersonalChatMessage;
import com.dralevo.squaredance.util.DeviceUtils;
import com.dralevo.squaredance.util.ImageUrlUtils;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.utils.DanceFileUtil;
import com.dralevo.squaredance.utils.DownloadManager;
import com.dralevo.squaredance.util.StringUtil;
import com.dralevo.view.scaleview.HackyViewPager;
import com.dralevo.view.scaleview.ImageFragment;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;

/**
 * 显示大图的图片查看界面
 */
public class ShowBigPictrueActivity extends FragmentActivity {

	private Handler handler;
	private Runnable hideIndicatorTask;
	private HackyViewPager viewPager;
	private ImagePagerAdapter adapter;
	private TextView pageText;
	private ArrayList<String> paths;
	/**
	 * Drives getCount. It stays 0 when "type" is not 0, 1 or 2, and then the pager shows no pages.
	 */
	private int count; // 图片数量
	private int position;
	private AlphaAnimation fadeOut;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_big_pictrue);
		
		EventBus.getDefault().register(this);
		
		handler = new Handler();
		// Used by hideIndicatorTask to fade the page indicator from opaque to transparent over one
		// second.
		fadeOut = new AlphaAnimation(1F, 0F);
		fadeOut.setDuration(1000);
		
		loadIntentData();
		
		initViews();
	}

	private void loadIntentData() {
		Logger.d("initIntentData");
		Intent intent = getIntent();
		position = intent.getIntExtra("position", 0);
		Logger.d("intentPosition : " + position);
		// Also called again from onEvent. For types 1 and 2 that only recounts the static list,
		// which may have grown since the screen opened.
		chatType = intent.getIntExtra("type", -1);
		switch (chatType) {
		case 0:
			paths = intent.getStringArrayListExtra("paths");
			count = paths.size();
			break;
		case 1:
			count = TeamChatActivity.imageMessages.size();
			break;
		case 2:
			count = PersonalChatActivity.imageMessages.size();
			break;
		}
	}

	private void initViews() {
		pageText = (TextView) findViewById(R.id.tv_page);
		viewPager = (HackyViewPager) findViewById(R.id.viewPager_show_bigPic);

		adapter = new ImagePagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(position);
		
		if (count > 1) {
			hideIndicatorTask = new Runnable() {

				@Override
				public void run() {
					pageText.startAnimation(fadeOut);
					pageText.setVisibility(View.GONE);
				}
			};

			showPageIndicator(position);

			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
					showPageIndicator(position);
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

				}

				@Override
				public void onPageScrollStateChanged(int state) {

				}
			});
		} else {
			pageText.setVisibility(View.GONE);
		}
	}

	public void showPageIndicator(int position) {
		// Cancels any pending hide first, so every page change restarts the two-second timer. For
		// example, position 0 with count 5 shows "1/5".
		handler.removeCallbacks(hideIndicatorTask);
		pageText.setVisibility(View.VISIBLE);
		pageText.setText((position + 1) + "/" + count);
		handler.postDelayed(hideIndicatorTask, 2000);
	}

	private class ImagePagerAdapter extends FragmentStatePagerAdapter {

		public ImagePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Each page URL starts as null and stays null for status 6, or when a remote image has
			// an empty URL after the query is stripped.
			String url = null;
			int status = -1;
			GroupChatMessage groupChatMessage = null;
			PersonalChatMessage personalChatMessage = null;
			switch (chatType) {
			case 0:
				url = paths.get(position);
				break;
			case 1:
				status = getImageStatus(position);
				groupChatMessage = TeamChatActivity.imageMessages.get(position);
				if (status == 0) {//本地图片
					url = "file://" + ImageUrlUtils.stripQuery(groupChatMessage.imgUrl_local);
				} else if (3 == status) {//已下载显示本地图片
					url = ImageUrlUtils.stripQuery(groupChatMessage.imgUrl);
					if (!TextUtils.isEmpty(url)) {
						File file = DanceFileUtil.getChatImg(url);
						// A remote image that is not cached is queued for download, and this page
						// loads the remote URL directly. Once the file exists, later page builds
						// load the cached file instead.
						if (!file.exists()) {//自动下载
							DownLoadInfo downLoadInfo = new DownLoadInfo(url, 0);
							DownloadManager.addDownloadTask(downLoadInfo);
						} else {
							url = "file://" + file.getAbsolutePath();//加载本地文件
						}
					} else {
						url = null;
					}
				}
				break;
			case 2:
				status = getImageStatus(position);
				personalChatMessage = PersonalChatActivity.imageMessages.get(position);
				if (status == 0) {//本地图片
					url = "file://" + ImageUrlUtils.stripQuery(personalChatMessage.imgUrl_local);
				} else if (3 == status) {//已下载显示本地图片
					url = ImageUrlUtils.stripQuery(personalChatMessage.imgUrl);
					if (!TextUtils.isEmpty(url)) {
						File file = DanceFileUtil.getChatImg(url);
						if (!file.exists()) {
							DownLoadInfo downLoadInfo = new DownLoadInfo(url, 0);
							DownloadManager.addDownloadTask(downLoadInfo);
						} else {
							url = "file://" + file.getAbsolutePath();//加载本地文件
						}
					} else {
						url = null;
					}
				}
				break;
			}
			return new ImageFragment(url);
		}

		@Override
		public int getCount() {
			return count;
		}
	}

	int chatType = -1;

	/**
	 * Returns 0 for an "image" message sent by the current user, with the user id given the device
	 * mark suffix before comparing. It returns 3 for an "image" message with any other non-empty
	 * sender. Everything else returns 6: non-image messages, an empty sender, type 0, or an empty
	 * source.
	 */
	public int getImageStatus(int position) {
		if (count > 0) {
			if (chatType == 1) {
				GroupChatMessage msg = TeamChatActivity.imageMessages.get(position);
				String myUuid = DeviceUtils.addMarkSuffix(UserPrefs.getInstance().getUserInfo().getUserId());
				String fromUuid = msg._from;
				if("image".equals(msg.newstype)){
					if (myUuid.equals(fromUuid)) {
						return 0;
					} else if (!StringUtil.isEmpty(fromUuid)) {
						return 3;
					}
				}
			} else if (chatType == 2) {
				PersonalChatMessage msg = PersonalChatActivity.imageMessages.get(position);
				String myUuid = DeviceUtils.addMarkSuffix(UserPrefs.getInstance().getUserInfo().getUserId());
				String fromUuid = msg._from;
				if("image".equals(msg.newstype)){
					if (myUuid.equals(fromUuid)) {
						return 0;
					} else if (!StringUtil.isEmpty(fromUuid)) {
						return 3;
					}
				}
			}
		}
		return 6;
	}

	/**
	 * Reacts only to EVENT_KEY_RECEIVED_IMG_MSG. It recounts, rebuilds the indicator task and page
	 * listener when there is now more than one image, and then tells the adapter the page count
	 * has changed.
	 */
	public void onEvent(EventEntity entity){
		if ("EVENT_KEY_RECEIVED_IMG_MSG".equals(entity.key)) {
			Logger.d("EVENT_KEY_RECEIVED_IMG_MSG");
			loadIntentData();
			if (count > 1) {
				hideIndicatorTask = new Runnable() {

					@Override
					public void run() {
						pageText.startAnimation(fadeOut);
						pageText.setVisibility(View.GONE);
					}
				};
				viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {
						showPageIndicator(position);
					}

					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

					}

					@Override
					public void onPageScrollStateChanged(int state) {

					}
				});
			} else {
				pageText.setVisibility(View.GONE);
			}
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters from EventBus and drops every pending handler callback, so the indicator
		// task cannot run after the activity is gone.
		EventBus.getDefault().unregister(this);
		handler.removeCallbacksAndMessages(null);
	}
}
