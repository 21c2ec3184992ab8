/*
 * Lists the full comments of a post: each row shows the commenter's avatar, name, an optional
 * reply-to name, formatted time and the text with face tags turned into rich text. Tapping either
 * name goes through one shared listener that reads the user id stored as that view's tag and opens
 * UserCircle2Activity for that user. setComments replaces the list without a refresh, so the
 * caller must notify the adapter afterwards.
 */
package com.dralevo.squaredance.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.activity.UserCircle2Activity;
import com.dralevo.squaredance.entity.CommentItem;
import com.dralevo.squaredance.api.ErrorReporter;
import com.dralevo.squaredance.utils.DateUtil;
import com.dralevo.squaredance.util.ImageLoader;
import com.dralevo.squaredance.util.ImageUrlUtils;
import com.dralevo.squaredance.util.ViewCache;
import com.dralevo.view.faceview.FaceUtils;
import com.dralevo.view.faceview.StaticRichTextView;

import java.util.ArrayList;
import java.util.List;

public class CommentDetailAdapter extends BaseAdapter {

	/**
	 * Starts as an empty list; if setComments later passes null, getCount reports zero so no row
	 * is requested.
	 */
	private  List<CommentItem> comments = new ArrayList<CommentItem>();
	private Context context;
	private UserClickListener clickListener;

	public CommentDetailAdapter(Context context) {
		this.context = context;
		clickListener = new UserClickListener();
	}

	public void setComments( List<CommentItem> comments) {
		this.comments = comments;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.adapter_item_comment_detail, null);
		}
		ImageView ivTip = (ImageView) ViewCache.findViewCached(convertView, R.id.iv_tip);
		ImageView riv_head = (ImageView) ViewCache.findViewCached(convertView, R.id.riv_head);
		TextView tvUser = (TextView) ViewCache.findViewCached(convertView, R.id.tv_user);
		TextView tv_reply = (TextView) ViewCache.findViewCached(convertView, R.id.tv_reply);
		TextView tv_reply_user = (TextView) ViewCache.findViewCached(convertView, R.id.tv_reply_user);
		TextView tv_time = (TextView) ViewCache.findViewCached(convertView, R.id.tv_time);
		StaticRichTextView srtv_content = (StaticRichTextView) ViewCache.findViewCached(convertView, R.id.srtv_content);

		CommentItem item = comments.get(position);
		// The reply target shows only when to_user_id is non-empty; an empty to_nickname also
		// hides it, because the check below tests the name.
		String toName = "";
		if (!TextUtils.isEmpty(item.to_user_id)) {
			toName = item.to_nickname;
		}
		tvUser.setText(item.nickname);
		tvUser.setOnClickListener(clickListener);
		// The tag carries the user id that UserClickListener reads on tap, so it is set again on
		// every bind to match the current row.
		tvUser.setTag(item.user_id);
		if (TextUtils.isEmpty(toName)) {
			tv_reply.setVisibility(View.GONE);
			tv_reply_user.setVisibility(View.GONE);
		} else {
			tv_reply.setVisibility(View.VISIBLE);
			tv_reply_user.setVisibility(View.VISIBLE);
			tv_reply_user.setText(toName);
			tv_reply_user.setOnClickListener(clickListener);
			tv_reply_user.setTag(item.to_user_id);
		}
		tv_time.setText(formatCreateTime(item.creatime));
		if (position == 0) {
			ivTip.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the tip's space in every row; only the first row
			// shows the tip.
			ivTip.setVisibility(View.INVISIBLE);
		}
		srtv_content.setText(FaceUtils.replaceTagsWithFaceText(item.content));
		ImageLoader.loadCircle(context, ImageUrlUtils.stripQuery(item.avatar), riv_head);

		return convertView;
	}

	@Override
	public int getCount() {
		return comments != null ? comments.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Only user_id is always put; nickname and avatar are added only when non-empty, and the tap
	 * listener passes null for both.
	 */
	private void openUserCircle(String userId, String userName, String headUrl) {
		Intent ii = new Intent(context, UserCircle2Activity.class);
		ii.putExtra("user_id", userId);
		if (!TextUtils.isEmpty(userName)) {
			ii.putExtra("nickname", userName);
		}
		if (!TextUtils.isEmpty(headUrl)) {
			ii.putExtra("avatar", headUrl);
		}
		context.startActivity(ii);
	}

	/**
	 * Parses createTime as a long and formats it with DateUtil; a null or non-numeric string makes
	 * parseLong throw, which is reported and yields an empty string.
	 */
	public static String formatCreateTime(String createTime) {
		String timeText = "";
		try {
			timeText = DateUtil.getDanceCircleShowTime(Long.parseLong(createTime));
		} catch (Exception e) {
			ErrorReporter.report(e);
		}
		return timeText;
	}

	class UserClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Reads the id set as the tag in getView; the name and the reply-name views share this
			// one listener instance.
			String userId = (String) v.getTag();
			openUserCircle(userId, null, null);
		}
	}

}
